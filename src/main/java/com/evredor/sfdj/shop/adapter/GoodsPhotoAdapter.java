/*
 * A ListAdapter over GoodsPhotoEntity items that gives the first row its own layout, passed as
 * mfirst_itemt_id. Every later row uses layoutRowId.
 */
package com.evredor.sfdj.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evredor.sfdj.shop.entity.GoodsPhotoEntity;

import java.util.List;

/**
 * 说明: 适配器哪个列表都有用的话，就用集合来代替某一种数据类型<T>即可
 */
public class GoodsPhotoAdapter extends ListAdapter<GoodsPhotoEntity> {

    private int first_itemt_id;

    public GoodsPhotoAdapter(Context ctx, List<GoodsPhotoEntity> list,
                             IViewBinder<GoodsPhotoEntity> vb, int layoutRowId,int mfirst_itemt_id) {
		super(ctx, list, vb, layoutRowId);
        first_itemt_id = mfirst_itemt_id;
	}

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null || (view != null && view.getTag() == null)) {
            // The layout is chosen only when a view is inflated: position 0 uses first_itemt_id
            // and any other position uses rowId. A recycled view that has a tag goes to the binder
            // unchanged, whichever layout it was built from.
            if(position == 0){
                view = inflater.inflate(first_itemt_id, null);
            }else {
                view = inflater.inflate(rowId, null);
            }
        }
        viewBinder.setViewValue(view, list.get(position), position);
        return view;
    }
}
