// A small working stand-in for the platform's API server, written for this project's runs and
// tests (it is not the platform's server). This file: the shop's orders (lists with their
// filters, counts, statistics, detail and the confirm / send / cancel actions). The orders come
// from the seed: the buyers' side is not part of this app.
package stubs.api;

import static stubs.api.ApiServer.ERR_NOT_FOUND;
import static stubs.api.ApiServer.ERR_PARAM;
import static stubs.api.ApiServer.ERR_STATE;
import static stubs.api.ApiServer.map;
import static stubs.api.ApiServer.money;
import static stubs.api.ApiServer.ok;
import static stubs.api.ApiServer.round2;

import stubs.api.ApiServer.ApiError;
import stubs.api.ApiServer.Call;
import stubs.api.ApiServer.Handler;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class OrderApi {
    // order_status (util/Constants): 0 unconfirmed, 1 confirmed, 2 to ship, 3 shipped, 4 success, 5 closed, 6 cancelled.
    // payment_type: 1 online, 0 cash on delivery. refund_status: 0 none, 1 under review, 2 agreed, 3 refunded, 4 refused.
    static final int CASH = 0, ONLINE = 1;

    private OrderApi() {
    }

    static void register(Map<String, Handler> m) {
        m.put("shop.order.list", c -> {
            Store.Shop shop = c.shop();
            List<Store.Order> list = orders(c, shop, filter(c));
            list.sort(Comparator.comparing((Store.Order o) -> o.created_time).thenComparingInt(o -> o.order_id).reversed());
            return GoodsApi.page(c, list, o -> orderJson(c, shop, o));
        });
        m.put("shop.order.stats", c -> {
            Store.Shop shop = c.shop();
            Map<String, Object> r = ok("获取成功");
            r.put("unconfirm_num", count(c, shop, "0", 0));
            r.put("unsend_num", count(c, shop, "2", 0));
            r.put("sending_num", count(c, shop, "3", 0));
            r.put("refund_num", count(c, shop, "", 5));
            r.put("finish_num", count(c, shop, "4", 0));
            r.put("closed_num", count(c, shop, "5", 0));
            return r;
        });
        m.put("shop.order.stats.adv", OrderApi::statsAdv);
        m.put("shop.order.detail", c -> {
            Store.Shop shop = c.shop();
            Map<String, Object> r = ok("获取成功");
            r.put("detail", orderJson(c, shop, order(c, shop, c.integer("id"))));
            return r;
        });
        m.put("shop.order.action", OrderApi::action);
    }

    // ---------------------------------------------------------------- filters

    /**
     * The list filters as the app's callers send them: order_status ("-1", "all" or "" any; "0" to
     * confirm (0 and 1); "5" closed (5 and 6); "7" in progress (0-3); "8" handled (4-6); others
     * exact), refund_status (-1 or none any; 0 no refund under way (not 1 or 2); 5 under way (1 or
     * 2); others exact), payment_type (0 or none any; 1 cash; 2 online), only_activity (1: with a
     * discount), from_date / to_date ("y-M-d", inclusive; "" none) and order_sn (part of the number).
     */
    private static Predicate<Store.Order> filter(Call c) {
        Predicate<Store.Order> p = status(c.text("order_status")).and(refund(c.integer("refund_status")));
        int pay = c.integer("payment_type", 0);
        if (pay != 0 && pay != 1 && pay != 2) throw new ApiError(ERR_PARAM, "支付方式参数不正确");
        if (pay != 0) p = p.and(o -> o.payment_type == (pay == 2 ? ONLINE : CASH));
        if (c.integer("only_activity", 0) == 1) p = p.and(o -> o.activity_val > 0);
        String sn = c.text("order_sn");
        if (sn != null) p = p.and(o -> o.order_sn.contains(sn));
        return p.and(dates(c));
    }

    private static Predicate<Store.Order> status(String s) {
        if (s == null || s.isEmpty() || s.equals("-1") || s.equalsIgnoreCase("all")) return o -> true;
        switch (s) {
            case "0": return o -> o.order_status <= 1;
            case "5": return o -> o.order_status == 5 || o.order_status == 6;
            case "7": return o -> o.order_status <= 3;
            case "8": return o -> o.order_status >= 4;
            case "1": case "2": case "3": case "4": case "6":
                return o -> o.order_status == Integer.parseInt(s);
            default: throw new ApiError(ERR_PARAM, "订单状态参数不正确");
        }
    }

    private static Predicate<Store.Order> refund(Integer r) {
        if (r == null || r == -1) return o -> true;
        if (r == 0) return o -> o.refund_status != 1 && o.refund_status != 2;
        if (r == 5) return o -> o.refund_status == 1 || o.refund_status == 2;
        if (r < 1 || r > 4) throw new ApiError(ERR_PARAM, "退款状态参数不正确");
        return o -> o.refund_status == r;
    }

    private static Predicate<Store.Order> dates(Call c) {
        LocalDate from = date(c.text("from_date")), to = date(c.text("to_date"));
        return o -> {
            LocalDate day = LocalDate.parse(o.created_time.substring(0, 10));
            return (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
        };
    }

    /** "2024-5-7" or "2024-05-07"; null when empty. */
    private static LocalDate date(String text) {
        if (text == null) return null;
        String[] p = text.split("-");
        try {
            if (p.length != 3) throw new NumberFormatException();
            return LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
        } catch (RuntimeException e) {
            throw new ApiError(ERR_PARAM, "日期格式不正确");
        }
    }

    private static List<Store.Order> orders(Call c, Store.Shop shop, Predicate<Store.Order> p) {
        List<Store.Order> list = new ArrayList<>();
        for (Store.Order o : c.s.orders) if (o.shop_id == shop.shop_id && p.test(o)) list.add(o);
        return list;
    }

    /** The number of orders a list with these filters shows, so each tab's count matches its list. */
    private static int count(Call c, Store.Shop shop, String status, int refund) {
        return orders(c, shop, status(status).and(refund(refund))).size();
    }

    // ---------------------------------------------------------------- statistics

    /**
     * Over the orders created in from_date..to_date: each count is the size of the list that its
     * row opens (OrderStatListActivity sends refund_status 0 for the online, cash, activity and
     * total rows, and 3 for the refund row). Amounts add up what buyers pay, leaving out closed and
     * cancelled orders; the refund amount adds up the refunded orders.
     */
    private static Map<String, Object> statsAdv(Call c) {
        Store.Shop shop = c.shop();
        Predicate<Store.Order> inRange = dates(c);
        List<Store.Order> normal = orders(c, shop, inRange.and(refund(0)));
        List<Store.Order> refunded = orders(c, shop, inRange.and(refund(3)));
        int online = 0, cash = 0, activity = 0;
        double onlineMoney = 0, cashMoney = 0, refundMoney = 0;
        for (Store.Order o : normal) {
            boolean paid = o.order_status != 5 && o.order_status != 6;
            if (o.payment_type == ONLINE) {
                online++;
                if (paid) onlineMoney += payment(o);
            } else {
                cash++;
                if (paid) cashMoney += payment(o);
            }
            if (o.activity_val > 0) activity++;
        }
        for (Store.Order o : refunded) refundMoney += payment(o);
        Map<String, Object> r = ok("获取成功");
        r.put("order_total", normal.size());
        r.put("order_online_total", online);
        r.put("order_offline_total", cash);
        r.put("order_activity_total", activity);
        r.put("order_refund_total", refunded.size());
        r.put("moeny_total", (float) round2(onlineMoney + cashMoney));
        r.put("online_money_total", (float) round2(onlineMoney));
        r.put("offline_money_total", (float) round2(cashMoney));
        r.put("refund_money_total", (float) round2(refundMoney));
        return r;
    }

    // ---------------------------------------------------------------- detail and actions

    private static Store.Order order(Call c, Store.Shop shop, Integer id) {
        if (id == null || id <= 0) throw new ApiError(ERR_PARAM, "订单ID为空");
        for (Store.Order o : c.s.orders) if (o.order_id == id && o.shop_id == shop.shop_id) return o;
        throw new ApiError(ERR_NOT_FOUND, "订单不存在");
    }

    /**
     * confirm: a cash order waiting for confirmation goes to "to ship" (2). send: a cash order
     * waiting for confirmation, or an order to ship with no refund under way, goes to "shipped"
     * (3) and gets its shipping time. cancel: any order waiting for confirmation, or a cash order
     * to ship, is cancelled (6). These are the states whose buttons offer the action.
     */
    private static Map<String, Object> action(Call c) {
        Store.Shop shop = c.shop();
        Store.Order o = order(c, shop, c.integer("order_id"));
        String action = c.text("action");
        boolean cashToConfirm = o.order_status == 0 && o.payment_type == CASH;
        boolean refunding = o.refund_status == 1 || o.refund_status == 2;
        if ("confirm".equals(action)) {
            if (!cashToConfirm) throw new ApiError(ERR_STATE, "该订单当前状态不能确认");
            o.order_status = 2;
        } else if ("send".equals(action)) {
            if (refunding) throw new ApiError(ERR_STATE, "该订单正在退款,不能发货");
            if (!cashToConfirm && o.order_status != 2) throw new ApiError(ERR_STATE, "该订单当前状态不能发货");
            o.order_status = 3;
            o.shipping_time = Store.now();
        } else if ("cancel".equals(action)) {
            if (refunding) throw new ApiError(ERR_STATE, "该订单正在退款,不能取消");
            if (o.order_status != 0 && !(o.order_status == 2 && o.payment_type == CASH)) {
                throw new ApiError(ERR_STATE, "该订单当前状态不能取消");
            }
            o.order_status = 6;
        } else {
            throw new ApiError(ERR_PARAM, "不支持的操作");
        }
        Map<String, Object> r = ok("操作成功");
        r.put("detail", orderJson(c, shop, o));
        return r;
    }

    // ---------------------------------------------------------------- the order as OrderEntity reads it

    private static double goodsFee(Store.Order o) {
        double sum = 0;
        for (Store.Line l : o.lines) sum += l.price * l.quantity;
        return round2(sum);
    }

    /** What the buyer pays: goods plus delivery, less the discount. */
    static double payment(Store.Order o) {
        return round2(Math.max(0, goodsFee(o) + o.delivery_fee - o.activity_val));
    }

    private static Map<String, Object> orderJson(Call c, Store.Shop shop, Store.Order o) {
        int count = 0;
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Store.Line l : o.lines) {
            count += l.quantity;
            Store.Goods g = Store.goods(shop, l.goods_id);
            if (g == null) g = c.s.catalogueGoods(l.goods_id);
            lines.add(map("goods_id", l.goods_id, "goods_name", l.goods_name, "sku", l.sku, "price", money(l.price),
                    "quantity", l.quantity, "number", String.valueOf(l.quantity),
                    "thumb", g == null || g.images.isEmpty() ? null : c.img(g.images.get(0))));
        }
        double goodsFee = goodsFee(o), total = round2(goodsFee + o.delivery_fee);
        return map("order_id", o.order_id, "order_sn", o.order_sn, "order_status", o.order_status,
                "order_status_code", o.order_status, "payment_type", o.payment_type, "refund_status", o.refund_status,
                "shop_id", shop.shop_id, "shop_name", shop.shop_name, "seller_name", shop.seller_name,
                "created_time", o.created_time, "shipping_time", o.shipping_time, "delivery_time", o.delivery_time,
                "consignee", o.consignee, "mobilephone", o.mobilephone, "telephone", o.telephone, "address", o.address,
                "community_name", o.community_name, "submit_order_username", o.submit_order_username,
                "submit_order_mobilephone", o.mobilephone, "buyer_message", o.buyer_message,
                "goods_count", count, "goods_fee", (float) goodsFee, "delivery_fee", (float) o.delivery_fee,
                "discount_fee", (float) o.activity_val, "activity_desc", o.activity_desc,
                "activity_val", (float) o.activity_val, "total_fee", (float) total, "total_price", (float) total,
                "payment", (float) payment(o), "is_deliver", o.order_status >= 3 && o.order_status != 6,
                "is_rate", o.is_rate, "deal_rate", o.deal_rate == null ? "未评价" : o.deal_rate,
                "sub_order_list", lines, "goods_list", lines);
    }
}
