// Stand-in for the app's payment backend (UrlConfig.IPay), which can't be had here: a small HTTP server on this
// machine answering the two calls the app makes. The goods list comes from goods.json beside this file; no payment
// can be made here, so the order query always answers unpaid.
package ipay;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class PayServer {
    private final HttpServer server;

    /** Starts the server on a free port of this machine's loopback address. */
    public PayServer() throws IOException {
        byte[] goods;
        try (InputStream in = PayServer.class.getResourceAsStream("goods.json")) {
            goods = in.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/charge/queryMemberItemList", exchange -> reply(exchange, goods));
        server.createContext("/api/charge/queryOrderInfo", exchange -> {
            String orderNo = formField(exchange, "order_no");
            JSONObject answer = new JSONObject();
            if (isPaid(orderNo)) {
                JSONObject charge = new JSONObject();
                charge.put("order_no", orderNo);
                answer.put("code", 0);
                answer.put("msg", "ok");
                answer.put("data", charge);
            } else {
                answer.put("code", 1);
                answer.put("msg", "订单未支付");
            }
            reply(exchange, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    /** What the app takes as its duang.base_url system property. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** Whether this order has been paid: never, as nothing can be paid here. */
    protected boolean isPaid(String orderNo) {
        return false;
    }

    public void stop() {
        server.stop(0);
    }

    private static String formField(HttpExchange exchange, String name) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals(name)) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
