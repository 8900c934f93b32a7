// A small working stand-in for the platform's API server, written for this project's runs and
// tests (it is not the platform's server). This file holds its data: accounts, shops, the goods
// catalogue and orders, loaded from a seed JSON file and kept in memory, plus the uploaded images.
package stubs.api;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Store implements Serializable {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String SEED_FILE = "stubs/host/stubs/api/seed.json";

    static final class Account implements Serializable {
        int user_id, shop_id;
        String phone, password, user_name;
        boolean shop_status;
        List<Map<String, Object>> feedback = new ArrayList<>();
    }

    /** A shop category (cat_id 0 is "uncategorised") or a catalogue category with its children. */
    static final class Cate implements Serializable {
        int cat_id;
        String cat_name;
        List<Cate> children;
    }

    /** A catalogue goods, or a goods of a shop (same goods_id as the catalogue's when published from it). */
    static final class Goods implements Serializable {
        int goods_id, product_id, cat_id, stock, sales, custom_cat_id;
        int marketable = 1;
        String goods_name, sku, description, addtime;
        double price;
        List<String> image_colors;
        List<Integer> images = new ArrayList<>();
    }

    static final class Shop implements Serializable {
        int shop_id, delivery_fee_f, service_type;
        Integer province_id, city_id, district_id, logo;
        String shop_name, seller_name, address, telephone, mobilephone, notice, delivery_time, description,
                business_scope, service_phone, province_name, city_name, district_name, logo_color;
        double latitude, longitude, startmoney, delivery_fee;
        float rating;
        List<String> album_colors;
        List<Integer> album = new ArrayList<>();
        List<Cate> categories = new ArrayList<>();
        List<Goods> goods = new ArrayList<>();
    }

    static final class Line implements Serializable {
        int goods_id, quantity;
        String goods_name, sku;
        double price;
    }

    static final class Order implements Serializable {
        int order_id, shop_id, order_status, payment_type, refund_status;
        String order_sn, consignee, mobilephone, telephone, address, community_name, buyer_message,
                submit_order_username, created_time, shipping_time, delivery_time, activity_desc, deal_rate;
        double activity_val, delivery_fee;
        boolean is_rate;
        List<Line> lines = new ArrayList<>();
    }

    static final class Code implements Serializable {
        final String code;
        final long expires;
        Code(String code, long expires) { this.code = code; this.expires = expires; }
    }

    // Seed data (field names are the seed file's keys).
    List<Account> accounts = new ArrayList<>();
    List<Shop> shops = new ArrayList<>();
    List<Cate> catalogue_categories = new ArrayList<>();
    List<Goods> catalogue_goods = new ArrayList<>();
    List<Order> orders = new ArrayList<>();

    // Run-time state (not in the seed; kept by save and resume).
    Map<String, Integer> tokens;            // token -> user_id
    Map<String, Map<String, Object>> clientIds; // push client id -> {user_id, alert_type, app_type}
    Map<String, Code> codes;                // phone + "|" + type -> sms code
    Map<String, String> lastCodes;          // phone -> last code sent
    Map<Integer, byte[]> images;
    int nextImageId, nextGoodsId, nextProductId, nextCatId;

    static Store load(Path seed) {
        try {
            String json;
            if (seed != null) {
                json = Files.readString(seed, StandardCharsets.UTF_8);
            } else {
                try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
                    json = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                            : Files.readString(Path.of(SEED_FILE), StandardCharsets.UTF_8);
                }
            }
            Store s = new Gson().fromJson(json, Store.class);
            s.prepare();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Fills in what the seed leaves to the store: times, images, catalogue fields, id counters. */
    private void prepare() {
        tokens = new HashMap<>();
        clientIds = new HashMap<>();
        codes = new HashMap<>();
        lastCodes = new HashMap<>();
        images = new HashMap<>();
        nextImageId = 1;
        LocalDateTime now = LocalDateTime.now().withNano(0);
        int maxGoods = 0, maxProduct = 0, maxCat = 0;
        for (Goods g : catalogue_goods) {
            addSeedImages(g);
            maxGoods = Math.max(maxGoods, g.goods_id);
            maxProduct = Math.max(maxProduct, g.product_id);
        }
        for (Shop shop : shops) {
            if (shop.logo_color != null) shop.logo = addImage(png(shop.logo_color));
            if (shop.album_colors != null) for (String c : shop.album_colors) shop.album.add(addImage(png(c)));
            if (category(shop, 0) == null) shop.categories.add(cate(0, "未分类"));
            for (Cate c : shop.categories) maxCat = Math.max(maxCat, c.cat_id);
            for (Goods g : shop.goods) {
                Goods cat = catalogueGoods(g.goods_id);
                if (g.goods_name == null && cat != null) {
                    g.goods_name = cat.goods_name;
                    g.sku = cat.sku;
                    g.description = cat.description;
                    g.product_id = cat.product_id;
                    g.cat_id = cat.cat_id;
                    g.images.addAll(cat.images);
                }
                addSeedImages(g);
                g.addtime = time(g.addtime, now);
                maxGoods = Math.max(maxGoods, g.goods_id);
                maxProduct = Math.max(maxProduct, g.product_id);
            }
        }
        for (Order o : orders) {
            o.created_time = time(o.created_time, now);
            o.shipping_time = time(o.shipping_time, now);
        }
        nextGoodsId = maxGoods + 1;
        nextProductId = maxProduct + 1;
        nextCatId = maxCat + 1;
    }

    private void addSeedImages(Goods g) {
        if (g.image_colors != null) for (String c : g.image_colors) g.images.add(addImage(png(c)));
        g.image_colors = null;
    }

    /** "now-40m", "now-3h", "now-2d 14:20:00" (that day at that time) or an absolute time as is. */
    static String time(String t, LocalDateTime now) {
        if (t == null) return null;
        Matcher m = Pattern.compile("now(?:-(\\d+)([mhd]))?(?: (\\d\\d:\\d\\d:\\d\\d))?").matcher(t.trim());
        if (!m.matches()) return t;
        LocalDateTime at = now;
        if (m.group(1) != null) {
            long n = Long.parseLong(m.group(1));
            at = m.group(2).equals("m") ? now.minusMinutes(n) : m.group(2).equals("h") ? now.minusHours(n) : now.minusDays(n);
        }
        if (m.group(3) != null) at = at.toLocalDate().atTime(LocalTime.parse(m.group(3)));
        return at.format(TIME);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static Cate cate(int id, String name) {
        Cate c = new Cate();
        c.cat_id = id;
        c.cat_name = name;
        return c;
    }

    Account account(String phone) {
        for (Account a : accounts) if (a.phone.equals(phone)) return a;
        return null;
    }

    Account accountById(int userId) {
        for (Account a : accounts) if (a.user_id == userId) return a;
        return null;
    }

    Shop shop(int shopId) {
        for (Shop s : shops) if (s.shop_id == shopId) return s;
        return null;
    }

    Goods catalogueGoods(int goodsId) {
        for (Goods g : catalogue_goods) if (g.goods_id == goodsId) return g;
        return null;
    }

    static Goods goods(Shop shop, int goodsId) {
        for (Goods g : shop.goods) if (g.goods_id == goodsId) return g;
        return null;
    }

    static Cate category(Shop shop, int catId) {
        for (Cate c : shop.categories) if (c.cat_id == catId) return c;
        return null;
    }

    String newToken(Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, a.user_id);
        return t;
    }

    void dropTokens(Account a) {
        tokens.values().removeIf(id -> id == a.user_id);
    }

    int addImage(byte[] data) {
        int id = nextImageId++;
        images.put(id, data);
        return id;
    }

    /** File extension and MIME type of an image, from its first bytes. */
    static String[] imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return new String[]{"png", "image/png"};
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return new String[]{"gif", "image/gif"};
        if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return new String[]{"webp", "image/webp"};
        return new String[]{"jpg", "image/jpeg"};
    }

    /** A 64x64 PNG of one colour ("#rrggbb"): the seed's placeholder pictures. */
    static byte[] png(String colour) {
        int rgb = Integer.parseInt(colour.substring(1), 16), size = 64;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The 13th digit of an EAN-13 code for its first 12 digits. */
    static String ean13(String first12) {
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (first12.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return first12 + (10 - sum % 10) % 10;
    }
}

