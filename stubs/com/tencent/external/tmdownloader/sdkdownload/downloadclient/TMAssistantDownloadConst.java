// Stand-in for the app store's self-update and download SDK, which needs the store, its service and
// its store app and can't be had here. Written from the calls of com.zp.utility.api alone.
package com.tencent.external.tmdownloader.sdkdownload.downloadclient;

/** The names and numbers that the SDK and its callers share. */
public class TMAssistantDownloadConst
{
	/** Bundle key of startDownloadTask: who started the download. */
	public static final String PARAM_VIA = "via";

	/** Download states. */
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
	public static final int DOWNLOAD_STATE_SUCCEED = 4;
	public static final int DOWNLOAD_STATE_FAILED = 5;

	/** Error codes that go with a state. */
	public static final int DOWNLOAD_ERROR_NONE = 0;
	public static final int DOWNLOAD_ERROR_NETWORK = 1;
	public static final int DOWNLOAD_ERROR_WIFI_ONLY = 2;
	public static final int DOWNLOAD_ERROR_NO_UPDATE = 3;
}
