/*
 * Displays the goods of one order in a list, with the goods count, the formatted payment total and
 * an optional red discount line at the top of the summary container. The fragment binds its own
 * rows: it passes itself to GoodsAdapter as the IViewBinder, and setViewValue fills each row
 * through a ViewHolder kept in the row's tag. updateListView replaces the adapter's rows with the
 * order's sub-order list and then calls updatePrice for the summary.
 */
package com.evredor.sfdj.shop.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evredor.sfdj.shop.adapter.GoodsAdapter;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.evredor.sfdj.shop.entity.OrderEntity;
import com.evredor.sfdj.shop.ui.R;

import java.util.ArrayList;

public class GoodsListFragment extends Fragment implements IViewBinder<GoodsEntity>{
	protected GoodsAdapter adapter;
	protected ListView listView;
	protected TextView goodsCount;
	protected TextView subPrice;
	protected LinearLayout orderSubLinearLayout;
	
	/**
	 * Kept across view recreation, so initView finds the same widgets each time.
	 */
	View mView = null;
	/** The discount line updatePrice added last; the next call replaces it. */
	private View activityLine = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("fish", "onAttach");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("fish", "onCreateView");
		if(mView == null){
			mView = inflater.inflate(R.layout.fragment_order_goods_list, container, false);
		}
        initView();
        return mView;
    }
	
	public void initView() {
		listView = (ListView) mView.findViewById(R.id.lv_goods_list);
		goodsCount = (TextView) mView.findViewById(R.id.tv_goods_num);
		subPrice = (TextView) mView.findViewById(R.id.tv_subprice);
		orderSubLinearLayout = (LinearLayout) mView.findViewById(R.id.ll_container);
		
		// The adapter starts empty and is created only here, once; a view made again gets the same
		// adapter and its rows. updateListView therefore needs the view to exist before it is called.
		if (adapter == null) {
			adapter = new GoodsAdapter(getActivity(), new ArrayList<GoodsEntity>(), this, R.layout.item_order_goods_list);
		}
		listView.setAdapter(adapter);
	}
	
	public void updateListView(OrderEntity detail) {
		// Clearing first makes each call replace the shown rows rather than append the new order's
		// goods.
		adapter.clear();
		adapter.addItem(detail.getSub_order_list());
		adapter.notifyDataSetChanged();
		updatePrice(detail);
	}
	
	private void updatePrice(OrderEntity detail) {
		// The discount line appears only for a non-null, non-empty description, in place of the one
		// an earlier call added. Index 0 places it above the rows already in the container.
		orderSubLinearLayout.removeView(activityLine);
		activityLine = null;
		if (null != detail.getActivity_desc() && !"".equals(detail.getActivity_desc())) {
			// The line is inflated without a parent and inserted by hand, so it stays separate
			// from the adapter's rows.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_goods_activity_line, null);
			TextView nameView = (TextView) view.findViewById(R.id.tv_goods_name);
			TextView numView = (TextView) view.findViewById(R.id.tv_num);
			nameView.setText(detail.getActivity_desc());

			// Example: an activity value of 5 gives "-￥5", and the span colours the whole string
			// red.
			String activityString = "-￥" + detail.getActivity_val();
			SpannableString sp = new SpannableString(activityString);
			sp.setSpan(new ForegroundColorSpan(Color.RED), 0, activityString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			numView.setText(sp);
			orderSubLinearLayout.addView(view,0);
			activityLine = view;
		}
		// The count and total are set on every call, whether or not a discount line is shown.
		goodsCount.setText(String.valueOf(detail.getGoods_count()));
		subPrice.setText(String.format(getString(R.string.common_price),detail.getPayment()));
	}
	
	@Override
	public boolean setViewValue(View view, GoodsEntity item, int position) {
		ViewHolder vh;
		// A new row view has no tag, so its four text views are looked up once and cached; a
		// recycled row reuses the cached holder.
		if(view.getTag() == null){
			vh = new ViewHolder();
			view.setTag(vh);
			
			vh.goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
			vh.tv_goods_count = (TextView) view.findViewById(R.id.tv_num);
			vh.goodsCode = (TextView) view.findViewById(R.id.tv_goods_code);
			vh.priceView = (TextView) view.findViewById(R.id.tv_price);
		}else{
			vh  = (ViewHolder) view.getTag();
		}
		
		vh.goodsName.setText(String.valueOf(item.getGoods_name()));
		vh.priceView.setText(String.format(getString(R.string.common_price),item.getPrice()));
		vh.goodsCode.setText(String.valueOf(item.getSku()));
		// Example: a quantity of 3 shows as "x3"; the price uses the same common_price format as
		// the order total.
		vh.tv_goods_count.setText("x"+item.getQuantity());
		return true;
	}
	
	/**
	 * Holds the text views of one goods row so that binding a recycled row skips findViewById.
	 */
	public class ViewHolder{
		TextView goodsName=null;
		TextView tv_goods_count=null;
		TextView goodsCode=null;
		TextView priceView=null;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
