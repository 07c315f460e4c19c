package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's servers (JuHe, HYGame, update, ShanYan log): one JDK HttpServer on 127.0.0.1.
 * Its port is read from src/main/assets/juhe_config.xml, the file the app reads its server URLs from.
 * Each part registers its routes; a route ending in "/" also answers every path below it. An answer "base64:..." is
 * sent as the bytes it encodes (pictures, files).
 */
public final class PlatformServer {

    /** One route's answer, computed from the request. */
    public interface Route {
        String answer(Request request) throws Exception;
    }

    /** A request: its path, the query and form (or flat JSON body) parameters, and the raw body. */
    public static final class Request {
        public final String path;
        public final String body;
        public final Map<String, String> params = new TreeMap<String, String>();

        Request(String path, String query, String body) throws Exception {
            this.path = path;
            this.body = body;
            parseForm(query);
            if (body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, json.optString(key));
                }
            } else {
                parseForm(body);
            }
        }

        private void parseForm(String form) throws Exception {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    private static final Map<String, Route> routes = new HashMap<String, Route>();
    /** Paths whose answers wait until released, so that a test sees the app while that request is on its way. */
    private static final Map<String, CountDownLatch> held = new ConcurrentHashMap<String, CountDownLatch>();
    private static HttpServer server;

    private PlatformServer() {
    }

    /** The port named in juhe_config.xml. */
    public static int port() {
        try {
            String config = new String(Files.readAllBytes(new File("src/main/assets/juhe_config.xml").toPath()), "UTF-8");
            Matcher m = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(config);
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read src/main/assets/juhe_config.xml", e);
        }
        throw new IllegalStateException("juhe_config.xml names no 127.0.0.1 port");
    }

    /** http://127.0.0.1:port */
    public static String base() {
        return "http://127.0.0.1:" + port();
    }

    public static void route(String path, Route route) {
        synchronized (routes) {
            routes.put(path, route);
        }
    }

    public static void hold(String path) {
        held.put(path, new CountDownLatch(1));
    }

    public static void release(String path) {
        CountDownLatch latch = held.remove(path);
        if (latch != null) {
            latch.countDown();
        }
    }

    /** Starts the server with every part's routes, once; returns its base URL. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            ShanYanRoutes.register();
            HYGameRoutes.register();
            JuHeRoutes.register();
            UpdateRoutes.register();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) {
                    serve(exchange);
                }
            });
            server.start();
        }
        return base();
    }

    /** Stops the server: the app's requests then fail as when the network is down. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static Route find(String path) {
        synchronized (routes) {
            Route route = routes.get(path);
            String best = null;
            for (String key : routes.keySet()) {
                if (route == null && key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                    best = key;
                }
            }
            return route != null ? route : best == null ? null : routes.get(best);
        }
    }

    private static void serve(HttpExchange exchange) {
        int status = 200;
        String answer;
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            CountDownLatch latch = held.get(path);
            if (latch != null) {
                latch.await(10, TimeUnit.SECONDS);
            }
            Route route = find(path);
            if (route == null) {
                status = 404;
                answer = "{\"success\":false,\"msg\":\"no route " + path + "\"}";
            } else {
                answer = route.answer(new Request(path, exchange.getRequestURI().getRawQuery(), body.toString("UTF-8")));
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"success\":false,\"msg\":\"" + e + "\"}";
        }
        try {
            byte[] bytes = answer.startsWith("base64:") ? java.util.Base64.getDecoder().decode(answer.substring(7)) : answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json; charset=utf-8"
                    : answer.startsWith("<") ? "text/html; charset=utf-8" : "application/octet-stream");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }
}
