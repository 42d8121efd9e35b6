package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The long socket (the app's lib.scoket.SocketClient) at path /long: JSON text frames. A request
 * {seq, op, method, param} gets {seq, code, msg, data}. "/auth" {token} signs the connection in
 * (200, data {user_id}) or answers 10919; "/ping" answers 200 "pong"; any other method answers
 * 10919 before sign-in, and after it goes to ImRest, ImSocket, RtcRooms or CustomerService (404 when
 * served by none, a handler's Refused code when it refuses); on op 252 such an answer's data is the
 * Base64 text of its JSON. Websocket ping frames are
 * answered by the library. Binary frames are the old IM websocket's, at path /im (ImSocket).
 */
final class LongSocket extends WebSocketServer {
    private final State state;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    /**
     * Java-WebSocket can drop a connection's write interest when an answer is queued while its
     * selector ends a write: the answer then waits in the queue until the next one. This marks the
     * connections with answers waiting for writing again, every 50 ms.
     */
    private final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "long-socket-flush");
        t.setDaemon(true);
        return t;
    });
    /** The old IM websocket, at path /im on this port. */
    final ImSocket im;

    LongSocket(InetSocketAddress address, State state) {
        super(address);
        this.state = state;
        this.im = new ImSocket(state);
        setReuseAddr(true);
    }

    void startAndWait() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("long socket did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (startError != null) throw new IOException("long socket did not start", startError);
    }

    @Override
    public void onStart() {
        flusher.scheduleWithFixedDelay(() -> {
            for (WebSocket conn : getConnections()) {
                WebSocketImpl impl = (WebSocketImpl) conn;
                if (!impl.outQueue.isEmpty() && impl.getSelectionKey() != null) onWriteDemand(conn);
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        started.countDown();
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        flusher.shutdownNow();
        super.stop(timeout, closeMessage);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = URI.create(handshake.getResourceDescriptor()).getPath();
        if (!"/long".equals(path) && !"/im".equals(path)) {
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown path " + path);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(message).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        int seq = frame.has("seq") ? frame.get("seq").getAsInt() : 0;
        String method = frame.has("method") ? frame.get("method").getAsString() : "";
        JsonObject param = frame.has("param") && frame.get("param").isJsonObject()
                ? frame.getAsJsonObject("param") : new JsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("seq", seq);
        switch (method) {
            case "/auth": {
                JsonElement token = param.get("token");
                State.User user;
                synchronized (state) {
                    user = state.userByToken(token == null || token.isJsonNull() ? null : token.getAsString());
                }
                if (user == null) {
                    reply(answer, 10919, "token expired");
                } else {
                    conn.setAttachment(user.id);
                    JsonObject data = new JsonObject();
                    data.addProperty("user_id", user.id);
                    answer.add("data", data);
                    reply(answer, 200, "ok");
                }
                break;
            }
            case "/ping":
                answer.addProperty("data", "pong");
                reply(answer, 200, "pong");
                break;
            default:
                if (conn.getAttachment() == null) {
                    reply(answer, 10919, "not signed in");
                } else {
                    try {
                        JsonElement data;
                        long user = (Long) conn.getAttachment();
                        synchronized (state) {
                            data = new ImRest(state).socket(method, param, user);
                            if (data == null) data = im.socket(method, param, user);
                            if (data == null) data = new RtcRooms(state).socket(method, param, user);
                            if (data == null) data = CustomerService.socket(state, im, method, param, user);
                            if (data == null) data = new Albums(state).socket(method, param, user);
                            if (data == null) data = LoginPassword.socket(state, method, param, user);
                            if (data == null) data = Wallet.socket(state, method, param, user);
                            if (data == null) data = Contacts.socket(state, im, method, param, user);
                            if (data == null) data = MassSend.socket(state, im, method, param, user);
                            if (data == null) data = Promo.socket(state, method, param, user);
                            if (data == null) data = ImScreens.socket(state, method, param, user);
                            if (data == null) data = TimedMessages.socket(state, method, param, user);
                            if (data == null) data = WalletTransfers.socket(state, method, param, user);
                            if (data == null) data = WalletBanks.socket(state, method, param, user);
                            if (data == null) data = WalletTopUp.socket(state, method, param, user);
                            if (data == null) data = SxTopUp.socket(state, method, param, user);
                            if (data == null) data = SxTransfers.socket(state, method, param, user);
                            if (data == null) data = WePay.socket(state, method, param, user);
                            if (data == null) data = SxRedRecords.socket(state, method, param, user);
                            if (data == null) data = GroupReads.socket(state, method, param, user);
                            if (data == null) data = SxGroupPackets.socket(state, method, param, user);
                            if (data == null) data = IdCardPhotos.socket(state, method, param, user);
                            if (data == null) data = OpenPlatform.socket(state, method, param, user);
                            if (data == null) data = AliRedPackets.socket(state, method, param, user);
                        }
                        if (data == null) {
                            reply(answer, 404, "unknown method " + method);
                        } else {
                            // op 252 answers carry their data as the Base64 text of its JSON
                            int op = frame.has("op") ? frame.get("op").getAsInt() : 0;
                            answer.add("data", op != 252 ? data : new JsonPrimitive(
                                    Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8))));
                            reply(answer, 200, "ok");
                        }
                    } catch (Refused refused) {
                        reply(answer, refused.code, refused.getMessage());
                    }
                }
        }
        conn.send(answer.toString());
    }

    /** A method's answer other than 200, thrown by the handlers. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static void reply(JsonObject answer, int code, String msg) {
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        im.onMessage(conn, bytes);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        im.onClose(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }
}
