/*
 * Keeps a static, insertion-ordered list of BaseActivity instances, filled through addActivity and
 * removeActivity, and lets callers finish or look them up by simple class name. The most recently
 * added activity counts as the top one.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {

    private static ActivityManager manager;

    /**
     * Public and static, so it is shared by every caller and can be changed without going through
     * the add and remove methods.
     */
    public static List<BaseActivity> activities = new ArrayList<>();

    /**
     * Creates the instance lazily on the first call, with no synchronization.
     */
    public static ActivityManager getInstance() {
        if (manager == null) {
            manager = new ActivityManager();
        }
        return manager;
    }

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }


    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        for (BaseActivity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }


    /**
     * Matches by simple class name, so any activity class named MainActivity, in any package, is
     * spared.
     */
    public void finishFilterMain() {
        for (BaseActivity activity : activities) {
            if (!activity.getClass().getSimpleName().equals("MainActivity") && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishFilter(String name) {
        for (BaseActivity activity : activities) {
            if (activity.getClass().getSimpleName().equals(name) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public boolean isHasActivity(String name) {
        for (BaseActivity activity : activities) {
            if (activity.getClass().getSimpleName().equals(name) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Activity getTopActivity() {
        if (activities == null || activities.size() == 0) {
            return null;
        }
        // The last element is the most recently added activity; e.g. after adding A then B, B is
        // returned.
        return activities.get(activities.size() - 1);
    }
}
