/*
 * Last step of password recovery: the user types the new password twice, and once both are
 * non-empty and equal it is sent with the phone number and verification code held in
 * FindBackPwdActivity's static fields. A successful reply finishes the hosting activity and asks
 * the user to log in again. A failed reply shows the server's message, and network errors go to
 * the shared dErrorListener.
 */
package com.evredor.sfdj.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.ui.FindBackPwdActivity;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.ToastUtils;

public class FindPwdRsetPswFragment extends BaseFragment {
	protected EditText etNewPsw;
	protected EditText etReNewPsw;
	protected Button btnChange;
	
	View mView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mView == null){
			mView = inflater.inflate(R.layout.fragment_find_psw_reset, container, false);
		}
        initView();
        return mView;
    }
	

	private void initView() {
		etNewPsw = (EditText) mView.findViewById(R.id.et_new_psw);
		etReNewPsw = (EditText) mView.findViewById(R.id.et_re_new_psw);
		btnChange = (Button) mView.findViewById(R.id.btn_change);
		btnChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Click(v);
			}
		});
	}

	/**
	 * Dispatches on the view id; only the change button is wired to it.
	 */
	protected void Click(View view) {
		switch (view.getId()) {
		case R.id.btn_change:
			String newPsw = etNewPsw.getText().toString();
			String reNewPsw = etReNewPsw.getText().toString();
			if (newPsw.equals("") || reNewPsw.equals("")) {
				ToastUtils.markText(getActivity(), R.string.input_cannot_be_null,1000);
				break;
			}
			// Example: "abc123" and "abc124" are both non-empty but differ, so the mismatch toast
			// shows and no request is sent.
			if (!newPsw.equals(reNewPsw)) {
				ToastUtils.markText(getActivity(), R.string.the_psw_not_the_same,1000);
				break;
			}
			// The phone number and code come from FindBackPwdActivity, not from this fragment's
			// inputs, so they must be set there before this step is shown.
			doResetPsw(FindBackPwdActivity.phoneNum, newPsw, FindBackPwdActivity.code);
			break;

		default:
			break;
		}
	}
	
	protected void doResetPsw(String phoneNum, String password, String code) {
		Request request = reqFactory.newFindPswResetPswRequest(phoneNum, password, code);
		Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
			@Override
			public void onResponse(Rsp rsp) {
				if (rsp.isSuccess()) {
					getActivity().finish();
					ToastUtils.markText(getActivity(), R.string.please_re_login,1000);
				} else {
					ToastUtils.markText(getActivity(), rsp.getResultMsg(), 1000);
				}
			}
		};
		AppController.customRequest(getActivity(), request, Rsp.class, onSuccess, AppController.dErrorListener);
	}
	
	/**
	 * While submitting, the button is disabled and shows a busy label; afterwards it is enabled
	 * again with the find_modifi label.
	 */
	protected void progress(boolean isProgress) {
		if (isProgress) {
			btnChange.setEnabled(false);
			btnChange.setBackgroundResource(R.drawable.selector_btn_green_disable);
			btnChange.setText(R.string.is_submitting);
		} else {
			btnChange.setEnabled(true);
			btnChange.setBackgroundResource(R.drawable.selector_btn_green);
			btnChange.setText(R.string.find_modifi);
		}
	}
}
