/*
 * A ListAdapter over GoodsEntity items with no behaviour of its own. Rows come from layoutRowId
 * and are filled by the binder.
 */
package com.evredor.sfdj.shop.adapter;

import android.content.Context;

import com.evredor.sfdj.shop.entity.GoodsEntity;

import java.util.List;

/**
 * 说明: 适配器哪个列表都有用的话，就用集合来代替某一种数据类型<T>即可
 */
public class GoodsAdapter extends ListAdapter<GoodsEntity> {

	public GoodsAdapter(Context ctx, List<GoodsEntity> list,
			IViewBinder<GoodsEntity> vb, int layoutRowId) {
		super(ctx, list, vb, layoutRowId);
	}
}
