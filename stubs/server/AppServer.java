// Stand-in for the app's own server, which can't be had here: the update check (update_version and
// the package download), the membership service (Charge_members, a billing stand-in that answers
// unpaid) and feedback. It listens on loopback only, on a free port.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {
    private final HttpServer server;
    private final String latestVersion;
    private final File apk;
    private final Set<String> members = ConcurrentHashMap.newKeySet();
    /**
     * Each feedback received, as {device_id, content}.
     */
    public final List<String[]> feedback = new CopyOnWriteArrayList<>();

    /**
     * Announces latestVersion as the newest release and serves apk's bytes as its package.
     */
    public AppServer(String latestVersion, File apk) throws IOException {
        this.latestVersion = latestVersion;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    send(exchange, 500, e.toString().getBytes("UTF-8"));
                }
            }
        });
        server.start();
    }

    /**
     * The base address the app's HTTP setting points at.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Marks a device as a paying member. Only a test's own call does this.
     */
    public void markMember(String deviceId) {
        members.add(deviceId);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        JSONObject json = new JSONObject();
        if (path.equals("/update_version")) {
            json.put("code", 200).put("version", latestVersion).put("url", url() + "download");
        } else if (path.equals("/download")) {
            send(exchange, 200, Files.readAllBytes(apk.toPath()));
            return;
        } else if (path.equals("/Charge_members")) {
            if (members.contains(String.valueOf(query.get("device_id")))) {
                json.put("code", 200).put("msg", "会员有效");
            } else {
                json.put("code", 201).put("msg", "未开通会员");
            }
        } else if (path.equals("/feedback")) {
            feedback.add(new String[]{query.get("device_id"), query.get("content")});
            json.put("code", 200).put("msg", "感谢反馈");
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, json.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
