/*
 * Drives page-by-page loading for a list through its scroll callbacks and a footer view. When
 * scrolling stops with the last row visible, more data expected and no load running, it sets the
 * footer to a loading text and calls LoadListener.onLoader. The caller then reports the result
 * with endLoading(next, total), which clears the loading flag and either offers more or shows the
 * final count. endLoading(String) shows a message but leaves both flags as they were.
 */
package com.evredor.sfdj.shop.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evredor.sfdj.shop.ui.R;

public class ListViewLoadingUtils implements AbsListView.OnScrollListener {
	protected TextView title=null;
	ProgressBar loadingView=null;
	/**
	 * Cleared by endLoading(false, …); after that, scrolling no longer starts loads.
	 */
	private boolean next=true;
	/**
	 * Set by preLoading and cleared only by endLoading(boolean, int).
	 */
	private boolean loading=false;
	protected View footerView;
	protected Animation animation=null;
	private LoadListener listener;
	private BaseAdapter adapter;
	
	public ListViewLoadingUtils(Context ctx,View footView,LoadListener listener){
        this.footerView = footView;
        loadingView=(ProgressBar)footView.findViewById(R.id.pb_load);
        this.listener = listener;
        title=(TextView)footerView.findViewById(R.id.tv_more);
	}
	
	/**
	 * Inflates its own footer and has no listener until setListener is called; without one,
	 * scrolling to the end only updates the footer.
	 */
	public ListViewLoadingUtils(Context ctx,BaseAdapter adapter,int resId){
        footerView = LayoutInflater.from(ctx).inflate(resId, null);
        loadingView=(ProgressBar)footerView.findViewById(R.id.pb_load);
        this.adapter=adapter;
        title=(TextView)footerView.findViewById(R.id.tv_more);
	}
	
	public ListViewLoadingUtils(Context ctx,BaseAdapter adapter, View footView,LoadListener listener){
		this.adapter=adapter;
        this.footerView = footView;
        loadingView=(ProgressBar)footView.findViewById(R.id.pb_load);
        this.listener = listener;
        title=(TextView)footerView.findViewById(R.id.tv_more);
	}
	
	public void setListener(LoadListener listener){
		this.listener = listener;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动停止且到达列表末尾时加载下一页
			if(next && !loading&& view.getLastVisiblePosition()==view.getCount()-1 && scrollState==SCROLL_STATE_IDLE){
				Log.i("LOADMORE", "loading...");
				preLoading();
				// preLoading sets loading first, so another idle event before endLoading cannot
				// start a second load.
				if(listener!=null) listener.onLoader();
			}

	}

		public void preLoading(){
			loading=true;
			footerView.setVisibility(View.VISIBLE);
			title.setText("正在加载...");
		}
		
		public void endLoading(boolean next, int totoal){
			this.next = next;
			loading=false;
			if(next){
				footerView.setVisibility(View.VISIBLE);
				title.setText("加载更多");
			}else{
				loadingView.setVisibility(View.GONE);
				// For example, endLoading(false, 35) shows "已加载完毕,共35个".
				title.setText("已加载完毕,共"+totoal+"个");
			}
		}
		
		public void endLoading(String msg){
			loadingView.setVisibility(View.GONE);
			footerView.setVisibility(View.VISIBLE);
			title.setText(msg);
		}
		
		private Animation getRotateAnimation(){
			if(animation==null){
				// Built once and cached: one full turn about the view's centre every 1500 ms,
				// repeating without end.
				RotateAnimation ra=new RotateAnimation(0,360,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		        LinearInterpolator lir=new LinearInterpolator();
		        ra.setInterpolator(lir);
		        ra.setDuration(1500);
		        ra.setRepeatCount(Animation.INFINITE);
		        animation=ra;
			}
			return animation;
		}
		
		
		/**
		 * onLoader runs inside the scroll callback on the UI thread. It should start fetching the
		 * next page and later call endLoading.
		 */
		public static interface LoadListener{
			public void onLoader();
		}
	
}
