/*
 * A serializable home record passed between screens as an intent extra, for example read by
 * RoomManageActivity as EXTRA_DATA. Only tid and name have setters; the admin, members, rooms and
 * userId stay as they were deserialized.
 */
package com.soltetor.camera.family.model;

import java.io.Serializable;
import java.util.List;

/**
 * A home (api/owner/homes, api/home/id) with its admin, members (admin first) and rooms; userId
 * is the admin's id.
 */
public class FamilyVo implements Serializable {

    private long tid;
    private String name;
    private long userId;
    private FamilyMemberVo admin;
    private List<FamilyMemberVo> members;
    private List<RoomVo> rooms;

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public FamilyMemberVo getAdmin() {
        return admin;
    }

    public List<FamilyMemberVo> getMembers() {
        return members;
    }

    public List<RoomVo> getRooms() {
        return rooms;
    }
}
