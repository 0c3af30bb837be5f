/*
 * Stand-in backend server (stands in for the app's cloud backend): value-added services (cloud
 * storage serviceType 0, human detection 1) a user holds, binding them to devices, the cloud
 * recordings, and the price list. It takes no payment and sells nothing: api/cloud/pay and
 * api/cloud/use/code answer unpaid and change nothing; packages come only from
 * StandInServer.grantPackage.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.server.Entities.Clip;
import standin.server.Entities.Device;
import standin.server.Entities.Pack;
import standin.server.Entities.Product;

final class ServiceApi {

    static final int UNPAID = 1100;

    private final Backend b;

    ServiceApi(Backend b) {
        this.b = b;
        b.route("device/storage/status", r -> status(r, 0));
        b.route("device/detection/status", r -> status(r, 1));
        b.route("device/detection/switch", this::detectionSwitch);
        b.route("user/cloud/service", this::myPackages);
        b.route("user/storage/device", r -> freeDevices(r, 0));
        b.route("user/detection/device", r -> freeDevices(r, 1));
        b.route("user/storage/list", r -> freePackages(r, 0));
        b.route("user/detection/list", r -> freePackages(r, 1));
        b.route("device/storage/bind", r -> bind(r, 0));
        b.route("device/detection/bind", r -> bind(r, 1));
        b.route("device/storage/unbind", r -> unbind(r, 0));
        b.route("device/detection/unbind", r -> unbind(r, 1));
        b.route("device/camera/all/playback/list", r -> clips(r, r.i("limit", 0)));
        b.route("device/camera/fast/playback/list", r -> clips(r, r.i("pageSize", 0)));
        b.route("device/cloud/video/count", this::clipDays);
        b.route("device/storage/batch/delete", this::deleteClips);
        b.route("cloud/storage/list", r -> products(r, 0));
        b.route("cloud/detection/list", r -> products(r, 1));
        b.route("cloud/pay", r -> {
            throw new Req.Fail(UNPAID, "Payment is not available: nothing was bought");
        });
        b.route("cloud/use/code", r -> {
            throw new Req.Fail(UNPAID, "Redeem codes are not available: nothing was added");
        });
    }

    /** The package of this kind bound to the device, the one running longest first; null if none. */
    Pack packOf(Device d, int serviceType) {
        Pack best = null;
        for (Pack p : b.packs.values()) {
            if (p.serviceType == serviceType && d.deviceNo.equalsIgnoreCase(p.deviceNo)
                    && (best == null || p.endTime > best.endTime)) {
                best = p;
            }
        }
        return best;
    }

    private JsonElement status(Req r, int serviceType) {
        Pack p = packOf(b.myDevice(r, "deviceNo", "deviceId"), serviceType);
        return p == null ? null : b.packVo(p);
    }

    private Pack myPack(Req r, int serviceType) {
        Pack p = b.packs.get(r.needLong("id"));
        if (p == null || p.userId != r.user.id || (serviceType >= 0 && p.serviceType != serviceType)) {
            throw new Req.Fail(404, "Service package not found");
        }
        return p;
    }

    private JsonElement detectionSwitch(Req r) {
        Pack p = myPack(r, 1);
        p.open = r.i("status", p.open) == 0 ? 0 : 1;
        return b.packVo(p);
    }

    private JsonElement myPackages(Req r) {
        JsonArray out = new JsonArray();
        for (Pack p : b.packs.values()) {
            if (p.userId == r.user.id) {
                out.add(b.packVo(p));
            }
        }
        return out;
    }

    /** The user's cameras that hold no running package of this kind. */
    private JsonElement freeDevices(Req r, int serviceType) {
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (Device d : b.devicesOf(r.user)) {
            Pack p = packOf(d, serviceType);
            if (d.adminId == r.user.id && d.type != 1 && (p == null || p.endTime <= now)) {
                out.add(Backend.obj("deviceNo", d.deviceNo, "deviceName", d.deviceName, "type", d.type));
            }
        }
        return out;
    }

    private JsonElement freePackages(Req r, int serviceType) {
        int deviceType = r.i("deviceType", 0);
        JsonArray out = new JsonArray();
        for (Pack p : b.packs.values()) {
            if (p.userId == r.user.id && p.serviceType == serviceType && p.deviceNo == null
                    && (deviceType <= 0 || p.deviceType <= 0 || p.deviceType == deviceType)
                    && (p.startTime == 0 || p.endTime > System.currentTimeMillis())) {
                out.add(b.packVo(p));
            }
        }
        return out;
    }

    /** Binds package id to deviceNo; its time starts with its first binding. */
    private JsonElement bind(Req r, int serviceType) {
        Pack p = myPack(r, serviceType);
        Device d = b.adminDevice(r, "deviceNo", "deviceId");
        if (p.deviceNo != null) {
            throw new Req.Fail(Backend.CONFLICT, "This package is already bound to a device");
        }
        Pack current = packOf(d, serviceType);
        if (current != null && current.endTime > System.currentTimeMillis()) {
            throw new Req.Fail(Backend.CONFLICT, "This device already has a running package");
        }
        if (p.startTime == 0) {
            p.startTime = System.currentTimeMillis();
            p.endTime = p.startTime + Backend.days(p.type) * Backend.DAY;
        } else if (p.endTime <= System.currentTimeMillis()) {
            throw new Req.Fail(Backend.NOT_ALLOWED, "This package has expired");
        }
        p.deviceNo = d.deviceNo;
        return b.packVo(p);
    }

    private JsonElement unbind(Req r, int serviceType) {
        Pack p = myPack(r, serviceType);
        if (p.deviceNo == null) {
            throw new Req.Fail(Backend.CONFLICT, "This package is not bound");
        }
        p.deviceNo = null;
        return b.packVo(p);
    }

    /** Recordings kept for the device, for its running storage package's recordTime days. */
    private List<Clip> kept(Device d) {
        Pack p = packOf(d, 0);
        long now = System.currentTimeMillis();
        if (p == null || p.endTime <= now) {
            throw new Req.Fail(Backend.NOT_ALLOWED, "This device has no cloud storage service");
        }
        List<Clip> out = new ArrayList<>();
        for (Clip c : b.clips.values()) {
            if (c.deviceNo.equalsIgnoreCase(d.deviceNo) && c.startTime > now - p.recordTime * Backend.DAY) {
                out.add(0, c);
            }
        }
        return out;
    }

    /** The day's recordings (startTime "yyyyMMdd" or "yyyy-MM-dd"), newest first, at most limit. */
    private JsonElement clips(Req r, int limit) {
        int[] day = MessageApi.parseDay(r.s("startTime"));
        JsonArray out = new JsonArray();
        for (Clip c : kept(b.myDevice(r, "deviceNo", "deviceId"))) {
            if ((day == null || MessageApi.sameDay(c.startTime, day)) && (limit <= 0 || out.size() < limit)) {
                out.add(b.clipVo(c));
            }
        }
        return out;
    }

    private JsonElement clipDays(Req r) {
        Map<String, Integer> days = new TreeMap<>();
        for (Clip c : kept(b.myDevice(r, "deviceNo", "deviceId"))) {
            String day = Backend.day(c.startTime);
            days.put(day, days.containsKey(day) ? days.get(day) + 1 : 1);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : days.entrySet()) {
            out.add(Backend.obj("day", e.getKey(), "count", e.getValue()));
        }
        return out;
    }

    private JsonElement deleteClips(Req r) {
        for (long id : r.ids("ids")) {
            Clip c = b.clips.get(id);
            Device d = c == null ? null : b.device(c.deviceNo);
            if (d != null && d.adminId == r.user.id) {
                b.dropClip(c);
            }
        }
        return null;
    }

    /** The price list of one serviceType, optionally of one recordType. */
    private JsonElement products(Req r, int serviceType) {
        JsonArray out = new JsonArray();
        for (Product p : b.products) {
            if (p.serviceType == serviceType
                    && (!r.has("recordType") || r.s("recordType").equals(p.recordType))) {
                JsonObject o = Backend.obj("tid", p.id, "name", p.name, "recordTime", p.recordTime, "price", p.price,
                        "currency", "USD");
                out.add(o);
            }
        }
        return out;
    }
}
