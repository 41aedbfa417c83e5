/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * what each endpoint does. Every answer is computed from State (users, WeChat codes/tokens, orders) and the seed.
 * Callers in the app: StartActivity (submit_device_info, load_config, cmd 0, lmsq_config.txt, pay.jsp cmd 5),
 * WXEntryActivity (WeChat token, userinfo, login_wx), WXPayEntryActivity (load_config, cmd 0), PayUtil and the VIP,
 * shake, task, group, benefit and NB order screens (pay.jsp, pay_order_verify.jsp), OwnAdMgr (lmsq_config.txt),
 * MdhtAdMgr (gapi).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

final class Backend {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Pattern WX_CODE = Pattern.compile("wxcode-[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    /** Device facts submit_device_info sends (NiuniuRequestUtils.getRegisterUserParams + common keys). */
    private static final String[] DEVICE_KEYS = {"imei", "imsi", "mac", "phone_model", "android_version",
            "package_name", "channel", "app_version"};

    private Backend() {
    }

    static JsonObject result(int result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        return o;
    }

    /** result + the user's config (what NetUtil.parseConfig / Config.update read). */
    static JsonObject withConfig(State s, State.User u, int result) {
        JsonObject o = result(result);
        o.add("config", s.config(u));
        return o;
    }

    // ---- user.backend.example / uc.example cmd.jsp, mall.backend.example user_info.jsp ----

    /** cmd.jsp submit_device_info: registers the device (or finds its user), keeps its facts; result 0 + config. */
    static Object submitDeviceInfo(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return result(401);
        }
        for (String k : DEVICE_KEYS) {
            if (r.params.containsKey(k)) {
                u.device.addProperty(k, r.params.get(k));
            }
        }
        return withConfig(r.state, u, 0);
    }

    /** cmd.jsp load_config, and cmd 0 (device config: the app keeps config.extra): result 0 + config. */
    static Object loadConfig(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        return u == null ? result(401) : withConfig(r.state, u, 0);
    }

    /**
     * cmd.jsp login_wx: checks wx_token against the token the WeChat stand-in issued for wx_open_id (402 none, 403
     * no match), binds the open id to the device's user (a device already on another open id gets a fresh account;
     * an open id already bound takes the device in), keeps the WeChat profile sent; result 0 + config.
     */
    static Object loginWx(StubServer.Req r) {
        State s = r.state;
        String deviceId = r.p("user_id");
        if (deviceId.isEmpty()) {
            return result(401);
        }
        String token = r.p("wx_token").isEmpty() ? r.p("token") : r.p("wx_token");
        if (token.isEmpty()) {
            return result(402);
        }
        String openId = s.tokens.get(token);
        if (openId == null || !openId.equals(r.p("wx_open_id"))) {
            return result(403);
        }
        State.User u = s.byOpenId.get(openId);
        if (u == null) {
            u = s.resolve(r.params);
            if (!u.openId.isEmpty() && !u.openId.equals(openId)) {
                u.devices.remove(deviceId);
                u = s.newUser(deviceId);
            }
            u.openId = openId;
            s.byOpenId.put(openId, u);
        }
        for (String d : new String[]{deviceId, r.p("user_id_old")}) {
            if (!d.isEmpty()) {
                State.User old = s.byDevice.put(d, u);
                if (old != null && old != u) {
                    old.devices.remove(d);
                }
                u.devices.add(d);
            }
        }
        u.unionId = r.p("wx_union_id");
        u.nickname = r.p("wx_nickname");
        u.headimg = r.p("wx_headimg_url");
        u.province = r.p("wx_province");
        u.city = r.p("wx_city");
        u.country = r.p("wx_country");
        u.language = r.p("wx_language");
        try {
            u.gender = Integer.parseInt(r.p("wx_gender"));
        } catch (NumberFormatException e) {
            u.gender = 0;
        }
        return withConfig(s, u, 0);
    }

    // ---- data.backend.example / data.adconfig.example ----

    /** /mp/lmsq_config.txt: the app's ads config, from the seed. */
    static Object adsConfig(StubServer.Req r) {
        return StubServer.Reply.json(r.state.seed.getAsJsonObject("ads_config"), "text/plain; charset=utf-8");
    }

    // ---- api.weixin.qq.com ----

    private static JsonObject wxError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    /** /sns/oauth2/access_token: a fresh "wxcode-<uuid>" (once) gives a token for the phone's WeChat account. */
    static Object wxAccessToken(StubServer.Req r) {
        State s = r.state;
        JsonObject wx = s.seed.getAsJsonObject("wechat");
        if (!wx.get("appid").getAsString().equals(r.p("appid"))) {
            return wxError(40013, "invalid appid");
        }
        if (!wx.get("secret").getAsString().equals(r.p("secret"))) {
            return wxError(40125, "invalid appsecret");
        }
        if (!"authorization_code".equals(r.p("grant_type"))) {
            return wxError(40002, "invalid grant_type");
        }
        String code = r.p("code");
        if (!WX_CODE.matcher(code).matches()) {
            return wxError(40029, "invalid code");
        }
        if (!s.usedCodes.add(code)) {
            return wxError(40163, "code been used");
        }
        JsonObject account = s.wechatUsers().get(s.wechatAccount).getAsJsonObject();
        String token = "wxat-" + UUID.randomUUID();
        s.tokens.put(token, account.get("openid").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", "wxrt-" + UUID.randomUUID());
        o.add("openid", account.get("openid"));
        o.addProperty("scope", "snsapi_userinfo");
        o.add("unionid", account.get("unionid"));
        return o;
    }

    /** /sns/userinfo: the seed's made-up WeChat user of that open id, for its token. */
    static Object wxUserInfo(StubServer.Req r) {
        String openId = r.state.tokens.get(r.p("access_token"));
        if (openId == null || !openId.equals(r.p("openid"))) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        JsonObject u = r.state.wechatUser(openId).deepCopy();
        u.add("privilege", new JsonArray());
        return u;
    }

    // ---- pay.jsp / pay_order_verify.jsp on every pay host ----

    /**
     * pay.jsp cmd 2 (VIP: vip_type), cmd 5 (unlock: type 2 assistant, 6 QR directory; type 4 promotion: fuli_qr_id),
     * cmd 1 (NB: count): records an unpaid order and answers result 3 with what every caller reads: WeChat SDK
     * fields, the web/Alipay `orderInfo` (a page of this server), the bfb fields (out_trade_no holds digits only,
     * as those callers read it as an int).
     */
    static Object placeOrder(StubServer.Req r) {
        State s = r.state;
        State.User u = s.resolve(r.params);
        if (u == null) {
            return result(401);
        }
        String cmd = r.p("cmd");
        String kind = "2".equals(cmd) ? r.p("vip_type") : "5".equals(cmd) ? r.p("type") : "";
        JsonObject product = s.pay().getAsJsonObject("products").getAsJsonObject(cmd + ":" + kind);
        int count = 1;
        try {
            count = "1".equals(cmd) ? Math.max(1, Integer.parseInt(r.p("count"))) : 1;
        } catch (NumberFormatException e) {
            count = 1;
        }
        String no = s.nextOrderNo();
        State.Order order = new State.Order(no, u, cmd, kind, product, count, r.p("fuli_qr_id"), r.p("platform_type"));
        s.orders.put(no, order);

        JsonObject pay = s.pay();
        JsonObject o = result(3);
        o.addProperty("product_order_id", "P" + no);
        o.addProperty("trade_order_id", "T" + no);
        o.addProperty("prepare_order_id", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        o.addProperty("out_trade_no", no);
        o.add("app_id", pay.get("app_id"));
        o.add("mch_id", pay.get("mch_id"));
        o.addProperty("orderInfo", pay.get("order_page").getAsString() + no);
        o.addProperty("Token_id", "bfb-" + no + "-" + UUID.randomUUID().toString().substring(0, 8));
        o.add("Type", pay.get("bfb_type"));
        o.add("Appid", pay.get("bfb_appid"));
        o.addProperty("price", order.price);
        o.addProperty("name", order.name);
        return o;
    }

    /** pay_order_verify.jsp: result 1 (not paid) unless the order's paid flag is set; then its effect, once; result 0 + config. */
    static Object verifyOrder(StubServer.Req r) {
        State.Order o = r.state.orders.get(r.p("out_trade_no"));
        if (o == null || !o.paid) {
            return result(1);
        }
        if (!o.applied) {
            apply(o);
            o.applied = true;
        }
        return withConfig(r.state, o.user, 0);
    }

    private static void apply(State.Order o) {
        JsonObject p = o.product;
        State.User u = o.user;
        if (p == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (p.has("vip_level")) {
            u.vipLevel = Math.max(State.vipLevel(u), p.get("vip_level").getAsInt());
            u.vipEnd = Math.max(now, u.vipEnd) + p.get("days").getAsInt() * DAY;
        }
        if (p.has("shake_vip_days")) {
            u.shakeVipEnd = Math.max(now, u.shakeVipEnd) + p.get("shake_vip_days").getAsInt() * DAY;
            u.shakeVip = 1;
        }
        if (p.has("unlock")) {
            if ("qhbFunction".equals(p.get("unlock").getAsString())) {
                u.qhbFunction = true;
            } else if ("qrAccess".equals(p.get("unlock").getAsString())) {
                u.qrAccess = true;
            }
        }
        if (p.has("promote")) {
            u.promotedFuliQr.add(o.fuliQrId);
        }
        if (p.has("nb_each")) {
            u.nb += p.get("nb_each").getAsInt() * o.count;
        }
    }

    /** The page `orderInfo` names: the order and its state; no way to pay it here. */
    static Object orderPage(StubServer.Req r) {
        String no = r.path.substring(r.path.lastIndexOf('/') + 1);
        State.Order o = r.state.orders.get(no);
        if (o == null) {
            return StubServer.Reply.html(404, "订单不存在", "<p>没有这个订单：" + StubServer.esc(no) + "</p>");
        }
        return StubServer.Reply.html(200, "订单 " + no,
                "<p>商品：" + StubServer.esc(o.name) + "</p>"
                        + "<p>金额：" + String.format("%d.%02d", o.price / 100, o.price % 100) + " 元</p>"
                        + "<p>订单号：" + no + "</p>"
                        + "<p>状态：" + (o.paid ? "已支付" : "未支付") + "</p>"
                        + "<p>(stand-in server: payment cannot be made here)</p>");
    }

    // ---- ad.mindhit.cn ----

    /** /gapi: no ad (MdhtAdMgr.loadAd takes error_code != 0 as nothing to show). */
    static Object mindhitNoAd(StubServer.Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", 1);
        o.add("data", new JsonArray());
        return o;
    }
}
