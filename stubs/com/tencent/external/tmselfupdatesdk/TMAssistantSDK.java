// Stand-in for the app store's self-update and download SDK, which needs the store, its service and
// its store app and can't be had here. Written from the calls of com.zp.utility.api alone: the store
// offers no update unless a test's own call to offerUpdate does, and downloads are real HTTP.
package com.tencent.external.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;

import com.tencent.external.tmselfupdatesdk.model.DownloadTaskState;
import com.tencent.external.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.tencent.tmassistantbase.util.GlobalUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tencent.external.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst.*;

public class TMAssistantSDK
{
	/** Where startSelfUpdate saves the update, in the app's files folder. */
	public static final String SELF_UPDATE_FILE = "selfupdate.apk";

	private static final TMAssistantSDK sInstance = new TMAssistantSDK();

	private volatile Context mContext;
	private volatile ITMSelfUpdateListener mSelfUpdateListener;
	private volatile YYBDownloadListener mYYBListener;
	private final List<IDownloadStateListener> mDownloadListeners = new CopyOnWriteArrayList<IDownloadStateListener>();
	private final Map<String, DownloadTaskState> mTasks = new ConcurrentHashMap<String, DownloadTaskState>();
	private volatile TMSelfUpdateUpdateInfo mOfferedUpdate;
	private volatile boolean mWifiOnly;

	/** What one download reports, and to whom. */
	private interface Reporter
	{
		void progress(long total, long current);

		void state(int state, int errorCode, String errorMsg);
	}

	public static TMAssistantSDK get()
	{
		return sInstance;
	}

	public void initSelfUpdate(Context context, String appId, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybListener, Bundle extra)
	{
		initDownloader(context);
		mSelfUpdateListener = selfUpdateListener;
		mYYBListener = yybListener;
	}

	public void initDownloader(Context context)
	{
		mContext = context;
		GlobalUtil.setContext(context);
	}

	public void registerDownloadStateListener(IDownloadStateListener listener)
	{
		if (listener != null && !mDownloadListeners.contains(listener))
		{
			mDownloadListeners.add(listener);
		}
	}

	/** Stand-in only, for a test's own call: the update the store offers from now on, null for none. */
	public void offerUpdate(TMSelfUpdateUpdateInfo update)
	{
		mOfferedUpdate = update;
	}

	public void checkSelfUpdate()
	{
		ITMSelfUpdateListener listener = mSelfUpdateListener;
		TMSelfUpdateUpdateInfo update = mOfferedUpdate;
		if (listener != null)
		{
			listener.onUpdateInfoReceived(update != null ? update : new TMSelfUpdateUpdateInfo(TMSelfUpdateUpdateInfo.STATUS_NO_UPDATE, 0, 0, 0, "", ""));
		}
	}

	/** Downloads the offered update, reporting to the SDK's listener (true) or the store app's (false). */
	public void startSelfUpdate(boolean viaSDK)
	{
		TMSelfUpdateUpdateInfo update = mOfferedUpdate;
		final String url = update == null ? "" : update.getUpdateDownloadUrl();
		final ITMSelfUpdateListener app = mSelfUpdateListener;
		final YYBDownloadListener yyb = mYYBListener;
		if (viaSDK ? app == null : yyb == null)
		{
			return;
		}
		Reporter reporter = viaSDK ? new Reporter()
		{
			public void progress(long total, long current)
			{
				app.onDownloadAppProgressChanged(total, current);
			}

			public void state(int state, int errorCode, String errorMsg)
			{
				app.onDownloadAppStateChanged(state, errorCode, errorMsg);
			}
		} : new Reporter()
		{
			public void progress(long total, long current)
			{
				yyb.onDownloadYYBProgressChanged(url, current, total);
			}

			public void state(int state, int errorCode, String errorMsg)
			{
				yyb.onDownloadYYBStateChanged(url, state, errorCode, errorMsg);
			}
		};
		if (update == null || update.getStatus() == TMSelfUpdateUpdateInfo.STATUS_NO_UPDATE)
		{
			reporter.state(DOWNLOAD_STATE_FAILED, DOWNLOAD_ERROR_NO_UPDATE, "no update offered");
			return;
		}
		download(url, new File(mContext.getFilesDir(), SELF_UPDATE_FILE), reporter);
	}

	public void setDownloadSDKWifiOnly(boolean wifiOnly)
	{
		mWifiOnly = wifiOnly;
	}

	public void startDownloadTask(final String url, String type, String savePath, Bundle extra)
	{
		mTasks.put(url, new DownloadTaskState(savePath));
		download(url, new File(savePath), new Reporter()
		{
			public void progress(long total, long current)
			{
				for (IDownloadStateListener listener : mDownloadListeners)
				{
					listener.onDownloadProgressChanged(url, total, current);
				}
			}

			public void state(int state, int errorCode, String errorMsg)
			{
				for (IDownloadStateListener listener : mDownloadListeners)
				{
					listener.onDownloadStateChanged(url, state, errorCode, errorMsg);
				}
			}
		});
	}

	/** The task started for url, or null for none. */
	public DownloadTaskState getDownloadTaskState(String url)
	{
		return mTasks.get(url);
	}

	/** Drops the listeners, telling each download listener that the service is gone. */
	public void destroy()
	{
		mSelfUpdateListener = null;
		mYYBListener = null;
		for (IDownloadStateListener listener : mDownloadListeners)
		{
			listener.onDownloadSDKServiceInvalid();
		}
		mDownloadListeners.clear();
	}

	/** Fetches url into target on a worker thread: a start state, progress, then success or failure. */
	private void download(final String url, final File target, final Reporter reporter)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				if (mWifiOnly && !"wifi".equals(GlobalUtil.getNetStatus()))
				{
					reporter.state(DOWNLOAD_STATE_FAILED, DOWNLOAD_ERROR_WIFI_ONLY, "not on Wi-Fi");
					return;
				}
				reporter.state(DOWNLOAD_STATE_DOWNLOADING, DOWNLOAD_ERROR_NONE, "");
				HttpURLConnection connection = null;
				try
				{
					connection = (HttpURLConnection) new URL(url).openConnection();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					{
						throw new IOException("HTTP " + connection.getResponseCode());
					}
					long total = connection.getContentLength();
					File parent = target.getAbsoluteFile().getParentFile();
					parent.mkdirs();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(target);
					try
					{
						byte[] buffer = new byte[8192];
						long current = 0;
						int count;
						while ((count = in.read(buffer)) != -1)
						{
							out.write(buffer, 0, count);
							current += count;
							reporter.progress(total, current);
						}
					}
					finally
					{
						out.close();
						in.close();
					}
					reporter.state(DOWNLOAD_STATE_SUCCEED, DOWNLOAD_ERROR_NONE, "");
				}
				catch (IOException e)
				{
					reporter.state(DOWNLOAD_STATE_FAILED, DOWNLOAD_ERROR_NETWORK, e.toString());
				}
				finally
				{
					if (connection != null)
					{
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
