/*
 * Derives the host app's package name from the process name, for code that has no Context to ask.
 */
package com.tencent.tp;

import android.app.Application;
import android.os.Build;

/**
 * What the SDK knows of the app it runs in, found without a context handed in.
 */
public class TssSdkRuntime {

    /**
     * The package of the running app: its process name up to any ":" suffix, or null before API
     * 28 or when the process has no name yet.
     */
    public static String getPackageName() {
        // Application.getProcessName exists only from API 28, so older devices get null instead of
        // a missing-method error.
        if (Build.VERSION.SDK_INT < 28) {
            return null;
        }
        String process = Application.getProcessName();
        if (process == null || process.isEmpty()) {
            return null;
        }
        // Secondary processes are named like "com.example.app:remote". Cutting at the first colon
        // gives "com.example.app", and a name with no colon is returned whole.
        int colon = process.indexOf(':');
        return colon < 0 ? process : process.substring(0, colon);
    }
}
