package com.jallalia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The object storage that the tenant's storage provider names, played on this server: objects
 * under /oss/BUCKET/KEY, kept in memory. PUT stores the body (an S3 aws-chunked body is decoded)
 * when it is signed with an access key that UploadSts handed out and that has not expired, and
 * answers the ETag (the MD5 of the object); GET and HEAD read an object back without a signature,
 * and the root /oss answers that the storage is up. Signed PUTs to the server's root land here too
 * (handleBareHost).
 */
final class Storage {
    /** The access key of an S3 (Credential=ID/...), OSS, OBS or S3 v2 (OSS ID:sig) or COS (q-ak=ID) signature. */
    private static final Pattern ACCESS_KEY = Pattern.compile("Credential=([^/,\\s]+)|^(?:OSS|OBS|AWS) ([^:\\s]+):|q-ak=([^&\\s]+)");
    /** The host name that stands for the signing tenant's bucket (OSS's custom-domain style). */
    static final String BUCKET_HOST = "localhost";

    final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final State state;

    Storage(State state) {
        this.state = state;
    }

    void handle(HttpExchange ex) throws IOException {
        handle(ex, ex.getRequestURI().getPath().substring("/oss".length()));
    }

    /**
     * A signed PUT to the server's root, where the SDKs that take a bare host for endpoint put:
     * OBS path style /BUCKET/KEY to the IP, OSS /KEY to BUCKET_HOST, which is bound to the bucket of
     * the tenant whose key signs. False, answering nothing, for any other request.
     */
    boolean handleBareHost(HttpExchange ex) throws IOException {
        String id = accessKey(ex);
        if (!ex.getRequestMethod().equals("PUT") || id == null) return false;
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host != null && host.startsWith(BUCKET_HOST + ":")) {
            synchronized (state) {
                State.StsCredential c = state.stsCredential(id);
                State.Tenant t = c == null ? null : state.tenant(c.tenant);
                if (t != null) path = "/" + t.storageBucket + path;
            }
        }
        handle(ex, path);
        return true;
    }

    /** Answers a request for /BUCKET/KEY of the storage ("" or "/": the storage itself). */
    private void handle(HttpExchange ex, String full) throws IOException {
        try {
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (full.isEmpty() || full.equals("/")) {
                ex.sendResponseHeaders(method.equals("GET") || method.equals("HEAD") ? 200 : 405, -1);
                return;
            }
            String path = full.substring(1);
            if (method.equals("PUT")) {
                if (!signed(ex)) {
                    ex.sendResponseHeaders(403, -1);
                    return;
                }
                if (isAwsChunked(ex)) body = decodeAwsChunked(body);
            }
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
                ex.getResponseHeaders().set("ETag", "\"" + md5(found) + "\"");
                if (method.equals("HEAD")) ex.getResponseHeaders().set("Content-Length", String.valueOf(found.length));
                ex.sendResponseHeaders(200, -1);
            }
        } finally {
            ex.close();
        }
    }

    /** Whether the request is signed with a handed-out access key that is still good. */
    private boolean signed(HttpExchange ex) {
        String id = accessKey(ex);
        if (id == null) return false;
        synchronized (state) {
            return state.stsCredential(id) != null;
        }
    }

    /** The access key that the request's signature names, or null when it has none. */
    private static String accessKey(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return null;
        Matcher m = ACCESS_KEY.matcher(auth);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static boolean isAwsChunked(HttpExchange ex) {
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        return (sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"));
    }

    /** The data of an aws-chunked body: chunks "HEXSIZE;chunk-signature=SIG\r\nDATA\r\n", the last of size 0. */
    private static byte[] decodeAwsChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int eol = pos;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
