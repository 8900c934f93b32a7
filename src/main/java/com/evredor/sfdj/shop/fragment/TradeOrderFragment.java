/*
 * Shows a shop's orders in a pull-to-refresh, paged list filtered by status tabs, with a count for
 * each tab and action buttons on each order row. After the view is inflated, initView either
 * selects the unconfirmed tab or starts the login screen. A tab click goes through
 * loadDataByStatus into commonLoad, which sends the list request; its response feeds updateView
 * and the adapter, and the adapter calls setViewValue to draw each row. The fields page,
 * orderStatus and refundStatus are shared state: commonLoad sends them with every request, and
 * setViewValue reads refundStatus to colour rows. Confirmed row actions, a return from the detail
 * or login screen, and a matching broadcast all reload page 1 of the list.
 */
package com.evredor.sfdj.shop.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.adapter.OrderAdapter;
import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.evredor.sfdj.shop.entity.OrderEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.OrderInfoRsp;
import com.evredor.sfdj.shop.rsp.OrderRsp;
import com.evredor.sfdj.shop.rsp.OrderSummaryRsp;
import com.evredor.sfdj.shop.ui.ConfirmDialog;
import com.evredor.sfdj.shop.ui.IntentFactory;
import com.evredor.sfdj.shop.ui.OrderDetailActivity;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.ApiUtil;
import com.evredor.sfdj.shop.util.Constants;
import com.evredor.sfdj.shop.util.ListViewLoadingUtils;
import com.evredor.sfdj.shop.util.ShopUtil;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.evredor.sfdj.shop.util.ValidateUtil;
import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the adapter's row binder, as the scroll loader's listener for the next page, and as the
 * pull-to-refresh listener, so all list callbacks arrive at this one object.
 */
public class TradeOrderFragment extends Fragment implements
		IViewBinder<OrderEntity>, ListViewLoadingUtils.LoadListener, PullToRefreshBase.OnRefreshListener<ListView> {

	protected PullToRefreshListView mPullRefreshListView;
	protected List<OrderEntity> orderList;
	protected TextView unconfirmNum;
	protected TextView unsendNum;
	protected TextView sendNum;
	protected TextView refundNumTextView;
	protected LinearLayout unconfirmView;
	protected LinearLayout unsendView;
	protected LinearLayout sendView;
	protected LinearLayout refundView;

	protected OrderAdapter adapter;
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();

	/**
	 * Page numbers start at 1 in every reload path; limit is the page size sent with each list
	 * request.
	 */
	protected int page = 0;
	protected int limit = 10;

	protected ListViewLoadingUtils utils = null;

	/**
	 * These two filters go with every list request; the refund tab empties orderStatus and
	 * switches refundStatus instead.
	 */
	protected String orderStatus = Constants.ORDER_INDEAL;
	protected int refundStatus = Constants.ORDER_REFUND_NORMAL;
	
	View footerView = null;
	View mView = null;
	
	/**
	 * isInited makes initView run only once per fragment instance even though onCreateView can be
	 * called again; viewNeedRefresh is set by needRefreshView and consumed by the next onStart.
	 */
	private boolean isInited = false;
	private boolean viewNeedRefresh = false;
	
	public static final int REFLESH_RESULT_CODE =1010; //点击订单进入详情页的request_code
	public static final int LOGIN_RESULT_CODE_HOME = 2;    //进入登录页的request_code
	public static final int REFLESH_RESULT_OK=1020;        //登录成功返回的result_code
	


	/**
	 * The inflated view is kept and reused across calls, so list state and listeners survive when
	 * the fragment's view is recreated.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_trade_order, container, false);
		}

		// A view can have only one parent, so a cached view still attached to an old container is
		// detached before being returned again.
		ViewGroup parent = (ViewGroup) mView.getParent();

		if (parent != null) {
			parent.removeView(mView);
		}
		if(!isInited)
		{
			initView();
			isInited = true;
		}
		return mView;
	}

	@Override
	public void onStart() {
		// A refresh requested through needRefreshView runs once here and the flag is then cleared,
		// so later starts do not reload.
		if(viewNeedRefresh)
		{
			refreshView();
			viewNeedRefresh = false;
		}
		super.onStart();
	}

	protected void initView() {
		unconfirmNum = (TextView) mView.findViewById(R.id.tv_num_un_confirm);
		unsendNum = (TextView) mView.findViewById(R.id.tv_num_un_send);
		sendNum = (TextView) mView.findViewById(R.id.tv_num_send);
		refundNumTextView = (TextView) mView
				.findViewById(R.id.tv_num_refund);
		unconfirmView = (LinearLayout) mView.findViewById(R.id.ll_order_un_confirm);
		unsendView = (LinearLayout) mView.findViewById(R.id.ll_order_un_send);
		sendView = (LinearLayout) mView.findViewById(R.id.ll_order_send);
		refundView = (LinearLayout) mView.findViewById(R.id.ll_order_refund);
		
		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.frag_order_list);
		ListView listView = mPullRefreshListView.getRefreshableView();
		// The footer is added only when none exists yet, so repeated setup cannot stack loading
		// footers on the list.
		if (footerView == null) {
			footerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_footer_loading, null);
			listView.addFooterView(footerView, null, true);
		}

		// The adapter starts empty and receives this fragment as binder, so every row is drawn by
		// setViewValue below.
		adapter = new OrderAdapter(getActivity(), new ArrayList<OrderEntity>(), this,
				R.layout.item_trade_order_list);
		
		mPullRefreshListView.setOnRefreshListener(this);		
		listView.setAdapter(adapter);		
		
		// The loader gets the adapter, the footer and this fragment; it is installed as the scroll
		// listener, and onLoader is the callback it uses to fetch further pages.
		utils = new ListViewLoadingUtils(getActivity(), adapter, footerView, this);
		listView.setOnScrollListener(utils);		
		unconfirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unconfirmViewIsSelected();
			}
		});
		unsendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unsendViewIsSelected();
			}
		});
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendViewIsSelected();
			}
		});
		refundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refundViewIsSelected();
			}
		});

		// With a session, the unconfirmed tab is selected, which also starts the first list load;
		// without one, the login screen is opened and onActivityResult does the first load on a
		// successful return.
		if (session.isLogin()) {
			page = 1;
			unconfirmViewIsSelected();
			loadSummary();
		}else {
			Intent intent = IntentFactory.newLoginPopActivity(getActivity(), true);
			startActivityForResult(intent, LOGIN_RESULT_CODE_HOME);
		}
	}
	/**
	 * Each of the four selector methods marks exactly one tab as selected and clears the other
	 * three before loading that tab's status.
	 */
	private void unconfirmViewIsSelected() {
		
		unconfirmView.setSelected(true);
		unsendView.setSelected(false);
		sendView.setSelected(false);
		refundView.setSelected(false);
		loadDataByStatus(Constants.ORDER_UNCONFIRM);
	}

	private void unsendViewIsSelected() {
		unconfirmView.setSelected(false);
		unsendView.setSelected(true);
		sendView.setSelected(false);
		refundView.setSelected(false);
		loadDataByStatus(Constants.ORDER_UNSEND);
	}

	private void sendViewIsSelected() {
		unconfirmView.setSelected(false);
		unsendView.setSelected(false);
		sendView.setSelected(true);
		refundView.setSelected(false);
		loadDataByStatus(Constants.ORDER_SENDED);
	}

	private void refundViewIsSelected() {
		unconfirmView.setSelected(false);
		unsendView.setSelected(false);
		sendView.setSelected(false);
		refundView.setSelected(true);
		loadDataByStatus(Constants.ORDER_REFUND);
	}

	/**
	 * Reloads page 1 of whichever tab is current and its counts, leaving the tab selection
	 * unchanged.
	 */
	public void refreshView() {
		page = 1;
		loadSummary();
		commonLoad(page, true);
	}
	
	/**
	 * Defers the reload until the next onStart instead of running it right away.
	 */
	public void needRefreshView() {
		viewNeedRefresh = true;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		loadSummary();
		commonLoad(page, true);
	}
	
	/**
	 * Single entry used by paging, order actions and the broadcast receiver to reach commonLoad.
	 */
	protected void loadData(int page, boolean isRefresh) {
		commonLoad(page, isRefresh);
	}
	
	/**
	 * Counts are refreshed first and paging restarts at 1, whatever the tab. For example, choosing
	 * the refund tab sends an empty orderStatus with refundStatus ORDER_REFUND_ING, while any
	 * other tab sends its own status with ORDER_REFUND_NORMAL.
	 */
	protected void loadDataByStatus(String status) {
		loadSummary();
		 page = 1;		
		this.orderStatus = status;
		//选中全部时 遍历所有的view 全部置为false
		if(Constants.ORDER_INDEAL.equals(status)){
			unconfirmView.setSelected(false);
			unsendView.setSelected(false);
			sendView.setSelected(false);
			refundView.setSelected(false);
		}		
		if(Constants.ORDER_REFUND.equals(status)){
			this.orderStatus = "";
			refundStatus = Constants.ORDER_REFUND_ING;
		}else {
			refundStatus = Constants.ORDER_REFUND_NORMAL;
		}
		commonLoad(page, true);
	}
	/**
	 * A modal progress dialog is shown for every load and closed on each path: success, server
	 * error, network error and no user; the pull-to-refresh indicator is ended on the same paths.
	 */
	private void commonLoad(int page, final boolean isRefresh ) {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String fromDate="";
		String toDate="";
		String orderSn="";
		// Nothing is requested without a logged-in user; the dialog and any pull-to-refresh are
		// then closed. The fixed empty date range and order number mean no extra filter is applied.
		if (session.getUser() != null) {
			Integer shopId = session.getUser().getShop_id();
			Request req = reqFactory.newOrderListRequest(session.getToken(), 
					shopId, orderStatus, limit, page,fromDate,toDate,orderSn,refundStatus);
			Response.Listener<OrderRsp> onSuccess = new Response.Listener<OrderRsp>() {
				@Override
				public void onResponse(OrderRsp rsp) {
					if (rsp.isSuccess()) {
						// The page number comes from the response, so the next onLoader call asks
						// for the page after the one the server actually returned.
						TradeOrderFragment.this.page = rsp.getPage();
						// orderList holds only the latest page received, not everything shown in
						// the list.
						TradeOrderFragment.this.orderList = rsp.getList();
						updateView(rsp.getList(), isRefresh, rsp.isIsnext(), rsp.getTotal());
					} else {
						// A response that is not a success leaves the list unchanged and only
						// shows the server's message.
						ToastUtils.markText(getActivity(), rsp.getResultMsg(),
								1000);
					}
					
					pd.cancel();
					if(mPullRefreshListView.isRefreshing()) {
						mPullRefreshListView.onRefreshComplete();
				    }
				}
			};
			Response.ErrorListener onError = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					pd.cancel();
					if(mPullRefreshListView.isRefreshing()) {
						mPullRefreshListView.onRefreshComplete();
				    }
				}
			};
			AppController.customRequest(getActivity(), req, OrderRsp.class, onSuccess, onError);
		} else {
			pd.cancel();
			if(mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
		    }
		}
	}

	/**
	 * Without a logged-in user nothing is requested. Errors go to the shared error listener, so the
	 * counts simply stay as they were.
	 */
	protected void loadSummary() {
		if (session.getUser() == null) {
			return;
		}
		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newOrderSummaryRequest(
				session.getToken(), shopId);
		Response.Listener<OrderSummaryRsp> onSuccess = new Response.Listener<OrderSummaryRsp>() {
			@Override
			public void onResponse(OrderSummaryRsp rsp) {
				// Counts change only on a successful summary; otherwise the server message is
				// shown and the old numbers stay.
				if (rsp.isSuccess()) {
					updateSummary(rsp);
				} else {
					ToastUtils.markText(getActivity(),
							rsp.getResultMsg(), 1000);
				}
			}
		};
		AppController.customRequest(getActivity(), req, OrderSummaryRsp.class,
				onSuccess, AppController.dErrorListener);
	}

	/**
	 * Writes the four counts into the tab badges: unconfirmed, unsent, sending and refund.
	 */
	protected void updateSummary(OrderSummaryRsp info) {
        unconfirmNum.setText(String.valueOf(info.getUnconfirm_num()));
        unsendNum.setText(String.valueOf(info.getUnsend_num()));
        sendNum.setText(String.valueOf(info.getSending_num()));
        refundNumTextView.setText(String.valueOf(info.getRefund_num()));
	}

	/**
	 * With refresh set the adapter is cleared before adding, so page 1 replaces the list; with it
	 * unset, later pages are appended. The loader is then told whether another page exists and the
	 * total count.
	 */
	protected void updateView(List<OrderEntity> items, boolean refresh, boolean hasNextPage, int total) {		
		if (refresh) {
			adapter.clear();
		}
		adapter.addItem(items);
		adapter.notifyDataSetChanged();
		utils.endLoading(hasNextPage, total);
	}

	@Override
	public boolean setViewValue(View view, OrderEntity item, int position) {
		ViewHolder viewHolder;
		if (view.getTag() == null) {
			viewHolder = new ViewHolder();
			viewHolder.orderDate = (TextView) view
					.findViewById(R.id.tv_create_time);
			viewHolder.orderStatus = (TextView) view
					.findViewById(R.id.tv_order_status);
			viewHolder.address = (TextView) view.findViewById(R.id.tv_address);
			viewHolder.mobilePhone = (TextView) view
					.findViewById(R.id.tv_consignee_phone);
			viewHolder.rl_remark = (RelativeLayout) view.findViewById(R.id.rl_remark);
			viewHolder.remark = (TextView) view.findViewById(R.id.tv_remark);
			viewHolder.ll_button = (LinearLayout) view
					.findViewById(R.id.ll_button);
			viewHolder.phoneCall = (ImageView) view
					.findViewById(R.id.iv_call);
			viewHolder.bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
			viewHolder.bt_send = (Button) view.findViewById(R.id.bt_confirm2);
			viewHolder.bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
			viewHolder.bt_send2 = (Button) view.findViewById(R.id.bt_send);
			viewHolder.rl_head = (RelativeLayout) view
					.findViewById(R.id.rl_head);
			viewHolder.ll_body = (LinearLayout) view
					.findViewById(R.id.ll_body);
			viewHolder.goodsActivityLinearLayout = (LinearLayout) view.findViewById(R.id.goods_activity_container);
			viewHolder.goodsCount = (TextView) view.findViewById(R.id.tv_goods_count);
			viewHolder.subprice = (TextView) view.findViewById(R.id.tv_subprice);
			viewHolder.goods_list = (LinearLayout)view.findViewById(R.id.goods_list_container);
			viewHolder.shippingText = (TextView)view.findViewById(R.id.tv_shipping_text);
			viewHolder.shippingTime = (TextView)view.findViewById(R.id.tv_shipping);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		if (item != null) {

			viewHolder.orderDate.setText(item.getCreated_time());
			// The status text is computed from the whole order by ShopUtil, not only from
			// order_status.
			viewHolder.orderStatus.setText(ShopUtil.getOrderStatus(item));
			viewHolder.address.setText(item.getAddress() + " " + item.getConsignee());
			viewHolder.mobilePhone.setText(String.valueOf(item.getMobilephone()));
			viewHolder.goodsCount.setText(String.valueOf(item.getGoods_count()));
			viewHolder.subprice.setText(String.valueOf(item.getPayment()));
			// An empty or missing buyer message shows as a placeholder so the remark line is never
			// blank.
			if(item.getBuyer_message()  != null && !item.getBuyer_message().equals(""))
			viewHolder.remark.setText(String.valueOf(item.getBuyer_message()));
			else
				viewHolder.remark.setText("无");
			int orderState = item.getOrder_status();
			// Each status branch below sets the visibility of the same five views and both
			// backgrounds, because a recycled row still carries the settings of whatever order it
			// showed before.
			Resources resources = getActivity().getBaseContext().getResources();
			Drawable headColor = resources.getDrawable(R.drawable.bg_order_head);
			Drawable bodyColor = resources.getDrawable(R.drawable.bg_order_body);
			Drawable headGreen = resources.getDrawable(R.drawable.bg_order_head_green);
			Drawable bodygreen = resources.getDrawable(R.drawable.bg_order_body_gray);
			Drawable headRed = resources.getDrawable(R.drawable.bg_order_head_red);
			Drawable bodyRed = resources.getDrawable(R.drawable.bg_order_body_red);
			// An online-paid order in status 0 has no actions, while an offline-paid one in status
			// 0 shows the button bar with the confirm button; an order in status 0 with any other
			// payment type falls through to the final default branch.
			if (orderState ==Constants.ORDER_STATUS_0 && item.getPayment_type()==Constants.ORDER_PAYMENT_ONLINE) {
				viewHolder.ll_button.setVisibility(View.GONE);
				viewHolder.bt_confirm.setVisibility(View.GONE);
				viewHolder.bt_send2.setVisibility(View.GONE);
				viewHolder.shippingText.setVisibility(View.GONE);
				viewHolder.shippingTime.setVisibility(View.GONE);
				viewHolder.rl_head.setBackgroundDrawable(headGreen);
				viewHolder.ll_body.setBackgroundDrawable(bodygreen);
			} else if(orderState ==Constants.ORDER_STATUS_0 && item.getPayment_type()==Constants.ORDER_PAYMENT_OFFLINE) {
				viewHolder.ll_button.setVisibility(View.VISIBLE);
				viewHolder.bt_confirm.setVisibility(View.VISIBLE);
				viewHolder.bt_send2.setVisibility(View.GONE);
				viewHolder.shippingText.setVisibility(View.GONE);
				viewHolder.shippingTime.setVisibility(View.GONE);
				viewHolder.rl_head.setBackgroundDrawable(headGreen);
				viewHolder.ll_body.setBackgroundDrawable(bodygreen);
			}else if (orderState == Constants.ORDER_STATUS_1 && item.getPayment_type()==Constants.ORDER_PAYMENT_ONLINE){
				viewHolder.ll_button.setVisibility(View.GONE);
				viewHolder.bt_confirm.setVisibility(View.GONE);
				viewHolder.bt_send2.setVisibility(View.GONE);
				viewHolder.shippingText.setVisibility(View.GONE);
				viewHolder.shippingTime.setVisibility(View.GONE);
				viewHolder.rl_head.setBackgroundDrawable(headGreen);
				viewHolder.ll_body.setBackgroundDrawable(bodygreen);
			}else if (orderState == Constants.ORDER_STATUS_2) {
				viewHolder.ll_button.setVisibility(View.GONE);
				viewHolder.bt_confirm.setVisibility(View.GONE);
				viewHolder.bt_send2.setVisibility(View.VISIBLE);
				viewHolder.shippingText.setVisibility(View.GONE);
				viewHolder.shippingTime.setVisibility(View.GONE);
				viewHolder.rl_head.setBackgroundDrawable(headColor);
				viewHolder.ll_body.setBackgroundDrawable(bodyColor);
			} else if (orderState == Constants.ORDER_STATUS_3) {
				viewHolder.ll_button.setVisibility(View.GONE);
				viewHolder.bt_confirm.setVisibility(View.GONE);
				viewHolder.bt_send2.setVisibility(View.GONE);
				viewHolder.shippingText.setVisibility(View.GONE);
				viewHolder.shippingTime.setVisibility(View.GONE);
				viewHolder.rl_head.setBackgroundDrawable(headRed);
				viewHolder.ll_body.setBackgroundDrawable(bodyRed);
				
				Date currentTime = new Date();	
				// The current time is formatted the same way as the timestamps passed to
				// ApiUtil.dateDifferent; an empty result keeps the shipping views hidden.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String nowTime = formatter.format(currentTime);
				String shippingTime = item.getShipping_time();
				Log.i("sfdj_shop", "shippingTime="+shippingTime);
				Log.i("sfdj_shop", "nowTime="+nowTime);
				if(shippingTime != null){
					String diffTime = ApiUtil.dateDifferent(shippingTime,nowTime);
					Log.i("sfdj_shop", "diffTime="+diffTime);
					if(!"".equals(diffTime)){
						viewHolder.shippingText.setVisibility(View.VISIBLE);
						viewHolder.shippingTime.setVisibility(View.VISIBLE);
						viewHolder.shippingTime.setText(diffTime);
					}
				}
				
			} else if (orderState == Constants.ORDER_STATUS_4) {
				viewHolder.ll_button.setVisibility(View.GONE);
				viewHolder.bt_confirm.setVisibility(View.GONE);
				viewHolder.bt_send2.setVisibility(View.GONE);
				viewHolder.shippingText.setVisibility(View.GONE);
				viewHolder.shippingTime.setVisibility(View.GONE);
				viewHolder.rl_head.setBackgroundDrawable(headGreen);
				viewHolder.ll_body.setBackgroundDrawable(bodygreen);
			} else if (orderState == Constants.ORDER_STATUS_5) {
				viewHolder.ll_button.setVisibility(View.GONE);
				viewHolder.bt_confirm.setVisibility(View.GONE);
				viewHolder.bt_send2.setVisibility(View.GONE);
				viewHolder.shippingText.setVisibility(View.GONE);
				viewHolder.shippingTime.setVisibility(View.GONE);
				viewHolder.rl_head.setBackgroundDrawable(headGreen);
				viewHolder.ll_body.setBackgroundDrawable(bodygreen);
			} else if (orderState == Constants.ORDER_STATUS_6) {
				viewHolder.ll_button.setVisibility(View.GONE);
				viewHolder.bt_confirm.setVisibility(View.GONE);
				viewHolder.bt_send2.setVisibility(View.GONE);
				viewHolder.shippingText.setVisibility(View.GONE);
				viewHolder.shippingTime.setVisibility(View.GONE);
				viewHolder.rl_head.setBackgroundDrawable(headGreen);
				viewHolder.ll_body.setBackgroundDrawable(bodygreen);
			}else {
				viewHolder.ll_button.setVisibility(View.GONE);
				viewHolder.bt_confirm.setVisibility(View.GONE);
				viewHolder.bt_send2.setVisibility(View.GONE);
				viewHolder.shippingText.setVisibility(View.GONE);
				viewHolder.shippingTime.setVisibility(View.GONE);
				viewHolder.rl_head.setBackgroundDrawable(headColor);
				viewHolder.ll_body.setBackgroundDrawable(bodyColor);
			}
			// Checked after the status branches so that on the refund tab every row loses its
			// buttons and shipping time and gets the refund colours, whatever its order status.
			if (refundStatus ==Constants.ORDER_REFUND_ING) {
				viewHolder.ll_button.setVisibility(View.GONE);
				viewHolder.bt_confirm.setVisibility(View.GONE);
				viewHolder.bt_send2.setVisibility(View.GONE);
				viewHolder.shippingText.setVisibility(View.GONE);
				viewHolder.shippingTime.setVisibility(View.GONE);
				viewHolder.rl_head
						.setBackgroundResource(R.color.bg_order_refund_head);
				viewHolder.ll_body
						.setBackgroundResource(R.color.bg_order_refund_body);
			}	

			//订单优惠信息
			createGoodsActivity(viewHolder.goodsActivityLinearLayout,item);

			
			//取出订单内商品集合并添加
			createGoodsList(viewHolder.goods_list,item);
			// Listeners are set again on every bind so that each one captures the order the row
			// currently shows.
			setClickListener(viewHolder, item, view);
		}

		return true;
	}
	/**
	 * 填充R.layout.item_order_goods_activity_line
	 * @param layout 要填充的父布局
	 * @param detail 参数对象
	 * */
	private void createGoodsActivity(LinearLayout layout,OrderEntity detail) {
		if(detail.getActivity_desc()!=null && !"".equals(detail.getActivity_desc())) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_goods_activity_line, null);
			TextView nameView = (TextView) view.findViewById(R.id.tv_goods_name);
			TextView numView = (TextView) view.findViewById(R.id.tv_num);
			nameView.setText(detail.getActivity_desc());
			// For example, a value of 5 shows as "-￥5", coloured red over its whole length.
			String activityString = "-￥"+detail.getActivity_val();
			SpannableString sp = new SpannableString(activityString);
			// The span runs from 0 to the full string length, so the sign, currency mark and value
			// are all red.
			sp.setSpan(new ForegroundColorSpan(Color.RED), 0, activityString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			numView.setText(sp);
			layout.removeAllViews();
			// At most one discount line exists, since the container is emptied before it is added
			// at index 0.
			layout.addView(view, 0);
		}else {
			layout.removeAllViews();
		}
		
	}
	
	/**
	 * 取出订单内商品集合并添加
	 * */
	private void createGoodsList(LinearLayout layout,OrderEntity detail) {
		// The container is cleared and then filled with one view per goods entry, in list order;
		// an empty list leaves it empty.
		List<GoodsEntity> list = detail.getSub_order_list();
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.removeAllViews();
		if(list.size() > 0) {
			for (GoodsEntity goods : list) {
				layout.addView(createGoodsItem(goods));
			}
		}
	}
	/**
	 * 添加单个商品item 到界面
	 * */
	private View createGoodsItem(GoodsEntity item) {
		// Each goods view fills the parent's width and wraps its height; quantity shows with an
		// "x" prefix, so a quantity of 3 reads "x3".
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_trade_order_goods_list, null);
		view.setLayoutParams(lp);
		TextView goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
		TextView tv_goods_count = (TextView) view.findViewById(R.id.tv_num);
		TextView price = (TextView) view.findViewById(R.id.tv_price);
		goodsName.setText(String.valueOf(item.getGoods_name()));
		tv_goods_count.setText("x"+item.getQuantity());
		price.setText(String.valueOf(item.getPrice()));
		return view;
	}


	/**
	 * Tapping the row opens the order detail with REFLESH_RESULT_CODE, so onActivityResult reloads
	 * the list whenever the detail screen closes.
	 */
	private void setClickListener(ViewHolder viewHolder,final OrderEntity item,View view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				intent.putExtra("orderId", item.getOrder_id());
				startActivityForResult(intent, REFLESH_RESULT_CODE);
				MobclickAgent.onEvent(getActivity(), "click_order_detail_for_main");
			}
		});
		viewHolder.phoneCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = item.getMobilephone();
				// A call is placed only when the number is non-empty and passes either the
				// mobile-number or the landline check; otherwise a toast says the buyer left no
				// contact number.
				if(phone != null && !"".equals(phone) && (ValidateUtil.validatePhoneNum(phone) || ValidateUtil.isTel(phone))) {
					ApiUtil.makeCall(getActivity(), phone);
					MobclickAgent.onEvent(getActivity(), "click_tel_for_main");
				} else {
					ToastUtils.markText(getActivity(), "该买家没有留下联系电话", Toast.LENGTH_SHORT);
				}
			}
		});
		
		// Each action button first asks for confirmation, and actionOrder runs only when OK is
		// pressed, with "cancel", "send" or "confirm" as the action string.
		viewHolder.bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmDialog confirm = new ConfirmDialog(getActivity());
				confirm.setMsg("确认要取消该订单吗？");
				confirm.setOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View okButton) {
						actionOrder("cancel", item);
						MobclickAgent.onEvent(getActivity(), "order_cancel");
					}
				});
				confirm.show();
			}
		});
		viewHolder.bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog confirm = new ConfirmDialog(getActivity());
				confirm.setMsg("确认要发货该订单吗？");
				confirm.setOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View okButton) {
						actionOrder("send", item);
						MobclickAgent.onEvent(getActivity(), "order_send");
					}
					});
				confirm.show();
				}
		});
		viewHolder.bt_send2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog confirm = new ConfirmDialog(getActivity());
				confirm.setMsg("确认要发货该订单吗？");
				confirm.setOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View okButton) {
						actionOrder("send", item);		
						MobclickAgent.onEvent(getActivity(), "order_send");
					}
					});
				confirm.show();
			}
		});			
		viewHolder.bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog confirm = new ConfirmDialog(getActivity());
				confirm.setMsg("确认要确认该订单吗？");
				confirm.setOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View okButton) {
						actionOrder("confirm", item);
						MobclickAgent.onEvent(getActivity(), "order_confirm");
					}
				});
				confirm.show();				
			}
		});
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REFLESH_RESULT_CODE) {
            	page = 1;
            	unconfirmViewIsSelected();
    			loadSummary();
            }
            //登录完成后刷新界面
            if (requestCode == LOGIN_RESULT_CODE_HOME && resultCode == REFLESH_RESULT_OK) {
                page = 1;
    			unconfirmViewIsSelected();
    			loadSummary();
	       }
    }
	
	/**
	 * Needs a logged-in user, since the shop id is read from the session user without a null
	 * check. On success, page 1 of the current tab and the counts are reloaded; network errors go
	 * to the shared error listener.
	 */
	protected void actionOrder(final String action, OrderEntity info) {
		String token = session.getToken();
		Integer orderId = info.getOrder_id();		
		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newOrderActionRequest(token, orderId, shopId, action);
		Response.Listener<OrderInfoRsp> onSuccess = new Response.Listener<OrderInfoRsp>() {
			@Override
			public void onResponse(OrderInfoRsp rsp) {
				if (rsp.isSuccess()) {
					page = 1;
					loadData(page, true);
					loadSummary();
					ToastUtils.markText(getActivity(), "操作成功", Toast.LENGTH_SHORT);
				} else {
					ToastUtils.markText(getActivity(), rsp.getResultMsg(),
							1000);
				}
			}
		};
		AppController.customRequest(getActivity(), req, OrderInfoRsp.class,
				onSuccess, AppController.dErrorListener);		
	}
	
	/**
	 * Holds one row's sub-views so setViewValue looks them up only once per row view.
	 */
	class ViewHolder {
		public TextView orderDate = null;
		public TextView orderStatus = null;
		public TextView address = null;
		public TextView consignee = null;
		public TextView mobilePhone = null;

		public RelativeLayout rl_remark = null;
		public TextView remark = null;
		public LinearLayout ll_button = null;
		public ImageView phoneCall = null;
		public Button bt_cancel = null;
		public Button bt_send = null;
		public Button bt_confirm = null;
		public Button bt_send2 = null;
		public RelativeLayout rl_head = null;
		public LinearLayout ll_body = null;
		
		public TextView goodsCount = null;
		public TextView subprice = null;
		public LinearLayout goods_list = null;
		public LinearLayout goodsActivityLinearLayout = null;
		public TextView shippingText = null;
		public TextView shippingTime = null;
	}

	
	
	/**
	 * Resets paging to 1 and starts a reload; the request is asynchronous, so the list it returns
	 * is whatever orderList holds when commonLoad returns, not the new response.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<OrderEntity>> {
		@Override
		protected List<OrderEntity> doInBackground(Void... params) {
			page = 1;
			commonLoad(page, true);
			return orderList;
		}

		@Override
		protected void onPostExecute(List<OrderEntity> result) {
			adapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onLoader() {
		utils.preLoading();
		loadData(page + 1, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Reloads page 1 of the current tab only when the broadcast's action is 10001 and it carries a
	 * non-null payload; every other action is ignored.
	 */
	public class TradeOrderReceiver extends BroadcastReceiver {
        protected Context context;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("10fen", "接收到activity里面的广播");
			this.context = context;
			Bundle bundle = intent.getExtras();
			// The extras bundle is read without a null check, so the broadcast must carry extras
			// with an "action" int.
			switch(bundle.getInt("action")) {			 	
			case 10001:
				byte [] payload = bundle.getByteArray("payload");
				if(null != payload) {
					page = 1;
					loadData(page, true);
				}
				break;
			default:
				break;
			}
		}
	}
}
