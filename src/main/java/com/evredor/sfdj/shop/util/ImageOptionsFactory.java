/*
 * Builds Universal Image Loader display options with a placeholder for shops, goods, ads or one
 * the caller chooses. Each method returns a new options object with the same settings. One
 * drawable is shown while loading, for an empty URI and on failure; images are cached in memory
 * and on disk and decoded as RGB_565. Only the placeholder drawable differs between the methods.
 */
package com.evredor.sfdj.shop.util;

import android.graphics.Bitmap;

import com.evredor.sfdj.shop.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptionsFactory {

	/**
	 * newOptions(R.drawable.icon_load_shop) gives the same settings as newShopOptions().
	 */
	public static DisplayImageOptions newOptions(int resId){
		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888 and keeps no transparency, so a
		// 400×400 image takes 320,000 bytes instead of 640,000.
		return new DisplayImageOptions.Builder()
			.showStubImage(resId)          // 设置图片下载期间显示的图片
			.showImageForEmptyUri(resId)  // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(resId)       // 设置图片加载或解码过程中发生错误显示的图片		
			.cacheInMemory(true)               // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)                 // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片的解码类型
			.build();           
	}

	public static DisplayImageOptions newShopOptions(){
		return new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.icon_load_shop)          // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.icon_load_shop)  // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.icon_load_shop)       // 设置图片加载或解码过程中发生错误显示的图片		
			.cacheInMemory(true)               // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)                 // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片的解码类型
			.build();           
	}
	
	public static DisplayImageOptions newGoodsOptions(){
		return new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.icon_load_good)          // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.icon_load_good)  // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.icon_load_good)       // 设置图片加载或解码过程中发生错误显示的图片		
			.cacheInMemory(true)               // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)                 // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片的解码类型
			.build();           
	}
	
	public static DisplayImageOptions newAdOptions(){
		return new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.icon_load_ad)          // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.icon_load_ad)  // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.icon_load_ad)       // 设置图片加载或解码过程中发生错误显示的图片		
			.cacheInMemory(true)               // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)                 // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片的解码类型
			.build();           
	}

}
