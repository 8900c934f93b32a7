/*
 * Checks the app's handling of push messages from start to finish. A test logs in, sends a payload
 * through device.push, then checks the status bar through Robolectric's shadow NotificationManager
 * and the screens through text lookups by view id. pushOrder builds the order payload, and
 * tapNotification finds a posted notification by its text and taps it, so each tap needs an
 * earlier push to have posted that notification. The third test follows the push client id through
 * app start, login, a restart and logout, comparing it with the ids the server holds for PHONE.
 */
package com.evredor.sfdj.shop.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.evredor.sfdj.shop.AppRun;
import com.evredor.sfdj.shop.AppSession;

import org.junit.Test;

import java.util.Collections;

import stubs.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppRun {

    private String text(String id) {
        // The view found for this id must be a TextView, or the cast throws.
        return ((TextView) device.find(id, 0)).getText().toString();
    }

    private StatusBarNotification[] notifications() {
        // Reads the posted notifications from Robolectric's shadow of the system
        // NotificationManager.
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getActiveNotifications();
    }

    private void pushOrder(int orderId, String title, String content) {
        // The data field is a query string inside the JSON. Title and content are concatenated
        // unescaped, so they must not contain &, = or a double quote.
        device.push("{\"type\":\"order\",\"data\":\"order_id=" + orderId + "&title=" + title + "&content=" + content + "\"}");
    }

    private void tapNotification(String content) throws Exception {
        for (StatusBarNotification n : notifications()) {
            // String.valueOf turns a missing text into "null", which never equals real content, so
            // such notifications are skipped rather than throwing.
            if (content.equals(String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                device.tapNotification(n.getId());
                return;
            }
        }
        // Reached only when no active notification carries this text; the message names the
        // content that was looked for.
        throw new AssertionError("no notification " + content);
    }

    @Test
    public void newOrderPushNotifiesReloadsTheOrdersAndOpensTheOrder() throws Exception {
        login();
        // The seed account starts with 4 unconfirmed orders. The push below must raise the count
        // to 5, which shows that the orders were reloaded.
        assertEquals("4", text("tv_num_un_confirm"));

        int id = server.newOrder(PHONE, "多放冰块");
        pushOrder(id, "新订单", "您有一个新订单");
        assertEquals("5", text("tv_num_un_confirm"));
        StatusBarNotification[] shown = notifications();
        // The single push must post exactly one notification, carrying the payload's title and
        // content.
        assertEquals(1, shown.length);
        Notification n = shown[0].getNotification();
        assertEquals("新订单", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("您有一个新订单", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        tapNotification("您有一个新订单");
        // The tap opens the order the push named: its remark is the buyer message given to
        // newOrder, and it is still unconfirmed.
        assertTrue(device.top() instanceof OrderDetailActivity);
        assertEquals("多放冰块", text("tv_order_remark"));
        assertEquals("待确认", text("tv_order_status"));
    }

    @Test
    public void onlyOrderNewsNotifiesAndItsTapReplacesAnOpenOrder() throws Exception {
        login();
        device.push("{\"type\":\"notice\",\"data\":\"order_id=2&title=t&content=c\"}");
        // A push whose type is not order posts no notification.
        assertEquals(0, notifications().length);

        pushOrder(1, "新订单", "订单一");
        tapNotification("订单一");
        // Order 1 of the seed has order number 88000101.
        assertEquals("88000101", text("tv_order_sn"));
        // the news of another order comes while the first one's detail is open
        pushOrder(server.newOrder(PHONE, "请送到门口"), "新订单", "订单二");
        tapNotification("订单二");
        assertEquals("请送到门口", text("tv_order_remark"));
        device.back();
        // Back leads straight to Home, so the second order's detail replaced the first one instead
        // of stacking on it.
        assertTrue(device.top() instanceof HomeActivity);
    }

    @Test
    public void pushClientIdIsRegisteredWhileLoggedInAndDroppedAtLogout() {
        device.launch();
        String cid = AppSession.getInstance().getPushClientId();
        // The app holds a push client id right after launch, before any login, yet the server has
        // none for PHONE until the login registers it.
        assertFalse(cid.isEmpty());
        assertTrue(server.clientIds(PHONE).isEmpty());
        device.type("et_login_phone_num", PHONE);
        device.type("et_login_psw", PASSWORD);
        device.tap("btn_login");
        // After login the server holds exactly this one id for the account.
        assertEquals(Collections.singleton(cid), server.clientIds(PHONE));

        // a new start logs in from the stored token; the push service hands the id over again
        newProcess();
        device.launch();
        assertTrue(device.top() instanceof HomeActivity);
        // The id is the same after the restart, because PushManager keeps it in its own
        // SharedPreferences and makes a new one only when none is stored.
        assertEquals(cid, AppSession.getInstance().getPushClientId());
        device.tap("tabText", 2);
        device.tap("btn_logout");
        // bt_ok confirms the logout dialog; after it the server must hold no id for the account.
        device.tap("bt_ok");
        assertTrue(device.top() instanceof LoginActivity);
        assertTrue(server.clientIds(PHONE).isEmpty());
    }
}
