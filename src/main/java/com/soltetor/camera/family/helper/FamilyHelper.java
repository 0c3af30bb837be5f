package com.soltetor.camera.family.helper;

import android.content.Context;

import com.soltetor.camera.family.model.FamilyVo;
import com.syveren.common.util.AccountUtil;

/**
 * Rights of the logged-in user over a home.
 */
public class FamilyHelper {

    /** Whether the logged-in user is the home's admin (may rename it, invite members, delete it). */
    public static boolean isModifyAuth(Context context, FamilyVo familyVo) {
        String userId = AccountUtil.getInstance().getAccountInfo(context).getUserId();
        // The family's userId is a long and the account id is a String, so they are compared as
        // text. For example, 42 becomes "42" before equals.
        return String.valueOf(familyVo.getUserId()).equals(userId);
    }
}
