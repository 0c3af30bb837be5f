/*
 * Tracks the screens passed to addActivity in a static list so that finishAllActivity can close
 * all of them at once.
 */
package com.syveren.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The screens registered with addActivity, so they can be closed together.
 */
public class AppManager {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        // Screens that are finishing or destroyed are dropped on each add, so the list does not
        // keep closed screens alive.
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity registered = iterator.next();
            if (registered.isFinishing() || registered.isDestroyed()) {
                iterator.remove();
            }
        }
        // Adding a screen twice leaves a single entry.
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
        // Once emptied, only screens added later are closed by the next call.
        activities.clear();
    }
}
