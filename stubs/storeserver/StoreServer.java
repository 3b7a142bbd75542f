/*
 * Binds the JDK HttpServer to a free loopback port in the constructor and starts it at once, so
 * url() is usable immediately and stop() must be called to release the port. Store requests pick
 * the file by the magazine query value. The content_username, content_password and users fields
 * are removed before the JSON is returned, so the served store never contains them. File requests
 * look up only the last segment of the request path under files, and empty responses are sent with
 * no body length.
 */
package storeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the magazine's store server, which is not to be had here; tests and the start
 * run it on 127.0.0.1 on a free port. It serves each magazine's store JSON from data/stores
 * (%SERVER% in it stands for this server's address), refusing with 401 a login or content
 * credentials that the store does not declare; the documents and covers in data/files; the privacy
 * policy; and it keeps the reading-time JSON posted to /tracking.
 */
public class StoreServer {

    private final HttpServer server;
    private final File dataDir;
    private final List<String> trackingReceived = Collections.synchronizedList(new ArrayList<String>());

    public StoreServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store", exchange -> answerStore(exchange));
        server.createContext("/files/", exchange -> answerFile(exchange));
        server.createContext("/tracking", exchange -> {
            trackingReceived.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, "text/plain", new byte[0]);
        });
        server.createContext("/privacy", exchange -> send(exchange, 200, "text/plain",
                "Os seus dados de leitura servem apenas para melhorar a revista.".getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    /** The replacement with the sample stores beside this file. */
    public static StoreServer startWithSampleData() throws IOException {
        return new StoreServer(new File("stubs/storeserver/data"));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each reading-time JSON received, in order. */
    public List<String> getTrackingReceived() {
        return trackingReceived;
    }

    public void stop() {
        server.stop(0);
    }

    private void answerStore(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        File file = new File(dataDir, "stores/" + query.get("magazine") + ".json");
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("%SERVER%", url());
        JsonObject store = JsonParser.parseString(text).getAsJsonObject();
        JsonElement contentUsername = store.remove("content_username");
        JsonElement contentPassword = store.remove("content_password");
        JsonElement users = store.remove("users");
        boolean contentAccepted = contentUsername == null
                || (contentUsername.getAsString().equals(query.get("content_username"))
                    && contentPassword.getAsString().equals(query.get("content_password")));
        boolean loginAccepted = users == null || query.get("username") == null
                || isUser(users.getAsJsonArray(), query.get("username"), query.get("password"));
        if (!contentAccepted || !loginAccepted) {
            send(exchange, 401, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/json", store.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The password may come as it is or as its lowercase hex MD5. */
    private static boolean isUser(JsonArray users, String username, String password) {
        for (JsonElement user : users) {
            JsonObject u = user.getAsJsonObject();
            String declared = u.get("password").getAsString();
            if (u.get("username").getAsString().equals(username)
                    && (declared.equals(password) || md5(declared).equals(password))) {
                return true;
            }
        }
        return false;
    }

    private void answerFile(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(dataDir, "files/" + name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
