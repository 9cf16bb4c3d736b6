// Stand-in for Firebase Analytics: the analytics service can't be had here, so this records nothing.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Context is ignored, unlike real Firebase Analytics.
 */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
