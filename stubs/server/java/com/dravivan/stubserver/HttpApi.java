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
 * phone, user agreement, file download/upload by id, photos and videos by file id, and the pages
 * of a class topic, of an org content and of a user's points, made from the modules' records).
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
            } else if ("GET".equals(method) && "/dissertation.html".equals(path)) {
                Map<String, Object> d = ((ClassModule) server.module(ClassModule.MID)).dissertation(q.get("id"));
                if (d == null) {
                    send(ex, 404, "text/plain", "no such topic");
                } else {
                    send(ex, 200, "text/html; charset=utf-8", articlePage(d, String.valueOf(d.get("content"))));
                }
            } else if ("GET".equals(method) && "/content.html".equals(path)) {
                Map<String, Object> a = ((OrgModule) server.module(OrgModule.MID_ORG)).article(q.get("id"));
                if (a == null) {
                    send(ex, 404, "text/plain", "no such content");
                } else {
                    byte[] body = server.files().get((String) a.get("txtBodyId"));
                    send(ex, 200, "text/html; charset=utf-8", articlePage(a, (String) a.get("text"),
                            body == null ? null : new String(body, StandardCharsets.UTF_8)));
                }
            } else if ("GET".equals(method) && "/integral.html".equals(path)) {
                send(ex, 200, "text/html; charset=utf-8", integralPage(q.get("iid")));
            } else if ("GET".equals(method) && ("/file".equals(path) || "/photo".equals(path) || "/video".equals(path))) {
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

    /** The page of a class topic or an org content: its title, its cover ("logo" file id) and its texts (null ones left out). */
    private static String articlePage(Map<String, Object> article, String... texts) {
        String logo = String.valueOf(article.get("logo"));
        StringBuilder b = new StringBuilder(logo.isEmpty() ? "" : "<img src=\"/photo?id=" + html(logo) + "\">");
        for (String text : texts) {
            if (text != null) b.append("<p>").append(html(text)).append("</p>");
        }
        return page(String.valueOf(article.get("title")), b.toString());
    }

    /** The user's coins and the records of how they came and went, newest first. */
    private String integralPage(String iidText) {
        int iid;
        try {
            iid = Integer.parseInt(iidText);
        } catch (NumberFormatException e) {
            iid = 0;
        }
        PropertyModule property = (PropertyModule) server.module(PropertyModule.MID);
        StringBuilder b = new StringBuilder("<p>金币 ").append(property.coins(iid, PropertyModule.TYPE_GOLD))
                .append(" 银币 ").append(property.coins(iid, PropertyModule.TYPE_SILVER))
                .append(" 铜币 ").append(property.coins(iid, PropertyModule.TYPE_COPPER)).append("</p><ul>");
        java.util.List<Map<String, Object>> records = property.records(iid);
        for (int i = records.size() - 1; i >= 0; i--) {
            Map<String, Object> r = records.get(i);
            b.append("<li>").append(html(String.valueOf(r.get("desc")))).append(' ').append(r.get("count")).append("</li>");
        }
        return page("我的积分", b.append("</ul>").toString());
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1>" + body + "</body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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
