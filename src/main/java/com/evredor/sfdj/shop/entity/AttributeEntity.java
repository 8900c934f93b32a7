/*
 * Holds one attribute as a name and value string pair. Static helpers give _ID as its only
 * projected column.
 */
package com.evredor.sfdj.shop.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class AttributeEntity extends BaseEntity implements BaseColumns {
	public static final String TABLE_NAME = "category";
	/**
	 * Fixed so that serialized instances stay readable across builds. Changing it makes older
	 * serialized ones fail to deserialize.
	 */
	private static final long serialVersionUID = 3381210896791619370L;
	

	private String attr_name;
	private String attr_value;

	public String getAttr_name() {
        return attr_name;
    }

    public void setAttr_name(String attr_name) {
        this.attr_name = attr_name;
    }

    public String getAttr_value() {
        return attr_value;
    }

    public void setAttr_value(String attr_value) {
        this.attr_value = attr_value;
    }


    /**
     * Returns a fresh array holding only _ID. attr_name and attr_value are not among the projected
     * columns.
     */
    public static String[] getProjection() {
		return new String[] { _ID  };
	}
	
	/**
	 * Builds a new map on each call, with _ID mapped to itself as its only entry.
	 */
	public static Map<String, String> getProjectionMap() {
		Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
		PROJECTION_MAP.put(_ID, _ID);
		 return PROJECTION_MAP;
	}
	
	public static UserEntity newEntity(Cursor cursor) {
		UserEntity entity = new UserEntity();
		return entity;
	}
	public static UserEntity newEntity(ContentValues values){
		UserEntity entity = new UserEntity();
		return entity;
	}
	
	public static final String COLUMN_ID = BaseColumns._ID;


	@Override
	public ContentValues toValues() {
		ContentValues values = new ContentValues();
		return values;
	}
}
