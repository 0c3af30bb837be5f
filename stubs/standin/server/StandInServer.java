/*
 * Stand-in backend server: stands in for the app's cloud backend (every https://api.*.example/api/...
 * call, routed by path whatever the host, and the device WebSocket) on a loopback port, in memory,
 * with a seed to log in with. The app reaches it through the system property backend.url.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.server.Entities.Clip;
import standin.server.Entities.Code;
import standin.server.Entities.Device;
import standin.server.Entities.Home;
import standin.server.Entities.Message;
import standin.server.Entities.Pack;
import standin.server.Entities.Product;
import standin.server.Entities.Room;
import standin.server.Entities.Song;
import standin.server.Entities.User;

public final class StandInServer {

    /** The seeded account (an e-mail account, loginType 1). */
    public static final String SEED_LOGIN = "demo@standin.example";
    public static final String SEED_PASSWORD = "demo1234";
    /** The seeded user's home. */
    public static final String SEED_HOME = "My Home";

    /** A catalogue device as a simulated camera needs it. */
    public static final class DeviceInfo {
        /** The 13-character serial number on its QR code. */
        public final String serial;
        /** 16 lowercase hex digits (8 bytes, as the device reports it over P2P). */
        public final String deviceNo;
        /** The P2P UID (the app's sn). */
        public final String uid;
        /** The password of the device's "admin" P2P account. */
        public final String password;
        /** 8 hex digits. */
        public final String pid;
        /** 1 sound box, 2 card camera, 3 cloud camera. */
        public final int type;
        public final String model;
        public final String version;

        DeviceInfo(Device d) {
            serial = d.serialNumber;
            deviceNo = d.deviceNo;
            uid = d.sn;
            password = d.password;
            pid = d.pid;
            type = d.type;
            model = d.model;
            version = d.version;
        }

        @Override
        public String toString() {
            return "type " + type + " " + model + ": serial " + serial + ", deviceNo " + deviceNo + ", uid " + uid
                    + ", password " + password + ", pid " + pid + ", version " + version;
        }
    }

    private final Backend b;
    private final Http http;
    private final List<DeviceInfo> seeded = new ArrayList<>();
    private final List<DeviceInfo> spare = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        b = new Backend();
        http = new Http(b, port);
        // No read timeout: device sockets stay open while idle.
        http.start(0, true);
        b.base = "http://127.0.0.1:" + http.getListeningPort();
        synchronized (b) {
            seed();
        }
    }

    /** Starts a seeded server on 127.0.0.1:port (0 picks a free port). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /** e.g. http://127.0.0.1:41234; the value for the backend.url system property. */
    public String baseUrl() {
        return b.base;
    }

    public void stop() {
        b.sockets.stop();
        http.stop();
    }

    /** The three seeded devices, bound to the seed user in the default room: types 1, 2 and 3. */
    public List<DeviceInfo> seededDevices() {
        return Collections.unmodifiableList(seeded);
    }

    /** Catalogue devices bound to nobody, one per type, for the add-device flows. */
    public List<DeviceInfo> spareDevices() {
        return Collections.unmodifiableList(spare);
    }

    /** The last verification code sent to an account (login name, phone or e-mail), or null. */
    public String lastCode(String account) {
        synchronized (b) {
            Code c = b.codes.get(Backend.account(account));
            return c == null ? null : c.code;
        }
    }

    /**
     * Gives a user a service package, as a test's own call (the server itself sells none).
     *
     * @param serviceType 0 cloud storage, 1 human detection
     * @param type        1 month, 2 quarter, 3 half year, 4 year
     * @param recordType  "0" continuous, "1" on alarm (storage)
     * @param recordTime  days recordings are kept (storage)
     * @param deviceNo    a device of the user to bind it to (its time starts now), or null for unbound
     * @return the package id
     */
    public long grantPackage(String account, int serviceType, int type, String recordType, int recordTime,
                             String deviceNo) {
        synchronized (b) {
            User u = b.findAccount(account);
            if (u == null) {
                throw new IllegalArgumentException("No account " + account);
            }
            Pack p = new Pack();
            p.id = b.id();
            p.userId = u.id;
            p.serviceType = serviceType;
            p.type = type;
            p.recordType = recordType;
            p.recordTime = recordTime;
            p.createDate = System.currentTimeMillis();
            if (deviceNo != null) {
                Device d = b.device(deviceNo);
                if (d == null || d.adminId != u.id) {
                    throw new IllegalArgumentException("No device " + deviceNo + " of " + account);
                }
                p.deviceNo = d.deviceNo;
                p.deviceType = d.type;
                p.startTime = p.createDate;
                p.endTime = p.startTime + Backend.days(type) * Backend.DAY;
            }
            b.packs.put(p.id, p);
            return p.id;
        }
    }

    /**
     * Takes a device off the network (or back on): online 1 / 0 in its replies. Going off, its
     * socket gets the offline frame (cmd 99). The phones of the users who see it are pushed
     * {"device_no", "msg_type": 0 online, 1 offline}.
     */
    public void setDeviceOnline(String deviceNo, boolean online) {
        synchronized (b) {
            Device d = known(deviceNo);
            d.online = online ? 0 : 1;
            if (!online) {
                b.sockets.push(d.deviceNo, Backend.obj("type", 1, "cmd", 99, "result", Backend.obj("code", 0)));
            }
            for (User u : b.users.values()) {
                if (!u.pushId.isEmpty() && b.sees(u, d)) {
                    b.sockets.push("push/" + u.pushId, Backend.obj("device_no", d.deviceNo, "msg_type", d.online));
                }
            }
        }
    }

    /**
     * A sound box's buttons locked or unlocked on the box itself: its player reports status 8
     * while locked, and the socket gets the control frame act 8 (lock) or 9 (unlock).
     */
    public void lockSoundBox(String deviceNo, boolean locked) {
        synchronized (b) {
            Device d = known(deviceNo);
            b.player(d).locked = locked;
            b.sockets.push(d.deviceNo, Backend.obj("type", 3, "cmd", MusicApi.CMD_CONTROL,
                    "result", Backend.obj("code", 0, "act", locked ? 8 : 9)));
        }
    }

    /**
     * A sound box's SD card taken out (its song source closes; cmd 97 code 0) or put back
     * (cmd 97 code 1).
     */
    public void setSdCard(String deviceNo, boolean inserted) {
        synchronized (b) {
            Device d = known(deviceNo);
            if (!inserted) {
                b.player(d).sdOpen = false;
                b.player(d).status = 2;
            }
            b.sockets.push(d.deviceNo, Backend.obj("type", 1, "cmd", 97, "result", Backend.obj("code", inserted ? 1 : 0)));
        }
    }

    /** A sound box's camera switched on (0) or off (1) on the box: cameraStatus, and frame type 8 cmd 3. */
    public void setCameraStatus(String deviceNo, int status) {
        synchronized (b) {
            Device d = known(deviceNo);
            d.cameraStatus = status;
            b.sockets.push(d.deviceNo, Backend.obj("type", 8, "cmd", 3, "result", Backend.obj("code", status)));
        }
    }

    /** Adds a room to the first home the account administers; gives its id. */
    public long addRoom(String account, String name) {
        synchronized (b) {
            return b.addRoom(b.homesOf(b.findAccount(account)).get(0), name).id;
        }
    }

    /** Binds a device to a new account of its own, as when someone else already added it. */
    public void bindElsewhere(String deviceNo) {
        synchronized (b) {
            User u = b.newUser("", 1);
            u.loginName = "owner" + u.id + "@standin.example";
            u.email = u.loginName;
            u.password = SEED_PASSWORD;
            u.userName = "Owner " + u.id;
            Device d = known(deviceNo);
            d.adminId = u.id;
            d.roomId = b.defaultRoom(b.createHome(u, "Other home")).id;
        }
    }

    /** "owner login|room name|device name|configType" of a bound device; null when unbound. */
    public String bindingOf(String deviceNo) {
        synchronized (b) {
            Device d = known(deviceNo);
            if (d.adminId == 0) {
                return null;
            }
            return b.users.get(d.adminId).loginName + "|" + b.rooms.get(d.roomId).name + "|" + d.deviceName + "|"
                    + d.configType;
        }
    }

    private Device known(String deviceNo) {
        Device d = b.device(deviceNo);
        if (d == null) {
            throw new IllegalArgumentException("No device " + deviceNo);
        }
        return d;
    }

    /** Keeps a cloud recording a camera uploaded (an MP4 file); gives its id. */
    public long addCloudClip(String deviceNo, long startMillis, byte[] mp4) {
        synchronized (b) {
            Clip c = new Clip();
            c.id = b.id();
            c.deviceNo = known(deviceNo).deviceNo;
            c.startTime = startMillis;
            c.videoUrl = b.base + b.media.put("clip-" + c.id + ".mp4", mp4);
            c.imageUrl = b.base + b.media.put("clip-" + c.id + ".jpg", Media.jpeg(320, 180, 0x30506a, 0xd0d8e0));
            b.clips.put(c.id, c);
            return c.id;
        }
    }

    /** Sends a user a message (type 0 system, 1 warning, 2 remind, 3 detection), unread; gives its id. */
    public long addMessage(String account, int type, String title, String content) {
        synchronized (b) {
            User u = b.findAccount(account);
            if (u == null) {
                throw new IllegalArgumentException("No account " + account);
            }
            return message(u, "", type, "", title, content, null, System.currentTimeMillis()).id;
        }
    }

    /**
     * Keeps a human-detection picture a camera pushed to its admin (message type 3, event "3", remark
     * {count, gender}), created at the given time; gives its id.
     */
    public long addDetection(String deviceNo, long when, int count, String gender) {
        synchronized (b) {
            Device d = known(deviceNo);
            User u = b.users.get(d.adminId);
            Message m = message(u, d.deviceNo, 3, "3", "Human detected", d.deviceName + " saw a person.",
                    "detect-" + b.id() + ".jpg", when);
            m.remark = "{\"count\":" + count + ",\"gender\":\"" + gender + "\"}";
            return m.id;
        }
    }

    /** Offers a newer app version (is_update 1) with a package file at download_url. */
    public void publishAppVersion(int code, String version, String content, boolean forcibly) {
        synchronized (b) {
            release(1, code, version, content, forcibly);
            b.release.addProperty("download_url",
                    b.base + b.media.put("camera-" + version + ".apk", Media.apk(version, content)));
        }
    }

    private void seed() {
        long now = System.currentTimeMillis();
        User u = b.newUser(SEED_LOGIN, 1);
        u.email = SEED_LOGIN;
        u.password = SEED_PASSWORD;
        u.userName = "Demo";
        Home home = b.createHome(u, SEED_HOME);
        Room room = b.defaultRoom(home);

        Device sound = device("SB0100000001A", "0102000000000001", "SBOXSTANDIN000000001", "00002101", 1, "S1",
                "1.0.0.5", "1.0.0.5", "sound123");
        Device card = device("CC0100000002B", "0101000000000002", "CCAMSTANDIN000000002", "00002105", 2, "T10",
                "1.1.1.6", "1.1.1.6", "card1234");
        Device cloud = device("YC0100000003C", "0103000000000003", "YCAMSTANDIN000000003", "00002106", 3, "S20",
                "1.1.1.6", "1.1.1.8", "cloud123");
        String[] names = {"Sound box", "Card camera", "Cloud camera"};
        Device[] mine = {sound, card, cloud};
        for (int i = 0; i < mine.length; i++) {
            Device d = mine[i];
            d.adminId = u.id;
            d.roomId = room.id;
            d.deviceName = names[i];
            d.configType = 1;
            d.createDate = now - (20 - i) * Backend.DAY;
            seeded.add(new DeviceInfo(d));
        }
        // Factory-fresh devices: the cameras' default passwords as the app's add and viewer screens use them.
        spare.add(new DeviceInfo(device("SB0100000004D", "0102000000000004", "SBOXSTANDIN000000004", "00002101",
                1, "S1", "1.0.0.5", "1.0.0.5", "DEVICE_DEFAULT_PASSWORD")));
        spare.add(new DeviceInfo(device("CC0100000005E", "0101000000000005", "CCAMSTANDIN000000005", "00002105",
                2, "T10", "1.1.1.6", "1.1.1.6", "DEVICE_DEFAULT_PASSWORD")));
        spare.add(new DeviceInfo(device("YC0100000006F", "0103000000000006", "YCAMSTANDIN000000006", "00002106",
                3, "S20", "1.1.1.6", "1.1.1.8", "<DEFAULT_DEVICE_PASSWORD>")));

        String[][] songs = {{"Morning Light", "Stand-in Band", "185"}, {"Quiet River", "Stand-in Band", "240"},
                {"City Walk", "Loopback Trio", "203"}};
        for (String[] s : songs) {
            b.songs.add(song(sound.deviceNo, s[0], s[1], Integer.parseInt(s[2])));
        }
        String[][] rings = {{"Beep", "10"}, {"Chime", "12"}, {"Birds", "20"}};
        for (String[] s : rings) {
            b.rings.add(song("", s[0], "", Integer.parseInt(s[1])));
        }

        message(u, "", 0, "", "Welcome", "Your account is ready. Add a device to get started.", null, now - 50 * 3600000L);
        message(u, cloud.deviceNo, 0, "", "Firmware update", "Firmware 1.1.1.8 is available for Cloud camera.", null,
                now - 30 * 3600000L);
        message(u, "", 0, "", "Service notice", "The server is a stand-in: no payments are taken.", null,
                now - 2 * 3600000L);
        message(u, card.deviceNo, 1, "1", "Motion detected", "Card camera saw movement.", "motion-1.jpg",
                now - 26 * 3600000L);
        message(u, cloud.deviceNo, 1, "1", "Motion detected", "Cloud camera saw movement.", "motion-2.jpg",
                now - 5 * 3600000L);
        message(u, card.deviceNo, 1, "2", "Sound detected", "Card camera heard a loud sound.", null,
                now - 3 * 3600000L);
        message(u, sound.deviceNo, 2, "", "Alarm", "The 07:30 alarm rang on Sound box.", null, now - 28 * 3600000L);
        message(u, sound.deviceNo, 2, "", "Note", "Reminder: water the plants.", null, now - 4 * 3600000L);
        String[] genders = {"male", "female", "male", "female"};
        Device[] seen = {cloud, card, cloud, card};
        for (int i = 0; i < 4; i++) {
            addDetection(seen[i].deviceNo, now - (i * 20 + 1) * 3600000L, 1 + i % 2, genders[i]);
        }

        Object[][] products = {{0, 1, "0", 7, 4.99}, {0, 4, "0", 7, 49.99}, {0, 1, "0", 30, 9.99},
                {0, 4, "0", 30, 99.99}, {0, 1, "1", 7, 2.99}, {0, 4, "1", 7, 29.99},
                {1, 1, "", 0, 1.99}, {1, 2, "", 0, 4.99}, {1, 3, "", 0, 8.99}, {1, 4, "", 0, 15.99}};
        String[] periods = {"", "1 month", "3 months", "6 months", "1 year"};
        for (Object[] p : products) {
            Product x = new Product();
            x.id = b.id();
            x.serviceType = (Integer) p[0];
            x.type = (Integer) p[1];
            x.recordType = (String) p[2];
            x.recordTime = (Integer) p[3];
            x.price = (Double) p[4];
            x.name = (x.serviceType == 0 ? "Cloud storage, " + x.recordTime + "-day "
                    + ("0".equals(x.recordType) ? "continuous" : "alarm") + " recording, " : "Human detection, ")
                    + periods[x.type];
            b.products.add(x);
        }

        // No update offered (is_update 0): the app downloads nothing, so no package file.
        release(0, 1, "1.0", "", false);
    }

    /** The app version check's answer, without its download_url. */
    private void release(int isUpdate, int code, String version, String content, boolean forcibly) {
        b.release.addProperty("is_update", isUpdate);
        b.release.addProperty("code", code);
        b.release.addProperty("version", version);
        b.release.addProperty("content", content);
        b.release.addProperty("is_forcibly", forcibly ? 1 : 0);
    }

    private Device device(String serial, String deviceNo, String uid, String pid, int type, String model,
                          String version, String latest, String password) {
        Device d = new Device();
        d.tid = b.id();
        d.serialNumber = serial;
        d.deviceNo = deviceNo;
        d.sn = uid;
        d.pid = pid;
        d.type = type;
        d.model = model;
        d.version = version;
        d.latestVersion = latest;
        d.defaultPwd = type == 3 ? "<DEFAULT_DEVICE_PASSWORD>" : "DEVICE_DEFAULT_PASSWORD";
        d.password = password;
        d.deviceName = model;
        b.devices.put(deviceNo.toLowerCase(Locale.ROOT), d);
        return d;
    }

    private Song song(String deviceNo, String name, String author, int time) {
        Song s = new Song();
        s.id = b.id();
        s.deviceNo = deviceNo;
        s.name = name;
        s.author = author;
        s.time = time;
        return s;
    }

    private Message message(User u, String deviceNo, int type, String event, String title, String content,
                            String picture, long when) {
        Message m = new Message();
        m.id = b.id();
        m.userId = u.id;
        m.deviceNo = deviceNo;
        m.type = type;
        m.event = event;
        m.title = title;
        m.content = content;
        m.createDate = when;
        if (picture != null) {
            m.attach = b.base + b.media.put(picture, Media.jpeg(640, 360, 0x5a6b7c, 0xe8c070));
            m.attachType = "image";
        }
        b.messages.put(m.id, m);
        return m;
    }

    /** Runs the server by hand: java standin.server.StandInServer [port]; prints its base URL and seed. */
    public static void main(String[] args) throws Exception {
        final StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in server: " + s.baseUrl());
        System.out.println("  run the app with -Dbackend.url=" + s.baseUrl());
        System.out.println("  login " + SEED_LOGIN + " / " + SEED_PASSWORD + ", home \"" + SEED_HOME + "\"");
        for (DeviceInfo d : s.seededDevices()) {
            System.out.println("  bound device " + d);
        }
        for (DeviceInfo d : s.spareDevices()) {
            System.out.println("  spare device " + d);
        }
        System.out.println("  WebSocket: " + s.baseUrl().replace("http", "ws") + "/ws/webSocket/{deviceNo}");
        System.out.println("  verification codes are printed here when sent. Ctrl-C stops.");
        Thread.currentThread().join();
    }
}
