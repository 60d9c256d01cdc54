// Stand-in for the app's backend (ApiClient's server): a small loopback HTTP server computing each answer from the request.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GET /info: {"ip", "user_agent"} of the caller. POST /click: the posted params' click type as plain
 * text (utm_medium of "referrer", "organic" when none). POST /alfred/merle/shay: records the body in
 * {@link #received} and answers {"ok":true,"count":n}.
 */
public final class BackendServer {

    /** Every body posted to /alfred/merle/shay, in order. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** When not 0, every request is answered with this status (e.g. 500) and an empty body. */
    public static volatile int errorCode = 0;

    private static HttpServer server;

    private BackendServer() {
    }

    /** The port of a base address such as the api_base_url setting. */
    public static int portOf(String baseUrl) {
        return URI.create(baseUrl).getPort();
    }

    public static synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/info", ex -> {
            JsonObject json = new JsonObject();
            json.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
            String ua = ex.getRequestHeaders().getFirst("User-Agent");
            json.addProperty("user_agent", ua == null ? "" : ua);
            answer(ex, json.toString());
        });
        server.createContext("/click", ex -> {
            String body = read(ex);
            if (errorCode != 0) {
                answer(ex, "");
                return;
            }
            JsonObject params = JsonParser.parseString(body).getAsJsonObject();
            String type = "organic";
            if (params.has("referrer")) {
                for (String pair : params.get("referrer").getAsString().split("&")) {
                    if (pair.startsWith("utm_medium=") && pair.length() > 11) {
                        type = pair.substring(11);
                    }
                }
            }
            answer(ex, type);
        });
        server.createContext("/alfred/merle/shay", ex -> {
            String body = read(ex);
            if (errorCode == 0) {
                received.add(body);
            }
            answer(ex, "{\"ok\":true,\"count\":" + received.size() + "}");
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String read(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, String text) throws IOException {
        int code = errorCode != 0 ? errorCode : 200;
        byte[] bytes = (errorCode != 0 ? "" : text).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
