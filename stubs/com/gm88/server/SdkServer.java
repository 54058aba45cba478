// Stand-in for the game's SDK server (api/index.php and the pay notify address): a small HTTP server
// answering each posted `action` from the request and its in-memory accounts, tokens and orders.
// Usage: java com.gm88.server.SdkServer <port> [folder served under /files/] [html|zip]
package com.gm88.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkServer {

    private static class Account {
        String uid, token, nickname, loginType;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final File files;
    private volatile String mode = "html";
    private boolean print;
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final Map<String, Account> accountsByKey = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private int nextUid = 10001;

    private SdkServer(int port, File files) throws IOException {
        this.files = files;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            }
        });
        http.start();
    }

    public static SdkServer start(int port, File files) throws IOException {
        return new SdkServer(port, files);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public synchronized List<Map<String, String>> getRequests(String action) {
        List<Map<String, String>> list = requests.get(action);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
            File f = files == null ? null : new File(files, path.substring("/files/".length()));
            if (f == null || !f.isFile()
                    || !f.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator)) {
                if (print) {
                    System.out.println("GET " + path + " -> 404");
                }
                reply(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                return;
            }
            if (print) {
                System.out.println("GET " + path);
            }
            String type = URLConnection.guessContentTypeFromName(f.getName());
            reply(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
        String answer = "/notify".equals(path) ? answerNotify(form) : answer(form);
        if (print) {
            System.out.println("POST " + path + " " + form + "\n  -> " + answer);
        }
        reply(ex, 200, "application/json; charset=UTF-8", answer.getBytes("UTF-8"));
    }

    private synchronized void keep(String action, Map<String, String> form) {
        List<Map<String, String>> list = requests.get(action);
        if (list == null) {
            list = new ArrayList<>();
            requests.put(action, list);
        }
        list.add(form);
    }

    /** The pay notify address; its posts are kept under the name "notify". */
    private String answerNotify(Map<String, String> form) {
        keep("notify", form);
        Map<String, Object> r = new LinkedHashMap<>();
        boolean ok = form.containsKey("RESPONSE_CODE") && form.containsKey("INAPP_PURCHASE_DATA")
                && form.containsKey("INAPP_DATA_SIGNATURE");
        r.put("status", ok);
        r.put("message", ok ? "success" : "missing purchase fields");
        return gson.toJson(r);
    }

    private synchronized String answer(Map<String, String> form) {
        String action = form.get("action");
        keep(String.valueOf(action), form);
        Map<String, Object> r = new LinkedHashMap<>();
        String base = getBaseUrl();
        Account token = accountsByToken.get(form.get("token"));
        if ("user.fastlogin".equals(action)) {
            String device = form.get("device_no");
            if (device == null || device.isEmpty()) {
                return refuse(r, "device_no missing");
            }
            return login(r, "device:" + device, "visitor", null);
        } else if ("user.login_by_token".equals(action)) {
            if (token == null) {
                return refuse(r, "token invalid");
            }
            return loginReply(r, token, false);
        } else if ("user.connect".equals(action)) {
            String openCode = form.get("open_code");
            JsonObject data;
            try {
                data = JsonParser.parseString(form.get("open_data")).getAsJsonObject();
            } catch (RuntimeException e) {
                return refuse(r, "open_data invalid");
            }
            String openId = data.has("userID") ? data.get("userID").getAsString()
                    : data.has("id") ? data.get("id").getAsString() : null;
            if (openCode == null || openId == null || openId.isEmpty()) {
                return refuse(r, "open id missing");
            }
            String name = data.has("displayName") ? data.get("displayName").getAsString() : null;
            return login(r, openCode + ":" + openId, openCode, name);
        } else if ("user.get_login_type".equals(action)) {
            if (token == null) {
                return refuse(r, "token invalid");
            }
            r.put("status", true);
            r.put("login_type", token.loginType);
        } else if ("system.active".equals(action) || "system.update_role".equals(action)
                || "system.user_log_page".equals(action) || "order.exception".equals(action)) {
            r.put("status", true);
        } else if ("order.create".equals(action)) {
            if (token == null) {
                return refuse(r, "token invalid");
            }
            String orderId = "GM" + System.currentTimeMillis() + "_" + (orders.size() + 1);
            String coins = String.valueOf(form.get("coins"));
            Map<String, String> order = new LinkedHashMap<>(form);
            order.put("uid", token.uid);
            order.put("product_id", "coins_" + coins.replaceAll("[^A-Za-z0-9]", "_"));
            orders.put(orderId, order);
            r.put("status", true);
            r.put("order_id", orderId);
            r.put("product_id", order.get("product_id"));
            r.put("notify_url", base + "/notify");
        } else if ("game.info".equals(action)) {
            if (token == null) {
                return refuse(r, "token invalid");
            }
            r.put("status", true);
            r.put("down_url", base + "/files/game/");
            r.put("game_icon", base + "/files/icon.png");
            r.put("game_name", "Game " + form.get("id"));
            r.put("play_link", base + "/files/game/index.html");
            r.put("url", base + "/files/game/index.html");
            r.put("params", "uid=" + token.uid + "&token=" + token.token);
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("mode", mode);
            config.put("jsonUrl", base + "/files/game/game.json");
            r.put("configUrl", config);
            Map<String, Object> nativeConfig = new LinkedHashMap<>();
            nativeConfig.put("showFPS", false);
            nativeConfig.put("disableNativeRender", false);
            nativeConfig.put("clearCache", false);
            r.put("nativeConfig", nativeConfig);
        } else if ("game.share".equals(action)) {
            r.put("status", true);
            r.put("share_id", form.get("share_id"));
            r.put("name", form.get("name"));
            r.put("link", base + "/files/share.html?game_id=" + form.get("id") + "&share_id=" + form.get("share_id"));
        } else {
            return refuse(r, "unknown action " + action);
        }
        return gson.toJson(r);
    }

    private String login(Map<String, Object> r, String key, String loginType, String nickname) {
        Account a = accountsByKey.get(key);
        boolean created = a == null;
        if (created) {
            a = new Account();
            a.uid = String.valueOf(nextUid++);
            a.token = UUID.randomUUID().toString().replace("-", "");
            a.loginType = loginType;
            a.nickname = nickname != null ? nickname : loginType + "_" + a.uid;
            accountsByKey.put(key, a);
            accountsByToken.put(a.token, a);
        } else if (nickname != null) {
            a.nickname = nickname;
        }
        return loginReply(r, a, created);
    }

    private String loginReply(Map<String, Object> r, Account a, boolean created) {
        r.put("status", true);
        r.put("uid", a.uid);
        r.put("token", a.token);
        r.put("nickname", a.nickname);
        r.put("days", 0);
        r.put("new_user", created);
        return gson.toJson(r);
    }

    private String refuse(Map<String, Object> r, String text) {
        r.put("status", false);
        r.put("errortext", text);
        return gson.toJson(r);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: SdkServer <port> [folder] [html|zip]");
            System.exit(2);
        }
        SdkServer server = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        if (args.length > 2) {
            server.setMode(args[2]);
        }
        server.print = true;
        System.out.println("SDK server stand-in at " + server.getBaseUrl() + " (mode " + server.mode + ")");
    }
}
