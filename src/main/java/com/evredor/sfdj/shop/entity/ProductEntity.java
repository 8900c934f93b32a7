/*
 * Holds one specification of a goods item: id, barcode, stock and price.
 */
package com.evredor.sfdj.shop.entity;

/**
 * 商品规格 (GoodsEntity.ext_prods_list)
 */
public class ProductEntity extends BaseEntity {

	private static final long serialVersionUID = -5160302375364870432L;

	private Integer product_id;
	private String sku; //条形码
	private Integer stock;
	/**
	 * Unlike GoodsEntity.price this is a float, so a missing price reads as 0.0.
	 */
	private float price;

	public Integer getProduct_id() {
		return product_id;
	}

	public String getSku() {
		return sku;
	}

	public Integer getStock() {
		return stock;
	}

	public float getPrice() {
		return price;
	}
}
