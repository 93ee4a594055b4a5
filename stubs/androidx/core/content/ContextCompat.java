/*
 * Stand-in for androidx.core's ContextCompat, which no reachable registry serves: only the member
 * this app calls, handing on to the platform (the app's minimum SDK has startForegroundService).
 */
package androidx.core.content;

import android.content.Context;
import android.content.Intent;

public final class ContextCompat {
    private ContextCompat() {}

    public static void startForegroundService(Context context, Intent intent) {
        // Always calls the platform method, whereas androidx's ContextCompat calls startService
        // instead below API 26.
        context.startForegroundService(intent);
    }
}
