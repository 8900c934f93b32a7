/*
 * Sends the app's API calls through one shared Volley request queue and checks the network before
 * each send. The customRequest variants each build a GsonRequest aimed at Constants.API_URL and
 * give it a cache key that leaves out the timestamp and sgin fields. They then queue it under a
 * tag, or show a toast when checkState finds no connection. Every static entry point, and
 * getInstance, replaces the shared static context. The queue is created lazily from whichever
 * context is current on first use, and tags let cancelPendingRequests drop a group of queued
 * requests at once.
 */
package com.evredor.sfdj.shop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evredor.sfdj.shop.extension.GsonRequest;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.util.Constants;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class AppController {
    /**
     * Shared by every static method and by the lazily built queue; each getInstance or
     * customRequest call overwrites it with the caller's context.
     */
    private static Context mContext;
    public static final String COMMON_REQUEST_TAG = "COMMON_REQUEST_TAG";

    /**
     * Codes returned by checkState; only CONNECTION_NO stops a request from being queued, while
     * WiFi (1) and other connections (2) are treated alike.
     */
    public static final int CONNECTION_NO = 0;
    public static final int CONNECTION_OUTSIDE = 2; // 流量
    public static final int CONNECTION_HOME = 1; // WiFi

    /**
     * Log or request TAG
     */
    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Global request queue for Volley
     */
    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;

    /**
     * Created eagerly at class load, so every caller of getInstance gets this same object.
     */
    private static AppController ourInstance = new AppController();


    /**
     * Volley请求错误回调监听器
     */
    public static Response.ErrorListener dErrorListener = new Response.ErrorListener() {
        // Only logs the error message; it shows nothing to the user and does not retry.
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(AppController.TAG, "Error: " + error.getMessage());
        }
    };


    /**
     * Volley请求正确回调监听器
     */
    public static Response.Listener<Rsp> dSuccessListener = new Response.Listener<Rsp>() {

        // Ignores the parsed response, for callers that need no result handling.
        @Override
        public void onResponse(Rsp rsp) {
        }
    };


    public static AppController getInstance(Context mContext) {
        AppController.mContext = mContext;
        return ourInstance;
    }

    private AppController() {
    }

    /**
     * The queue is built once, from the context stored at that moment; later context changes do
     * not rebuild it.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }

        return mRequestQueue;
    }


    /**
     * A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
     * requests.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if the queue was never created; otherwise it cancels every queued request
     * carrying this tag.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * 该请求调用接口，并提供自定义参数
     * @param context 上下文
     * @param requestTag 请求tag
     */
    public static <T> void customRequest(Context context, String requestTag,
                                         JSONObject requstParams, Class<T> clazz,
                                         Response.Listener<T> onSuccess, Response.ErrorListener onFail) {

        // The stored context is later used for the toast and, if the queue does not exist yet, for
        // creating it.
        mContext = context;

        // 设置请求参数
        GsonRequest<T> mGsonRequest = new GsonRequest<T>(Constants.API_URL, clazz, requstParams, onSuccess, onFail) {
            // The key is the URL plus the params minus timestamp and sgin, so the same call made
            // at different times maps to one cache entry.
            @Override
            public String getCacheKey() {
                return generateCacheKey(Constants.API_URL, requstParams);
            }
        };

        // 设置请求超时时间，最多重试3次
        mGsonRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.initialTimeoutMs, Constants.DEFAULT_MAX_RETRIES, 1f));

        // 判断网络连接状态
        int state = checkState(mContext);
        // Volley's DefaultRetryPolicy with a backoff multiplier of 1 doubles the timeout on each
        // retry, for example 10s then 20s. With no network, neither listener is called; the user
        // only sees a toast.
        if (state != CONNECTION_NO) {
            ourInstance.addToRequestQueue(mGsonRequest, requestTag);
        } else {
            ToastUtils.markText(mContext, "无网络连接，请检查或者稍后重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Removes timestamp and sgin from the JSONObject passed in, not from a copy, and then appends
     * its JSON text. For example, the URL plus {"a":1,"timestamp":5} gives the URL plus {"a":1}.
     * Null params give just the URL.
     */
    private static String generateCacheKey(String uri, JSONObject requstParams) {
        String key = uri;
        if (requstParams != null) {
            // 删除请求参数中随机时间和参数加密部分，避免cacheKey总是随机生成，无法替换之前的cache
            requstParams.remove("timestamp");
            requstParams.remove("sgin");
            key += requstParams.toString();
        }
        return key;
    }

    /**
     * 该请求接口调用接口，同样提供自定义参数。但是实例需要外部请求和传递，这样可以控制更细节的请求实例参数
     */
    public static <T> void customRequest(Context context, String requestTag,
                final com.evredor.sfdj.shop.req.Request mRequest, Class<T> clazz,
               Response.Listener<T> onSuccess, Response.ErrorListener onFail) {

        mContext = context;

        // 设置请求参数
        GsonRequest<T> mGsonRequest = new GsonRequest<T>(Constants.API_URL, clazz, mRequest, onSuccess, onFail) {
            // Same key scheme as the JSONObject variant, built from the request object's toString.
            @Override
            public String getCacheKey() {
                return generateCacheKey(Constants.API_URL, mRequest);
            }
        };

        // 判断网络连接状态
        int state = checkState(mContext);
        // No retry policy is set in this variant, unlike the other two.
        if (state != CONNECTION_NO) {
            ourInstance.addToRequestQueue(mGsonRequest, requestTag);
        } else {
            ToastUtils.markText(mContext, "无网络连接，请检查或者稍后重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 该方法使用较长的超时时间且最多重试1次，同样提供自定义参数，但是实例需要外部请求和传递，
     * 这样可以控制更细节的请求实例参数
     */
    public static <T> void customRequestNoRetryInner(Context context, String requestTag,
                                                final com.evredor.sfdj.shop.req.Request mRequest, Class<T> clazz,
                                    Response.Listener<T> onSuccess, Response.ErrorListener onFail) {

        mContext = context;

        // 设置请求参数
        GsonRequest<T> mGsonRequest = new GsonRequest<T>(Constants.API_URL, clazz, mRequest, onSuccess, onFail) {
            // Keys the cache the same way as customRequest, so both variants share entries for
            // equal requests.
            @Override
            public String getCacheKey() {
                return generateCacheKey(Constants.API_URL, mRequest);
            }
        };

        mRequest.toString();

        // 设置较长的超时时间，最多重试1次
        mGsonRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.longTimeoutMs, Constants.DEFAULT_NO_RETRIES, 1f));

        // 判断网络连接状态
        int state = checkState(mContext);
        // Uses Constants.longTimeoutMs with Constants.DEFAULT_NO_RETRIES; without a network it
        // shows the toast through the overload that takes no duration.
        if (state != CONNECTION_NO) {
            ourInstance.addToRequestQueue(mGsonRequest, requestTag);
        } else {
            ToastUtils.markText(mContext, "无网络连接，请检查或者稍后重试");
        }
    }

    /**
     * Queues under COMMON_REQUEST_TAG, so cancelPendingRequests(COMMON_REQUEST_TAG) cancels these
     * together with customRequestNoRetry calls.
     */
    public static <T> void customRequest(Context context, final com.evredor.sfdj.shop.req.Request mRequest, Class<T> clazz,
                                                     Response.Listener<T> onSuccess, Response.ErrorListener onFail) {
        customRequest(context, COMMON_REQUEST_TAG, mRequest, clazz, onSuccess, onFail);
    }

    public static <T> void customRequestNoRetry(Context context, final com.evredor.sfdj.shop.req.Request mRequest, Class<T> clazz,
                                   Response.Listener<T> onSuccess, Response.ErrorListener onFail) {
        customRequestNoRetryInner(context, COMMON_REQUEST_TAG, mRequest, clazz, onSuccess, onFail);
    }

    /**
     * Calls remove for timestamp and sgin on the request object itself before appending its
     * toString; a null request yields just the URI.
     */
    private static String generateCacheKey(String uri, com.evredor.sfdj.shop.req.Request mRequest) {
        String key = uri;
        if (mRequest != null) {
            // 删除请求参数中随机时间和参数加密部分，避免cacheKey总是随机生成，无法替换之前的cache
            mRequest.remove("timestamp");
            mRequest.remove("sgin");
            key += mRequest.toString();
        }
        return key;
    }


    /**
     * 判断网络连接状态
     * @param context
     * @return 整形值
     */
    public static int checkState(Context context) {
        // Returns CONNECTION_NO when the context, the connectivity service or an active connected
        // network is missing. A connected WiFi network gives CONNECTION_HOME, and any other
        // connected type gives CONNECTION_OUTSIDE.
        int netStatus = CONNECTION_NO;

        if (null == context) {
            return netStatus;
        }

        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null == conn) {
            return netStatus;
        }

        NetworkInfo info = conn.getActiveNetworkInfo();

        if (null != info && info.isAvailable() && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiManager.getConnectionInfo();
                netStatus = CONNECTION_HOME;

            } else {
                netStatus = CONNECTION_OUTSIDE;
            }
        } else {
            netStatus = CONNECTION_NO;
        }

        return netStatus;
    }



}
