/*
 * Shows a fixed help layout under a custom action bar whose up arrow closes the screen, and adds
 * the activity to MyApplication's list so that a double back press exit closes it.
 */
package com.evredor.sfdj.shop.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.util.ActionBarUtil;

/**
 * 帮助: a short text on how to use the app.
 */
public class HelpActivity extends ActionBarActivity {

	protected MyApplication app = MyApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listed so that finishAllActivities closes it too.
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_help);
		ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(), R.string.act_help);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// Every item counts as handled, not only home.
		return true;
	}
}
