/*
 * Stand-in backend server (stands in for the app's cloud backend): the device WebSockets
 * (/ws/webSocket/{deviceNo}). Each open socket of a device gets the frames that device sends: the
 * sound box's player answers and the firmware-upgrade progress. A phone's push socket
 * (/push/{id}) is kept under "push/{id}" and gets the pushes to that registration id.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.server.Entities.Device;

final class Sockets {

    interface Channel {
        void send(String text);
    }

    private final Backend b;
    private final Map<String, Set<Channel>> open = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in-server-upgrades");
        t.setDaemon(true);
        return t;
    });

    Sockets(Backend b) {
        this.b = b;
    }

    void opened(String deviceNo, Channel c) {
        String key = deviceNo.toLowerCase(Locale.ROOT);
        open.computeIfAbsent(key, k -> new CopyOnWriteArraySet<>()).add(c);
        synchronized (b) {
            Device d = b.device(key);
            if (d != null) {
                startPendingUpgrade(d);
            }
        }
    }

    void closed(String deviceNo, Channel c) {
        Set<Channel> set = open.get(deviceNo.toLowerCase(Locale.ROOT));
        if (set != null) {
            set.remove(c);
        }
    }

    void push(String deviceNo, JsonObject frame) {
        Set<Channel> set = open.get(deviceNo.toLowerCase(Locale.ROOT));
        if (set != null) {
            for (Channel c : set) {
                c.send(frame.toString());
            }
        }
    }

    /**
     * Runs a requested upgrade once the device has a socket open: the download frame
     * (type 2, cmd 0), then the new firmware is in place and the done frame (type 7, cmd 3) follows.
     */
    void startPendingUpgrade(final Device d) {
        Set<Channel> set = open.get(d.deviceNo.toLowerCase(Locale.ROOT));
        if (!d.upgradePending || set == null || set.isEmpty()) {
            return;
        }
        d.upgradePending = false;
        timer.schedule(() -> push(d.deviceNo, frame(2, 0, "Firmware downloaded")), 1, TimeUnit.SECONDS);
        timer.schedule(() -> {
            synchronized (b) {
                d.version = d.latestVersion;
                d.updateStatus = 0;
            }
            push(d.deviceNo, frame(7, 3, "Firmware upgraded"));
        }, 3, TimeUnit.SECONDS);
    }

    private static JsonObject frame(int type, int cmd, String msg) {
        return Backend.obj("type", type, "cmd", cmd, "result", Backend.obj("code", 0, "msg", msg));
    }

    void stop() {
        timer.shutdownNow();
    }
}
