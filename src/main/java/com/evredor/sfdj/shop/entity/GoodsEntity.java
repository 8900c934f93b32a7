/*
 * Describes one goods item as Gson reads it from replies such as GoodsRsp.list. Each item carries
 * its specifications (ProductEntity) and images (ImageEntity), plus a selection flag that only the
 * client sets.
 */
package com.evredor.sfdj.shop.entity;

import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品实体
 */
public class GoodsEntity extends BaseEntity implements BaseColumns {

	private static final long serialVersionUID = 2361942857350710513L;

	/**
	 * Integer fields stay null when the JSON leaves them out, while the int is_push and the
	 * boolean default to 0 and false.
	 */
	private Integer goods_id;
	private String goods_name;
	/**
	 * price, number and stock are Strings because they go to setText.
	 */
	private String price;
	private String number;
	private String stock;
	private String file_description;
	private String thumb;
	private String goods_description;
	private Integer marketable; //上架 1, 下架 0
	private int is_push; //已发布 > 0
	private Integer quantity;
	private String sku;
	private Integer custom_cat_id;
	/**
	 * Null when the reply omits the list.
	 */
	private List<ProductEntity> ext_prods_list;
	private List<ImageEntity> ext_images_list;
	/**
	 * Client-only selection flag.
	 */
	private boolean isSelected;

	public Integer getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(Integer goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getStock() {
		return stock;
	}

	public String getFile_description() {
		return file_description;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * goods_description has a setter but no getter here.
	 */
	public void setGoods_description(String goods_description) {
		this.goods_description = goods_description;
	}

	public Integer getMarketable() {
		return marketable;
	}

	/**
	 * Returns the raw int; callers test it as the comment on is_push describes.
	 */
	public int isIs_push() {
		return is_push;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public String getSku() {
		return sku;
	}

	public Integer getCustom_cat_id() {
		return custom_cat_id;
	}

	public List<ProductEntity> getExt_prods_list() {
		return ext_prods_list;
	}

	public List<ImageEntity> getExt_images_list() {
		return ext_images_list;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Only _ID is mapped, as in the other entities.
	 */
	public static Map<String, String> getProjectionMap() {
		// A new map is built on each call, so callers may change it freely. _ID comes from
		// BaseColumns.
		Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
		PROJECTION_MAP.put(_ID, _ID);
		return PROJECTION_MAP;
	}
}
