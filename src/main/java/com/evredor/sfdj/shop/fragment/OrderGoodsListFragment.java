/*
 * Shows an order's goods in a list, with the goods count and total fee shown separately. The
 * fragment is the adapter's view binder: GoodsAdapter calls setViewValue for each row, which keeps
 * the row's text views in a ViewHolder stored as the row's tag. updateListView replaces the rows
 * with an order's goods and refreshes both totals. It needs onCreateView to have run first,
 * because the adapter and text views are created in initView.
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

import java.util.ArrayList;

/**
 * 订单商品列表fragment
 */
public class OrderGoodsListFragment extends Fragment implements IViewBinder<GoodsEntity> {

    protected ListView listView;
    protected GoodsAdapter adapter;
    protected TextView goodsCount;
    protected TextView subPrice;
    View mView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A view inflated earlier is reused, while initView still builds a new empty adapter on
        // each call.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_trade_order_goods_list, container, false);
        }
        initView();

        return mView;
    }

    public void initView() {
        listView = (ListView) mView.findViewById(R.id.lv_goods_list);
        goodsCount = (TextView) mView.findViewById(R.id.tv_goods_count);
        subPrice = (TextView) mView.findViewById(R.id.tv_subprice);

        // The adapter starts empty, so rows appear only after updateListView.
        adapter = new GoodsAdapter(getActivity(), new ArrayList<GoodsEntity>(), this,
                R.layout.item_trade_order_goods_list);
        listView.setAdapter(adapter);

    }

    public void updateListView(OrderEntity detail) {
        // Clearing first makes each call replace the rows, so passing the same order twice does
        // not double them.
        adapter.clear();
        adapter.addItem(detail.getGoods_list());
        adapter.notifyDataSetChanged();
        updatePrice(detail);
    }

    private void updatePrice(OrderEntity detail) {

        goodsCount.setText(String.valueOf(detail.getGoods_count()));
        // The total fee is shown as the plain string of the order's value, with no currency
        // formatting.
        subPrice.setText(String.valueOf(detail.getTotal_fee()));
    }

    @Override
    public boolean setViewValue(View view, GoodsEntity item, int position) {

        ViewHolder vh = null;
        // A row seen for the first time gets a holder with its three text views; later binds of
        // that row read the holder back from the tag.
        if (null == view.getTag()) {
            vh = new ViewHolder();
            view.setTag(vh);
            vh.goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            vh.tv_goods_count = (TextView) view.findViewById(R.id.tv_num);
            vh.price = (TextView) view.findViewById(R.id.tv_price);

        }
        else {
            vh = (ViewHolder) view.getTag();
        }

        vh.goodsName.setText(String.valueOf(item.getGoods_name()));
        // Example: a quantity of 3 is shown as "x3".
        vh.tv_goods_count.setText("x" + item.getNumber());
        vh.price.setText(String.valueOf(item.getPrice()));
        return true;
    }

    public class ViewHolder {
        TextView goodsName = null;
        TextView tv_goods_count = null;
        TextView price = null;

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
