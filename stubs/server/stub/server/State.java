/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * the server's memory. Users (keyed by the device `user_id` the app sends; WeChat open ids bound to them), the WeChat
 * stand-in's codes and tokens, and orders. Filled from stubs/seed.json at each server start; lost at stop.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class State {

    /** One account of the app's server. */
    public static final class User {
        public final String id;                     // first device tag that made it
        public final Set<String> devices = new HashSet<>();
        public String openId = "", unionId = "", nickname = "", headimg = "";
        public String province = "", city = "", country = "", language = "";
        public int gender;
        public int balance;                          // fen
        public int nb;
        public int vipLevel;                         // 0..4
        public long vipEnd;                          // ms
        public int shakeVip;
        public long shakeVipEnd;                     // ms
        public String inviteCode;
        public int extraPower, merchantHongbaoCount, taskHongbaoCount;
        public int mailbox, shakeLeft, age, state;
        public String signature = "";
        public final String[] albums = {"", "", "", ""};
        public boolean qhbFunction, qrAccess;
        public final Set<String> promotedFuliQr = new HashSet<>();
        public final JsonObject device = new JsonObject();   // what submit_device_info sent
        public final long registered = System.currentTimeMillis();
        public String urlSound = "";                 // voice intro
        public int durationOnline, durationCall, countCalled, countCalledOk;   // voice chat: seconds, counts

        User(String id) {
            this.id = id;
        }
    }

    /** An order placed through pay.jsp. Only test code sets {@link #paid}: nothing in the server does. */
    public static final class Order {
        public final String outTradeNo, cmd, kind, name;
        public final User user;
        public final JsonObject product;               // null: unknown product, no effect when paid
        public final int price;                        // fen
        public final int count;                        // cmd 1 (NB)
        public final String fuliQrId;                  // cmd 5 type 4
        public final String platformType;
        public final long created = System.currentTimeMillis();
        public volatile boolean paid;
        public boolean applied;

        Order(String outTradeNo, User user, String cmd, String kind, JsonObject product, int count,
              String fuliQrId, String platformType) {
            this.outTradeNo = outTradeNo;
            this.user = user;
            this.cmd = cmd;
            this.kind = kind;
            this.product = product;
            this.count = count;
            this.fuliQrId = fuliQrId;
            this.platformType = platformType;
            this.name = product != null && product.has("name") ? product.get("name").getAsString() : "未知商品";
            if (product == null) {
                price = 0;
            } else if (product.has("price_each")) {
                price = product.get("price_each").getAsInt() * count;
            } else {
                price = product.has("price") ? product.get("price").getAsInt() : 0;
            }
        }
    }

    public final JsonObject seed;
    public final Map<String, User> byDevice = new HashMap<>();
    public final Map<String, User> byOpenId = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** WeChat stand-in: codes already exchanged, access_token to open id. */
    public final Set<String> usedCodes = new HashSet<>();
    public final Map<String, String> tokens = new HashMap<>();
    /** Index in seed wechat.users of the WeChat account the phone is signed into (tests may switch it). */
    public volatile int wechatAccount;
    /** Uploaded files by URL path (served back by GET on any host), see keep(). */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Each area's own memory. */
    final Accounts.Data accounts;
    final Groups.Data groups;
    final ShakeVip.Data shakeVip;
    final UserVoice.Data userVoice;
    final Tasks.Data tasks;
    final Benefits.Data benefits;
    private int nextInviteCode;
    private long nextOrderNo;

    private State(JsonObject seed) {
        this.seed = seed;
        this.nextInviteCode = seed.get("invite_code_start").getAsInt();
        this.nextOrderNo = pay().get("first_order_no").getAsLong();
        this.wechatAccount = seed.getAsJsonObject("wechat").get("account").getAsInt();
        this.accounts = new Accounts.Data(seed);
        this.groups = new Groups.Data(seed);
        this.shakeVip = new ShakeVip.Data(seed);
        this.userVoice = new UserVoice.Data(seed);
        this.tasks = new Tasks.Data(seed);
        this.benefits = new Benefits.Data(seed);
    }

    static State load(Path seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        return new State(JsonParser.parseString(text).getAsJsonObject());
    }

    JsonObject pay() {
        return seed.getAsJsonObject("pay");
    }

    JsonArray wechatUsers() {
        return seed.getAsJsonObject("wechat").getAsJsonArray("users");
    }

    JsonObject wechatUser(String openId) {
        for (JsonElement e : wechatUsers()) {
            if (e.getAsJsonObject().get("openid").getAsString().equals(openId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    User newUser(String deviceId) {
        JsonObject n = seed.getAsJsonObject("new_user");
        User u = new User(deviceId);
        u.balance = n.get("balance").getAsInt();
        u.nb = n.get("nb").getAsInt();
        u.vipLevel = n.get("vip_level").getAsInt();
        u.shakeVip = n.get("shake_vip").getAsInt();
        u.shakeLeft = n.get("shake_left").getAsInt();
        u.extraPower = n.get("extra_power").getAsInt();
        u.merchantHongbaoCount = n.get("merchant_hongbao_count").getAsInt();
        u.taskHongbaoCount = n.get("task_hongbao_count").getAsInt();
        u.mailbox = n.get("mailbox").getAsInt();
        u.age = n.get("age").getAsInt();
        u.signature = n.get("signature").getAsString();
        u.state = n.get("state").getAsInt();
        u.qhbFunction = n.get("qhbFunction").getAsBoolean();
        u.qrAccess = n.get("qrAccess").getAsBoolean();
        u.inviteCode = Integer.toString(nextInviteCode++);
        u.devices.add(deviceId);
        byDevice.put(deviceId, u);
        return u;
    }

    /**
     * The user a request speaks for: the one its device tag (`user_id`) belongs to; a device not seen yet joins the
     * account of its WeChat open id when `wx_open_id` + `token` are a pair the WeChat stand-in issued, else gets a new
     * account. Null when the request has no `user_id`.
     */
    User resolve(Map<String, String> p) {
        String deviceId = p.getOrDefault("user_id", "");
        if (deviceId.isEmpty()) {
            return null;
        }
        User u = byDevice.get(deviceId);
        if (u == null) {
            String openId = p.getOrDefault("wx_open_id", "");
            User bound = openId.isEmpty() ? null : byOpenId.get(openId);
            if (bound != null && openId.equals(tokens.get(p.getOrDefault("token", "")))) {
                u = bound;
                u.devices.add(deviceId);
                byDevice.put(deviceId, u);
            } else {
                u = newUser(deviceId);
            }
        }
        return u;
    }

    /** Keeps an uploaded file and answers the URL it is served back from. */
    String keep(byte[] file, String ext) {
        String path = "/files/" + (files.size() + 1) + "." + ext;
        files.put(path, file);
        return "http://data.backend.example" + path;
    }

    String nextOrderNo() {
        return Long.toString(nextOrderNo++);
    }

    /** VIP level now: 0 once the end date has passed. */
    static int vipLevel(User u) {
        return u.vipLevel > 0 && u.vipEnd > System.currentTimeMillis() ? u.vipLevel : 0;
    }

    /** The `config` object every config-carrying answer holds (read by NetUtil.parseConfig / Config.update). */
    JsonObject config(User u) {
        long now = System.currentTimeMillis();
        JsonObject info = new JsonObject();
        info.addProperty("1", u.balance);
        info.addProperty("2", u.nb);
        info.addProperty("3", vipLevel(u));
        info.addProperty("4", vipLevel(u) > 0 ? u.vipEnd : 0);
        info.addProperty("5", u.shakeVip > 0 && u.shakeVipEnd > now ? u.shakeVip : 0);
        info.addProperty("6", u.shakeVip > 0 && u.shakeVipEnd > now ? u.shakeVipEnd : 0);
        info.addProperty("7", u.headimg);
        info.addProperty("8", u.openId);
        info.addProperty("9", u.nickname);
        info.addProperty("10", u.gender);
        info.addProperty("11", u.province);
        info.addProperty("12", u.city);
        info.addProperty("13", u.inviteCode);
        info.addProperty("14", u.extraPower);
        info.addProperty("19", u.merchantHongbaoCount);
        info.addProperty("20", u.taskHongbaoCount);

        JsonObject c = new JsonObject();
        c.add("user_info", info);
        c.addProperty("user_mailbox", u.mailbox > 0 ? 1 : 0);
        c.addProperty("user_shake_left", u.shakeLeft);
        c.addProperty("user_age", u.age);
        c.addProperty("user_signature", u.signature);
        for (int i = 0; i < 4; i++) {
            c.addProperty("user_album_" + (i + 1) + "s", u.albums[i]);
        }
        c.addProperty("user_state", u.state);
        c.addProperty("qhbFunction", u.qhbFunction);
        c.addProperty("qrAccess", u.qrAccess);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("config").entrySet()) {
            c.add(e.getKey(), e.getValue().deepCopy());
        }
        JsonObject extra = seed.getAsJsonObject("device_extra").deepCopy();
        for (Map.Entry<String, JsonElement> e : u.device.entrySet()) {
            extra.add(e.getKey(), e.getValue().deepCopy());
        }
        extra.addProperty("registered", u.registered);
        c.add("extra", extra);
        return c;
    }
}
