/*
 * Runs the user-name-and-password login screen. The login button and the forgot-password link both
 * go through Click, which either opens the password recovery screen or checks that both fields are
 * filled and calls doLogin. doLogin saves the name, locks the controls through progress and sends
 * the login request. The response applies the same shop-id and shop-status checks before it opens
 * the home screen and finishes the host activity.
 */
package com.evredor.sfdj.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSharedPreferences;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.UserInfoRsp;
import com.evredor.sfdj.shop.ui.FindBackPwdActivity;
import com.evredor.sfdj.shop.ui.HomeActivity;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.mobclick.android.MobclickAgent;

public class LoginPwdFragment extends BaseFragment {

    protected AppSharedPreferences mAppSharedPreferences;
    /**
     * Builds the login request in doLogin.
     */
    protected ReqFactory reqFactory = ReqFactory.getInstance();
    protected EditText etUserName;
    protected EditText etPsw;
    protected TextView tvForgetPsw;
    protected Button btnLogin;
    protected MyApplication app = MyApplication.getInstance();

    /**
     * Set in initView from the host activity's intent extra "pop", which defaults to false when
     * the extra is absent.
     */
    protected boolean pop = false;
    View mView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is reused on later calls, but initView runs each time and refills the
        // name field from preferences.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_login_psw, container, false);
        }

        mAppSharedPreferences = new AppSharedPreferences(getActivity());
        initView();

        return mView;
    }

    protected void initView() {

        etUserName = (EditText) mView.findViewById(R.id.et_login_phone_num);
        etPsw = (EditText) mView.findViewById(R.id.et_login_psw);
        btnLogin = (Button) mView.findViewById(R.id.btn_login);
        tvForgetPsw = (TextView) mView.findViewById(R.id.tv_login_forget_psw);
        // Both listeners forward to Click, which switches on the view id.
        tvForgetPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Click(v);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Click(v);
            }
        });

        pop = getActivity().getIntent().getBooleanExtra("pop", false);

        // Prefills the name field with the name saved by the last doLogin; a null or empty name
        // leaves it as inflated.
        String lastLoginName = mAppSharedPreferences.getLoginName();
        if (null != lastLoginName && !"".equals(lastLoginName)) {
            etUserName.setText(lastLoginName);
        }

    }

    // 所有控件的点击事件
    protected void Click(View view) {

        // Both fields are read on every click, including taps on the forgot-password link, which
        // uses neither.
        String userName = etUserName.getText().toString();
        String psw = etPsw.getText().toString();

        switch (view.getId()) {
            // 忘记密码
            case R.id.tv_login_forget_psw:
                openFindPswActivity();
                break;
            // 登录
            case R.id.btn_login:
                // Only exact emptiness is refused, so a field holding just spaces passes and is
                // sent.
                if (!userName.equals("") && !psw.equals("")) {
                    doLogin(userName, psw);
                    MobclickAgent.onEvent(getActivity(), "click_shop_clogin");
                } else {
                    ToastUtils.markText(getActivity(), R.string.input_cannot_be_null, 1000);
                }
                break;

            default:
                break;
        }
    }

    // 登录
    protected void doLogin(String userName, String psw) {
        // Saved before the request, so the name is prefilled next time even when the login fails.
        mAppSharedPreferences.saveLoginName(userName);

        progress(true);
        Request request = reqFactory.newLoginRequest(userName, psw);
        Response.Listener<UserInfoRsp> onSuccess = new Response.Listener<UserInfoRsp>() {
            @Override
            public void onResponse(UserInfoRsp rsp) {

                if (rsp.isSuccess()) {
                    // 店铺id大于0说明有登录权限
                    Integer shop_id = rsp.getUserinfo().getShop_id();
                    // Example: shop id 0 shows the no-shop toast, a positive id with status false
                    // shows the awaiting-review toast, and only a positive id with status true
                    // logs in.
                    if (shop_id > 0) {
                        // 审核状态 true 通过 ，false 不通过
                        if (rsp.getUserinfo().isShop_status()) {
                            loginSuccess(rsp);
                            app.pushAddClientId();
                            Intent intent = new Intent(getActivity(), HomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();

                        }
                        else {
                            ToastUtils.markText(getActivity(), "该账号还没审核通过,请耐心等待!", 1000);
                        }

                    }
                    else {
                        ToastUtils.markText(getActivity(), "该账号没有权限登录,请先申请店铺!", 1000);
                    }
                    // Restores the controls after either refused-shop toast so the user can try
                    // again.
                    progress(false);
                }
                else {
                    progress(false);
                    app.pushDeleteClientId();
                    ToastUtils.markText(getActivity(), rsp.getResultMsg(), 1000);
                }
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport error only restores the controls and logs the message; nothing is
                // shown to the user.
                progress(false);
                Log.d("10fen", String.valueOf(volleyError.getMessage()));
            }
        };
        AppController.customRequest(getActivity(), request, UserInfoRsp.class, onSuccess, onError);

    }

    // 打开找回密码
    protected void openFindPswActivity()
    {
        // The recovery screen is started without finishing this activity, so the login screen
        // stays underneath it.
        Intent intent = new Intent(getActivity(), FindBackPwdActivity.class);
        getActivity().startActivity(intent);

    }

    // 更改按钮状态和禁用按钮
    protected void progress(boolean isProgress) {
        if (isProgress) {
            // The forgot-password link is disabled together with the login button while a request
            // is pending, and the two are enabled again together.
            tvForgetPsw.setEnabled(false);
            btnLogin.setEnabled(false);
            btnLogin.setBackgroundResource(R.drawable.selector_btn_green_disable);
            btnLogin.setText(R.string.login_is_login);
        }
        else {
            tvForgetPsw.setEnabled(true);
            btnLogin.setEnabled(true);
            btnLogin.setBackgroundResource(R.drawable.selector_btn_green);
            btnLogin.setText(R.string.login_login);
        }
    }
}
