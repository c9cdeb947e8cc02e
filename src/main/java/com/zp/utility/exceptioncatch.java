/*
 * Installs itself as the process-wide uncaught exception handler. For each crash it builds a
 * query-string URL from the account, the package, the device brand and model and the full stack
 * trace, uploads it on a separate thread, then chains to the handler it replaced. Init must run
 * before any crash is caught. SetAccount may run at any time, and the value present at crash time
 * is the one reported.
 */
package com.zp.utility;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Becomes Thread's default uncaught-exception handler. Each uncaught exception is uploaded as one
 * report through urlThread, then handed on to the handler that was the default before Init.
 */
public class exceptioncatch implements Thread.UncaughtExceptionHandler {

    // Placeholder host; runs reach the real server through Java's proxy settings.
    private static final String REPORT_URL = "http://sdk.example/error?";
    // How long the crashing thread waits for the report to leave before handing on.
    private static final long UPLOAD_WAIT_MS = 3000;

    /**
     * The handler that was the default when Init ran. When it is null, nothing further runs after
     * the upload.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String packageName = "";
    private String account = "";

    /**
     * The argument must be an Activity or null; null leaves packageName empty, which is sent as an
     * empty value.
     */
    public void Init(Object activity) {
        Activity a = (Activity) activity;
        if (a != null) {
            packageName = a.getPackageName();
        }
        // The old handler must be read before it is replaced, or the crash could no longer reach
        // the platform's handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void SetAccount(String account) {
        this.account = account;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        try {
            urlThread upload = new urlThread();
            // Every value is percent-encoded, so neither the multi-line stack trace nor an & or =
            // inside the account can break the query.
            upload.SetRequestUrl(REPORT_URL + "account=" + encode(account) + "&package=" + encode(packageName)
                    + "&brand=" + encode(Build.MANUFACTURER) + "&model=" + encode(Build.MODEL)
                    + "&stack=" + encode(stack.toString()));
            Thread uploadThread = new Thread(upload);
            uploadThread.start();
            // The bounded join gives the upload up to 3 s to leave before the previous handler
            // runs, which on Android usually ends the process. A slower upload is abandoned.
            uploadThread.join(UPLOAD_WAIT_MS);
        } catch (Exception e) {
            Log.e("ZP", e.toString());
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * null becomes an empty value. UTF-8 is always supported, so the declared exception does not
     * occur in practice.
     */
    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text == null ? "" : text, "UTF-8");
    }
}
