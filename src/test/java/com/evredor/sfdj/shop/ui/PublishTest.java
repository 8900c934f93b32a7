/*
 * Drives publishing from the platform catalogue and the barcode scanner, checking rows, toasts and
 * which screen is on top. Rows are read from the adapter behind the list through listed and rows,
 * or found from a view inside them with rowOf. Barcode photos are drawn with ZXing's EAN-13 writer
 * into a bitmap, saved as PNG in a TemporaryFolder and handed to the device as the camera's
 * result; a null code gives a card with no bars.
 */
package com.evredor.sfdj.shop.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evredor.sfdj.shop.AppRun;
import com.evredor.sfdj.shop.adapter.GoodsAdapter;
import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 7: publishing from the platform's catalogue, and the barcode scanner. */
public class PublishTest extends AppRun {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so the photos do not
     * outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void openGoodsTab() {
        login();
        device.tap("tabText", 1);
    }

    private String text(String id, int n) {
        return ((TextView) device.find(id, n)).getText().toString();
    }

    /** The name on the list row that holds the n-th view shown under that id. */
    private String rowOf(String id, int n) {
        // findViewById also searches the view itself, so the climb stops at the view or the first
        // ancestor holding a tv_goods_name; a view outside any such row ends in an exception.
        View v = device.find(id, n);
        while (v.findViewById(R.id.tv_goods_name) == null) v = (View) v.getParent();
        return ((TextView) v.findViewById(R.id.tv_goods_name)).getText().toString();
    }

    /** The goods the list on the screen holds. */
    private List<GoodsEntity> listed() {
        ListView list = ((PullToRefreshListView) device.find("lv_goods_list", 0)).getRefreshableView();
        return ((GoodsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems();
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (GoodsEntity g : listed()) names.add(g.getGoods_name());
        return names;
    }

    /** Taps the category menu's entry with that name. */
    private void tapCategory(String name) {
        // Has no bound of its own: it ends on a match or when text fails past the last entry.
        for (int i = 0; ; i++) {
            if (text("tv_name", i).equals(name)) {
                device.tap("tv_name", i);
                return;
            }
        }
    }

    /** A photo of an EAN-13 barcode (or, for null, of a plain grey card), as the camera would save it. */
    private File photo(String ean) throws Exception {
        Bitmap bm = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // A light grey background; when a code is given, the 400 by 200 matrix covers every pixel,
        // bars black and gaps white.
        bm.eraseColor(0xffd0d0d0);
        if (ean != null) {
            // EAN13Writer rejects contents that are not a valid EAN-13 code with an
            // IllegalArgumentException.
            BitMatrix m = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 400, 200);
            for (int y = 0; y < 200; y++) for (int x = 0; x < 400; x++) bm.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        File f = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void catalogueBrowsesPagesSearchesAndNarrowsByCategory() {
        openGoodsTab();
        device.tap("rl_category_search");
        assertEquals(10, rows().size());
        assertEquals("柠檬味汽水 330ml", rowOf("iv_plus_icon", 0));
        // A row the shop already sells shows a publish status instead of the plus icon.
        assertEquals("可乐 330ml 罐装", rowOf("tv_publish_status", 0));   // the shop sells it already
        device.scrollToEnd("lv_goods_list");
        assertEquals(20, rows().size());

        device.type("et_keyword", "汁");
        device.tap("iv_search");
        // A keyword search returns the two matching goods, and the footer reports the total.
        assertEquals(List.of("橙汁 1L", "苹果汁 1L"), rows());
        assertEquals("已加载完毕,共2个", text("tv_more", 0));

        device.type("et_keyword", "");
        device.tap("rv_shop_type");
        // The category menu opens with the all entry first; each deeper level narrows the list, 10
        // then 6 then 2, and the all entry restores the first page.
        assertEquals("全部", text("tv_name", 0));
        tapCategory("食品饮料");
        assertEquals(10, rows().size());
        tapCategory("饮料冲调");
        assertEquals(6, rows().size());
        tapCategory("碳酸饮料");
        assertEquals(List.of("可乐 330ml 罐装", "柠檬味汽水 330ml"), rows());
        device.tap("rv_shop_type");
        tapCategory("全部");
        assertEquals(10, rows().size());
    }

    @Test
    public void pickedGoodsArePublishedAtTheirPriceAndStock() {
        openGoodsTab();
        device.tap("rl_category_search");
        device.tap("btn_publish");
        assertEquals("您还没选择需要发布的商品", device.lastToast());

        device.type("et_keyword", "水");
        device.tap("iv_search");
        device.tap("iv_plus_icon", 0);
        device.tap("iv_plus_icon", 0);
        assertEquals("2", text("tv_goods_num", 0));   // the second "+" counts too
        device.tap("iv_del", 0);
        assertEquals("1", text("tv_goods_num", 0));
        device.tap("iv_plus_icon", 0);
        // after a reload the picked goods (ids past 127) still show as picked
        device.tap("iv_search");
        assertEquals("柠檬味汽水 330ml", rowOf("iv_del", 0));
        assertEquals("纯净水 5L", rowOf("iv_del", 1));
        device.type("et_keyword", "蛋黄派");
        device.tap("iv_search");
        device.tap("iv_plus_icon", 0);
        assertEquals("3", text("tv_goods_num", 0));

        device.tap("btn_publish");
        assertTrue(device.top() instanceof PublishConfirmedActivity);
        assertEquals("纯净水 5L", text("tv_goods_name", 0));
        // The confirm screen fills price and stock from the catalogue, here 8.5 and 999.
        assertEquals("8.5", text("et_price", 0));
        assertEquals("999", text("et_stock", 0));
        device.tap("iv_del", 0);
        device.tap("bt_ok");
        // Removing a row needs the dialog's OK; two rows remain.
        assertEquals(2, ((ListView) device.find("lv_goods_list", 0)).getCount());
        device.type("et_price", "");
        device.tap("btn_publish");
        assertEquals("请输入单价", device.lastToast());
        // The new price and stock go to the first remaining row; the other keeps its catalogue
        // values, as the on-sale list later shows (15.90, 999).
        device.type("et_price", "2.5");
        device.type("et_stock", "50");
        device.tap("btn_publish");
        assertTrue(device.top() instanceof PublishCompleteActivity);

        device.tap("btn_search");
        device.type("et_keyword", "水");
        device.tap("iv_search");
        // Back in the catalogue the published goods shows a status, while the removed one can be
        // picked again.
        assertEquals("柠檬味汽水 330ml", rowOf("tv_publish_status", 0));
        assertEquals("纯净水 5L", rowOf("iv_plus_icon", 0));
        device.back();
        device.back();
        device.tap("rl_goods_onsale");
        List<String> onSale = new ArrayList<>();
        // Each on-sale goods as name, price and stock, the price as the server formats it.
        for (GoodsEntity g : listed()) onSale.add(g.getGoods_name() + " " + g.getPrice() + " " + g.getStock());
        assertTrue(onSale.toString(), onSale.contains("柠檬味汽水 330ml 2.50 50"));
        assertTrue(onSale.toString(), onSale.contains("蛋黄派 12枚 15.90 999"));
        assertTrue(onSale.toString(), onSale.stream().noneMatch(s -> s.startsWith("纯净水")));
    }

    @Test
    public void scannedBarcodeOpensOrReloadsTheCatalogue() throws Exception {
        openGoodsTab();
        // a category chosen on an earlier visit does not narrow a scan
        device.tap("rl_category_search");
        device.tap("rv_shop_type");
        tapCategory("食品饮料");
        tapCategory("饮料冲调");
        tapCategory("碳酸饮料");
        device.back();

        device.tap("rl_scan_search");
        device.answer(photo("6902101001501"));
        GoodsPublishActivity catalogue = (GoodsPublishActivity) device.top();
        // The scan opens the catalogue with the code as keyword and only the matching goods,
        // whatever category was picked before.
        assertEquals("6902101001501", text("et_keyword", 0));
        assertEquals(List.of("牙膏 120g"), rows());

        device.tap("bt_scan");
        device.answer(photo(null));
        // A card with no bars is refused with a toast; cancelling the camera afterwards leaves the
        // same screen and rows.
        assertEquals("未识别到条码", device.lastToast());
        device.tap("bt_scan");
        device.cancel();
        assertSame(catalogue, device.top());
        assertEquals(List.of("牙膏 120g"), rows());

        device.tap("bt_scan");
        device.answer(photo("6902101001297"));
        // A second code reloads the same catalogue instance instead of opening another, replacing
        // keyword and rows.
        assertSame(catalogue, device.top());
        assertEquals("6902101001297", text("et_keyword", 0));
        assertEquals(List.of("柠檬味汽水 330ml"), rows());

        // the custom goods' success screen waits for no result: the scanner opens the catalogue itself
        device.back();
        device.tap("rl_goods_publish_custom");
        device.type("et_goods_name", "手工饺子");
        device.type("et_shop_price", "20");
        device.type("et_shop_stock", "10");
        device.tap("btn_publish_goods");
        device.tap("btn_scan_publish");
        device.answer(photo("6902101001501"));
        // The success screen's scan button reaches the catalogue with the scanned code's goods.
        assertTrue(device.top() instanceof GoodsPublishActivity);
        assertEquals(List.of("牙膏 120g"), rows());
    }
}
