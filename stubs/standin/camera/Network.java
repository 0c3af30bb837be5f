package standin.camera;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the P2P network between the app and its cameras (TUTK's IOTC sessions and AV
 * channels): the com.tutk.IOTC stand-ins call these methods, which reach the simulated cameras in
 * the same JVM. It returns the error codes of IOTCAPIs and AVAPIs.
 */
public final class Network {
    static final int LIVE = 0, PLAYBACK = 1, DOWNLOAD = 2, TALK = 3;

    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static int nextSid, nextIndex;

    private Network() {
    }

    static final class Session {
        final int id;
        SimulatedCamera camera;
        boolean closed, talk;
        /** Channels the camera offers for playback or download, by channel id, until a client starts them. */
        final Map<Integer, Channel> offered = new HashMap<>();

        Session(int id) {
            this.id = id;
        }
    }

    static final class Reply {
        final int type;
        final byte[] data;

        Reply(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** One AV channel: its IOCTRL replies, and the video, audio or file it streams. */
    static final class Channel {
        final Session session;
        final int kind, ch;
        /** 0 while open, else the error every call returns. */
        volatile int closed;
        final LinkedBlockingQueue<Reply> replies = new LinkedBlockingQueue<>();
        boolean video, paused, audio;
        long videoStart, pausedAt, audioStart;
        int frame, firstFrame, endFrame = Integer.MAX_VALUE, audioSent;
        Channel requester;
        byte[] file;
        int chunk;

        Channel(Session session, int kind, int ch) {
            this.session = session;
            this.kind = kind;
            this.ch = ch;
        }

        void reply(int type, byte[] data) {
            replies.offer(new Reply(type, data));
        }
    }

    public static synchronized int newSession() {
        Session s = new Session(nextSid++);
        sessions.put(s.id, s);
        return s.id;
    }

    public static synchronized int connect(String uid, int sid) {
        Session s = sessions.get(sid);
        if (s == null || s.closed) return IOTCAPIs.IOTC_ER_INVALID_SID;
        SimulatedCamera camera = SimulatedCamera.get(uid);
        if (camera == null) return IOTCAPIs.IOTC_ER_CAN_NOT_FIND_DEVICE;
        if (!camera.online) return IOTCAPIs.IOTC_ER_DEVICE_OFFLINE;
        s.camera = camera;
        return sid;
    }

    public static synchronized int closeSession(int sid) {
        Session s = sessions.remove(sid);
        if (s == null) return IOTCAPIs.IOTC_ER_INVALID_SID;
        end(s, AVAPIs.AV_ER_INVALID_SID);
        return 0;
    }

    private static void end(Session s, int error) {
        s.closed = true;
        for (Channel o : s.offered.values()) close(o, error);
        s.offered.clear();
        for (Channel c : channels.values()) {
            if (c.session == s && c.closed == 0) close(c, error);
        }
    }

    /** Connection mode of a session (2 = LAN: the camera runs in this JVM), or an error. */
    public static synchronized int sessionMode(int sid) {
        Session s = sessions.get(sid);
        // Always 2 (LAN) for a session that has a camera, however it was reached; a real IOTC
        // session can also report P2P (0) or relay (1).
        return s == null || s.camera == null ? IOTCAPIs.IOTC_ER_INVALID_SID : 2;
    }

    public static synchronized int clientStart(int sid, String account, String password, int ch) {
        Session s = sessions.get(sid);
        if (s == null || s.closed || s.camera == null) return AVAPIs.AV_ER_INVALID_SID;
        if (!s.camera.online || SimulatedCamera.get(s.camera.uid) != s.camera) return AVAPIs.AV_ER_TIMEOUT;
        if (!"admin".equals(account) || !s.camera.password.equals(password)) return AVAPIs.AV_ER_WRONG_VIEWACCorPWD;
        Channel c = ch == 0 ? new Channel(s, LIVE, 0) : s.offered.remove(ch);
        if (c == null) return AVAPIs.AV_ER_TIMEOUT;
        int index = nextIndex++;
        channels.put(index, c);
        return index;
    }

    /** The camera side of talk: a channel the app sends audio on, once IOCTRL 848 asked for it. */
    public static synchronized int servStart(int sid, int ch) {
        Session s = sessions.get(sid);
        if (s == null || s.closed || !s.talk || ch != 1) return AVAPIs.AV_ER_TIMEOUT;
        Channel c = new Channel(s, TALK, ch);
        int index = nextIndex++;
        channels.put(index, c);
        return index;
    }

    public static synchronized int stop(int index) {
        Channel c = channels.get(index);
        if (c == null) return AVAPIs.AV_ER_INVALID_ARG;
        close(c, AVAPIs.AV_ER_INVALID_SID);
        return 0;
    }

    /** Ends a channel: the camera stops serving it, and calls on it return error from now on. */
    static synchronized void close(Channel c, int error) {
        c.closed = error;
        c.video = c.audio = false;
        if (c.session.camera != null && c.session.camera.playback == c) c.session.camera.playback = null;
    }

    static synchronized void closeAll(SimulatedCamera camera) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (camera != null && s.camera != camera) continue;
            end(s, AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE);
            it.remove();
        }
    }

    /** Clients watching a camera's live video (FRAMEINFO byte 4). */
    static synchronized int viewers(SimulatedCamera camera) {
        int n = 0;
        for (Channel c : channels.values()) {
            if (c.kind == LIVE && c.video && c.closed == 0 && c.session.camera == camera) n++;
        }
        return n;
    }

    private static Channel open(int index) {
        Channel c = channels.get(index);
        return c == null || c.closed != 0 ? null : c;
    }

    private static int error(int index) {
        Channel c = channels.get(index);
        return c == null ? AVAPIs.AV_ER_INVALID_ARG : c.closed;
    }

    public static int sendIOCtrl(int index, int type, byte[] data, int len) {
        SimulatedCamera camera;
        Channel c;
        synchronized (Network.class) {
            c = open(index);
            if (c == null) return error(index);
            camera = c.session.camera;
        }
        byte[] payload = new byte[Math.max(0, Math.min(len, data == null ? 0 : data.length))];
        if (payload.length > 0) System.arraycopy(data, 0, payload, 0, payload.length);
        camera.ioctrl(c, type, payload);
        return 0;
    }

    public static int recvIOCtrl(int index, int[] type, byte[] buf, int max, int timeoutMs) {
        Channel c;
        synchronized (Network.class) {
            c = channels.get(index);
        }
        try {
            if (c == null || c.closed != 0) {
                // A closed channel answers after the timeout, so polling loops don't spin.
                Thread.sleep(timeoutMs);
                return c == null ? AVAPIs.AV_ER_INVALID_ARG : c.closed;
            }
            Reply r = c.replies.poll(timeoutMs, TimeUnit.MILLISECONDS);
            if (r == null) return c.closed != 0 ? c.closed : AVAPIs.AV_ER_TIMEOUT;
            int n = Math.min(Math.min(max, buf.length), r.data.length);
            System.arraycopy(r.data, 0, buf, 0, n);
            type[0] = r.type;
            return n;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AVAPIs.AV_ER_TIMEOUT;
        }
    }

    /** Next due video frame or download chunk of a channel into buf, with its 16-byte FRAMEINFO. */
    public static int recvFrame(int index, byte[] buf, int size, byte[] info, int[] frameNo) {
        SimulatedCamera camera;
        Channel c;
        synchronized (Network.class) {
            c = open(index);
            if (c == null) return error(index);
            camera = c.session.camera;
        }
        return c.kind == DOWNLOAD ? camera.nextChunk(c, buf, size) : camera.nextFrame(c, buf, size, info, frameNo);
    }

    public static int audioFrames(int index) {
        Channel c;
        SimulatedCamera camera;
        synchronized (Network.class) {
            c = open(index);
            if (c == null) return error(index);
            camera = c.session.camera;
        }
        return camera.audioDue(c);
    }

    public static int recvAudio(int index, byte[] buf, int max, byte[] info, int[] frameNo) {
        Channel c;
        SimulatedCamera camera;
        synchronized (Network.class) {
            c = open(index);
            if (c == null) return error(index);
            camera = c.session.camera;
        }
        return camera.nextAudio(c, buf, max, info, frameNo);
    }

    /** Talk audio from the app: the camera's speaker plays it to no one; the camera counts the frames. */
    public static synchronized int sendAudio(int index) {
        Channel c = open(index);
        if (c == null) return error(index);
        c.session.camera.talkFrames++;
        return 0;
    }

    static synchronized Channel playbackChannel(Session s, int ch) {
        for (Channel c : channels.values()) {
            if (c.session == s && c.kind == PLAYBACK && c.ch == ch && c.closed == 0) return c;
        }
        return null;
    }

    static synchronized void closeOffered(Session s, int kind, int ch) {
        Channel o = s.offered.get(ch);
        if (o != null && o.kind == kind) {
            s.offered.remove(ch);
            close(o, AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE);
        }
        for (Channel c : channels.values()) {
            if (c.session == s && c.kind == kind && c.ch == ch && c.closed == 0) close(c, AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE);
        }
    }
}
