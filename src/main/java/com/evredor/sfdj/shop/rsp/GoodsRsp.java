/*
 * Holds one page of a goods list reply: the items, the page number, whether another page follows
 * (isnext) and the total count.
 */
package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.GoodsEntity;

import java.util.List;

public class GoodsRsp extends Rsp {

	private List<GoodsEntity> list;
	private int page;
	/**
	 * False when the JSON has no isnext, so paging stops.
	 */
	private boolean isnext;
	private int total;

	public List<GoodsEntity> getList() {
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
