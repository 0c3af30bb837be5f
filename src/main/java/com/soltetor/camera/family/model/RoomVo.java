package com.soltetor.camera.family.model;

import com.soltetor.camera.device.sound.model.DeviceVo;
import java.io.Serializable;
import java.util.List;

/**
 * A room of a home (FamilyVo.rooms, api/user/room/list). defaultRoom 0 is the home's default room;
 * isAdmin is "true" when the user administers the home.
 */
public class RoomVo implements Serializable {

    private long tid;
    private String name;
    private String homeName;
    private int defaultRoom;
    /**
     * This is a String, not a boolean; callers must compare it with "true".
     */
    private String isAdmin;
    /**
     * devices is the only field with a setter, so it can be replaced after the room is parsed.
     */
    private List<DeviceVo> devices;

    public long getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public String getHomeName() {
        return homeName;
    }

    public int getDefaultRoom() {
        return defaultRoom;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public List<DeviceVo> getDevices() {
        return devices;
    }

    /**
     * The list is stored as given, without a copy.
     */
    public void setDevices(List<DeviceVo> devices) {
        this.devices = devices;
    }
}
