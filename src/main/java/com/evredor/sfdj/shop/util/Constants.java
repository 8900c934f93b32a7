/*
 * Holds app-wide constants: network timeouts and retry counts, screen timings, API parameters and
 * base URLs. It also holds the codes for districts, categories, ads, orders, payments, refunds and
 * broadcast actions. Many fields are public static but not final, so any code can reassign them at
 * runtime and every later reader sees the new value. API_URL is resolved once, when the class is
 * first loaded.
 */
package com.evredor.sfdj.shop.util;

public class Constants {

    /**
     * Values in milliseconds: 3000 is 3 s, and 150000 is 150 s, or two and a half minutes.
     */
    public static int initialTimeoutMs = 3000;
    public static int longTimeoutMs = 150000;
    
    public static final int DEFAULT_MAX_RETRIES = 3;
    
	public static int APP_SET_COMMUNITY_TIME=4000;
	/**
	 * SplashActivity sets its 2000 ms fade duration directly, so changing this field does not
	 * change the splash.
	 */
	public static int APP_SPLASH_TIME=2000;
	public static int APP_RELOCATION_TIME=1000;
	
	
	public static final String api_key = "app";
	public static final String api_url = "true";
	public static final String api_format = "json";
	public static final String api_v = "3.0";
	/**
	 * Pattern for String.format; for example "12.50" becomes "¥12.50".
	 */
	public static final String app_rmb = "¥%s";
	public static final String APP_YUAN = "¥";
	public static final int DEFAULT_NO_RETRIES = 1;

	/**
	 * MONEY_FEN and MONEY_MIN share the value 2, so a check against one also matches the other.
	 */
	public static final int MONEY_FEN=2;
	public static final int MONEY_MAO=1;
	public static final int MONEY_MIN=2;

    /**
     * Province, city and area levels 0 to 2; the DISTRICT_*_DEFAULT names below are the matching
     * default place names.
     */
    public static final int DISTRICT_TYPE_PROVINCE = 0;
    public static final int DISTRICT_TYPE_CITY = 1;
    public static final int DISTRICT_TYPE_AREA = 2;
    public static final int DEFAULT_PAGE_SIZE = 10;

	public static final String DISTRICT_PROVINCE_DEFAULT = "广东";
	public static final String DISTRICT_CITY_DEFAULT = "惠州";
	public static final String DISTRICT_AREA_DEFAULT = "惠城";

	public static final int NUM_TYPE_PHONE = 1;
	public static final int NUM_TYPE_TELEPHONE = 2;

	public static final int API_LEVEL_8=8;
	public static final String PUSH_CLIENTID_OP_TYPE_ADD = "add";
	public static final String PUSH_CLIENTID_OP_TYPE_DELETE = "delete";

    public final static String ACTION_GE_TUI = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";
    public final static String COMMUNITY_ORDER_DISTANCE = "distance_asc";
    public final static String COMMUNITY_ORDER_LETTER = "letter_asc";
    public final static String SERVICE_TYPE_ALL = "all";
    public final static String SERVICE_TYPE_ONLINE = "ol";

	public static final int DEFAULT_NO_CATEGORY_ID = 0;

	public static final int FAVORITE_CONTROL_TYPE_DELETE = 0;
	public static final int FAVORITE_CONTROL_TYPE_ADD = 1;
	public static final String FAVORITE_TYPE_COMMUNITY = "community";

    //广告模块使用
	public static final String AD_TARGET_TYPE_GOODS="goods";
	public static final String AD_TARGET_TYPE_SHOP="shop";
	public static final String AD_TARGET_TYPE_SHOP_CAT="shopcat";
	public static final String AD_TARGET_TYPE_ORDER="order";
	public static final String AD_TARGET_TYPE_HTML="html";
	/**
	 * This value ends with a space, so an exact string match must include it.
	 */
	public static final String AD_TARGET_TYPE_OPTIMIZE="excellent ";
	
	public static final int APP_TYPE_SELLER=2;

	//图片保存的质量
	public static final int IMAGE_QUALITY = 50;
	/**
	 * Category codes run 0 to 6, with 0 meaning all categories.
	 */
	public static final int CATEGORY_TYPE_ALL = 0;
	public static final int CATEGORY_TYPE_RESTAURANT = 1;
	public static final int CATEGORY_TYPE_SHOP = 2;
	public static final int CATEGORY_TYPE_VEGETABLES = 3;
	public static final int CATEGORY_TYPE_MEDICINE = 4;
	public static final int CATEGORY_TYPE_SERVICE = 5;
	public static final int CATEGORY_TYPE_ACTIVITY_SHOP = 6;
	
    /**
     * The intent extra key is the same text as the constant's name.
     */
    public static final String INTENT_KEY_START_ACTIVITY_FOR_RESULT = "INTENT_KEY_START_ACTIVITY_FOR_RESULT";

	//接口全路径
	public static final String API_URL_TEST = "https://qtestfront.shop-api.example/api/v3";
	public static final String API_URL_PUBLISH = "https://www.shop-api.example/api/v3";
	/**
	 * Reads the "api.url" system property when the class loads and falls back to the publish URL.
	 * The property must therefore be set before Constants is first used.
	 */
	public static final String API_URL = System.getProperty("api.url", "https://www.shop-api.example/api/v3");

	//是否是正式版本
	public static final boolean IS_PUBLISH = true;
	//卖家版专用
	public static String CATE_TYPE_SYSTEM="system";
	public static String CATE_TYPE_CUSTOM="custom";


	//订购状态
	public static Integer ORDER_STATUS_0 = 0; //待确认
	public static Integer ORDER_STATUS_1 = 1; //已确认
	public static Integer ORDER_STATUS_2 = 2; //待配送/处理
	public static Integer ORDER_STATUS_3 = 3; //已配送/已处理
	public static Integer ORDER_STATUS_4 = 4; //已成功/已收货
	public static Integer ORDER_STATUS_5 = 5; //已关闭
	public static Integer ORDER_STATUS_6 = 6; //已取消
	//支付方式
	public static Integer ORDER_PAYMENT_1 = 1; //线上
	public static Integer ORDER_PAYMENT_2 = 2; //货到付款
	public static Integer ORDER_PAYMENT_3 = 3; //金额支付
	//卖家订单列表状态
	public static String ORDER_ALL = "-1";  //所有
	public static String ORDER_UNCONFIRM="0";
	public static String ORDER_UNSEND="2";
	public static String ORDER_SENDED="3";
	public static String ORDER_SUCCESS="4";
	public static String ORDER_CLOSE="5";
	public static String ORDER_CANCEL="6";
	public static String ORDER_INDEAL="7";
	public static String ORDER_HANDLED="8";



	//订单退款状态
	public static final String ORDER_STATUS_APPLY_REFOUND = "申请退款";
	public static final String ORDER_STATUS_APPLY_REFOUND_ING="退款审核中";
	public static final String ORDER_STATUS_APPLY_REFOUND_FAIL="退款失败";
	public static final String ORDER_STATUS_APPLY_REFOUND_SUCCESS="退款成功";
	public static final String ORDER_STATUS_APPLY_REFOUND_ED="已退款";
	public static final String ORDER_STATUS_APPLY_REFOUND_SELLER_AGREED="同意退款";
	public static final String ORDER_STATUS_APPLY_REFOUND_SELLER_REJECTED="拒绝退款";

	//登录使用
    public final static String ACTION_REGISTER_CLOSE_LOGIN = "action_close_login";
    public final static String ACTION_REGISTER_GO_TO_VALIDATA = "action_go_to_validata";
    public final static String ACTION_REGISTER_GO_TO_RESET_PSW = "action_go_to_reset_psw";
    public final static String ACTION_FIND_GO_TO_SET_PSW = "action_go_to_set_psw";

	public static String ORDER_REFUND = "1001"; //申请退款

	//退款状态
	public static final int REFUND_STATUS_ALL =-1;
	public static final int REFUND_STATUS_DEFAULT =0;
	public static final int REFUND_STATUS_ING = 1; //申请退款，平台审核中
	public static final int REFUND_STATUS_AGREED = 2; //商家同意退款
	public static final int REFUND_STATUS_REFUNDED = 3; //已退款
	public static final int REFUND_STATUS_REJECTED = 4;//商家拒绝退款
    //卖家版使用的退款状态
	public static int ORDER_REFUND_NORMAL = 0; //待发货/待配送
	public static int ORDER_REFUND_ALL = -1; //全部
	public static int ORDER_REFUND_ING = 5; //申请退款，平台审核中（退款审核中）
	public static int ORDER_REFUND_SELLER_AGREED = 2; //商家同意退款
	public static int ORDER_REFUND_ED = 3; //已退款
	public static int ORDER_REFUND_SELLER_REFUSED = 4;//商家拒绝退款

	//倒计时间
	public static final int VERCODE_TIME = 60; 
	/**
	 * ORDER_PAYMENT_ONLINE equals ORDER_PAYMENT_1. Cash on delivery, however, is 0 here and 2 in
	 * ORDER_PAYMENT_2, so the two sets must not be mixed.
	 */
	public static Integer ORDER_PAYMENT_ONLINE = 1; //在线支付
	public static Integer ORDER_PAYMENT_OFFLINE = 0; // 货到付款
	
}
