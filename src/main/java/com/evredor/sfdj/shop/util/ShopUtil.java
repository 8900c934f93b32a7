/*
 * Turns the numeric order, payment and refund codes of an OrderEntity into Chinese status labels
 * for display, and trims strings to a byte budget. getOrderStatus lets any refund state override
 * the order state, getShopOrderStatus shows only the order state, and getOrderRefundStatus shows
 * only the refund state. Each falls back to "无" when no case matches.
 */
package com.evredor.sfdj.shop.util;

import com.evredor.sfdj.shop.entity.OrderEntity;

public class ShopUtil  {

	/**
	 * 订单状态<br/>
	 * 整合售后状态
	 * @param detail
	 * @return
	 */
	public static String getOrderStatus(OrderEntity detail) {
		String refundStatusString = "无";
		//取得订单 refund_status和order_status 转换成 售后状态和订单状态
		int refundStatus = detail.getRefund_status();		
		// Refund codes 1 to 4 take precedence over the order state. Only 0 reaches the order
		// mapping, and any other code leaves "无".
		switch (refundStatus) {
		case 0:// 0无退款
			// 订单状况+支付方式 转换成订单状态（待买家付款，待确认，待确认收款，待发货，待买家确认收货，交易成功，交易关闭，交易取消）
			if (detail.getOrder_status() == Constants.ORDER_STATUS_0
					&& detail.getPayment_type() == Constants.ORDER_PAYMENT_ONLINE) {
				refundStatusString = "待买家付款";
			} else if (detail.getOrder_status() == Constants.ORDER_STATUS_0
					&& detail.getPayment_type() == Constants.ORDER_PAYMENT_OFFLINE) {
				refundStatusString = "待确认";
			} else if (detail.getOrder_status() == Constants.ORDER_STATUS_1
					&& detail.getPayment_type() == Constants.ORDER_PAYMENT_ONLINE) {
				refundStatusString = "待确认收款";
			} else if (detail.getOrder_status() == Constants.ORDER_STATUS_2) {
				refundStatusString = "待发货";
			} else if (detail.getOrder_status() == Constants.ORDER_STATUS_3) {
				refundStatusString = "待买家确认收货";
			} else if (detail.getOrder_status() == Constants.ORDER_STATUS_4) {
				refundStatusString = "交易成功";
			} else if (detail.getOrder_status() == Constants.ORDER_STATUS_5) {
				refundStatusString = "交易关闭";
			} else if (detail.getOrder_status() == Constants.ORDER_STATUS_6) {
				refundStatusString = "交易取消";
			}
			break;
		case 1:// 1退款审核中
			refundStatusString = "退款审核中";
			break;
		case 2:// 2同意退款
			refundStatusString = "同意退款";
			break;
		case 3:// 3已退款
			refundStatusString = "已退款";
			break;
		case 4:// 4拒绝退款
			refundStatusString = "拒绝退款";
			break;
		}
		return refundStatusString;
	}
	

	/**
	 * 订单状态<br/>
	 * 不整合售后状态
	 * @param detail
	 * @return
	 */
	public static String getShopOrderStatus(OrderEntity detail) {
		String refundStatusString = "无";
		// These are the same checks as the refund-0 branch of getOrderStatus, so a change to one
		// mapping likely belongs in both.
		if (detail.getOrder_status() == Constants.ORDER_STATUS_0
				&& detail.getPayment_type() == Constants.ORDER_PAYMENT_ONLINE) {
			refundStatusString = "待买家付款";
		} else if (detail.getOrder_status() == Constants.ORDER_STATUS_0
				&& detail.getPayment_type() == Constants.ORDER_PAYMENT_OFFLINE) {
			refundStatusString = "待确认";
		} else if (detail.getOrder_status() == Constants.ORDER_STATUS_1
				&& detail.getPayment_type() == Constants.ORDER_PAYMENT_ONLINE) {
			refundStatusString = "待确认收款";
		} else if (detail.getOrder_status() == Constants.ORDER_STATUS_2) {
			refundStatusString = "待发货";
		} else if (detail.getOrder_status() == Constants.ORDER_STATUS_3) {
			refundStatusString = "待买家确认收货";
		} else if (detail.getOrder_status() == Constants.ORDER_STATUS_4) {
			refundStatusString = "交易成功";
		} else if (detail.getOrder_status() == Constants.ORDER_STATUS_5) {
			refundStatusString = "交易关闭";
		} else if (detail.getOrder_status() == Constants.ORDER_STATUS_6) {
			refundStatusString = "交易取消";
		}
		return refundStatusString;
	}
	
	/**
	 * 退款状态
	 * @param refundStatus
	 * @return
	 */
	public static String getOrderRefundStatus(int refundStatus) {
		String refundStatusString = "无";
		// Code 0 (no refund) and any unknown code both give "无".
		switch (refundStatus) {
		case 1:// 1退款审核中
			refundStatusString = "退款审核中";
			break;
		case 2:// 2同意退款
			refundStatusString = "同意退款";
			break;
		case 3:// 3已退款
			refundStatusString = "已退款";
			break;
		case 4:// 4拒绝退款
			refundStatusString = "拒绝退款";
			break;
		}
		return refundStatusString;
	}

	/**
	 * 按字节长度截取字符串
	 * 
	 * @param name
	 *            字符串
	 * @param length
	 *            长度
	 * @return
	 */
	public static String substring(String name, int length) {
		// name must not be null.
		int size = name.length();
		int bytesize = 0;
		int i = 0;
		// Bytes are counted per char in the platform default charset, and the loop runs until one
		// char past the budget. Example with UTF-8, length 3 and "ab中": a brings the count to 1
		// and b to 2; 中 raises it to 5 and stops the loop with i=3, so the result is "ab". With a
		// negative length the loop never runs, 0 exceeds the length, and substring(0, -1) throws.
		for (; i < size & bytesize <= length; i++) {
			char temp = name.charAt(i);
			bytesize += String.valueOf(temp).getBytes().length;
		}
		// 超出长度时去掉最后一个字符，否则保留全部
		return bytesize > length ? name.substring(0, i - 1) : name.substring(0, i);
	}
}
