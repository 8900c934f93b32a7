/*
 * Hosts the shop's main screen: a user who is not logged in is sent to LoginActivity and this
 * screen closes, otherwise it builds the action bar and a three-tab FragmentTabHost (orders,
 * goods, my shop) and starts an update check. Switching tabs swaps the action bar: the orders tab
 * restores the custom bar with its search button, and the other two show a plain titled bar. Back
 * presses go through a DoubleClickExitHelper, and resume and pause are reported to the analytics
 * agent in pairs.
 */
package com.evredor.sfdj.shop.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.DoubleClickExitHelper;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.fragment.GoodsTabFragment;
import com.evredor.sfdj.shop.fragment.OrderListFragment;
import com.evredor.sfdj.shop.fragment.ShopTabFragment;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.ApiUtil;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.mobclick.android.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 首页activity
 * 
 */
public class HomeActivity extends ActionBarActivity {
	/**
	 * Request code that makes onActivityResult rebuild the views; only a result delivered with
	 * this code does so.
	 */
	public static final int LOGIN_RESULT_CODE_HOME = 2;
	private DoubleClickExitHelper mDoubleClickExitHelper;
	// 检查网络连接
	protected LinearLayout noNetWorkView;
	
	/**
	 * Shared session, read once in onCreate to choose between the login redirect and building the
	 * home screen.
	 */
	AppSession appSession = AppSession.getInstance();

	/**
	 * Set in generateTab and cleared in onDestroy; it stays null when onCreate redirected to
	 * login, since initView never runs then.
	 */
	private FragmentTabHost mTabHost = null;

	private View indicator = null;

	/**
	 * These tags are used both when adding tabs and when matching getCurrentTabTag in the change
	 * listener, so both sides must use the same constants.
	 */
	private final String TAB_TAG_ORDER = "order";
	private final String TAB_TAG_GOODS = "goods";
	private final String TAB_TAG_MYSHOP = "myshop";
	private int backPressed = 0;
	protected MyApplication app = MyApplication.getInstance();

	protected ReqFactory reqFactory = ReqFactory.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		MobclickAgent.onError(this); // 友盟相关，收集错误
		// Registered before the login check, so the activity joins the stack even on the path that
		// finishes it at once.
		app.addToApplicationActivityStack(this);

		// Not logged in: open the login screen and finish so this screen is not left underneath;
		// initView is skipped, so this instance has no tabs or custom action bar.
		if (!appSession.isLogin()) {
			Log.d("fish", "home activity need login");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			initView();
		}

	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		noNetWorkView = (LinearLayout) findViewById(R.id.ll_no_network);
		// The orders bar is built first, which matches setCurrentTab(0) in generateTab selecting
		// the orders tab.
		generateHomeActionBar();
		generateTab();
		checkUpdate();
	}

	/**
	 * @category 检查更新
	 */
	protected void checkUpdate() {
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.setDefault();
		// The listener is registered before forceUpdate so the result of the check has somewhere
		// to go.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				// Only status 0 shows the update dialog; every other status is ignored.
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(HomeActivity.this,
							updateInfo);
					break;
				default:
					break;
				}
			}
		});
		// 强制升级
		UmengUpdateAgent.forceUpdate(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any result for this request code rebuilds the views.
		if (LOGIN_RESULT_CODE_HOME == requestCode) {
			initView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 创建tab
	 */
	private void generateTab() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; R.id.tabcontent is the container where the selected
		// tab's fragment is placed.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);

		mTabHost.getTabWidget().setDividerDrawable(R.drawable.empty_divider);

		// order
		indicator = getIndicatorView(R.string.tab_order_manage,
				R.drawable.main_tab_order_selector);
		TabSpec ts = mTabHost.newTabSpec(TAB_TAG_ORDER).setIndicator(indicator);
		mTabHost.addTab(ts, OrderListFragment.class, null);

		// goods
		indicator = getIndicatorView(R.string.tab_goods_manage,
				R.drawable.main_tab_goods_selector);
		TabSpec ts2 = mTabHost.newTabSpec(TAB_TAG_GOODS).setIndicator(indicator);
		mTabHost.addTab(ts2, GoodsTabFragment.class, null);

		// my shop
		indicator = getIndicatorView(R.string.tab_my_shop,
				R.drawable.main_tab_shop_selector);
		TabSpec ts3 = mTabHost.newTabSpec(TAB_TAG_MYSHOP).setIndicator(indicator);
		mTabHost.addTab(ts3, ShopTabFragment.class, null);

		// Tab 0 is the orders tab, matching the bar that initView already built. The change
		// listener is attached after this call, so this first selection does not run it.
		mTabHost.setCurrentTab(0);

		// Tab 的转换
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			@SuppressLint("NewApi")
			public void onTabChanged(String tabId) {
				// The tag is read from the host rather than from tabId; each branch below matches
				// at most one tag.
				String tag = mTabHost.getCurrentTabTag();

				if (TAB_TAG_ORDER.equals(tag)) {
					generateHomeActionBar();

					MobclickAgent.onEvent(HomeActivity.this, "click_order_for_main");
				}

				if (TAB_TAG_GOODS.equals(tag)) {
					ActionBarUtil.makeCustomActionBar(HomeActivity.this,
							getSupportActionBar(), R.string.tab_goods_manage);
					ActionBar actionBar = getSupportActionBar();
					// Standard navigation mode and removeAllTabs clear any action-bar tab
					// navigation, so only the titled custom bar shows.
					actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					actionBar.removeAllTabs();

					MobclickAgent.onEvent(HomeActivity.this, "click_goods_for_main");
				}

				if (TAB_TAG_MYSHOP.equals(tag)) {
					ActionBarUtil.makeCustomActionBar(HomeActivity.this,
							getSupportActionBar(), R.string.tab_my_shop);
					ActionBar actionBar = getSupportActionBar();
					actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					actionBar.removeAllTabs();
				}
			}
		});
	}

	/**
	 * 自定义tab
	 */
	private View getIndicatorView(int tabName, int iconResource) {
		View v = getLayoutInflater().inflate(R.layout.tab_item, null);

		TextView textView = (TextView) v.findViewById(R.id.tabText);
		textView.setText(tabName);
		ImageView imageView = (ImageView) v.findViewById(R.id.tabIcon);
		imageView.setBackgroundResource(iconResource);

		return v;
	}

	/**
	 * 首页头部
	 */
	protected void generateHomeActionBar() {
		// Builds the orders bar from R.layout.actionbar_order, then wires its search button; if
		// the custom view is null, the bar is shown without a click handler.
		ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(),
				R.string.tab_order_manage, R.layout.actionbar_order);
		View view = getSupportActionBar().getCustomView();
		if (view != null) {
			RelativeLayout searchButton = (RelativeLayout) view
					.findViewById(R.id.bt_nearby_search);
			searchButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(HomeActivity.this,
							SearchActivity.class);
					startActivity(intent);
					MobclickAgent.onEvent(HomeActivity.this, "click_search_order_for_main");
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabHost = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * @category 检查网络状态
	 */
	protected void checkNetStatus() {
		// Requires initView to have set noNetWorkView first. Only the offline case is handled: the
		// view is shown and tapping it opens settings. When connected nothing changes, so a view
		// shown earlier stays visible.
		boolean connectioned = ApiUtil.isConnectNetOk(HomeActivity.this);
		if (!connectioned) {
			noNetWorkView.setVisibility(View.VISIBLE);
			noNetWorkView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openNetwork();
				}
			});
		}
	}

	/**
	 * 打开网络连接
	 */
	protected void openNetwork() {
		ToastUtils.markText(this, R.string.app_network, Toast.LENGTH_SHORT);
		Intent intent = getSettingIntent();
		startActivity(intent);
	}

	public static Intent getSettingIntent() {
		Intent intent = null;
		// Below API 11 (Honeycomb) the wireless settings screen is targeted by its explicit
		// component name; from 11 on the general settings action is used. For example, SDK_INT 10
		// takes the first branch.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			intent = new Intent();
			intent.setClassName("com.android.settings",
					"com.android.settings.WirelessSettings");
		} else {
			intent = new Intent(Settings.ACTION_SETTINGS);
		}
		return intent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the exit helper and its result returned as is; every other key gets
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return mDoubleClickExitHelper.onKeyDown(keyCode, event);
		else
			return super.onKeyDown(keyCode, event);
	}

}
