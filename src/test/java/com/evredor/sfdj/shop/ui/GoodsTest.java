/*
 * Drives the shop app's goods screens through the shared device from AppRun and checks both the
 * screen and the fake server's goods for the seed shop. Each test logs in through openGoodsTab,
 * acts by view id, then reads results back: the list through the adapter behind it (rows), single
 * views through text, and the server side through goods and photos. Each photo is a small PNG temp
 * file handed to the device twice, once as the picked image and once as the crop. The names, the
 * ids 902, 903 and 144, and all the counts come from the seeded data.
 */
package com.evredor.sfdj.shop.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evredor.sfdj.shop.AppRun;
import com.evredor.sfdj.shop.adapter.GoodsAdapter;
import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue "Goods jobs": the on-sale and off-shelf lists, shelf and price, custom goods with photos, goods edit. */
public class GoodsTest extends AppRun {

    private void openGoodsTab() {
        login();
        device.tap("tabText", 1);
    }

    private String text(String id, int n) {
        return ((TextView) device.find(id, n)).getText().toString();
    }

    /** The rows of the goods list on the screen. */
    private List<GoodsEntity> rows() {
        // The pull-to-refresh view wraps the real ListView, whose adapter is a
        // HeaderViewListAdapter around the GoodsAdapter; unwrapping it gives the entities the
        // adapter holds rather than the drawn rows.
        ListView list = ((PullToRefreshListView) device.find("lv_goods_list", 0)).getRefreshableView();
        return ((GoodsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems();
    }

    private List<String> names(List<GoodsEntity> goods) {
        List<String> names = new ArrayList<>();
        for (GoodsEntity g : goods) names.add(g.getGoods_name());
        return names;
    }

    /** The server's goods of the seed's shop with this id, or null. */
    private Map<String, Object> goods(int id) {
        // Matches with equals on the stored value, so it finds a goods only when the server keeps
        // goods_id as an Integer; a goods that is gone gives null.
        for (Map<String, Object> g : server.goods(PHONE)) if (g.get("goods_id").equals(id)) return g;
        return null;
    }

    private int photos(Map<String, Object> goods) {
        return ((List<?>) goods.get("ext_images_list")).size();
    }

    /** A small picture in a file, as the gallery or the camera hands it over. */
    private static File picture(int color) throws Exception {
        // A 60 by 40 bitmap filled with one colour, so each call gives a distinct image file; the
        // quality of 100 has no effect on PNG, which is lossless.
        Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        File f = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The add tile, then the gallery (0) or the camera (1), then the crop. */
    private void addPhoto(int source, File picture) throws Exception {
        // The first answer goes to the gallery or camera and the second to the crop step, so both
        // are needed before the photo reaches the grid.
        device.tap("iv_photo", 0);
        device.pick("select_dialog_listview", source);
        device.answer(picture);
        device.answer(picture);
    }

    @Test
    public void listsPageAndSort() {
        openGoodsTab();
        device.tap("rl_goods_onsale");
        assertEquals(10, rows().size());
        assertEquals("现烤全麦面包", rows().get(0).getGoods_name());   // newest first
        // Scrolling to the end loads the next page: 10 + 4 gives all 14 seeded on-sale goods, so
        // the second scroll loads nothing and the footer reports the total.
        device.scrollToEnd("lv_goods_list");
        assertEquals(14, rows().size());
        device.scrollToEnd("lv_goods_list");
        assertEquals("已加载完毕,共14个", text("tv_more", 0));

        // The first tap sorts by stock ascending and marks the label with an arrow, so the
        // smallest stock (10) leads; a second tap flips to descending and the largest (240) leads.
        device.tap("btn_stock");
        assertEquals("库存 ↑", text("btn_stock", 0));
        assertEquals("10", rows().get(0).getStock());
        device.tap("btn_stock");
        assertEquals("240", rows().get(0).getStock());
        // Choosing sales drops the arrow from the stock label, so only one sort key shows as
        // active at a time.
        device.tap("btn_sales");
        assertEquals("库存", text("btn_stock", 0));
        assertEquals(144, (int) rows().get(0).getGoods_id());   // the least sold

        device.back();
        device.tap("rl_goods_down");
        for (GoodsEntity g : rows()) assertEquals(0, (int) g.getMarketable());
        assertEquals(3, rows().size());
    }

    @Test
    public void shelfAndPrice() {
        openGoodsTab();
        device.tap("rl_goods_onsale");
        // Takes the first on-sale row, goods 902, off the shelf; nothing changes until the
        // dialog's OK is tapped, after which the row leaves the list and the server stores
        // marketable 0.
        device.tap("btn_down", 0);
        assertEquals("确认要下架该商品吗？", text("tv_msg", 0));
        device.tap("bt_ok");
        assertEquals("操作成功", device.lastToast());
        assertFalse(names(rows()).contains("现烤全麦面包"));
        assertEquals(0, goods(902).get("marketable"));

        device.back();
        device.tap("rl_goods_down");
        // 902 now sits at position 1 among four off-shelf rows; putting it back up brings the list
        // to 3 again and the server's marketable to 1.
        assertEquals("现烤全麦面包", rows().get(1).getGoods_name());
        device.tap("btn_up", 1);
        device.tap("bt_ok");
        assertEquals(1, goods(902).get("marketable"));
        assertEquals(3, rows().size());

        // Edits the first off-shelf row, goods 903. The checks run in order: empty price, then
        // empty stock, then a price that does not parse, such as a lone dot; each refusal leaves
        // the form open for the next try.
        device.tap("btn_edit", 0);
        device.type("et_price", "");
        device.tap("btn_submit");
        assertEquals("请输入单价", device.lastToast());
        device.type("et_price", "9.9");
        device.type("et_stock", "");
        device.tap("btn_submit");
        assertEquals("请输入库存", device.lastToast());
        device.type("et_stock", "20");
        device.type("et_price", ".");
        device.tap("btn_submit");
        assertEquals("单价或库存格式不正确", device.lastToast());
        device.type("et_price", "9.9");
        // A valid save updates the row and the server, which stores the price with two decimals:
        // 9.9 becomes 9.90, shown as ￥9.90.
        device.tap("btn_submit");
        assertEquals("操作成功", device.lastToast());
        assertEquals("鲜榨甘蔗汁 500ml", text("tv_goods_name", 0));
        assertEquals("￥9.90", text("tv_price", 0));
        assertEquals("20", text("tv_stock", 0));
        assertEquals("9.90", goods(903).get("price"));
        assertEquals("20", goods(903).get("stock"));
    }

    @Test
    public void customGoodsWithPhotos() throws Exception {
        openGoodsTab();
        device.tap("rl_goods_publish_custom");
        device.tap("btn_publish_goods");
        assertEquals("请输入商品名称", device.lastToast());
        // Twenty-one characters, one past the 20-character limit.
        device.type("et_goods_name", "手工馒头手工馒头手工馒头手工馒头手工馒头手");
        device.tap("btn_publish_goods");
        assertEquals("商品名称不能超过20个字符", device.lastToast());
        device.type("et_goods_name", "手工馒头");
        device.type("et_shop_price", "1.555");
        device.tap("btn_publish_goods");
        assertEquals("金额的最小单位是 分", device.lastToast());
        device.type("et_shop_price", "1.5");
        // 100000 fails the stock bound, and 99999999999, beyond the int range, gets the same
        // message.
        device.type("et_shop_stock", "100000");
        device.tap("btn_publish_goods");
        assertEquals("库存必须小于99999", device.lastToast());
        device.type("et_shop_stock", "99999999999");
        device.tap("btn_publish_goods");
        assertEquals("库存必须小于99999", device.lastToast());
        // The stock is still oversize here, yet the price message shows, so the price format is
        // checked before the stock bound.
        device.type("et_shop_price", ".");
        device.tap("btn_publish_goods");
        assertEquals("商品价格格式不正确", device.lastToast());
        device.type("et_shop_price", "1.5");
        device.type("et_shop_stock", "50");
        device.type("et_goods_des", "每天现蒸");

        // A gallery photo is added, the camera is opened and cancelled, then a camera photo is
        // added: the grid counts the add tile plus two photos.
        addPhoto(0, picture(Color.RED));
        device.tap("iv_photo", 0);
        device.pick("select_dialog_listview", 1);
        device.cancel();                            // the camera put away: nothing added
        addPhoto(1, picture(Color.BLUE));
        assertEquals(1 + 2, ((GridView) device.find("gv_goods_phtoes", 0)).getCount());

        // A price that parses but is too large gets its own message, after the name, stock and
        // format checks have passed.
        device.type("et_shop_price", "2000000");
        device.tap("btn_publish_goods");
        assertEquals("单价格式不正确", device.lastToast());   // refused: the button takes the next try
        device.type("et_shop_price", "1.5");
        device.tap("btn_publish_goods");
        assertTrue(device.top() instanceof CustomGoodsPublishSuccessActivity);
        // The new goods is the last entry of the shop's server list; its price is stored as 1.50
        // and both photos are uploaded.
        Map<String, Object> made = server.goods(PHONE).get(server.goods(PHONE).size() - 1);
        assertEquals("手工馒头", made.get("goods_name"));
        assertEquals("1.50", made.get("price"));
        assertEquals("50", made.get("stock"));
        assertEquals("每天现蒸", made.get("file_description"));
        assertEquals(2, photos(made));

        device.tap("btn_custom_publish");
        assertTrue(device.top() instanceof CustomGoodsPublishEditActivity);
        assertEquals("", text("et_goods_name", 0));
        device.back();
        device.tap("btn_search_publish");
        assertTrue(device.top() instanceof GoodsPublishActivity);
        device.back();
        device.tap("btn_go_home_page");
        assertTrue(device.top() instanceof HomeActivity);
        device.tap("tabText", 1);
        device.tap("rl_goods_onsale");
        assertEquals("手工馒头", rows().get(0).getGoods_name());
        assertNotNull(rows().get(0).getThumb());
    }

    @Test
    public void goodsEdit() throws Exception {
        openGoodsTab();
        device.tap("rl_goods_onsale");
        // Tapping the first on-sale row's name opens the edit form filled from goods 902; the grid
        // holds the add tile and its one photo.
        device.tap("tv_goods_name", 0);
        assertEquals("现烤全麦面包", text("et_goods_name", 0));
        assertEquals("12.00", text("et_shop_price", 0));
        assertEquals("12", text("et_shop_stock", 0));
        assertEquals("每天早上现烤，无添加蔗糖。", text("et_goods_des", 0));
        assertEquals(1 + 1, ((GridView) device.find("gv_goods_phtoes", 0)).getCount());

        device.type("et_shop_price", "2000000");
        device.tap("bt_manage");
        assertEquals("单价格式不正确", device.lastToast());
        assertNull(device.dialog());                       // the screen takes the next try
        device.type("et_shop_price", "13.5");
        addPhoto(0, picture(Color.GREEN));
        device.tap("bt_manage");
        assertEquals("保存成功", device.lastToast());
        assertTrue(device.top() instanceof GoodsActivity);
        assertEquals("￥13.50", text("tv_price", 0));
        assertEquals(2, photos(goods(902)));

        device.tap("tv_goods_name", 0);
        // Deleting a photo reaches the server as soon as the dialog is confirmed, without saving
        // the form.
        device.tap("btn_delete", 0);
        device.tap("bt_ok");
        assertEquals("删除成功", device.lastToast());
        assertEquals(1, photos(goods(902)));

        // Confirming with no category picked is refused. A category added from the dialog shows at
        // screen position 3 and, once picked, becomes the goods' custom_cat_id; on the server it
        // is entry 5 of the shop's categories.
        device.tap("ll_move");
        device.tap("tv_confirm");
        assertEquals("请选择一个分类", device.lastToast());
        device.tap("ll_add_cate");
        device.type("et_cate_name", "面包点心");
        device.tap("bt_ok");
        assertEquals("面包点心", text("tv_cate_name", 3));
        device.tap("tv_cate_name", 3);
        device.tap("tv_confirm");
        assertEquals("操作成功", device.lastToast());
        int bread = (Integer) server.categories(PHONE).get(5).get("cat_id");
        assertEquals(bread, goods(902).get("custom_cat_id"));

        // Deleting the goods from the edit screen returns to the list, and goods then finds no
        // 902.
        device.tap("ll_delete_btn");
        device.tap("bt_ok");
        assertTrue(device.top() instanceof GoodsActivity);
        assertNull(goods(902));
        assertFalse(names(rows()).contains("现烤全麦面包"));
    }
}
