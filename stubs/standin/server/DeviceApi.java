/*
 * Stand-in backend server (stands in for the app's cloud backend): the device catalogue, binding,
 * device details, settings and firmware upgrades (api/device/...).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import standin.server.Entities.Device;
import standin.server.Entities.Home;
import standin.server.Entities.Room;

final class DeviceApi {

    private final Backend b;

    DeviceApi(Backend b) {
        this.b = b;
        b.prefix("device/user/", this::userDevices);
        b.prefix("device/connection/status/", this::connectionStatus);
        b.route("device/serial/find", this::serialFind);
        b.route("device/bind", this::bind);
        b.route("device/info", r -> b.deviceVo(b.myDevice(r, "deviceId", "deviceNo")));
        b.route("device/update", this::update);
        b.route("device/delete", this::delete);
        b.route("device/restart", this::restart);
        b.route("device/upgrades", this::upgrade);
        b.route("device/setting/video/infrared", this::infrared);
        b.route("device/setting/powerLight", r -> {
            adminDevice(r).powerLight = r.i("powerLight", 1);
            return null;
        });
        b.route("device/setting/video/length", r -> {
            adminDevice(r).videoLength = r.i("videoLength", 300);
            return null;
        });
        b.route("device/setting/notice/sound", r -> {
            adminDevice(r).reminderSound = r.i("reminderSound", 1);
            return null;
        });
        b.route("device/camera/setting/storage", r -> {
            adminDevice(r).storageType = r.i("storageType", 0);
            return null;
        });
        b.route("device/setting/video/model", this::videoModel);
        b.route("device/camera/setting/detection", r -> {
            adminDevice(r).sensitivity = r.i("sensitivity", 1);
            return null;
        });
    }

    private Device adminDevice(Req r) {
        return b.adminDevice(r, "deviceNo", "deviceId");
    }

    /** The user's devices; always a list. */
    private JsonElement userDevices(Req r) {
        JsonArray out = new JsonArray();
        if (String.valueOf(r.user.id).equals(r.s("_tail"))) {
            for (Device d : b.devicesOf(r.user)) {
                out.add(b.deviceVo(d));
            }
        }
        return out;
    }

    /** 0 once the device is on the network, 1 while it is not (or unknown); always an int. */
    private JsonElement connectionStatus(Req r) {
        Device d = b.device(r.s("_tail"));
        return Backend.num(d == null ? 1 : d.online);
    }

    /** Looks a 13-character serial up in the catalogue; online here is 1 when the device is online. */
    private JsonElement serialFind(Req r) {
        String serial = r.need("serialNumber");
        Device found = null;
        for (Device d : b.devices.values()) {
            if (d.serialNumber.equalsIgnoreCase(serial)) {
                found = d;
            }
        }
        if (found == null) {
            throw new Req.Fail(404, "No device has this serial number");
        }
        boolean otherOwner = found.adminId != 0 && found.adminId != r.user.id;
        if (otherOwner) {
            r.message = "This device is already bound to another account";
        }
        return Backend.obj("deviceNo", found.deviceNo, "sn", found.sn, "online", found.online == 0 ? 1 : 0,
                "isReset", otherOwner ? 1 : 0);
    }

    /** Binds a catalogue device to the user in a room of one of the user's homes. */
    private JsonElement bind(Req r) {
        String no = r.has("deviceNo") ? r.s("deviceNo") : r.need("deviceId");
        Device d = b.device(no);
        if (d == null) {
            throw new Req.Fail(500, "This device is not registered with the cloud");
        }
        if (d.adminId != 0 && d.adminId != r.user.id) {
            throw new Req.Fail(Backend.DEVICE_BOUND, "This device is already bound to another account");
        }
        long roomId = r.l("roomId", 0);
        Room room = roomId > 0 ? b.rooms.get(roomId) : null;
        if (roomId <= 0) {
            for (Home h : b.homesOf(r.user)) {
                if (room == null && h.adminId == r.user.id) {
                    room = b.defaultRoom(h);
                }
            }
        }
        if (room == null) {
            throw new Req.Fail(404, "Room not found");
        }
        b.home(room.homeId, r.user, false);
        if (d.adminId != r.user.id) {
            d.tid = b.id();
            d.createDate = System.currentTimeMillis();
        }
        d.adminId = r.user.id;
        d.roomId = room.id;
        d.deviceName = r.has("deviceName") ? r.s("deviceName").trim() : d.model;
        d.configType = r.i("configType", d.configType);
        return b.deviceVo(d);
    }

    /** A new password (after the device took it over P2P) and/or a new name. */
    private JsonElement update(Req r) {
        Device d = b.myDevice(r, "deviceNo", "deviceId");
        if (r.has("password")) {
            if (d.adminId != r.user.id) {
                throw new Req.Fail(Backend.NOT_ALLOWED, "Only the device's administrator may do this");
            }
            d.password = r.s("password");
        }
        if (r.has("deviceName")) {
            d.deviceName = r.s("deviceName").trim();
        }
        return null;
    }

    private JsonElement delete(Req r) {
        b.unbind(b.adminDevice(r, "deviceId", "deviceNo"));
        return null;
    }

    private JsonElement restart(Req r) {
        Device d = adminDevice(r);
        if (d.online != 0) {
            throw new Req.Fail(Backend.NOT_ALLOWED, "The device is offline");
        }
        return null;
    }

    /** Starts a firmware upgrade; it runs over the device's WebSocket (see Sockets). */
    private JsonElement upgrade(Req r) {
        Device d = adminDevice(r);
        if (d.version.equals(d.latestVersion)) {
            throw new Req.Fail(Backend.CONFLICT, "The firmware is up to date");
        }
        if (d.online != 0) {
            throw new Req.Fail(Backend.NOT_ALLOWED, "The device is offline");
        }
        d.updateStatus = 1;
        d.upgradePending = true;
        b.sockets.startPendingUpgrade(d);
        return null;
    }

    private JsonElement infrared(Req r) {
        Device d = adminDevice(r);
        d.infrared = r.i("infrared", d.infrared);
        d.nightMode = r.i("nightMode", d.nightMode);
        return null;
    }

    /** Recording mode 0 off, 1 always, 2 on alarm, 9 scheduled (startTime/endTime "HH:mm:ss"). */
    private JsonElement videoModel(Req r) {
        Device d = adminDevice(r);
        d.avMode = r.i("avMode", d.avMode);
        d.startTime = r.s("startTime", d.startTime);
        d.endTime = r.s("endTime", d.endTime);
        return null;
    }
}
