/*
 * Exercises the shop owner's screens under the third tab: shop details, the settings editors,
 * business hours, the map location, logo and album, about, help, the update check and the traffic
 * screen. Each test logs in and acts through device taps, typing, spinner picks and answers to
 * picture requests. It then checks both the screen, through text and shown, and the server's copy
 * of the shop, through shop(key). picture writes JPEG files to answer picture requests, and served
 * reads back what the server returns for an image URL, so tests can compare image sizes end to
 * end.
 */
package com.evredor.sfdj.shop.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.evredor.sfdj.shop.AppRun;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ShopTest extends AppRun {

    private void openMyShop() {
        login();
        device.tap("tabText", 2);
    }

    private String text(String id) {
        return ((TextView) device.find(id, 0)).getText().toString();
    }

    private Object shop(String key) {
        // Asks the server again on every call, so each lookup sees the latest edit.
        return server.shop(PHONE).get(key);
    }

    /** The bitmap an image view shows, once the image loader has put it there. */
    private Bitmap shown(String id) {
        ImageView v = (ImageView) device.find(id, 0);
        // Polls because the image arrives later: each settle lets the loader progress. The loop
        // gives up after 100 rounds, and the cast then assumes a BitmapDrawable.
        for (int i = 0; i < 100 && (v.getDrawable() == null || ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 48); i++) {
            device.settle(false);   // 48: the placeholder's size
        }
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** A picture in the phone's storage, for the gallery, camera and crop answers. */
    private static File picture(int width, int height) throws Exception {
        File f = File.createTempFile("picture", ".jpg");
        // A solid one-colour bitmap; the tests only compare its width and height.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff2e86c1);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 90 keeps the pixel size, which later assertions compare with the
            // served image.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The image the stand-in server serves at this address. */
    private static BufferedImage served(Object url) throws Exception {
        // ImageIO.read gives null for bytes it cannot decode, so the caller's getWidth would then
        // throw.
        return ImageIO.read(new URL((String) url));
    }

    @Test
    public void myShopShowsTheShop() {
        openMyShop();
        assertEquals("惠民24小时便利店", text("tv_shop_name"));
        assertEquals("王店长", text("tv_user_name"));
        assertEquals("营业中", text("btn_business_status"));   // the seed's hours: 00:00-24:00
        assertEquals("1.0", text("tv_version"));
        assertEquals(64, shown("iv_shop_logo").getWidth());    // the seed's logo
    }

    @Test
    public void shopSettingsEditEachField() {
        openMyShop();
        device.tap("rl_shop_setting");
        assertEquals("惠城区江北街道文昌一路9号 华贸天地1楼", text("tv_address"));
        // The phone row shows the landline and the mobile, each followed by a space.
        assertEquals("0752-2345678 13800000001 ", text("tv_phone"));
        assertEquals("￥3", text("tv_delivery_fee"));
        assertEquals("00:00-24:00", text("tv_delivery_time"));

        device.tap("rl_order_phone");
        device.type("et_telephone", "");
        device.type("et_mobilephone", "");
        device.tap("bt_submit");
        // Clearing both numbers is refused with a toast; at least one must be given.
        assertEquals("固定电话和手机号码至少填写一项", device.lastToast());
        device.type("et_mobilephone", "13900000009");
        device.tap("bt_submit");
        assertEquals("13900000009 ", text("tv_phone"));
        // The server keeps the cleared landline as an empty string, not the old value.
        assertEquals("", shop("telephone"));

        device.tap("rl_delivery_fee");
        device.type("et_delivery_fee", "5");
        device.tap("btn_submit");
        assertEquals("￥5", text("tv_delivery_fee"));

        device.tap("rl_map");
        device.type("et_address", "");
        device.tap("btn_submit");
        assertEquals("地址必须填写!", device.lastToast());
        device.type("et_address", "文昌一路10号");
        device.tap("btn_submit");
        assertEquals("文昌一路10号", text("tv_address"));

        device.tap("rl_notice");
        // The notice editor reuses the id et_address for its text field.
        device.type("et_address", "");
        device.tap("btn_submit");
        assertEquals("没有输入店铺公告！", device.lastToast());
        device.type("et_address", "今日满30减5");
        device.tap("btn_submit");
        assertEquals("今日满30减5", text("tv_notice"));
        // each editor sent only its own field: the others stayed
        assertEquals("惠民24小时便利店", text("tv_shop_name"));
        assertEquals(5, ((Number) shop("delivery_fee_f")).intValue());
        assertEquals("文昌一路10号", shop("address"));
        assertEquals("今日满30减5", shop("notice"));
        assertEquals("13900000009", shop("mobilephone"));
    }

    @Test
    public void settingsWithoutALandlineAndWithAFeeThatIsNoNumber() {
        login();
        // Reaches into the server's private store and sets shop 1's landline to null. The editor
        // cannot produce this state, because clearing the landline stores an empty string (see
        // shopSettingsEditEachField).
        Object shop = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(server, "store"), "shop",
                ReflectionHelpers.ClassParameter.from(int.class, 1));
        ReflectionHelpers.setField(shop, "telephone", null);   // a shop that gave no landline
        device.tap("tabText", 2);
        device.tap("rl_shop_setting");
        // With no landline only the mobile shows, and the editor's landline field starts empty.
        assertEquals("13800000001 ", text("tv_phone"));
        device.tap("rl_order_phone");
        assertEquals("", text("et_telephone"));
        device.back();

        device.tap("rl_delivery_fee");
        device.type("et_delivery_fee", "-");
        device.tap("btn_submit");
        // A fee that is not a number is refused on the phone with a toast, and the fee editor
        // stays open.
        assertEquals("请输入正确的起送金额", device.lastToast());
        assertTrue(device.top() instanceof DeliveryFeeActivity);
    }

    @Test
    public void screensNeedALoginAndSettingsRowsWaitForTheShop() {
        device.start("ShopPhotoActivity", new Intent());
        // Starting a screen directly without a session leads to LoginActivity.
        assertTrue(device.top() instanceof LoginActivity);

        openMyShop();
        server.down(true);
        device.tap("rl_shop_setting");   // the shop's details don't come
        device.tap("rl_map");
        device.tap("rl_notice");
        // With the shop's details missing, none of these rows opens its editor, so the settings
        // screen stays on top.
        assertTrue(device.top() instanceof SettingActivity);
    }

    @Test
    public void businessHoursFromTheSpinners() {
        openMyShop();
        device.tap("btn_business_status");
        assertEquals("00:00", ((Spinner) device.find("spinner_from1", 0)).getSelectedItem());
        assertEquals("24:00", ((Spinner) device.find("spinner_to1", 0)).getSelectedItem());
        int h = (LocalTime.now().getHour() + 12) % 23;   // an hour that is not now
        // The spinners list times in half-hour steps, so index 2h is h:00 and index 2h+2 is
        // (h+1):00. At 09:xx, h = 21 % 23 = 21, giving 21:00-22:00. The % 23 keeps h at most 22,
        // so h+1 is still a valid hour, and h never equals the current hour, since that would need
        // 12 to be a multiple of 23.
        device.pick("spinner_from1", 2 * h);
        device.pick("spinner_to1", 2 * h + 2);
        device.tap("bt_submit");
        assertEquals(String.format("%02d:00-%02d:00", h, h + 1), shop("delivery_time"));
        // The hours just set leave out the current hour, so the shop shows as closed.
        assertEquals("打烊", text("btn_business_status"));

        device.tap("rl_shop_setting");
        device.tap("rl_business_time");
        // iv_add brings up the second pair of spinners used below.
        device.tap("iv_add");
        device.pick("spinner_from1", 0);
        device.pick("spinner_to1", 24);
        device.pick("spinner_from2", 26);
        device.pick("spinner_to2", 48);
        device.tap("bt_submit");
        // Indices 0, 24, 26 and 48 give 00:00, 12:00, 13:00 and 24:00, and the two ranges are
        // joined by one space.
        assertEquals("00:00-12:00 13:00-24:00", text("tv_delivery_time"));
        // Only from 12:00 to 12:59 does the gap between the ranges leave the shop closed.
        assertEquals(LocalTime.now().getHour() == 12 ? "打烊" : "营业中", text("tv_business"));
    }

    @Test
    public void shopLocationOnTheMap() {
        login();
        device.start("BaiduMapActivity", new Intent());
        // Without x and y extras the map has no location to show and says so in a toast.
        assertEquals("您还没上传店铺位置", device.lastToast());
        device.back();

        // x carries the latitude and y the longitude.
        device.start("BaiduMapActivity", new Intent().putExtra("x", 23.1107).putExtra("y", 114.4152));
        BaiduMapActivity map = (BaiduMapActivity) device.top();
        MapStatus status = ((MapView) device.find("bmapView", 0)).getMap().getMapStatus();
        assertEquals(23.1107, status.target.latitude, 1e-9);
        assertEquals(114.4152, map.mMarker.getPosition().longitude, 1e-9);
        // This is the location the auto-location button should pick up. After confirming, both the
        // marker and the server's shop must move to it.
        device.location(23.0905, 114.3981);
        device.tap("bt_auto_location");
        device.tap("bt_ok");
        assertEquals("更新店铺位置成功", device.lastToast());
        assertEquals(23.0905, map.mMarker.getPosition().latitude, 1e-9);
        assertEquals(23.0905, (Double) shop("latitude"), 1e-9);
        assertEquals(114.3981, (Double) shop("longitude"), 1e-9);
    }

    @Test
    public void logoAndAlbum() throws Exception {
        openMyShop();
        device.tap("iv_shop_logo");
        ListView photos = (ListView) device.find("lv_photo_list", 0);
        // The seed album holds 3 photos.
        assertEquals(3, photos.getAdapter().getCount());
        device.tap("btn_add");
        // Answers the picture request that the add button made with a 40x30 picture.
        device.answer(picture(40, 30));
        assertEquals("添加相片成功", device.lastToast());
        List<Map<String, Object>> album = (List<Map<String, Object>>) shop("album");
        assertEquals(4, album.size());
        assertEquals(4, photos.getAdapter().getCount());
        // The server serves the upload at the size it was sent: width 40.
        assertEquals(40, served(album.get(3).get("image_url")).getWidth());

        device.tap("btn_del", 0);
        // Cancelling the confirmation keeps all 4 photos on the server.
        device.tap("bt_cancel");
        assertEquals(4, ((List<?>) shop("album")).size());
        Object first = album.get(0).get("image_id");
        device.tap("btn_del", 0);
        device.tap("bt_ok");
        assertEquals("删除相片成功", device.lastToast());
        album = (List<Map<String, Object>>) shop("album");
        assertEquals(3, album.size());
        // The photo removed is the first one: the new first entry has a different image_id.
        assertNotEquals(first, album.get(0).get("image_id"));
        assertEquals(3, photos.getAdapter().getCount());

        Object seedLogo = shop("thumb");
        device.tap("btn_shop_logo");
        device.pick("select_dialog_listview", 0);   // from the album, then crop: cancelled
        device.answer(picture(80, 60));
        device.cancel();
        // The crop was cancelled, so nothing was uploaded and the server's thumb URL is unchanged.
        assertEquals(seedLogo, shop("thumb"));
        device.tap("btn_shop_logo");
        device.pick("select_dialog_listview", 1);   // from the camera, then crop
        // Two answers: the camera's photo, then the crop's result.
        device.answer(picture(640, 480));
        device.answer(picture(640, 480));
        assertEquals("店铺LOGO更新成功", device.lastToast());
        // The logo the server stored is 1200 pixels wide, not the 640 of the pictures sent.
        assertEquals(1200, served(shop("thumb")).getWidth());

        device.back();
        Bitmap logo = shown("iv_shop_logo");
        // Keeps settling while the shown logo is still square, that is, until the 4:3 logo has
        // replaced the earlier image.
        for (int i = 0; i < 100 && logo.getWidth() == logo.getHeight(); i++) {
            device.settle(false);
            logo = shown("iv_shop_logo");
        }
        assertEquals(4 / 3.0, logo.getWidth() / (double) logo.getHeight(), 0.02);   // my shop shows the 1200x900 logo
    }

    @Test
    public void aboutAndHelp() {
        openMyShop();
        device.tap("rl_about_us");
        assertEquals("商家版", text("tv_app_name"));
        // The about screen's version matches the 1.0 shown on My shop.
        assertEquals("版本 1.0", text("tv_app_version"));
        device.back();
        device.tap("rl_help");
        assertTrue(text("tv_help").contains("意见反馈"));
    }

    @Test
    public void updateCheckFindsNoUpdate() {
        openMyShop();
        assertFalse(device.toasts().contains("已经是最新版本了"));   // Home's own check says nothing
        device.tap("rl_check_update");
        // The check's listener gets the no-update status, and the app shows it as this toast.
        assertEquals("已经是最新版本了", device.lastToast());
    }

    @Test
    public void trafficShowsTheAppsBytes() {
        login();
        device.start("NetSatsActivity", new Intent());
        // The traffic screen names the app's own uid.
        assertEquals("uid:" + Device.app().getApplicationInfo().uid, text("tv_uid"));
        long[] before = server.traffic();
        // At least 1024 bytes have been received, so the kilobyte figure shown is above zero.
        assertTrue(before[0] >= 1024);
        // The shown figures are the server's byte counts in whole K, using integer division by
        // 1024.
        assertTrue(text("tv_uid_9").endsWith(":" + before[0] / 1024 + " K"));
        assertTrue(text("tv_uid_10").endsWith(":" + before[1] / 1024 + " K"));

        // a new order's push: Home's order page behind reloads
        device.push("{\"type\":\"order\",\"data\":\"order_id=1&title=新订单&content=您有新订单\"}");
        // btn_refresh redraws the figures after the reload's traffic.
        device.tap("btn_refresh");
        long[] after = server.traffic();
        // The reload received at least another KB, so the whole-K figure grows.
        assertTrue(after[0] / 1024 > before[0] / 1024);
        assertTrue(text("tv_uid_9").endsWith(":" + after[0] / 1024 + " K"));
        assertTrue(text("tv_uid_10").endsWith(":" + after[1] / 1024 + " K"));
    }
}
