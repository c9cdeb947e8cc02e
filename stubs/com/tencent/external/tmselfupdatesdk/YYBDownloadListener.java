// Stand-in for the app store's self-update and download SDK, which needs the store, its service and
// its store app and can't be had here. Written from the calls of com.zp.utility.api alone.
package com.tencent.external.tmselfupdatesdk;

/** Hears the self-update download made through the store app. */
public interface YYBDownloadListener
{
	void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg);

	void onDownloadYYBProgressChanged(String url, long received, long total);

	void onCheckDownloadYYBState(String url, int state, long received, long total);
}
