/*
 * Shows a shop's orders filtered by status (completed or closed) and by an optional single date,
 * with pull-to-refresh and load-more paging. initView wires the views, adapter and listeners once
 * per inflated view and, if the user is logged in, selects the completed tab. Every reload path
 * goes through loadData to commonLoad, which builds a list request from the shared page, limit,
 * orderStatus and date and then replaces or appends adapter rows in updateView. loadSummary
 * fetches the finished and closed counts separately, and setViewValue binds each row for the
 * adapter.
 */
package com.evredor.sfdj.shop.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evredor.sfdj.shop.rsp.OrderSummaryRsp;
import com.evredor.sfdj.shop.ui.IntentFactory;
import com.evredor.sfdj.shop.ui.OrderDetailActivity;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.Constants;
import com.evredor.sfdj.shop.util.ImageOptionsFactory;
import com.evredor.sfdj.shop.util.ListViewLoadingUtils;
import com.evredor.sfdj.shop.util.ShopUtil;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the row binder for OrderAdapter, the load-more listener for ListViewLoadingUtils and the
 * pull-down listener for the refreshable list.
 */
public class AllOrderFragment extends Fragment implements IViewBinder<OrderEntity>,ListViewLoadingUtils.LoadListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * 调用刷新之后的code
	 */
	public final static int REFLESH_RESULT_CODE = 1010;
	
	/**
	 * 刷新成功
	 */
	public final static int REFLESH_RESULT_OK = 1020;

	protected MyApplication mMyApplication = MyApplication.getInstance();
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();
	protected PullToRefreshListView mPullRefreshListView;
	protected List<OrderEntity> orderList;
	protected TextView dateText;
	protected TextView completeOrderNum;
	protected TextView closedOrderNum;
	protected ImageView dateImageView;
	protected LinearLayout closedView;
	protected LinearLayout completeView;
	/**
	 * Current list page. Reload paths set it to 1, and a successful response overwrites it with
	 * the page the server reports, so onLoader asks for page + 1.
	 */
	protected int page = 0;
	/**
	 * Rows requested per page.
	 */
	protected int limit = 10;
	protected OrderAdapter adapter;
	protected ListViewLoadingUtils utils=null;
	
	protected DisplayImageOptions options;
    protected ImageLoader imageLoader=ImageLoader.getInstance();
    private TradeOrderReceiver receiver;
    /**
     * Status sent with every list request. Only loadDataByStatus changes it, and initView switches
     * it to ORDER_SUCCESS at once when the user is logged in.
     */
    private String orderStatus = Constants.ORDER_HANDLED;
    /**
     * Date chosen in the picker, or "" after clearing. loadDataByStatus and onActivityResult pass
     * this field, while the other reload paths read the label text instead.
     */
    private String date="";
    /**
     * Loading footer, added to the list once and handed to ListViewLoadingUtils, which shows and
     * hides it.
     */
    View footerView=null;

    /**
     * Kept across onCreateView calls so the same view hierarchy, with its list state, is reused.
     */
    View mView = null;
    private boolean isInited = false;
    /**
     * Set by needRefreshView and consumed once in onStart.
     */
    private boolean viewNeedRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(null == mView){
		    mView =inflater.inflate(R.layout.fragment_all_order, container, false);
        }
        // A reused view can still be attached to its old container. Returning it while it has a
        // parent would make the new container's addView throw, so it is detached first.
        final ViewGroup parent = (ViewGroup)mView.getParent();
        if(null != parent){
            parent.removeView(mView);
        }
        if(!isInited){
            initView();
            isInited = true;
        }
		return mView;
	}
	
	@Override
	public void onStart() {
		// A deferred refresh runs once at the next start and then clears the flag.
		if(viewNeedRefresh){
			refreshView();
			viewNeedRefresh = false;
		}
		super.onStart();
	}

	protected void initView(){
		mPullRefreshListView =  (PullToRefreshListView) mView.findViewById(R.id.frag_order_list);
		dateText = (TextView) mView.findViewById(R.id.tv_date);
		completeOrderNum = (TextView) mView.findViewById(R.id.tv_num_complete);
		closedOrderNum = (TextView)mView.findViewById(R.id.tv_num_closed);
		dateImageView = (ImageView) mView.findViewById(R.id.iv_date);
		completeView = (LinearLayout) mView.findViewById(R.id.ll_order_complete);
		closedView = (LinearLayout) mView.findViewById(R.id.ll_order_closed);
		dateImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateClick();
			}
		});

        ListView listView = mPullRefreshListView.getRefreshableView();
        options = ImageOptionsFactory.newGoodsOptions();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // The footer is added only once, and before setAdapter, which older ListView versions
        // require.
        if(footerView==null)
        {
            footerView= LayoutInflater.from(getActivity()).inflate(R.layout.item_footer_loading, null);
            listView.addFooterView(footerView, null, true);
        }
        // The adapter starts empty and calls back setViewValue to fill each item_order_list row.
        adapter= new OrderAdapter(getActivity(), new ArrayList<OrderEntity>(), this, R.layout.item_order_list);
        mPullRefreshListView.setOnRefreshListener(this);

        listView.setAdapter(adapter);

        // utils listens to scrolling, calls onLoader near the end of the list and controls the
        // footer.
        utils=new ListViewLoadingUtils(getActivity(), adapter,footerView,this);
        listView.setOnScrollListener(utils);
		completeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				completeViewIsSelected();
			}
		});
		closedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closedViewIsSelected();
			}
		});
		// completeViewIsSelected already requests the summary through loadDataByStatus, so a
		// logged-in start requests it twice.
		if(session.isLogin()){
			page = 1;
			completeViewIsSelected();
			loadSummary();
		}else{
			// Without a login, the login screen opens, and the list loads only when it returns
			// REFLESH_RESULT_OK to onActivityResult.
			Intent intent = IntentFactory.newLoginPopActivity(getActivity(),true);
			startActivityForResult(intent, LOGIN_RESULT_CODE_HOME);
		}
	}
	private void completeViewIsSelected(){
		completeView.setSelected(true);
		closedView.setSelected(false);
		loadDataByStatus(Constants.ORDER_SUCCESS);
	}
	private void closedViewIsSelected(){
		completeView.setSelected(false);
		closedView.setSelected(true);
		loadDataByStatus(Constants.ORDER_CLOSE);
	}
	/**
	 * Without a logged-in user nothing is requested.
	 */
	protected void 	loadSummary(){
		if(session.getUser() == null){
			return;
		}
		// Both the shop id and the session token go into the summary request.
		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newOrderSummaryRequest(session.getToken(), shopId);
		Response.Listener<OrderSummaryRsp> onSuccess = new Response.Listener<OrderSummaryRsp>() {
			@Override
			public void onResponse(OrderSummaryRsp rsp) {
				if(rsp.isSuccess()){
					updateSummary(rsp);
				}else{
					// A server-side failure shows the server's message for 1000 ms, and the counts
					// keep their previous values.
					ToastUtils.markText(getActivity(), rsp.getResultMsg(), 1000);
				}
			}
		};
		// Network errors go to the shared default error listener.
		AppController.customRequest(getActivity(), req, OrderSummaryRsp.class, onSuccess, AppController.dErrorListener);
	}
	
	/**
	 * 更新订单汇总信息
	 * @param info
	 */
	protected void updateSummary(OrderSummaryRsp info){
		completeOrderNum.setText(String.valueOf(info.getFinish_num()));
		closedOrderNum.setText(String.valueOf(info.getClosed_num()));
	}
	
	//刷新view
	public void refreshView(){
		page = 1;
		// The label "全部日期" means no date filter, so it is mapped to null. Any other label text is
		// sent as the date.
		String date = String.valueOf(dateText.getText());
		if("全部日期".equals(date)){
			date = null;
		}
		loadSummary();
		// Unlike onRefresh, this path also reloads the summary counts.
		commonLoad(page, true, null,date);
		
	}
	public void needRefreshView(){
		viewNeedRefresh = true;		
	}
	@Override
	public void onRefresh(
			PullToRefreshBase<ListView> refreshView) {
        page = 1;
        String date = String.valueOf(dateText.getText());
        if("全部日期".equals(date)){
            date = null;
        }
        // A pull-down reloads page 1 in the current status but does not refresh the summary
        // counts.
        commonLoad(page, true, null,date);
	}
	
	/**
	 * 根据订单状态查询数据
	 * @param status
	 */
	protected void loadDataByStatus(String status){
		page = 1;
		orderStatus = status;
		// ORDER_HANDLED clears both tab highlights. The tab clicks never pass it.
		if(Constants.ORDER_HANDLED.equals(status)){
			completeView.setSelected(false);
			closedView.setSelected(false);			
		}
		loadSummary();
		// This passes the date field, not the label, so a cleared filter arrives here as "" rather
		// than null.
		loadData(page, true, null,date);
	}

	/**
	 * 子类覆盖以改变加载的数据
	 * @param page
	 * @param isRefresh
	 * @param keyword
	 */
	protected void loadData(int page, boolean isRefresh, String keyword,String date){
		commonLoad(page,isRefresh,keyword,date);
	}
	
	private void commonLoad(int page, final boolean isRefresh, String keyword,String date){
		// The dialog is shown before the request and cancelled on every outcome: success, server
		// failure, network error or no user.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String from_date = "";
		String to_date = "";
		String order_sn = "";
		// Without a user, nothing is requested and the dialog and any pull-to-refresh are closed.
		if(session.getUser() != null){
			Integer shopId = session.getUser().getShop_id();
			// A null keyword or date leaves an empty string. A given date fills both from_date and
			// to_date, so the range is that single day.
			if(keyword != null){
				order_sn = keyword;
			}
			if(date != null){
				from_date = date;
				to_date = date;
			}
			Request req = reqFactory.newOrderListRequest(session.getToken(),shopId,orderStatus, limit, page, from_date,to_date,order_sn);
			Response.Listener<OrderRsp> onSuccess = new Response.Listener<OrderRsp>() {
				@Override
				public void onResponse(OrderRsp rsp) {
					if(rsp.isSuccess()){
						// The server's page number replaces the local one, so the next load-more
						// continues from what the server returned.
						AllOrderFragment.this.page = rsp.getPage();
						orderList = rsp.getList();
						// isRefresh decides whether the rows replace the list or are appended to
						// it.
						updateView(rsp.getList(), isRefresh, rsp.isIsnext(),rsp.getTotal());
					}else{
						ToastUtils.markText(getActivity(), rsp.getResultMsg(), 1000);
					}
					pd.cancel();
					// The pull indicator is ended only if it is running, because tab clicks and
					// date picks also use this callback.
					if(AllOrderFragment.this.mPullRefreshListView.isRefreshing()) {
						AllOrderFragment.this.mPullRefreshListView.onRefreshComplete();
			        }
				}
			};
			Response.ErrorListener onError = new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					pd.cancel();
					if(AllOrderFragment.this.mPullRefreshListView.isRefreshing()) {
						AllOrderFragment.this.mPullRefreshListView.onRefreshComplete();
			        }
				}
			};
			// The application context is passed here, where the summary request passes the
			// activity.
			AppController.customRequest(mMyApplication, req, OrderRsp.class, onSuccess, onError);
		}else{
			pd.cancel();
			if(mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}
	
	protected void updateView(List<OrderEntity> items, boolean refresh,boolean hasNext,int total){
		// Refresh empties the adapter before adding. endLoading receives hasNext and total so
		// utils can show or hide the footer.
		if(refresh) adapter.clear();
		adapter.addItem(items);
		adapter.notifyDataSetChanged();
		utils.endLoading(hasNext, total);
	}
	
	@Override
	public boolean setViewValue(View view, final OrderEntity item, int position) {
		ViewHolder viewHolder;
		// The holder is cached in the view tag so findViewById runs only once per recycled row
		// view.
		if(view.getTag() == null){
			viewHolder=new ViewHolder();
			viewHolder.orderSn = (TextView) view.findViewById(R.id.tv_order_sn);
			viewHolder.orderDate = (TextView) view.findViewById(R.id.tv_order_date);
			viewHolder.orderStatus = (TextView) view.findViewById(R.id.tv_order_status);
			viewHolder.address = (TextView) view.findViewById(R.id.tv_address);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) view.getTag();
		}
		
		
		// A null item leaves whatever text the recycled view already showed.
		if(item!=null)
		{
			viewHolder.orderSn.setText("订单号 " + item.getOrder_sn());
			viewHolder.orderDate.setText(item.getCreated_time());
			viewHolder.orderStatus.setText(ShopUtil.getOrderStatus(item));
			viewHolder.address.setText(item.getAddress() + " " + item.getConsignee());
			// The listener is reset on every bind so it captures this row's item and not one from
			// an earlier use of the view.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("orderId", item.getOrder_id());
					startActivityForResult(intent, AllOrderFragment.REFLESH_RESULT_CODE);
				}
			});
		}
		return true;
	}
	
	public static final int LOGIN_RESULT_CODE_HOME = 2;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen reports a change with REFLESH_RESULT_OK. The first page is reloaded in
		// the current status with the date filter shown.
		if(requestCode == REFLESH_RESULT_CODE && resultCode == REFLESH_RESULT_OK){
			page =1;
			// Reloads page 1 of the current status using the date field.
			loadData(page, true, null,date);
		}
		// A return from the login screen reloads only with the result code REFLESH_RESULT_OK.
		if(requestCode == LOGIN_RESULT_CODE_HOME && resultCode == REFLESH_RESULT_OK){
			page =1;
			// Switches to the completed tab, which loads the list and the summary, and then
			// requests the summary again.
			completeViewIsSelected();
			loadSummary();
		}
	}

	/**
	 * Reloads page 1 with the label's date and returns orderList. Because the request is
	 * asynchronous, that list comes from an earlier response. onPostExecute then refreshes the
	 * adapter and ends the pull indicator.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<OrderEntity> > {
        @Override
        protected List<OrderEntity> doInBackground(Void... params) {
        	page = 1;
        	String date = String.valueOf(dateText.getText());
        	if("全部日期".equals(date)){
        		date = null;
        	}
    		commonLoad(page, true, null,date);
            return orderList;
        }

        @Override
        protected void onPostExecute(List<OrderEntity>  result) {
            adapter.notifyDataSetChanged();

            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshListView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

	protected void dateClick(){
		// The picker opens on today's date.
		Calendar calendarCurrent=Calendar.getInstance();
        int month = calendarCurrent.get(Calendar.MONTH);
        int day = calendarCurrent.get(Calendar.DAY_OF_MONTH);
        int year=calendarCurrent.get(Calendar.YEAR);

        // No date-set listener is given. The choice is read from the picker inside the custom
        // buttons.
        final DatePickerDialog datePicker=new DatePickerDialog(getActivity(), null, year, month, day);
	        datePicker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_date_submit), new DialogInterface.OnClickListener() {
	            @SuppressLint("NewApi")
				@Override
	            public void onClick(DialogInterface dialog, int which) {
	                if(which==DialogInterface.BUTTON_POSITIVE){
	                    DatePicker picker = datePicker.getDatePicker();
	                    // DatePicker months are 0-based, so 1 is added, and nothing is
	                    // zero-padded: month index 2 and day 5 give year-3-5. The same text goes
	                    // to the label and the field.
	                    date=picker.getYear() + "-" + (picker.getMonth() + 1) + "-" +picker.getDayOfMonth() ;
	                    	dateText.setText(date);
	                	// preLoading is called before the first page reloads with the new filter.
	                	utils.preLoading();
	                	page =1;
	            		loadData(page,true, null,date);
	                }
	            }
	        });
	    	datePicker.setButton(DialogInterface.BUTTON_NEUTRAL,getString(R.string.btn_date_clear), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==DialogInterface.BUTTON_NEUTRAL) {
	                    // The field becomes "" and the label becomes the text the other paths map
	                    // to null. This call passes null explicitly.
	                    date = "";
                        dateText.setText("全部日期");
	                	utils.preLoading();
	                	page =1;
	            		loadData(page,true, null,null);
	                }
				}
			});
        datePicker.show();
		
	}

    @Override
    public void onLoader() {
        // Loads the next page without clearing (isRefresh false), using the label's date.
        utils.preLoading();
        String date = String.valueOf(dateText.getText());
        if("全部日期".equals(date)){
            date = null;
        }
    	loadData(page + 1, false, null,date);
    }
    public class TradeOrderReceiver extends BroadcastReceiver{
        protected Context context;
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("10fen","接收到activity里面的广播");
            this.context = context;
                Bundle bundle = intent.getExtras();
                // Only action 10001 with a non-null payload reloads page 1. Other actions are
                // ignored. A null extras bundle would throw here.
                switch (bundle.getInt("action")) {
                    case 10001:
                        byte[] payload = bundle.getByteArray("payload");
                        if (payload != null) {
                        	// 交易订单读取广播
                        	page = 1;
                    		String date = String.valueOf(dateText.getText());
                    		if("全部日期".equals(date)){
                    			date = null;
                    		}
                    		loadData(page, true, null,date);
                        }
                        break;

                }
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    /**
     * Holds a row's text views so they are looked up only once per view.
     */
    class ViewHolder{
    	public TextView orderDate=null;
    	public TextView orderStatus=null;
    	public TextView orderSn=null;
    	public TextView address=null;
    }
    
}
