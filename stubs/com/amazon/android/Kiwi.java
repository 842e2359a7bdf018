/*
 * Stand-in for the app store's DRM library, which no registry serves. It answers as the store
 * does for a copy that was not paid for: with DRM on, onCreate refuses the start (the user is
 * told, and the activity finishes). Only a test's own call to setLicensed grants the licence.
 */
package com.amazon.android;

import android.app.Activity;
import android.widget.Toast;

public final class Kiwi {
    private static boolean licensed;

    private Kiwi() {
    }

    /** Called by tests alone, to stand for the store's answer. */
    public static void setLicensed(boolean granted) {
        licensed = granted;
    }

    public static void onCreate(Activity activity, boolean drm) {
        if (drm && !licensed) {
            Toast.makeText(activity.getApplicationContext(), "This app is not licensed. Get it from the app store.",
                    Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
