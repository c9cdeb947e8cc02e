// Stand-in for the app store's self-update and download SDK, which needs the store, its service and
// its store app and can't be had here. Written from the calls of com.zp.utility.api alone.
package com.tencent.external.tmselfupdatesdk;

/** Hears the downloads started with startDownloadTask. */
public interface IDownloadStateListener
{
	void onDownloadStateChanged(String url, int state, int errorCode, String errorMsg);

	void onDownloadProgressChanged(String url, long total, long current);

	void onDownloadSDKServiceInvalid();
}
