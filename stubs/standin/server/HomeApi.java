/*
 * Stand-in backend server (stands in for the app's cloud backend): homes (families), their
 * members and rooms (api/owner/homes, api/home/..., api/room/..., api/user/room/list).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import standin.server.Entities.Device;
import standin.server.Entities.Home;
import standin.server.Entities.Room;
import standin.server.Entities.User;

final class HomeApi {

    private final Backend b;

    HomeApi(Backend b) {
        this.b = b;
        b.route("owner/homes", this::homes);
        b.route("home/list", this::homes);
        b.route("home/id", r -> b.familyVo(b.home(r.needLong("id"), r.user, false), r.user));
        b.route("home/create", this::create);
        b.route("home/update", this::update);
        b.route("home/delete", this::delete);
        b.route("home/invite", this::invite);
        b.route("home/remove/invite", this::removeMember);
        b.route("room/create", this::createRoom);
        b.route("room/list", this::rooms);
        b.route("room/update", this::updateRoom);
        b.route("room/delete", this::deleteRoom);
        b.route("user/room/list", this::userRooms);
    }

    private JsonElement homes(Req r) {
        JsonArray out = new JsonArray();
        for (Home h : b.homesOf(r.user)) {
            out.add(b.familyVo(h, r.user));
        }
        return out;
    }

    private JsonElement create(Req r) {
        return b.familyVo(b.createHome(r.user, name(r)), r.user);
    }

    private JsonElement update(Req r) {
        Home h = b.home(r.needLong("id"), r.user, true);
        h.name = name(r);
        return b.familyVo(h, r.user);
    }

    private JsonElement delete(Req r) {
        deleteHome(b, b.home(r.needLong("id"), r.user, true));
        return null;
    }

    /** Removes a home with its rooms; the devices in it are unbound. */
    static void deleteHome(Backend b, Home h) {
        Iterator<Room> it = b.rooms.values().iterator();
        while (it.hasNext()) {
            Room room = it.next();
            if (room.homeId == h.id) {
                for (Device d : b.devicesIn(room)) {
                    b.unbind(d);
                }
                it.remove();
            }
        }
        b.homes.remove(h.id);
    }

    /** type 1: by the account typed in; type 2: by a scanned user QR code (user id or account). */
    private JsonElement invite(Req r) {
        Home h = b.home(r.needLong("id"), r.user, true);
        User u;
        if (r.i("type", 1) == 2) {
            String qr = r.need("qRCode");
            u = qr.matches("\\d+") ? b.users.get(Long.parseLong(qr)) : null;
            if (u == null) {
                u = b.findAccount(qr);
            }
        } else {
            u = b.findAccount(r.need("loginName"));
        }
        if (u == null) {
            throw new Req.Fail(Backend.NO_ACCOUNT, "This account is not registered");
        }
        if (u.id == h.adminId || h.memberIds.contains(u.id)) {
            throw new Req.Fail(Backend.CONFLICT, "This account is already a member of the home");
        }
        h.memberIds.add(u.id);
        return null;
    }

    private JsonElement removeMember(Req r) {
        Home h = b.home(r.needLong("homeId"), r.user, false);
        long userId = r.needLong("userId");
        if (h.adminId != r.user.id && userId != r.user.id) {
            throw new Req.Fail(Backend.NOT_ALLOWED, "Only the home's administrator may do this");
        }
        if (!h.memberIds.remove(userId)) {
            throw new Req.Fail(404, "No such member");
        }
        return null;
    }

    private JsonElement createRoom(Req r) {
        Home h = b.home(r.needLong("homeId"), r.user, true);
        return b.roomVo(b.addRoom(h, name(r)), r.user);
    }

    /** The rooms of one home (homeId), or of all the user's homes. */
    private JsonElement rooms(Req r) {
        JsonArray out = new JsonArray();
        List<Home> hs = new ArrayList<>();
        if (r.has("homeId")) {
            hs.add(b.home(r.l("homeId", 0), r.user, false));
        } else {
            hs.addAll(b.homesOf(r.user));
        }
        for (Home h : hs) {
            for (Room room : b.roomsOf(h)) {
                out.add(b.roomVo(room, r.user));
            }
        }
        return out;
    }

    private JsonElement updateRoom(Req r) {
        Room room = adminRoom(r);
        if (r.has("name")) {
            room.name = name(r);
        }
        return b.roomVo(room, r.user);
    }

    /** The default room stays; a deleted room's devices move to it. */
    private JsonElement deleteRoom(Req r) {
        Room room = adminRoom(r);
        if (room.defaultRoom == 0) {
            throw new Req.Fail(Backend.NOT_ALLOWED, "The default room can't be deleted");
        }
        Room target = b.defaultRoom(b.homes.get(room.homeId));
        for (Device d : b.devicesIn(room)) {
            d.roomId = target.id;
        }
        b.rooms.remove(room.id);
        return null;
    }

    private JsonElement userRooms(Req r) {
        r.params.remove("homeId");
        return rooms(r);
    }

    private Room adminRoom(Req r) {
        Room room = b.rooms.get(r.needLong("id"));
        if (room == null) {
            throw new Req.Fail(404, "Room not found");
        }
        b.home(room.homeId, r.user, true);
        return room;
    }

    private static String name(Req r) {
        String name = r.need("name");
        if (name.length() > 20) {
            throw new Req.Fail(400, "The name is longer than 20 characters");
        }
        return name;
    }
}
