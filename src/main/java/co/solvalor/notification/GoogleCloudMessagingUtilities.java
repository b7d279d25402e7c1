package co.solvalor.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Play services check and the push registration id, kept in the app's preferences.
 */
public class GoogleCloudMessagingUtilities {

    public static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final String PREFERENCES = "gcm";
    private static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Play services is on the device when its package is installed.
     */
    public static boolean checkPlayServices(Activity activity) {
        try {
            // Flags 0 asks for nothing extra because only presence matters. A missing package
            // throws instead of returning null.
            activity.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return the stored registration id, or an empty string when the device never registered
     */
    public static String getRegistrationId(Context context) {
        // Callers test for an empty string, not null, to know the device has no registration id
        // yet.
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void setRegistrationId(Context context, String registrationId) {
        // commit() writes synchronously, so the id is stored before this returns, and the calling
        // thread waits for the write.
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
