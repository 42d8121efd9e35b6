package com.fenretix.sdk.tracker;

import java.util.Map;

import android.util.Log;

/** Tracks what the user does in the SDK's screens; here each point goes to the log. */
public final class UserBehaviorTrackService {
    private UserBehaviorTrackService() {
    }

    public static void point(String tag, String event) {
        Log.i("WbxTrack", (tag == null ? "" : tag + ": ") + event);
    }

    /** A point with its details. */
    public static void point(String tag, String event, Map<String, ?> details) {
        point(tag, event + " " + details);
    }
}
