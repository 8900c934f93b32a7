/*
 * Holds one specification: its id, its display name, and the list of SpecValueEntity values under
 * it. The list reference is stored and returned as is, with no copy, so changes made through the
 * getter show in this object; it is null until set. The static projection helpers expose only _ID,
 * for a table named "category".
 */
package com.evredor.sfdj.shop.entity;

import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 规格信息
 */
public class SpecEntity extends BaseEntity implements BaseColumns{
	private static final long serialVersionUID = 330995448734192603L;
	private Integer spec_id;  //规格ID
	/**
	 * spec_name is typed String, as are its accessors.
	 */
	private String spec_name;
	private List<SpecValueEntity> spec_values_list;
	
	public Integer getSpec_id() {
		return spec_id;
	}
	public void setSpec_id(Integer spec_id) {
		this.spec_id = spec_id;
	}
	public String getSpec_name() {
		return spec_name;
	}
	public void setSpec_name(String spec_name) {
		this.spec_name = spec_name;
	}
	public List<SpecValueEntity> getSpec_values_list() {
		return spec_values_list;
	}
	public void setSpec_values_list(List<SpecValueEntity> spec_values_list) {
		this.spec_values_list = spec_values_list;
	}
	public static String[] getProjection() {
		return new String[] {
			_ID,
		};
	}
	
	public static Map<String, String> getProjectionMap() {
		Map<String, String> projectionMap = new HashMap<String, String>();
		projectionMap.put(_ID, _ID);

		return projectionMap;
	}
	public static final String TABLE_NAME = "category";
	public static final String COLUMN_ID = _ID;
	
}
