/*
 * Builds the Intents that open the shop's screens, each bound to one activity class, with extras
 * where the target takes input. The extra keys and mode strings set here are what each target
 * receives, so renaming one must be matched wherever it is read.
 */
package com.evredor.sfdj.shop.ui;

import android.content.Context;
import android.content.Intent;

/**
 * intent工厂
 * 
 *
 */
public class IntentFactory {
	/**
	 * 登陆intent
	 */
	public static Intent newLoginPopActivity(Context ctx, boolean pop) {
		Intent intent = new Intent(ctx, LoginActivity.class);
		intent.putExtra("pop", pop);
		return intent;
	}
	/**
	 * 首页intent
	 */
	public static Intent newHomeActivity(Context ctx) {
		Intent intent = new Intent(ctx, HomeActivity.class);

		// setFlags replaces all flags with CLEAR_TOP, so if a HomeActivity is already in the task,
		// the activities above it are closed when this intent is started.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}
	/**
	 * 发布成功
	 */
	public static Intent newCustomGoodsPublishSuccessActivity(Context ctx) {
		Intent intent = new Intent(ctx, CustomGoodsPublishSuccessActivity.class);

		return intent;
	}/**
	 * 发布物品编辑
	 */
	public static Intent newCustomGoodsPublishEditActivity(Context ctx) {
		// This opens the same activity as newCustomGoodsEdit and newCustomGoodsPublish but puts no
		// "mode" extra.
		Intent intent = new Intent(ctx, CustomGoodsPublishEditActivity.class);

		return intent;
	}
	/**
	 * 编辑
	 */
	public static Intent newCustomGoodsEdit(Context ctx, Integer goodsId) {
		Intent intent = new Intent(ctx, CustomGoodsPublishEditActivity.class);
		// An Integer argument selects the Serializable overload of putExtra, so the id is stored
		// as an object and a null id is kept rather than unboxed.
		intent.putExtra("goodsId", goodsId);
		intent.putExtra("mode", "MODE_EDIT");
		return intent;
	}
	/**
	 * 商品分类管理
	 */
	public static Intent newGoodsCategoryManage(Context ctx) {
		Intent intent = new Intent(ctx, com.evredor.sfdj.shop.ui.GoodsCategory.class);
		return intent;
	}
	/**
	 * 分类商品列表
	 */
	public static Intent newGoodsCategoryGoodsListActivity(Context ctx, int category_id,
			String categoryName,int goodsCounts) {
		Intent intent = new Intent(ctx, GoodsCategoryGoodsListActivity.class);
		intent.putExtra("category_id", category_id);
		intent.putExtra("categoryName", categoryName);
		intent.putExtra("goodsCounts", goodsCounts);
		return intent;
	}
/**
 * 新建自定义物品
 */
	public static Intent newCustomGoodsPublish(Context ctx) {
		Intent intent = new Intent(ctx, CustomGoodsPublishEditActivity.class);
		intent.putExtra("mode", "MODE_NEW");
		return intent;
	}
	/**
	 * 手机扫描添加物品
	 */
	public static Intent newScanPublish(Context ctx) {
			Intent intent = new Intent(ctx, ScanerActivity.class);
		return intent;
	}
	/**
	 * 搜索
	 */
	public static Intent newSearchPublish(Context ctx) {
		Intent intent = new Intent(ctx, GoodsPublishActivity.class);
		return intent;
	}
	/**
	 * 订单详情
	 */
	public static Intent newOrderDetail(Context ctx, Integer orderId) {
		Intent intent = new Intent(ctx, OrderDetailActivity.class);
		// The Integer id is stored as a Serializable, the same way as goodsId in
		// newCustomGoodsEdit.
		intent.putExtra("orderId", orderId);
		return intent;
	}
	/**
	 * 统计查看
	 */
	public static Intent newOrderStatListActivity(Context ctx) {
		Intent intent = new Intent(ctx, OrderStatListActivity.class);

		return intent;
	}
}
