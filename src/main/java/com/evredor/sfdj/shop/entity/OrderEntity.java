/*
 * Holds one order as plain fields with getters and setters: identifiers and status codes, buyer
 * and receiver contact and address, fee amounts, goods lists and per-status counters. Nothing is
 * computed here. Payment, fees and totals are stored as given and never derived from each other or
 * from the goods lists. Outside the accessors, only getProjection and getProjectionMap exist, and
 * both name the _ID column alone.
 */
package com.evredor.sfdj.shop.entity;

import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单实体
 */
public class OrderEntity extends BaseEntity implements BaseColumns {

    public static final String TABLE_NAME = "orders";
    /**
     * Fixed so Java serialization accepts orders written by other builds of this class. Changing
     * it makes reading previously serialized orders fail with InvalidClassException.
     */
    private static final long serialVersionUID = 5282707302929920938L;

    /**
     * Boxed Integer fields such as this one start as null until set, while primitive fields start
     * at 0 or false. Unboxing a null one, e.g. int id = getOrder_id(), throws
     * NullPointerException.
     */
    private Integer order_id;
    private String order_sn;
    private Integer order_status;
    private String shop_name;
    private String seller_name;
    /**
     * Time fields, here and in delivery_time and shipping_time, are raw strings. Nothing parses or
     * checks their format, so any text is accepted.
     */
    private String created_time;
    private Integer payment_type;
    private String consignee;
    private String address;
    private String mobilephone;
    private String telephone;
    private Integer goods_count;
    /**
     * Money is held as float with 24 bits of precision. For example, 19.99 is stored as
     * 19.98999977..., and above 131072 neighbouring floats are 0.015625 apart, so 131072.01
     * becomes 131072.015625.
     */
    private float total_fee;
    private float payment;//实付款
    private String buyer_remark;
    //限时抢购活动
    private String activity_desc;
    /**
     * A primitive float, so an order with no activity value reads 0 here, the same as an explicit
     * zero.
     */
    private float activity_val;



    private float delivery_fee;//配送费
    private float discount_fee;//优惠金额
    private float goods_fee;//商品总金额

    /**
     * total_price is separate from total_fee, payment and goods_fee. No code here links them, so
     * each getter returns only what its own setter stored.
     */
    private float total_price;

    private String delivery_time;//配送时间

    private String community_name;//配送地址

    private String shipping_time;//配送时间

    private String submit_order_username;

    private String submit_order_email;

    private String submit_order_telephone;

    private String submit_order_mobilephone;

    private String receiver_state;//省

    private String receiver_city;//市

    private String receiver_district;//县

    /**
     * Read and written through getDistance and setDistance, whose names differ from this field's
     * name.
     */
    private float address_distance;//距离

    private Integer address_id;//配送信息id

    /**
     * A primitive boolean, so an order whose flag was never set reads false.
     */
    private boolean is_deliver;//是否送货

    private String buyer_message;//买家留言

    /**
     * setGoods_list stores the given list itself, not a copy, and getGoods_list returns it, so a
     * caller adding to that list changes this order. A null list is kept as null.
     */
    private List<GoodsEntity> goods_list;//商品列表

    private String deal_rate;//是否评论

    /**
     * deal_rate and is_rate are set independently. Changing one never updates the other, so they
     * can disagree.
     */
    private boolean is_rate;//是否评论

    private Integer order_status_code;//订单状态码

    private Integer shop_order_no;//该店订单号

    private Integer shop_id;//店铺ID

    private Integer sending_num;//配送中

    private Integer unconfirm_num;//待确认

    /**
     * Shared the same way as goods_list: the setter keeps the caller's list and the getter hands
     * it back.
     */
    private List<GoodsEntity> sub_order_list;//子订单商品列表

    private Integer unsend_num;//待配送

    /**
     * A primitive int defaulting to 0, so an unset refund status cannot be told apart from a
     * status of 0.
     */
    private int refund_status;

    public String getActivity_desc() {
        return activity_desc;
    }

    public void setActivity_desc(String activity_desc) {
        this.activity_desc = activity_desc;
    }

    public float getActivity_val() {
        return activity_val;
    }

    public void setActivity_val(float activity_val) {
        this.activity_val = activity_val;
    }

    public Integer getOrder_id() {
        return order_id;
    }

    public float getPayment() {
        return payment;
    }

    public void setPayment(float payment) {
        this.payment = payment;
    }

    public void setOrder_id(Integer order_id) {
        this.order_id = order_id;
    }


    public String getOrder_sn() {
        return order_sn;
    }

    public int getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(int refund_status) {
        this.refund_status = refund_status;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public Integer getOrder_status() {
        return order_status;
    }

    public void setOrder_status(Integer order_status) {
        this.order_status = order_status;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public Integer getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(Integer payment_type) {
        this.payment_type = payment_type;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public Integer getGoods_count() {
        return goods_count;
    }

    public void setGoods_count(Integer goods_count) {
        this.goods_count = goods_count;
    }

    public float getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(float total_fee) {
        this.total_fee = total_fee;
    }

    public String getBuyer_remark() {
        return buyer_remark;
    }

    public void setBuyer_remark(String buyer_remark) {
        this.buyer_remark = buyer_remark;
    }

    public List<GoodsEntity> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<GoodsEntity> goods_list) {
        this.goods_list = goods_list;
    }

    public float getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(float delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public float getDiscount_fee() {
        return discount_fee;
    }

    public void setDiscount_fee(float discount_fee) {
        this.discount_fee = discount_fee;
    }

    public float getGoods_fee() {
        return goods_fee;
    }

    public void setGoods_fee(float goods_fee) {
        this.goods_fee = goods_fee;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    /**
     * Returns address_distance, which is 0 when never set.
     */
    public float getDistance() {
        return address_distance;
    }

    public void setDistance(float distance) {
        this.address_distance = distance;
    }

    public Integer getShop_id() {
        return shop_id;
    }

    public void setShop_id(Integer shop_id) {
        this.shop_id = shop_id;
    }

    public Integer getOrder_status_code() {
        return order_status_code;
    }

    public void setOrder_status_code(Integer order_status_code) {
        this.order_status_code = order_status_code;
    }

    /**
     * Reads is_rate. It is unrelated to getDeal_rate, which returns the separate string field.
     */
    public boolean isIs_rate() {
        return is_rate;
    }

    public void setIs_rate(boolean is_rate) {
        this.is_rate = is_rate;
    }

    public float getTotal_price() {
        return total_price;
    }

    public void setTotal_price(float total_price) {
        this.total_price = total_price;
    }

    public boolean isIs_deliver() {
        return is_deliver;
    }

    public void setIs_deliver(boolean is_deliver) {
        this.is_deliver = is_deliver;
    }

    public Integer getAddress_id() {
        return address_id;
    }

    public void setAddress_id(Integer address_id) {
        this.address_id = address_id;
    }

    public String getBuyer_message() {
        return buyer_message;
    }

    public void setBuyer_message(String buyer_message) {
        this.buyer_message = buyer_message;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public String getSubmit_order_username() {
        return submit_order_username;
    }

    public void setSubmit_order_username(String submit_order_username) {
        this.submit_order_username = submit_order_username;
    }

    public String getSubmit_order_email() {
        return submit_order_email;
    }

    public void setSubmit_order_email(String submit_order_email) {
        this.submit_order_email = submit_order_email;
    }

    public String getSubmit_order_telephone() {
        return submit_order_telephone;
    }

    public void setSubmit_order_telephone(String submit_order_telephone) {
        this.submit_order_telephone = submit_order_telephone;
    }

    public String getSubmit_order_mobilephone() {
        return submit_order_mobilephone;
    }

    public void setSubmit_order_mobilephone(String submit_order_mobilephone) {
        this.submit_order_mobilephone = submit_order_mobilephone;
    }

    public String getReceiver_state() {
        return receiver_state;
    }

    public void setReceiver_state(String receiver_state) {
        this.receiver_state = receiver_state;
    }

    public String getReceiver_city() {
        return receiver_city;
    }

    public void setReceiver_city(String receiver_city) {
        this.receiver_city = receiver_city;
    }

    public String getReceiver_district() {
        return receiver_district;
    }

    public void setReceiver_district(String receiver_district) {
        this.receiver_district = receiver_district;
    }

    public String getDeal_rate() {
        return deal_rate;
    }

    public void setDeal_rate(String deal_rate) {
        this.deal_rate = deal_rate;
    }

    public Integer getShop_order_no() {
        return shop_order_no;
    }

    public void setShop_order_no(Integer shop_order_no) {
        this.shop_order_no = shop_order_no;
    }

    public List<GoodsEntity> getSub_order_list() {
        return sub_order_list;
    }

    public void setSub_order_list(List<GoodsEntity> sub_order_list) {
        this.sub_order_list = sub_order_list;
    }

    /**
     * The counter fields unconfirm_num, unsend_num and sending_num are boxed, so each returns null
     * until set rather than 0.
     */
    public Integer getUnconfirm_num() {
        return unconfirm_num;
    }

    public void setUnconfirm_num(Integer unconfirm_num) {
        this.unconfirm_num = unconfirm_num;
    }

    public Integer getUnsend_num() {
        return unsend_num;
    }

    public void setUnsend_num(Integer unsend_num) {
        this.unsend_num = unsend_num;
    }

    public Integer getSending_num() {
        return sending_num;
    }

    public void setSending_num(Integer sending_num) {
        this.sending_num = sending_num;
    }

    /**
     * Builds a new one-element array on each call, so a caller may modify it without affecting
     * later calls.
     */
    public static String[] getProjection() {
        return new String[]{_ID};
    }

    /**
     * Builds a new HashMap on each call, holding _ID mapped to itself as its one entry. The order
     * fields have no entry.
     */
    public static Map<String, String> getProjectionMap() {
        Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
        PROJECTION_MAP.put(_ID, _ID);
        return PROJECTION_MAP;
    }

    /**
     * Independent of getDelivery_time. Both strings are stored and returned separately.
     */
    public String getShipping_time() {
        return shipping_time;
    }

    public void setShipping_time(String shipping_time) {
        this.shipping_time = shipping_time;
    }
}
