/*
 * Holds one system goods category as Gson reads it from a reply. It carries an id, a name, child
 * categories of the same type and an encoded data string.
 */
package com.evredor.sfdj.shop.entity;

import java.util.List;

/**
 * 系统商品分类 (CategoryDataRsp.list). data is url-encoded and holds cat_id.
 */
public class CategoryDataEntity extends BaseEntity {

	private static final long serialVersionUID = 7843193618262081315L;

	private int cat_id;
	private String cat_name;
	/**
	 * Null when the reply has no child_list.
	 */
	private List<CategoryDataEntity> child_list;
	private String data;

	/**
	 * For Gson.
	 */
	public CategoryDataEntity() {
	}

	/**
	 * Builds an entry in code without data or children.
	 */
	public CategoryDataEntity(int cat_id, String cat_name) {
		this.cat_id = cat_id;
		this.cat_name = cat_name;
	}

	public int getCat_id() {
		return cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public List<CategoryDataEntity> getChild_list() {
		return child_list;
	}

	public String getData() {
		return data;
	}
}
