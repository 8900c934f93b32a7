/*
 * A generic BaseAdapter over a list it holds by reference, not a copy, with every row filled by an
 * IViewBinder. The add, clear and remove methods change that list but never call
 * notifyDataSetChanged, so the caller must call it before the view refreshes.
 */
package com.evredor.sfdj.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 说明: 适配器哪个列表都有用的话，就用集合来代替某一种数据类型<T>即可
 */
public abstract class ListAdapter<T> extends BaseAdapter {
	protected Context ctx;
	protected List<T> list;
	protected IViewBinder<T> viewBinder;
	protected LayoutInflater inflater = null;
	protected int rowId = 0;

	public ListAdapter(Context ctx, List<T> list, IViewBinder<T> vb,
			int layoutRowId) {
		this.ctx = ctx;
		this.list = list;
		this.viewBinder = vb;
		this.inflater = LayoutInflater.from(this.ctx);
		this.rowId = layoutRowId;
	}

	public T getData(int position) {
		// A negative position returns null. A position at or past getCount() reaches List.get,
		// which throws IndexOutOfBoundsException.
		if (position <= -1) {
			return null;
		} else
			return list.get(position);
	}

	public void addItem(Collection<T> ts) {
		if (ts != null) {
			list.addAll(ts);
		}
	}

	public void addItem(T t) {
		list.add(t);
	}

	public List<T> getItems() {
		// Returns a new ArrayList, so changes to the result do not touch the adapter's own list.
		return new ArrayList<T>(list);
	}

	public void clear() {
		list.clear();
	}

	public void remove(int postion) {
		list.remove(postion);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	public void setBinder(IViewBinder<T> vb) {
		viewBinder = vb;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is reused only if it carries a tag. Otherwise a fresh row is inflated
		// from rowId with no parent.
		if (view == null || (view != null && view.getTag() == null)) {
			view = inflater.inflate(rowId, null);
		}
		viewBinder.setViewValue(view, list.get(position), position);
		return view;
	}
}
