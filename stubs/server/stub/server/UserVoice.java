/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * profiles, albums and head uploads, the voice intro, the voice-chat lobby and the messages (mailbox).
 * Callers in the app: UserDetailActivity (user_info.jsp cmd 7 and the multipart cmd 6, fileupload.jsp, message.jsp
 * cmd 1), ChatMainActivity2 (cmd 7), ChatListActivity (user_info_voice.jsp cmd 4), UserInfoDetailActivity (cmds 5, 6),
 * UserConversationMainActivity and UserConversationActivity (message.jsp cmds 1, 2, 3).
 * Users are looked up by WeChat open id: the app's own users once signed in (State.byOpenId), and the lobby's users
 * from the seed ("user_voice"), who have no device.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class UserVoice {

    /** Where the seed users' pictures and voice intros are served from (see picture(), voice()). */
    private static final String MEDIA = "http://data.backend.example/voice/";

    private UserVoice() {
    }

    /** This area's part of the server's memory (kept in State; per-user facts may go in State.User). */
    static final class Data {
        final int pageSize, unlockNb, readNb;
        /** The lobby's seed users by open id, in seed order. */
        final Map<String, State.User> users = new LinkedHashMap<>();
        /** Albums unlocked: "<viewer open id> <owner open id> <1..4>". */
        final Set<String> unlocked = new HashSet<>();
        /** Hellos and messages sent through message.jsp cmd 1, oldest first; message_id is the place in it + 1. */
        final List<JsonObject> messages = new ArrayList<>();

        Data(JsonObject seed) {
            JsonObject v = seed.getAsJsonObject("user_voice");
            pageSize = v.get("page_size").getAsInt();
            unlockNb = v.get("unlock_album_nb").getAsInt();
            readNb = v.get("read_message_nb").getAsInt();
            for (JsonElement e : v.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                State.User u = new State.User("seed:" + o.get("openid").getAsString());
                u.openId = o.get("openid").getAsString();
                u.nickname = o.get("nickname").getAsString();
                u.gender = o.get("gender").getAsInt();
                u.age = o.get("age").getAsInt();
                u.province = o.get("province").getAsString();
                u.city = o.get("city").getAsString();
                u.signature = o.get("signature").getAsString();
                u.headimg = MEDIA + "pic.png?c=" + o.get("head").getAsString();
                JsonArray albums = o.getAsJsonArray("albums");
                for (int i = 0; i < albums.size(); i++) {
                    u.albums[i] = MEDIA + "pic.png?c=" + albums.get(i).getAsString();
                }
                int voice = o.get("voice").getAsInt();
                u.urlSound = voice > 0 ? MEDIA + "intro.amr?s=" + voice : "";
                u.durationOnline = o.get("online").getAsInt();
                u.durationCall = o.get("call").getAsInt();
                u.countCalled = o.get("called").getAsInt();
                u.countCalledOk = o.get("called_ok").getAsInt();
                users.put(u.openId, u);
            }
        }
    }

    /** Adds this area's endpoints to StubServer's routes. */
    static void routes() {
        StubServer.cmd("/user_info.jsp", "7", UserVoice::profile);
        StubServer.cmd("/user_info.jsp", "6", UserVoice::update);
        StubServer.path("/fileupload.jsp", UserVoice::uploadHead);
        StubServer.cmd("/message.jsp", "1", UserVoice::hello);
        StubServer.cmd("/message.jsp", "2", UserVoice::mailbox);
        StubServer.cmd("/message.jsp", "3", UserVoice::payForMessage);
        StubServer.cmd("/user_info_voice.jsp", "4", UserVoice::lobby);
        StubServer.cmd("/user_info_voice.jsp", "5", UserVoice::card);
        StubServer.cmd("/user_info_voice.jsp", "6", UserVoice::unlock);
        StubServer.path("/voice/pic.png", UserVoice::picture);
        StubServer.path("/voice/intro.amr", UserVoice::voice);
    }

    /** A signed-in user of the app or a lobby user, by open id; null for none. */
    private static State.User user(State s, String openId) {
        State.User u = s.byOpenId.get(openId);
        return u != null ? u : s.userVoice.users.get(openId);
    }

    /** The signed-in user whose open id and access token the request carries (as the WeChat stand-in issued them). */
    private static State.User signedIn(StubServer.Req r, String openIdKey) {
        String openId = r.p(openIdKey);
        return openId.equals(r.state.tokens.get(r.p("token"))) ? r.state.byOpenId.get(openId) : null;
    }

    /** A user's public profile as user_info.jsp cmd 7 and user_info_voice.jsp cmd 5 name its fields. */
    private static JsonObject profile(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("wx_open_id", u.openId);
        o.addProperty("user_name", u.nickname);
        o.addProperty("url_head", u.headimg);
        o.addProperty("url_head_h", u.headimg);
        o.addProperty("age", u.age);
        o.addProperty("gender", u.gender);
        o.addProperty("signature", u.signature);
        o.addProperty("province", u.province);
        o.addProperty("city", u.city);
        o.addProperty("url_sound", u.urlSound);
        for (int i = 0; i < 4; i++) {
            o.addProperty("img" + (i + 1) + "_s", u.albums[i]);
            o.addProperty("img" + (i + 1) + "_h", u.albums[i]);
        }
        o.addProperty("durationOnline", u.durationOnline);
        o.addProperty("durationCall", u.durationCall);
        o.addProperty("countCalled", u.countCalled);
        o.addProperty("countCalledOk", u.countCalledOk);
        return o;
    }

    /** user_info.jsp cmd 7: the profile of wx_open_id (own or another's); result 1 and no user when unknown. */
    static Object profile(StubServer.Req r) {
        State.User u = user(r.state, r.p("wx_open_id"));
        if (u == null) {
            return Backend.result(1);
        }
        JsonObject o = Backend.result(0);
        o.add("user", profile(u));
        return o;
    }

    /** Keeps the picked pictures (headimg, img1..img4) of a multipart body as the user's head and albums. */
    private static void keepPictures(StubServer.Req r, State.User u) {
        if (r.files.containsKey("headimg")) {
            u.headimg = r.state.keep(r.files.get("headimg"), "jpg");
        }
        for (int i = 0; i < 4; i++) {
            byte[] img = r.files.get("img" + (i + 1));
            if (img != null) {
                u.albums[i] = r.state.keep(img, "jpg");
            }
        }
    }

    /**
     * user_info.jsp cmd 6 (multipart, no token): saves the fields sent (signature, age, gender, nick_name) and the
     * pictures for the signed-in user wx_open_id; result 0 + config. 1: no such user, 2: age or gender not a number
     * the profile can hold.
     */
    static Object update(StubServer.Req r) {
        State.User u = r.state.byOpenId.get(r.p("wx_open_id"));
        if (u == null) {
            return Backend.result(1);
        }
        int age, gender;
        try {
            age = r.p("age").trim().isEmpty() ? 0 : Integer.parseInt(r.p("age").trim());
            gender = r.params.containsKey("gender") ? Integer.parseInt(r.p("gender")) : u.gender;
        } catch (NumberFormatException e) {
            return Backend.result(2);
        }
        if (age < 0 || gender < 0 || gender > 2) {
            return Backend.result(2);
        }
        if (r.params.containsKey("age")) {
            u.age = age;
        }
        u.gender = gender;
        if (r.params.containsKey("signature")) {
            u.signature = r.p("signature");
        }
        if (!r.p("nick_name").isEmpty()) {
            u.nickname = r.p("nick_name");
        }
        keepPictures(r, u);
        return Backend.withConfig(r.state, u, 0);
    }

    /** fileupload.jsp (multipart): the signed-in user wx_open_id's new head picture; result 0 + config, 1 no user. */
    static Object uploadHead(StubServer.Req r) {
        State.User u = r.state.byOpenId.get(r.p("wx_open_id"));
        if (u == null) {
            return Backend.result(1);
        }
        keepPictures(r, u);
        return Backend.withConfig(r.state, u, 0);
    }

    private static JsonObject messageResult(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", code);
        o.addProperty("error_message", error);
        return o;
    }

    /**
     * message.jsp cmd 1: a message from the signed-in wx_open_id_from to wx_open_id_to, kept and counted unread in the
     * receiver's mailbox. message_type 1: a hello; 2: a text, which its receiver pays read_message_nb to read (cmd 3);
     * 3: an LM, whose fee (NB) goes from the sender to the receiver. Answers result_code 0, or an error_message.
     */
    static Object hello(StubServer.Req r) {
        State.User from = signedIn(r, "wx_open_id_from");
        State.User to = user(r.state, r.p("wx_open_id_to"));
        int type = Integer.parseInt(r.p("message_type")), fee = Integer.parseInt(r.p("fee"));
        if (from == null) {
            return messageResult(1, "请先登录微信");
        } else if (to == null) {
            return messageResult(2, "用户不存在");
        } else if (type == 2 && r.p("message").trim().isEmpty()) {
            return messageResult(4, "请输入消息内容");
        } else if (type == 3 && fee <= 0) {
            return messageResult(4, "请输入要送的牛币数");
        } else if (type == 3 && from.nb < fee) {
            return messageResult(3, "牛币不足");
        }
        if (type == 3) {
            from.nb -= fee;
            to.nb += fee;
        }
        List<JsonObject> messages = r.state.userVoice.messages;
        JsonObject m = new JsonObject();
        m.addProperty("message_id", messages.size() + 1);
        m.addProperty("wx_open_id_from", from.openId);
        m.addProperty("wx_open_id_to", to.openId);
        m.addProperty("message_type", type);
        m.addProperty("message", r.p("message"));
        m.addProperty("fee", type == 3 ? fee : 0);
        m.addProperty("time", System.currentTimeMillis());
        m.addProperty("paid", type == 2 ? 0 : 1);
        messages.add(m);
        to.mailbox++;
        return messageResult(0, "");
    }

    /**
     * message.jsp cmd 2: wx_open_id's conversations, newest first: the partner (wx_open_id, user_name, url_head,
     * gender) and the messages both ways, oldest first (a received text not paid for has paid 0 and no message).
     * Marks the mailbox read. result_code 1: no such user.
     */
    static Object mailbox(StubServer.Req r) {
        State.User me = user(r.state, r.p("wx_open_id"));
        if (me == null) {
            return messageResult(1, "请先登录微信");
        }
        List<JsonObject> messages = r.state.userVoice.messages;
        Map<String, JsonArray> byPartner = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            String partner = partner(messages.get(i), me);
            if (partner != null) {
                byPartner.putIfAbsent(partner, new JsonArray());
            }
        }
        for (JsonObject m : messages) {
            String partner = partner(m, me);
            if (partner != null) {
                JsonObject shown = m.deepCopy();
                if (partner.equals(m.get("wx_open_id_to").getAsString())) {
                    shown.addProperty("paid", 1);
                } else if (m.get("paid").getAsInt() == 0) {
                    shown.addProperty("message", "");
                }
                byPartner.get(partner).add(shown);
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byPartner.entrySet()) {
            State.User u = user(r.state, e.getKey());
            JsonObject c = new JsonObject();
            c.addProperty("wx_open_id", u.openId);
            c.addProperty("user_name", u.nickname);
            c.addProperty("url_head", u.headimg);
            c.addProperty("gender", u.gender);
            c.add("messages", e.getValue());
            data.add(c);
        }
        me.mailbox = 0;
        JsonObject o = messageResult(0, "");
        o.add("data", data);
        return o;
    }

    /** The other side of a message of mine, null when the message is not mine. */
    private static String partner(JsonObject m, State.User me) {
        String from = m.get("wx_open_id_from").getAsString(), to = m.get("wx_open_id_to").getAsString();
        return from.equals(me.openId) ? to : to.equals(me.openId) ? from : null;
    }

    /**
     * message.jsp cmd 3: wx_open_id pays read_message_nb NB to read message_id sent to them (once: a paid message
     * costs nothing). result_code 1: not enough NB, 2: no such message of theirs.
     */
    static Object payForMessage(StubServer.Req r) {
        State.User me = user(r.state, r.p("wx_open_id"));
        List<JsonObject> messages = r.state.userVoice.messages;
        int id = Integer.parseInt(r.p("message_id"));
        if (me == null || id < 1 || id > messages.size()
                || !me.openId.equals(messages.get(id - 1).get("wx_open_id_to").getAsString())) {
            return messageResult(2, "消息不存在");
        }
        JsonObject m = messages.get(id - 1);
        if (m.get("paid").getAsInt() == 0) {
            if (me.nb < r.state.userVoice.readNb) {
                return messageResult(1, "牛币不足");
            }
            me.nb -= r.state.userVoice.readNb;
            m.addProperty("paid", 1);
        }
        return messageResult(0, "");
    }

    /**
     * user_info_voice.jsp cmd 4: the lobby for wx_open_id (left out of it): the seed's users, then the app's signed-in
     * users by sign-up, of the gender asked (0: all), a page of page_size from the offset in callback; result 0, data
     * and the next page's callback.
     */
    static Object lobby(StubServer.Req r) {
        State s = r.state;
        int gender, from;
        try {
            gender = r.p("gender").isEmpty() ? 0 : Integer.parseInt(r.p("gender"));
            from = r.p("callback").isEmpty() ? 0 : Integer.parseInt(r.p("callback"));
        } catch (NumberFormatException e) {
            return Backend.result(2);
        }
        List<State.User> all = new ArrayList<>(s.userVoice.users.values());
        List<State.User> signedUp = new ArrayList<>(new HashSet<>(s.byOpenId.values()));
        signedUp.sort(Comparator.comparingLong((State.User u) -> u.registered).thenComparing(u -> u.openId));
        all.addAll(signedUp);
        List<State.User> shown = new ArrayList<>();
        for (State.User u : all) {
            if (!u.openId.equals(r.p("wx_open_id")) && (gender == 0 || u.gender == gender)) {
                shown.add(u);
            }
        }
        int end = Math.min(shown.size(), Math.max(0, from) + s.userVoice.pageSize);
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, from); i < end; i++) {
            JsonObject row = profile(shown.get(i));
            row.add("id", row.remove("wx_open_id"));
            row.add("nick_name", row.remove("user_name"));
            data.add(row);
        }
        JsonObject o = Backend.result(0);
        o.add("data", data);
        o.addProperty("callback", Integer.toString(Math.max(end, from)));
        return o;
    }

    private static boolean unlocked(State s, String viewer, State.User owner, int i) {
        return owner.albums[i - 1].isEmpty() || owner.openId.equals(viewer)
                || s.userVoice.unlocked.contains(viewer + " " + owner.openId + " " + i);
    }

    /**
     * user_info_voice.jsp cmd 5: wx_open_id's card for my_open_id: the profile, each album's lock (img1..img4: 1 open
     * to this viewer, 0 locked) and the call counts; result 1 and no user when unknown.
     */
    static Object card(StubServer.Req r) {
        State.User u = user(r.state, r.p("wx_open_id"));
        if (u == null) {
            return Backend.result(1);
        }
        JsonObject p = profile(u);
        for (int i = 1; i <= 4; i++) {
            p.addProperty("img" + i, unlocked(r.state, r.p("my_open_id"), u, i) ? 1 : 0);
        }
        JsonObject o = Backend.result(0);
        o.add("user", p);
        return o;
    }

    /**
     * user_info_voice.jsp cmd 6: the signed-in my_open_id unlocks wx_open_id's album img (img1..img4) for unlock_album_nb
     * NB (once; an open album costs nothing); result 0 + config. 1: not enough NB, 2: no such user or album, 3: not
     * signed in.
     */
    static Object unlock(StubServer.Req r) {
        State s = r.state;
        State.User me = signedIn(r, "my_open_id");
        State.User owner = user(s, r.p("wx_open_id"));
        int i = r.p("img").matches("img[1-4]") ? r.p("img").charAt(3) - '0' : 0;
        if (me == null) {
            return Backend.result(3);
        }
        if (owner == null || i == 0 || owner.albums[i - 1].isEmpty()) {
            return Backend.result(2);
        }
        if (!unlocked(s, me.openId, owner, i)) {
            if (me.nb < s.userVoice.unlockNb) {
                return Backend.result(1);
            }
            me.nb -= s.userVoice.unlockNb;
            s.userVoice.unlocked.add(me.openId + " " + owner.openId + " " + i);
        }
        return Backend.withConfig(s, me, 0);
    }

    /** /voice/pic.png?c=RRGGBB-RRGGBB: a seed user's picture, 120x120, left half the first colour, right the second. */
    static Object picture(StubServer.Req r) throws Exception {
        String[] c = r.p("c").split("-");
        int left = Integer.parseInt(c[0], 16), right = Integer.parseInt(c.length > 1 ? c[1] : c[0], 16);
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                img.setRGB(x, y, x < 60 ? left : right);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Reply(200, "image/png", out.toByteArray());
    }

    /** /voice/intro.amr?s=N: a seed user's voice intro, N seconds of AMR-NB silence (50 empty frames a second). */
    static Object voice(StubServer.Req r) {
        int frames = 50 * Integer.parseInt(r.p("s"));
        byte[] amr = new byte[6 + frames];
        System.arraycopy("#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, amr, 0, 6);
        java.util.Arrays.fill(amr, 6, amr.length, (byte) 0x7C);
        return new StubServer.Reply(200, "audio/amr", amr);
    }
}
