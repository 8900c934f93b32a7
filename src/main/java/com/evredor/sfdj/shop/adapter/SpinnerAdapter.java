/*
 * A ListAdapter over plain strings. Each row comes from layoutRowId and the binder fills it with
 * the string.
 */
package com.evredor.sfdj.shop.adapter;

import android.content.Context;

import java.util.List;

/**
 * 说明: 适配器哪个列表都有用的话，就用集合来代替某一种数据类型<T>即可
 */
public class SpinnerAdapter extends ListAdapter<String> {
	
	public SpinnerAdapter(Context ctx, List<String> list,
			IViewBinder<String> vb, int layoutRowId) {
		super(ctx, list, vb, layoutRowId);
	}
}
