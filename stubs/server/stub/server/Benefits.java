/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * the QR-code directory (benefits): browsing, reading, publishing and one's own posts.
 * Callers: BenefitHomeActivity (fuli.jsp cmd 0), BenefitDetailActivity (cmd 1), BenefitMineActivity (cmd 2),
 * BenefitPublishActivity (fuli_upload.jsp). The promotion order (pay.jsp cmd 5 type 4) and its verification are
 * Backend's; a verified, paid order puts the post's id into its payer's promotedFuliQr, which makes it promoted.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class Benefits {

    private Benefits() {
    }

    /** One posted group QR code. owner null: a seed post (someone else's, promoted). */
    public static final class Post {
        public final int id;
        public final State.User owner;
        public final String title, summary, imgHead, imgQr;
        public final long created;
        public int readCount;

        Post(int id, State.User owner, String title, String summary, String imgHead, String imgQr, long created,
             int readCount) {
            this.id = id;
            this.owner = owner;
            this.title = title;
            this.summary = summary;
            this.imgHead = imgHead;
            this.imgQr = imgQr;
            this.created = created;
            this.readCount = readCount;
        }

        /** 1 (已推广) once its promotion was paid (seed posts always), else 0 (未发布). */
        public int status() {
            return owner == null || owner.promotedFuliQr.contains(Integer.toString(id)) ? 1 : 0;
        }
    }

    /** This area's part of the server's memory (kept in State; per-user facts may go in State.User). */
    public static final class Data {
        /** Oldest first; ids rise with it. */
        public final List<Post> posts = new ArrayList<>();
        final int pageSize;

        Data(JsonObject seed) {
            JsonObject b = seed.getAsJsonObject("benefits");
            pageSize = b.get("page_size").getAsInt();
            for (JsonElement e : b.getAsJsonArray("posts")) {
                JsonObject p = e.getAsJsonObject();
                posts.add(new Post(posts.size() + 1, null, p.get("title").getAsString(),
                        p.get("summary").getAsString(), p.get("img_head").getAsString(),
                        p.get("img_qr").getAsString(), p.get("created_time").getAsLong(),
                        p.get("read_count").getAsInt()));
            }
        }

        /** A new post of owner's, not promoted yet. */
        public Post add(State.User owner, String title, String summary, String imgHead, String imgQr) {
            Post p = new Post(posts.size() + 1, owner, title, summary, imgHead, imgQr, System.currentTimeMillis(), 0);
            posts.add(p);
            return p;
        }

        Post find(String id) {
            for (Post p : posts) {
                if (Integer.toString(p.id).equals(id)) {
                    return p;
                }
            }
            return null;
        }
    }

    /** The benefits part of the running server's memory, for test code. */
    public static Data data() {
        return StubServer.state().benefits;
    }

    /** Adds this area's endpoints to StubServer's routes. */
    static void routes() {
        StubServer.cmd("/fuli.jsp", "0", Benefits::directory);
        StubServer.cmd("/fuli.jsp", "1", Benefits::read);
        StubServer.cmd("/fuli.jsp", "2", Benefits::mine);
        StubServer.path("/fuli_upload.jsp", Benefits::upload);
    }

    private static JsonObject row(Post p, int position) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("title", p.title);
        o.addProperty("summary", p.summary);
        o.addProperty("img_head", p.imgHead);
        o.addProperty("img_qr", p.imgQr);
        o.addProperty("created_time", p.created);
        o.addProperty("read_count", p.readCount);
        o.addProperty("position", position);
        return o;
    }

    /**
     * fuli.jsp cmd 0: the promoted posts, newest first, a page at a time. `callback` "" starts from the top, else it
     * is the id of the last post already shown; the answer's `callback` is the id of its own last post (the same
     * token again once nothing is left, so a further pull-up adds nothing).
     */
    static Object directory(StubServer.Req r) {
        Data d = r.state.benefits;
        String after = r.p("callback");
        int before;
        try {
            before = after.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(after);
        } catch (NumberFormatException e) {
            return Backend.result(1);
        }
        JsonArray data = new JsonArray();
        String callback = after;
        int position = 0;
        for (int i = d.posts.size() - 1; i >= 0; i--) {
            Post p = d.posts.get(i);
            if (p.status() != 1) {
                continue;
            }
            position++;
            if (p.id < before && data.size() < d.pageSize) {
                data.add(row(p, position));
                callback = Integer.toString(p.id);
            }
        }
        JsonObject o = Backend.result(0);
        o.addProperty("callback", callback);
        o.add("data", data);
        return o;
    }

    /** fuli.jsp cmd 1: one more read of post `id`; result 1 for an unknown id. */
    static Object read(StubServer.Req r) {
        Post p = r.state.benefits.find(r.p("id"));
        if (p == null) {
            return Backend.result(1);
        }
        p.readCount++;
        return Backend.result(0);
    }

    /** fuli.jsp cmd 2: the asking user's posts, newest first, with their status (0 未发布, 1 已推广). */
    static Object mine(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(401);
        }
        List<Post> posts = r.state.benefits.posts;
        JsonArray data = new JsonArray();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (p.owner == u) {
                JsonObject o = row(p, data.size() + 1);
                o.addProperty("status", p.status());
                data.add(o);
            }
        }
        JsonObject o = Backend.result(0);
        o.add("data", data);
        return o;
    }

    /**
     * fuli_upload.jsp (multipart): a new, unpromoted post of the user's, its two images kept and served back;
     * result 0 + qr_id. The account must be signed in with WeChat (its open id and the stand-in's token sent):
     * else 402. A missing title, summary or image: 1.
     */
    static Object upload(StubServer.Req r) {
        State s = r.state;
        State.User u = s.resolve(r.params);
        if (u == null) {
            return Backend.result(401);
        }
        String openId = r.p("wx_open_id");
        if (openId.isEmpty() || !openId.equals(u.openId) || !openId.equals(s.tokens.get(r.p("token")))) {
            return Backend.result(402);
        }
        byte[] head = r.files.get("img_head");
        byte[] qr = r.files.get("img_qr");
        if (r.p("title").isEmpty() || r.p("summary").isEmpty() || head == null || head.length == 0
                || qr == null || qr.length == 0) {
            return Backend.result(1);
        }
        Post p = s.benefits.add(u, r.p("title"), r.p("summary"), s.keep(head, "jpg"), s.keep(qr, "jpg"));
        JsonObject o = Backend.result(0);
        o.addProperty("qr_id", p.id);
        return o;
    }
}
