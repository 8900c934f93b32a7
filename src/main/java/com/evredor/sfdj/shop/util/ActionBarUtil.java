/*
 * Configures a support ActionBar either with a plain title or with a custom layout that fills the
 * bar. The title helpers hide any custom view and show the title text. The layout helpers inflate
 * the given layout and set it with MATCH_PARENT width and height. They then call
 * setDisplayOptions(DISPLAY_SHOW_CUSTOM), which replaces every display flag, and afterwards turn
 * the logo and home flags back on. makeCusActionBarForShop also writes the title into a TextView
 * inside the layout instead of using the bar's own title.
 */
package com.evredor.sfdj.shop.util;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evredor.sfdj.shop.ui.R;

public class ActionBarUtil {
	
	/**
	 * Action bar kind codes for callers; none of the helpers here read them.
	 */
	public static final int ACTIONBAR_RETURN=0;
	public static final int ACTIONBAR_FIND=1;
	public static final int ACTIONBAR_FOR_HOME=2;
	public static final int ACTIONBAR_RETURN_BTN=3;
	public static final int Actionbarsoundalive=5;
	
	
	/**
	 * 自定义ActionBar
	 */
	public static void makeCustomActionBar(Context context, ActionBar actionBar, int title){
		
      // The title is a string resource id. Switching custom display off first stops a previously
      // set custom view from covering the title.
      actionBar.setDisplayShowCustomEnabled(false);
      	actionBar.setDisplayShowTitleEnabled(true);
    	actionBar.setTitle(title);
	}
	
	/**
	 * Same as the resource-id version, with the title given as text.
	 */
	public static void makeCustomActionBar(Context context, ActionBar actionBar, String titleSting){
		
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(titleSting);
	}
	
	/**
	 * 自定义ActionBar
	 */
	public static void makeCustomActionBar(Context context, ActionBar actionBar, int title, int customerLayout){
	    actionBar.setTitle(title);  
        actionBar.setDisplayShowCustomEnabled(true); 
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        // Inflating with a null parent drops the layout's own root layout params, so the size
        // comes from the LayoutParams passed to setCustomView.
        View v = inflater.inflate(customerLayout,null);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //真正起作用的一句 
        // Once the flags are replaced, show-title stays cleared; only the logo and home flags are
        // switched back on.
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        
	}
	
	public static void makeCustomActionBar(Context context, ActionBar actionBar, String title, int customerLayout){
	    actionBar.setTitle(title);  
        actionBar.setDisplayShowCustomEnabled(true); 
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View v = inflater.inflate(customerLayout,null);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //真正起作用的一句 
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        
	}
	
	/**
	 * Same as the layout helpers above, but sets no title.
	 */
	public static void makeCustomViewActionBar(Context context, ActionBar actionBar, int customerLayout){
        actionBar.setDisplayShowCustomEnabled(true); 
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View v = inflater.inflate(customerLayout,null);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //真正起作用的一句 
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        
	}

	public static void makeCusActionBarForShop(Context context, ActionBar actionBar, String title, int customerLayout){

		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(customerLayout,null);

		// The layout must contain tv_actionbar_title; otherwise findViewById returns null and
		// setText throws a NullPointerException.
		TextView  tvTitle = (TextView)v.findViewById(R.id.tv_actionbar_title);
		tvTitle.setText(title);

		actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //真正起作用的一句
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

	}
	
	
}
