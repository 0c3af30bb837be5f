package com.soltetor.camera;

import standin.camera.SimulatedCamera;
import standin.server.StandInServer;

import java.io.IOException;

/**
 * What the app reaches outside itself, for the tests and the start: a seeded stand-in server that
 * the app is pointed at (backend.url), and the seeded devices registered with the simulated camera.
 */
public final class AppHost {
    public final StandInServer server;

    private AppHost(StandInServer server) {
        this.server = server;
    }

    public static AppHost start() throws IOException {
        StandInServer server = StandInServer.start(0);
        SimulatedCamera.clear();
        for (StandInServer.DeviceInfo d : server.seededDevices()) {
            SimulatedCamera.add(d.uid, d.password, d.deviceNo, d.pid, false);
        }
        for (StandInServer.DeviceInfo d : server.spareDevices()) {
            SimulatedCamera.add(d.uid, d.password, d.deviceNo, d.pid, false);
        }
        System.setProperty("backend.url", server.baseUrl());
        return new AppHost(server);
    }

    public void stop() {
        System.clearProperty("backend.url");
        SimulatedCamera.clear();
        server.stop();
    }
}
