/*
 * Builds the parameter sets for calls to a shop back-end API, one public factory method per remote
 * "method" name. Each factory method starts from newRequest's shared fields, adds a "method" value
 * and its own arguments under fixed keys, then stores a Unix time in seconds and a "sign" made
 * from that time, the method name and apiKey. The class is a single shared instance created on
 * first use, and all its fields are set once in the constructor, so building requests changes no
 * state here. Within each factory method the clock is read once and the sign is computed last,
 * after "method" is stored.
 */
package com.evredor.sfdj.shop.req;

import android.util.Log;

import com.google.gson.Gson;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.util.Constants;
import com.evredor.sfdj.shop.util.MD5Util;

import java.util.List;
import java.util.Map;

public class ReqFactory {
    /**
     * Created eagerly during class initialization, which the JVM runs once and under its own lock
     * on the first getInstance call, so the constructor runs exactly once and every caller shares
     * these fields.
     */
    private static ReqFactory ourInstance = new ReqFactory();

    /**
     * v, format and appkey are copied into every request by newRequest, so changing one of them
     * changes the common part of every call built here.
     */
    protected String v = "3.0";
    protected String format = "json";
    protected String appkey = "app";
    protected String url = "true";

    protected MyApplication app;
    /**
     * Only the map-based generateSign uses gson, to turn a parameter map into JSON text before
     * hashing.
     */
    protected Gson gson;
    /**
     * Appended to the text hashed by each generateSign variant and never put into a request
     * itself; it only reaches the server through the sign.
     */
    protected String apiKey;


    /**
     * No lazy check or locking is needed because ourInstance is already built by the time this
     * method can return.
     */
    public static ReqFactory getInstance() {
        return ourInstance;
    }

    private ReqFactory() {
        // The application instance is fetched once, at class initialization, and whatever
        // MyApplication.getInstance() returns at that moment is kept in this field.
        app = MyApplication.getInstance();
        gson = new Gson();

        apiKey = "YOUR_API_KEY";
    }

    /**
     * Hashes the whole parameter map as JSON followed by apiKey. For a map holding "a" to 1, gson
     * yields {"a":1}, so the hashed text is {"a":1} plus apiKey; the JSON text, and so the sign,
     * follow the map's iteration order, which for a HashMap is not insertion order.
     */
    private String generateSign(Map<String,Object> params) {
        String requestParameters = gson.toJson(params);
        // Logged before apiKey is appended, so the logged text holds only the JSON.
        Log.d("requestParameters", requestParameters);
        requestParameters = requestParameters + apiKey;
        return MD5Util.MD5(requestParameters).toUpperCase();
    }

    /**
     * Takes its own clock reading, so a caller that also sends a timestamp gets matching values
     * only if both reads fall in the same second; every factory method in this class uses the
     * two-argument form instead.
     */
    private String generateSign(String method) {
        Long timeLong = System.currentTimeMillis() / 1000;
        String requestParameters = timeLong + method + apiKey;
        Log.d("requestParameters", timeLong + method);
        return MD5Util.MD5(requestParameters).toUpperCase();
    }

    // Sign is MD5 of timestamp + method + api key, upper-cased
    private String generateSign(String method, Long timestamp) {
        // Example: timestamp 1000 and method "user.login" give the text "1000user.login" followed
        // by apiKey; the Long is concatenated as its decimal digits, and no other request field
        // such as username or token enters the sign.
        String requestParameters = timestamp + method + apiKey;
        // The log line carries only the timestamp and method, leaving apiKey out.
        Log.d("requestParameters", timestamp + method);
        return MD5Util.MD5(requestParameters).toUpperCase();
    }

    /**
     * Common starting point for every factory method: four fixed fields, with "source" always
     * "android". Callers add "method" and their own keys on top.
     */
    private Request newRequest() {
        Request req = new Request();
        req.put("v", v);
        req.put("source", "android");
        req.put("format", format);
        req.put("appkey", appkey);
        return req;
    }

    /**
     * Verifies a phone and code under "user.code.verify"; newCodeVerifyOrderRequest uses
     * "sms.code.verify" and also sends a type.
     */
    public Request newCodeVerifyRequest(String phoneNum, String code) {
        Request req = newRequest();
        req.put("method", "user.code.verify");
        req.put("phone", phoneNum);
        req.put("code", code);
        // The time is read once into a local so that the value sent as "timestamp" and the value
        // hashed into "sign" are identical; two separate clock reads could fall on either side of
        // a second boundary.
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        // The method name is read back from req, so "method" has to be put before this line; the
        // sign depends only on that name and the timestamp, not on the other arguments.
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Password login: "type" is "1". newCodeLoginRequest sends the same "user.login" method with
     * "type" "2" and a code instead of a password.
     */
    public Request newLoginRequest(String name, String password) {
        Request req = newRequest();
        req.put("method", "user.login");
        req.put("username", name);
        req.put("password", password);
        req.put("type", "1");
        req.put("source", "android");
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Code login: no password key is sent, only username, code and "type" "2".
     */
    public Request newCodeLoginRequest(String name, String code) {
        Request req = newRequest();
        req.put("method", "user.login");
        req.put("username", name);
        req.put("type", "2");
        req.put("code", code);
        req.put("source", "android");
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Changes the password of the user identified by token; both the old and the new password are
     * sent.
     */
    public Request newResetPwdRequest(String password, String newPassword, String token) {
        Request req = newRequest();
        req.put("method", "user.password.reset");
        req.put("old_password", password);
        req.put("new_password", newPassword);
        req.put("token", token);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Sends the image as a raw byte array under "upload_data", whereas newShopLogoUploadRequest
     * and newGoodsAlbumAddRequest pass a String under the same key.
     */
    public Request newUserAvatarUploadRequest(String token, byte[] uploadData) {
        Request req = newRequest();
        req.put("method", "user.avatar.update");
        req.put("upload_data", uploadData);
        req.put("token", token);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Sends only the phone under "user.password.find"; newFindPswResetPswRequest uses the same
     * method and adds the new password and the SMS code.
     */
    public Request newFindPwdRequest(String phone) {
        Request req = newRequest();
        req.put("method", "user.password.find");
        req.put("phone", phone);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Argument names differ from the keys sent: title goes out as "keyword", type as "marketable"
     * and sort as "order".
     */
    public Request newGoodsListInShopRequest(int page, int limit, String token, int category_id, int shop_id, String title, String sort, int type) {
        Request req = newRequest();
        req.put("method", "shop.goods.list");
        req.put("page", page);
        req.put("limit", limit);
        req.put("category_id", category_id);
        req.put("shop_id", shop_id);
        req.put("keyword", title);
        req.put("marketable", type);
        req.put("token", token);
        req.put("order", sort);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Same keys as the eight-argument overload plus "is_cate".
     */
    public Request newGoodsListInShopRequest(int page, int limit, String token, int category_id, int shop_id, String title, String sort, int type, int is_cate) {
        Request req = newRequest();
        req.put("method", "shop.goods.list");
        req.put("page", page);
        req.put("limit", limit);
        req.put("category_id", category_id);
        req.put("shop_id", shop_id);
        req.put("keyword", title);
        req.put("marketable", type);
        req.put("token", token);
        req.put("order", sort);
        req.put("is_cate", is_cate);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Lists goods from "system.goods.list"; unlike the shop variants it sends no shop_id,
     * marketable or order keys.
     */
    public Request newGoodsListInSystemRequest(int page, int limit, String token, int category_id, String title) {
        Request req = newRequest();
        req.put("method", "system.goods.list");
        req.put("page", page);
        req.put("limit", limit);
        req.put("category_id", category_id);
        req.put("keyword", title);
        req.put("token", token);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Takes longitude before latitude; newEditShopRequest takes them in the opposite order, so
     * callers must match each signature.
     */
    public Request newShopInfoRequest(String token, Integer shopId, double longitude, double latitude ) {
        Request req = newRequest();
        req.put("method", "shop.detail");
        req.put("token", token);
        req.put("shop_id", shopId);
        req.put("longitude", longitude);
        req.put("latitude", latitude);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Delegates with refund_status fixed to Constants.ORDER_REFUND_NORMAL, so these two calls
     * build the same request: (t, 5, s, 20, 1, f, d, n) and (t, 5, s, 20, 1, f, d, n,
     * Constants.ORDER_REFUND_NORMAL).
     */
    public Request newOrderListRequest(String token, Integer shopId, String status, Integer limit, Integer page, String from_date, String to_date,String order_sn) {
        int  refund_status = Constants.ORDER_REFUND_NORMAL;
        return  newOrderListRequest(token,shopId,status,limit,page,from_date,to_date,order_sn,refund_status);
    }
    /**
     * Fixes order_status to Constants.ORDER_ALL and order_sn to the empty string, and adds
     * only_activity and payment_type. Note the argument order: limit comes before page and the two
     * dates come last, unlike the other overloads.
     */
    public Request newOrderListRequest(String token, Integer shopId, Integer limit, Integer page,
                                       Integer PayType,Integer only_activity,Integer refund_status,String tfromDate,String tTodate) {
        String  status = Constants.ORDER_ALL;
        String  order_sn = "";
        Request req = newRequest();
        req.put("method", "shop.order.list");
        req.put("token", token);
        req.put("shop_id", shopId);
        req.put("order_status", status);
        req.put("refund_status", refund_status);
        req.put("page", page);
        req.put("limit", limit);
        req.put("from_date", tfromDate);
        req.put("to_date", tTodate);
        req.put("order_sn", order_sn);
        req.put("only_activity", only_activity);
        req.put("payment_type", PayType);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }
    /**
     * Full form behind the eight-argument overload; it sends no only_activity or payment_type
     * keys.
     */
    public Request newOrderListRequest(String token, Integer shopId, String status, Integer limit, Integer page, String from_date, String to_date, String order_sn, int refund_status) {
        Request req = newRequest();
        req.put("method", "shop.order.list");
        req.put("token", token);
        req.put("shop_id", shopId);
        req.put("order_status", status);
        req.put("refund_status", refund_status);
        req.put("page", page);
        req.put("limit", limit);
        req.put("from_date", from_date);
        req.put("to_date", to_date);
        req.put("order_sn", order_sn);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Feedback without an email key; the five-argument overload below adds "email".
     */
    public Request newFeedBackRequest(String phone, String desc, Integer type, String token) {
        Request req = newRequest();
        req.put("method", "user.feedback");
        req.put("description", desc);
        req.put("type", type);
        req.put("token", token);
        req.put("phone", phone);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Sends coordinates to "area.city.get"; no token is included.
     */
    public Request newLocationArea(double longitude, double latitude) {
        Request req = newRequest();
        req.put("method", "area.city.get");
        req.put("longitude", longitude);
        req.put("latitude", latitude);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Builds the same fields as newSMScodeForRegisterRequest, with "type" set to "register".
     */
    public Request newSMScodeRequest(String phoneNum) {
        Request req = newRequest();
        req.put("method", "sms.send");
        req.put("mobilephone", phoneNum);
        req.put("type", "register");
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    public Request newSMScodeForRegisterRequest(String phoneNum) {
        Request req = newRequest();
        req.put("method", "sms.send");
        req.put("mobilephone", phoneNum);
        req.put("type", "register");
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Same "sms.send" call with "type" "public".
     */
    public Request newSMScodeForLoginRequest(String phoneNum) {
        Request req = newRequest();
        req.put("method", "sms.send");
        req.put("mobilephone", phoneNum);
        req.put("type", "public");
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }
    /**
     * Same "sms.send" call with "type" "find.password".
     */
    public Request newSMScodeForFindPswRequest(String phoneNum) {
        Request req = newRequest();
        req.put("method", "sms.send");
        req.put("mobilephone", phoneNum);
        req.put("type", "find.password");
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Password recovery step that sends phone, new password and SMS code together.
     */
    public Request newFindPswResetPswRequest(String phoneNum,String psw, String code) {
        Request req = newRequest();
        req.put("method", "user.password.find");
        req.put("phone", phoneNum);
        req.put("password", psw);
        req.put("code", code);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    public Request newFeedBackRequest(String email,String phone, String desc, Integer type, String token) {
        Request req = newRequest();
        req.put("method", "user.feedback");
        req.put("description", desc);
        req.put("type", type);
        req.put("token", token);
        req.put("phone", phone);
        req.put("email", email);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * The order id goes under "id" here, while newOrderActionRequest sends it under "order_id".
     */
    public Request newOrderInfoRequest(String token, Integer orderId, Integer shopId) {
        Request req = newRequest();
        req.put("method", "shop.order.detail");
        req.put("token", token);
        req.put("id", orderId);
        req.put("shop_id", shopId);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * action is passed through as given; no value is checked here.
     */
    public Request newOrderActionRequest(String token, Integer orderId, Integer shopId, String action) {
        Request req = newRequest();
        req.put("method", "shop.order.action");
        req.put("token", token);
        req.put("shop_id", shopId);
        req.put("order_id", orderId);
        req.put("action", action);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Statistics for one shop with no date range; newOrderSummaryAdvRequest adds from_date and
     * to_date under "shop.order.stats.adv".
     */
    public Request newOrderSummaryRequest(String token, Integer shopId) {
        Request req = newRequest();
        req.put("method", "shop.order.stats");
        req.put("token", token);
        req.put("shop_id", shopId);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    public Request newOrderSummaryAdvRequest(String token, Integer shopId, String dateFrom, String dateTo) {
        Request req = newRequest();
        req.put("method", "shop.order.stats.adv");
        req.put("token", token);
        req.put("shop_id", shopId);
        req.put("from_date", dateFrom);
        req.put("to_date", dateTo);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Caller chooses the SMS type freely, unlike the fixed-type newSMScodeFor* methods.
     */
    public Request newSendSMScodeRequest(String phone, String type) {
        Request req = newRequest();
        req.put("method", "sms.send");
        req.put("mobilephone", phone);
        req.put("type", type);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Verifies an SMS code for a caller-given type under "sms.code.verify".
     */
    public Request newCodeVerifyOrderRequest(String phoneNum, String code,String type) {
        Request req = newRequest();
        req.put("method", "sms.code.verify");
        req.put("phone", phoneNum);
        req.put("type", type);
        req.put("code", code);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }


    /**
     * Checks whether a phone is registered; no token is sent, and "source" is written again with
     * the same value newRequest set.
     */
    public Request newIsRegisterRequest(String phone) {
        Request req = newRequest();
        req.put("method", "user.phone.registered");
        req.put("phone", phone);
        req.put("source", "android");
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Logo data is a String here, and the shop is named by shopId.
     */
    public Request newShopLogoUploadRequest(String token, String uploadData, Integer shopId) {
        Request req = newRequest();
        req.put("method", "shop.logo.update");
        req.put("upload_data", uploadData);
        req.put("shop_id", shopId);
        req.put("token", token);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    public Request newLogoutRequest(String token) {
        Request req = newRequest();
        req.put("method", "user.logout");
        req.put("token", token);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Takes latitude before longitude; every edit field is sent, so a null argument is passed to
     * req as it is rather than left out.
     */
    public Request newEditShopRequest(String token, Integer shop_id
            , String shop_name, Integer province_id, Integer city_id
            , Integer district_id, String address, String description
            , String notice, String telephone, String mobilephone
            , String delivery_time, double latitude, double longitude, Integer delivery_fee_f) {
        Request req = newRequest();
        req.put("method", "shop.edit");
        req.put("token", token);
        req.put("shop_id", shop_id);
        req.put("shop_name", shop_name);
        req.put("province_id", province_id);
        req.put("city_id", city_id);
        req.put("district_id", district_id);
        req.put("address", address);
        req.put("description", description);
        req.put("notice", notice);
        req.put("telephone", telephone);
        req.put("mobilephone", mobilephone);
        req.put("delivery_time", delivery_time);
        req.put("longitude", longitude);
        req.put("latitude", latitude);
        req.put("delivery_fee_f", delivery_fee_f);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Sends only token, shop_id and address under "shop.edit", so this call carries none of the
     * other shop fields.
     */
    public Request newEditShopRequest(String token, Integer shop_id, String address) {
        Request req = newRequest();
        req.put("method", "shop.edit");
        req.put("token", token);
        req.put("shop_id", shop_id);
        req.put("address", address);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Like the address-only overload, but the single edited field is "notice".
     */
    public Request newEditShopNoticeRequest(String token, Integer shop_id, String notice) {
        Request req = newRequest();
        req.put("method", "shop.edit");
        req.put("token", token);
        req.put("shop_id", shop_id);
        req.put("notice", notice);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    public Request newShopAlbumRequest(String token, Integer shop_id) {
        Request req = newRequest();
        req.put("method", "shop.album.list");
        req.put("token", token);
        req.put("shop_id", shop_id);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Album image is sent as a byte array under "upload_data".
     */
    public Request newAddShopAlbumRequest(String token, Integer shop_id, byte[] uploadData) {
        Request req = newRequest();
        req.put("method", "shop.album.add");
        req.put("token", token);
        req.put("shop_id", shop_id);
        req.put("upload_data", uploadData);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * The image to remove is named by imageId under "image_id".
     */
    public Request newDelShopAlbumRequest(String token, Integer shop_id, Integer imageId) {
        Request req = newRequest();
        req.put("method", "shop.album.delete");
        req.put("token", token);
        req.put("shop_id", shop_id);
        req.put("image_id", imageId);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Each optional field is put only when its argument is non-null, so an absent key is left out
     * instead of sent as null. Example: with only marketable 0 set, the request carries the common
     * fields, shop_id, token, goods_id, product_id, marketable, timestamp and sign. store_nums
     * goes out as "stock".
     */
    public Request newGoodsActionRequest(Integer shopId, String token, Integer goodsId, Integer productId,
                                         String goods_name, Integer marketable, Float price, Integer store_nums) {
        Request req = newRequest();
        req.put("method", "shop.goods.edit");
        req.put("shop_id", shopId);
        req.put("token", token);
        req.put("goods_id", goodsId);
        req.put("product_id", productId);
        if (null != goods_name) {
            req.put("goods_name", goods_name);
        }
        if (null != marketable) {
            req.put("marketable", marketable);
        }
        if (null != price) {
            req.put("price", price);
        }
        if (null != store_nums) {
            req.put("stock", store_nums);
        }

        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Same "shop.goods.edit" method with string price and stock, desc sent as "summary", and no
     * marketable key; null fields are left out as in newGoodsActionRequest.
     */
    public Request newGoodsInfoEditRequest(String token, Integer shopId, Integer goodsId, Integer productId,
                                         String goods_name, String price, String store_nums, String desc) {
        Request req = newRequest();
        req.put("method", "shop.goods.edit");
        req.put("shop_id", shopId);
        req.put("token", token);
        req.put("goods_id", goodsId);
        req.put("product_id", productId);
        if (null != goods_name) {
            req.put("goods_name", goods_name);
        }
        if (null != price) {
            req.put("price", price);
        }
        if (null != store_nums) {
            req.put("stock", store_nums);
        }
        if (null != desc) {
            req.put("summary", desc);
        }
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * The list object itself is stored under "goods_list"; how it is encoded on the wire is left
     * to Request.
     */
    public Request newPublishGoodsRequest(String token, Integer shopId, List<GoodsListRequest> goods_list) {
        Request req = newRequest();
        req.put("method", "shop.goods.publish");
        req.put("token", token);
        req.put("shop_id", shopId);
        req.put("goods_list",goods_list);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }

    /**
     * Category list from "system.goods.cate" for the given shop.
     */
    public Request newSystemGoodsCategoryRequest(String token, Integer shopId) {
        Request req = newRequest();
        req.put("method", "system.goods.cate");
        req.put("shop_id", shopId);
        req.put("token",token);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }
    /**
     * Adds a caller-chosen "notification" integer to the plain newSendSMScodeRequest fields.
     */
    public Request newSendSMScodeRequest(String phone, String type,int notification) {
        Request req = newRequest();
        req.put("method", "sms.send");
        req.put("mobilephone", phone);
        req.put("notification",notification);
        req.put("type", type);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String) req.get("method"), timestamp));
        return req;
    }

    /**
     * Fetches the user detail for token; only the token identifies the user.
     */
    public Request newUserInfoRequest(String token){
        Request req = newRequest();
        req.put("method", "user.detail");
        req.put("token",token);
        Long timestamp = System.currentTimeMillis() / 1000;
        req.put("timestamp", timestamp);
        req.put("sign", generateSign((String)req.get("method"), timestamp));
        return req;
    }


    /**
     * "app_type" is always Constants.APP_TYPE_SELLER, so this method registers push ids only for
     * that app type.
     */
    public Request newPushClientidRequest(String token, String clientid, String op_type, int alert_type) {
        Request request = newRequest();
        request.put("method", "push.set.clientid");
        request.put("token",token);
        request.put("clientid",clientid);
        request.put("op_type",op_type);
        request.put("app_type",Constants.APP_TYPE_SELLER);
        request.put("alert_type",alert_type);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }

    /**
     * Sends the current token under "update.token" with no other arguments.
     */
    public Request newGetNewTokenRequest(String token) {
        Request request = newRequest();
        request.put("method", "update.token");
        request.put("token",token);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }

    /**
     * Lists the shop's own categories from "shop.cate.list".
     */
    public Request newShopCateRequest(String token, int shop_id) {
        Request request = newRequest();
        request.put("method", "shop.cate.list");
        request.put("token",token);
        request.put("shop_id",shop_id);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }

    /**
     * Saves a category name for cat_id under "shop.cate.save".
     */
    public Request newShopCateUpDateRequest(String token, int shop_id, int cat_id, String cat_name) {
        Request request = newRequest();
        request.put("method", "shop.cate.save");
        request.put("token",token);
        request.put("shop_id",shop_id);
        request.put("cat_id",cat_id);
        request.put("cat_name",cat_name);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }

    /**
     * goods_ids is one String, sent unchanged; any list format inside it is the caller's concern.
     */
    public Request newShopCateMoveRequest(String token, int shop_id, int cat_id, String goods_ids) {
        Request request = newRequest();
        request.put("method", "shop.goods.move");
        request.put("token",token);
        request.put("shop_id",shop_id);
        request.put("cat_id",cat_id);
        request.put("goods_ids",goods_ids);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }

    /**
     * Removes the goods named in the goods_ids String from the shop.
     */
    public Request newShopGoodsDeleteRequest(String token, int shop_id, String goods_ids) {
        Request request = newRequest();
        request.put("method", "shop.goods.remove");
        request.put("token",token);
        request.put("shop_id",shop_id);
        request.put("goods_ids",goods_ids);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }

    /**
     * Price and stock are Strings here, sent under "goods_price" and "goods_stock" rather than
     * "price" and "stock".
     */
    public Request newCustomGoodsPublishRequest(String token, int shop_id, String goods_name, String goods_price, String goods_stock, String goods_desc) {
        Request request = newRequest();
        request.put("method", "shop.goods.custom.publish");
        request.put("token",token);
        request.put("shop_id",shop_id);
        request.put("goods_name",goods_name);
        request.put("goods_price",goods_price);
        request.put("goods_stock",goods_stock);
        request.put("goods_desc",goods_desc);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }

    /**
     * goods_id and upload_data are both Strings for this album call.
     */
    public Request newGoodsAlbumAddRequest(String token, int shop_id, String goods_id, String upload_data) {
        Request request = newRequest();
        request.put("method", "shop.goods.album.add");
        request.put("token",token);
        request.put("shop_id",shop_id);
        request.put("goods_id",goods_id);
        request.put("upload_data",upload_data);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }

    /**
     * Asks "goods.detail" for one item by goods_id; no shop_id is sent.
     */
    public Request newGoodsDetailRequest(String token, String goods_id) {
        Request request = newRequest();
        request.put("method", "goods.detail");
        request.put("goods_id",goods_id);
        request.put("token",token);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }

    /**
     * Every id is a String here, including shop_id, which other methods take as Integer.
     */
    public Request newGoodsPhotoDeleteRequest(String token,String goods_id,String shop_id,String image_id) {
        Request request = newRequest();
        request.put("method", "shop.goods.album.delete");
        request.put("goods_id",goods_id);
        request.put("shop_id",shop_id);
        request.put("image_id",image_id);
        request.put("token",token);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }

    /**
     * cat_id is a String here, while newShopCateUpDateRequest and newShopCateMoveRequest take it
     * as int.
     */
    public Request newShopCateDeleteRequest(String token, Integer shop_id, String cat_id) {
        Request request = newRequest();
        request.put("method", "shop.cate.delete");
        request.put("shop_id",shop_id);
        request.put("cat_id",cat_id);
        request.put("token",token);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }

    /**
     * cat_ids is one String naming the categories in their new order, sent unchanged.
     */
    public Request newShopCateSortRequest(String token, Integer shop_id, String cat_ids) {
        Request request = newRequest();
        request.put("method", "shop.cate.sort");
        request.put("shop_id",shop_id);
        request.put("cat_ids",cat_ids);
        request.put("token",token);
        Long timestamp = System.currentTimeMillis() / 1000;
        request.put("timestamp", timestamp);
        request.put("sign", generateSign((String)request.get("method"), timestamp));
        return request;
    }
}
