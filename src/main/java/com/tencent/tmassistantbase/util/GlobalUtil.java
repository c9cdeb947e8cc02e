/*
 * Keeps one application context in a static field and uses it to label the active network.
 * setContext must run first, or getNetStatus answers "" for every call.
 */
package com.tencent.tmassistantbase.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class GlobalUtil {

    private static Context sContext;

    /** Handed the application context when the SDK is initialised. */
    public static void setContext(Context context) {
        // The application context is stored instead of the one passed in, so the static field
        // never holds an Activity; passing null clears the field.
        sContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * The active network: "wifi" on Wi-Fi, the mobile APN lower-cased (cmwap, ctwap, ...), or ""
     * without a network or before the SDK has a context.
     */
    @SuppressWarnings("deprecation")
    public static String getNetStatus() {
        if (sContext == null) {
            return "";
        }
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String apn = info.getExtraInfo();
        // Lower-casing with Locale.US turns "CMWAP" into "cmwap" whatever the device locale. A
        // null extra info gives "", just as having no network does.
        return apn == null ? "" : apn.toLowerCase(Locale.US);
    }
}
