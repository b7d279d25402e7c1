package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker (not served here): it keeps the events it is
 * sent instead of reporting them.
 */
public class EasyTracker {

    private static EasyTracker instance;
    private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public synchronized void send(Map<String, String> params) {
        sent.add(params);
    }

    public synchronized List<Map<String, String>> getSent() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sent));
    }
}
