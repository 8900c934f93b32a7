/*
 * Lets a logged-in shop user choose one or two delivery time windows from half-hour spinners and
 * save them to the shop record. initView wires the views and reads preset window times from intent
 * extras, defaulting missing ones to 00:00 and 12:00. It then fills the shared time list through
 * initListData and loads each of the four spinners through its notify method, which preselects the
 * matching time. onItemSelected writes each choice back into the static string fields, and submit
 * joins them into one "from-to" string, adding the second window only while extendFlag is set by
 * the add and delete icons.
 */
package com.evredor.sfdj.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.R;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.adapter.SpinnerAdapter;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DeliverySettingActivity extends ActionBarActivity implements AdapterView.OnItemSelectedListener {

	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();
	protected MyApplication app = MyApplication.getInstance();
	/**
	 * Static, so these four times are shared by every instance and outlive it; initView overwrites
	 * them from the intent each time the screen is created, and onItemSelected keeps them in step
	 * with the spinners.
	 */
	public static String from1Str = null;;
	public static String to1Str = null;;
	public static String from2Str = null;;
	public static String to2Str = null;;
	
	/**
	 * True while the second window row is shown; it starts from the "extendFlag" extra, and submit
	 * appends the second window only when it is true.
	 */
	protected boolean extendFlag;
	
	protected LinearLayout lldelivery;
	protected ImageView ivadd;
	protected ImageView ivdel;
	protected ImageView del2ImageView;
	
    protected SpinnerAdapter from1Adapter;
    protected Spinner from1Spinner;
    protected SpinnerAdapter to1Adapter;
    protected Spinner to1Spinner;
    
    protected SpinnerAdapter from2Adapter;
    protected Spinner from2Spinner;
    protected SpinnerAdapter to2Adapter;
    protected Spinner to2Spinner;
    
    
	/**
	 * Static list shared across instances; initListData clears it before refilling, so creating
	 * the screen again does not duplicate entries.
	 */
	protected static List<String> deliveryTimes = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_delivery_setting);
		initView();
	}
	
	protected void initView() {
    	from1Spinner = (Spinner) findViewById(R.id.spinner_from1);
    	to1Spinner = (Spinner) findViewById(R.id.spinner_to1);
    	from2Spinner = (Spinner) findViewById(R.id.spinner_from2);
    	to2Spinner = (Spinner) findViewById(R.id.spinner_to2);
    	lldelivery =  (LinearLayout) findViewById(R.id.ll_delivery2);
    	ivdel = (ImageView) findViewById(R.id.iv_del);
    	ivadd =  (ImageView) findViewById(R.id.iv_add);
    	del2ImageView =  (ImageView) findViewById(R.id.iv_del2);
		ivadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExtend();
			}
		});
		ivdel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideExtend();
			}
		});
		del2ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideExtend2();
			}
		});
		
		// A logged-out user is sent to LoginActivity; finish() does not return early, so the rest
		// of initView still runs on this instance.
		if (session.isLogin()) {
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		}
		extendFlag = getIntent().getBooleanExtra("extendFlag", false);
		ActionBarUtil.makeCustomActionBar(this,
				getSupportActionBar(), R.string.acct_business_time,
				R.layout.actionbar_submit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View actionBarView = getSupportActionBar().getCustomView();
		// The submit button is only wired when the custom action bar view exists; otherwise the
		// screen has no way to call submit.
		if (actionBarView != null) {
			Button submitButton = (Button) actionBarView
					.findViewById(R.id.bt_submit);
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			});
		}
		Intent intent = getIntent();
		from1Str = intent.getStringExtra("from1Str");
		to1Str = intent.getStringExtra("to1Str");
		
		from2Str = intent.getStringExtra("from2Str");
		to2Str = intent.getStringExtra("to2Str");
		// A missing or empty extra falls back to 00:00 for a start and 12:00 for an end, both of
		// which appear in deliveryTimes and so can be preselected.
		if(from1Str==null||"".equals(from1Str)){
			from1Str = "00:00";
		}
		if(from2Str==null||"".equals(from2Str)){
			from2Str = "00:00";
		}
		if(to1Str==null||"".equals(to1Str)){
			to1Str = "12:00";
		}
		if(to2Str==null||"".equals(to2Str)){
			to2Str = "12:00";
		}
		// Must run before the notify calls below, because they copy deliveryTimes into the
		// adapters; the adapters are created empty here.
		initListData();
		from1Adapter = new SpinnerAdapter(this, new ArrayList<String>(), binder, R.layout.item_spinner_label);
        to1Adapter = new SpinnerAdapter(this, new ArrayList<String>(), binder, R.layout.item_spinner_label);
        from2Adapter = new SpinnerAdapter(this, new ArrayList<String>(), binder, R.layout.item_spinner_label);
        to2Adapter = new SpinnerAdapter(this, new ArrayList<String>(), binder, R.layout.item_spinner_label);
        
        from1Spinner.setAdapter(from1Adapter);
        to1Spinner.setAdapter(to1Adapter);
        from2Spinner.setAdapter(from2Adapter);
        to2Spinner.setAdapter(to2Adapter);
        
        // One listener serves all four spinners; onItemSelected tells them apart by view id.
        from1Spinner.setOnItemSelectedListener(this);
        to1Spinner.setOnItemSelectedListener(this);
        from2Spinner.setOnItemSelectedListener(this);
        to2Spinner.setOnItemSelectedListener(this);
        
        // Each call copies the full time list into one spinner and moves it to the time held in
        // the matching static field.
        notifyfrom1Data(deliveryTimes);
        notifyto1Data(deliveryTimes);
        notifyfrom2Data(deliveryTimes);
        notifyto2Data(deliveryTimes);
        // Only the row's visibility follows the flag here; the add and delete icons keep their
        // layout state until showExtend or hideExtend runs.
        if(extendFlag){
    		lldelivery.setVisibility(View.VISIBLE);
    	}else{
    		lldelivery.setVisibility(View.GONE);
    	}
    	
    }
	
	// Half-hour steps from 00:00 to 24:00
	private void initListData(){
        deliveryTimes.clear();
        String hourStr;
        // Hours run 0 to 24 inclusive and single digits get a leading zero, so i=7 adds "07:00"
        // and "07:30". i=24 adds only "24:00", so the list ends "23:30", "24:00" and holds 49
        // entries.
        for(int i=0;i<=24;i++){
            if(String.valueOf(i).length()==1)
                hourStr ="0"+ String.valueOf(i);
            else
                hourStr = String.valueOf(i);
            deliveryTimes.add(hourStr + ":00");
            if (i!=24)
            	deliveryTimes.add(hourStr + ":30");
        }
    }
	
	protected void submit() {
		
		String token = this.session.getToken();
		Integer shopId = this.session.getUser().getShop_id();
		// For example, with 08:00 to 12:00 and a second window of 14:00 to 20:00 shown, this
		// builds "08:00-12:00 14:00-20:00". With the row hidden it is just "08:00-12:00".
		String deliveryTime = from1Str+"-"+to1Str;
		if(extendFlag){
			deliveryTime += " "+from2Str+"-"+to2Str;
		}
		// The delivery time string is the only argument taken from this screen; every other
		// argument is a fixed constant.
		Request req = this.reqFactory.newEditShopRequest(token, shopId,
				"", 0, 0,0,"","", "", "", "", deliveryTime, -1.0, -1.0,null);
		Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
			@Override
			public void onResponse(Rsp rsp) {
				// On success the screen shows a saved toast and closes; on failure it shows the
				// server's message and stays open so the user can retry.
				if (rsp.isSuccess()) {
					ToastUtils.markText(DeliverySettingActivity.this, "保存成功",
							Toast.LENGTH_SHORT);
					DeliverySettingActivity.this.finish();
				} else {
					ToastUtils.markText(DeliverySettingActivity.this,
							rsp.getResultMsg(), Toast.LENGTH_SHORT);
				}
			}
		};
		AppController.customRequest(this, req, Rsp.class, onSuccess,
				AppController.dErrorListener);
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Maps each spinner id to its static field, reading the value from that spinner's own
		// adapter at the selected position.
		switch(parent.getId()){
			case R.id.spinner_from1:
				from1Str = from1Adapter.getData(position);
				break;
			case R.id.spinner_to1:
				to1Str = to1Adapter.getData(position);
				break;
			case R.id.spinner_from2:
				from2Str = from2Adapter.getData(position);
				break;
			case R.id.spinner_to2:
				to2Str = to2Adapter.getData(position);
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	protected void notifyfrom1Data(List<String> data) {
		from1Adapter.clear();
		from1Adapter.addItem(data);
		int index = getIndexOfTime(data, from1Str);
		// Only index > 0 is applied. Index 0 (00:00) relies on the spinner's default first
		// position, and -1 (a time not in the list, such as "08:15") leaves the spinner at 00:00.
		// In that case the field keeps the extra's value unless a selection callback replaces it.
		if (index > 0) {
			from1Spinner.setSelection(index);
		}
		// The adapter is refreshed after the selection is set, so the spinner redraws with the new
		// items.
		from1Adapter.notifyDataSetChanged();
    }
	
	protected void notifyto1Data(List<String> data) {
		to1Adapter.clear();
		to1Adapter.addItem(data);
		int index = getIndexOfTime(data, to1Str);
		if (index > 0) {
			to1Spinner.setSelection(index);
		}
		to1Adapter.notifyDataSetChanged();
    }
	
	protected void notifyfrom2Data(List<String> data) {
		from2Adapter.clear();
		from2Adapter.addItem(data);
		int index = getIndexOfTime(data, from2Str);
		if (index > 0) {
			from2Spinner.setSelection(index);
		}
		from2Adapter.notifyDataSetChanged();
    }
	
	protected void notifyto2Data(List<String> data) {
		to2Adapter.clear();
		to2Adapter.addItem(data);
		int index = getIndexOfTime(data, to2Str);
		if (index > 0) {
			to2Spinner.setSelection(index);
		}
		to2Adapter.notifyDataSetChanged();
    }
	
	/**
	 * Linear search that returns the first exact string match or -1. A null name never matches,
	 * because equals is called on the list element.
	 */
	private int getIndexOfTime(List<String> data, String name) {
        String temp;
        for (int i = 0; i < data.size(); i++) {
            temp = data.get(i);
            if (temp.equals(name)) {
                return i;
            }
        }
        return -1;
    }
	
	/**
	 * Shared by all four adapters; it writes each time string into the tv_name text view of the
	 * item_spinner_label row.
	 */
	IViewBinder<String> binder = new IViewBinder<String>() {
        @Override
        public boolean setViewValue(View view, String item, int position) {
            TextView nameText = (TextView) view.findViewById(R.id.tv_name);
            nameText.setText(item);
            return true;
        }
    };
    
    /**
     * Shows the second window row, swaps the add icon for the delete icon, and sets the flag so
     * submit sends both windows.
     */
    protected void showExtend() {
		lldelivery.setVisibility(View.VISIBLE);
		ivadd.setVisibility(View.GONE);
		ivdel.setVisibility(View.VISIBLE);
		extendFlag = true;
	}

	/**
	 * The hidden window's times stay in from2Str and to2Str but are no longer sent, because
	 * extendFlag is false. hideExtend2 below does the same steps for the second delete icon.
	 */
	protected void hideExtend(){
		lldelivery.setVisibility(View.GONE);
		ivadd.setVisibility(View.VISIBLE);
		ivdel.setVisibility(View.GONE);
		extendFlag = false;
	}
    
    protected void hideExtend2(){
		lldelivery.setVisibility(View.GONE);
		ivadd.setVisibility(View.VISIBLE);
		ivdel.setVisibility(View.GONE);
		extendFlag = false;
	}
    
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen; the method returns true for every menu item, handled or
		// not.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
}
