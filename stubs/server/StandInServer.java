/*
 * Stand-in for the app's servers, which can't be had here: the bus server (NetUtils.BASE_HOME_URL, BASE_URL,
 * IP_MAIN, getTicket), the map server (NetUtils.IP_MAP) and the time source (HttpUtils.getBaiduDatetime reads the
 * Date header). A small HTTP server on a loopback port: it answers each endpoint the app calls from the data file
 * beside it (server/data.json) and the request's parameters, and stores what the app sends. Other paths get 404.
 * The app reaches it through the system property "carsystem.host" (see NetUtils.host).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

    /** One endpoint: answers the request's parameters with a reply body. */
    public interface Endpoint {
        String answer(Map<String, String> params) throws Exception;
    }

    public final JsonObject data;
    public final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;
    /** The address it answers on, once started. */
    public String base;

    public StandInServer() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/server/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        endpoints.put("/", p -> "");
        AppEndpoints.register(this);
    }

    /** Registers an endpoint by its path, e.g. "/QdnBusInterface/strengthen/city/service!queryCity.php". */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Starts on 127.0.0.1 and the given port (0: a free one); returns the address for "carsystem.host". */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Endpoint endpoint = endpoints.get(ex.getRequestURI().getPath());
        byte[] body;
        int code = 200;
        if (endpoint == null) {
            code = 404;
            body = new byte[0];
        } else {
            try {
                Map<String, String> params = new LinkedHashMap<>();
                parse(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String sent = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                if (type != null && type.startsWith("application/json")) {
                    params.put("body", sent);
                } else {
                    parse(sent, params);
                }
                synchronized (this) {
                    body = endpoint.answer(params).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                code = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", (body.length > 0 && body[0] == '<' ? "text/html" : "application/json")
                + ";charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The array stored under the data file's key (created empty when absent). */
    public JsonArray list(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /** The reply shape of the BASE_HOME_URL services: {"state":"true","message":"","data":{"result":[...]}}. */
    public String result(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", "true");
        reply.addProperty("message", "");
        JsonObject inner = new JsonObject();
        inner.add("result", result);
        reply.add("data", inner);
        return reply.toString();
    }

    /** Runs the stand-in alone: java server.StandInServer [port]. */
    public static void main(String[] args) throws IOException {
        String url = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + url);
    }
}
