/*
 * Stand-in for the payment gateway at http://gateway.example, which cannot be reached here: a small
 * working server on the JDK's com.sun.net.httpserver, in memory, on a loopback port. start() points
 * the JVM's http.proxyHost/http.proxyPort at it, so the library's gateway URLs stay as written.
 * POST bodies are form fields; each call checks time and sign (the lower-case hex MD5 of time) and
 * answers {"status":1,"result":{...}} or {"status":-1,"tipMsg":"..."}. Orders start as NOTPAY;
 * only a test's own call to markPaid pays one, and only a test's call to closeForMaintenance makes
 * every call refused.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayStub {

    private static final long SIGN_VALID_MS = 5 * 60 * 1000;

    /** id, border, code, name; answered ordered by border */
    private static final Object[][] BANKS = {
            {3L, 1, "ICBC", "中国工商银行"},
            {1L, 2, "CCB", "中国建设银行"},
            {2L, 3, "ABC", "中国农业银行"},
    };

    private final HttpServer server;
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private volatile boolean closed;

    private GatewayStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/payorder/createOrder", new Endpoint() {
            @Override
            JSONObject answer(Map<String, String> form) throws Exception {
                return createOrder(form);
            }
        });
        server.createContext("/app/payorder/queryWxOrder", new Endpoint() {
            @Override
            JSONObject answer(Map<String, String> form) throws Exception {
                JSONObject order = orders.get(String.valueOf(form.get("outtradeno")));
                if (order == null) {
                    return refuse("订单不存在");
                }
                return ok(new JSONObject().put("trade_state", order.getString("trade_state")));
            }
        });
        server.createContext("/app/payorder/queryBanks", new Endpoint() {
            @Override
            JSONObject answer(Map<String, String> form) throws Exception {
                Object[][] sorted = BANKS.clone();
                Arrays.sort(sorted, new Comparator<Object[]>() {
                    @Override
                    public int compare(Object[] a, Object[] b) {
                        return Integer.compare((Integer) a[1], (Integer) b[1]);
                    }
                });
                JSONArray banks = new JSONArray();
                for (Object[] bank : sorted) {
                    banks.put(new JSONObject().put("id", bank[0]).put("border", bank[1])
                            .put("code", bank[2]).put("name", bank[3]));
                }
                return ok(new JSONObject().put("banks", banks));
            }
        });
        server.start();
    }

    public static GatewayStub start() throws IOException {
        GatewayStub stub = new GatewayStub();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    /** Stops serving; the proxy properties stay, so requests then fail to connect. */
    public void stop() {
        server.stop(0);
    }

    /** For tests only: the payer has paid this order. */
    public void markPaid(String outtradeno) throws Exception {
        orders.get(outtradeno).put("trade_state", "SUCCESS");
    }

    /** For tests only: from now on every call is refused with "系统维护中". */
    public void closeForMaintenance() {
        closed = true;
    }

    private JSONObject createOrder(Map<String, String> form) throws Exception {
        String payType = form.get("payType");
        String outtradeno = form.get("outtradeno");
        String tradename = form.get("tradename");
        String appkey = form.get("appkey");
        long amount;
        try {
            amount = Long.parseLong(form.get("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!"1".equals(payType) && !"2".equals(payType)) {
            return refuse("不支持的支付方式");
        }
        if (isEmpty(outtradeno) || isEmpty(tradename) || isEmpty(appkey) || amount <= 0) {
            return refuse("订单参数不全");
        }
        JSONObject order = new JSONObject().put("outtradeno", outtradeno).put("tradename", tradename)
                .put("amount", amount).put("appkey", appkey).put("trade_state", "NOTPAY");
        orders.put(outtradeno, order);
        if ("1".equals(payType)) {
            return ok(new JSONObject().put("orderinfo", "app_key=" + appkey + "&out_trade_no="
                    + outtradeno + "&subject=" + tradename + "&total_fee=" + amount));
        }
        return ok(new JSONObject().put("wxpayurl", "weixin://wap/pay?outtradeno="
                + URLEncoder.encode(outtradeno, "UTF-8")));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    private static JSONObject ok(JSONObject result) throws Exception {
        return new JSONObject().put("status", 1).put("result", result);
    }

    private static JSONObject refuse(String tipMsg) throws Exception {
        return new JSONObject().put("status", -1).put("tipMsg", tipMsg);
    }

    private static boolean signValid(String time, String sign) throws Exception {
        long ms;
        try {
            ms = Long.parseLong(time);
        } catch (NumberFormatException e) {
            return false;
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(time.getBytes(StandardCharsets.UTF_8));
        return Math.abs(System.currentTimeMillis() - ms) < SIGN_VALID_MS
                && String.format("%032x", new BigInteger(1, digest)).equals(sign);
    }

    /** Reads the form, checks time and sign, and writes the JSON answer. */
    private abstract class Endpoint implements HttpHandler {

        abstract JSONObject answer(Map<String, String> form) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] body;
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> form = new HashMap<>();
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                JSONObject json = closed ? refuse("系统维护中")
                        : signValid(form.get("time"), form.get("sign")) ? answer(form) : refuse("签名错误");
                body = json.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                body = ("{\"status\":-1,\"tipMsg\":\"" + e.getClass().getSimpleName() + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
