// Stand-in for Firebase Analytics (an analytics service that can't be had here): events are only logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    public static final class Event { public static final String SELECT_CONTENT = "select_content"; }

    public static final class Param { public static final String ITEM_NAME = "item_name"; }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public void logEvent(String name, Bundle params) { Log.i("FirebaseAnalytics", name + " " + params); }
}
