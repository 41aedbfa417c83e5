/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * the red-packet group rounds, opening a packet, sponsor trials, jokes and sharing.
 * Callers in the app: LMGroupActivity (hongbao.jsp load_hongbao_list, cmd.jsp cmd 1), GroupLMOpenDialog2
 * (hongbao.jsp fire), GroupLuckActivity (hongbao.jsp load_hongbao_trace_list), LMGroupMemberActivity (hongbao.jsp
 * user_list), LMGroupHomeActivity / HongbaoResultActivity / JokeDialog (cmd.jsp cmd 1),
 * SponsorHongbaoMainActivity (cmd.jsp load_task_list_user_limit), SponsorHongbaoDetatilActivity
 * (cmd.jsp submit_task_user_limit), ShareToTimelineDialog (small_url.jsp create).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Groups {

    private static final long MINUTE = 60L * 1000;
    private static final long HOUR = 60 * MINUTE;

    private Groups() {
    }

    /** One packet taken out of a round: by a user of this server, or by a name from the seed. */
    static final class Take {
        final State.User user;
        final String name;
        final int money;                               // fen

        Take(State.User user, String name, int money) {
            this.user = user;
            this.name = name;
            this.money = money;
        }
    }

    /** One round of a group: `count` packets sharing `total` fen, each at least `min`; opening costs `nb` NB. */
    static final class Round {
        final int id, type, count, total, min, nb;
        final String title;
        final long hbPoint;                            // ms
        final List<Take> takes = new ArrayList<>();

        Round(int id, int type, String title, long hbPoint, int count, int total, int min, int nb) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.hbPoint = hbPoint;
            this.count = count;
            this.total = total;
            this.min = min;
            this.nb = nb;
        }

        int moneyLeft() {
            int left = total;
            for (Take t : takes) {
                left -= t.money;
            }
            return left;
        }

        Take takeOf(State.User u) {
            for (Take t : takes) {
                if (t.user == u) {
                    return t;
                }
            }
            return null;
        }
    }

    /** This area's part of the server's memory (kept in State; per-user facts may go in State.User). */
    static final class Data {
        final JsonObject seed;
        final List<Round> rounds = new ArrayList<>();
        /** Start of the last full hour a round was released for (a type 0 round each full hour). */
        long lastHour;
        int nextRoundId;
        final Map<State.User, Long> lastFire = new HashMap<>();
        /** Sponsor trials: user -> task id -> times claimed / time of the last claim. */
        final Map<State.User, Map<Integer, Integer>> claims = new HashMap<>();
        final Map<State.User, Map<Integer, Long>> claimedAt = new HashMap<>();
        /** Short URLs: code -> long URL. */
        final Map<String, String> shortUrls = new HashMap<>();
        final Random random = new Random();

        Data(JsonObject seed) {
            this.seed = seed.getAsJsonObject("groups");
            long now = System.currentTimeMillis();
            lastHour = now - now % HOUR;
            for (JsonElement e : this.seed.getAsJsonArray("rounds")) {
                JsonObject o = e.getAsJsonObject();
                Round r = new Round(o.get("id").getAsInt(), o.get("type").getAsInt(), o.get("title").getAsString(),
                        lastHour - o.get("minutes_ago").getAsLong() * MINUTE, o.get("count").getAsInt(),
                        o.get("total").getAsInt(), o.get("min").getAsInt(), o.get("nb").getAsInt());
                if (o.has("taken")) {
                    for (JsonElement t : o.getAsJsonArray("taken")) {
                        r.takes.add(new Take(null, t.getAsJsonObject().get("name").getAsString(),
                                t.getAsJsonObject().get("money").getAsInt()));
                    }
                }
                rounds.add(r);
                nextRoundId = Math.max(nextRoundId, r.id + 1);
            }
        }

        /** Releases the hourly rounds whose full hour has come since the last call. */
        void release(long now) {
            JsonObject h = seed.getAsJsonObject("hourly");
            while (lastHour + HOUR <= now) {
                lastHour += HOUR;
                rounds.add(new Round(nextRoundId++, 0, h.get("title").getAsString(), lastHour, h.get("count").getAsInt(),
                        h.get("total").getAsInt(), h.get("min").getAsInt(), h.get("nb").getAsInt()));
            }
        }

        Round round(int id) {
            for (Round r : rounds) {
                if (r.id == id) {
                    return r;
                }
            }
            return null;
        }
    }

    /** Adds this area's endpoints to StubServer's routes. */
    static void routes() {
        StubServer.cmd("/hongbao.jsp", "load_hongbao_list", Groups::loadRounds);
        StubServer.cmd("/hongbao.jsp", "fire", Groups::fire);
        StubServer.cmd("/hongbao.jsp", "load_hongbao_trace_list", Groups::traceList);
        StubServer.cmd("/hongbao.jsp", "user_list", Groups::members);
        StubServer.cmd("/cmd.jsp", "1", Groups::content);
        StubServer.path("/article.jsp", Groups::article);
        StubServer.cmd("/cmd.jsp", "load_task_list_user_limit", Groups::sponsorTasks);
        StubServer.cmd("/cmd.jsp", "submit_task_user_limit", Groups::submitSponsorTask);
        StubServer.cmd("/small_url.jsp", "create", Groups::createShortUrl);
        StubServer.path("/s.jsp", Groups::shortUrlPage);
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String nameOf(State.User u) {
        return u.nickname.isEmpty() ? "用户" + u.inviteCode : u.nickname;
    }

    // ---- api.service.example / async.service.example hongbao.jsp ----

    /**
     * hongbao.jsp load_hongbao_list: the rounds of group `type` released so far with an id above `callback`
     * (the newest id the app already has; none on the first call), oldest first; `callback` the newest id sent,
     * `next_time` the next full hour; `shaidan` the seed's post block (`post`), when it has one. A group other
     * than the plain one (type 0) asks an account not signed in with WeChat to sign in: result 3.
     */
    static Object loadRounds(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(401);
        }
        int type = parseInt(r.p("type"), 0);
        if (type != 0 && u.openId.isEmpty()) {
            return Backend.result(3);
        }
        Data d = r.state.groups;
        long now = System.currentTimeMillis();
        d.release(now);
        int after = parseInt(r.p("callback"), 0);
        List<Round> list = new ArrayList<>();
        for (Round round : d.rounds) {
            if (round.type == type && round.hbPoint <= now && round.id > after) {
                list.add(round);
            }
        }
        list.sort((a, b) -> a.hbPoint != b.hbPoint ? Long.compare(a.hbPoint, b.hbPoint) : Integer.compare(a.id, b.id));
        JsonArray data = new JsonArray();
        int newest = after;
        for (Round round : list) {
            data.add(row(round, u));
            newest = Math.max(newest, round.id);
        }
        JsonObject o = Backend.result(0);
        o.addProperty("type", type);
        o.addProperty("next_time", new SimpleDateFormat("HH:mm").format(new Date(d.lastHour + HOUR)));
        o.addProperty("callback", Integer.toString(newest));
        o.add("data", data);
        if (d.seed.has("post")) {
            o.add("shaidan", d.seed.get("post").deepCopy());
        }
        return o;
    }

    /** A round as the list shows it: the first taker, the best one, and (once all are taken) the last, lucky one. */
    private static JsonObject row(Round round, State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", round.id);
        o.addProperty("title", round.title);
        o.addProperty("state", round.takes.size() >= round.count ? 3 : 0);
        o.addProperty("hb_point", round.hbPoint);
        Take first = round.takes.isEmpty() ? null : round.takes.get(0);
        Take best = first;
        for (Take t : round.takes) {
            if (t.money > best.money) {
                best = t;
            }
        }
        Take lucky = round.takes.size() >= round.count ? round.takes.get(round.takes.size() - 1) : null;
        o.addProperty("first_user", first == null ? "" : first.name);
        o.addProperty("first_money", first == null ? 0 : first.money);
        o.addProperty("best_user", best == null ? "" : best.name);
        o.addProperty("best_money", best == null ? 0 : best.money);
        o.addProperty("lucky_user", lucky == null ? "" : lucky.name);
        o.addProperty("lucky_money", lucky == null ? 0 : lucky.money);
        Take mine = round.takeOf(u);
        o.addProperty("mine_money", mine == null ? 0 : mine.money);
        return o;
    }

    /**
     * hongbao.jsp fire (hongbao_id): opens a packet of the round for the user. result 0 + money (fen, added to the
     * balance; the round's NB cost taken) + config; 1 + money when the user opened it already; 2 when all packets
     * are gone; 3 + need_nb (NB still missing) + error_info; 6 + wait (ms) when the same user fired less than the
     * seed's open_gap_ms ago. The amount: the last packet gets what is left, the others a random share of at most
     * twice the average left, leaving each later packet its minimum.
     */
    static Object fire(StubServer.Req r) {
        State s = r.state;
        State.User u = s.resolve(r.params);
        if (u == null) {
            return Backend.result(401);
        }
        Data d = s.groups;
        Round round = d.round(parseInt(r.p("hongbao_id"), -1));
        if (round == null) {
            return Backend.result(-1);
        }
        Take mine = round.takeOf(u);
        if (mine != null) {
            JsonObject o = Backend.withConfig(s, u, 1);
            o.addProperty("money", mine.money);
            return o;
        }
        if (round.takes.size() >= round.count) {
            return Backend.result(2);
        }
        if (u.nb < round.nb) {
            JsonObject o = Backend.result(3);
            o.addProperty("need_nb", round.nb - u.nb);
            o.addProperty("error_info", "牛币不足");
            return o;
        }
        long now = System.currentTimeMillis();
        long gap = d.seed.get("open_gap_ms").getAsLong();
        Long last = d.lastFire.get(u);
        if (last != null && now - last < gap) {
            JsonObject o = Backend.result(6);
            o.addProperty("wait", gap - (now - last));
            return o;
        }
        int packetsLeft = round.count - round.takes.size();
        int left = round.moneyLeft();
        int money;
        if (packetsLeft == 1) {
            money = left;
        } else {
            int most = Math.min(2 * left / packetsLeft, left - round.min * (packetsLeft - 1));
            money = round.min + (most > round.min ? d.random.nextInt(most - round.min + 1) : 0);
        }
        round.takes.add(new Take(u, nameOf(u), money));
        d.lastFire.put(u, now);
        u.balance += money;
        u.nb -= round.nb;
        JsonObject o = Backend.withConfig(s, u, 0);
        o.addProperty("money", money);
        return o;
    }

    /**
     * hongbao.jsp load_hongbao_trace_list (hongbao_id, callback: the offset to go on from, empty for the first page):
     * a page of the round's takers in the order they took, each `user` (name) and `money` (fen); callback the next
     * offset. -1 for an unknown round.
     */
    static Object traceList(StubServer.Req r) {
        if (r.state.resolve(r.params) == null) {
            return Backend.result(401);
        }
        Round round = r.state.groups.round(parseInt(r.p("hongbao_id"), -1));
        if (round == null) {
            return Backend.result(-1);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Take t : round.takes) {
            JsonObject o = new JsonObject();
            o.addProperty("user", t.name);
            o.addProperty("money", t.money);
            rows.add(o);
        }
        return page(r.state.groups, rows, r.p("callback"));
    }

    /**
     * hongbao.jsp user_list (hb_type, callback: as above): a page of the members of group hb_type, everyone who took
     * a packet of its rounds, once, in round order; each `nick_name` and `url_head` (none for a seeded taker).
     */
    static Object members(StubServer.Req r) {
        if (r.state.resolve(r.params) == null) {
            return Backend.result(401);
        }
        int type = parseInt(r.p("hb_type"), 0);
        Set<Object> seen = new HashSet<>();
        List<JsonObject> rows = new ArrayList<>();
        for (Round round : r.state.groups.rounds) {
            for (Take t : round.takes) {
                if (round.type == type && seen.add(t.user != null ? t.user : t.name)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("nick_name", t.name);
                    o.addProperty("url_head", t.user != null ? t.user.headimg : "");
                    rows.add(o);
                }
            }
        }
        return page(r.state.groups, rows, r.p("callback"));
    }

    /** result 0 + the seed's page_size rows from offset callback + callback the next offset. */
    private static JsonObject page(Data d, List<JsonObject> rows, String callback) {
        int from = Math.max(0, parseInt(callback, 0));
        int to = Math.min(rows.size(), from + d.seed.get("page_size").getAsInt());
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) {
            data.add(rows.get(i));
        }
        JsonObject o = Backend.result(0);
        o.addProperty("callback", Integer.toString(Math.max(from, to)));
        o.add("data", data);
        return o;
    }

    // ---- content hosts cmd.jsp cmd 1 ----

    /** cmd.jsp cmd 1 (jokes and recommended content, on content.service.example, joke.example, content.example). */
    static Object content(StubServer.Req r) {
        JsonObject o = Backend.result(0);
        o.add("data", r.state.groups.seed.getAsJsonArray("jokes").deepCopy());
        return o;
    }

    /** /article.jsp?id=: the page a joke's url_detail names. */
    static Object article(StubServer.Req r) {
        for (JsonElement e : r.state.groups.seed.getAsJsonArray("jokes")) {
            JsonObject j = e.getAsJsonObject();
            if (j.get("url_detail").getAsString().endsWith("?id=" + r.p("id"))) {
                return StubServer.Reply.html(200, j.get("title").getAsString(),
                        "<p>" + StubServer.esc(j.get("text").getAsString()) + "</p>");
            }
        }
        return StubServer.Reply.html(404, "没有这篇内容", "<p>id " + StubServer.esc(r.p("id")) + "</p>");
    }

    // ---- api.example cmd.jsp: sponsor trials ----

    private static JsonArray sponsorSeed(State s) {
        return s.groups.seed.getAsJsonArray("sponsor_tasks");
    }

    private static int claimsOf(Data d, State.User u, int taskId) {
        return d.claims.getOrDefault(u, Map.of()).getOrDefault(taskId, 0);
    }

    /**
     * cmd.jsp load_task_list_user_limit (callback: the offset to go on from, empty for the first page): a page of
     * the sponsor trials with the user's prize statuses (1 = that prize claimed); callback the next offset.
     */
    static Object sponsorTasks(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(401);
        }
        Data d = r.state.groups;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : sponsorSeed(r.state)) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            int n = claimsOf(d, u, t.get("id").getAsInt());
            t.addProperty("frist_prize_status", n >= 1 ? 1 : 0);
            t.addProperty("second_prize_status", n >= 2 ? 1 : 0);
            t.addProperty("third_prize_status", n >= 3 ? 1 : 0);
            rows.add(t);
        }
        return page(d, rows, r.p("callback"));
    }

    /**
     * cmd.jsp submit_task_user_limit (task_id): pays the next of the trial's three prizes into the balance;
     * result 0 + prize + config. 1 unknown task, 2 claimed less than the cooldown ago, 4 all three prizes claimed.
     */
    static Object submitSponsorTask(StubServer.Req r) {
        State s = r.state;
        State.User u = s.resolve(r.params);
        if (u == null) {
            return Backend.result(401);
        }
        Data d = s.groups;
        int id = parseInt(r.p("task_id"), -1);
        JsonObject task = null;
        for (JsonElement e : sponsorSeed(s)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                task = e.getAsJsonObject();
            }
        }
        if (task == null) {
            return Backend.result(1);
        }
        long now = System.currentTimeMillis();
        Long last = d.claimedAt.getOrDefault(u, Map.of()).get(id);
        if (last != null && now - last < d.seed.get("sponsor_cooldown_hours").getAsLong() * HOUR) {
            return Backend.result(2);
        }
        int n = claimsOf(d, u, id);
        String[] prizes = {"first_prize", "second_prize", "third_prize"};
        if (n >= prizes.length) {
            return Backend.result(4);
        }
        int prize = task.get(prizes[n]).getAsInt();
        d.claims.computeIfAbsent(u, k -> new HashMap<>()).put(id, n + 1);
        d.claimedAt.computeIfAbsent(u, k -> new HashMap<>()).put(id, now);
        u.balance += prize;
        JsonObject o = Backend.withConfig(s, u, 0);
        o.addProperty("prize", prize);
        return o;
    }

    // ---- news.example small_url.jsp ----

    /** small_url.jsp create (url): result 0 + the short url that leads to it; 1 for an empty url. */
    static Object createShortUrl(StubServer.Req r) {
        String url = r.p("url");
        if (url.isEmpty()) {
            return Backend.result(1);
        }
        Data d = r.state.groups;
        String code = Integer.toString(d.shortUrls.size() + 1, 36);
        d.shortUrls.put(code, url);
        JsonObject o = Backend.result(0);
        o.addProperty("url", d.seed.get("short_url").getAsString() + code);
        return o;
    }

    /** /s.jsp?c=: the page of a short url, linking to its long url; each opening of a shared wall item pays its sharer. */
    static Object shortUrlPage(StubServer.Req r) {
        String url = r.state.groups.shortUrls.get(r.p("c"));
        if (url == null) {
            return StubServer.Reply.html(404, "链接不存在", "<p>" + StubServer.esc(r.p("c")) + "</p>");
        }
        ShakeVip.shareOpened(r.state, url);
        return StubServer.Reply.html(200, "短链接", "<p><a href=\"" + StubServer.esc(url) + "\">"
                + StubServer.esc(url) + "</a></p>");
    }
}
