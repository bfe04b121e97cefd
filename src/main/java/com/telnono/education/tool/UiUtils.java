/*
 * Keeps a process-wide list of live activities so the app can finish all of them, or exit, in one
 * call. It also offers a debounce check for clicks. The list is created lazily by createActivity
 * and set back to null by finishAllALiveAcitity, so every reader treats null as an empty registry.
 */
package com.telnono.education.tool;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class UiUtils {

    private static List<Activity> mALiveActivity = null;

    public static boolean launchFlag = true;

    public static void createActivity(Activity activity) {

        if (mALiveActivity == null) {
            mALiveActivity = new ArrayList<Activity>(5);

        }

        // The contains check keeps each activity in the list at most once.
        if (!mALiveActivity.contains(activity)) {
            mALiveActivity.add(activity);

        }
    }

    public static boolean destroyActivity(Activity activity) {
        if (mALiveActivity == null) {
            return false;
        }
        return mALiveActivity.remove(activity);
    }

    public static int getActivityCount() {
        if (mALiveActivity == null) {
            return 0;
        }
        return mALiveActivity.size();
    }

    public static final String PICTURE_SHOW_NO = "NO";
    public static final String PICTURE_SHOW_YES = "YES";
    public static final String PICTURE_SHOW_SWITCH_ON = "ON";
    public static final String PICTURE_SHOW_SWITCH_OFF = "OFF";
    public static final String PICTURE_SHOW_DIALOG_SWITCH_OFF = "OFF";


    private static long lastClickTime;


    public static void finishAllALiveAcitity() {

        if (mALiveActivity == null || mALiveActivity.size() < 1) {
            return;
        }

        for (Activity activity : mALiveActivity) {
            activity.finish();

        }
        // Setting the list to null, rather than clearing it, makes the next createActivity start a
        // fresh list.
        mALiveActivity = null;
    }

    public static void exit(Activity activity) {

        finishAllALiveAcitity();
        Process.killProcess(Process.myPid());
        System.exit(0);

    }

    private static boolean mChooseMyCityDialogIsShown = false;

    /**
     * Returns true when a click comes less than 900 ms after the last accepted one, and rejected
     * clicks leave lastClickTime unchanged. For clicks at 1000, 1500 and 2000 ms, 1500 is rejected
     * (gap of 500) and 2000 is accepted (gap of 1000 from 1000). A gap of 0 also counts as
     * accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 900) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


}
