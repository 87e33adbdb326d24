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
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer {

    /** One endpoint: answers the request's parameters with a reply body (a String, or the bytes of a picture). */
    public interface Endpoint {
        Object answer(Map<String, String> params) throws Exception;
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

    /**
     * Registers an endpoint by its path, e.g. "/QdnBusInterface/strengthen/city/service!queryCity.php"; returns the
     * one it replaces.
     */
    public Endpoint on(String path, Endpoint endpoint) {
        return endpoints.put(path, endpoint);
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
        String path = ex.getRequestURI().getPath();
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null && path.contains("/upload/") && path.matches(".*\\.(png|jpg)")) {
            endpoint = p -> placeholder(path);
        }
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
                Object answer;
                synchronized (this) {
                    answer = endpoint.answer(params);
                }
                body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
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

    /**
     * A picture that the data names but doesn't hold (logos, banners, bus photos): a plain placeholder, one solid
     * square whose colour comes from the path, so that pictures tell apart.
     */
    static byte[] placeholder(String path) throws IOException {
        int size = 48;
        int rgb = 0x606060 + (path.hashCode() & 0x7F7F7F) % 0x9F9F9F;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream rows = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                rows.write(0);
                for (int x = 0; x < size; x++) {
                    rows.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** A copy of a data row whose picture paths ("/...png", "/...jpg") are made addresses of this server. */
    public JsonObject withPictures(JsonObject row) {
        JsonObject copy = row.deepCopy();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
            if (value.startsWith("/") && value.matches(".*\\.(png|jpg)")) {
                copy.addProperty(e.getKey(), base + value);
            }
        }
        return copy;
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
}
