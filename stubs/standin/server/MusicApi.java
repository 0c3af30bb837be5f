/*
 * Stand-in backend server (stands in for the app's cloud backend): the sound box's songs and
 * player (api/music/...). Replies carry only a code; the player's answer goes out as a frame on the
 * device's WebSocket ({"type":3,"cmd":...,"result":{...}}), as the sound box would send it.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.server.Entities.Device;
import standin.server.Entities.Player;
import standin.server.Entities.Song;

final class MusicApi {

    static final int CMD_SWITCH_SD = 0, CMD_ONE = 2, CMD_CONTROL = 3, CMD_INIT = 8, CMD_MODE = 11;

    private final Backend b;

    MusicApi(Backend b) {
        this.b = b;
        b.route("music/init", r -> {
            Device d = soundBox(r);
            push(d, CMD_INIT, state(d));
            return null;
        });
        b.route("music/list", this::list);
        b.route("music/switch", this::switchSd);
        b.route("music/play/model", this::mode);
        b.route("music/controller/play", this::control);
        b.route("music/play/one", r -> {
            Device d = playing(r);
            return play(d, song(d, r.needLong("musicId")));
        });
        b.route("music/change", this::change);
        b.route("music/alarm/list", this::rings);
    }

    private Device soundBox(Req r) {
        Device d = b.myDevice(r, "deviceId", "deviceNo");
        if (d.type != 1) {
            throw new Req.Fail(400, "Not a sound box");
        }
        if (d.online != 0) {
            throw new Req.Fail(Backend.NOT_ALLOWED, "The device is offline");
        }
        return d;
    }

    /** A sound box whose SD source is open. */
    private Device playing(Req r) {
        Device d = soundBox(r);
        if (!b.player(d).sdOpen) {
            throw new Req.Fail(Backend.NOT_ALLOWED, "Open the SD card source first");
        }
        return d;
    }

    private List<Song> songs(Device d) {
        List<Song> out = new ArrayList<>();
        for (Song s : b.songs) {
            if (s.deviceNo.equalsIgnoreCase(d.deviceNo)) {
                out.add(s);
            }
        }
        return out;
    }

    private Song song(Device d, long id) {
        for (Song s : songs(d)) {
            if (s.id == id) {
                return s;
            }
        }
        throw new Req.Fail(404, "Song not found");
    }

    private JsonObject songVo(Song s) {
        return Backend.obj("id", s.id, "tid", s.id, "name", s.name, "author", s.author, "time", s.time);
    }

    private JsonElement list(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Song s : songs(soundBox(r))) {
            out.add(songVo(s));
        }
        return Backend.page(out, r.i("pageNo", 1), r.i("pageSize", 20));
    }

    /** Alarm rings the sound box offers. */
    private JsonElement rings(Req r) {
        b.myDevice(r, "deviceId", "deviceNo");
        JsonArray out = new JsonArray();
        for (Song s : b.rings) {
            out.add(songVo(s));
        }
        return out;
    }

    /** start "0" opens the SD card source, anything else closes it. */
    private JsonElement switchSd(Req r) {
        Device d = soundBox(r);
        Player p = b.player(d);
        p.sdOpen = "0".equals(r.s("start", "0").trim());
        if (!p.sdOpen) {
            p.status = 2;
            p.time = 0;
        }
        push(d, CMD_SWITCH_SD, Backend.obj("code", 0, "msg", p.sdOpen ? "SD card source open" : "SD card source closed"));
        return null;
    }

    private JsonElement mode(Req r) {
        Device d = playing(r);
        int mode = r.i("id", 1);
        if (mode < 0 || mode > 2) {
            throw new Req.Fail(400, "Unknown play mode");
        }
        b.player(d).mode = mode;
        push(d, CMD_MODE, Backend.obj("code", 0, "mode", mode));
        return null;
    }

    /** id 0 pause, 1 play, 3 seek to bar seconds, 5/7 set the volume to bar (0-10). */
    private JsonElement control(Req r) {
        Device d = playing(r);
        Player p = b.player(d);
        int act = r.i("id", -1);
        int bar = r.i("bar", 0);
        settle(p);
        switch (act) {
            case 0:
                p.status = 0;
                push(d, CMD_CONTROL, Backend.obj("code", 0, "act", 0));
                break;
            case 1:
                if (p.songId == 0) {
                    throw new Req.Fail(Backend.NOT_ALLOWED, "No song chosen");
                }
                p.status = 1;
                p.since = System.currentTimeMillis();
                push(d, CMD_CONTROL, Backend.obj("code", 0, "act", 1));
                break;
            case 3:
                p.time = Math.max(0, Math.min(bar, p.during));
                p.since = System.currentTimeMillis();
                push(d, CMD_CONTROL, Backend.obj("code", 0, "act", 3, "bar", p.time));
                break;
            case 5:
            case 7:
                p.volume = Math.max(0, Math.min(bar, 10));
                push(d, CMD_CONTROL, Backend.obj("code", 0, "act", 7, "bar", p.volume));
                break;
            default:
                throw new Req.Fail(400, "Unknown control " + act);
        }
        return null;
    }

    /** id 5 the previous song, 6 the next; random mode picks another song at random. */
    private JsonElement change(Req r) {
        Device d = playing(r);
        Player p = b.player(d);
        List<Song> list = songs(d);
        if (list.isEmpty()) {
            throw new Req.Fail(404, "No songs");
        }
        int at = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == p.songId) {
                at = i;
            }
        }
        int next;
        if (p.mode == 2 && list.size() > 1) {
            next = (at + 1 + b.random.nextInt(list.size() - 1)) % list.size();
        } else {
            next = (at + ("5".equals(r.s("id")) ? list.size() - 1 : 1)) % list.size();
        }
        return play(d, list.get(next));
    }

    private JsonElement play(Device d, Song s) {
        Player p = b.player(d);
        p.songId = s.id;
        p.time = 0;
        p.during = s.time;
        p.status = 1;
        p.since = System.currentTimeMillis();
        push(d, CMD_ONE, Backend.obj("code", 0, "id", s.id, "time", s.time));
        return null;
    }

    /** Brings the played time up to now; a song that has run out stops. */
    private static void settle(Player p) {
        if (p.status == 1) {
            long now = System.currentTimeMillis();
            p.time += (int) ((now - p.since) / 1000);
            p.since = now;
            if (p.time >= p.during) {
                p.time = p.during;
                p.status = 0;
            }
        }
    }

    private JsonObject state(Device d) {
        Player p = b.player(d);
        List<Song> list = songs(d);
        if (p.songId == 0 && !list.isEmpty()) {
            p.songId = list.get(0).id;
            p.during = list.get(0).time;
        }
        settle(p);
        return Backend.obj("code", 0, "id", p.songId, "time", p.time, "during", p.during,
                "status", p.locked ? 8 : p.status, "volume", p.volume, "mode", p.mode);
    }

    private void push(Device d, int cmd, JsonObject result) {
        b.sockets.push(d.deviceNo, Backend.obj("type", 3, "cmd", cmd, "result", result));
    }
}
