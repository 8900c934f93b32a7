/*
 * A ListAdapter over ShopCategoryEntity items that, unlike its base, refreshes itself after remove
 * and insert and exposes its live list.
 */
package com.evredor.sfdj.shop.adapter;

import android.content.Context;

import com.evredor.sfdj.shop.entity.ShopCategoryEntity;

import java.util.List;

/**
 * 说明: 适配器哪个列表都有用的话，就用集合来代替某一种数据类型<T>即可
 */
public class ShopCategoryEntityAdapter extends ListAdapter<ShopCategoryEntity> {

	public ShopCategoryEntityAdapter(Context ctx, List<ShopCategoryEntity> list,
			IViewBinder<ShopCategoryEntity> vb, int layoutRowId) {
		super(ctx, list, vb, layoutRowId);
	}

	@Override
	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * position may be 0 up to getCount(). Any other value throws.
	 */
	public void insert(ShopCategoryEntity obj, int position){
		list.add(position, obj);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the backing list itself, not a copy, so edits made through it do not call
	 * notifyDataSetChanged.
	 */
	public List<ShopCategoryEntity> getItems(){
		return list;
	}
}
