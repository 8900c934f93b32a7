// A small working stand-in for the platform's API server, written for this project's runs and
// tests (it is not the platform's server). This file: the goods methods (the shop's goods, the
// platform's catalogue, publishing, goods photos) and the shop's goods categories.
package stubs.api;

import static stubs.api.ApiServer.ERR_NOT_FOUND;
import static stubs.api.ApiServer.ERR_PARAM;
import static stubs.api.ApiServer.ERR_STATE;
import static stubs.api.ApiServer.map;
import static stubs.api.ApiServer.money;
import static stubs.api.ApiServer.ok;
import static stubs.api.ApiServer.round2;

import com.google.gson.JsonElement;
import stubs.api.ApiServer.ApiError;
import stubs.api.ApiServer.Call;
import stubs.api.ApiServer.Handler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class GoodsApi {
    static final int MAX_GOODS_PHOTOS = 5;

    private GoodsApi() {
    }

    static void register(Map<String, Handler> m) {
        m.put("shop.goods.list", GoodsApi::shopGoodsList);
        m.put("shop.goods.edit", GoodsApi::edit);
        m.put("shop.goods.custom.publish", GoodsApi::customPublish);
        m.put("shop.goods.album.add", c -> {
            Store.Goods g = shopGoods(c, c.integer("goods_id"));
            if (g.images.size() >= MAX_GOODS_PHOTOS) throw new ApiError(ERR_STATE, "最多只能上传" + MAX_GOODS_PHOTOS + "张图片");
            int id = c.s.addImage(c.bytes("upload_data"));
            g.images.add(id);
            Map<String, Object> r = ok("上传成功");
            r.put("image_id", id);
            r.put("image_url", c.img(id));
            return r;
        });
        m.put("shop.goods.album.delete", c -> {
            Store.Goods g = shopGoods(c, c.integer("goods_id"));
            Integer id = c.integer("image_id");
            if (id == null || !g.images.remove(id)) throw new ApiError(ERR_NOT_FOUND, "图片不存在");
            return ok("删除成功");
        });
        m.put("goods.detail", c -> {
            Store.Shop shop = c.shop();
            Integer id = c.integer("goods_id");
            Store.Goods g = id == null ? null : Store.goods(shop, id);
            boolean pushed = g != null;
            if (g == null && id != null) g = c.s.catalogueGoods(id);
            if (g == null) throw new ApiError(ERR_NOT_FOUND, "商品不存在");
            Map<String, Object> r = ok("获取成功");
            r.put("info", goodsJson(c, g, pushed));
            return r;
        });
        m.put("shop.goods.remove", c -> {
            Store.Shop shop = c.shop();
            List<Store.Goods> found = goodsOf(c, shop, c.text("goods_ids"));
            shop.goods.removeAll(found);
            return ok("操作成功");
        });
        m.put("shop.goods.move", c -> {
            Store.Shop shop = c.shop();
            int cat = c.integer("cat_id", 0);
            if (Store.category(shop, cat) == null) throw new ApiError(ERR_NOT_FOUND, "分类不存在");
            for (Store.Goods g : goodsOf(c, shop, c.text("goods_ids"))) g.custom_cat_id = cat;
            return ok("操作成功");
        });
        m.put("shop.cate.list", c -> {
            Map<String, Object> r = ok("获取成功");
            r.put("list", cateList(c.shop()));
            return r;
        });
        m.put("shop.cate.save", GoodsApi::cateSave);
        m.put("shop.cate.delete", c -> {
            Store.Shop shop = c.shop();
            int id = c.integer("cat_id", 0);
            if (id == 0) throw new ApiError(ERR_STATE, "未分类不能删除");
            Store.Cate cat = Store.category(shop, id);
            if (cat == null) throw new ApiError(ERR_NOT_FOUND, "分类不存在");
            shop.categories.remove(cat);
            for (Store.Goods g : shop.goods) if (g.custom_cat_id == id) g.custom_cat_id = 0;
            return ok("操作成功");
        });
        m.put("shop.cate.sort", c -> {
            Store.Shop shop = c.shop();
            List<Store.Cate> sorted = new ArrayList<>();
            for (int id : ids(c.text("cat_ids"))) {
                Store.Cate cat = Store.category(shop, id);
                if (cat == null) throw new ApiError(ERR_NOT_FOUND, "分类不存在");
                if (!sorted.contains(cat)) sorted.add(cat);
            }
            for (Store.Cate cat : shop.categories) if (!sorted.contains(cat)) sorted.add(cat);
            shop.categories = sorted;
            return ok("排序保存成功");
        });
        m.put("system.goods.list", GoodsApi::systemGoodsList);
        m.put("system.goods.cate", c -> {
            c.user();
            Map<String, Object> r = ok("获取成功");
            r.put("list", cateTree(c.s.catalogue_categories));
            return r;
        });
        m.put("shop.goods.publish", GoodsApi::publish);
    }

    // ---------------------------------------------------------------- the shop's goods

    private static Map<String, Object> shopGoodsList(Call c) {
        Store.Shop shop = c.shop();
        int marketable = c.integer("marketable", -1), catId = c.integer("category_id", 0);
        boolean byShopCate = c.integer("is_cate", 0) == 1;
        String keyword = c.text("keyword");
        Set<Integer> systemCats = !byShopCate && catId > 0 ? subtree(c.s.catalogue_categories, catId) : null;
        List<Store.Goods> list = new ArrayList<>();
        for (Store.Goods g : shop.goods) {
            if (marketable != -1 && g.marketable != marketable) continue;
            if (byShopCate && g.custom_cat_id != catId) continue;
            if (systemCats != null && !systemCats.contains(g.cat_id)) continue;
            if (!matches(g, keyword)) continue;
            list.add(g);
        }
        list.sort(order(c.text("order")));
        return page(c, list, g -> goodsJson(c, g, true));
    }

    /** "addtime_asc|addtime_desc|stock_asc|stock_desc|sale_asc|sale_desc" (also "sales_"); empty: newest first. */
    private static Comparator<Store.Goods> order(String order) {
        String o = order == null ? "addtime_desc" : order;
        Comparator<Store.Goods> by;
        if (o.startsWith("addtime_")) by = Comparator.comparing(g -> g.addtime);
        else if (o.startsWith("stock_")) by = Comparator.comparingInt(g -> g.stock);
        else if (o.startsWith("sale_") || o.startsWith("sales_")) by = Comparator.comparingInt(g -> g.sales);
        else throw new ApiError(ERR_PARAM, "排序参数不正确");
        if (o.endsWith("_desc")) by = by.reversed();
        else if (!o.endsWith("_asc")) throw new ApiError(ERR_PARAM, "排序参数不正确");
        return by.thenComparingInt(g -> g.goods_id);
    }

    private static Map<String, Object> edit(Call c) {
        Store.Goods g = shopGoods(c, c.integer("goods_id"));
        Integer product = c.integer("product_id");
        if (product != null && product != g.product_id) throw new ApiError(ERR_NOT_FOUND, "货品不存在");
        String name = c.raw("goods_name") == null ? null : goodsName(c.text("goods_name"));
        Integer marketable = c.integer("marketable");
        if (marketable != null && marketable != 0 && marketable != 1) throw new ApiError(ERR_PARAM, "上下架参数不正确");
        Double price = c.raw("price") == null ? null : price(c.number("price"));
        Integer stock = c.raw("stock") == null ? null : stock(c.integer("stock"));
        String summary = c.str("summary");
        if (summary != null && summary.length() > 10000) throw new ApiError(ERR_PARAM, "商品描述过长");
        if (name != null) g.goods_name = name;
        if (marketable != null) g.marketable = marketable;
        if (price != null) g.price = price;
        if (stock != null) g.stock = stock;
        if (summary != null) g.description = summary;
        return ok("操作成功");
    }

    private static Map<String, Object> customPublish(Call c) {
        Store.Shop shop = c.shop();
        Store.Goods g = new Store.Goods();
        g.goods_name = goodsName(c.text("goods_name"));
        g.price = price(c.number("goods_price"));
        g.stock = stock(c.integer("goods_stock"));
        g.description = c.str("goods_desc") == null ? "" : c.str("goods_desc");
        if (g.description.length() > 10000) throw new ApiError(ERR_PARAM, "商品描述过长");
        g.goods_id = c.s.nextGoodsId++;
        g.product_id = c.s.nextProductId++;
        g.sku = Store.ean13(String.format("2%011d", g.goods_id));   // an in-store code, as for goods without a barcode
        g.addtime = Store.now();
        shop.goods.add(g);
        Map<String, Object> r = ok("发布成功");
        r.put("goods_id", g.goods_id);
        return r;
    }

    private static String goodsName(String name) {
        if (name == null) throw new ApiError(ERR_PARAM, "请输入商品名称");
        if (name.length() > 20) throw new ApiError(ERR_PARAM, "商品名称不能超过20个字");
        return name;
    }

    private static double price(Double price) {
        if (price == null) throw new ApiError(ERR_PARAM, "请输入单价");
        if (price < 0 || price > 1_000_000 || Math.abs(price * 100 - Math.round(price * 100)) > 1e-6) {
            throw new ApiError(ERR_PARAM, "单价格式不正确");
        }
        return round2(price);
    }

    private static int stock(Integer stock) {
        if (stock == null) throw new ApiError(ERR_PARAM, "请输入库存");
        if (stock < 0 || stock > 99999) throw new ApiError(ERR_PARAM, "库存须在0到99999之间");
        return stock;
    }

    private static Store.Goods shopGoods(Call c, Integer goodsId) {
        Store.Shop shop = c.shop();
        Store.Goods g = goodsId == null ? null : Store.goods(shop, goodsId);
        if (g == null) throw new ApiError(ERR_NOT_FOUND, "商品不存在");
        return g;
    }

    /** The shop's goods named by "1,2,3"; refused when one of them is not the shop's. */
    private static List<Store.Goods> goodsOf(Call c, Store.Shop shop, String ids) {
        List<Store.Goods> found = new ArrayList<>();
        for (int id : ids(ids)) {
            Store.Goods g = Store.goods(shop, id);
            if (g == null) throw new ApiError(ERR_NOT_FOUND, "商品不存在");
            if (!found.contains(g)) found.add(g);
        }
        if (found.isEmpty()) throw new ApiError(ERR_PARAM, "请选择商品");
        return found;
    }

    private static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        if (text == null) return ids;
        for (String part : text.split(",")) {
            if (part.trim().isEmpty()) continue;
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw new ApiError(ERR_PARAM, "id格式不正确");
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- shop categories

    /** The shop's categories in their order, each with the count of its goods. */
    static List<Map<String, Object>> cateList(Store.Shop shop) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Cate cat : shop.categories) {
            int count = 0;
            for (Store.Goods g : shop.goods) if (g.custom_cat_id == cat.cat_id) count++;
            list.add(map("cat_id", cat.cat_id, "cat_name", cat.cat_name, "goods_count", count));
        }
        return list;
    }

    private static Map<String, Object> cateSave(Call c) {
        Store.Shop shop = c.shop();
        int id = c.integer("cat_id", 0);
        String name = c.text("cat_name");
        if (name == null) throw new ApiError(ERR_PARAM, "请输入分类名称");
        if (name.length() > 100) throw new ApiError(ERR_PARAM, "名称过长！");
        Store.Cate cat = id == 0 ? null : Store.category(shop, id);
        if (id != 0 && cat == null) throw new ApiError(ERR_NOT_FOUND, "分类不存在");
        for (Store.Cate other : shop.categories) {
            if (other != cat && other.cat_name.equals(name)) throw new ApiError(ERR_STATE, "分类名称已存在");
        }
        if (cat == null) {
            cat = Store.cate(c.s.nextCatId++, name);
            shop.categories.add(cat);
        }
        cat.cat_name = name;
        Map<String, Object> r = ok("保存成功");
        r.put("cat_id", cat.cat_id);
        return r;
    }

    // ---------------------------------------------------------------- the platform's catalogue

    private static Map<String, Object> systemGoodsList(Call c) {
        Store.Shop shop = c.shop();
        int catId = c.integer("category_id", 0);
        String keyword = c.text("keyword");
        Set<Integer> cats = catId > 0 ? subtree(c.s.catalogue_categories, catId) : null;
        List<Store.Goods> list = new ArrayList<>();
        for (Store.Goods g : c.s.catalogue_goods) {
            if ((cats == null || cats.contains(g.cat_id)) && matches(g, keyword)) list.add(g);
        }
        list.sort(Comparator.comparingInt(g -> g.goods_id));
        return page(c, list, g -> goodsJson(c, g, Store.goods(shop, g.goods_id) != null));
    }

    /** Each goods_list entry {goods_id, price, number} becomes a goods of the shop, on sale. */
    private static Map<String, Object> publish(Call c) {
        Store.Shop shop = c.shop();
        JsonElement list = c.raw("goods_list");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw new ApiError(ERR_PARAM, "您还没选择需要发布的商品");
        }
        List<Store.Goods> made = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new ApiError(ERR_PARAM, "商品列表格式不正确");
            Call item = c.sub(e.getAsJsonObject());
            Integer id = item.integer("goods_id");
            Store.Goods from = id == null ? null : c.s.catalogueGoods(id);
            if (from == null) throw new ApiError(ERR_NOT_FOUND, "商品不存在");
            if (Store.goods(shop, id) != null || !seen.add(id)) {
                throw new ApiError(ERR_STATE, "商品「" + from.goods_name + "」已经发布过了");
            }
            Store.Goods g = new Store.Goods();
            g.goods_id = from.goods_id;
            g.product_id = from.product_id;
            g.goods_name = from.goods_name;
            g.sku = from.sku;
            g.cat_id = from.cat_id;
            g.description = from.description;
            g.images.addAll(from.images);
            g.price = price(item.number("price"));
            g.stock = stock(item.integer(item.raw("number") != null ? "number" : "stock"));
            g.addtime = Store.now();
            made.add(g);
        }
        shop.goods.addAll(made);
        Map<String, Object> r = ok("发布成功");
        r.put("total", made.size());
        return r;
    }

    private static List<Map<String, Object>> cateTree(List<Store.Cate> cats) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Cate cat : cats) {
            Map<String, Object> m = map("cat_id", cat.cat_id, "cat_name", cat.cat_name, "data", "cat_id=" + cat.cat_id);
            if (cat.children != null && !cat.children.isEmpty()) m.put("child_list", cateTree(cat.children));
            list.add(m);
        }
        return list;
    }

    /** The ids of a catalogue category and all categories below it (empty when there is no such category). */
    private static Set<Integer> subtree(List<Store.Cate> cats, int id) {
        Set<Integer> out = new LinkedHashSet<>();
        for (Store.Cate cat : cats) {
            if (cat.cat_id == id) collect(cat, out);
            else if (cat.children != null) out.addAll(subtree(cat.children, id));
        }
        return out;
    }

    private static void collect(Store.Cate cat, Set<Integer> out) {
        out.add(cat.cat_id);
        if (cat.children != null) for (Store.Cate child : cat.children) collect(child, out);
    }

    // ---------------------------------------------------------------- shared

    private static boolean matches(Store.Goods g, String keyword) {
        return keyword == null || g.goods_name.contains(keyword) || (g.sku != null && g.sku.contains(keyword));
    }

    /** One page of a list, as GoodsRsp and OrderRsp read it: list, page, total, isnext. */
    static <T> Map<String, Object> page(Call c, List<T> all, Function<T, Map<String, Object>> json) {
        int page = Math.max(1, c.integer("page", 1)), limit = c.integer("limit", 10);
        if (limit < 1) limit = 10;
        limit = Math.min(limit, 100);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) list.add(json.apply(all.get(i)));
        Map<String, Object> r = ok("获取成功");
        r.put("list", list);
        r.put("page", page);
        r.put("total", all.size());
        r.put("isnext", page * limit < all.size());
        return r;
    }

    /** A goods as GoodsEntity reads it; price and stock are text, as the screens show them. */
    static Map<String, Object> goodsJson(Call c, Store.Goods g, boolean pushed) {
        return map("goods_id", g.goods_id, "goods_name", g.goods_name, "price", money(g.price),
                "stock", String.valueOf(g.stock), "sales", g.sales, "marketable", g.marketable,
                "custom_cat_id", g.custom_cat_id, "cat_id", g.cat_id, "sku", g.sku, "addtime", g.addtime,
                "thumb", g.images.isEmpty() ? null : c.img(g.images.get(0)), "file_description", g.description,
                "goods_description", g.description, "is_push", pushed ? 1 : 0,
                "ext_prods_list", List.of(map("product_id", g.product_id, "sku", g.sku, "stock", g.stock,
                        "price", round2(g.price))),
                "ext_images_list", c.imgList(g.images));
    }
}
