package com.evredor.sfdj.shop.rsp;

//商品发布回应
public class GoodsPublishRsp extends Rsp {

	/**
	 * The id of the published goods as a primitive int, so it reads 0 until it is set.
	 */
	private int goods_id;

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

}
