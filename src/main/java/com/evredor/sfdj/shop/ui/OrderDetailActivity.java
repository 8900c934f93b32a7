/*
 * Shows one shop order's details. initView binds the views, reads the order id from the launching
 * intent and, once the session is logged in, calls loadData to fetch the order from the server.
 * The success callback passes the OrderEntity to updateView. updateView fills the text views,
 * keeps the buyer's mobile number for phoneCall, and hands the order to generateOrderButton and to
 * the GoodsListFragment that onCreate attached. When a login must happen first, onActivityResult
 * reruns initView so the load happens on return.
 */
package com.evredor.sfdj.shop.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.entity.OrderEntity;
import com.evredor.sfdj.shop.fragment.ConfirmedOrderFragment;
import com.evredor.sfdj.shop.fragment.GoodsListFragment;
import com.evredor.sfdj.shop.fragment.UnConfirmOrderFragment;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.OrderInfoRsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.ApiUtil;
import com.evredor.sfdj.shop.util.Constants;
import com.evredor.sfdj.shop.util.ShopUtil;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.evredor.sfdj.shop.util.ValidateUtil;
import com.mobclick.android.MobclickAgent;

/**
 * ClassName: OrderDetailActivity 
 * Function: 订单详情 
 *
 */
public class OrderDetailActivity extends ActionBarActivity {
	// 登录页面的请求码
	public static final int LOGIN_RESULT_CODE_HOME = 2;
	/**
	 * Tag under which onStop cancels pending requests through AppController.
	 */
	public static final String REQUEST_TAG_GET_ORDER_DETAIL = "REQUEST_TAG_GET_ORDER_DETAIL";
	protected MyApplication app = MyApplication.getInstance();
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();

	// 返回订单列表时通知刷新的结果码
	public static final int REFLESH_RESULT_OK = 1020;
	/**
	 * Static, so one value is shared by every instance of this screen; initView sets it from the
	 * "orderId" extra, where 0 means no id was given.
	 */
	public static Integer orderId;
	protected TextView orderStatus, orderStatus2, createTime, consigneePhone,
			consigneePhone2, address, address2, orderSn, sendTime, remark,
			dealRate, paymentText,
			// 用户帐号
			userAccountTextView, orderRefundStatus;

	/**
	 * Tapping it calls phoneCall, which dials the number stored by updateView.
	 */
	protected ImageView phoneImageView;

	// 加载订单商品列表的容器
	private int goodsListContainer = R.id.goods_list_container;
	// 加载订单按钮的容器
	private int orderActionContainer = R.id.order_detail_button;

	// 买家手机号码
	private String phone = null;
	// 订单商品列表
	GoodsListFragment goodsListFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_order_detail);
		initView();

		// The goods list fragment is attached before any data loads, so generateOrderGoodsListView
		// can hand it the order later; commitAllowingStateLoss does not throw if the activity
		// state was already saved.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		goodsListFragment = new GoodsListFragment();
		ft.add(goodsListContainer, goodsListFragment).commitAllowingStateLoss();

	}

	/**
	 * Runs from onCreate and again from onActivityResult after a login; besides binding views it
	 * chooses between redirecting to login, warning about a missing id, loading the order, or
	 * starting the login popup for a result.
	 */
	protected void initView() {
		orderStatus = (TextView) findViewById(R.id.tv_order_status);
		createTime = (TextView) findViewById(R.id.tv_create_time);
		consigneePhone = (TextView) findViewById(R.id.tv_consignee_phone);
		address = (TextView) findViewById(R.id.tv_address);

		orderSn = (TextView) findViewById(R.id.tv_order_sn);
		orderStatus2 = (TextView) findViewById(R.id.tv_order_status2);
		orderRefundStatus = (TextView) findViewById(R.id.tv_order_refund);
		sendTime = (TextView) findViewById(R.id.tv_send_time);
		address2 = (TextView) findViewById(R.id.tv_address2);
		consigneePhone2 = (TextView) findViewById(R.id.tv_consignee_phone2);
		remark = (TextView) findViewById(R.id.tv_order_remark);
		dealRate = (TextView) findViewById(R.id.tv_success_rate);
		paymentText = (TextView) findViewById(R.id.tv_payment);

		// 用户帐号
		userAccountTextView = (TextView) findViewById(R.id.tv_user_account);

		// 拨打电话
		phoneImageView = (ImageView) findViewById(R.id.iv_phone);
		phoneImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneCall();
			}
		});

		// With an order id, the login below is started for a result instead, and the detail loads
		// after it.
		if (!session.isLogin() && getIntent().getIntExtra("orderId", 0) == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		app.addToApplicationActivityStack(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(),
				R.string.order_detail);

		// 获取从列表传过来的orderId数据
		orderId = getIntent().getIntExtra("orderId", 0);

		// 0 is the default returned when the extra is missing, so in that case nothing is loaded
		// and only a toast is shown.
		if (orderId == 0) {
			ToastUtils.markText(this, "订单ID为空", Toast.LENGTH_SHORT);
		} else {
			if (session.isLogin()) {
				loadData(orderId);
			} else {
				// 登录后返回当前页面重新加载
				Intent intent = IntentFactory.newLoginPopActivity(this, true);
				startActivityForResult(intent, LOGIN_RESULT_CODE_HOME);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the login request, whatever its resultCode, reruns initView; if the
		// session is now logged in the order loads, otherwise the login popup is started again.
		if (requestCode == LOGIN_RESULT_CODE_HOME) {
			initView();
		}
	}

	/**
	 * Shows a progress dialog that outside touches do not close, then requests the order with the
	 * session token and the user's shop id; both callbacks close the dialog, and the error
	 * callback shows no message.
	 */
	protected void loadData(Integer orderId) {

		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("加载中...");
		pd.show();

		Integer shopId = session.getUser().getShop_id();

		Request req = reqFactory.newOrderInfoRequest(session.getToken(),
				orderId, shopId);

		Response.Listener<OrderInfoRsp> onSuccess = new Response.Listener<OrderInfoRsp>() {
			@Override
			public void onResponse(OrderInfoRsp rsp) {
				// A reply that arrives but reports failure shows the server's message and leaves
				// the views unchanged.
				if (rsp.isSuccess()) {
					updateView(rsp.getDetail());
				} else {
					ToastUtils.markText(OrderDetailActivity.this,
							rsp.getResultMsg(), Toast.LENGTH_SHORT);
				}

				pd.dismiss();
			}

		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pd.dismiss();
			}

		};

		AppController.customRequest(this, req, OrderInfoRsp.class, onSuccess, errorListener);

	}

	protected void updateView(OrderEntity detail) {
		// The views are filled only while tv_order_status is visible; otherwise the whole order is
		// ignored, including the buttons, the goods list and the stored phone number.
		if (orderStatus.getVisibility() == View.VISIBLE) {

			orderStatus.setText(ShopUtil.getOrderStatus(detail));

			createTime.setText(String.valueOf(detail.getCreated_time()));
			consigneePhone.setText(String.valueOf(detail.getMobilephone()));
			address.setText(detail.getAddress() + " " + detail.getConsignee());

			orderSn.setText(String.valueOf(detail.getOrder_sn()));

			orderStatus2.setText(ShopUtil.getShopOrderStatus(detail));

			orderRefundStatus.setText(ShopUtil.getOrderRefundStatus(detail
					.getRefund_status()));
			// The send-time view shows the creation time, the same value as createTime.
			sendTime.setText(String.valueOf(detail.getCreated_time()));
			address2.setText(detail.getAddress() + " " + detail.getConsignee());
			consigneePhone2.setText(String.valueOf(detail.getMobilephone()));
			userAccountTextView.setText(detail.getSubmit_order_username());

			remark.setText(String.valueOf(detail.getBuyer_message()));

			dealRate.setText(String.valueOf(detail.getDeal_rate()));
			// Payment types that match neither the offline nor the online constant leave
			// paymentText as it was.
			if (detail.getPayment_type() == Constants.ORDER_PAYMENT_OFFLINE) {
				paymentText.setText("货到付款");
			} else if (detail.getPayment_type() == Constants.ORDER_PAYMENT_ONLINE) {
				paymentText.setText("在线支付");
			}
			phone = String.valueOf(detail.getMobilephone());

			// 订单按钮
			generateOrderButton(detail);

			// 订单商品列表
			generateOrderGoodsListView(detail);

		}

	}

	/**
	 * 生成按钮
	 * 
	 * @param info
	 */
	private void generateOrderButton(OrderEntity info) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Status 0 (new order) gets UnConfirmOrderFragment and status 2 (awaiting shipment) gets
		// ConfirmedOrderFragment; any other status adds no buttons. The commit is only scheduled,
		// so setOrderInfo reaches each fragment before it is attached.
		int orderState = info.getOrder_status();
		if (orderState == Constants.ORDER_STATUS_0) {
			// 新生成的订单
			UnConfirmOrderFragment unconfirmFragment = new UnConfirmOrderFragment();
			ft.add(orderActionContainer, unconfirmFragment)
					.commitAllowingStateLoss();
			unconfirmFragment.setOrderInfo(info);
		} else if (orderState == Constants.ORDER_STATUS_2) {
			// 待发货订单
			ConfirmedOrderFragment confirmedFragment = new ConfirmedOrderFragment();
			ft.add(orderActionContainer, confirmedFragment)
					.commitAllowingStateLoss();
			confirmedFragment.setOrderInfo(info);
		}

	}

	protected void phoneCall() {

		// && binds before ||, so the toast shows when phone is null or empty, or when it passes
		// neither validatePhoneNum nor isTel; a number accepted by either check is dialled and the
		// click is reported to MobclickAgent.
		if (phone == null || "".equals(phone)
				|| !ValidateUtil.validatePhoneNum(phone)
				&& !ValidateUtil.isTel(phone)) {
			ToastUtils.markText(this, "该买家没有留下联系电话", Toast.LENGTH_SHORT);
		} else {
			ApiUtil.makeCall(this, phone);
			MobclickAgent.onEvent(
					OrderDetailActivity.this,
					"click_tel_for_order_detail");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppController.getInstance(this).cancelPendingRequests(
				REQUEST_TAG_GET_ORDER_DETAIL);
	}

	/**
	 * Called from updateView; it relies on the fragment that onCreate created.
	 */
	public void generateOrderGoodsListView(OrderEntity info) {
		goodsListFragment.updateListView(info);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Result code 1020 tells the caller to refresh its order list. Every menu item returns
			// true, and only home is acted on.
			setResult(REFLESH_RESULT_OK);
			finish();
		}
		return true;
	}

}
