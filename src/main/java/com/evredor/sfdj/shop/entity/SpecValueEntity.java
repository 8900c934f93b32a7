/*
 * Holds one value of a specification, an id and a name, and is collected into SpecEntity's
 * spec_values_list. The boxed spec_value_id is null until set. Its static helpers project only
 * _ID, and its TABLE_NAME is "category", the same string SpecEntity uses.
 */
package com.evredor.sfdj.shop.entity;

import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 规格值信息
 */
public class SpecValueEntity  extends BaseEntity implements BaseColumns{

	private static final long serialVersionUID = 8272974648565421418L;
	
	private Integer spec_value_id;  //规格值ID
	private String spec_value_name;
	
	public Integer getSpec_value_id() {
		return spec_value_id;
	}
	public void setSpec_value_id(Integer spec_value_id) {
		this.spec_value_id = spec_value_id;
	}
	public String getSpec_value_name() {
		return spec_value_name;
	}
	public void setSpec_value_name(String spec_value_name) {
		this.spec_value_name = spec_value_name;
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
