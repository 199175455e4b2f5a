package com.dravivan.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the server that can't be had: the HTTP port of stubs/PROTOCOL.md (ad, support
 * phone, user agreement, and file download/upload by id).
 */
final class HttpApi implements HttpHandler {
    private static final String PROTOCOL_PAGE = "<html><head><meta charset=\"utf-8\"><title>User agreement</title>"
            + "</head><body><h1>User agreement</h1><p>Stand-in page of the stub server.</p></body></html>";

    private final StubServer server;

    HttpApi(StubServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && "/advertising".equals(path)) {
                String[] ad = server.getAdvertising();
                send(ex, 200, "application/json", Json.obj("imageId", ad[0], "url", ad[1]));
            } else if ("GET".equals(method) && "/phone".equals(path)) {
                send(ex, 200, "application/json", Json.obj("phone", server.getSupportPhone()));
            } else if ("GET".equals(method) && "/api/v2/realip".equals(path)) {
                // the caller's address as this server sees it (network diagnosis)
                send(ex, 200, "application/json",
                        Json.obj("ip", ex.getRemoteAddress().getAddress().getHostAddress()));
            } else if ("GET".equals(method) && "/protocol.html".equals(path)) {
                send(ex, 200, "text/html; charset=utf-8", PROTOCOL_PAGE);
            } else if ("GET".equals(method) && "/file".equals(path)) {
                byte[] data = server.files().get(q.get("id"));
                if (data == null) {
                    send(ex, 404, "text/plain", "no such file");
                } else {
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(data);
                    }
                }
            } else if ("POST".equals(method) && "/file".equals(path)) {
                String id = q.get("id");
                if (server.files().path(id) == null) {
                    send(ex, 400, "text/plain", "bad id");
                } else {
                    server.files().put(id, ex.getRequestBody().readAllBytes());
                    send(ex, 200, "application/json", Json.obj("id", id));
                }
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
