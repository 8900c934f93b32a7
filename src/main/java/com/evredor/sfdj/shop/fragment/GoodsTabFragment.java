/*
 * Goods tab menu: each of its six rows opens a goods screen and logs an analytics event for the
 * tap. Scanning is the one flow that waits for a result: the scanner activity is started from this
 * fragment, and its returned text is passed on to GoodsPublishActivity as "qrcode". The
 * category-search row opens the same publish screen without that extra, the on-sale and taken-down
 * rows open GoodsActivity with different "marketable" values, and the last two rows use
 * IntentFactory for the custom publish and category screens.
 */
package com.evredor.sfdj.shop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evredor.sfdj.shop.ui.GoodsActivity;
import com.evredor.sfdj.shop.ui.GoodsPublishActivity;
import com.evredor.sfdj.shop.ui.IntentFactory;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.ui.ScanerActivity;
import com.mobclick.android.MobclickAgent;

public class GoodsTabFragment extends Fragment {

    protected RelativeLayout scanRelativeLayout;
    protected RelativeLayout categoryRelativeLayout;
    protected RelativeLayout goodsDownRelativeLayout;
    protected RelativeLayout goodsOnsaleRelativeLayout;
    protected RelativeLayout customGoodsRelativeLayout;
    protected RelativeLayout goodscategoryRelativeLayout;
    
    /**
     * Set after the first initView, so listeners are attached only once to the kept view.
     */
    private boolean isInited = false;
    private static final int REQUEST_CODE = 189;
    
    View mView = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	if(mView == null){
    		mView = inflater.inflate(R.layout.fragment_goods_tab, container, false);
    	}
    	// A view may have only one parent, so the kept view is detached from the container it was
    	// last shown in before being returned and added again.
    	ViewGroup parent = (ViewGroup) mView.getParent();
    	if(parent!=null){
    		parent.removeView(mView);
    	}
        if (!isInited) {
            initView();
            isInited = true;
        }
        return mView;
    }

    protected void initView() {
        scanRelativeLayout = (RelativeLayout) mView.findViewById(R.id.rl_scan_search);
        scanRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanSearch();
            }
        });
        
        categoryRelativeLayout = (RelativeLayout) mView.findViewById(R.id.rl_category_search);
        categoryRelativeLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                categorySearch();
           }
        });
        
        goodsDownRelativeLayout = (RelativeLayout) mView.findViewById(R.id.rl_goods_down);
        goodsOnsaleRelativeLayout=(RelativeLayout) mView.findViewById(R.id.rl_goods_onsale);
        customGoodsRelativeLayout=(RelativeLayout) mView.findViewById(R.id.rl_goods_publish_custom);
        goodscategoryRelativeLayout = (RelativeLayout) mView.findViewById(R.id.rl_goods_category);
        
        goodsDownRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsDown();
            }
        });
        goodsOnsaleRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onsale();
            }
        });
        customGoodsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	customGoodsPublish();
            }
        });
        goodscategoryRelativeLayout.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	 	goodscategoryManage();
		     }
		 });
    }
    
    // 扫码
    protected void scanSearch() {
        Intent intent = new Intent(getActivity(), ScanerActivity.class);
        // Starting from the fragment rather than from the activity routes the result back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, Activity.RESULT_FIRST_USER);
        MobclickAgent.onEvent(getActivity(), "click_scan_for_goods");
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		// The request code is not compared, so any result that is not cancelled and carries data
		// is treated as a scan; the "result" string extra becomes the "qrcode" extra of the
		// publish screen.
		if (resultCode != Activity.RESULT_CANCELED && null != data) {
			String value = data.getStringExtra("result");
			Intent it = new Intent(getActivity(),GoodsPublishActivity.class);
			it.putExtra("qrcode", value);
			startActivity(it);
			MobclickAgent.onEvent(getActivity(), "click_up_goods_for_scan");
			super.onActivityResult(requestCode, resultCode, data);
		}
    }
    
    protected void categorySearch() {
        // Unlike the scan path, this opens the publish screen directly, with no qrcode extra and
        // no result expected.
        Intent intent = new Intent(getActivity(), GoodsPublishActivity.class);
        getActivity().startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "click_search_for_goods");
    }
    
	/**
	 * 上架
	 */
	protected void onsale() {
		Intent intent = new Intent(getActivity(), GoodsActivity.class);
		// The value 1 here and 0 in goodsDown are the only difference between the on-sale and
		// taken-down lists.
		intent.putExtra("marketable", 1);
		getActivity().startActivity(intent);
		MobclickAgent.onEvent(getActivity(), "click_up_goods_for_goods");
	}

	/**
	 * 下架
	 */
	protected void goodsDown() {
		Intent intent = new Intent(getActivity(), GoodsActivity.class);
		intent.putExtra("marketable", 0);
		getActivity().startActivity(intent);
		MobclickAgent.onEvent(getActivity(), "click_down_goods_for_goods");
	}
	
	/**
	 * 自定义商品发布
	 */
	protected void customGoodsPublish() {
		Intent intent = IntentFactory.newCustomGoodsPublishEditActivity(getActivity());
		// The edit screen gets "mode" set to the string "MODE_NEW"; IntentFactory builds the rest
		// of the intent.
		intent.putExtra("mode", "MODE_NEW");
		getActivity().startActivity(intent);
		MobclickAgent.onEvent(getActivity(), "click_custom_goods_publish");
	}

	/** 商品分类管理 */
	protected void goodscategoryManage() {
		// IntentFactory builds the intent; this method only starts it and logs the event.
		Intent intent = IntentFactory.newGoodsCategoryManage(getActivity());
		getActivity().startActivity(intent);
		MobclickAgent.onEvent(getActivity(), "click_goods_category_manage");
	}
}
