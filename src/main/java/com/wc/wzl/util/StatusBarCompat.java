/*
 * Sets the activity window's status bar to the given color.
 */
package com.wc.wzl.util;

import android.app.Activity;

public class StatusBarCompat {

    public static void compat(Activity activity, int statusColor) {
        activity.getWindow().setStatusBarColor(statusColor);
    }
}
