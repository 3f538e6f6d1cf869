// Stand-in for the plug-in's server: a loopback HTTP server (JDK com.sun.net.httpserver) answering
// the paths mod_config names under its base_url:
//   GET  /time           {"time": <now in seconds>}
//   GET  /config/...     the file dataDir/config.json (404 when missing)
//   GET  /digest/...     the file dataDir/digest.json (404 when missing)
//   POST /certification  {"id": "...", "name": "..."} -> 200 {"minor": true|false}, or 400
//                        {"message": "<reason>"} for an invalid ID or an empty name
// Every answer is application/json; charset=utf-8; errors carry {"message": "<reason>"}.
package com.teltavel.plugin.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginServer {
    private final int port;
    private final File dataDir;
    private HttpServer server;
    private ExecutorService executor;

    /** baseUrl as in mod_config, e.g. http://127.0.0.1:38517; its port is the one bound. */
    public PluginServer(String baseUrl, File dataDir) {
        int urlPort = URI.create(baseUrl).getPort();
        this.port = urlPort == -1 ? 80 : urlPort;
        this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1 at the port and starts answering. */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        created.createContext("/time", exchange -> handle(exchange, "GET", this::time));
        created.createContext("/config/", exchange -> handle(exchange, "GET", ex -> file(ex, "config.json")));
        created.createContext("/digest/", exchange -> handle(exchange, "GET", ex -> file(ex, "digest.json")));
        created.createContext("/certification", exchange -> handle(exchange, "POST", this::certification));
        executor = Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "plugin-server");
            thread.setDaemon(true);
            return thread;
        });
        created.setExecutor(executor);
        created.start();
        server = created;
    }

    /** Stops at once, without waiting for exchanges in progress. */
    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    private interface Answer {
        void answer(HttpExchange exchange) throws IOException;
    }

    private static void handle(HttpExchange exchange, String method, Answer answer) throws IOException {
        try {
            if (!method.equals(exchange.getRequestMethod())) {
                send(exchange, 405, message("method not allowed"));
            } else {
                answer.answer(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, message(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void time(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("time", System.currentTimeMillis() / 1000L);
        send(exchange, 200, body);
    }

    private void file(HttpExchange exchange, String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            send(exchange, 404, message(name + " not found"));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void certification(HttpExchange exchange) throws IOException {
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject request;
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (!parsed.isJsonObject()) {
                send(exchange, 400, message("body must be a JSON object"));
                return;
            }
            request = parsed.getAsJsonObject();
        } catch (JsonParseException e) {
            send(exchange, 400, message("body is not JSON"));
            return;
        }
        String id = stringOf(request, "id");
        String name = stringOf(request, "name");
        if (name == null || name.trim().isEmpty()) {
            send(exchange, 400, message("name is empty"));
            return;
        }
        String reason = IdCards.validate(id);
        if (reason != null) {
            send(exchange, 400, message(reason));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("minor", IdCards.isMinor(id));
        send(exchange, 200, body);
    }

    private static String stringOf(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static JsonObject message(String reason) {
        JsonObject body = new JsonObject();
        body.addProperty("message", reason);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
