package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for Firebase Crash Reporting: report() writes the throwable to the log.
 */
public final class FirebaseCrash {

    private FirebaseCrash() {
    }

    /**
     * This only logs, while Firebase Crash Reporting uploads the throwable as a non-fatal report.
     */
    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "reported", throwable);
    }
}
