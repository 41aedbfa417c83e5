/*
 * Part of the stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone:
 * the shop's one-yuan mall and seckill lists, and the goods pages their rows open.
 * Callers: YyscMainActivity (cmd.jsp cmd 12, NiuniuRequestUtils.getYyscProductParams), MiaoshaMainActivity (cmd.jsp
 * cmd 26, getMSGoodsParams), both sent to http://mall.example/cmd.jsp, the page that also takes the app's numbered
 * cmds 0 and 1. A row's page is mall.example/goods.jsp?id=<id>, served here. The NB order screen's pay.jsp cmd 1 and
 * its pay_order_verify.jsp are Backend's (the order book in State).
 * Seed: the "shop" block of stubs/seed.json.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Shop {

    private Shop() {
    }

    /** Adds this area's endpoints to StubServer's routes. */
    static void routes() {
        StubServer.cmd("/cmd.jsp", "12", r -> goods(r, "yysc"));
        StubServer.cmd("/cmd.jsp", "26", r -> goods(r, "seckill"));
        StubServer.path("/goods.jsp", Shop::page);
    }

    private static JsonObject shop(StubServer.Req r) {
        return r.state.seed.getAsJsonObject("shop");
    }

    /** cmd.jsp cmd 12 (the mall) / 26 (seckill): result 0 + data [{name, img, price (fen), url_detail}]. */
    static Object goods(StubServer.Req r, String list) {
        JsonArray data = new JsonArray();
        for (JsonElement e : shop(r).getAsJsonArray(list)) {
            JsonObject g = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("name", g.get("name"));
            o.add("img", g.get("img"));
            o.add("price", g.get("price"));
            o.addProperty("url_detail", shop(r).get("goods_page").getAsString() + g.get("id").getAsString());
            data.add(o);
        }
        JsonObject o = Backend.result(0);
        o.add("data", data);
        return o;
    }

    /** goods.jsp?id=: the goods' page (name, picture, price); 404 for an unknown id. */
    static Object page(StubServer.Req r) {
        for (String list : new String[]{"yysc", "seckill"}) {
            for (JsonElement e : shop(r).getAsJsonArray(list)) {
                JsonObject g = e.getAsJsonObject();
                if (g.get("id").getAsString().equals(r.p("id"))) {
                    int price = g.get("price").getAsInt();
                    return StubServer.Reply.html(200, g.get("name").getAsString(),
                            "<img src=\"" + StubServer.esc(g.get("img").getAsString()) + "\">"
                                    + "<p>" + String.format("%d.%02d", price / 100, price % 100) + " 元</p>");
                }
            }
        }
        return StubServer.Reply.html(404, "商品不存在", "<p>没有这个商品：" + StubServer.esc(r.p("id")) + "</p>");
    }
}
