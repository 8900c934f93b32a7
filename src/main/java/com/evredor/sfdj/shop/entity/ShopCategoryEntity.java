/*
 * Holds one of the shop's own goods categories, with its id, name and goods count, plus a
 * selection flag set only by the client.
 */
package com.evredor.sfdj.shop.entity;

/**
 * 店铺自定义商品分类 (ShopCateRsp.list)
 */
public class ShopCategoryEntity extends BaseEntity {

	private static final long serialVersionUID = -1437325474011436190L;

	private Integer cat_id;
	private String cat_name;
	/**
	 * A primitive int, so a reply without goods_count gives 0.
	 */
	private int goods_count;
	/**
	 * Client-only selection flag.
	 */
	private boolean isSelected;

	public Integer getCat_id() {
		return cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public int getGoods_count() {
		return goods_count;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
