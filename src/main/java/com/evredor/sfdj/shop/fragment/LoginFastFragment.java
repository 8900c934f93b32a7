/*
 * Runs the phone-and-code login screen for a shop account. Tapping the code button or the voice
 * link first sends the server's registration query, and only a registered number goes on to
 * getValidate. The login button sends the phone and code to the code-login request. A login is
 * accepted only for an account with a positive shop id and an approved shop status, after which
 * the home screen opens and the host activity finishes. progress and the registration callbacks
 * share the code button's enabled state, and progress also reads the voice link's enabled state.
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
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.UserInfoRsp;
import com.evredor.sfdj.shop.ui.HomeActivity;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.mobclick.android.MobclickAgent;

/**
 * The fragment is the click listener for the code button, the login button and the voice link, and
 * onClick tells them apart by view id.
 */
public class LoginFastFragment extends BaseFragment implements View.OnClickListener {

    protected EditText etPhoneNum;
    protected EditText etValidate;
    protected Button btnGetValidate;
    protected Button btnLogin;
    protected AppSharedPreferences mAppSharedPreferences;
    protected TextView tvGetVoiceCode;
    /**
     * Overwritten from the phone field on every click; doLogin and isNumberHadRegister take their
     * own parameter of the same name instead.
     */
    private String phoneNum;
    protected String verCodeBtnText;

    /**
     * Used to add the push client id after an accepted login and to remove it after a refused one.
     */
    protected MyApplication app = MyApplication.getInstance();
    View mView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, but initView still runs each time,
        // so listeners are bound again and the phone field is refilled from the stored name.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_login_faster, container, false);
        }

        // The preferences must exist before initView, which reads the last saved login name from
        // them.
        mAppSharedPreferences = new AppSharedPreferences(getActivity());
        initView();

        return mView;
    }

    private void initView() {

        etPhoneNum = (EditText) mView.findViewById(R.id.et_login_phone_num);
        etValidate = (EditText) mView.findViewById(R.id.et_login_validate);
        btnGetValidate = (Button) mView.findViewById(R.id.btn_get_validate);
        btnLogin = (Button) mView.findViewById(R.id.btn_login);
        tvGetVoiceCode = (TextView) mView.findViewById(R.id.tv_voice);

        verCodeBtnText = getString(R.string.login_after_resend);
        btnGetValidate.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvGetVoiceCode.setOnClickListener(this);

        // Prefills the phone field with the name saved by the last doLogin; a null or empty name
        // leaves the field as inflated.
        String lastLoginName = mAppSharedPreferences.getLoginName();
        if (null != lastLoginName && !"".equals(lastLoginName)) {
            etPhoneNum.setText(lastLoginName);
        }
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, even for the two controls that need only the phone
        // number.
        phoneNum = etPhoneNum.getText().toString();
        String validate = etValidate.getText().toString();
        switch (v.getId()) {

            // 获取验证码
            case R.id.btn_get_validate:
                // The button is disabled before the registration check so repeated taps don't
                // start more requests. An unregistered phone or a failed request enables it again.
                if (validatePhoneNum(phoneNum)) {
                    // 按钮不可用
                    btnGetValidate.setEnabled(false);
                    // 先查询是否已注册
                    boolean isVoice = false;
                    isNumberHadRegister(phoneNum, isVoice);
                } else {
                    ToastUtils.markText(getActivity(), R.string.input_not_legall, 1000);
                }
                break;

            // 登录
            case R.id.btn_login:
                // Login only checks that both fields are non-empty and skips validatePhoneNum, so
                // the number's format is left to the server.
                if (!phoneNum.equals("") && !validate.equals("")) {
                    doLogin(phoneNum, validate);
                    // The analytics event is logged when the request is sent, whatever its
                    // outcome.
                    MobclickAgent.onEvent(getActivity(), "click_shop_clogin");
                } else {
                    ToastUtils.markText(getActivity(), R.string.input_cannot_be_null, 1000);
                }
                break;

            // 获取语音验证码
            case R.id.tv_voice:
                // Same path as the code button except that isVoice is true, which makes the
                // registered branch send type 2 instead of 1.
                if (validatePhoneNum(phoneNum)) {
                    // 按钮不可用
                    btnGetValidate.setEnabled(false);
                    boolean isVoice = true;
                    isNumberHadRegister(phoneNum, isVoice);
                } else {
                    ToastUtils.markText(getActivity(), R.string.input_not_legall, 1000);
                }
                break;

            default:
                break;
        }

    }

    // 快速登录
    protected void doLogin(String phoneNum, String validate) {
        // The name is saved before the request, so it is prefilled next time even if this login
        // fails.
        mAppSharedPreferences.saveLoginName(phoneNum);

        // Both buttons stay disabled while the request is pending. Every response path calls
        // progress(false), unless the user has left the screen.
        progress(true);
        Request request = reqFactory.newCodeLoginRequest(phoneNum, validate);
        Response.Listener<UserInfoRsp> onSuccess = new Response.Listener<UserInfoRsp>() {
            @Override
            public void onResponse(UserInfoRsp rsp) {
                // The user may have left the screen before the answer came.
                if (!isAdded()) {
                    return;
                }
                if (rsp.isSuccess()) {
                    // 店铺id大于0说明有登录权限
                    Integer shop_id = rsp.getUserinfo().getShop_id();
                    // Example: shop id 0 shows the no-shop toast, shop id 5 with status false
                    // shows the awaiting-review toast, and only shop id 5 with status true logs
                    // in.
                    if (shop_id > 0) {
                        // 审核状态 true 通过 ，false 不通过
                        if (rsp.getUserinfo().isShop_status()) {
                            // loginSuccess gets the whole response before the push client id is
                            // added and the home screen starts.
                            loginSuccess(rsp);
                            app.pushAddClientId();
                            Intent intent = new Intent(getActivity(), HomeActivity.class);
                            startActivity(intent);
                            // The login screen's activity is finished, so it does not stay under
                            // the home screen.
                            getActivity().finish();
                        }
                        else {
                            ToastUtils.markText(getActivity(), "该账号还没审核通过,请耐心等待!", 1000);
                        }

                    }
                    else {
                        ToastUtils.markText(getActivity(), "该账号没有权限登录,请先申请店铺!", 1000);
                    }

                    // Reached for both refused-shop cases, so the buttons come back for another
                    // try.
                    progress(false);
                }
                else {
                    // A failed result removes the push client id and shows the server's own
                    // message.
                    app.pushDeleteClientId();
                    ToastUtils.markText(getActivity(), rsp.getResultMsg(), 1000);
                    progress(false);
                }
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport error only restores the buttons and logs the message; no toast is
                // shown.
                progress(false);
                Log.d("10fen", String.valueOf(volleyError.getMessage()));
            }
        };
        AppController.customRequest(getActivity(), request, UserInfoRsp.class, onSuccess, onError);
    }

    // 查询账号是否已注册
    protected void isNumberHadRegister(final String phoneNum, final boolean isVoice) {
        // The registration answer decides whether a code is requested at all.
        Request request = reqFactory.newIsRegisterRequest(phoneNum);
        Response.Listener<UserInfoRsp> onSuccess = new Response.Listener<UserInfoRsp>() {
            @Override
            public void onResponse(UserInfoRsp rsp) {

                // Result code 0 means not registered and 1 means registered. Any other code is a
                // refusal: its message is shown and the button enabled again.
                if (rsp.getResultCode() == 0) {
                    // 未注册
                    btnGetValidate.setEnabled(true);
                    ToastUtils.markText(getActivity(), "该手机还没注册", 1000);
                }
                else if (rsp.getResultCode() == 1) {
                    // 已注册
                    if (isVoice) {
                        // The voice link passes type 2 and the code button type 1; both calls hand
                        // getValidate the code button and the voice link. The code button stays
                        // disabled on this branch, since only the other branches enable it again.
                        getValidate(phoneNum, btnGetValidate, "public", 2, tvGetVoiceCode);
                    }
                    else {
                        getValidate(phoneNum, btnGetValidate, "public", 1, tvGetVoiceCode);
                    }
                }
                else {
                    btnGetValidate.setEnabled(true);
                    ToastUtils.markText(getActivity(), rsp.getResultMsg(), 1000);
                }
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Enables the button again so the user can retry, then hands the error to the
                // shared listener in AppController.
                btnGetValidate.setEnabled(true);
                AppController.dErrorListener.onErrorResponse(volleyError);
            }
        };
        AppController.customRequest(getActivity(), request, UserInfoRsp.class, onSuccess,
                onError);
    }

    /**
     * true disables both buttons and shows the logging-in text; false restores them (the code
     * button only when no countdown runs: the voice link is disabled while one does).
     */
    protected void progress(boolean isProgress) {
        if (isProgress) {
            btnGetValidate.setEnabled(false);
            btnGetValidate.setBackgroundResource(R.drawable.selector_btn_black_disable);
            btnLogin.setEnabled(false);
            btnLogin.setBackgroundResource(R.drawable.selector_btn_green_disable);
            btnLogin.setText(R.string.login_is_login);
        }
        else {
            // Example: if the voice link is disabled when a login ends, the code button stays
            // disabled even though its background returns to the normal drawable.
            btnGetValidate.setEnabled(tvGetVoiceCode.isEnabled());
            btnGetValidate.setBackgroundResource(R.drawable.selector_btn_black);
            btnLogin.setEnabled(true);
            btnLogin.setBackgroundResource(R.drawable.selector_btn_green);
            btnLogin.setText(R.string.login_login);
        }
    }
}
