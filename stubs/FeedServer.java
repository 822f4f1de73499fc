/*
 * Stand-in for the festival's feed host, which can't be had here: a small HTTP server on the
 * loopback address. It answers the four feed paths (/rest/views/NAME.json) from NAME.json in its
 * folder; with ?changed=yyyyMMddHHmm only the items whose "changed" (Unix seconds) is at or after
 * that minute. Any other path is served as a file from the folder, anything else is 404. The app
 * keeps its feed URLs: the JVM's http.proxyHost/http.proxyPort point them here.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedServer {

    private static final String FEED_PATH = "/rest/views/";

    private final File folder;
    private final HttpServer server;
    /** Each request's path and query, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    public FeedServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy settings at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(query == null ? path : path + "?" + query);
        File file = new File(folder, path.startsWith(FEED_PATH) ? path.substring(FEED_PATH.length()) : path);
        byte[] body = null;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            if (path.startsWith(FEED_PATH) && query != null && query.startsWith("changed=")) {
                body = changedSince(new String(body, StandardCharsets.UTF_8), query.substring(8));
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type",
                    file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The feed's items changed at or after the given minute; null for an unreadable minute. */
    private static byte[] changedSince(String feed, String minute) {
        long since;
        try {
            since = new SimpleDateFormat("yyyyMMddHHmm").parse(minute).getTime() / 1000;
        } catch (ParseException e) {
            return null;
        }
        JsonArray changed = new JsonArray();
        for (JsonElement item : JsonParser.parseString(feed).getAsJsonArray()) {
            if (item.getAsJsonObject().get("changed").getAsLong() >= since) {
                changed.add(item);
            }
        }
        return changed.toString().getBytes(StandardCharsets.UTF_8);
    }
}
