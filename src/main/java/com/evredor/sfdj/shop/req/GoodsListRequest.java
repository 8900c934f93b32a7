package com.evredor.sfdj.shop.req;

import java.io.Serializable;

/**
 * One entry of goods_list in shop.goods.publish; Gson writes its fields goods_id, price and
 * number.
 */
public class GoodsListRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer goods_id;
	private String price;
	private String number;

	public GoodsListRequest(Integer goods_id, String price, String number) {
		this.goods_id = goods_id;
		this.price = price;
		this.number = number;
	}
}
