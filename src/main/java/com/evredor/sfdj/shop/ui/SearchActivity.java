/*
 * Searches the shop's orders by order number, by a single day, or both, and shows the results in a
 * paged list. A search from the action-bar button needs a keyword and adds the chosen day unless
 * none is set. The date dialog searches by day alone, or clears the day. loadData records the
 * filters on each fresh search and asks for one page, and updateView either replaces the list or
 * appends to it. ListViewLoadingUtils calls onLoader on scroll to fetch the next page with the
 * recorded filters. Tapping an order opens OrderDetailActivity.
 */
package com.evredor.sfdj.shop.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.adapter.OrderAdapter;
import com.evredor.sfdj.shop.entity.OrderEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.OrderRsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.ImageOptionsFactory;
import com.evredor.sfdj.shop.util.ListViewLoadingUtils;
import com.evredor.sfdj.shop.util.ShopUtil;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchActivity extends ActionBarActivity implements IViewBinder<OrderEntity>, ListViewLoadingUtils.LoadListener{

	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();
	
	public static int RESULT_SEARCH_OK = 0x00; // 成功
	/**
	 * Request code used when an order row opens OrderDetailActivity.
	 */
	public static final int REFLESH_RESULT_CODE = 1010;
	
	protected ListView listView;
	protected OrderAdapter adapter;
	protected DisplayImageOptions options;
	protected ImageView dateImageView;
	protected RelativeLayout dateRl;
	protected TextView dateText;

	/**
	 * Holds the page number the server last returned, as the success handler in loadData
	 * overwrites it. onLoader asks for the page after it.
	 */
	protected int page = 0;
	/**
	 * Number of orders asked for per page.
	 */
	protected int limit = 10;
	// the number and day of the list shown, which loading more goes on with
	protected String shownKeyword, shownDate;
	
	public static final int LOGIN_RESULT_FAVORITE_GOODS = 2; // 需要登录

	protected ListViewLoadingUtils utils = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected MyApplication app = MyApplication.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_search);
		ActionBarUtil.makeCustomViewActionBar(this, getSupportActionBar(), R.layout.menu_search);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View view = getSupportActionBar().getCustomView();
		// Without a custom action-bar view, the search button is never wired, and only the date
		// dialog can search.
		if (view != null) {
			Button searchButton = (Button) view.findViewById(R.id.bt_search);
			final EditText keywordEdit = (EditText) view.findViewById(R.id.et_search);
			searchButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String keyword = String.valueOf(keywordEdit.getText());
					// An empty keyword shows a toast and sends no request.
					if (keyword.length() <= 0) {
						ToastUtils.markText(SearchActivity.this, "请输入订单号", Toast.LENGTH_SHORT);
					} else {
						listView.setVisibility(View.VISIBLE);
						String date = String.valueOf(dateText.getText());
						// This label is the text the clear button writes, and it maps to no date
						// filter.
						if ("全部日期".equals(date)) {
							date = null;
						}
						// page is reset to 1, and refresh is true, so the results replace whatever
						// the list held.
						utils.preLoading();
						page = 1;
						loadData(page, true, keyword, date);
					}
				}
			});
		}
		initView();
	}

	protected void initView() {
		listView = (ListView) findViewById(R.id.lv_order_list);
		dateRl = (RelativeLayout) findViewById(R.id.rl_date);
		dateText = (TextView) findViewById(R.id.tv_date);
        dateImageView = (ImageView) findViewById(R.id.iv_date);
        dateImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateClick();
				
			}
		});
		
		if (!session.isLogin()) {
        	Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			// Returning here means the adapter and utils are never created for a logged-out user.
			return;
		}

		options = ImageOptionsFactory.newGoodsOptions();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// 加载更多等待显示的view
		View footerView = LayoutInflater.from(this).inflate(R.layout.item_footer_loading, null);
		// The footer is the loading view handed to ListViewLoadingUtils below. It is added before
		// setAdapter, which older ListView versions require.
		listView.addFooterView(footerView, null, true);
		
		adapter = new OrderAdapter(this, new ArrayList<OrderEntity>(), this, R.layout.item_order_list);
		listView.setAdapter(adapter);
		utils = new ListViewLoadingUtils(this, adapter, footerView, this);
		// utils watches scrolling and calls back onLoader, since this activity is its
		// LoadListener.
		listView.setOnScrollListener(utils);
		
		
		// The list stays hidden until a search, by keyword or by day, makes it visible.
		listView.setVisibility(View.GONE);
		if (!session.isLogin()) {
			Intent intent = IntentFactory.newLoginPopActivity(this,true);
			startActivityForResult(intent, LOGIN_RESULT_FAVORITE_GOODS);
		}
	}

	
	protected void loadData(int page, final boolean isRefresh, final String keyword, final String date) {
		// Only a fresh search records its filters. Load-more calls pass these recorded values back
		// in, so scrolling after a search for "A1" fetches the next page for "A1" too.
		if (isRefresh) { shownKeyword = keyword; shownDate = date; }
		// Null filters are sent as empty strings. A chosen day is used as both bounds, so the
		// range covers that one day.
		String fromDate = "", toDate = "";
		String orderSn = "";
		if (keyword != null) {
			orderSn = keyword;
		}
		
		if (date != null) {
			fromDate = date;
			toDate = date;
		}
		
		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newOrderListRequest(session.getToken(), shopId, "all", limit, page, fromDate, toDate, orderSn);
    	Response.Listener<OrderRsp> onSuccess = new Response.Listener<OrderRsp>() {
    		
 			@Override
 			public void onResponse(OrderRsp rsp) {
 				if (rsp.isSuccess()) {
 					// The page number comes from the response, not the request, so onLoader
 					// continues from the page the server actually sent.
 					SearchActivity.this.page = rsp.getPage();
 					updateView(rsp.getList(), isRefresh, rsp.isIsnext(), rsp.getTotal());
 				} else {
 					ToastUtils.markText(SearchActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
 				}
        	}        	
		};
        AppController.customRequest(this, req, OrderRsp.class, onSuccess, AppController.dErrorListener);

	}

	/**
	 * A refresh clears the old rows before appending. endLoading then gets the next-page flag and
	 * the total, so the footer can be set for any further loading.
	 */
	protected void updateView(List<OrderEntity> items, boolean refresh, boolean hasNextPage, int total) {
		if (refresh) {
			adapter.clear();
		}
		adapter.addItem(items);
       	adapter.notifyDataSetChanged();
       	utils.endLoading(hasNextPage, total);
	}

	/**
	 * Binds one order row: it caches the row's views in a ViewHolder tag, fills in the order
	 * fields, and opens the order's detail on a click.
	 */
	public boolean setViewValue(View view, final OrderEntity item, int position) {
		ViewHolder viewHolder;
		if (view.getTag() == null) {
			viewHolder = new ViewHolder();
			viewHolder.orderSn = (TextView) view.findViewById(R.id.tv_order_sn);
			viewHolder.orderDate = (TextView) view.findViewById(R.id.tv_order_date);
			viewHolder.orderStatus = (TextView) view.findViewById(R.id.tv_order_status);
			viewHolder.address = (TextView) view.findViewById(R.id.tv_address);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		if (item != null) {
			viewHolder.orderSn.setText("订单号 "+item.getOrder_sn());
			viewHolder.orderDate.setText(item.getCreated_time());
			viewHolder.orderStatus.setText(ShopUtil.getOrderStatus(item));
			// The address and consignee are joined with one space.
			viewHolder.address.setText(item.getAddress()+" "+item.getConsignee());
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActivity.this, OrderDetailActivity.class);
					intent.putExtra("orderId", item.getOrder_id());
					startActivityForResult(intent, REFLESH_RESULT_CODE);
					MobclickAgent.onEvent(SearchActivity.this, "click_order_detail_for_search");
				}
			});

		}
		return true;
	}

	/**
	 * The dialog opens on today's date. Its date-set listener is null, so all the behaviour lives
	 * in the two buttons set below.
	 */
	protected void dateClick() {
		Calendar calendarCurrent = Calendar.getInstance();
		int month = calendarCurrent.get(Calendar.MONTH);
		int day = calendarCurrent.get(Calendar.DAY_OF_MONTH);
		int year = calendarCurrent.get(Calendar.YEAR);
		final DatePickerDialog datePicker = new DatePickerDialog(this, null, year, month, day);
		datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.btn_date_submit), new DialogInterface.OnClickListener() { 
			@SuppressLint("NewApi") 
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				switch (which) { 
				case DialogInterface.BUTTON_POSITIVE: 
					DatePicker picker = datePicker.getDatePicker();
					// DatePicker months are zero-based
					String date = picker.getYear() + "-"+ (picker.getMonth() + 1) +"-"+picker.getDayOfMonth();
					// The parts are not zero-padded, so month index 2 and day 7 end in "-3-7".
					dateText.setText(date);
					listView.setVisibility(View.VISIBLE);
					utils.preLoading();
					// A date search drops any keyword: only the day is recorded and sent.
					loadData(1, true, null, date);
					break; 
				} 
			} 
		});
		// BUTTON3 has the same value as BUTTON_NEUTRAL, so the case below matches this button.
		datePicker.setButton(DatePickerDialog.BUTTON3, getString(R.string.btn_date_clear), new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				switch (which) { 
				case DialogInterface.BUTTON_NEUTRAL: 
					// Resets the label to the all-dates text, which the search button maps back to
					// no date. It then reloads page 1 with no filters at all.
					dateText.setText("全部日期");
					listView.setVisibility(View.VISIBLE);
        			utils.preLoading();
					loadData(1, true, null, null);
					break; 
				} 
			} 
		});
		
		
        datePicker.show();
	}
	
    /**
     * Requests page + 1 with the keyword and date of the list shown.
     */
    public void onLoader() {
    	// The footer is set to its loading state before the request is sent.
    	utils.preLoading();
        loadData(page+1, false,shownKeyword,shownDate);
    }
    
    class ViewHolder {
		public TextView orderDate = null;
		public TextView orderStatus = null;
		public TextView orderSn = null;
		public TextView address = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Returns true for every item, so no menu item falls through to the superclass handler.
	 */
	@Override
	public boolean  onOptionsItemSelected(MenuItem  item){
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

}
