/*
 * Holds one page of an order list reply: the orders, the page number, whether another page follows
 * (isnext) and the total count.
 */
package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.OrderEntity;

import java.util.List;

public class OrderRsp extends Rsp {

	private List<OrderEntity> list;
	private int page;
	/**
	 * False when the JSON has no isnext, so paging stops.
	 */
	private boolean isnext;
	private int total;

	public List<OrderEntity> getList() {
		return list;
	}

	public int getPage() {
		return page;
	}

	public boolean isIsnext() {
		return isnext;
	}

	public int getTotal() {
		return total;
	}
}
