package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.OrderEntity;

/**
 * Response holding one OrderEntity under detail. Its constructors forward their success flag,
 * result code and message directly to Rsp.
 */
public class OrderInfoRsp extends Rsp {
	/**
	 * A fixed stream version id for Java serialization of this class.
	 */
	private static final long serialVersionUID = -4680727911162502433L;
	private OrderEntity detail;
	
	public OrderEntity getDetail() {
		return detail;
	}
	public void setDetail(OrderEntity detail) {
		this.detail = detail;
	}
	public OrderInfoRsp() {
		super();
	}
	
	public OrderInfoRsp(boolean success, int resultCode, String resultMsg) {
		super(success, resultCode, resultMsg);
	}
	
	public OrderInfoRsp(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}
}
