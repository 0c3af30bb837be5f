/*
 * Stand-in backend server (stands in for the app's cloud backend): the transport, on NanoHTTPD.
 * One loopback port serves the API (/api/..., routed by path whatever the host), the device
 * WebSockets (/ws/.../{deviceNo}), the phones' push WebSockets (/push/{registration id}) and stored
 * media (/media/...).
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoWSD;

final class Http extends NanoWSD {

    private static final String JSON = "application/json; charset=utf-8";

    private final Backend b;

    Http(Backend b, int port) {
        super("127.0.0.1", port);
        this.b = b;
    }

    /** The path with repeated slashes collapsed and no trailing slash. */
    private static String clean(String uri) {
        String p = uri.replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (isWebsocketRequested(session) && deviceIn(session) == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "No such device socket");
        }
        return super.serve(session);
    }

    /** The known deviceNo among the path parts of /ws/..., "push/{id}" for /push/{id}, or null. */
    private String deviceIn(IHTTPSession session) {
        String path = clean(session.getUri());
        if (path.matches("/push/[^/]+")) {
            return path.substring(1);
        }
        if (!path.startsWith("/ws/")) {
            return null;
        }
        synchronized (b) {
            for (String part : path.split("/")) {
                if (b.device(part) != null) {
                    return part;
                }
            }
        }
        return null;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new DeviceSocket(handshake, deviceIn(handshake));
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String path = clean(session.getUri());
        try {
            String body = null;
            String length = session.getHeaders().get("content-length");
            if (length != null && Long.parseLong(length.trim()) > 0) {
                body = new String(readBody(session.getInputStream(), Integer.parseInt(length.trim())),
                        StandardCharsets.UTF_8);
            }
            if (path.startsWith("/api/")) {
                return api(session, path.substring(5), body);
            }
            if (path.startsWith("/media/")) {
                byte[] data = b.media.get(path.substring(7));
                if (data != null) {
                    return newFixedLengthResponse(Response.Status.OK, Media.type(path),
                            new ByteArrayInputStream(data), data.length);
                }
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private Response api(IHTTPSession session, String route, String body) {
        if (b.routeOf(route) == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, JSON,
                    Backend.envelope(404, "No such endpoint: " + route, null).toString());
        }
        Req r;
        try {
            r = new Req(route, session.getHeaders().get("token"), body);
        } catch (RuntimeException e) {
            return newFixedLengthResponse(Response.Status.OK, JSON,
                    Backend.envelope(400, "Unreadable request body", null).toString());
        }
        return newFixedLengthResponse(Response.Status.OK, JSON, b.handle(r).toString());
    }

    private static byte[] readBody(InputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        byte[] buf = new byte[8192];
        int left = length;
        while (left > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, left));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }

    /**
     * One open device or push socket; it only listens to what the server pushes. It is registered
     * before the handshake reply goes out (the app may call the API as soon as it has that reply),
     * and frames pushed until it is open wait in {@code early}.
     */
    private final class DeviceSocket extends WebSocket implements Sockets.Channel {
        private final String deviceNo;
        private List<String> early = new ArrayList<>();

        DeviceSocket(IHTTPSession handshake, String deviceNo) {
            super(handshake);
            this.deviceNo = deviceNo;
            b.sockets.opened(deviceNo, this);
        }

        @Override
        protected synchronized void onOpen() {
            List<String> waiting = early;
            early = null;
            for (String text : waiting) {
                send(text);
            }
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            b.sockets.closed(deviceNo, this);
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException e) {
            b.sockets.closed(deviceNo, this);
        }

        @Override
        public synchronized void send(String text) {
            if (early != null) {
                early.add(text);
                return;
            }
            try {
                super.send(text);
            } catch (IOException e) {
                b.sockets.closed(deviceNo, this);
            }
        }
    }
}
