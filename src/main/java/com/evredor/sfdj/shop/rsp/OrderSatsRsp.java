package com.evredor.sfdj.shop.rsp;

/**
 * Response carrying order counts and money totals, with each figure stored and returned unchanged.
 * All fields are boxed, so a figure that was never set stays null rather than 0. The constructors
 * only pass their arguments to Rsp.
 */
public class OrderSatsRsp extends Rsp {
	/**
	 * Integer, not int: null means no value was set. Unboxing a null into an int throws
	 * NullPointerException.
	 */
	private Integer order_total; // 订单
	private Integer order_online_total;// 线上
	private Integer order_offline_total;// 面单
	private Integer order_activity_total;// 活动
	private Integer order_refund_total;// 退换货
	/**
	 * Totals are held as Float objects, which are null until set in the same way as the counts.
	 */
	private Float moeny_total;// 订单总支出
	private Float online_money_total;// 线上
	private Float offline_money_total;// 面单
	private Float refund_money_total;// 退换货支出
	public OrderSatsRsp() {
		super();
	}
	
	public OrderSatsRsp(boolean success, int resultCode, String resultMsg) {
		super(success, resultCode, resultMsg);
	}

	public OrderSatsRsp(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}

	public Integer getOrder_total() {
		return order_total;
	}

	public void setOrder_total(Integer order_total) {
		this.order_total = order_total;
	}

	public Integer getOrder_online_total() {
		return order_online_total;
	}

	public void setOrder_online_total(Integer order_online_total) {
		this.order_online_total = order_online_total;
	}

	public Integer getOrder_offline_total() {
		return order_offline_total;
	}

	public void setOrder_offline_total(Integer order_offline_total) {
		this.order_offline_total = order_offline_total;
	}

	public Integer getOrder_activity_total() {
		return order_activity_total;
	}

	public void setOrder_activity_total(Integer order_activity_total) {
		this.order_activity_total = order_activity_total;
	}

	public Integer getOrder_refund_total() {
		return order_refund_total;
	}

	public void setOrder_refund_total(Integer order_refund_total) {
		this.order_refund_total = order_refund_total;
	}

	/**
	 * Returns the field spelled moeny_total. Mapping by accessor name therefore uses that spelling
	 * too.
	 */
	public Float getMoeny_total() {
		return moeny_total;
	}

	public void setMoeny_total(Float moeny_total) {
		this.moeny_total = moeny_total;
	}

	public Float getOnline_money_total() {
		return online_money_total;
	}

	public void setOnline_money_total(Float online_money_total) {
		this.online_money_total = online_money_total;
	}

	public Float getOffline_money_total() {
		return offline_money_total;
	}

	public void setOffline_money_total(Float offline_money_total) {
		this.offline_money_total = offline_money_total;
	}

	public Float getRefund_money_total() {
		return refund_money_total;
	}

	public void setRefund_money_total(Float refund_money_total) {
		this.refund_money_total = refund_money_total;
	}
}
