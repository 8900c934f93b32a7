/*
 * Handles push broadcasts by their integer action extra. Action 10001 decodes a byte payload as
 * JSON into a DataEntity and, for type "order", hands title, content and order_id to
 * MediaPlayerUtil.showOrderNotification. Action 10002 stores the delivered client id in
 * AppSession, then calls pushAddClientId. Any other action is ignored. goTargetView opens the
 * order detail screen using the context saved by an earlier onReceive on this instance.
 */
package com.evredor.sfdj.shop.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.entity.DataEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.ui.OrderDetailActivity;
import com.evredor.sfdj.shop.util.MediaPlayerUtil;

import java.util.Map;

/**
 * DESC: 推送数据接收器
 */
public class PushDataReceiver extends BroadcastReceiver {

    /**
     * Set on each onReceive and read by goOrderDetailView. It is null until the first broadcast
     * arrives.
     */
    protected Context context;
    protected MyApplication app = MyApplication.getInstance();
    protected ReqFactory reqFactory = ReqFactory.getInstance();
    AppSession appSession = AppSession.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        Log.d("10fen", "onReceive() action=" + bundle.getInt("action"));
        // getInt yields 0 when the bundle has no action entry, which falls to the default case.
        switch (bundle.getInt("action")) {
            case 10001:  //接收透传内容
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    Log.d("10fen", "透传内容信息:" +data);
                    Gson gson = new Gson();
                    // Gson throws JsonSyntaxException on malformed JSON. A null result is skipped
                    // by the check below.
                    DataEntity dataEntity = gson.fromJson(data,DataEntity.class);
                    if (dataEntity != null)
                    {
                        // Values are cast to String below, so a non-string value under order_id,
                        // title or content throws ClassCastException. An absent key gives null.
                        Map<String,Object> dataMap = DataEntity.urlDataToMap(dataEntity.getData());
                        String type = dataEntity.getType();
                        //订单
                        if("order".equals(type))
                        {
                            String orderId = (String)dataMap.get("order_id");
                            String title=(String)dataMap.get("title");
                            String content=(String)dataMap.get("content");
                            Log.d("10fen", "透传内容信息订单ID:" + orderId);
                            MediaPlayerUtil.showOrderNotification(title, content, orderId, context);
                        }

                    }

                }

                break;

            case 10002: //注册ClientId
                String cid = bundle.getString("clientid");
                Log.d("10fen", "clientid=clientid");
                appSession.setPushClientId(cid);
                app.pushAddClientId();
                break;

            default:
                break;
        }

    }

    /**
     * 跳转相应界面
     * @param dataEntity
     */
    public void goTargetView(DataEntity dataEntity)
    {       Map<String,Object> dataMap = DataEntity.urlDataToMap(dataEntity.getData());
        // Parses the data the same way as the order branch of onReceive, but opens
        // OrderDetailActivity instead of showing a notification. Any other type does nothing.
        String type = dataEntity.getType();
        //订单
        if("order".equals(type))
        {
            String orderId = (String)dataMap.get("order_id");
            goOrderDetailView(orderId);
        }
    }


    /**
     * 跳转到订单详情界面
     * @param order_id
     */
    private void goOrderDetailView(String order_id){
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderId", order_id);
        // This flag is needed because the receiver's context is not an Activity. Starting an
        // activity from such a context without it throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }
}
