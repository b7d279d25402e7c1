/*
 * Thin wrappers over android.util.Log that write only when the build's DEBUG_MODE flag is true and
 * otherwise drop the message.
 */
package co.solvalor.utilities;

import android.util.Log;

import co.solvalor.BuildConfig;

public class DebugLog  {

    private static final boolean DEBUG_MODE = BuildConfig.DEBUG_MODE;

    public static void e(String TAG, String msg) {
        if(DEBUG_MODE) {
            // Appending an empty string makes a null message log as the text null.
            Log.e(TAG, msg + "");
        }
    }

    public static void e(String TAG,String msg, Throwable tr) {
        if (DEBUG_MODE) {
            // The throwable's stack trace is logged along with the message.
            Log.e(TAG, msg + "", tr);
        }
    }

    public static void d(String TAG, String msg) {
        if (DEBUG_MODE) {
            Log.d(TAG, msg + "");
        }
    }

    public static void v(String TAG, String msg) {
        if (DEBUG_MODE) {
            Log.v(TAG, msg + "");
        }
    }

    public static void i(String TAG, String msg) {
        if (DEBUG_MODE) {
            Log.i(TAG, msg + "");
        }
    }
}
