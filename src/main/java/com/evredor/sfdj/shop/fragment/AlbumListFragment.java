/*
 * Shows one order's goods as a list, with the total item count and subtotal beneath it.
 * onCreateView inflates the layout and keeps it, then initView finds the list and the two text
 * views and attaches a single GoodsAdapter. The fragment itself binds each row through
 * setViewValue. updateListView replaces the rows and then writes the count and price, so it works
 * only after onCreateView has created the adapter and views.
 */
package com.evredor.sfdj.shop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evredor.sfdj.shop.adapter.GoodsAdapter;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.evredor.sfdj.shop.entity.OrderEntity;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.ShopUtil;

import java.util.ArrayList;

/**
 * 描述: 商品明细Fragment
 * 
 */
public class AlbumListFragment extends Fragment implements IViewBinder<GoodsEntity>{
	
	protected ListView listView;
	protected TextView goodsCount;
	protected TextView subPrice;
	View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view field survives later onCreateView calls, so the layout is inflated only on the
		// first call and every later call returns that same view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_order_goods_list, container, false);
		}
		// This runs on every onCreateView call. The adapter is made once and set again, so the rows
		// shown before stay with the counts and price beside them.
		initView();
		return view;
	}
	protected GoodsAdapter adapter;
	public void initView() {
		this.listView = (ListView) view.findViewById(R.id.lv_goods_list);
		this.goodsCount = (TextView) view.findViewById(R.id.tv_goods_num);
		this.subPrice = (TextView) view.findViewById(R.id.tv_subprice);
		if (adapter == null) {
			adapter = new GoodsAdapter(getActivity(), new ArrayList<GoodsEntity>(), this, R.layout.item_order_goods_list);
		}
		listView.setAdapter(adapter);
	}

    /**
     * 初始化订单详情计算列表数据
     */
    public void updateListView(OrderEntity detail) {
    	// Clearing first leaves only this order's goods in the list before the redraw. adapter is
    	// null until onCreateView has run, so calling this earlier throws.
    	adapter.clear();
    	adapter.addItem(detail.getGoods_list());
    	adapter.notifyDataSetChanged();
    	updatePrice(detail);
    }

    /**  更新价格 */
    private void updatePrice(OrderEntity detail) {
		this.goodsCount.setText(String.valueOf(detail.getGoods_count()));
		this.subPrice.setText(String.valueOf(detail.getTotal_fee()));
	}

	@Override
	public boolean setViewValue(View view, GoodsEntity item, int position) {
		ViewHolder vh = null;
		// A new row has no tag, so its three TextViews are looked up once and kept in a
		// ViewHolder; recycled rows reuse that holder and skip findViewById.
		if (view.getTag() == null) {
			vh = new ViewHolder();
			view.setTag(vh);
			vh.goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
			vh.tv_goods_count = (TextView) view.findViewById(R.id.tv_num);
			vh.goodsCode = (TextView) view.findViewById(R.id.tv_goods_code);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.goodsName.setText(ShopUtil.substring(String.valueOf(item.getGoods_name()), 30));
		vh.goodsCode.setText(String.valueOf(item.getSku()));
		// A number of 3, for example, shows as "x3".
		vh.tv_goods_count.setText("x" + item.getNumber());
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
    public void onResume() {
        super.onResume();
    }
	
	public class ViewHolder {
		TextView goodsName = null;
		TextView tv_goods_count = null;
		TextView goodsCode = null;
	}
}
