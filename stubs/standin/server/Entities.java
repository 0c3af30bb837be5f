/*
 * Stand-in backend server (stands in for the app's cloud backend at https://api.*.example/api/...):
 * the in-memory records it keeps. Ids are longs, times epoch milliseconds.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Entities {

    private Entities() {
    }

    static final class User {
        long id;
        String loginName;
        int loginType;
        String countryCode = "";
        String phone = "";
        String email = "";
        String password;
        String userName;
        String imageUrl = "";
        int notice = 1;
        int noticeMode;
        /** loginType + ":" + WeChat code or Facebook id, for social logins. */
        String socialKey;
        /** The phone's push registration id from its last login or registration; "" for none. */
        String pushId = "";
    }

    static final class Code {
        String code;
        int codeType;
        long expiresAt;
    }

    static final class Home {
        long id;
        String name;
        long adminId;
        final List<Long> memberIds = new ArrayList<>();
    }

    static final class Room {
        long id;
        long homeId;
        String name;
        /** 0 = the home's default room, 1 = any other. */
        int defaultRoom = 1;
    }

    /** A device of the factory catalogue; bound to a user when adminId is not 0. */
    static final class Device {
        long tid;
        String serialNumber;
        String deviceNo;
        String sn;
        String pid;
        int type;
        String model;
        String version;
        String latestVersion;
        int updateStatus;
        String defaultPwd;
        String password;
        long adminId;
        long roomId;
        String deviceName;
        /** 0 = online, 1 = offline. */
        int online;
        int configType;
        long createDate;
        int networkType = 1;
        String networkName = "StandIn-WiFi";
        String quality = "80";
        int infrared;
        int nightMode;
        int powerLight = 1;
        int reminderSound = 1;
        int videoLength = 300;
        int storageType;
        int sensitivity = 66;
        int pushFrequency = 1;
        int avMode = 1;
        String startTime = "00:00:00";
        String endTime = "23:59:59";
        int cameraStatus;
        /** Set by device/upgrades; the upgrade runs once the device's WebSocket is open. */
        boolean upgradePending;
    }

    static final class Message {
        long id;
        long userId;
        String deviceNo = "";
        /** 0 system, 1 warning, 2 remind, 3 detection. */
        int type;
        String event = "";
        String title;
        String content;
        String attach = "";
        String attachType = "";
        String remark;
        int read;
        long createDate;
    }

    static final class Song {
        long id;
        String deviceNo;
        String name;
        String author;
        int time;
    }

    /** The sound box's player. */
    static final class Player {
        boolean sdOpen;
        long songId;
        /** Seconds played when status last changed. */
        int time;
        long since;
        int during;
        /** 0 pause, 1 play, 2 stop. */
        int status = 2;
        int volume = 5;
        /** 0 single, 1 in order, 2 random. */
        int mode = 1;
        /** The buttons locked on the box (reported as status 8). */
        boolean locked;
    }

    /** A value-added service package a user holds: serviceType 0 cloud storage, 1 detection. */
    static final class Pack {
        long id;
        long userId;
        int serviceType;
        /** 1 month, 2 quarter, 3 half year, 4 year. */
        int type;
        String recordType = "0";
        int recordTime;
        int deviceType;
        String deviceNo;
        long startTime;
        long endTime;
        int open = 1;
        long createDate;
    }

    /** A cloud recording uploaded by a camera. */
    static final class Clip {
        long id;
        String deviceNo;
        long startTime;
        String videoUrl;
        String imageUrl;
    }

    /** A package on sale (price list only; nothing here sells it). */
    static final class Product {
        long id;
        int serviceType;
        int type;
        String recordType;
        int recordTime;
        double price;
        String name;
    }

    /** A lamp task, alarm or note of a sound box: its fields as the app sent them. */
    static final class Record {
        long id;
        String kind;
        String deviceNo;
        int status = 1;
        long createDate;
        final JsonObject fields = new JsonObject();
    }
}
