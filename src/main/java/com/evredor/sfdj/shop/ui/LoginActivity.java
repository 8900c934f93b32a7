/*
 * Shows a login screen with two pages in a ViewPager, code login at index 0 and password login at
 * index 1, kept in step with two radio buttons in both directions. A broadcast receiver registered
 * in onCreate and unregistered in onDestroy closes the screen when the register-close-login action
 * arrives. Any child activity returning RESULT_OK also closes it, and back presses go through a
 * DoubleClickExitHelper.
 */
package com.evredor.sfdj.shop.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.evredor.sfdj.shop.DoubleClickExitHelper;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.adapter.MyViewPagerAdapter;
import com.evredor.sfdj.shop.adapter.TabAdapter;
import com.evredor.sfdj.shop.fragment.LoginFastFragment;
import com.evredor.sfdj.shop.fragment.LoginPwdFragment;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.Constants;

import java.util.ArrayList;

/**
 * 登录activity
 * 
 * **/
public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

	private DoubleClickExitHelper mDoubleClickExitHelper;
	
	private MyViewPagerAdapter mAdapter;

	protected MyApplication app = MyApplication.getInstance();

	private int backPressed = 0;

	protected TabAdapter mTabsAdapter;
	protected ViewPager mViewPager;
	protected RadioButton rbCodeLogin;
	protected RadioButton rbPswLogin;
	protected Button btnRegister;
	private ArrayList<Fragment> fragments;

	/**
	 * Finishes this screen only for ACTION_REGISTER_CLOSE_LOGIN, the one action the filter
	 * registered in onCreate admits.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (Constants.ACTION_REGISTER_CLOSE_LOGIN.equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_login);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_REGISTER_CLOSE_LOGIN);
		// Must be paired with unregisterReceiver in onDestroy; a receiver left registered past
		// destroy is reported by Android as leaked.
		registerReceiver(loginReceiver, filter);

		initData();
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
	}

	protected void initData() {
		mViewPager = (ViewPager) findViewById(R.id.vp_pager);
		rbCodeLogin = (RadioButton) findViewById(R.id.rb_code_login);
		rbPswLogin = (RadioButton) findViewById(R.id.rb_psw_login);
		rbCodeLogin.setOnClickListener(this);
		rbPswLogin.setOnClickListener(this);
		
		ActionBarUtil.makeCustomActionBar(this,
				getSupportActionBar(), R.string.login);

		getSupportActionBar().getCustomView();

		// List order fixes the page indexes: 0 is LoginFastFragment and 1 is LoginPwdFragment,
		// matching the radio-button ids handled in onClick.
		fragments = new ArrayList<Fragment>();
		fragments.add(new LoginFastFragment());
		fragments.add(new LoginPwdFragment());
		mAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapter);
		// Opens on the password page. The page listener is attached after this call, so the
		// matching radio button has to be checked by hand here.
		mViewPager.setCurrentItem(1);
		rbPswLogin.setChecked(true);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selecting a page checks its button; with two fragments only indexes 0 and 1
				// occur.
				if (position == 0) {
					rbCodeLogin.setChecked(true);
				}
				if (position == 1) {
					rbPswLogin.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_code_login:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.rb_psw_login:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration made in onCreate.
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked: RESULT_OK from any request finishes login, and other
		// codes keep the screen open.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the exit helper and its answer is returned; other keys fall through to the
		// default.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return mDoubleClickExitHelper.onKeyDown(keyCode, event);
		else
			return super.onKeyDown(keyCode, event);
	}

}
