/*
 * Covers how the app reaches a session at start: password login on LoginActivity, and a stored
 * token used by a new process. That token may be restored, renewed when eight days old, fail while
 * the server is down, or be refused. Tests that restart first log in and delete the cached user
 * file, so the user must come back from the server. They then call newProcess before launching
 * again, and each checks the top screen, the toasts and AppSession.
 */
package com.evredor.sfdj.shop.ui;

import android.content.ContextWrapper;

import com.evredor.sfdj.shop.AppRun;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.AppSharedPreferences;
import com.evredor.sfdj.shop.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppRun {

    @Test
    public void passwordLoginOpensHome() {
        device.launch();
        assertTrue(device.top() instanceof LoginActivity);
        device.tap("btn_login");
        // Tapping login with empty fields is refused with a toast.
        assertEquals("输入不能为空", device.lastToast());
        device.type("et_login_phone_num", PHONE);
        device.type("et_login_psw", "wrong_1");
        device.tap("btn_login");
        assertEquals("用户名或密码错误", device.lastToast());
        assertTrue(device.top() instanceof LoginActivity);

        device.type("et_login_psw", PASSWORD);
        device.tap("btn_login");
        assertTrue(device.top() instanceof HomeActivity);
        assertNotNull(AppSession.getInstance().getToken());
        assertNotNull(AppSession.getInstance().getUser());
        // A login also registers one push client id with the server.
        assertEquals(1, server.clientIds(PHONE).size());
    }

    @Test
    public void storedTokenRestoresTheUserAndOpensHome() {
        login();
        String token = AppSession.getInstance().getToken();
        // Without the cached user file, the user seen after the restart must have been fetched
        // with the stored token.
        FileUtil.deleteFile("file_key_user");
        newProcess();

        device.launch();
        assertTrue(device.top() instanceof HomeActivity);
        assertEquals(token, AppSession.getInstance().getToken());
        assertNotNull(AppSession.getInstance().getUser());
    }

    @Test
    public void sevenDayOldTokenIsRenewed() {
        login();
        String old = AppSession.getInstance().getToken();
        // Backdates the stored login time by eight days (8 × 24 × 3600 × 1000 ms).
        new AppSharedPreferences(Device.app()).save_loginTime(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        FileUtil.deleteFile("file_key_user");
        newProcess();

        device.launch();
        assertTrue(device.top() instanceof HomeActivity);
        String renewed = AppSession.getInstance().getToken();
        assertNotEquals(old, renewed);
        // The renewal also records a fresh login time, within the last minute.
        assertTrue(System.currentTimeMillis() - AppSession.getInstance().getPrefs().get_loginTime() < 60000);
        // the renewal itself restored the user: the splash did not have to sign in again
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> ((ContextWrapper) d.getContext()).getBaseContext() instanceof SplashActivity));
    }

    @Test
    public void serverDownAtStartLeadsToTheLoginScreen() {
        login();
        FileUtil.deleteFile("file_key_user");
        newProcess();
        // The server goes down after the restart, so the token cannot be checked at launch.
        server.down(true);
        device.launch();
        assertTrue(device.top() instanceof LoginActivity);
        assertEquals("登录失败，请检查网络后重试", device.lastToast());
    }

    @Test
    public void refusedTokenEndsTheSessionOnTheLoginScreen() {
        // The server does not know this token, and its login time is current, unlike the backdated
        // one in sevenDayOldTokenIsRenewed.
        new AppSharedPreferences(Device.app()).save_token("not-a-token");
        new AppSharedPreferences(Device.app()).save_loginTime(System.currentTimeMillis());
        device.launch();
        assertTrue(device.top() instanceof LoginActivity);
        assertTrue(device.lastToast().startsWith("登录失败："));
        assertNull(AppSession.getInstance().getUser());
        // The refused token leaves AppSession with no user and not logged in.
        assertFalse(AppSession.getInstance().isLogin());
    }
}
