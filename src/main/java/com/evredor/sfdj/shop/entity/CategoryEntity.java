/*
 * Holds one category with ids, name, thumbnail and a list of child categories, so categories can
 * nest into a tree. Apart from the accessors and constructors, only the two static projection
 * helpers exist, and both name _ID alone.
 */
package com.evredor.sfdj.shop.entity;

import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明: 分类实体
 */
public class CategoryEntity extends BaseEntity implements BaseColumns {
    public static final String TABLE_NAME = "category";
    private static final long serialVersionUID = 1511995782733343705L;

    private Integer object_id;
    private String thumb;
    private String cat_name;
    /**
     * Child categories, null until set. The setter keeps the caller's list itself rather than a
     * copy, so later changes to that list show here.
     */
    private List<CategoryEntity> childrens;

    public Integer getObject_id() {
        return object_id;
    }

    public void setObject_id(Integer object_id) {
        this.object_id = object_id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCat_name() {
        return cat_name;
    }

    public List<CategoryEntity> getChildrens() {
        return childrens;
    }

    public void setChildrens(List<CategoryEntity> childrens) {
        this.childrens = childrens;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public Integer getCat_id() {
        return cat_id;
    }

    public void setCat_id(Integer cat_id) {
        this.cat_id = cat_id;
    }

    /**
     * Declared below its accessors. Like object_id it is a boxed Integer, null until set or passed
     * to the two-argument constructor.
     */
    private Integer cat_id;

    public static String[] getProjection() {
        return new String[]{_ID};
    }

    public static Map<String, String> getProjectionMap() {
        Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
        PROJECTION_MAP.put(_ID, _ID);
        return PROJECTION_MAP;
    }



    public static final String COLUMN_ID = BaseColumns._ID;

    public CategoryEntity() {
    }

    /**
     * Sets only the name and cat_id. thumb, object_id and childrens stay null.
     */
    public CategoryEntity(String cat_name, Integer cat_id) {
        super();
        this.cat_name = cat_name;
        this.cat_id = cat_id;
    }

}
