/*
 * Drives the shop's goods-category screens after a login: listing categories with goods counts,
 * adding, renaming, deleting and drag-sorting them, and moving goods between categories. It
 * compares the screen adapter's rows with the categories and goods that ApiServer stores. Rows are
 * written as "name count", so one list comparison checks names, counts and order together.
 * goodsOfACategoryBroughtBackByTheSystem opens the goods screen from intent extras alone.
 */
package com.evredor.sfdj.shop.ui;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evredor.sfdj.shop.AppRun;
import com.evredor.sfdj.shop.adapter.GoodsAdapter;
import com.evredor.sfdj.shop.adapter.ShopCategoryEntityAdapter;
import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.evredor.sfdj.shop.entity.ShopCategoryEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue "Shop goods categories": list, add, rename, delete, drag to sort, and the goods of a category. */
public class CategoryTest extends AppRun {

    /**
     * Logs in, opens the second bottom tab and then the category entry.
     */
    private void openCategories() {
        login();
        device.tap("tabText", 1);
        device.tap("rl_goods_category");
    }

    private String text(String id, int n) {
        return ((TextView) device.find(id, n)).getText().toString();
    }

    /** "name count" of each row of the categories screen. */
    private List<String> rows() {
        // Rows come from the adapter's items rather than from views, so rows scrolled out of sight
        // still count.
        DragSortListView list = (DragSortListView) device.find("lv_goods_category", 0);
        List<String> rows = new ArrayList<>();
        for (ShopCategoryEntity c : ((ShopCategoryEntityAdapter) list.getInputAdapter()).getItems()) {
            rows.add(c.getCat_name() + " " + c.getGoods_count());
        }
        return rows;
    }

    /** "name count" of each of the server's categories of the seed's shop. */
    private List<String> serverCategories() {
        List<String> rows = new ArrayList<>();
        for (Map<String, Object> c : server.categories(PHONE)) rows.add(c.get("cat_name") + " " + c.get("goods_count"));
        return rows;
    }

    private Object catOf(int goodsId) {
        // goodsId is boxed to Integer, so equals matches only ids stored as Integer; null when no
        // goods matches.
        for (Map<String, Object> g : server.goods(PHONE)) if (g.get("goods_id").equals(goodsId)) return g.get("custom_cat_id");
        return null;
    }

    private List<GoodsEntity> goodsRows() {
        ListView list = ((PullToRefreshListView) device.find("lv_goods_list", 0)).getRefreshableView();
        // The pull-to-refresh list wraps GoodsAdapter in a HeaderViewListAdapter, which is
        // unwrapped to reach the items.
        return ((GoodsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems();
    }

    /**
     * device.find throws IllegalArgumentException when there is no nth view of that id, which here
     * means false.
     */
    private boolean shownAt(String id, int n) {
        try {
            device.find(id, n);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Test
    public void categoriesWithTheirCounts() {
        openCategories();
        assertEquals(List.of("饮料酒水 4", "零食糕点 4", "粮油调味 4", "日用百货 2", "未分类 3"), rows());
        assertEquals("共4件商品", text("tv_counts", 0));
    }

    @Test
    public void addCategory() {
        openCategories();
        device.tap("ll_new_goods_cate");
        // Three refusals: a name of spaces only, a name of 101 characters (101 NUL chars each
        // replaced by 菜) and an existing name.
        device.type("et_cate_name", "  ");
        device.tap("bt_ok");
        assertEquals("请输入", device.lastToast());
        device.type("et_cate_name", new String(new char[101]).replace('\0', '菜'));
        device.tap("bt_ok");
        assertEquals("名称过长！", device.lastToast());
        device.type("et_cate_name", "饮料酒水");
        device.tap("bt_ok");
        assertEquals("分类名称已存在", device.lastToast());

        device.tap("ll_new_goods_cate");
        device.type("et_cate_name", "冷冻食品");
        device.tap("bt_ok");
        // The new category, empty, is the sixth row, after 未分类, and the server then holds the same
        // list.
        assertEquals("冷冻食品 0", rows().get(5));
        assertEquals(rows(), serverCategories());
    }

    @Test
    public void renameDeleteAndSort() {
        openCategories();
        device.tap("ll_edit_goods_cate");
        device.tap("iv_edit", 0);
        assertEquals("饮料酒水", text("et_cate_name", 0));
        device.type("et_cate_name", "酒水饮料");
        device.tap("bt_ok");
        assertEquals("酒水饮料 4", rows().get(0));

        // Deleting the second row, 零食糕点 with 4 goods, moves its goods into 未分类: 3 + 4 gives 7, and
        // goods 902 now has category 0.
        device.tap("iv_delete", 1);
        assertEquals("你确定要删除选择的吗？", text("tv_msg", 0));
        device.tap("bt_ok");
        assertEquals("操作成功", device.lastToast());
        assertEquals(List.of("酒水饮料 4", "粮油调味 4", "日用百货 2", "未分类 7"), serverCategories());
        assertEquals(0, catOf(902));
        assertEquals("未分类", text("tv_name", 3));
        // Edit icons are on the three named rows but not on row 3, 未分类.
        assertTrue(shownAt("iv_edit", 2));
        assertFalse(shownAt("iv_edit", 3));                  // not on the uncategorised row

        // Dragging row 0 to position 2 puts 粮油调味 first; saving hides the OK control, and reopening
        // shows the order the server kept.
        device.drag("drag_handle", 0, 2);
        assertEquals("粮油调味", text("tv_name", 0));
        assertEquals("酒水饮料", text("tv_name", 2));
        device.tap("ll_edit_goods_cate_ok");
        assertEquals("排序保存成功", device.lastToast());
        assertFalse(shownAt("ll_edit_goods_cate_ok", 0));

        device.back();
        device.tap("rl_goods_category");
        assertEquals(List.of("粮油调味 4", "日用百货 2", "酒水饮料 4", "未分类 7"), rows());
    }

    @Test
    public void goodsOfACategory() {
        openCategories();
        // Row 1 is 零食糕点, whose 4 goods open with selection boxes hidden until manage mode.
        device.tap("tv_name", 1);
        assertTrue(device.top() instanceof GoodsCategoryGoodsListActivity);
        assertEquals(4, goodsRows().size());
        assertEquals("苏打饼干 400g", goodsRows().get(0).getGoods_name());
        assertFalse(shownAt("btn_select", 0));

        device.tap("bt_manage");
        assertTrue(shownAt("btn_select", 0));
        device.tap("ll_move");
        assertEquals("您没有进行选择", device.lastToast());
        // Tapping goods names in manage mode selects them; the move targets are the five
        // categories minus this one and 未分类, so 3.
        device.tap("tv_goods_name", 0);
        device.tap("tv_goods_name", 1);
        device.tap("ll_move");
        assertEquals("饮料酒水", text("tv_cate_name", 0));   // neither this category nor the uncategorised one
        assertEquals(3, ((ListView) device.find("lv_cate", 0)).getCount());
        // Moving both to 饮料酒水 (id 1) leaves 2 goods here, and goods 134 and 136 now carry category
        // 1.
        device.tap("tv_cate_name", 0);
        device.tap("tv_confirm");
        assertEquals("操作成功", device.lastToast());
        assertEquals(2, goodsRows().size());
        assertEquals(1, catOf(134));
        assertEquals(1, catOf(136));

        // Removing one selected goods sends it to 未分类: 1 goods left, and goods 138 gets category
        // 0.
        device.tap("tv_goods_name", 0);
        device.tap("ll_delete_btn");
        assertEquals("你确定要将选择的商品移除到未分类里吗？", text("tv_msg", 0));
        device.tap("bt_ok");
        assertEquals(1, goodsRows().size());
        assertEquals(0, catOf(138));

        // Outside manage mode a tap opens the goods editor instead of selecting.
        device.tap("bt_manage");
        device.tap("tv_goods_name", 0);
        assertTrue(device.top() instanceof CustomGoodsPublishEditActivity);
        assertEquals("现烤全麦面包", text("et_goods_name", 0));
        device.back();
        device.back();
        // Counts after going back: 饮料酒水 4 + 2 = 6, 零食糕点 4 - 3 = 1, 未分类 3 + 1 = 4.
        assertEquals(List.of("饮料酒水 6", "零食糕点 1", "粮油调味 4", "日用百货 2", "未分类 4"), rows());
    }

    @Test
    public void goodsOfACategoryBroughtBackByTheSystem() {
        login();
        // the system opens the screen again from its intent: what the categories screen handed it is gone
        device.start("GoodsCategoryGoodsListActivity", new Intent().putExtra("category_id", 2)
                .putExtra("categoryName", "零食糕点").putExtra("goodsCounts", 4));
        // Without what the category list passed along, the move list must still leave out this
        // category and 未分类.
        device.tap("bt_manage");
        device.tap("tv_goods_name", 0);
        device.tap("ll_move");
        assertEquals("饮料酒水", text("tv_cate_name", 0));   // neither this category nor the uncategorised one
        assertEquals(3, ((ListView) device.find("lv_cate", 0)).getCount());
    }
}
