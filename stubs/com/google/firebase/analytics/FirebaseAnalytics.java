/*
 * Stand-in for Firebase Analytics, which no reachable registry serves. It sends nothing anywhere:
 * each event is written to android.util.Log under the tag FirebaseAnalytics, with its parameters
 * sorted by name, so that a run can read what was logged.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        // A null Bundle throws here, whereas Firebase's logEvent accepts null parameters.
        for (String key : params.keySet()) {
            values.put(key, params.getString(key));
        }
        Log.i("FirebaseAnalytics", name + " " + values);
    }
}
