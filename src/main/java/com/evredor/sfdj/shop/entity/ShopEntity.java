/*
 * Holds the data for one shop as shown to buyers: identity, region, address and phone numbers,
 * location, rating and sales counts, delivery terms and promotion flags. Each field is read and
 * written through its own getter and setter. The setters store whatever they are given without
 * checks, so the codes in service_type and operating_status and the int flag delivery_fee_f are
 * only as valid as the code that fills them. Boxed Integer fields start as null and primitive ones
 * as 0, 0.0 or false until set. The static projection helpers and table constants describe a table
 * named "shop" that exposes only the BaseColumns _ID column.
 */
package com.evredor.sfdj.shop.entity;

import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class ShopEntity extends BaseEntity implements BaseColumns {
	private static final long serialVersionUID = -8981871883790429660L;

	/**
	 * These four values are the named codes for service_type. setService_type accepts any int, so
	 * a value outside this set can still be stored.
	 */
	public static final int SHOP_SERVICE_TYPE_REST = -1;  //配送方式:休息中
	public static final int SHOP_SERVICE_TYPE_ORDER_ONLINE = 1;  //配送方式:在线订单
	public static final int SHOP_SERVICE_TYPE_ORDER_TEL = 2;  //配送方式:电话订餐
	public static final int SHOP_SERVICE_TYPE_SHOW = 3;  //配送方式:仅展示
	
	private String shop_name;
	private String thumb;   //店铺图片
	private String business_scope;   //营业范围
	private String send_community_name;
	/**
	 * Integer fields such as this one stay null until set. Assigning a getter result to an int
	 * unboxes it and throws NullPointerException when the value is null.
	 */
	private Integer shop_id;
	private Integer province_id;
	private Integer city_id;
	private Integer district_id;
	/**
	 * Kept separate from the favorite flag: setFavorite does not touch this count, so a caller
	 * that toggles a favourite has to update both.
	 */
	private Integer favorite_count;  //店铺收藏数
	private String province_name;
	private String city_name;
	private String district_name;
	private String address;
	private String telephone;  //店铺固定电话
	private String mobilephone;  //店铺手机号
	/**
	 * Defaults to 0.0 when never set, so a shop without a location reads as coordinates 0,0 rather
	 * than as missing.
	 */
	private double latitude;
	private double longitude;
	private double points;
	private float  distance;
	private float  rating;  //店铺评分
	private int rating_count;  //订单评论数
	private int month_salse;  //月销量
	private String otherInfo;
	/**
	 * Stored as a String, so a check must compare text such as "1" and not the int 1. It is
	 * separate from is_open, and nothing here keeps the two in step.
	 */
	private String operating_status; //营业状态:1-营业 0-休息 2-忙 3-营业到某小时
	private int shop_type;  //商家类型
	private boolean is_open; //是否营业中
	private boolean isRecommended;  //是否推荐
	private boolean isJifen;  //是否支持积分
	private boolean isJianmian;  //是否支持劵
	private String man_baoyou; //满送活动的描述
	private boolean favorite;  //收藏
	/**
	 * An int rather than a boolean, and this class defines no values for it, so callers decide how
	 * it is read.
	 */
	private int delivery_fee_f;  //是否免配送费
	private double startmoney; //起送金额
	private float delivery_fee; //配送费
	private String seller_name;
	private Integer goods_count;
	private String description; //活动描述
	/**
	 * Meant to hold one of the SHOP_SERVICE_TYPE_ constants above, including -1 for a shop that is
	 * resting, which this field's own comment leaves out.
	 */
	private int service_type;   //配送服务类型:1==在线订单     2==电话订餐     3==仅展示
	private String service_phone; // 客服电话
	
	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	/**
	 * Declared between methods but ordinary instance fields like those above, so both are null
	 * until their setters run.
	 */
	private String notice; //通知
	private String delivery_time; //送达时间


	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getDelivery_time() {
		return delivery_time;
	}

	/**
	 * The minimum order amount is a double while delivery_fee is a float, so adding the two
	 * promotes the sum to double.
	 */
	public double getStartmoney() {
		return startmoney;
	}

	public void setStartmoney(double startmoney) {
		this.startmoney = startmoney;
	}

	public void setDelivery_time(String delivery_time) {
		this.delivery_time = delivery_time;
	}

	public float getDelivery_fee() {
		return delivery_fee;
	}

	public void setDelivery_fee(float delivery_fee) {
		this.delivery_fee = delivery_fee;
	}


	public String getBusiness_scope() {
		return business_scope;
	}

	public void setBusiness_scope(String business_scope) {
		this.business_scope = business_scope;
	}

	public String getSend_community_name() {
		return send_community_name;
	}

	public void setSend_community_name(String send_community_name) {
		this.send_community_name = send_community_name;
	}

	public Integer getProvince_id() {
		return province_id;
	}

	public void setProvince_id(Integer province_id) {
		this.province_id = province_id;
	}

	public Integer getCity_id() {
		return city_id;
	}

	public void setCity_id(Integer city_id) {
		this.city_id = city_id;
	}

	public int getService_type() {
		return service_type;
	}

	public void setService_type(int service_type) {
		this.service_type = service_type;
	}

	public Integer getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(Integer district_id) {
		this.district_id = district_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public Integer getShop_id() {
		return shop_id;
	}
	public void setShop_id(Integer shop_id) {
		this.shop_id = shop_id;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	public String getSeller_name() {
		return seller_name;
	}
	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}
	public Integer getGoods_count() {
		return goods_count;
	}
	public void setGoods_count(Integer goods_count) {
		this.goods_count = goods_count;
	}

	public String getService_phone() {
		return service_phone;
	}

	public void setService_phone(String service_phone) {
		this.service_phone = service_phone;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getMan_baoyou() {
		return man_baoyou;
	}

	public void setMan_baoyou(String man_baoyou) {
		this.man_baoyou = man_baoyou;
	}

	public Integer getFavorite_count() {
		return favorite_count;
	}

	public void setFavorite_count(Integer favorite_count) {
		this.favorite_count = favorite_count;
	}

	public int getShop_type() {
		return shop_type;
	}

	public void setShop_type(int shop_type) {
		this.shop_type = shop_type;
	}

	public double getPoints() {
		return points;
	}

	public void setPoints(double points) {
		this.points = points;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public boolean isJifen() {
		return isJifen;
	}

	public void setJifen(boolean isJifen) {
		this.isJifen = isJifen;
	}

	public boolean isRecommended() {
		return isRecommended;
	}

	public void setRecommended(boolean isRecommended) {
		this.isRecommended = isRecommended;
	}

	public boolean isJianmian() {
		return isJianmian;
	}

	public void setJianmian(boolean isJianmian) {
		this.isJianmian = isJianmian;
	}

	/**
	 * Accessor pair for the is_open field under the names isOpened/setOpened, so code looking for
	 * an accessor that matches the field name will not find one.
	 */
	public boolean isOpened() {
		return is_open;
	}

	public void setOpened(boolean opened) {
		is_open = opened;
	}

	public int getRating_count() {
		return rating_count;
	}

	public void setRating_count(int rating_count) {
		this.rating_count = rating_count;
	}

	public int getMonth_salse() {
		return month_salse;
	}

	public void setMonth_salse(int month_salse) {
		this.month_salse = month_salse;
	}

	public String getOperating_status() {
		return operating_status;
	}

	public void setOperating_status(String operating_status) {
		this.operating_status = operating_status;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	/**
	 * Builds a new one-element array on each call, so a caller can change its copy without
	 * affecting others. A query using it returns only the row id column.
	 */
	public static String[] getProjection() {
		return new String[] {
			_ID,
		};
	}
	
	/**
	 * Maps _ID to itself in a new HashMap on each call, matching the single column that
	 * getProjection names.
	 */
	public static Map<String, String> getProjectionMap() {
		Map<String, String> projectionMap = new HashMap<String, String>();
		projectionMap.put(_ID, _ID);

		return projectionMap;
	}

	/**
	 * Table name paired with the projection helpers. COLUMN_ID is just another name for
	 * BaseColumns._ID, the "_id" column.
	 */
	public static final String TABLE_NAME = "shop";
	public static final String COLUMN_ID = _ID;
	
	public int getDelivery_fee_f() {
		return delivery_fee_f;
	}

	public void setDelivery_fee_f(int delivery_fee_f) {
		this.delivery_fee_f = delivery_fee_f;
	}
	
}
