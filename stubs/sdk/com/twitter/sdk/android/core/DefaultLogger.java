// Stand-in for the Twitter Kit SDK's DefaultLogger (see Twitter.java): logs at or above its level.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {
    private final int level;

    public DefaultLogger(int level) { this.level = level; }

    void d(String tag, String msg) { if (level <= Log.DEBUG) Log.d(tag, msg); }
}
