/*
 * Stand-in backend server (stands in for the app's cloud backend): the user's messages and
 * detection pictures (api/message/..., api/device/detection/count).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import standin.server.Entities.Message;

final class MessageApi {

    private final Backend b;

    MessageApi(Backend b) {
        this.b = b;
        b.route("message/list", this::list);
        b.route("message/getMsgCount", this::count);
        b.route("message/delete", this::delete);
        b.route("message/batch/delete", this::batchDelete);
        b.route("message/batch/read", this::batchRead);
        b.route("message/type/read", this::typeRead);
        b.route("device/detection/count", this::detectionDays);
    }

    /** The user's messages, newest first, filtered by type, deviceNo, event and day (startTime). */
    private List<Message> mine(Req r) {
        int[] day = parseDay(r.s("startTime"));
        List<Message> out = new ArrayList<>();
        for (Message m : b.messages.values()) {
            if (m.userId != r.user.id
                    || (r.has("type") && m.type != r.i("type", 0))
                    || (r.has("deviceNo") && !r.s("deviceNo").equalsIgnoreCase(m.deviceNo))
                    || (r.has("event") && !r.s("event").equals(m.event))
                    || (day != null && !sameDay(m.createDate, day))) {
                continue;
            }
            out.add(m);
        }
        Collections.reverse(out);
        return out;
    }

    /** Pages by lastId (ids below it) when it is above 0, else by pageNo (0 and 1 are the first page). */
    private JsonElement list(Req r) {
        List<Message> all = mine(r);
        long lastId = r.l("lastId", 0);
        int pageSize = r.i("pageSize", 20);
        List<JsonObject> out = new ArrayList<>();
        for (Message m : all) {
            if (lastId <= 0 || m.id < lastId) {
                out.add(b.msgVo(m));
            }
        }
        if (lastId > 0) {
            JsonObject page = Backend.page(out, 1, pageSize);
            page.addProperty("pageNo", r.i("pageNo", 1));
            return page;
        }
        return Backend.page(out, r.i("pageNo", 1), pageSize);
    }

    /** Unread counts: sys (type 0), warning (1), remind (2), detection (3); sum of all. */
    private JsonElement count(Req r) {
        int[] n = new int[4];
        for (Message m : b.messages.values()) {
            if (m.userId == r.user.id && m.read == 0 && m.type >= 0 && m.type < 4) {
                n[m.type]++;
            }
        }
        return Backend.obj("sum", n[0] + n[1] + n[2] + n[3], "sys", n[0], "warning", n[1], "remind", n[2],
                "detection", n[3]);
    }

    private JsonElement delete(Req r) {
        Message m = b.messages.get(r.needLong("id"));
        if (m == null || m.userId != r.user.id) {
            throw new Req.Fail(404, "Message not found");
        }
        b.messages.remove(m.id);
        return null;
    }

    private JsonElement batchDelete(Req r) {
        for (long id : r.ids("ids")) {
            Message m = b.messages.get(id);
            if (m != null && m.userId == r.user.id) {
                b.messages.remove(id);
            }
        }
        return null;
    }

    private JsonElement batchRead(Req r) {
        for (long id : r.ids("ids")) {
            Message m = b.messages.get(id);
            if (m != null && m.userId == r.user.id) {
                m.read = 1;
            }
        }
        return null;
    }

    private JsonElement typeRead(Req r) {
        for (Message m : mine(r)) {
            m.read = 1;
        }
        return null;
    }

    /** Days ("yyyy-MM-dd") that hold detection messages (type 3), optionally of one device. */
    private JsonElement detectionDays(Req r) {
        TreeSet<String> days = new TreeSet<>();
        for (Message m : b.messages.values()) {
            if (m.userId == r.user.id && m.type == 3
                    && (!r.has("deviceNo") || r.s("deviceNo").equalsIgnoreCase(m.deviceNo))) {
                days.add(Backend.day(m.createDate));
            }
        }
        JsonArray out = new JsonArray();
        for (String d : days) {
            out.add(Backend.obj("day", d));
        }
        return out;
    }

    /** "yyyy-M-d" or "yyyy-MM-dd" (or yyyyMMdd) as {year, month, day}, or null. */
    static int[] parseDay(String s) {
        if (Req.empty(s)) {
            return null;
        }
        s = s.trim();
        try {
            if (s.matches("\\d{8}")) {
                return new int[]{Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)),
                        Integer.parseInt(s.substring(6, 8))};
            }
            String[] p = s.split("[^0-9]+");
            return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])};
        } catch (RuntimeException e) {
            throw new Req.Fail(400, "Bad date " + s);
        }
    }

    static boolean sameDay(long millis, int[] day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR) == day[0] && c.get(Calendar.MONTH) + 1 == day[1]
                && c.get(Calendar.DAY_OF_MONTH) == day[2];
    }
}
