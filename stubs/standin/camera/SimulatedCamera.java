package standin.camera;

import com.tutk.IOTC.AVAPIs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the IP cameras the app reaches over TUTK P2P (a device cannot run here): cameras in
 * this JVM, registered by UID, that check the "admin" password, keep their settings, answer the
 * IOCTRLs in the layouts P2PReplyThread parses, stream H.264 from clip.h264 and G.711 audio, and
 * keep SD-card records for list, playback, download and delete.
 * <p>
 * Register with {@link #add}; {@link #clear} removes all (and ends their sessions).
 */
public final class SimulatedCamera {

    /**
     * Told when a camera takes a Wi-Fi network: in AP mode by IOCTRL 834 (it then leaves AP mode),
     * or by SmartConfig ({@link #listenSmartConfig}) or a Wi-Fi QR code ({@link #scanWifiQr}).
     */
    public interface Listener {
        void wifiJoined(SimulatedCamera camera);
    }

    static final class Record {
        final int start, duration, type;

        Record(int start, int duration, int type) {
            this.start = start;
            this.duration = duration;
            this.type = type;
        }
    }

    private static final Map<String, SimulatedCamera> cameras = new LinkedHashMap<>();
    private static Listener listener;
    private static final int TOTAL_MB = 30436, LINK_QUALITY = 5, RSSI = 80;
    private static final String[][] NETWORKS = {{"HomeWiFi", "3", "90"}, {"Guest", "1", "62"}, {"Office-5G", "3", "35"}};

    final String uid;
    private final String deviceNo, pid;
    String password;
    boolean online = true;
    private boolean apMode;
    private String wifiSsid, wifiPwd;
    private final long boot = System.currentTimeMillis();
    private long clockOffset;
    private int tzHours = TimeZone.getDefault().getRawOffset() / 3600000;
    private int quality = 3, rotate, sensitivity = 66, recordMode = 1, recordStart, recordEnd, videoLength = 300, reminderSound = 1;
    private int pushFrequency = 1;
    private int infrared = 15, nightMode = 1, infraredArg3, infraredArg4, cloudSwitch = 1, lensClosed;
    /** The pan/tilt motor: the move running (PTZ control 1 up, 2 down, 3 left, 6 right; 0 stopped), recalibrations (35). */
    private int ptzMotion, ptzCalibrations;
    /** The IOCTRL type whose next request the camera refuses (0 none). */
    private int refused;
    /** Talk audio frames the camera's speaker played. */
    int talkFrames;
    /** The SD card: its size (0 = no card) and whether it holds a file system the camera can use. */
    private int sdTotalMb = TOTAL_MB;
    private boolean sdFormatted = true;
    private final List<Record> records = new ArrayList<>();
    /** The playback channel offered or running on this camera; a second start is refused as busy. */
    Network.Channel playback;

    private SimulatedCamera(String uid, String password, String deviceNo, String pid, boolean apMode) {
        this.uid = uid;
        this.password = password;
        this.deviceNo = deviceNo;
        this.pid = pid;
        this.apMode = apMode;
        int now = wallClock();
        addRecord(now - 3 * 3600, 60, 1);
        addRecord(now - 2 * 3600, 20, 2);
        addRecord(now - 3600, 120, 1);
    }

    /**
     * Registers (or replaces) a camera. deviceNo is 16 hex digits (8 bytes, e.g. "0101a1b2c3d4e5f6";
     * the add flows want 0101/0102/0103), pid 8 hex digits (e.g. "00002109"). An AP-mode camera is
     * found by the LAN search at 192.168.255.1.
     */
    public static SimulatedCamera add(String uid, String password, String deviceNo, String pid, boolean apMode) {
        SimulatedCamera camera = new SimulatedCamera(uid, password, deviceNo, pid, apMode);
        SimulatedCamera old;
        synchronized (Network.class) {
            old = cameras.put(uid, camera);
        }
        if (old != null) Network.closeAll(old);
        return camera;
    }

    public static SimulatedCamera get(String uid) {
        synchronized (Network.class) {
            return cameras.get(uid);
        }
    }

    public static void clear() {
        synchronized (Network.class) {
            cameras.clear();
            Network.closeAll(null);
        }
    }

    public static void setListener(Listener l) {
        synchronized (Network.class) {
            listener = l;
        }
    }

    /** The online cameras in AP mode: those a phone joined to their access point finds. */
    public static List<SimulatedCamera> lanSearch() {
        List<SimulatedCamera> found = new ArrayList<>();
        synchronized (Network.class) {
            for (SimulatedCamera c : cameras.values()) if (c.online && c.apMode) found.add(c);
        }
        return found;
    }

    public String getUid() {
        return uid;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getPid() {
        return pid;
    }

    public String getIp() {
        return apMode ? "192.168.255.1" : null;
    }

    public String getPassword() {
        synchronized (Network.class) {
            return password;
        }
    }

    /** The Wi-Fi network the camera was told to join, or null. */
    public String getWifiSsid() {
        synchronized (Network.class) {
            return wifiSsid;
        }
    }

    /**
     * Puts the camera in SmartConfig mode: it hears the AirKiss packets the phone sends to
     * 127.0.0.1:port, takes that Wi-Fi and answers the phone on that port (random byte, device
     * number, UID).
     */
    public void listenSmartConfig(int port) throws java.io.IOException {
        Provisioning.airKiss(this, port);
    }

    /** Shows the camera a Wi-Fi QR code (its text): it takes that Wi-Fi and reports to the IP and port in it. */
    public void scanWifiQr(String text) {
        Provisioning.wifiQr(this, text);
    }

    void joinWifi(String ssid, String pwd) {
        synchronized (Network.class) {
            wifiSsid = ssid;
            wifiPwd = pwd;
            apMode = false;
        }
        Listener l = listener;
        if (l != null) l.wifiJoined(this);
    }

    /** The time zone the camera keeps (whole hours), as the app last set it (IOCTRL 61480). */
    public int getTimeZoneHours() {
        synchronized (Network.class) {
            return tzHours;
        }
    }

    /** An offline camera refuses new connections (IOTC -90). */
    public void setOnline(boolean online) {
        synchronized (Network.class) {
            this.online = online;
        }
        if (!online) Network.closeAll(this);
    }

    /** Sets the motion detection sensitivity as the camera reports it (0 off, 33, 66, 99). */
    public void setMotionSensitivity(int sensitivity) {
        synchronized (Network.class) {
            this.sensitivity = sensitivity;
        }
    }

    /** The cloud recording switch as last set over P2P: 1 on, 0 off. */
    public int getCloudSwitch() {
        synchronized (Network.class) {
            return cloudSwitch;
        }
    }

    /** The camera refuses the next request of this IOCTRL type: it changes nothing and answers type + 1 with -1 in every byte. */
    public void refuseNext(int type) {
        synchronized (Network.class) {
            refused = type;
        }
    }

    /** Puts in an SD card of totalMb (0 takes it out), formatted for the camera or not. */
    public void setSdCard(int totalMb, boolean formatted) {
        synchronized (Network.class) {
            sdTotalMb = totalMb;
            sdFormatted = formatted;
        }
    }

    /** The running pan/tilt move (1 up, 2 down, 3 left, 6 right), 0 when stopped. */
    public int getPtzMotion() {
        synchronized (Network.class) {
            return ptzMotion;
        }
    }

    public int getPtzCalibrations() {
        synchronized (Network.class) {
            return ptzCalibrations;
        }
    }

    public boolean isLensClosed() {
        synchronized (Network.class) {
            return lensClosed == 1;
        }
    }

    /** Stream quality: 1 super, 3 high, 5 standard. */
    public int getQuality() {
        synchronized (Network.class) {
            return quality;
        }
    }

    /** Picture rotation: 0 none, 1 up/down, 2 left/right, 3 both. */
    public int getRotate() {
        synchronized (Network.class) {
            return rotate;
        }
    }

    public int getTalkFramesHeard() {
        synchronized (Network.class) {
            return talkFrames;
        }
    }

    /** Adds an SD-card record: start in the camera's wall-clock time as epoch seconds, type 1 full-time, 2 alarm, 9 scheduled. */
    public void addRecord(int start, int durationSec, int type) {
        synchronized (Network.class) {
            records.add(new Record(start, Math.min(durationSec, 4095), type));
        }
    }

    /** The camera's local time, written as epoch seconds as if it were UTC (its records use it). */
    private int wallClock() {
        return (int) (System.currentTimeMillis() / 1000 + clockOffset + tzHours * 3600L);
    }

    // ---- IOCTRLs -------------------------------------------------------------------------------

    void ioctrl(Network.Channel c, int type, byte[] d) {
        String joinSsid = null, joinPwd = null;
        synchronized (Network.class) {
            d = Arrays.copyOf(d, Math.max(d.length, 96));
            long now = System.currentTimeMillis();
            if (type == refused) {
                refused = 0;
                byte[] no = new byte[8];
                Arrays.fill(no, (byte) -1);
                c.reply(type + 1, no);
                return;
            }
            switch (type) {
                case 511:
                    // A live stream starts at a key frame.
                    while (c.kind == Network.LIVE && !Clip.isKey(c.frame)) c.frame++;
                    c.video = true;
                    c.videoStart = now;
                    c.firstFrame = c.frame;
                    break;
                case 767:
                    c.video = false;
                    break;
                case 768:
                    c.audio = true;
                    c.audioStart = now;
                    c.audioSent = 0;
                    break;
                case 769:
                    c.audio = false;
                    break;
                case 848:
                    c.session.talk = true;
                    break;
                case 849:
                    c.session.talk = false;
                    break;
                case 816:
                    c.reply(817, deviceInfo());
                    break;
                case 818: {
                    String old = str(d, 0, 32), pwd = str(d, 32, 32);
                    int res = old.equals(password) && !pwd.isEmpty() ? 0 : -1;
                    if (res == 0) password = pwd;
                    c.reply(819, ints(res));
                    break;
                }
                case 802: {
                    byte[] r = new byte[8];
                    r[4] = (byte) quality;
                    c.reply(803, r);
                    break;
                }
                case 800: {
                    boolean ok = d[4] >= 1 && d[4] <= 5;
                    if (ok) quality = d[4];
                    c.reply(801, new byte[]{(byte) (ok ? 0 : -1), 0, 0, 0, 0, 0, 0, 0});
                    break;
                }
                case 882: {
                    byte[] r = new byte[8];
                    r[4] = (byte) rotate;
                    c.reply(883, r);
                    break;
                }
                case 880:
                    rotate = d[4] & 3;
                    c.reply(881, new byte[8]);
                    break;
                case 806: {
                    byte[] r = new byte[88];
                    r[4] = (byte) sensitivity;
                    c.reply(807, r);
                    break;
                }
                case 784:
                    recordMode = le(d, 4);
                    recordStart = le(d, 12);
                    recordEnd = le(d, 16);
                    c.reply(785, ints(0));
                    break;
                case 786:
                    c.reply(787, ints(0, recordMode, 0, recordStart, recordEnd));
                    break;
                case 804:
                    sensitivity = le(d, 4);
                    c.reply(805, new byte[8]);
                    break;
                case 896: {
                    byte[] r = new byte[8];
                    if (sdTotalMb > 0) {
                        records.clear();
                        sdFormatted = true;
                    } else {
                        r[4] = -1; // no card to format
                    }
                    c.reply(897, r);
                    break;
                }
                case 832:
                    c.reply(833, wifiList());
                    break;
                case 834: {
                    String ssid = str(d, 0, 32);
                    int res = -1;
                    for (String[] n : NETWORKS) if (n[0].equals(ssid)) res = 0;
                    if (res == 0) {
                        joinSsid = ssid;
                        joinPwd = str(d, 32, 32);
                    } else {
                        c.reply(835, ints(res));
                    }
                    break;
                }
                case 4097: {
                    // Control 102 is the lens: point 0 opens, 1 closes, anything else only reads it.
                    if (d[0] == 102 && (d[2] == 0 || d[2] == 1)) lensClosed = d[2];
                    if (d[0] == 35) {
                        ptzMotion = 0;
                        ptzCalibrations++;
                    } else if (d[0] != 102) {
                        ptzMotion = d[0];
                    }
                    byte[] r = new byte[20];
                    r[0] = d[0];
                    r[1] = d[1];
                    r[7] = (byte) lensClosed;
                    r[16] = 1;
                    c.reply(4097, r);
                    break;
                }
                case 61446:
                    c.reply(61447, hex(deviceNo, 8));
                    break;
                case 61450:
                    infrared = le(d, 4);
                    nightMode = le(d, 8);
                    infraredArg3 = le(d, 12);
                    infraredArg4 = le(d, 16);
                    c.reply(61451, new byte[8]);
                    break;
                case 61452:
                    c.reply(61453, ints(0, infrared, nightMode, infraredArg3, infraredArg4));
                    break;
                case 61462:
                    c.reply(61463, new byte[]{0, (byte) reminderSound, 0, 0, 0, 0, 0, 0});
                    break;
                case 61464:
                    reminderSound = d[1];
                    c.reply(61465, new byte[]{0, (byte) reminderSound, 0, 0, 0, 0, 0, 0});
                    break;
                case 61468:
                    c.reply(61469, new byte[8]);
                    break;
                case 61470:
                    c.reply(61471, ints(videoLength, 0));
                    break;
                case 61472:
                    videoLength = le(d, 4);
                    c.reply(61473, new byte[8]);
                    break;
                case 61480:
                    clockOffset = le(d, 0) - now / 1000;
                    tzHours = le(d, 4);
                    c.reply(61481, ints(0, 0));
                    break;
                case 61486:
                    c.reply(61487, wifiInfo());
                    break;
                case 61496:
                    c.reply(61497, ints(pushFrequency, 0));
                    break;
                case 61498:
                    pushFrequency = le(d, 0);
                    c.reply(61499, new byte[8]);
                    break;
                case 61488:
                    c.reply(61489, ints(cloudSwitch, 0));
                    break;
                case 61490:
                    cloudSwitch = d[0];
                    c.reply(61491, new byte[8]);
                    break;
                case 61474:
                    recordList(c, le(d, 0), le(d, 4));
                    break;
                case 61476: {
                    boolean removed = false;
                    for (int i = 12; i + 4 <= d.length; i += 4) {
                        int id = le(d, i);
                        removed |= id != 0 && records.removeIf(r -> r.start == id);
                    }
                    c.reply(61477, ints(removed ? 0 : -1, 0));
                    break;
                }
                case 794:
                    playControl(c, le(d, 0), le(d, 4), le(d, 8), find(time(d, 12)), now);
                    break;
                case 61478: {
                    int ch = le(d, 0), flag = le(d, 4), res = 0;
                    Record r = find(time(d, 8));
                    if (flag != 0) {
                        Network.closeOffered(c.session, Network.DOWNLOAD, ch);
                    } else if (r == null) {
                        res = -1;
                    } else {
                        Network.Channel dl = new Network.Channel(c.session, Network.DOWNLOAD, ch);
                        dl.file = recordData(r);
                        c.session.offered.put(ch, dl);
                    }
                    byte[] reply = ints(res, 0);
                    reply[4] = (byte) flag;
                    c.reply(61479, reply);
                    break;
                }
                default:
                    break;
            }
        }
        // The camera takes the network before it answers 834.
        if (joinSsid != null) {
            joinWifi(joinSsid, joinPwd);
            c.reply(835, ints(0));
        }
    }

    private byte[] deviceInfo() {
        byte[] r = new byte[68];
        put(r, 0, "SIM-IPC");
        put(r, 16, "standin");
        r[32] = 0x06;
        r[33] = 0x11;
        long used = 0;
        for (Record rec : records) used += size(rec);
        putInt(r, 40, sdTotalMb);
        putInt(r, 44, sdTotalMb == 0 ? 0 : sdTotalMb - (int) (used >> 20));
        r[48] = (byte) (sdFormatted ? 1 : 0);
        byte[] p = hex(pid, 4);
        for (int i = 0; i < 4; i++) r[52 + i] = p[3 - i];
        putInt(r, 56, 20191201);
        System.arraycopy(hex(deviceNo, 8), 0, r, 60, 8);
        return r;
    }

    private byte[] wifiList() {
        byte[] r = new byte[4 + 36 * NETWORKS.length];
        putInt(r, 0, NETWORKS.length);
        for (int i = 0; i < NETWORKS.length; i++) {
            int o = 4 + 36 * i;
            put(r, o, NETWORKS[i][0]);
            r[o + 32] = 1;
            r[o + 33] = Byte.parseByte(NETWORKS[i][1]);
            r[o + 34] = Byte.parseByte(NETWORKS[i][2]);
            r[o + 35] = (byte) (NETWORKS[i][0].equals(wifiSsid) ? 1 : 0);
        }
        return r;
    }

    /** The joined network (mode 0 Wi-Fi at 4, auth at 5, SSID at 6, password at 38), else mode 1 wired. */
    private byte[] wifiInfo() {
        byte[] r = new byte[56];
        r[4] = (byte) (wifiSsid == null ? 1 : 0);
        for (String[] n : NETWORKS) if (n[0].equals(wifiSsid)) r[5] = Byte.parseByte(n[1]);
        if (wifiSsid != null) {
            put(r, 6, wifiSsid);
            put(r, 38, wifiPwd.substring(0, Math.min(15, wifiPwd.length())));
        }
        return r;
    }

    /** Records starting in [from, to], in packets of at most 127; the last one has endFlag 1. */
    private void recordList(Network.Channel c, int from, int to) {
        List<Record> sel = new ArrayList<>();
        for (Record r : records) if (r.start >= from && r.start <= to) sel.add(r);
        sel.sort((a, b) -> Integer.compare(a.start, b.start));
        int i = 0;
        do {
            int n = Math.min(127, sel.size() - i);
            byte[] p = new byte[8 + 8 * n];
            putInt(p, 0, sel.size());
            p[6] = (byte) n;
            p[7] = (byte) (i + n >= sel.size() ? 1 : 0);
            for (int k = 0; k < n; k++) {
                Record r = sel.get(i + k);
                int o = 8 + 8 * k;
                putInt(p, o, r.start);
                int kb = (int) Math.min(0xFFFF, size(r) >> 10);
                p[o + 4] = (byte) kb;
                p[o + 5] = (byte) (kb >> 8);
                p[o + 6] = (byte) (((r.duration & 0xF) << 4) | (r.type & 0xF));
                p[o + 7] = (byte) (r.duration >> 4);
            }
            c.reply(61475, p);
            i += n;
        } while (i < sel.size());
    }

    /** Playback control (794): 16 start, 0 pause/resume, 6 seek, 1 stop; answered with {cmd, result}. */
    private void playControl(Network.Channel c, int ch, int cmd, int param, Record r, long now) {
        int res = 0;
        Network.Channel p = Network.playbackChannel(c.session, ch);
        if (cmd == 16) {
            if (r == null) {
                res = -1;
            } else if (playback != null) {
                res = -2;
            } else {
                playback = new Network.Channel(c.session, Network.PLAYBACK, ch);
                playback.requester = c;
                playback.endFrame = r.duration * Clip.FPS;
                c.session.offered.put(ch, playback);
            }
        } else if (cmd == 1) {
            Network.closeOffered(c.session, Network.PLAYBACK, ch);
        } else if (p == null) {
            res = -1;
        } else if (cmd == 0) {
            if (p.paused) p.videoStart += now - p.pausedAt;
            else p.pausedAt = now;
            p.paused = !p.paused;
            res = p.paused ? 0 : 1;
        } else if (cmd == 6) {
            int f = Math.max(0, Math.min(param * Clip.FPS, p.endFrame - 1));
            while (f > 0 && !Clip.isKey(f)) f--;
            p.frame = p.firstFrame = f;
            p.videoStart = p.pausedAt = now;
        } else {
            res = -1;
        }
        c.reply(795, ints(cmd, res));
    }

    private Record find(int start) {
        for (Record r : records) if (r.start == start) return r;
        return null;
    }

    private static long size(Record r) {
        long n = 0;
        for (int k = 0; k < r.duration * Clip.FPS; k++) n += Clip.frame(k).length;
        return n;
    }

    /** A record's file: its frames as one H.264 Annex-B stream. */
    private static byte[] recordData(Record r) {
        byte[] out = new byte[(int) size(r)];
        int o = 0;
        for (int k = 0; k < r.duration * Clip.FPS; k++) {
            byte[] f = Clip.frame(k);
            System.arraycopy(f, 0, out, o, f.length);
            o += f.length;
        }
        return out;
    }

    // ---- streams -------------------------------------------------------------------------------

    /** The next due video frame of a live or playback channel, or AV_ER_DATA_NOREADY. */
    int nextFrame(Network.Channel c, byte[] buf, int size, byte[] info, int[] frameNo) {
        synchronized (Network.class) {
            if (!c.video || c.paused) return AVAPIs.AV_ER_DATA_NOREADY;
            if (c.frame >= c.endFrame) {
                c.video = false;
                c.requester.reply(795, ints(7, 0));
                return AVAPIs.AV_ER_DATA_NOREADY;
            }
            if (System.currentTimeMillis() < c.videoStart + (c.frame - c.firstFrame) * 1000L / Clip.FPS) {
                return AVAPIs.AV_ER_DATA_NOREADY;
            }
            byte[] f = Clip.frame(c.frame);
            if (f.length > Math.min(size, buf.length)) return AVAPIs.AV_ER_INVALID_ARG;
            System.arraycopy(f, 0, buf, 0, f.length);
            int ts = (c.kind == Network.LIVE ? (int) (c.videoStart - boot) : 0) + c.frame * 1000 / Clip.FPS;
            frameInfo(info, 78, Clip.isKey(c.frame) ? 1 : 0, ts);
            frameNo[0] = c.frame++;
            return f.length;
        }
    }

    private void frameInfo(byte[] info, int codec, int flags, int ts) {
        Arrays.fill(info, (byte) 0);
        info[0] = (byte) codec;
        info[2] = (byte) flags;
        info[4] = (byte) Network.viewers(this);
        info[5] = LINK_QUALITY;
        info[6] = RSSI;
        info[7] = -1;
        putInt(info, 8, (int) (System.currentTimeMillis() / 1000 + clockOffset));
        putInt(info, 12, ts);
    }

    /** Audio frames (40 ms of 8 kHz G.711 µ-law each) due and not yet taken. */
    int audioDue(Network.Channel c) {
        synchronized (Network.class) {
            if (!c.audio) return 0;
            return (int) Math.max(0, (System.currentTimeMillis() - c.audioStart) / 40 + 1 - c.audioSent);
        }
    }

    /** The next audio frame: the camera's microphone hears a 440 Hz tone. */
    int nextAudio(Network.Channel c, byte[] buf, int max, byte[] info, int[] frameNo) {
        synchronized (Network.class) {
            if (audioDue(c) < 1) return AVAPIs.AV_ER_DATA_NOREADY;
            int n = Math.min(320, Math.min(max, buf.length));
            for (int i = 0; i < n; i++) {
                long s = (long) c.audioSent * 320 + i;
                buf[i] = G711.encode((int) (2000 * Math.sin(2 * Math.PI * 440 * s / 8000)));
            }
            frameInfo(info, 137, (0 << 2) | (1 << 1), c.audioSent * 40);
            frameNo[0] = c.audioSent++;
            return n;
        }
    }

    /** The next chunk of a download: [u32 total][u32 seq][u32 len][3 zero, last flag at 14][payload at 16]. */
    int nextChunk(Network.Channel c, byte[] buf, int size) {
        synchronized (Network.class) {
            int max = Math.min(99984, Math.min(size, buf.length) - 16);
            int chunks = Math.max(1, (c.file.length + max - 1) / max);
            if (c.chunk >= chunks) return AVAPIs.AV_ER_DATA_NOREADY;
            int off = c.chunk * max, len = Math.min(max, c.file.length - off);
            Arrays.fill(buf, 0, 16, (byte) 0);
            putInt(buf, 0, c.file.length);
            putInt(buf, 4, c.chunk);
            putInt(buf, 8, len);
            buf[14] = (byte) (c.chunk == chunks - 1 ? 1 : 0);
            System.arraycopy(c.file, off, buf, 16, len);
            c.chunk++;
            return 16 + len;
        }
    }

    // ---- byte helpers ---------------------------------------------------------------------------

    private static byte[] ints(int... v) {
        byte[] r = new byte[v.length * 4];
        for (int i = 0; i < v.length; i++) putInt(r, 4 * i, v[i]);
        return r;
    }

    private static void putInt(byte[] b, int o, int v) {
        for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >> (8 * i));
    }

    private static int le(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
    }

    private static void put(byte[] b, int o, String s) {
        byte[] v = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(v, 0, b, o, v.length);
    }

    private static String str(byte[] b, int o, int max) {
        int n = 0;
        while (n < max && b[o + n] != 0) n++;
        return new String(b, o, n, StandardCharsets.UTF_8);
    }

    /** Hex digits to n bytes (missing digits are zero). */
    static byte[] hex(String s, int n) {
        byte[] r = new byte[n];
        for (int i = 0; s != null && i < n && 2 * i + 2 <= s.length(); i++) {
            r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    /** An 8-byte STimeDay {u16 year, month, day, weekday, hour, minute, second} as epoch seconds in UTC. */
    private static int time(byte[] d, int o) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set((d[o] & 0xFF) | (d[o + 1] & 0xFF) << 8, d[o + 2] - 1, d[o + 3], d[o + 5], d[o + 6], d[o + 7]);
        return (int) (cal.getTimeInMillis() / 1000);
    }
}
