// Stand-in for the app store's self-update and download SDK, which needs the store, its service and
// its store app and can't be had here. Written from the calls of com.zp.utility.api alone.
package com.tencent.external.tmselfupdatesdk.model;

/** What getDownloadTaskState tells of a download task. */
public class DownloadTaskState
{
	public final String mSavePath;

	public DownloadTaskState(String savePath)
	{
		mSavePath = savePath;
	}
}
