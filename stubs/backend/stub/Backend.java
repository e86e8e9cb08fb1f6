/*
 * Stand-in for the app's backend server (not to be had here): a small HTTP server on this
 * machine, JSON bodies in and out, serving login, last login, order and order status. Its
 * accounts and merchant settings come from stubs/backend/accounts.json; logins and orders are
 * kept in memory. It starts once a JVM, on a free port, and points the app at itself through the
 * "selvarix.backend" system property. Nothing here pays an order.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    private static Backend instance;

    /** The accounts by user name, as read from the data file. */
    public final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** Every login, oldest first: user id, device, deviceId, time. */
    public final List<JSONObject> logins = new ArrayList<>();
    /** Every order by its id: orderId, userId, amount, type, status. */
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** How many requests have reached the server. */
    public int requests;
    private JSONObject merchant;

    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            instance = new Backend();
            instance.reset();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", instance::handle);
            server.start();
            System.setProperty("selvarix.backend", "http://localhost:" + server.getAddress().getPort());
        }
        return instance;
    }

    /** Reads the data file again and forgets every login and order. */
    public synchronized void reset() throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/accounts.json")), StandardCharsets.UTF_8));
            merchant = data.getJSONObject("merchant");
            accounts.clear();
            JSONArray list = data.getJSONArray("accounts");
            for (int i = 0; i < list.length(); i++) {
                accounts.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        logins.clear();
        orders.clear();
        requests = 0;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        requests++;
        String reply;
        try {
            reply = route(exchange).toString();
        } catch (JSONException e) {
            reply = "{\"statuscode\":\"FAILED\",\"status\":\"Bad request\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(HttpExchange exchange) throws IOException, JSONException {
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getQuery();
        switch (exchange.getRequestURI().getPath()) {
            case "/api/login":
                return login(body);
            case "/api/lastlogin":
                return lastLogin(body);
            case "/api/order":
                return order(body);
            case "/integrations/UPINative/callback_v3.ashx":
                return status(body, query == null ? "" : query.replaceFirst("^api_token=", ""));
            default:
                return failure("No such endpoint");
        }
    }

    private JSONObject login(JSONObject body) throws JSONException {
        JSONObject account = accounts.get(body.optString("username"));
        if (account == null || !account.getString("password").equals(body.optString("password"))) {
            return failure("Wrong user name or password");
        }
        logins.add(new JSONObject().put("userId", account.getString("userId")).put("device", body.optString("device"))
                .put("deviceId", body.optString("device_id")).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        JSONObject data = new JSONObject();
        for (String key : new String[]{"userId", "apiToken", "minAmount", "maxAmount", "dmrStatus"}) {
            data.put(key, account.getString(key));
        }
        return success("Logged in").put("data", data);
    }

    private JSONObject lastLogin(JSONObject body) throws JSONException {
        if (account("userId", body.optString("user_id")) == null) {
            return failure("Unknown user");
        }
        JSONArray list = new JSONArray();
        for (int i = logins.size() - 1; i >= 0; i--) {
            if (logins.get(i).getString("userId").equals(body.optString("user_id"))) {
                list.put(logins.get(i));
            }
        }
        return success("Last logins").put("data", list);
    }

    private JSONObject order(JSONObject body) throws JSONException {
        JSONObject account = account("apiToken", body.optString("api_token"));
        if (account == null) {
            return failure("Unknown api token");
        }
        String orderId = "ORD" + (orders.size() + 1);
        orders.put(orderId, new JSONObject().put("orderId", orderId).put("userId", account.getString("userId"))
                .put("amount", body.optString("amount")).put("type", body.optString("type")).put("status", "PENDING"));
        JSONObject data = new JSONObject(merchant.toString()).put("amt", body.optString("amount")).put("txnid", orderId)
                .put("custFirstName", account.getString("name")).put("customerEmailID", account.getString("email"))
                .put("customerMobileNo", account.getString("mobile"));
        return success("Order created").put("orderid", orderId).put("data", data);
    }

    private JSONObject status(JSONObject body, String apiToken) throws JSONException {
        JSONObject order = orders.get(body.optString("orderId"));
        JSONObject account = account("apiToken", apiToken);
        if (order == null || account == null || !order.getString("userId").equals(account.getString("userId"))) {
            return failure("Unknown order");
        }
        return new JSONObject().put("statuscode", order.getString("status")).put("status", "Order " + order.getString("orderId") + " is " + order.getString("status"));
    }

    private JSONObject account(String key, String value) {
        for (JSONObject account : accounts.values()) {
            if (account.optString(key).equals(value)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject success(String message) throws JSONException {
        return new JSONObject().put("statuscode", "SUCCESS").put("status", message);
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("statuscode", "FAILED").put("status", message);
    }
}
