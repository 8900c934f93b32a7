package com.evredor.sfdj.shop.rsp;

/**
 * Response with one count per order state, each a boxed Integer. A count the sender leaves out
 * stays null rather than 0, so callers should check for null before unboxing.
 */
public class OrderSummaryRsp extends Rsp {
	/**
	 * Null and 0 differ here: null means the count was never set.
	 */
	private Integer unconfirm_num; // 未确认
	private Integer unsend_num;// 待发货
	private Integer sending_num;// 配送
	private Integer finish_num;// 完成
	private Integer closed_num;// 关闭
	private Integer refund_num;// 退货
	public OrderSummaryRsp() {
		super();
	}
	public OrderSummaryRsp(boolean success, int resultCode, String resultMsg) {
		super(success, resultCode, resultMsg);
	}
	public OrderSummaryRsp(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}
	public Integer getUnconfirm_num() {
		return unconfirm_num;
	}
	public void setUnconfirm_num(Integer unconfirm_num) {
		this.unconfirm_num = unconfirm_num;
	}
	public Integer getUnsend_num() {
		return unsend_num;
	}
	public void setUnsend_num(Integer unsend_num) {
		this.unsend_num = unsend_num;
	}
	public Integer getSending_num() {
		return sending_num;
	}
	public void setSending_num(Integer sending_num) {
		this.sending_num = sending_num;
	}
	public Integer getFinish_num() {
		return finish_num;
	}
	public void setFinish_num(Integer finish_num) {
		this.finish_num = finish_num;
	}
	public Integer getClosed_num() {
		return closed_num;
	}
	public void setClosed_num(Integer closed_num) {
		this.closed_num = closed_num;
	}
	public Integer getRefund_num() {
		return refund_num;
	}
	public void setRefund_num(Integer refund_num) {
		this.refund_num = refund_num;
	}
	
}
