package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.GoodsEntity;

/**
 * Response that holds a single GoodsEntity in goodsinfo. Its constructors forward the success
 * flag, result code and message unchanged to Rsp.
 */
public class GoodsInfoRsp extends Rsp {

	private GoodsEntity goodsinfo;
	
	public GoodsInfoRsp() {
		super();
	}
	
	public GoodsInfoRsp(boolean success, int resultCode, String resultMsg) {
		super(success, resultCode, resultMsg);
	}

	public GoodsInfoRsp(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}

	public GoodsEntity getGoodsinfo() {
		return goodsinfo;
	}

	public void setGoodsinfo(GoodsEntity goodsinfo) {
		this.goodsinfo = goodsinfo;
	}
	
}
