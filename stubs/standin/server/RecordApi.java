/*
 * Stand-in backend server (stands in for the app's cloud backend): a sound box's lamp tasks,
 * alarms and notes (api/lamp/..., api/alarm/..., api/note/...), kept with the fields the app sends.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.server.Entities.Device;
import standin.server.Entities.Record;

final class RecordApi {

    /** Request fields that are not part of a record. */
    private static final Set<String> CONTROL = new HashSet<>(Arrays.asList("id", "tid", "deviceId", "deviceNo",
            "status", "createDate"));

    private final Backend b;

    RecordApi(Backend b) {
        this.b = b;
        for (String kind : new String[]{"lamp", "alarm", "note"}) {
            b.route(kind + "/list", r -> list(r, kind));
            b.route(kind + "/save", r -> save(r, kind));
            b.route(kind + "/delete", r -> {
                b.records.remove(record(r, kind).id);
                return null;
            });
        }
        b.route("lamp/switch", r -> status(r, "lamp"));
        b.route("alarm/switch", r -> status(r, "alarm"));
        // Notes are switched through their update.
        b.route("note/update", r -> update(r, "note"));
    }

    private JsonElement list(Req r, String kind) {
        Device d = b.myDevice(r, "deviceId", "deviceNo");
        JsonArray out = new JsonArray();
        for (Record rec : b.records.values()) {
            if (rec.kind.equals(kind) && rec.deviceNo.equalsIgnoreCase(d.deviceNo)) {
                out.add(b.recordVo(rec));
            }
        }
        return out;
    }

    private JsonElement save(Req r, String kind) {
        Device d = b.myDevice(r, "deviceId", "deviceNo");
        Record rec = new Record();
        rec.id = b.id();
        rec.kind = kind;
        rec.deviceNo = d.deviceNo;
        rec.status = r.i("status", 1);
        rec.createDate = System.currentTimeMillis();
        copy(r, rec);
        b.records.put(rec.id, rec);
        return b.recordVo(rec);
    }

    private JsonElement update(Req r, String kind) {
        Record rec = record(r, kind);
        rec.status = r.i("status", rec.status);
        copy(r, rec);
        return b.recordVo(rec);
    }

    private JsonElement status(Req r, String kind) {
        Record rec = record(r, kind);
        rec.status = r.i("status", rec.status == 0 ? 1 : 0) == 0 ? 0 : 1;
        return b.recordVo(rec);
    }

    private Record record(Req r, String kind) {
        Record rec = b.records.get(r.needLong("id"));
        Device d = rec == null || !rec.kind.equals(kind) ? null : b.device(rec.deviceNo);
        if (d == null || !b.sees(r.user, d)) {
            throw new Req.Fail(404, "Not found");
        }
        return rec;
    }

    private static void copy(Req r, Record rec) {
        for (Map.Entry<String, JsonElement> e : r.params.entrySet()) {
            if (!CONTROL.contains(e.getKey())) {
                rec.fields.add(e.getKey(), e.getValue());
            }
        }
    }
}
