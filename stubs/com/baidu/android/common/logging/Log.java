// Stand-in for the logging helper of the Baidu SDK, which can't be had here: passes on to
// android.util.Log.
package com.baidu.android.common.logging;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
