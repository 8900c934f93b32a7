/*
 * Hosts three order tabs as a ViewPager of child fragments, with a radio group kept in step with
 * the pager in both directions, and refreshes them when pushed order messages arrive. onAttach
 * registers a broadcast receiver before the first initialisation. onCreateView inflates and caches
 * the root view, and initView and initData build the pager and listeners on the first call only.
 * Tapping the radio button of the tab already shown reloads that tab instead of switching. The
 * receiver parses a JSON payload and, for order messages, refreshes the visible tab when the app
 * is in the foreground or flags it for refresh when it is not.
 */
package com.evredor.sfdj.shop.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.adapter.MyViewPagerAdapter;
import com.evredor.sfdj.shop.adapter.TabAdapter;
import com.evredor.sfdj.shop.entity.DataEntity;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.Constants;
import com.evredor.sfdj.shop.util.SystemUtil;

import java.util.ArrayList;
import java.util.Map;

public class OrderListFragment extends Fragment {
	protected MyApplication app = MyApplication.getInstance();
	protected Button btnRegister;
	protected RadioButton rbIndeal, rbOrderStats, rbAllorder;
	protected RadioGroup radioGroup;
	protected ViewPager mViewPager;
	private MyViewPagerAdapter mAdapter;
	protected TabAdapter mTabsAdapter;
	
	/**
	 * Child fragments are created in initData only while these fields are null, so the pager, the
	 * click handlers, the popup and the receiver all work on the same instances.
	 */
	protected TradeOrderFragment tradeOrderFragment = null;
	protected AllOrderFragment allOrderFragment = null;
	protected OrderStatsFragment mOrderStatsFragment = null;
	/**
	 * The root view is kept across onCreateView calls, so the pager, adapter and listeners built
	 * once in initView stay attached to it when the fragment's view is recreated.
	 */
	View mView = null;
	
	/**
	 * Rebuilt on every showPopuWindow call, and the row click handlers dismiss it through this
	 * field.
	 */
	private PopupWindow menuWindow;//主菜单弹出窗口
	
	private ArrayList<Fragment> fragments;
	protected RefreshDataReceiver mRefreshDataReceiver;
	/**
	 * A request code, not a result code: onActivityResult reloads the current list only when a
	 * returning request carries this value.
	 */
	public static final int REFLESH_RESULT_CODE = 1010;

	/**
	 * Set true after the first initView, and read by both onCreateView and onAttach.
	 */
	private boolean isInited = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only on the first call, and later calls reuse the cached one.
		if(mView == null)
			mView = inflater.inflate(R.layout.fragment_order, container, false);
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		// initView must run after mView exists, because it finds every widget through mView.
		if (!isInited) {
			initView();
			isInited = true;
		}
		
		return mView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The receiver is registered only while isInited is false, that is, before the first
		// onCreateView has finished.
		if (!isInited) {
			//注册广播
			IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(Constants.ACTION_GE_TUI);
	        mRefreshDataReceiver = new RefreshDataReceiver();
	        activity.registerReceiver(mRefreshDataReceiver, intentFilter);
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// The receiver registered in onAttach goes with the activity it was registered on.
		getActivity().unregisterReceiver(mRefreshDataReceiver);
		super.onDetach();
	}

	/**
	 * Finds the pager and the three tab buttons. All three listeners pass the clicked view to
	 * Click, which picks the tab by view id.
	 */
	protected void initView() {
		mViewPager = (ViewPager) mView
				.findViewById(R.id.vp_pager_order);
		rbIndeal = (RadioButton) mView
				.findViewById(R.id.rb_indeal);
		radioGroup=(RadioGroup)mView.findViewById(R.id.home_radio_button_group_order);
		rbAllorder=(RadioButton)mView.findViewById(R.id.rb_allOrder);
		rbOrderStats=(RadioButton)mView.findViewById(R.id.rb_order_stats);
		
		rbIndeal
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Click(v);
					}
				});
		rbAllorder
		        .setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Click(v);
					}
				});
		rbOrderStats
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Click(v);
					}
				});
		// initData relies on mViewPager and rbIndeal having just been found above.
		initData();
	}
	
	protected void initData() {
		// A fresh list is built on each call, but fragment instances that already exist are reused
		// rather than replaced.
		fragments = new ArrayList<Fragment>();
		if(tradeOrderFragment == null)
			tradeOrderFragment = new TradeOrderFragment();
		if(allOrderFragment == null)
		    allOrderFragment = new AllOrderFragment();
		if(mOrderStatsFragment == null)
		    mOrderStatsFragment = new OrderStatsFragment();
		
		// The order of addition fixes the pager positions: 0 is the trading list, 1 is all orders
		// and 2 is the statistics. Click, onPageSelected, refreshOrderList and the receiver all
		// assume this mapping.
		fragments.add(tradeOrderFragment);
		fragments.add(allOrderFragment);
		fragments.add(mOrderStatsFragment);	
		
		//ViewPager的适配器
		mAdapter = new MyViewPagerAdapter(getChildFragmentManager(),fragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		// Checks the first button by hand so the radio group matches the starting page 0.
		rbIndeal.setChecked(true);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping updates the checked button to match the page, and any position outside 0
				// to 2 leaves the group unchanged.
				if (position==0) {
					rbIndeal.setChecked(true);
				}
				if (position==1) {
					rbAllorder.setChecked(true);
				}
				if (position==2) {
					rbOrderStats.setChecked(true);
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
	
	/**显示订单状态**/
	private void showPopuWindow() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so its size comes from the PopupWindow constructor below: full
		// width and content height.
		View popupView = inflater.inflate(R.layout.layout_order_status, null);

		// rlBg fills the popup's background, and a tap on it dismisses the window.
		LinearLayout rlBg = (LinearLayout) popupView.findViewById(R.id.rl_popu_bg);
		RelativeLayout indealOrder = (RelativeLayout) popupView
				.findViewById(R.id.rl_indeal_order);
		RelativeLayout unconfirmOrder = (RelativeLayout) popupView
				.findViewById(R.id.rl_unconfirm_order);
		RelativeLayout unsendOrder = (RelativeLayout) popupView
				.findViewById(R.id.rl_unsend_order);
		RelativeLayout sendingOrder = (RelativeLayout) popupView
				.findViewById(R.id.rl_sending_order);

		// 创建PopupWindow实例
		// 设置PopupWindow的View
		menuWindow = new PopupWindow(popupView,LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可获得焦点
		menuWindow.setFocusable(true);
		// 设置PopupWindow是否能响应外部点击事件
		menuWindow.setOutsideTouchable(true);
		// 刷新状态
		menuWindow.update();

		//设置PopupWindow的背景
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示PopupWindow
		menuWindow.showAsDropDown(radioGroup,0, 0);
		
		/**点击背景关闭弹出窗口**/
		rlBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuWindow.isShowing()) {
					menuWindow.dismiss();
				}
			}
		});
			
		// Each status row dismisses the popup first and then reloads the trading tab with its own
		// status constant. The null check covers a tap before initData has run.
		indealOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				if (tradeOrderFragment != null) {
					tradeOrderFragment.loadDataByStatus(Constants.ORDER_INDEAL);
				}
			}
		});  

		unconfirmOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				if (tradeOrderFragment != null) {
					tradeOrderFragment.loadDataByStatus(Constants.ORDER_UNCONFIRM);
				}
			}
		});
		
		unsendOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				if (tradeOrderFragment != null) {
					tradeOrderFragment.loadDataByStatus(Constants.ORDER_UNSEND);
				}

			}
		});
		
		sendingOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				if (tradeOrderFragment != null) {
					tradeOrderFragment.loadDataByStatus(Constants.ORDER_SENDED);
				}

			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are ignored, apart from the super call above.
		if (requestCode == REFLESH_RESULT_CODE) {
			refreshOrderList();
		}
	}

	/**
	 * Tapping a button whose tab is already shown reloads that tab, and otherwise the pager moves
	 * to it and onPageSelected keeps the check state in step. For example, on page 1 a first tap
	 * on rb_indeal moves to page 0, and a second tap calls showAllIngOrder.
	 */
	protected void Click(View v) {
		switch (v.getId()) {
		case R.id.rb_indeal: //进行中
			if (mViewPager.getCurrentItem() == 0) {
				showAllIngOrder();
			} else {
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.rb_allOrder: //全部订单
			if (mViewPager.getCurrentItem() == 1) {
				showAllHandledOrder();
			} else {
				mViewPager.setCurrentItem(1);
			}
			break;
		case R.id.rb_order_stats: //统计 
			if (mViewPager.getCurrentItem() == 2) {
				if(mOrderStatsFragment != null)
				    mOrderStatsFragment.showAllOrderStats();
			} else {
			    mViewPager.setCurrentItem(2);
			}
			break;
		}
	}
	
	protected void showAllIngOrder() {
		if (tradeOrderFragment != null) {
			tradeOrderFragment.loadDataByStatus(Constants.ORDER_INDEAL);
		}
	}
	
	protected void showAllHandledOrder() {
		if (null != allOrderFragment) {
			allOrderFragment.loadDataByStatus(Constants.ORDER_HANDLED);
		}
	}
	
	/**
	 * On page 0 the trading list reloads with arguments 1 and true. On any other page, page 2
	 * included, the all-orders list reloads with 1, true and two null arguments.
	 */
	public void refreshOrderList() {
		if (mViewPager.getCurrentItem() == 0) {
			if(tradeOrderFragment != null)
			    tradeOrderFragment.loadData(1, true);
		} else {
			if(allOrderFragment != null)
			    allOrderFragment.loadData(1, true, null, null);
		}
	}
	
	/**
	 * A non-static inner class, so onReceive reads the outer fragment's pager and child fragments
	 * directly.
	 */
	public class RefreshDataReceiver extends BroadcastReceiver {
		
	    protected Context context;
		protected MyApplication app = MyApplication.getInstance();

		@Override
		public void onReceive(Context context, Intent intent) {
			this.context = context;
			Bundle bundle = intent.getExtras();
			// Only the action code 10001 is handled, and any other value falls through the switch
			// and does nothing.
			switch (bundle.getInt("action")) {
	        case 10001:
	            // 获取透传数据
	            byte[] payload = bundle.getByteArray("payload");
	            if (payload != null) {
	                // The payload bytes are decoded with the platform default charset and then
	                // parsed by Gson into a DataEntity.
	                String data = new String(payload);
	                Gson gson = new Gson();
	                DataEntity dataEntity = gson.fromJson(data,
	                        com.evredor.sfdj.shop.entity.DataEntity.class);
	                if (dataEntity != null) {
	                	// The entity's data string is turned into a map, and order_id is read from
	                	// it only for the debug log.
	                	Map<String, Object> dataMap = DataEntity.urlDataToMap(dataEntity.getData());
	                    String type = dataEntity.getType();
	                    // The mViewPager check skips messages that arrive before initView has run,
	                    // as well as types other than "order".
	                    if ("order".equals(type) && mViewPager != null) {
	                    	String orderId = (String) dataMap.get("order_id");
	                    	Log.d("10fen", "OrderListFragment 收到订单 id:" + orderId);
	                        // In the foreground the visible tab is redrawn at once. Only the tab
	                        // at the pager's current position is touched, so with the pager on 1
	                        // only allOrderFragment.refreshView runs.
	                        if(SystemUtil.isApplicationForeground(app)){
								//前台时直接刷新当前页对应的fragment
								int tabIndex = mViewPager.getCurrentItem();
								switch (tabIndex) {
                                case 0: //交易订单
                                    tradeOrderFragment.refreshView();
                                    break;
                                case 1: //全部订单
                                    allOrderFragment.refreshView();
                                    break;
                                case 2: //统计订单
                                    mOrderStatsFragment.refreshView();
                                    break;
                                default:
                                    break;
                                }
								return;
	                        }else {
								//后台时标记当前页需要刷新
								int tabIndex = mViewPager.getCurrentItem();
								switch (tabIndex) {
                                case 0:
                                    tradeOrderFragment.needRefreshView();
                                    break;
                                case 1:
                                    allOrderFragment.needRefreshView();
                                    break;
                                case 2:
                                    mOrderStatsFragment.needRefreshView();
                                    break;
                                default:
                                    break;
                                }
	                        }	                            
	                    }
	                }
	            }

	            break;
	        }
		}
	}
}
