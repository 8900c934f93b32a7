/*
 * Lists a shop's orders, filtered by payment type, activity flag, refund status and a date range
 * taken from the launching intent, with pull-to-refresh and load-more paging. initView wires the
 * list, reads the filters and loads page 1. A pull resets page to 1 and reloads, while
 * ListViewLoadingUtils calls onLoader at the end of the list to fetch the next page. Each load
 * goes through commonLoad, whose success callback adopts the server's page number and passes the
 * rows to updateView. Each row is bound by setViewValue and opens the order detail when tapped.
 */
package com.evredor.sfdj.shop.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.adapter.OrderAdapter;
import com.evredor.sfdj.shop.entity.OrderEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.OrderRsp;
import com.evredor.sfdj.shop.util.ListViewLoadingUtils;
import com.evredor.sfdj.shop.util.ShopUtil;
import com.evredor.sfdj.shop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderStatListActivity extends ActionBarActivity implements
		IViewBinder<OrderEntity>, ListViewLoadingUtils.LoadListener {

	/**
	 * Intent extra keys the caller sets to choose the filters and the action bar title.
	 */
	public static final String INTENT_KEY_PAYMENT_TYPE = "INTENT_KEY_PAYMENT_TYPE";
	public static final String INTENT_KEY_ONLY_ACTIVITY = "INTENT_KEY_ONLY_ACTIVITY";
	public static final String INTENT_KEY_REFUND_STATUS = "INTENT_KEY_REFUND_STATUS";
	public static final String INTENT_KEY_FROM_DATE = "INTENT_KEY_FROM_DATE";
	public static final String INTENT_KEY_TO_DATE = "INTENT_KEY_TO_DATE";

	/**
	 * ACTIONBAR_TITLE
	 */
	public static final String INTENT_KEY_ACTIONBAR_TITLE = "INTENT_KEY_ACTIONBAR_TITLE";

	// 支付类型字段：1-货到付款，2-在线支付
	public static final int PAYTYPE_DEFAULT = 0;
	/**
	 * PAYTYPE_DEFAULT (0) is what initView uses when the caller sets no payment type.
	 */
	public static final int PAYTYPE_OFF_ONLINE = 1;
	public static final int PAYTYPE_ONLINE = 2;

	// 是否兑换打折(活动)订单字段：1-是，0-否，默认0
	public static final int ONLY_ACTIVITY_YES = 1;
	public static final int ONLY_ACTIVITY_NO = 0;

	// 退款状态
	public static final int REFUND_STATUS_ALL = -1;
	/**
	 * REFUND_STATUS_DEFAULT (0) is initView's fallback when the refund status extra is missing.
	 */
	public static final int REFUND_STATUS_DEFAULT = 0;
	public static final int REFUND_STATUS_SELLER_AGREED = 3;

	protected MyApplication app = MyApplication.getInstance();
	protected AppSession session = AppSession.getInstance();
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	// 下拉刷新
	protected PullToRefreshListView mPullRefreshListView;
	protected OrderAdapter adapter;

	View footerView = null;

	/**
	 * Current page, starting at 1; each successful reply overwrites it, and onLoader increments it
	 * before each load-more request. limit is the page size sent with every request.
	 */
	protected int page = 1;
	protected int limit = 10;
	protected ListViewLoadingUtils utils = null;

	// 支付类型字段：1-货到付款，2-在线支付
	private Integer payType;
	// 是否兑换打折(活动)订单字段：1-是，0-否，默认0
	private Integer onlyActivity;
	// 退款状态
	private Integer refundStatus;
	// 订单时间筛选
	private String toDate = "";
	/**
	 * Both dates start empty, but initView replaces them with the intent extras, which are null
	 * when the caller does not set them.
	 */
	private String fromDate = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);

		setContentView(R.layout.act_order_stats_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Without a login the screen hands over to the login popup and returns before the title
		// and the list are set up.
		if (!session.isLogin()) {
			// 未登录时跳转到登录页面
			Intent intent = IntentFactory.newLoginPopActivity(this, true);
			startActivity(intent);
			finish();
			return;
		}

		String title = getIntent().getStringExtra(
				INTENT_KEY_ACTIONBAR_TITLE);
		getSupportActionBar().setTitle(title);

		initView();
	}

	protected void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_order_stats_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull always restarts from the first page and replaces the list
						// contents.
						page = 1;
						loadData(payType, onlyActivity, refundStatus,
								fromDate, toDate, page, true);

					}
				});

		ListView listView = mPullRefreshListView.getRefreshableView();
		// The null check keeps a repeated initView from adding a second footer; the same footer
		// view is handed to ListViewLoadingUtils.
		if (footerView == null) {
			footerView = LayoutInflater.from(this).inflate(
					R.layout.item_footer_loading, null);
			listView.addFooterView(footerView, null, true);
		}
		utils = new ListViewLoadingUtils(this, adapter, footerView, this);

		// ListViewLoadingUtils watches scrolling and calls back onLoader through the LoadListener
		// passed as this.
		listView.setOnScrollListener(utils);

		adapter = new OrderAdapter(this, new ArrayList<OrderEntity>(), this,
				R.layout.item_order_stats_list);
		listView.setAdapter(adapter);

		payType = getIntent().getIntExtra(INTENT_KEY_PAYMENT_TYPE,PAYTYPE_DEFAULT);
		onlyActivity = getIntent().getIntExtra(INTENT_KEY_ONLY_ACTIVITY,ONLY_ACTIVITY_NO);
		refundStatus = getIntent().getIntExtra(INTENT_KEY_REFUND_STATUS,REFUND_STATUS_DEFAULT);
		
		fromDate = getIntent().getStringExtra(INTENT_KEY_FROM_DATE);
		toDate = getIntent().getStringExtra(INTENT_KEY_TO_DATE);
		page = 1;
		loadData(payType,onlyActivity, refundStatus, fromDate, toDate, page, true);

	}

	protected void loadData(Integer payType, Integer onlyActivity,
			Integer refundStatus, String fromDate, String toDate, int page,
			final boolean isRefresh) {
		commonLoad(payType, onlyActivity, refundStatus, fromDate, toDate, page,
				isRefresh);
	}

	/**
	 * Sends one list request with the shared page size and the given filters, and only when the
	 * session has a user. Both callbacks close the progress dialog and end a running
	 * pull-to-refresh animation.
	 */
	private void commonLoad(Integer payType, Integer onlyActivity,
			Integer refundStatus, String fromDate, String toDate, int page,
			final boolean isRefresh) {

		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		if (session.getUser() != null) {
			Integer shopId = session.getUser().getShop_id();
			Request req = reqFactory.newOrderListRequest(session.getToken(),
					shopId, limit, page, payType, onlyActivity, refundStatus,
					fromDate, toDate);
			Response.Listener<OrderRsp> onSuccess = new Response.Listener<OrderRsp>() {
				@Override
				public void onResponse(OrderRsp rsp) {
					if (rsp.isSuccess()) {
						// The page from the reply replaces the local counter, so the next onLoader
						// asks for the page after the one the server actually returned.
						OrderStatListActivity.this.page = rsp.getPage();
						updateView(rsp.getList(), isRefresh, rsp.isIsnext(),
								rsp.getTotal());
					} else {
						ToastUtils.markText(OrderStatListActivity.this,
								rsp.getResultMsg(), 1000);
					}
					pd.cancel();

					if (mPullRefreshListView.isRefreshing()) {
						mPullRefreshListView.onRefreshComplete();
					}
				}
			};

			Response.ErrorListener onError = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					pd.cancel();
					if (mPullRefreshListView.isRefreshing()) {
						mPullRefreshListView.onRefreshComplete();
					}
				}
			};

			AppController.customRequest(this, req, OrderRsp.class, onSuccess, onError);
		}
	}

	protected void updateView(List<OrderEntity> items, boolean refresh,
			boolean hasNextPage, int total) {
		// With refresh true the adapter is cleared first, so a pull replaces the rows; otherwise
		// items are appended. endLoading then receives whether another page exists and the total
		// count.
		if (refresh) {
			adapter.clear();
		}
		adapter.addItem(items);
		adapter.notifyDataSetChanged();
		utils.endLoading(hasNextPage, total);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean setViewValue(View view, final OrderEntity item, int position) {
		TextView timeView = (TextView) view.findViewById(R.id.tv_order_date);
		TextView orderStatusView = (TextView) view
				.findViewById(R.id.tv_order_status);
		TextView buyerView = (TextView) view.findViewById(R.id.tv_buyer);
		TextView mobileView = (TextView) view.findViewById(R.id.tv_mobile);
		TextView orderSnView = (TextView) view.findViewById(R.id.tv_order_sn);

		TextView goodsNumView = (TextView) view
				.findViewById(R.id.tv_goods_num);
		TextView orderAmountView = (TextView) view
				.findViewById(R.id.tv_order_amout);

		timeView.setText(String.valueOf(item.getCreated_time()));
		orderStatusView.setText(ShopUtil.getOrderStatus(item));
		buyerView.setText(getString(R.string.buyer) + item.getConsignee());
		mobileView.setText(getString(R.string.mobile) + item.getMobilephone());
		orderSnView.setText(getString(R.string.order_sn) + item.getOrder_sn());

		goodsNumView.setText(String.format(getString(R.string.goods_num),
				item.getGoods_count()));
		orderAmountView
				.setText(getString(R.string.order_amout) + "¥" + item.getPayment());

		// 订单界面跳转到订单详情界面
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(IntentFactory.newOrderDetail(
						OrderStatListActivity.this, item.getOrder_id()));
			}
		});

		return true;
	}

	/* 加载更多 */
	@Override
	public void onLoader() {
		// For example, after page 2 has loaded, page becomes 3 and the new rows are appended,
		// because isRefresh is false.
		page++;
		loadData(payType, onlyActivity, refundStatus, fromDate, toDate, page,
				false);
	}

}
