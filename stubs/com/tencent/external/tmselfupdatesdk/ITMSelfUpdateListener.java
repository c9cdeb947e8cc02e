// Stand-in for the app store's self-update and download SDK, which needs the store, its service and
// its store app and can't be had here. Written from the calls of com.zp.utility.api alone.
package com.tencent.external.tmselfupdatesdk;

import com.tencent.external.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

/** Hears the update check and the self-update download made through the SDK. */
public interface ITMSelfUpdateListener
{
	void onDownloadAppStateChanged(int state, int errorCode, String errorMsg);

	void onDownloadAppProgressChanged(long total, long current);

	void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info);
}
