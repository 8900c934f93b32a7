/*
 * Two-button confirmation dialog showing one message. Set the message and listeners before show(),
 * because onCreate copies msg into tv_msg when the dialog is built. OK runs the ok listener and
 * then dismisses. Cancel, the back key or cancel() run the cancel listener and then dismiss.
 */
package com.evredor.sfdj.shop.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ConfirmDialog extends Dialog implements DialogInterface.OnCancelListener,
		View.OnClickListener {

	/**
	 * The supplied layout must contain bt_ok, bt_cancel and tv_msg, since initView looks them up.
	 */
	public ConfirmDialog(int mLayoutId, Context context) {
		super(context);
		layoutId = mLayoutId;
		setOnCancelListener(this);
	}

	public ConfirmDialog(Context context) {
		super(context);
		setOnCancelListener(this);
	}

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		setOnCancelListener(this);
	}

	public ConfirmDialog(Context context, String msg, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(context);
		this.okListener = okListener;
		this.cancelListener = cancelListener;
		this.msg = msg;
		setOnCancelListener(this);
	}

	private String msg;// 确认框提示信息
	private View.OnClickListener okListener, cancelListener;// 确认、取消两个按钮事件
	/**
	 * -1 means no custom layout; onCreate then uses dialog_confirm.
	 */
	private int layoutId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (layoutId == -1) {
			layoutId = R.layout.dialog_confirm;// 确认框布局
		}
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		this.setCanceledOnTouchOutside(false);// 点击屏幕不消失
		initView();
	}

	private void initView() {
		findViewById(R.id.bt_ok).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		TextView msgView = (TextView) findViewById(R.id.tv_msg);
		msgView.setText(msg);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (cancelListener != null) {
			// The cancel listener receives the cancel button view, the same as on a button tap.
			cancelListener.onClick(findViewById(R.id.bt_cancel));
		}
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			if (cancelListener != null) {
				cancelListener.onClick(findViewById(R.id.bt_cancel));
			}
			dismiss();
			break;
		case R.id.bt_ok:
			// With no ok listener set, tapping OK leaves the dialog open.
			if (okListener != null) {
				okListener.onClick(v);
				dismiss();
			}
			break;
		}
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public View.OnClickListener getOkListener() {
		return okListener;
	}

	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
	}

	public View.OnClickListener getCancelListener() {
		return cancelListener;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

}
