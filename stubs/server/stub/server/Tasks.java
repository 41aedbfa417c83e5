/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * tasks: the list, a task's detail, proof submission and the user's applications.
 * Callers: TaskMainActivity and HongbaoResultActivity (load_task_list), TaskDetailActivity (load_task_detail),
 * TaskSubmitActivity (multipart submit_task_apply), MyTaskActivity (load_task_apply_list).
 * Tasks come from the seed's "tasks" block. A submission keeps its screenshots (State.keep) and makes an application
 * with status 1 (reviewing); 2 (rejected) and 3 (passed) are the review's verdicts, given only by review() (the
 * operator's side, which no app call reaches; test code may call it).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class Tasks {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private Tasks() {
    }

    /** One application: a user's proof for a task. */
    static final class Apply {
        final int id, taskId;
        final State.User user;
        final String summary;
        final List<String> files;
        final long created = System.currentTimeMillis();
        int status = 1;

        Apply(int id, int taskId, State.User user, String summary, List<String> files) {
            this.id = id;
            this.taskId = taskId;
            this.user = user;
            this.summary = summary;
            this.files = files;
        }
    }

    /** This area's part of the server's memory (kept in State; per-user facts may go in State.User). */
    static final class Data {
        final JsonObject seed;
        final List<Apply> applies = new ArrayList<>();

        Data(JsonObject seed) {
            this.seed = seed.getAsJsonObject("tasks");
        }

        JsonArray list() {
            return seed.getAsJsonArray("list");
        }

        JsonObject task(int id) {
            for (JsonElement e : list()) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        /** The user's latest application for a task, or null. */
        Apply latest(State.User u, int taskId) {
            Apply found = null;
            for (Apply a : applies) {
                if (a.user == u && a.taskId == taskId) {
                    found = a;
                }
            }
            return found;
        }
    }

    /** Adds this area's endpoints to StubServer's routes. */
    static void routes() {
        StubServer.cmd("/cmd.jsp", "load_task_list", Tasks::loadTaskList);
        StubServer.cmd("/cmd.jsp", "load_task_detail", Tasks::loadTaskDetail);
        StubServer.cmd("/cmd.jsp", "submit_task_apply", Tasks::submitTaskApply);
        StubServer.cmd("/cmd.jsp", "load_task_apply_list", Tasks::loadTaskApplyList);
    }

    /**
     * The review's verdict on every application for the task still reviewing (pass: 3, else 2); a passed one pays
     * the task's prize_normal, plus prize_vip for a VIP, into the balance. Answers how many were reviewed.
     */
    public static synchronized int review(int taskId, boolean pass) {
        State s = StubServer.state();
        int n = 0;
        synchronized (s) {
            for (Apply a : s.tasks.applies) {
                if (a.taskId == taskId && a.status == 1) {
                    a.status = pass ? 3 : 2;
                    JsonObject t = s.tasks.task(taskId);
                    if (pass && t != null) {
                        a.user.balance += t.get("prize_normal").getAsInt()
                                + (State.vipLevel(a.user) > 0 ? t.get("prize_vip").getAsInt() : 0);
                    }
                    n++;
                }
            }
        }
        return n;
    }

    /** callback "" is the first page; otherwise the offset the last page answered. Answers -1 for a bad one. */
    private static int offset(StubServer.Req r) {
        try {
            return r.p("callback").isEmpty() ? 0 : Math.max(0, Integer.parseInt(r.p("callback")));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** One page of rows: result 0, data, callback = the next page's offset or -1 after the last page. */
    private static JsonObject page(List<JsonObject> rows, int from, int size) {
        JsonObject o = Backend.result(0);
        JsonArray data = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            data.add(rows.get(i));
        }
        o.add("data", data);
        o.addProperty("callback", from + size < rows.size() ? from + size : -1);
        return o;
    }

    /** cmd.jsp load_task_list: a page of the seed's tasks (callback paging) and config (user_info "3": VIP level). */
    static Object loadTaskList(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        int from = offset(r);
        if (u == null || from < 0) {
            return Backend.result(u == null ? 401 : 1);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : r.state.tasks.list()) {
            rows.add(e.getAsJsonObject().deepCopy());
        }
        JsonObject o = page(rows, from, r.state.tasks.seed.get("page_size").getAsInt());
        o.add("config", r.state.config(u));
        return o;
    }

    /** cmd.jsp load_task_detail: data.request_status = the status of the user's latest application (0: none). */
    static Object loadTaskDetail(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        if (u == null) {
            return Backend.result(401);
        }
        int taskId;
        try {
            taskId = Integer.parseInt(r.p("task_id"));
        } catch (NumberFormatException e) {
            return Backend.result(1);
        }
        if (r.state.tasks.task(taskId) == null) {
            return Backend.result(3);
        }
        Apply a = r.state.tasks.latest(u, taskId);
        JsonObject data = new JsonObject();
        data.addProperty("task_id", taskId);
        data.addProperty("request_status", a == null ? 0 : a.status);
        JsonObject o = Backend.result(0);
        o.add("data", data);
        return o;
    }

    /**
     * cmd.jsp submit_task_apply (multipart): 2 no user, 1 no task id or no screenshot (file1..3), 3 no such task,
     * 4 an application for it reviewing or passed, 5 the day's count reached (seed daily_limit, vip_daily_limit);
     * else keeps the screenshots and makes an application, status 1; result 0.
     */
    static Object submitTaskApply(StubServer.Req r) {
        State s = r.state;
        State.User u = s.resolve(r.params);
        if (u == null) {
            return Backend.result(2);
        }
        int taskId;
        try {
            taskId = Integer.parseInt(r.p("task_id"));
        } catch (NumberFormatException e) {
            return Backend.result(1);
        }
        List<byte[]> shots = new ArrayList<>();
        for (String part : new String[]{"file1", "file2", "file3"}) {
            byte[] f = r.files.get(part);
            if (f != null && f.length > 0) {
                shots.add(f);
            }
        }
        if (shots.isEmpty()) {
            return Backend.result(1);
        }
        if (s.tasks.task(taskId) == null) {
            return Backend.result(3);
        }
        Apply last = s.tasks.latest(u, taskId);
        if (last != null && last.status != 2) {
            return Backend.result(4);
        }
        long now = System.currentTimeMillis();
        int today = 0;
        for (Apply a : s.tasks.applies) {
            if (a.user == u && now - a.created < DAY) {
                today++;
            }
        }
        JsonObject cfg = s.tasks.seed;
        if (today >= (State.vipLevel(u) > 0 ? cfg.get("vip_daily_limit") : cfg.get("daily_limit")).getAsInt()) {
            return Backend.result(5);
        }
        List<String> urls = new ArrayList<>();
        for (byte[] f : shots) {
            urls.add(s.keep(f, "jpg"));
        }
        s.tasks.applies.add(new Apply(s.tasks.applies.size() + 1, taskId, u, r.p("summary"), urls));
        return Backend.result(0);
    }

    /**
     * cmd.jsp load_task_apply_list: the user's applications, newest first, a page at a time; each row carries the
     * task's id (the app keeps a submission's time under the task id), title, icon, prizes and the status.
     */
    static Object loadTaskApplyList(StubServer.Req r) {
        State.User u = r.state.resolve(r.params);
        int from = offset(r);
        if (u == null || from < 0) {
            return Backend.result(u == null ? 401 : 1);
        }
        List<JsonObject> rows = new ArrayList<>();
        List<Apply> all = r.state.tasks.applies;
        for (int i = all.size() - 1; i >= 0; i--) {
            Apply a = all.get(i);
            JsonObject t = r.state.tasks.task(a.taskId);
            if (a.user != u || t == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", a.taskId);
            for (String k : new String[]{"icon", "title", "desc", "prize_vip", "prize_normal", "prize_tip", "prize"}) {
                row.add(k, t.get(k));
            }
            row.addProperty("status", a.status);
            rows.add(row);
        }
        return page(rows, from, r.state.tasks.seed.get("page_size").getAsInt());
    }
}
