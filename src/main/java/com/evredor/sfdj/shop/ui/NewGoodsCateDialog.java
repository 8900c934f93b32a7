/*
 * Dialog for entering a new goods category name: the layout supplies OK and cancel buttons, a name
 * field and a title, and the caller supplies the click listeners. OK only forwards to okListener,
 * so the caller reads mEditText and dismisses the dialog itself. Cancel, by button or by back key,
 * calls cancelListener and then dismisses.
 */
package com.evredor.sfdj.shop.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evredor.sfdj.shop.util.StringUtils;

/**
 * 新建商品分类弹出窗口
 * 
 */
public class NewGoodsCateDialog extends Dialog implements DialogInterface.OnCancelListener,
		View.OnClickListener {
	/**
	 * A value of -1 means no layout was given; onCreate then falls back to the default category
	 * layout.
	 */
	private int layoutId = -1;
	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;
	public EditText mEditText;
	String titleName = "";
	public TextView titleView;

	public NewGoodsCateDialog(int mLayoutId, Context context) {
		super(context);
		layoutId = mLayoutId;
		setOnCancelListener(this);
		// Requested in the constructor because a window feature must be set before setContentView
		// runs in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public NewGoodsCateDialog(Context context) {
		super(context);
		setOnCancelListener(this);
	}

	public NewGoodsCateDialog(Context context, int theme) {
		super(context, theme);
		setOnCancelListener(this);
	}

	public NewGoodsCateDialog(Context context, View.OnClickListener okListener,
			View.OnClickListener cancelListener) {
		// Unlike the other constructors, this one does not register onCancel, so a back-key cancel
		// does not reach cancelListener.
		super(context);
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (layoutId == -1) {
			layoutId = R.layout.dialog_goods_cate_add;
		}
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		// Touches outside do not cancel the dialog; the back key still can.
		setCanceledOnTouchOutside(false);
		initView();
	}

	/**
	 * 初始化成员变量和方法
	 */
	private void initView() {
		findViewById(R.id.bt_ok).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.et_cate_name);
		titleView = (TextView) findViewById(R.id.tv_title);
		// titleName is read only here, during first creation, so setTitleName must be called
		// before the dialog is first shown to have any effect.
		if (!StringUtils.isEmpty(titleName)) {
			titleView.setText(titleName);
		}

	}

	public void onCancel(DialogInterface dialog) {
		if (cancelListener != null) {
			// Passes the cancel button's view, so the listener sees the same view as it would on a
			// button click.
			cancelListener.onClick(findViewById(R.id.bt_cancel));
		}
		dialog.dismiss();
	}

	public void setTitleName(String name) {
		this.titleName = name;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			if (okListener != null) {
				okListener.onClick(v);
			}
			break;
		case R.id.bt_cancel:
			if (cancelListener != null) {
				cancelListener.onClick(findViewById(R.id.bt_cancel));
			}
			dismiss();
			break;
		default:
			break;
		}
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
