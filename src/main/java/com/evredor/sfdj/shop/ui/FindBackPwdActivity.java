/*
 * Shows a two-step password recovery flow: a pager holding an input fragment and a reset fragment,
 * with two radio buttons marking the current step. A local broadcast with the go-to-set-password
 * action moves the flow forward: the receiver turns the pager to the second page, stores the
 * "phone" and "code" extras in static fields and checks the second button. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it only acts while the activity exists.
 */
package com.evredor.sfdj.shop.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.adapter.MyViewPagerAdapter;
import com.evredor.sfdj.shop.adapter.TabAdapter;
import com.evredor.sfdj.shop.fragment.FindPwdInputFragment;
import com.evredor.sfdj.shop.fragment.FindPwdRsetPswFragment;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.Constants;

import java.util.ArrayList;

/**
 * 找回密码的Activity
 */
public class FindBackPwdActivity extends ActionBarActivity {

    protected MyApplication app = MyApplication.getInstance();

    protected NoSelectViewPager mViewPager;
    protected RadioButton rbInputPhone;
    protected RadioButton rbValidate;
    protected RadioGroup rgTitle;
    protected TabAdapter mTabAdapter;
    private ArrayList<Fragment> fragments;
    private ArrayList<RadioButton> btnTitles;
    private MyViewPagerAdapter mAdapter;

    /**
     * Static, so the latest phone and code are shared by all instances and outlive this activity.
     * Both stay null until the first broadcast, and either may be null if the sender left that
     * extra out.
     */
    public static String phoneNum;
    public static String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addToApplicationActivityStack(this);
        setContentView(R.layout.act_find_back_pwd);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_FIND_GO_TO_SET_PSW);
        // The receiver is registered before initData fills mViewPager and btnTitles. This is fine
        // because LocalBroadcastManager delivers broadcasts later on the main thread, never during
        // this call.
        LocalBroadcastManager.getInstance(this).registerReceiver(findPswReceiver, filter);
        initData();
    }

    protected void initData() {
        mViewPager = (NoSelectViewPager) findViewById(R.id.vp_pager);
        rbInputPhone = (RadioButton) findViewById(R.id.radio_home);
        rbValidate = (RadioButton) findViewById(R.id.radio_class);
        rgTitle = (RadioGroup) findViewById(R.id.radiogroup);

        ActionBarUtil
                .makeCusActionBarForShop(
                        this,
                        getSupportActionBar(),
                        getResources().getString(
                                R.string.find_bakc_psw),
                        R.layout.actionbar_normal);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The order of fragments here fixes the page indexes: 0 is the input step and 1 is the
        // reset step, which the receiver relies on.
        fragments = new ArrayList<Fragment>();
        fragments.add(new FindPwdInputFragment());
        fragments.add(new FindPwdRsetPswFragment());
        mAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
                fragments);

        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);

        // btnTitles must list the buttons in the same order as fragments, so that index 1 names
        // the same step in both lists.
        btnTitles = new ArrayList<RadioButton>();
        btnTitles.add(rbInputPhone);
        btnTitles.add(rbValidate);
        btnTitles.get(0).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so all menu selections are consumed here even when nothing
        // happens.
        return true;
    }

    private BroadcastReceiver findPswReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ACTION_FIND_GO_TO_SET_PSW.equals(intent.getAction())) {
                // Jumps to index 1, the reset fragment, then keeps the extras that came with the
                // broadcast.
                mViewPager.setCurrentItem(1);
                phoneNum = intent.getStringExtra("phone");
                code = intent.getStringExtra("code");

                btnTitles.get(1).setChecked(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no later broadcast can touch this activity's
        // views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(findPswReceiver);
        super.onDestroy();
    }
}
