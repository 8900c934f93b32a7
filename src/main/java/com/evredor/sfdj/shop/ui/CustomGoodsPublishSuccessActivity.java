/*
 * Screen shown after custom goods are published. Its four buttons each start the home screen or
 * one of the scan, search and custom publish screens, using intents built by IntentFactory. The up
 * button finishes it.
 */
package com.evredor.sfdj.shop.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.evredor.sfdj.shop.MyApplication;

public class CustomGoodsPublishSuccessActivity extends ActionBarActivity {

	protected MyApplication app = MyApplication.getInstance();
	
	protected Button goHomeBtn;
	protected Button scanPublishBtn;
	protected Button searchPublishBtn;
	protected Button customPublishBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_goods_publish_success);
		app.addToApplicationActivityStack(this);
		initeActionBar();
		initeView();
	}
	
	protected void initeView() {
		goHomeBtn = (Button)findViewById(R.id.btn_go_home_page);
		scanPublishBtn = (Button)findViewById(R.id.btn_scan_publish);
		searchPublishBtn = (Button)findViewById(R.id.btn_search_publish);
		customPublishBtn = (Button)findViewById(R.id.btn_custom_publish);
		
		goHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickGoHome();
			}
		});
		
		scanPublishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickScanPublish();
			}
		});
		
		searchPublishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSearchPublish();
			}
		});
		
		customPublishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCustomPublish();
			}
		});
	}

	protected void initeActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Every item is reported as handled; only home does anything.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
	
	/**
	 * The click handlers only start the next screen and do not finish this one.
	 */
	private void clickGoHome(){
		startActivity(IntentFactory.newHomeActivity(this));
	}
	private void clickScanPublish(){
		startActivity(IntentFactory.newScanPublish(this));
	}
	private void clickSearchPublish(){
		startActivity(IntentFactory.newSearchPublish(this));
	}
	private void clickCustomPublish(){
		startActivity(IntentFactory.newCustomGoodsPublish(this));
	}
}
