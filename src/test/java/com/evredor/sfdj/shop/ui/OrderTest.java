/*
 * Drives the order screens on a 1200dp-tall screen, so a list binds several rows, and checks them
 * against the seeded orders. Each test logs in, taps by view id and reads results back: badge
 * counts through text, order numbers from the adapter behind a list through orders, and how many
 * views match an id through shown. Dialogs are accepted with bt_ok; date dialogs go through
 * pickDate, and ymd renders a day the way the date labels print it. One test swaps in a Device
 * that prints into a buffer, so the intents the app sends can be read back.
 */
package com.evredor.sfdj.shop.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evredor.sfdj.shop.AppRun;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.adapter.OrderAdapter;
import com.evredor.sfdj.shop.entity.OrderEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The order jobs, on a tall phone so that a list shows several of its rows. */
@Config(qualifiers = "h1200dp")
public class OrderTest extends AppRun {

    @Test
    public void inProgressTabsShowCountsAndRowsAndPageOnScrolling() {
        login();
        // The badges count the unconfirmed, unsent, sent and refund tabs; the page opens on the
        // unconfirmed one with its four orders.
        assertEquals(Arrays.asList("4", "3", "4", "2"), Arrays.asList(text("tv_num_un_confirm"), text("tv_num_un_send"),
                text("tv_num_send"), text("tv_num_refund")));
        assertEquals(Arrays.asList("88000101", "88000104", "88000102", "88000103"), orders("frag_order_list"));

        device.tap("ll_order_un_send");
        assertEquals(Arrays.asList("88000105", "88000106", "88000107"), orders("frag_order_list"));
        // The row shows the first order's status, address and items; a discount appears as an item
        // line with a negative amount, and the row's subtotal has no currency sign, unlike the
        // detail screen.
        assertEquals("待发货", text("tv_order_status"));
        assertEquals("惠城区江北街道三新南路15号 东江学府5栋702 陈先生", text("tv_address"));
        assertEquals(Arrays.asList("压榨花生油 5L", "加碘精制盐 400g", "新客立减"),
                Arrays.asList(text("tv_goods_name", 0), text("tv_goods_name", 1), text("tv_goods_name", 2)));
        assertEquals(Arrays.asList("x1", "x2", "-￥3.0"), Arrays.asList(text("tv_num", 0), text("tv_num", 1), text("tv_num", 2)));
        assertEquals("118.0", text("tv_subprice"));

        device.tap("ll_order_refund");
        assertEquals(Arrays.asList("88000111", "88000110"), orders("frag_order_list"));
        assertEquals("同意退款", text("tv_order_status"));

        device.tap("rb_indeal");   // the page's tab again: everything in progress, ten a page
        // Ten rows load first; the first scroll brings the eleventh and the next finds none, so
        // the count stays 11 and the footer reports it.
        assertEquals(10, orders("frag_order_list").size());
        device.scrollToEnd("frag_order_list");
        assertEquals(11, orders("frag_order_list").size());
        device.scrollToEnd("frag_order_list");   // nothing more to load
        assertEquals(11, orders("frag_order_list").size());
        assertEquals("已加载完毕,共11个", text("tv_more"));
    }

    @Test
    public void pullingTheListShowsWhatChangedElsewhere() {
        login();
        device.tap("bt_nearby_search");   // the order is confirmed from the search: the home list doesn't hear of it
        device.type("et_search", "88000102");
        device.tap("bt_search");
        device.tap("tv_order_sn");
        device.tap("btn_confirm");
        device.tap("bt_ok");
        device.back();
        // Back home the badges still show 4 and 3; only pulling the list reloads them, moving
        // 88000102 from unconfirmed to unsent.
        assertEquals(Arrays.asList("4", "3"), Arrays.asList(text("tv_num_un_confirm"), text("tv_num_un_send")));
        device.pull("frag_order_list");
        assertEquals(Arrays.asList("3", "4"), Arrays.asList(text("tv_num_un_confirm"), text("tv_num_un_send")));
        assertEquals(Arrays.asList("88000101", "88000104", "88000103"), orders("frag_order_list"));
    }

    @Test
    public void rowAndDetailActionsAskThenMoveTheOrderAndCallDials() {
        ByteArrayOutputStream screen = new ByteArrayOutputStream();
        // The replacement device writes to the buffer with auto-flush and is set before login, so
        // every later step uses it.
        device = new Device(new PrintStream(screen, true));
        login();
        device.tap("bt_confirm");   // order 88000101, cash on delivery
        assertEquals("确认要确认该订单吗？", text("tv_msg"));
        device.tap("bt_cancel");   // the dialog's: nothing happens
        assertEquals("4", text("tv_num_un_confirm"));
        device.tap("bt_confirm");
        device.tap("bt_ok");
        assertEquals("操作成功", device.lastToast());
        // Confirming moves 88000101 from unconfirmed (4 to 3) to unsent (3 to 4), where it leads
        // the list.
        assertEquals(Arrays.asList("3", "4"), Arrays.asList(text("tv_num_un_confirm"), text("tv_num_un_send")));
        assertEquals(Arrays.asList("88000104", "88000102", "88000103"), orders("frag_order_list"));

        device.tap("ll_order_un_send");
        assertEquals("88000101", orders("frag_order_list").get(0));
        device.tap("bt_send");
        assertEquals("确认要发货该订单吗？", text("tv_msg"));
        device.tap("bt_ok");
        // Shipping moves it on again: unsent 4 to 3 and sent 4 to 5.
        assertEquals(Arrays.asList("3", "5"), Arrays.asList(text("tv_num_un_send"), text("tv_num_send")));
        device.tap("ll_order_send");
        assertEquals("88000101", orders("frag_order_list").get(0));
        assertEquals("待买家确认收货", text("tv_order_status"));

        device.tap("iv_call");
        // The call icon sends a dial intent for the consignee's number, which the device prints.
        assertTrue(screen.toString().contains("[phone] the app opens android.intent.action.DIAL tel:13912340001"));

        device.tap("ll_order_un_confirm");
        device.tap("tv_create_time");   // order 88000104, paid online: it can only be cancelled
        assertEquals(1, shown("btn_cancel"));
        assertEquals(0, shown("btn_confirm") + shown("btn_submit_confirm"));
        device.tap("btn_cancel");
        device.tap("bt_ok");
        assertEquals("操作成功", device.lastToast());
        // Cancelling from the detail returns to the home page, where the unconfirmed tab drops to
        // 2.
        assertTrue(device.top() instanceof HomeActivity);
        assertEquals(Arrays.asList("88000102", "88000103"), orders("frag_order_list"));
        assertEquals("2", text("tv_num_un_confirm"));
    }

    @Test
    public void handledOrdersNarrowToAPickedDayAndClearShowsAllDates() {
        login();
        device.tap("rb_allOrder");
        // The handled tab counts completed and closed orders, 6 and 4, and opens on the completed
        // list.
        assertEquals(Arrays.asList("6", "4"), Arrays.asList(text("tv_num_complete"), text("tv_num_closed")));
        assertEquals(Arrays.asList("88000112", "88000113", "88000114", "88000115", "88000119", "88000120"),
                orders("frag_order_list"));

        LocalDate day = LocalDate.now().minusDays(3);
        device.tap("iv_date");
        pickDate(day);
        assertEquals(ymd(day), text("tv_date"));
        // A day three days back narrows the completed list to 88000114.
        assertEquals(Arrays.asList("88000114"), orders("frag_order_list"));
        device.tap("tv_order_sn");
        device.up();   // back from the detail: the day still holds
        assertEquals(Arrays.asList("88000114"), orders("frag_order_list"));
        device.tap("ll_order_closed");   // the day holds for the other tab
        assertEquals(Arrays.asList("88000118"), orders("frag_order_list"));

        device.tap("iv_date");
        // button3 is the dialog's neutral button; clearing restores all dates for the closed tab
        // now shown: four orders, the first of them refunded.
        device.tap("button3");   // clear
        assertEquals("全部日期", text("tv_date"));
        assertEquals(Arrays.asList("88000116", "88000118", "88000117", "88000201"), orders("frag_order_list"));
        assertEquals("已退款", text("tv_order_status"));
    }

    @Test
    public void detailShowsTheOrderItsGoodsAndTheButtonsItsStateAllows() {
        login();
        device.tap("ll_order_un_send");
        device.tap("tv_create_time");   // order 88000105: paid online, to ship
        assertTrue(device.top() instanceof OrderDetailActivity);
        assertEquals(Arrays.asList("88000105", "待发货", "无", "在线支付", "13912340005"), Arrays.asList(text("tv_order_sn"),
                text("tv_order_status"), text("tv_order_refund"), text("tv_payment"), text("tv_consignee_phone")));
        assertEquals(Arrays.asList("压榨花生油 5L", "加碘精制盐 400g", "新客立减"),
                Arrays.asList(text("tv_goods_name", 0), text("tv_goods_name", 1), text("tv_goods_name", 2)));
        assertEquals(Arrays.asList("3", "￥118.0"), Arrays.asList(text("tv_goods_num"), text("tv_subprice")));
        // For an order to ship the submit-confirm button shows and cancel is hidden.
        assertEquals(1, shown("btn_submit_confirm"));
        assertEquals(0, shown("btn_cancel"));

        device.back();
        device.tap("ll_order_refund");
        // Index 1 in the refund list is 88000110, since that list runs 88000111, 88000110; a
        // refund under review hides both action buttons.
        device.tap("tv_consignee_phone", 1);   // order 88000110: to ship, but a refund is under review
        assertEquals(Arrays.asList("88000110", "退款审核中"), Arrays.asList(text("tv_order_sn"), text("tv_order_status")));
        assertEquals(0, shown("btn_submit_confirm") + shown("btn_cancel"));

        device.back();
        // Started without an orderId extra, the detail shows the empty-id toast instead of
        // loading.
        device.start("OrderDetailActivity", new Intent());   // no order id
        assertEquals("订单ID为空", device.lastToast());
    }

    @Test
    public void statisticsCoverThePickedRangeAndEachRowOpensItsOrders() {
        login();
        device.tap("rb_order_stats");
        LocalDate from = LocalDate.now().minusDays(3), to = LocalDate.now().minusDays(2);
        device.tap("iv_date_from");
        pickDate(from);
        device.tap("iv_date_to");
        pickDate(to);
        assertEquals(ymd(from) + "至" + ymd(to), text("tv_date"));
        // From three days back to two days back there are four orders; each row's value is
        // checked, then the row is tapped to open a list of exactly that many orders.
        assertEquals("4", text("tv_order_stats_num"));
        String[] rows = {"rl_order_online", "rl_order_cash", "rl_order_activity", "rl_order_refund"};
        String[] values = {"2", "2", "1", "1"};
        for (int i = 0; i < rows.length; i++) {
            // Derives the value view's id from the row's: rl_order_online becomes
            // tv_order_online_value.
            assertEquals(values[i], text(rows[i].replace("rl_", "tv_") + "_value"));
            device.tap(rows[i]);
            assertTrue(device.top() instanceof OrderStatListActivity);
            assertEquals(Integer.parseInt(values[i]), orders("lv_order_stats_list").size());
            device.back();
        }
        // The income toggle switches the same four rows from counts to amounts.
        device.tap("ll_order_stats_incomme");
        assertEquals(Arrays.asList("15.0", "51.5", "115.0", "66.5"), Arrays.asList(text("tv_order_online_value"),
                text("tv_order_cash_value"), text("tv_order_activity_value"), text("tv_order_refund_value")));

        LocalDate earlier = LocalDate.now().minusDays(5);   // an end before the start: the start follows it
        device.tap("iv_date_to");
        pickDate(earlier);
        assertEquals(ymd(earlier) + "至" + ymd(earlier), text("tv_date"));
        assertEquals("1", text("tv_order_stats_num"));

        device.tap("rb_order_stats");   // the page's tab again: the whole period
        assertEquals("全部日期", text("tv_date"));
        assertEquals("21", text("tv_order_stats_num"));
    }

    @Test
    public void searchNeedsANumberFindsItNarrowsToADayAndOpensTheDetail() {
        login();
        device.tap("bt_nearby_search");
        // An empty search is refused with a toast.
        device.tap("bt_search");
        assertEquals("请输入订单号", device.lastToast());
        device.type("et_search", "88000105");
        device.tap("bt_search");
        assertEquals(Arrays.asList("88000105"), orders("lv_order_list"));
        device.type("et_search", "880001");   // twenty of the shop's orders: more of them on scrolling
        device.tap("bt_search");
        assertEquals(10, orders("lv_order_list").size());
        device.scrollToEnd("lv_order_list");
        List<String> found = orders("lv_order_list");
        assertEquals(20, found.size());
        // Every hit must start with the typed digits.
        for (String sn : found) assertTrue(sn, sn.startsWith("880001"));

        device.tap("iv_date");
        // The picked day and the next keyword apply together: only yesterday's orders whose
        // numbers start with 8800012.
        pickDate(LocalDate.now().minusDays(1));
        device.type("et_search", "8800012");
        device.tap("bt_search");
        assertEquals(Arrays.asList("88000121", "88000122"), orders("lv_order_list"));
        device.tap("tv_order_sn", 1);
        assertTrue(device.top() instanceof OrderDetailActivity);
        assertEquals("88000122", text("tv_order_sn"));
    }

    @Test
    public void searchByDayAloneShowsThatDaysOrders() {
        login();
        device.tap("bt_nearby_search");
        device.tap("iv_date");
        pickDate(LocalDate.now().minusDays(3));
        // With no keyword the picked day alone selects, giving the same two orders the handled tab
        // showed for that day.
        assertEquals(Arrays.asList("88000114", "88000118"), orders("lv_order_list"));
    }

    @Test
    public void detailOpenedLoggedOutLoadsAfterTheLogin() {
        device.start("OrderDetailActivity", new Intent().putExtra("orderId", 5));
        // Opening a detail while logged out sends the user to the login screen first.
        assertTrue(device.top() instanceof LoginActivity);
        device.type("et_login_phone_num", PHONE);
        device.type("et_login_psw", PASSWORD);
        device.tap("btn_login");
        // The detail is taken from the application's private activityStack field by reflection,
        // choosing the first OrderDetailActivity not finishing, and its view is read directly;
        // order id 5 shows as 88000105.
        List<Activity> open = ReflectionHelpers.getField(MyApplication.getInstance(), "activityStack");
        OrderDetailActivity detail = (OrderDetailActivity) open.stream()
                .filter(a -> a instanceof OrderDetailActivity && !a.isFinishing()).findFirst().get();
        assertEquals("88000105", ((TextView) detail.findViewById(R.id.tv_order_sn)).getText().toString());
    }

    // ---- helpers

    private String text(String id) {
        return text(id, 0);
    }

    private String text(String id, int n) {
        return ((TextView) device.find(id, n)).getText().toString();
    }

    /** How many views with this id the screen shows. */
    private int shown(String id) {
        // Asks for views 0, 1, 2 and on until device.find throws IllegalArgumentException; n is
        // incremented even on the failing call, so with two views find(2) throws at n 3 and the
        // method returns 2. Other exceptions pass through.
        int n = 0;
        try {
            while (true) device.find(id, n++);
        } catch (IllegalArgumentException e) {
            return n - 1;
        }
    }

    /** The numbers of the orders a list on the screen holds. */
    private List<String> orders(String listId) {
        View v = device.find(listId, 0);
        // The home list is a pull-to-refresh view and the search list a plain ListView; both keep
        // their OrderAdapter inside a HeaderViewListAdapter, which is unwrapped to read the order
        // numbers.
        ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        List<String> sns = new ArrayList<>();
        for (OrderEntity o : ((OrderAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems()) {
            sns.add(o.getOrder_sn());
        }
        return sns;
    }

    /** In the date dialog shown: the user picks the day and taps OK. */
    private void pickDate(LocalDate day) {
        device.date(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        // button1 is the dialog's positive button, which applies the picked day.
        device.tap("button1");
    }

    private static String ymd(LocalDate day) {
        // No zero padding: the fifth of March prints as year-3-5, matching the date labels the
        // tests compare against.
        return day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
    }
}
