// Stand-in for the maker's log SDK: writes to the Android log.
package com.cyvolio.common.log;

import android.util.Log;

public class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
