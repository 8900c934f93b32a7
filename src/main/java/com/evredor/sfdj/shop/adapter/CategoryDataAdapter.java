/*
 * Binds CategoryDataEntity items to list rows through ListAdapter: each row is inflated from
 * layoutRowId and filled by the given IViewBinder.
 */
package com.evredor.sfdj.shop.adapter;

import android.content.Context;

import com.evredor.sfdj.shop.entity.CategoryDataEntity;

import java.util.List;

/**
 * 说明: 适配器哪个列表都有用的话，就用集合来代替某一种数据类型<T>即可
 */
public class CategoryDataAdapter extends ListAdapter<CategoryDataEntity> {

	public CategoryDataAdapter(Context ctx, List<CategoryDataEntity> list,
			IViewBinder<CategoryDataEntity> vb, int layoutRowId) {
		super(ctx, list, vb, layoutRowId);
	}
}
