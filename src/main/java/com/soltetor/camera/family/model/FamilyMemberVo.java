/*
 * A serializable home member with an id, a user name and an image URL, exposed through getters
 * only.
 */
package com.soltetor.camera.family.model;

import java.io.Serializable;

/**
 * A member of a home (also FamilyVo.admin).
 */
public class FamilyMemberVo implements Serializable {

    private long tid;
    private String userName;
    private String imageUrl;

    public long getTid() {
        return tid;
    }

    public String getUserName() {
        return userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
