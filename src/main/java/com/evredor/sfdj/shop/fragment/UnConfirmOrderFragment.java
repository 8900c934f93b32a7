/*
 * Shows the action buttons for one order that awaits confirmation: cancel, confirm and send. The
 * host passes the order through setOrderInfo. Each button opens a ConfirmDialog, and its OK calls
 * actionOrder with an action word. actionOrder sends the session token, order id and shop id with
 * that word. On success it sets REFLESH_RESULT_OK on the host activity and finishes it.
 */
package com.evredor.sfdj.shop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.entity.OrderEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.OrderInfoRsp;
import com.evredor.sfdj.shop.ui.ConfirmDialog;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.Constants;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.mobclick.android.MobclickAgent;

/**
 * 待确认的订单Fragment
 */
public class UnConfirmOrderFragment extends Fragment {

    protected ReqFactory reqFactory = ReqFactory.getInstance();
    protected AppSession session = AppSession.getInstance();

    /**
     * actionOrder reads the order id from this field, so it must be set before any button is
     * tapped. initView also reads it to choose which buttons to show, so it should be set before
     * the view is created.
     */
    protected OrderEntity info;

    protected Button cancleButton;
    protected Button confirmButton;
    protected Button submitButton;

    public void setOrderInfo(OrderEntity info) {
        this.info = info;
    }

    View mView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once per instance, but initView runs on every onCreateView, finding
        // the buttons again and replacing their listeners.
        if (mView == null) {

            mView = inflater.inflate(R.layout.fragment_order_unconfirm, container, false);
        }
        initView();

        return mView;
    }

    //初始化页面
    private void initView() {
        cancleButton = (Button)mView.findViewById(R.id.btn_cancel);
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrder();
            }
        });

        confirmButton = (Button)mView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmOrder();
            }
        });

        submitButton = (Button)mView.findViewById(R.id.btn_submit_confirm);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOrder();
            }
        });

        // Orders paid online keep only the cancel button. When info is null or payment is not
        // online, all three buttons stay visible.
        if (info != null && info.getPayment_type() == Constants.ORDER_PAYMENT_ONLINE) {
            confirmButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
    }

    //点击订单取消按钮
    protected void cancelOrder() {
        ConfirmDialog confirm = new ConfirmDialog(getActivity());
        confirm.setMsg("确认要取消该订单吗？");
        confirm.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View okButton) {
                actionOrder("cancel");
                MobclickAgent.onEvent(getActivity(), "order_cancel");
            }
        });
        confirm.show();
    }


    //订单操作（确定，取消，发货）
    protected void actionOrder(String action){
        String token = session.getToken();
        // The order id comes from info and the shop id from the session user, so both must be
        // present before the request is built.
        Integer orderId = info.getOrder_id();
        Integer shopId = session.getUser().getShop_id();

        Request req = reqFactory.newOrderActionRequest(token, orderId, shopId, action);
        Response.Listener<OrderInfoRsp> onSuccess=new Response.Listener<OrderInfoRsp>(){
            @Override
            public void onResponse(OrderInfoRsp rsp) {
                if(rsp.isSuccess()){
                    ToastUtils.markText(getActivity(),"操作成功",Toast.LENGTH_SHORT);
                    // This null check skips setResult and finish when the reply arrives after the
                    // fragment has left its activity.
                    if(getActivity() != null){
                        // The result code tells the activity that opened this screen that the
                        // order changed and its list needs reloading.
                        getActivity().setResult(REFLESH_RESULT_OK);
                        getActivity().finish();
                    }
                }else{
                    ToastUtils.markText(getActivity(), rsp.getResultMsg(),1000);
                }
            }
        };
        AppController.customRequest(getActivity(), req, OrderInfoRsp.class, onSuccess, AppController.dErrorListener);
    }

    //订单确认
    protected void confirmOrder(){
        ConfirmDialog confirm = new ConfirmDialog(getActivity());
        confirm.setMsg("确认要确认该订单吗？");
        confirm.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View okButton) {
                actionOrder("confirm");
                MobclickAgent.onEvent(getActivity(), "order_confirm");
            }
        });
        confirm.show();
    }

    //订单发货
    protected void sendOrder(){
        ConfirmDialog confirm = new ConfirmDialog(getActivity());
        confirm.setMsg("确认要发货该订单吗？");
        confirm.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View okButton) {
                actionOrder("send");
                MobclickAgent.onEvent(getActivity(), "order_send");
            }
        });
        confirm.show();
    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    /**
     * This is the result code set on the host activity after any successful cancel, confirm or
     * send.
     */
    public static final int REFLESH_RESULT_OK = 1020;
}
