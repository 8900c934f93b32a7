/*
 * Shows a shop's order statistics for a chosen date range in two tabs, one for order counts and
 * one for amounts. Once the view is built, selecting a tab relabels the four detail rows and calls
 * loadSummary. loadSummary sends the range, shop id and session token, and on success fills the
 * totals and the selected tab's rows through updateSummary. The two date pickers,
 * showAllOrderStats and refreshView also end in loadSummary, so fromDate, toDate, shopId and
 * selectedTab are the shared state that every request and row click reads. Without a login, the
 * login screen opens first and the first load happens when it returns.
 */
package com.evredor.sfdj.shop.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.OrderSatsRsp;
import com.evredor.sfdj.shop.ui.IntentFactory;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OrderStatsFragment extends Fragment {

	/**
	 * Tab keys held in selectedTab; updateSummary compares against them with equals to choose
	 * which fields fill the rows.
	 */
	public static final String TAB_ORDER_NUM_VIEW = "TAB_ORDER_NUM_VIEW";
	public static final String TAB_ORDER_PRICE_VIEW = "TAB_ORDER_PRICE_VIEW";

	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();

	/**
	 * The inflated view is kept across onCreateView calls, so the bound fields stay valid;
	 * isInited makes the binding and first load happen only once.
	 */
	private View mView = null;
	private boolean isInited = false;

	// TextView
	protected TextView orderNumViewTextView;
	protected TextView orderPricrViewTextView;
	protected TextView orderOlineTextView;
	protected TextView orderOlineNumTextView;
	protected TextView orderCashTextView;
	protected TextView orderCashNumTextView;
	protected TextView orderActivityRefundAmountTextView;
	protected TextView orderActivityRefundAmountNumTextView;
	protected TextView orderRefundTotalAmountTextView;
	protected TextView orderRefundTotalAmountNumTextView;
	protected TextView dateTextView;
	// ImageView
	protected ImageView fromDateImageView;
	protected ImageView toDateImageView;

	// LinearLayout
	protected LinearLayout orderNumView;
	protected LinearLayout orderPricrView;

	// RelativeLayout
	protected RelativeLayout orderOnlineRelativeLayout;
	protected RelativeLayout orderCashRelativeLayout;
	protected RelativeLayout orderActivityRefundAmountRelativeLayout;
	protected RelativeLayout ordeRefundTotalAmountRelativeLayout;

	/**
	 * Scratch calendar shared by both picker methods, reused to turn the bound strings into
	 * millis.
	 */
	Calendar mCalendar = Calendar.getInstance();
	/**
	 * One pattern serves dateToday and dateIsBefore; picker strings without leading zeros still
	 * parse, since numeric fields accept fewer digits.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	private String dateToday = formatter.format(new Date());
	private String fromDate;
	private String toDate;
	private String orderNum;
	private String orderAmount;
	private String onlineOrderNum;
	private String offonlineOrderNum;
	private String activityOrderNum;
	private String refundOrderNum;
	private String onlineOrderAmount;// 线上订单实收
	private String offonlineOrderAmount;// 线下订单实收
	private String refundOrderAmount;// 退款订单实收
	private String orderTotalAmount;// 总计订单实收
	/**
	 * Each range end with a midnight time appended. toDateTime is set whenever toDate moves away
	 * from dateToday, which fromDateClick relies on when it parses it.
	 */
	private String fromDateTime;
	private String toDateTime;

	private String selectedTab;
	DatePickerDialog fromDatePickerDialog = null;
	DatePickerDialog toDatePickerDialog = null;

	/**
	 * Stays 0 until a logged-in session supplies it in initeView or onActivityResult; loadSummary
	 * sends whatever value it holds.
	 */
	private int shopId;

	/**
	 * Set by needRefreshView and consumed in onStart, so a reload requested while the fragment is
	 * hidden runs once it starts again.
	 */
	private boolean viewNeedRefresh = false;

	/**
	 * Used as the request code when opening the login screen and matched in onActivityResult.
	 */
	public static final int LOGIN_RESULT_CODE_FRAGMENT_ORDER_STATS = 1100;

	public static OrderStatsFragment newInstance() {
		return new OrderStatsFragment();
	}

	/**
	 * By default the range starts and ends today and the count tab is selected.
	 */
	public OrderStatsFragment() {
		this.fromDate = dateToday;
		this.toDate = dateToday;
		this.selectedTab = TAB_ORDER_NUM_VIEW;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == mView) {
			mView = inflater.inflate(R.layout.fragment_order_stats, container,
					false);
		}

		// The reused view may still be attached to the container of an earlier onCreateView, and a
		// view can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (null != parent) {
			parent.removeView(mView);
		}

		// Runs once. Later calls return the cached view without reloading; reloads then come from
		// tab clicks, pickers, refreshView or onStart.
		if (!isInited) {
			initeView();

			// 如果用户已经登录，则加载数据
			if (session.isLogin()) {
				// 初始化显示订单数
				orderNumViewIsSelected();
			}
			// 未登录转至登录页
			else {

				Intent intent = IntentFactory.newLoginPopActivity(getActivity(),
						true);
				startActivityForResult(intent, LOGIN_RESULT_CODE_FRAGMENT_ORDER_STATS);
			}

			isInited = true;
		}

		return mView;
	}

	@Override
	public void onStart() {
		if (viewNeedRefresh) {
			refreshView();
			viewNeedRefresh = false;
		}
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads for any result code from the login screen, including a cancelled login, with
		// the shop of the user now logged in.
		if (LOGIN_RESULT_CODE_FRAGMENT_ORDER_STATS == requestCode) {
			if (session.isLogin()) {
				shopId = session.getUser().getShop_id();
			}
			// 初始化显示订单数
			orderNumViewIsSelected();
		}
	}

	/**
	 * Binds every field used by the tab, picker and update methods. It must run before
	 * orderNumViewIsSelected, which touches them.
	 */
	private void initeView() {
		// Without a logged-in user the shop id is set when the login screen returns.
		if (session.isLogin()) {
			shopId = session.getUser().getShop_id();
		}
		orderNumViewTextView = (TextView) mView
				.findViewById(R.id.tv_order_stats_num);
		orderOlineTextView = (TextView) mView.findViewById(R.id.tv_order_online);
		orderOlineNumTextView = (TextView) mView
				.findViewById(R.id.tv_order_online_value);
		orderCashTextView = (TextView) mView.findViewById(R.id.tv_order_cash);
		orderCashNumTextView = (TextView) mView
				.findViewById(R.id.tv_order_cash_value);
		orderActivityRefundAmountTextView = (TextView) mView
				.findViewById(R.id.tv_order_activity);
		orderActivityRefundAmountNumTextView = (TextView) mView
				.findViewById(R.id.tv_order_activity_value);
		orderRefundTotalAmountTextView = (TextView) mView
				.findViewById(R.id.tv_order_refund);
		orderRefundTotalAmountNumTextView = (TextView) mView
				.findViewById(R.id.tv_order_refund_value);

		orderPricrViewTextView = (TextView) mView
				.findViewById(R.id.tv_order_stats_incomme);
		dateTextView = (TextView) mView.findViewById(R.id.tv_date);
		// The range is a single day at first, so the label shows only that one date.
		dateTextView.setText(fromDate);

		orderNumView = (LinearLayout) mView.findViewById(R.id.ll_order_stats_num);
		orderPricrView = (LinearLayout) mView
				.findViewById(R.id.ll_order_stats_incomme);

		fromDateImageView = (ImageView) mView.findViewById(R.id.iv_date_from);
		toDateImageView = (ImageView) mView.findViewById(R.id.iv_date_to);

		orderOnlineRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.rl_order_online);
		orderCashRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.rl_order_cash);
		orderActivityRefundAmountRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.rl_order_activity);
		ordeRefundTotalAmountRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.rl_order_refund);

		orderNumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderNumViewIsSelected();
			}
		});
		orderPricrView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderPriceViewIsSelected();
			}
		});
		fromDateImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fromDateClick();
			}
		});
		toDateImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toDateClick();
			}
		});

	}

	// 设置查询起始时间
	@SuppressLint("NewApi")
	private void fromDateClick() {

		// The dialog is built once, starting on the current date, with no date-set callback. The
		// choice is read from its picker inside the positive button instead.
		if (null == fromDatePickerDialog) {
			Calendar calendarCurrent = Calendar.getInstance();
			int m = calendarCurrent.get(Calendar.MONTH);
			int d = calendarCurrent.get(Calendar.DAY_OF_MONTH);
			int y = calendarCurrent.get(Calendar.YEAR);

			fromDatePickerDialog = new DatePickerDialog(getActivity(), null, y,
					m, d);
		}

		// The positive button listener is replaced on every open.
		fromDatePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
				getString(R.string.btn_date_submit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							DatePicker picker = fromDatePickerDialog
									.getDatePicker();
							// DatePicker months are zero-based, hence +1; picker month 0 becomes
							// "1". The string is not zero-padded.
							fromDate = picker.getYear() + "-"
									+ (picker.getMonth() + 1) + "-"
									+ picker.getDayOfMonth();
							fromDateTime = fromDate + " 00:00:00";
							dateTextView.setText(fromDate + "至" + toDate);
							loadSummary();

						}
					}
				});

		DatePicker mDatePicker = fromDatePickerDialog.getDatePicker();

		try {

			// The lower bound is fixed. The upper bound is the chosen end date when one differs
			// from today, otherwise now, so the start cannot be set after the end.
			this.mCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse("2014-01-01 00:00:00"));
			mDatePicker.setMinDate(this.mCalendar.getTimeInMillis());

			if (!this.toDate.equals(this.dateToday)) {
				this.mCalendar.setTime(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").parse(this.toDateTime));
				mDatePicker.setMaxDate(this.mCalendar.getTimeInMillis());
			} else {
				mDatePicker.setMaxDate(System.currentTimeMillis());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		fromDatePickerDialog.show();
	}

	// 设置查询结束时间
	@SuppressLint("NewApi")
	private void toDateClick() {
		// Built once with a null callback, like the start picker; the button listener below reads
		// the picker.
		if (null == toDatePickerDialog) {
			Calendar calendarCurrent = Calendar.getInstance();
			int m = calendarCurrent.get(Calendar.MONTH);
			int d = calendarCurrent.get(Calendar.DAY_OF_MONTH);
			int y = calendarCurrent.get(Calendar.YEAR);

			toDatePickerDialog = new DatePickerDialog(getActivity(), null, y, m,
					d);
		}

		toDatePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
				getString(R.string.btn_date_submit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							DatePicker picker = toDatePickerDialog
									.getDatePicker();
							toDate = picker.getYear() + "-"
									+ (picker.getMonth() + 1) + "-"
									+ picker.getDayOfMonth();
							toDateTime = toDate + " 00:00:00";

							// Keeps the start no later than the end. If the start is not strictly
							// before the new end (later or equal), it is moved to the end, giving
							// a one-day range. For example, a start on the 10th with an end picked
							// on the 5th leaves both on the 5th.
							if (!dateIsBefore(fromDate, toDate)) {
								fromDate = toDate;
								fromDateTime = toDateTime;
							}

							dateTextView.setText(fromDate + "至" + toDate);
							loadSummary();

						}
					}
				});

		DatePicker mDatePicker = toDatePickerDialog.getDatePicker();

		try {
			this.mCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse("2014-01-01 00:00:00"));
			mDatePicker.setMinDate(this.mCalendar.getTimeInMillis());
			// The end picker has no lower bound tied to fromDate, which is why the check in the
			// button listener is needed.
			mDatePicker.setMaxDate(System.currentTimeMillis());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		toDatePickerDialog.show();

	}

	// 查询所有的订单统计
	public void showAllOrderStats() {

		// Widens the range to the fixed lower bound through today. The label shows the "all"
		// string instead of the two dates.
		fromDate = "2014-01-01";
		toDate = dateToday;

		dateTextView.setText(getString(R.string.date_all));
		loadSummary();
	}

	/**
	 * selectedTab must be set before loadSummary, because updateSummary reads it when the response
	 * arrives to choose which counts go into the rows.
	 */
	protected void orderNumViewIsSelected() {
		selectedTab = TAB_ORDER_NUM_VIEW;
		orderNumView.setSelected(true);
		orderPricrView.setSelected(false);
		orderOlineTextView.setText(getString(R.string.order_stats_online_num));
		orderCashTextView.setText(getString(R.string.order_stats_cash_num));
		orderActivityRefundAmountTextView
				.setText(getString(R.string.order_stats_activity));
		orderRefundTotalAmountTextView
				.setText(getString(R.string.order_stats_refund));
		loadSummary();
	}

	/**
	 * Same as the count tab, but the rows are labelled and later filled with online, offline,
	 * refund and total amounts.
	 */
	protected void orderPriceViewIsSelected() {
		selectedTab = TAB_ORDER_PRICE_VIEW;
		orderNumView.setSelected(false);
		orderPricrView.setSelected(true);
		orderOlineTextView.setText(getString(R.string.order_stats_online_amount));
		orderCashTextView.setText(getString(R.string.order_stats_cash_amount));
		orderActivityRefundAmountTextView.setText(getString(R.string.order_stats_refund_amount));
		orderRefundTotalAmountTextView.setText(getString(R.string.order_stats_total_income));
		loadSummary();
	}

	/**
	 * Reloads at once with the current range and tab.
	 */
	public void refreshView() {
		loadSummary();
	}

	/**
	 * Defers the reload to the next onStart instead of loading now.
	 */
	public void needRefreshView() {
		this.viewNeedRefresh = true;
	}

	/**
	 * Shows a new blocking progress dialog on every call. A server reply dismisses it, and a reply
	 * marked unsuccessful also shows its message as a toast for 1000 ms. A network error only
	 * cancels it, so the previous figures stay on screen.
	 */
	protected void loadSummary() {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage(getString(R.string.loading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// Only the date parts are sent. The midnight-suffixed fields are used for the picker
		// bounds, not here.
		Request req = reqFactory.newOrderSummaryAdvRequest(session.getToken(),
				shopId, this.fromDate, this.toDate);

		Response.Listener<OrderSatsRsp> onSuccess = new Response.Listener<OrderSatsRsp>() {

			@Override
			public void onResponse(OrderSatsRsp rsp) {
				if (rsp.isSuccess()) {
					updateSummary(rsp);
				} else {
					ToastUtils.markText(getActivity(), rsp.getResultMsg(), 1000);
				}
				pd.dismiss();
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pd.cancel();
			}
		};

		// Asynchronous. The listeners above run later, and nothing is updated before then.
		AppController.customRequest(getActivity(), req, OrderSatsRsp.class,
				onSuccess, onError);
	}

	/**
	 * The header totals are written for either tab. The four rows and their click targets depend
	 * on the tab, and the listeners are reset on each load, so a row opens the list matching its
	 * current label.
	 */
	protected void updateSummary(OrderSatsRsp info) {
		orderNum = String.valueOf(info.getOrder_total());
		orderAmount = String.valueOf(info.getMoeny_total());

		orderNumViewTextView.setText(orderNum);
		orderPricrViewTextView.setText(orderAmount);

		if (selectedTab.equals(TAB_ORDER_PRICE_VIEW)) {
			onlineOrderAmount = String.valueOf(info.getOnline_money_total());
			offonlineOrderAmount = String.valueOf(info
					.getOffline_money_total());
			refundOrderAmount = String
					.valueOf(info.getRefund_money_total());
			// The fourth amount row repeats the money total already shown in the header.
			orderTotalAmount = String.valueOf(info.getMoeny_total());

			orderOlineNumTextView.setText(onlineOrderAmount);
			orderCashNumTextView.setText(offonlineOrderAmount);
			orderActivityRefundAmountNumTextView.setText(refundOrderAmount);
			orderRefundTotalAmountNumTextView.setText(orderTotalAmount);

			orderOnlineRelativeLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The online and offline rows pass payment types 2 and 1 with their
							// titles; the other filters stay null.
							goOrderStatsListActivity(2, null, null,
									getString(R.string.order_online));
						}
					});
			orderCashRelativeLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goOrderStatsListActivity(1, null, null,
									getString(R.string.order_off_online));
						}
					});
			orderActivityRefundAmountRelativeLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// On the amount tab the third row lists refunded orders (refund status
							// 3), while the fourth row passes no filters and lists all orders.
							goOrderStatsListActivity(null, null, 3,
									getString(R.string.order_refund_order));
						}
					});
			ordeRefundTotalAmountRelativeLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goOrderStatsListActivity(null, null, null,
									getString(R.string.order_all));
						}
					});

		} else {
			onlineOrderNum = String.valueOf(info.getOrder_online_total());
			offonlineOrderNum = String.valueOf(info.getOrder_offline_total());
			refundOrderNum = String.valueOf(info.getOrder_refund_total());
			activityOrderNum = String
					.valueOf(info.getOrder_activity_total());

			orderOlineNumTextView.setText(onlineOrderNum);
			orderCashNumTextView.setText(offonlineOrderNum);
			orderActivityRefundAmountNumTextView.setText(activityOrderNum);
			orderRefundTotalAmountNumTextView.setText(refundOrderNum);

			orderOnlineRelativeLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goOrderStatsListActivity(2, null, null,
									getString(R.string.order_online));
						}
					});
			orderCashRelativeLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goOrderStatsListActivity(1, null, null,
									getString(R.string.order_off_online));
						}
					});
			orderActivityRefundAmountRelativeLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// On the count tab the third row lists activity orders (only-activity
							// 1), and the fourth row below shows refunds.
							goOrderStatsListActivity(null, 1, null,
									getString(R.string.order_only_activity));
						}
					});
			ordeRefundTotalAmountRelativeLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goOrderStatsListActivity(null, null, 3,
									getString(R.string.order_refund_order));
						}
					});

		}

	}

	/**
	 * Opens the order list with the row's filter and the current range, so the list covers the
	 * same dates as the summary. The Integer arguments resolve to the Serializable overload of
	 * putExtra, so a null filter is stored rather than unboxed.
	 */
	protected void goOrderStatsListActivity(Integer payType,
			Integer onlyActivity, Integer refundStatus, String title) {
		Intent mIntent = IntentFactory.newOrderStatListActivity(getActivity());

		mIntent.putExtra("INTENT_KEY_PAYMENT_TYPE", payType);
		mIntent.putExtra("INTENT_KEY_ONLY_ACTIVITY", onlyActivity);
		mIntent.putExtra("INTENT_KEY_REFUND_STATUS", refundStatus);
		mIntent.putExtra("INTENT_KEY_ACTIONBAR_TITLE", title);
		mIntent.putExtra("INTENT_KEY_FROM_DATE", fromDate);
		mIntent.putExtra("INTENT_KEY_TO_DATE", toDate);
		startActivity(mIntent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	/**
	 * Strictly before: equal dates give false. A parse failure also gives false, and toDateClick
	 * treats that as "not before", so the start moves to the end date.
	 */
	public boolean dateIsBefore(String date1, String date2) {

		boolean isBefore = false;

		try {
			Date mDate1 = formatter.parse(date1);
			Date mDate2 = formatter.parse(date2);
			isBefore = mDate1.before(mDate2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return isBefore;
	}

	@Override
	public void onDestroy() {
		Log.d("fish", "onDestroy");
		super.onDestroy();
	}

	public void onButtonPressed(Uri uri) {

	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
