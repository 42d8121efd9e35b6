package com.jallalia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The object storage that the tenant's storage provider names, played on this server: objects
 * under /oss/BUCKET/KEY, kept in memory. PUT stores the body, GET and HEAD read it back.
 */
final class Storage {
    final Map<String, byte[]> objects = new LinkedHashMap<>();

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/oss/".length());
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] found;
            synchronized (this) {
                if (method.equals("PUT")) objects.put(path, body);
                found = objects.get(path);
            }
            if (found == null) {
                ex.sendResponseHeaders(404, -1);
            } else if (method.equals("GET")) {
                ex.sendResponseHeaders(200, found.length == 0 ? -1 : found.length);
                ex.getResponseBody().write(found);
            } else {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(found.length));
                ex.sendResponseHeaders(200, -1);
            }
        } finally {
            ex.close();
        }
    }
}
