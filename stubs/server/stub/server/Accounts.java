/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * the main screen's and the account area's calls (records, shop, cash-out).
 * Callers in the app: NiuNiuAccountRecordsActivity (cmd.jsp load_trade_record_list, paged by cp), RewardActivity
 * (cmd.jsp today_transfer_list), TransferRecordsActivity (cash.jsp cmd 3), InviteInputDialog (user_info.jsp cmd 4),
 * AccountCodeHongbaoDialog (cmd.jsp query_invite_bonus_mark_count, invite_bonus), AccountAddCodeDialog (cmd.jsp
 * invite_bonus_mark). Seed: the "accounts" block of stubs/seed.json.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class Accounts {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private Accounts() {
    }

    /** One user's book: money and NB rows (newest last), invite packets not yet opened, the inviter named once. */
    static final class Book {
        final List<JsonObject> rows = new ArrayList<>();
        int invitePackets;
        State.User invitedBy;
    }

    /** A cash-out to WeChat, by open id. */
    static final class Transfer {
        final String openId;
        final int amount, status;                 // fen; 0 in progress, 1 done, 2 failed
        final long time;                          // ms

        Transfer(String openId, int amount, int status, long time) {
            this.openId = openId;
            this.amount = amount;
            this.status = status;
            this.time = time;
        }
    }

    /** This area's part of the server's memory (kept in State; per-user facts may go in State.User). */
    static final class Data {
        final JsonObject seed;
        final Map<State.User, Book> books = new IdentityHashMap<>();
        final List<Transfer> transfers = new ArrayList<>();

        /** Seed transfers: days_ago 0 is today, minutes_ago before now (never before midnight); earlier days at noon. */
        Data(JsonObject seed) {
            this.seed = seed.getAsJsonObject("accounts");
            long now = System.currentTimeMillis();
            long today = startOfToday();
            for (JsonElement e : this.seed.getAsJsonArray("transfers")) {
                JsonObject t = e.getAsJsonObject();
                int daysAgo = t.get("days_ago").getAsInt();
                long time = daysAgo == 0 ? Math.max(today, now - t.get("minutes_ago").getAsLong() * 60000)
                        : today - daysAgo * DAY + DAY / 2;
                transfers.add(new Transfer(t.get("openid").getAsString(), t.get("amount").getAsInt(),
                        t.get("status").getAsInt(), time));
            }
        }
    }

    private static long startOfToday() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** Adds this area's endpoints to StubServer's routes. */
    static void routes() {
        StubServer.cmd("/cmd.jsp", "load_trade_record_list", Accounts::tradeRecords);
        StubServer.cmd("/cmd.jsp", "today_transfer_list", Accounts::todayTransfers);
        StubServer.cmd("/cash.jsp", "3", Accounts::transferRecords);
        StubServer.cmd("/user_info.jsp", "4", Accounts::inviteByCode);
        StubServer.cmd("/cmd.jsp", "invite_bonus_mark", Accounts::markInviter);
        StubServer.cmd("/cmd.jsp", "query_invite_bonus_mark_count", Accounts::invitePacketCount);
        StubServer.cmd("/cmd.jsp", "invite_bonus", Accounts::openInvitePacket);
    }

    /** The user's book; a new one starts with what the account was opened with (State.newUser, seed new_user). */
    static Book book(State s, State.User u) {
        Book b = s.accounts.books.get(u);
        if (b == null) {
            b = new Book();
            JsonObject n = s.seed.getAsJsonObject("new_user");
            b.rows.add(row("新用户红包", n.get("balance").getAsInt(), 1, u.registered));
            b.rows.add(row("新用户赠送牛币", n.get("nb").getAsInt(), 2, u.registered));
            s.accounts.books.put(u, b);
        }
        return b;
    }

    private static JsonObject row(String desc, int money, int unit, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("desc", desc);
        o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
        o.addProperty("money", money);
        o.addProperty("unit", unit);
        return o;
    }

    /** Credits fen to a user's balance and writes the row. */
    static void credit(State s, State.User u, String desc, int fen) {
        book(s, u).rows.add(row(desc, fen, 1, System.currentTimeMillis()));
        u.balance += fen;
    }

    private static JsonObject error(int result, String info) {
        JsonObject o = Backend.result(result);
        o.addProperty("error_info", info);
        return o;
    }

    private static State.User byInviteCode(State s, String code) {
        for (State.User u : s.byDevice.values()) {
            if (code.equals(u.inviteCode)) {
                return u;
            }
        }
        return null;
    }

    /**
     * cmd.jsp load_trade_record_list: the user's rows, newest first, a page of page_size from offset `cp` ("" = 0);
     * `cp` answers the next offset (the end once all are sent, with no rows); result 0 + config.
     */
    static Object tradeRecords(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(401);
        }
        List<JsonObject> rows = book(r.state, u).rows;
        int from;
        try {
            from = r.p("cp").isEmpty() ? 0 : Integer.parseInt(r.p("cp"));
        } catch (NumberFormatException e) {
            return Backend.result(1);
        }
        from = Math.max(0, Math.min(from, rows.size()));
        int to = Math.min(rows.size(), from + r.state.accounts.seed.get("page_size").getAsInt());
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) {
            data.add(rows.get(rows.size() - 1 - i).deepCopy());
        }
        JsonObject o = Backend.withConfig(r.state, u, 0);
        o.addProperty("cp", Integer.toString(to));
        o.add("data", data);
        return o;
    }

    /** The WeChat name and head image of an open id: its bound user's, else the seed's WeChat account. */
    private static String[] wxFace(State s, String openId) {
        State.User u = s.byOpenId.get(openId);
        if (u != null && !u.nickname.isEmpty()) {
            return new String[]{u.nickname, u.headimg};
        }
        JsonObject w = s.wechatUser(openId);
        return w == null ? new String[]{"", ""}
                : new String[]{w.get("nickname").getAsString(), w.get("headimgurl").getAsString()};
    }

    /** cmd.jsp today_transfer_list: today's done cash-outs, newest first: {headimg_url, nick, money}. */
    static Object todayTransfers(StubServer.Req r) {
        long today = startOfToday();
        List<Transfer> list = new ArrayList<>(r.state.accounts.transfers);
        list.sort((a, b) -> Long.compare(b.time, a.time));
        JsonArray data = new JsonArray();
        for (Transfer t : list) {
            if (t.status == 1 && t.time >= today) {
                String[] face = wxFace(r.state, t.openId);
                JsonObject o = new JsonObject();
                o.addProperty("headimg_url", face[1]);
                o.addProperty("nick", face[0]);
                o.addProperty("money", t.amount);
                data.add(o);
            }
        }
        JsonObject o = Backend.result(0);
        o.add("data", data);
        return o;
    }

    /** cash.jsp cmd 3 (only wx_open_id sent): that open id's cash-outs, newest first: {amount, status, time}. */
    static Object transferRecords(StubServer.Req r) {
        String openId = r.p("wx_open_id");
        if (openId.isEmpty()) {
            return error(1, "请先登录微信");
        }
        List<Transfer> list = new ArrayList<>(r.state.accounts.transfers);
        list.sort((a, b) -> Long.compare(b.time, a.time));
        JsonArray data = new JsonArray();
        for (Transfer t : list) {
            if (t.openId.equals(openId)) {
                JsonObject o = new JsonObject();
                o.addProperty("amount", t.amount);
                o.addProperty("status", t.status);
                o.addProperty("time", t.time);
                data.add(o);
            }
        }
        JsonObject o = Backend.result(0);
        o.add("data", data);
        return o;
    }

    /** Names u's inviter by code, once: answers an error reply, or null when the inviter now has one packet more. */
    private static JsonObject nameInviter(State s, State.User u, String code) {
        State.User inviter = byInviteCode(s, code.trim());
        if (inviter == null) {
            return error(2, "邀请码不存在");
        }
        if (inviter == u) {
            return error(3, "不能填写自己的邀请码");
        }
        Book b = book(s, u);
        if (b.invitedBy != null) {
            return error(4, "您已填写过邀请码");
        }
        b.invitedBy = inviter;
        book(s, inviter).invitePackets++;
        return null;
    }

    /**
     * user_info.jsp cmd 4 (InviteInputDialog; no device sent, only wx_open_id): names the inviter (who gets an invite
     * packet) and pays the newcomer the seed's invite_reward: result 0, money (fen), balance (yuan). Errors: result
     * 1 (not signed in with WeChat), 2 (no such code), 3 (own code), 4 (inviter already named), each with error_info.
     */
    static Object inviteByCode(StubServer.Req r) {
        State.User u = r.state.byOpenId.get(r.p("wx_open_id"));
        if (u == null) {
            return error(1, "请先登录微信");
        }
        JsonObject err = nameInviter(r.state, u, r.p("invite_code"));
        if (err != null) {
            return err;
        }
        int money = r.state.accounts.seed.get("invite_reward").getAsInt();
        credit(r.state, u, "填写邀请码奖励", money);
        JsonObject o = Backend.result(0);
        o.addProperty("money", money);
        o.addProperty("balance", u.balance / 100.0);
        return o;
    }

    /** cmd.jsp invite_bonus_mark: names the inviter by invite_code, who gets an invite packet; result 0 (errors as cmd 4). */
    static Object markInviter(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(401);
        }
        JsonObject err = nameInviter(r.state, u, r.p("invite_code"));
        return err != null ? err : Backend.result(0);
    }

    /** cmd.jsp query_invite_bonus_mark_count: result 0 and the user's unopened invite packets as `count`. */
    static Object invitePacketCount(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(401);
        }
        JsonObject o = Backend.result(0);
        o.addProperty("count", book(r.state, u).invitePackets);
        return o;
    }

    /** cmd.jsp invite_bonus: opens one invite packet (seed invite_bonus fen to the balance): result 0 + amount; 1 none left. */
    static Object openInvitePacket(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(401);
        }
        Book b = book(r.state, u);
        if (b.invitePackets <= 0) {
            return error(1, "红包次数不够");
        }
        b.invitePackets--;
        int amount = r.state.accounts.seed.get("invite_bonus").getAsInt();
        credit(r.state, u, "邀请红包", amount);
        JsonObject o = Backend.result(0);
        o.addProperty("amount", amount);
        return o;
    }
}
