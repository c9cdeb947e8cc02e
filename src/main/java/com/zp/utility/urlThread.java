/*
 * Sends one request to a URL set by SetRequestUrl, on a background thread; the log text calls this
 * uploading an error report. The URL is cleared afterwards, so running again without a new
 * SetRequestUrl does nothing.
 */
package com.zp.utility;

import android.util.Log;

import java.net.URL;
import java.net.URLConnection;

public class urlThread implements Runnable {

    private String requestUrl;

    public void SetRequestUrl(String requestUrl){
        this.requestUrl = requestUrl;
    }

    @Override
    public void run() {
        Log.e("ZP", "开始上传报错：" + requestUrl);
        if(requestUrl == null || requestUrl.isEmpty()) return;
        try{
            URL url = new URL(requestUrl);
            URLConnection connection = url.openConnection();
            connection.connect();

            // The response body is not read; the stream is only opened and closed.
            connection.getInputStream().close();
            Log.e("ZP", "完成上传报错");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZP", "上传exception：" + e.toString());
        } finally {
            requestUrl = null;
        }
    }
}
