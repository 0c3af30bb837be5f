package com.syveren.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens registered with addActivity, so they can be closed together.
 */
public class AppManager {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void finishAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
