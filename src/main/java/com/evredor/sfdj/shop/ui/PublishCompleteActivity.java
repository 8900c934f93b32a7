/*
 * Shown after goods are published, this screen offers three ways on: leave, scan a code, or
 * search. It sends a user who is not logged in to LoginActivity. A scan starts ScanerActivity for
 * a result, and onActivityResult passes the scanned text to GoodsPublishActivity. Search opens
 * GoodsPublishActivity with no code. Both paths finish this screen.
 */
package com.evredor.sfdj.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.mobclick.android.MobclickAgent;

public class PublishCompleteActivity extends ActionBarActivity {
	
	/**
	 * Ties the launch in scan() to the check in onActivityResult, so both must use this same
	 * value.
	 */
	private static final int REQUEST_CODE = 0xbd;

	protected MyApplication app = MyApplication.getInstance();
	protected AppSession session = AppSession.getInstance();
	
	Button backButton;
	Button scanButton;
	Button searchButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_complete);
        app.addToApplicationActivityStack(this);
        initView();
    }
	
	protected void initView() {
		backButton = (Button) findViewById(R.id.btn_back);
        scanButton = (Button) findViewById(R.id.btn_scan);
        searchButton = (Button) findViewById(R.id.btn_search);
        
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backHome();
				
			}
		});
        
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backHome();
				
			}
		});
        
        scanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scan();
				
			}
		});
        
        searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
				
			}
		});
        
        // finish() only schedules closing, so for a logged-out user the action bar setup below
        // still runs on this instance.
        if (!session.isLogin()) {
        	Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
        ActionBarUtil.makeCustomActionBar(this,getSupportActionBar(),R.string.act_publish_complete);
        app.addToApplicationActivityStack(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MobclickAgent.onEvent(this, "goods_publish_complete");
	}
	
	protected void backHome() {
		finish();
	}
	
	protected void scan() {
		Intent intent = new Intent(this, ScanerActivity.class);
		// The result comes back through onActivityResult below, matched by REQUEST_CODE.
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only this screen's own scan request is handled, and only when it was not cancelled. The
		// scanner's "result" extra is forwarded under the name "qrcode". This screen then closes,
		// so Back from the publish screen skips it.
		if (requestCode == REQUEST_CODE && resultCode != RESULT_CANCELED) {
			String value = intent.getStringExtra("result");
			Intent to = new Intent(this, GoodsPublishActivity.class);
			to.putExtra("qrcode", value);
			startActivity(to);
			finish();
		}
	}
	
	/**
	 * Opens the same publish screen as a scan does, but without a "qrcode" extra.
	 */
	protected void search() {
		
		Intent intent = new Intent(this, GoodsPublishActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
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
