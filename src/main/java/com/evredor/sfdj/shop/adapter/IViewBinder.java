/*
 * A callback that fills one row view with item t at position i.
 */
package com.evredor.sfdj.shop.adapter;

import android.view.View;

/**
 * 说明: 适配器哪个列表都有用的话，就用集合来代替某一种数据类型<T>即可
 */
public interface IViewBinder<T> {
	public boolean setViewValue(View view, T t, int i);
}
