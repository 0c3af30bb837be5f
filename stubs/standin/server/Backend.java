/*
 * Stand-in backend server (stands in for the app's cloud backend at https://api.*.example/api/...):
 * the in-memory state, the route table and the reply shapes the app's beans read.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.server.Entities.Clip;
import standin.server.Entities.Code;
import standin.server.Entities.Device;
import standin.server.Entities.Home;
import standin.server.Entities.Message;
import standin.server.Entities.Pack;
import standin.server.Entities.Player;
import standin.server.Entities.Product;
import standin.server.Entities.Record;
import standin.server.Entities.Room;
import standin.server.Entities.Song;
import standin.server.Entities.User;

final class Backend {

    interface Route {
        JsonElement handle(Req r);
    }

    static final long DAY = 24L * 3600 * 1000;
    /** Error codes the app's callers check, and the stand-in's own. */
    static final int WRONG_CODE = 1000, CODE_EXPIRED = 1001, NO_ACCOUNT = 1002, WRONG_PASSWORD = 1003,
            ACCOUNT_EXISTS = 1004, HAS_DEVICES = 1005, PHONE_TAKEN = 1006, NOT_ALLOWED = 1007,
            DEVICE_BOUND = 1008, CONFLICT = 1009;

    final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    /** Last verification code per account (lowercased login name, phone or e-mail). */
    final Map<String, Code> codes = new HashMap<>();
    final Map<Long, Home> homes = new LinkedHashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    /** The device catalogue, keyed by lowercased deviceNo. */
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<Long, Message> messages = new LinkedHashMap<>();
    final List<Song> songs = new ArrayList<>();
    final List<Song> rings = new ArrayList<>();
    final Map<String, Player> players = new HashMap<>();
    final Map<Long, Pack> packs = new LinkedHashMap<>();
    final Map<Long, Clip> clips = new LinkedHashMap<>();
    final List<Product> products = new ArrayList<>();
    final Map<Long, Record> records = new LinkedHashMap<>();
    final JsonObject release = new JsonObject();
    /** A WeChat user without a phone, who binds one next without a session. */
    Long pendingWxUser;
    private long lastId = 1000;

    /** The server's own base URL (http://127.0.0.1:port), for the media URLs it hands out. */
    volatile String base = "";
    final Media media;
    final Sockets sockets;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();
    private final Set<String> open = new HashSet<>(Arrays.asList("user/login", "user/code", "user/create",
            "user/forgotPassword", "user/bind/phone", "app/inquiry/version"));

    Backend() {
        this.media = new Media();
        this.sockets = new Sockets(this);
        new AccountApi(this);
        new HomeApi(this);
        new DeviceApi(this);
        new MessageApi(this);
        new MusicApi(this);
        new ServiceApi(this);
        new RecordApi(this);
    }

    void route(String path, Route r) {
        routes.put(path, r);
    }

    /** A route whose last path part is a value, e.g. "device/user/" for device/user/{id}. */
    void prefix(String path, Route r) {
        prefixRoutes.put(path, r);
    }

    /** The key of the route serving this path: the path itself, or the prefix it goes on from; null if none. */
    String routeOf(String path) {
        if (routes.containsKey(path)) {
            return path;
        }
        for (String p : prefixRoutes.keySet()) {
            if (path.startsWith(p) && path.length() > p.length()) {
                return p;
            }
        }
        return null;
    }

    /** Runs one API request and gives the reply envelope. */
    synchronized JsonObject handle(Req r) {
        JsonElement result;
        try {
            r.user = userOf(r.token);
            if (r.user == null && !open.contains(r.route)) {
                throw new Req.Fail(401, "Please log in");
            }
            String key = routeOf(r.route);
            Route route = routes.get(key);
            if (route == null) {
                route = prefixRoutes.get(key);
                r.params.addProperty("_tail", r.route.substring(key.length()));
            }
            result = route.handle(r);
        } catch (Req.Fail f) {
            return envelope(f.code, f.getMessage(), null);
        }
        return envelope(200, r.message, result);
    }

    static JsonObject envelope(int code, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        return o;
    }

    // ---------------------------------------------------------------- ids, codes, tokens

    long id() {
        return ++lastId;
    }

    String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), u.id);
        return sb.toString();
    }

    User userOf(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    void revokeTokens(User u, String keep) {
        Iterator<Map.Entry<String, Long>> it = tokens.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> e = it.next();
            if (e.getValue() == u.id && !e.getKey().equals(keep)) {
                it.remove();
            }
        }
    }

    static String account(String name) {
        return name == null ? null : name.trim().toLowerCase(Locale.ROOT);
    }

    /** Makes and keeps a new six-digit code (never a leading zero: some callers send it as an int). */
    String newCode(String account, int codeType) {
        Code c = new Code();
        c.code = String.valueOf(100000 + random.nextInt(900000));
        c.codeType = codeType;
        c.expiresAt = System.currentTimeMillis() + 10 * 60 * 1000;
        codes.put(account, c);
        System.out.println("[stand-in server] verification code for " + account + ": " + c.code);
        return c.code;
    }

    /** Checks and uses up the code last sent to the account for one of the code types. */
    void useCode(String account, String code, int... codeTypes) {
        Code c = account == null ? null : codes.get(account);
        boolean typeOk = false;
        if (c != null) {
            for (int t : codeTypes) {
                typeOk |= c.codeType == t;
            }
        }
        if (c == null || !typeOk || code == null || !c.code.equals(code.trim())) {
            throw new Req.Fail(WRONG_CODE, "Wrong verification code");
        }
        if (c.expiresAt < System.currentTimeMillis()) {
            codes.remove(account);
            throw new Req.Fail(CODE_EXPIRED, "The verification code has expired");
        }
        codes.remove(account);
    }

    /** A new user, kept: named after the login name, no password yet. */
    User newUser(String loginName, int loginType) {
        User u = new User();
        u.id = id();
        u.loginName = loginName;
        u.loginType = loginType;
        u.userName = loginName;
        u.password = "";
        users.put(u.id, u);
        return u;
    }

    // ---------------------------------------------------------------- lookups

    /** The user whose login name, phone or e-mail this is. */
    User findAccount(String name) {
        String a = account(name);
        if (Req.empty(a)) {
            return null;
        }
        for (User u : users.values()) {
            if (a.equals(u.loginName) || a.equals(account(u.phone)) || a.equals(account(u.email))) {
                return u;
            }
        }
        return null;
    }

    List<Home> homesOf(User u) {
        List<Home> out = new ArrayList<>();
        for (Home h : homes.values()) {
            if (h.adminId == u.id || h.memberIds.contains(u.id)) {
                out.add(h);
            }
        }
        return out;
    }

    Home home(long id, User u, boolean admin) {
        Home h = homes.get(id);
        if (h == null || (h.adminId != u.id && !h.memberIds.contains(u.id))) {
            throw new Req.Fail(404, "Home not found");
        }
        if (admin && h.adminId != u.id) {
            throw new Req.Fail(NOT_ALLOWED, "Only the home's administrator may do this");
        }
        return h;
    }

    List<Room> roomsOf(Home h) {
        List<Room> out = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.homeId == h.id) {
                if (r.defaultRoom == 0) {
                    out.add(0, r);
                } else {
                    out.add(r);
                }
            }
        }
        return out;
    }

    Room defaultRoom(Home h) {
        for (Room r : rooms.values()) {
            if (r.homeId == h.id && r.defaultRoom == 0) {
                return r;
            }
        }
        return null;
    }

    Home createHome(User u, String name) {
        Home h = new Home();
        h.id = id();
        h.name = name;
        h.adminId = u.id;
        homes.put(h.id, h);
        addRoom(h, "Default room").defaultRoom = 0;
        return h;
    }

    /** A new room of the home (not its default room unless the caller makes it one). */
    Room addRoom(Home h, String name) {
        Room r = new Room();
        r.id = id();
        r.homeId = h.id;
        r.name = name;
        rooms.put(r.id, r);
        return r;
    }

    List<Device> devicesIn(Room room) {
        List<Device> out = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.adminId != 0 && d.roomId == room.id) {
                out.add(d);
            }
        }
        return out;
    }

    Device device(String deviceNo) {
        return deviceNo == null ? null : devices.get(deviceNo.trim().toLowerCase(Locale.ROOT));
    }

    /** The home a bound device is in. */
    Home homeOf(Device d) {
        Room room = rooms.get(d.roomId);
        return d.adminId == 0 || room == null ? null : homes.get(room.homeId);
    }

    boolean sees(User u, Device d) {
        Home h = homeOf(d);
        return h != null && (h.adminId == u.id || h.memberIds.contains(u.id));
    }

    /** All bound devices in the user's homes. */
    List<Device> devicesOf(User u) {
        List<Device> out = new ArrayList<>();
        for (Device d : devices.values()) {
            if (sees(u, d)) {
                out.add(d);
            }
        }
        return out;
    }

    /** The device named by the first of the keys that the request holds, if the user sees it. */
    Device myDevice(Req r, String... keys) {
        String no = null;
        for (String k : keys) {
            if (no == null && r.has(k)) {
                no = r.s(k);
            }
        }
        if (no == null) {
            throw new Req.Fail(400, "Missing parameter " + keys[0]);
        }
        Device d = device(no);
        if (d == null || !sees(r.user, d)) {
            throw new Req.Fail(404, "Device not found");
        }
        return d;
    }

    Device adminDevice(Req r, String... keys) {
        Device d = myDevice(r, keys);
        if (d.adminId != r.user.id) {
            throw new Req.Fail(NOT_ALLOWED, "Only the device's administrator may do this");
        }
        return d;
    }

    /** Unbinds a device: it leaves its room, its messages, recordings and records go, its packages come free. */
    void unbind(Device d) {
        d.adminId = 0;
        d.roomId = 0;
        d.upgradePending = false;
        d.updateStatus = 0;
        Iterator<Message> it = messages.values().iterator();
        while (it.hasNext()) {
            if (d.deviceNo.equalsIgnoreCase(it.next().deviceNo)) {
                it.remove();
            }
        }
        for (Pack p : packs.values()) {
            if (d.deviceNo.equalsIgnoreCase(p.deviceNo)) {
                p.deviceNo = null;
            }
        }
        for (Clip c : new ArrayList<>(clips.values())) {
            if (d.deviceNo.equalsIgnoreCase(c.deviceNo)) {
                dropClip(c);
            }
        }
        Iterator<Record> rec = records.values().iterator();
        while (rec.hasNext()) {
            if (d.deviceNo.equalsIgnoreCase(rec.next().deviceNo)) {
                rec.remove();
            }
        }
        players.remove(d.deviceNo.toLowerCase(Locale.ROOT));
    }

    /** Removes a cloud recording with its video and thumbnail files. */
    void dropClip(Clip c) {
        clips.remove(c.id);
        media.remove(c.videoUrl);
        media.remove(c.imageUrl);
    }

    Player player(Device d) {
        String key = d.deviceNo.toLowerCase(Locale.ROOT);
        Player p = players.get(key);
        if (p == null) {
            p = new Player();
            players.put(key, p);
        }
        return p;
    }

    // ---------------------------------------------------------------- reply shapes

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v != null) {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(millis));
    }

    /** A page of a list in the app's BaseListVo shape. */
    static JsonObject page(List<? extends JsonElement> all, int pageNo, int pageSize) {
        int size = pageSize <= 0 ? all.size() : pageSize;
        int from = pageNo <= 1 ? 0 : (int) Math.min((long) (pageNo - 1) * size, all.size());
        int to = (int) Math.min((long) from + size, all.size());
        JsonArray items = new JsonArray();
        for (JsonElement e : all.subList(from, to)) {
            items.add(e);
        }
        return obj("result", items, "total", all.size(), "pageNo", Math.max(pageNo, 1), "pageSize", size);
    }

    JsonObject userVo(User u, String token) {
        return obj("tid", u.id, "token", token, "loginName", u.loginName, "userName", u.userName,
                "phone", u.phone, "countryCode", u.countryCode, "imageUrl", u.imageUrl, "notice", u.notice,
                "noticeMode", u.noticeMode, "loginType", u.loginType);
    }

    JsonObject member(User u) {
        return obj("tid", u.id, "userName", u.userName, "imageUrl", u.imageUrl);
    }

    JsonObject familyVo(Home h, User viewer) {
        JsonArray members = new JsonArray();
        User admin = users.get(h.adminId);
        if (admin != null) {
            members.add(member(admin));
        }
        for (long id : h.memberIds) {
            if (users.containsKey(id)) {
                members.add(member(users.get(id)));
            }
        }
        JsonArray rs = new JsonArray();
        for (Room r : roomsOf(h)) {
            rs.add(roomVo(r, viewer));
        }
        return obj("tid", h.id, "name", h.name, "userId", h.adminId,
                "admin", admin == null ? null : member(admin), "members", members, "rooms", rs);
    }

    JsonObject roomVo(Room r, User viewer) {
        Home h = homes.get(r.homeId);
        JsonArray ds = new JsonArray();
        for (Device d : devicesIn(r)) {
            ds.add(deviceVo(d));
        }
        return obj("tid", r.id, "homeName", h == null ? "" : h.name, "name", r.name, "defaultRoom", r.defaultRoom,
                "isAdmin", String.valueOf(h != null && h.adminId == viewer.id), "devices", ds);
    }

    /** DeviceVo and DeviceDetailVo: one superset of fields. */
    JsonObject deviceVo(Device d) {
        return obj("tid", d.tid, "deviceNo", d.deviceNo, "deviceName", d.deviceName,
                "sn", d.sn, "pid", d.pid, "type", d.type, "model", d.model, "number", d.serialNumber,
                "adminId", d.adminId, "userId", d.adminId, "password", d.password, "defaultPwd", d.defaultPwd,
                "online", d.online, "version", d.version,
                "isUpdate", d.version.equals(d.latestVersion) ? 0 : 1, "updateStatus", d.updateStatus,
                "networkType", d.networkType, "networkName", d.networkName, "quality", d.quality,
                "storageType", d.storageType, "avMode", d.avMode, "startTime", d.startTime, "endTime", d.endTime,
                "videoLength", d.videoLength, "powerLight", d.powerLight, "nightMode", d.nightMode,
                "infrared", d.infrared, "reminderSound", d.reminderSound, "sensitivity", d.sensitivity,
                "pushFrequency", d.pushFrequency, "cameraStatus", d.cameraStatus, "createDate", d.createDate);
    }

    JsonObject msgVo(Message m) {
        // during: no message here carries a recording length.
        return obj("tid", m.id, "deviceNo", m.deviceNo, "title", m.title, "content", m.content, "attach", m.attach,
                "attachType", m.attachType, "remark", m.remark, "read", m.read, "during", 0,
                "createDate", m.createDate);
    }

    JsonObject packVo(Pack p) {
        long now = System.currentTimeMillis();
        boolean started = p.startTime > 0;
        long left = started ? p.endTime - now : (long) days(p.type) * DAY;
        int residueDays = (int) Math.floor(left / (double) DAY);
        // Nothing is ever paid here (packages come only from grantPackage): no amount, nothing left of one.
        return obj("tid", p.id, "serviceType", p.serviceType, "type", p.type,
                "recordType", p.recordType, "recordTime", p.recordTime, "payAmount", 0,
                "deviceType", p.deviceType, "deviceNo", p.deviceNo, "bind", p.deviceNo == null ? 0 : 1,
                "startTime", p.startTime, "endTime", p.endTime, "open", p.open,
                "status", !started || p.endTime > now ? 0 : 1, "residueTime", residueDays,
                "residueMoney", 0, "orderId", 0, "createDate", p.createDate);
    }

    /** Days a package of this type runs: month, quarter, half year, year. */
    static int days(int type) {
        switch (type) {
            case 2:
                return 90;
            case 3:
                return 180;
            case 4:
                return 365;
            default:
                return 30;
        }
    }

    /** A cloud recording; attach and createDate are its thumbnail and start as CloudHistoryPlayBackBean reads them. */
    JsonObject clipVo(Clip c) {
        return obj("tid", c.id, "videoUrl", c.videoUrl, "attach", c.imageUrl, "createDate", c.startTime);
    }

    JsonObject recordVo(Record rec) {
        JsonObject o = rec.fields.deepCopy();
        o.addProperty("tid", rec.id);
        o.addProperty("id", rec.id);
        o.addProperty("deviceNo", rec.deviceNo);
        o.addProperty("status", rec.status);
        o.addProperty("createDate", rec.createDate);
        return o;
    }

    static JsonPrimitive num(long v) {
        return new JsonPrimitive(v);
    }
}
