// Stand-in for the app store's self-update and download SDK, which needs the store, its service and
// its store app and can't be had here. Written from the calls of com.zp.utility.api alone.
package com.tencent.external.tmselfupdatesdk.model;

/** The update that the store offers this app. Status 1 means no update. */
public class TMSelfUpdateUpdateInfo
{
	public static final int STATUS_NO_UPDATE = 1;

	private final int status;
	private final long newApkSize;
	private final long patchSize;
	private final int updateMethod;
	private final String updateDownloadUrl;
	private final String newFeature;

	public TMSelfUpdateUpdateInfo(int status, long newApkSize, long patchSize, int updateMethod, String updateDownloadUrl, String newFeature)
	{
		this.status = status;
		this.newApkSize = newApkSize;
		this.patchSize = patchSize;
		this.updateMethod = updateMethod;
		this.updateDownloadUrl = updateDownloadUrl;
		this.newFeature = newFeature;
	}

	public int getStatus()
	{
		return status;
	}

	public long getNewApkSize()
	{
		return newApkSize;
	}

	public long getPatchSize()
	{
		return patchSize;
	}

	public int getUpdateMethod()
	{
		return updateMethod;
	}

	public String getUpdateDownloadUrl()
	{
		return updateDownloadUrl;
	}

	public String getNewFeature()
	{
		return newFeature;
	}
}
