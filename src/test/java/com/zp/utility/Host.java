/*
 * Every test class extends Host, so each test starts with a set-up Activity and a reset api
 * singleton. Messages to GameMain are read by polling ShadowLog, not through callbacks.
 */
package com.zp.utility;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * What the tests do of Unity's part: start the game's Activity and a fresh api, as a new game does,
 * and read back what the plug-in sent to GameMain through the UnityPlayer stand-in's log.
 */
abstract class Host
{
	Activity activity;
	api plugin;

	@Before
	public void startGame() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin = freshApi();
	}

	/** A fresh api.instance(), with api's static state and the log cleared. */
	static api freshApi() throws Exception
	{
		// api keeps a singleton and an initialised flag in statics that outlive a test. Resetting
		// them by reflection makes instance() build anew, so these names must match api's fields.
		for (String name : new String[] { "_instance", "bIsInitSelfUpdateSDK" })
		{
			Field field = api.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.equals("_instance") ? null : Boolean.FALSE);
		}
		// Clearing the log drops earlier tests' messages so that await cannot match them.
		ShadowLog.clear();
		return api.instance();
	}

	/** The first message to GameMain.method that holds part, waiting up to 10 s for it; null if none comes. */
	static String await(String method, String part) throws InterruptedException
	{
		String prefix = "GameMain." + method + ": ";
		long end = System.currentTimeMillis() + 10000;
		do
		{
			// Each pass rescans the whole log, so the earliest matching message wins. Tests clear
			// the log or narrow part to skip old ones.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			{
				if (item.msg.startsWith(prefix) && item.msg.contains(part))
				{
					return item.msg.substring(prefix.length());
				}
			}
			// Polls every 10 ms until 10 s have passed; the do-while always scans at least once.
			Thread.sleep(10);
		}
		while (System.currentTimeMillis() < end);
		return null;
	}

	static String await(String method) throws InterruptedException
	{
		return await(method, "");
	}
}
