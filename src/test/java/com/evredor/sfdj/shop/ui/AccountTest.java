/*
 * Drives the account flows through Device taps and typing against ApiServer: code login, password
 * recovery, password change, logout, feedback and leaving with two back presses. Checks cover
 * toasts, the top activity, AppSession's login state and what the server stored. Each test starts
 * from AppRun's reset server and fresh process. server.lastCode supplies the SMS code a user would
 * receive, while server.down and server.late make the server fail or answer late.
 */
package com.evredor.sfdj.shop.ui;

import android.widget.TextView;

import com.evredor.sfdj.shop.AppRun;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.AppSharedPreferences;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import stubs.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account jobs: code login, find back password, change password, logout, feedback, back twice to leave. */
public class AccountTest extends AppRun {

    /**
     * A code that surely differs from the real one: "111111" when the real code is "000000",
     * otherwise "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * First view with that id name, read as a TextView; buttons are TextViews, so their label and
     * enabled state can be read too.
     */
    private TextView view(String id) {
        return (TextView) device.find(id, 0);
    }

    @Test
    public void codeLoginOpensHome() {
        device.launch();
        device.tap("rb_code_login");
        device.type("et_login_phone_num", PHONE);
        // Tapping tv_voice also sends a code, after which the code button counts down, showing
        // e.g. "59s后重新获取" (the pattern accepts 50 to 59 seconds).
        device.tap("tv_voice");
        assertEquals("验证码已发送，请注意查收", device.lastToast());
        String code = server.lastCode(PHONE);
        assertTrue(view("btn_get_validate").getText().toString().matches("5\\ds后重新获取"));

        // A wrong code is refused with a toast, yet the countdown and the sent code stay valid, so
        // typing the right code then logs in.
        device.type("et_login_validate", wrong(code));
        device.tap("btn_login");
        assertEquals("验证码错误或已过期", device.lastToast());
        assertFalse(view("btn_get_validate").isEnabled());   // still counting down
        device.type("et_login_validate", code);
        device.tap("btn_login");
        assertTrue(device.top() instanceof HomeActivity);
        assertTrue(AppSession.getInstance().isLogin());
    }

    @Test
    public void codeLoginRefusals() {
        device.launch();
        device.tap("rb_code_login");
        // A malformed number and an unregistered one get different toasts, and for the
        // unregistered number the server keeps no code.
        device.type("et_login_phone_num", "12345");
        device.tap("btn_get_validate");
        assertEquals("请输入正确的手机号码", device.lastToast());
        device.type("et_login_phone_num", "13900000009");
        device.tap("btn_get_validate");
        assertEquals("该手机还没注册", device.lastToast());
        assertNull(server.lastCode("13900000009"));

        // the corrected phone: a shop not yet approved
        device.type("et_login_phone_num", "13800000002");
        device.tap("btn_get_validate");
        device.type("et_login_validate", server.lastCode("13800000002"));
        device.tap("btn_login");
        assertEquals("该账号还没审核通过,请耐心等待!", device.lastToast());
        assertTrue(device.top() instanceof LoginActivity);
        assertFalse(AppSession.getInstance().isLogin());
        // After 60000 ms of device time the countdown is over and the button is enabled again with
        // its original label.
        device.pass(60000);
        assertTrue(view("btn_get_validate").isEnabled());
        assertEquals("获取验证码", view("btn_get_validate").getText().toString());
    }

    @Test
    public void codeButtonsComeBackAfterTheServerFails() {
        device.launch();
        device.tap("rb_code_login");
        device.type("et_login_phone_num", PHONE);
        // While the server is down the button must come back enabled, not stay stuck in a
        // countdown, so a later tap still sends a code.
        server.down(true);
        device.tap("btn_get_validate");   // the registration check fails
        assertTrue(view("btn_get_validate").isEnabled());
        server.down(false);
        device.tap("btn_get_validate");
        assertEquals("验证码已发送，请注意查收", device.lastToast());

        device.tap("rb_psw_login");
        device.tap("tv_login_forget_psw");
        device.type("et_login_phone_num", PHONE);
        device.tap("btn_get_validate");
        device.type("et_login_validate", server.lastCode(PHONE));
        // Failing the code check must leave btn_next enabled; once the server is back, the same
        // tap reaches the new-password step.
        server.down(true);
        device.tap("btn_next");   // the code check fails
        assertTrue(view("btn_next").isEnabled());
        server.down(false);
        device.tap("btn_next");
        assertTrue(view("et_new_psw").isShown());
    }

    @Test
    public void leavingBeforeTheAnswerKeepsTheAppRunning() {
        device.launch();
        // server.late makes answers arrive after the screen is closed; the app must survive those
        // late callbacks and still show LoginActivity.
        server.late(300);
        for (String button : new String[] {"btn_get_validate", "btn_next"}) {
            device.tap("tv_login_forget_psw");
            device.type("et_login_phone_num", PHONE);
            // String.valueOf types "null" when lastCode has no code, so the field is filled either
            // way.
            device.type("et_login_validate", String.valueOf(server.lastCode(PHONE)));
            view(button).performClick();   // and back at once, before the answer
            device.back();
            assertTrue(device.top() instanceof LoginActivity);
        }
    }

    @Test
    public void foundBackPasswordReplacesTheOldOne() {
        device.launch();
        device.tap("tv_login_forget_psw");
        assertTrue(device.top() instanceof FindBackPwdActivity);
        device.type("et_login_phone_num", PHONE);
        device.tap("btn_get_validate");
        String code = server.lastCode(PHONE);
        device.type("et_login_validate", wrong(code));
        device.tap("btn_next");
        assertEquals("验证码错误或已过期", device.lastToast());
        assertFalse(view("btn_get_validate").isEnabled());
        device.type("et_login_validate", code);
        device.tap("btn_next");

        // Mismatched new passwords are refused before anything is reset; once they match, the app
        // returns to LoginActivity.
        device.type("et_new_psw", "newpass_1");
        device.type("et_re_new_psw", "newpass_2");
        device.tap("btn_change");
        assertEquals("两次输入的密码不一致", device.lastToast());
        device.type("et_re_new_psw", "newpass_1");
        device.tap("btn_change");
        assertEquals("密码已重置，请重新登录", device.lastToast());
        assertTrue(device.top() instanceof LoginActivity);

        // After recovery the old password is refused and only newpass_1 logs in.
        device.type("et_login_phone_num", PHONE);
        device.type("et_login_psw", PASSWORD);
        device.tap("btn_login");
        assertEquals("用户名或密码错误", device.lastToast());
        device.type("et_login_psw", "newpass_1");
        device.tap("btn_login");
        assertTrue(device.top() instanceof HomeActivity);
    }

    @Test
    public void changedPasswordEndsTheSession() {
        login();
        device.tap("tabText", 2);
        device.tap("rl_password_edit");
        // Checks come in this order: mismatch of the two new fields, then length ("new-1" has 5
        // characters, under the 6 to 32 allowed), then the current password against the server.
        device.type("et_curr_pwd", "wrong_1");
        device.type("et_new_pwd", "newpass_1");
        device.type("et_new_pwd2", "newpass_2");
        device.tap("bt_ok");
        assertEquals("两次输入密码不一致,请重新输入", device.lastToast());
        device.type("et_new_pwd", "new-1");
        device.type("et_new_pwd2", "new-1");
        device.tap("bt_ok");
        assertEquals("密码长度最少6个字符,最多32个字符.", device.lastToast());
        device.type("et_new_pwd", "newpass_1");
        device.type("et_new_pwd2", "newpass_1");
        device.tap("bt_ok");
        assertEquals("原密码不正确", device.lastToast());
        assertTrue(device.top() instanceof ChangePasswordActivity);

        // Only the current password is retyped; both new fields still hold newpass_1 from the step
        // before.
        device.type("et_curr_pwd", PASSWORD);
        device.tap("bt_ok");
        // A successful change ends the session and returns to LoginActivity, where only the
        // password is typed before logging in again.
        assertTrue(device.top() instanceof LoginActivity);
        assertFalse(AppSession.getInstance().isLogin());
        device.type("et_login_psw", "newpass_1");
        device.tap("btn_login");
        assertTrue(device.top() instanceof HomeActivity);
    }

    @Test
    public void changePasswordButtonComesBackWhenTheServerFails() {
        login();
        device.tap("tabText", 2);
        device.tap("rl_password_edit");
        device.type("et_curr_pwd", PASSWORD);
        device.type("et_new_pwd", "newpass_1");
        device.type("et_new_pwd2", "newpass_1");
        // With the server down the OK button must be enabled again and show its original "确定"
        // label.
        server.down(true);
        device.tap("bt_ok");
        assertTrue(view("bt_ok").isEnabled());
        assertEquals("确定", view("bt_ok").getText().toString());
    }

    @Test
    public void logoutEndsTheTokenOnTheServer() {
        login();
        String token = AppSession.getInstance().getToken();
        device.tap("tabText", 2);
        device.tap("btn_logout");
        // Cancelling the confirm dialog keeps HomeActivity and the session; only bt_ok logs out.
        device.tap("bt_cancel");
        assertTrue(device.top() instanceof HomeActivity);
        device.tap("btn_logout");
        device.tap("bt_ok");
        assertTrue(device.top() instanceof LoginActivity);
        assertFalse(AppSession.getInstance().isLogin());
        // Logout must also leave the server with no client ids for the phone.
        assertTrue(server.clientIds(PHONE).isEmpty());

        // the old token, put back on the phone, is refused
        new AppSharedPreferences(Device.app()).save_token(token);
        new AppSharedPreferences(Device.app()).save_loginTime(System.currentTimeMillis());
        newProcess();
        device.launch();
        assertTrue(device.top() instanceof LoginActivity);
        assertTrue(device.lastToast().startsWith("登录失败："));
    }

    @Test
    public void feedbackIsStoredWithTheAccount() {
        login();
        device.tap("tabText", 2);
        device.tap("rl_feedback");
        // An empty message is refused and FeedbackActivity stays open; a filled one is stored once
        // with its description, phone and email.
        device.tap("bt_submit");
        assertEquals("请填写反馈内容", device.lastToast());
        assertTrue(device.top() instanceof FeedbackActivity);
        device.type("et_msg", "希望增加夜间提醒");
        device.type("et_phone", "13912345678");
        device.type("et_email", "shop@example.com");
        device.tap("bt_submit");
        assertEquals("感谢您的反馈,我们会尽快处理", device.lastToast());
        assertTrue(device.top() instanceof HomeActivity);
        List<Map<String, Object>> stored = server.feedback(PHONE);
        assertEquals(1, stored.size());
        assertEquals("希望增加夜间提醒", stored.get(0).get("description"));
        assertEquals("13912345678", stored.get(0).get("phone"));
        assertEquals("shop@example.com", stored.get(0).get("email"));
    }

    @Test
    public void backTwiceSoonLeavesTheApp() {
        device.launch();
        device.back();
        assertEquals("再按一次退出程序", device.lastToast());
        assertTrue(device.top() instanceof LoginActivity);
        device.back();
        assertNull(device.top());

        login();
        device.back();
        device.pass(3000);
        device.back();
        assertEquals(3, device.toasts().stream().filter("再按一次退出程序"::equals).count());
        assertTrue(device.top() instanceof HomeActivity);
        device.back();
        assertNull(device.top());
    }
}
