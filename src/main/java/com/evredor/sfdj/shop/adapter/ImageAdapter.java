/*
 * A ListAdapter over ImageEntity items that adds nothing. Each row is inflated from layoutRowId
 * and filled by the given binder.
 */
package com.evredor.sfdj.shop.adapter;

import android.content.Context;

import com.evredor.sfdj.shop.entity.ImageEntity;

import java.util.List;

/**
 * 说明: 适配器哪个列表都有用的话，就用集合来代替某一种数据类型<T>即可
 */
public class ImageAdapter extends ListAdapter<ImageEntity> {

	public ImageAdapter(Context ctx, List<ImageEntity> list,
			IViewBinder<ImageEntity> vb, int layoutRowId) {
		super(ctx, list, vb, layoutRowId);
	}
}
