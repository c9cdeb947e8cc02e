// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which the game loads and which can't
// be had here. It only writes each message to Android's log, so a run shows it and a test reads it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	/** The log tag that every message is written under. */
	public static final String TAG = "UnityPlayer";

	/** Writes one line "obj.method: msg". */
	public static void UnitySendMessage(String obj, String method, String msg)
	{
		// Unity would call method on the GameObject named obj; here nothing is called.
		Log.i(TAG, obj + "." + method + ": " + msg);
	}
}
