/*
 * Shows the two actions a shop can take on a confirmed order, cancelling it or marking it sent,
 * and hides either button according to the order given to setOrderInfo. Each button opens a
 * confirmation dialog whose OK handler calls actionOrder with "cancel" or "send" and logs an
 * analytics event. actionOrder posts the order action with the session token, the order id and the
 * user's shop id. On a successful reply the hosting activity, if still attached, gets
 * REFLESH_RESULT_OK and is finished; otherwise the server's message is shown.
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

public class ConfirmedOrderFragment extends Fragment {
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected AppSession session = AppSession.getInstance();
	
	protected OrderEntity info;
	protected Button cancleButton;
	protected Button submitButton;
	
	/**
	 * Result code handed to the hosting activity after a successful cancel or send, just before it
	 * finishes.
	 */
	public static final int REFLESH_RESULT_OK = 1020;
	
	View mView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so initView runs again on the same
		// widgets and its listeners replace the earlier ones.
		if(mView == null){
			mView = inflater.inflate(R.layout.fragment_order_confirmed, container, false);
		}
        initView();
        return mView;
    }
	
	private void initView() {
		cancleButton = (Button) mView.findViewById(R.id.btn_cancel);
		submitButton = (Button) mView.findViewById(R.id.btn_submit_confirm);
		
		// With no order set, both buttons stay visible, so setOrderInfo has to come before the
		// view is created for these checks to act. Any non-zero refund status hides the send
		// button, and online payment hides the cancel button.
		if (null != info && info.getRefund_status() != 0) {
			submitButton.setVisibility(View.GONE);
		}
		if (null != info && info.getPayment_type() == Constants.ORDER_PAYMENT_ONLINE) {
			cancleButton.setVisibility(View.GONE);
		}
		
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrder();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendOrder();
			}
		});
	}
	
	public void setOrderInfo(OrderEntity info) {
		this.info = info;
	}
	
	protected void cancelOrder() {
		ConfirmDialog confirm = new ConfirmDialog(getActivity());
		confirm.setMsg("确认要取消该订单吗？");
		confirm.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View okButton) {
				// The event is logged right after the request is queued, so it counts taps on OK,
				// not successful replies.
				actionOrder("cancel");
				MobclickAgent.onEvent(getActivity(), "order_cancel");
			}
		});
		confirm.show();
	}

	protected void actionOrder(String action) {
		String token = session.getToken();
		Integer orderId = this.info.getOrder_id();
		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newOrderActionRequest(token, orderId, shopId, action);
		Response.Listener<OrderInfoRsp> onSuccess = new Response.Listener<OrderInfoRsp>() {
			@Override
			public void onResponse(OrderInfoRsp rsp) {
				if (rsp.isSuccess()) {
					ToastUtils.markText(getActivity(), "操作成功", Toast.LENGTH_SHORT);
					if (null != getActivity()) {
						getActivity().setResult(REFLESH_RESULT_OK );
						getActivity().finish();
					}
				} else {
					ToastUtils.markText(getActivity(),rsp.getResultMsg(), 1000);
				}
			}
		};
		AppController.customRequest(getActivity(),req, OrderInfoRsp.class, onSuccess, AppController.dErrorListener);
	}
	
	protected void sendOrder() {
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
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
}
