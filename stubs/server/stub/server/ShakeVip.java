/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * shake, the sign-in gift, the bonus wall, the assistant plugins and the VIP screens.
 * Callers: ShakeMainActivity (shake.jsp load_shake_data, pay_shake_nb), SignGiftDialog (shake.jsp load_brand,
 * cmd.jsp sign_in), NbBonusWallActivity (news.jsp load_recommend_list; opening one of its shared short links pays
 * the sharer: shareOpened). The plugin and lite-app APKs, the plugin list (ads config qhb_plugin) and the VIP orders
 * (pay.jsp / pay_order_verify.jsp) are Backend's and StubServer's.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ShakeVip {

    private ShakeVip() {
    }

    /** One user's shake, sign-in and share facts. */
    static final class Mine {
        String shakeDay = "";                        // day the daily chances were last given
        int shakes;                                  // draws made, all days
        String signDay = "";                         // last day signed in
        int signRun;                                 // days signed in a row up to signDay
        String shareDay = "";
        int shareBonus;                              // hundredths, earned on shareDay
    }

    /** One sign-in of the day. */
    static final class Signed {
        final State.User user;
        final long time;
        final int money;

        Signed(State.User user, long time, int money) {
            this.user = user;
            this.time = time;
            this.money = money;
        }
    }

    /** This area's part of the server's memory (kept in State; per-user facts may go in State.User). */
    static final class Data {
        final JsonObject shake, sign, wall;
        final Map<String, Mine> mine = new HashMap<>();
        /** The last winner shown on the shake screen; each draw replaces it. */
        JsonObject lastPrize;
        String signListDay = "";
        final List<Signed> signedToday = new ArrayList<>();
        /** Bonus-wall items (give_nb kept here). */
        final JsonArray news;

        Data(JsonObject seed) {
            JsonObject s = seed.getAsJsonObject("shakeVip");
            shake = s.getAsJsonObject("shake");
            sign = s.getAsJsonObject("sign_in");
            wall = s.getAsJsonObject("bonus_wall");
            lastPrize = shake.getAsJsonObject("last_prize").deepCopy();
            news = wall.getAsJsonArray("news").deepCopy();
        }

        Mine of(State.User u) {
            return mine.computeIfAbsent(u.id, k -> new Mine());
        }
    }

    /** Adds this area's endpoints to StubServer's routes. */
    static void routes() {
        StubServer.cmd("/shake.jsp", "load_shake_data", ShakeVip::loadShakeData);
        StubServer.cmd("/shake.jsp", "pay_shake_nb", ShakeVip::payShakeNb);
        StubServer.cmd("/shake.jsp", "load_brand", ShakeVip::loadBrand);
        StubServer.cmd("/cmd.jsp", "sign_in", ShakeVip::signIn);
        StubServer.cmd("/news.jsp", "load_recommend_list", ShakeVip::loadRecommendList);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A new day gives the day's chances again (more with a running shake VIP); unused and bought ones lapse. */
    private static void dailyChances(StubServer.Req r, State.User u) {
        Mine m = r.state.shakeVip.of(u);
        String day = today();
        if (!day.equals(m.shakeDay)) {
            JsonObject c = r.state.shakeVip.shake;
            boolean vip = u.shakeVip > 0 && u.shakeVipEnd > System.currentTimeMillis();
            u.shakeLeft = c.get(vip ? "vip_daily_chances" : "daily_chances").getAsInt();
            m.shakeDay = day;
        }
    }

    private static String nameOf(State.User u) {
        return u.nickname.isEmpty() ? "牛牛用户" + u.inviteCode : u.nickname;
    }

    /** shake.jsp load_shake_data: result 0 + config (user_shake_left) + the last winner; 1 without a device. */
    static Object loadShakeData(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(1);
        }
        dailyChances(r, u);
        JsonObject o = Backend.withConfig(r.state, u, 0);
        o.add("prize", r.state.shakeVip.lastPrize.deepCopy());
        return o;
    }

    /** shake.jsp pay_shake_nb: one more chance for the seed's NB price; 2 when the NB balance is short. */
    static Object payShakeNb(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(1);
        }
        dailyChances(r, u);
        int price = r.state.shakeVip.shake.get("nb_per_chance").getAsInt();
        if (u.nb < price) {
            return Backend.result(2);
        }
        u.nb -= price;
        u.shakeLeft++;
        return Backend.withConfig(r.state, u, 0);
    }

    /**
     * shake.jsp load_brand: a draw. Uses a chance, pays the next of the seed's amounts (cents) into the balance and
     * makes this user the last winner, with the sponsor brand of the draw; 2 when no chance is left.
     */
    static Object loadBrand(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(1);
        }
        dailyChances(r, u);
        if (u.shakeLeft <= 0) {
            return Backend.result(2);
        }
        Data d = r.state.shakeVip;
        Mine m = d.of(u);
        JsonArray amounts = d.shake.getAsJsonArray("amounts");
        JsonArray brands = d.shake.getAsJsonArray("brands");
        int amount = amounts.get(m.shakes % amounts.size()).getAsInt();
        JsonObject brand = brands.get(m.shakes % brands.size()).getAsJsonObject();
        m.shakes++;
        u.shakeLeft--;
        u.balance += amount;

        JsonObject prize = new JsonObject();
        prize.addProperty("nick_name", nameOf(u));
        prize.addProperty("prize_name", brand.get("name").getAsString());
        prize.addProperty("url_head", u.headimg.isEmpty() ? d.shake.get("default_head").getAsString() : u.headimg);
        prize.add("prize_url", brand.get("logo"));
        prize.add("prize_link", brand.get("link"));
        prize.addProperty("prize_money", amount);
        prize.addProperty("time", System.currentTimeMillis());
        prize.addProperty("shaked_count", m.shakes);
        d.lastPrize = prize;

        JsonObject o = Backend.withConfig(r.state, u, 0);
        o.addProperty("amount", amount);
        return o;
    }

    /**
     * cmd.jsp sign_in: once a day. The first of the day pays the seed's amount for the run of days (a missed day
     * starts the run again) into the balance: result 0 + amount; again the same day: result 1 without amount. Both
     * carry persistent_day, today's signed users (newest first) and config.
     */
    static Object signIn(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(-1);
        }
        Data d = r.state.shakeVip;
        Mine m = d.of(u);
        String day = today();
        if (!day.equals(d.signListDay)) {
            d.signedToday.clear();
            d.signListDay = day;
        }
        int result = 1;
        int amount = 0;
        if (!day.equals(m.signDay)) {
            String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
            m.signRun = yesterday.equals(m.signDay) ? m.signRun + 1 : 1;
            m.signDay = day;
            JsonArray amounts = d.sign.getAsJsonArray("amounts");
            amount = amounts.get(Math.min(m.signRun, amounts.size()) - 1).getAsInt();
            u.balance += amount;
            d.signedToday.add(0, new Signed(u, System.currentTimeMillis(), amount));
            result = 0;
        }
        JsonObject o = Backend.withConfig(r.state, u, result);
        if (result == 0) {
            o.addProperty("amount", amount);
        }
        o.addProperty("persistent_day", m.signRun);
        JsonArray list = new JsonArray();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        int max = d.sign.get("list_size").getAsInt();
        for (Signed s : d.signedToday) {
            if (list.size() == max) {
                break;
            }
            JsonObject e = new JsonObject();
            e.addProperty("headimg_url", s.user.headimg.isEmpty() ? d.shake.get("default_head").getAsString() : s.user.headimg);
            e.addProperty("nick", nameOf(s.user));
            e.addProperty("date", hm.format(new Date(s.time)));
            e.addProperty("money", s.money);
            list.add(e);
        }
        o.add("signed_user_list", list);
        return o;
    }

    /**
     * news.jsp load_recommend_list: a page of the bonus wall from the cursor `callback` ("" = the start), the next
     * cursor, and what the user's shares earned today (hundredths).
     */
    static Object loadRecommendList(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(-1);
        }
        Data d = r.state.shakeVip;
        int from;
        try {
            from = r.p("callback").isEmpty() ? 0 : Integer.parseInt(r.p("callback"));
        } catch (NumberFormatException e) {
            return Backend.result(-1);
        }
        from = Math.max(0, Math.min(from, d.news.size()));
        int to = Math.min(d.news.size(), from + d.wall.get("page_size").getAsInt());
        JsonArray data = new JsonArray();
        for (JsonElement e : d.news.asList().subList(from, to)) {
            data.add(e.deepCopy());
        }
        Mine m = d.of(u);
        JsonObject o = Backend.result(0);
        o.addProperty("callback", to);
        o.addProperty("today_share_bonus", today().equals(m.shareDay) ? m.shareBonus : 0);
        o.add("data", data);
        return o;
    }

    /**
     * A short link opened whose long url carries wx_open_id and news_id (ShareToTimelineDialog's): the sharer earns the
     * seed's per_open out of that item, no more than what is left of its nb, and give_nb, today's share bonus and the
     * balance grow by it. One unit throughout: a row shows nb 150 as ¥1.50 and 150牛币, today_share_bonus and the
     * balance are hundredths too; per_open is 1, as the seed's give_nb (37, 5, ...) step by one. A used-up item
     * (give_nb at nb, nb 0 and plain shares' -1 among them), an unknown sharer or item earn nothing.
     */
    static void shareOpened(State s, String longUrl) {
        Map<String, String> p = new HashMap<>();
        StubServer.form(longUrl.contains("?") ? longUrl.substring(longUrl.indexOf('?') + 1) : "", p);
        State.User u = s.byOpenId.get(p.getOrDefault("wx_open_id", ""));
        Data d = s.shakeVip;
        for (JsonElement e : d.news) {
            JsonObject item = e.getAsJsonObject();
            int give = item.get("give_nb").getAsInt();
            int amount = Math.min(d.wall.get("per_open").getAsInt(), item.get("nb").getAsInt() - give);
            if (u != null && item.get("id").getAsString().equals(p.get("news_id")) && amount > 0) {
                item.addProperty("give_nb", give + amount);
                Mine m = d.of(u);
                m.shareBonus = today().equals(m.shareDay) ? m.shareBonus + amount : amount;
                m.shareDay = today();
                u.balance += amount;
            }
        }
    }
}
