/*
 * Runs the plug-in once as the game would, printing its answers and every UnitySendMessage line to
 * standard output instead of asserting anything.
 */
package com.zp.utility;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The start: does Unity's part and no more. It builds the game's Activity, calls the plug-in as the
 * C# side does, and prints the answers and the UnitySendMessage lines. Run it with
 * mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run() throws Exception
	{
		// UnitySendMessage writes through Log, so sending Robolectric's log to System.out prints
		// the messages among the answers.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		api plugin = api.instance();

		System.out.println("GetDeviceBrand: " + plugin.GetDeviceBrand());
		System.out.println("GetChannel: " + plugin.GetChannel(activity));
		// hello.txt must be among the test assets; its bytes are decoded as UTF-8 and trimmed.
		System.out.println("ReadFile hello.txt: " + new String(plugin.ReadFile(activity.getAssets(), "hello.txt"), "UTF-8").trim());

		File copy = new File(activity.getFilesDir(), "copy/hello.txt");
		plugin.CopyFileThread(activity.getAssets(), "hello.txt", copy.getPath(), true);
		// Waits for the OnCopyTime message before checking that the copy exists.
		Host.await("OnCopyTime");
		System.out.println("copied to " + copy + ": " + copy.exists());
	}
}
