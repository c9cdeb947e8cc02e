/*
 * Drives the plug-in's update check, self-update download and custom download through the store
 * SDK class, whose downloads fetch APK from a LocalServer. setUp inits the SDK; a test may have
 * the SDK offer an update pointing at the server, then calls the plug-in and waits with await for
 * the UnitySendMessage of a given method. The SDK is one shared instance, so tearDown destroys it
 * and withdraws the offer, or a later test would see this test's listeners and update.
 */
package com.zp.utility;


import com.tencent.external.tmselfupdatesdk.TMAssistantSDK;
import com.tencent.external.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 20 and 21 of PROJECT.md, through the app store SDK's stand-in, downloading from a local server. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest extends Host
{
	/**
	 * Served body and expected file contents; its length of 20 bytes is the total in every
	 * progress message.
	 */
	private static final byte[] APK = "the new game package".getBytes(StandardCharsets.UTF_8);

	private LocalServer server;

	@Before
	public void setUp() throws Exception
	{
		server = new LocalServer(APK);
		plugin.initSelfUpdateSDK(activity, "1101070898");
	}

	@After
	public void tearDown()
	{
		// Destroy drops the listeners and the null offer leaves no update, so the next test starts
		// with the SDK as setUp expects.
		TMAssistantSDK.get().destroy();
		TMAssistantSDK.get().offerUpdate(null);
		server.close();
	}

	private String offer()
	{
		String url = server.url("/game.apk");
		// Status 0 (not STATUS_NO_UPDATE, which is 1), size APK.length, patch size 7, update
		// method 4.
		TMAssistantSDK.get().offerUpdate(new TMSelfUpdateUpdateInfo(0, APK.length, 7, 4, url, "new levels"));
		return url;
	}

	@Test
	public void checkNeedUpdateTellsWhatTheStoreOffers() throws Exception
	{
		plugin.CheckNeedUpdate();
		// With no offer the SDK reports status 1, giving "0|0|1|0||": size, patch, status, method,
		// url, feature, in the order the next assert's values show.
		assertEquals("0|0|1|0||", await("OnCheckUpdate"));

		String url = offer();
		plugin.CheckNeedUpdate();
		assertEquals(APK.length + "|7|0|4|" + url + "|new levels", await("OnCheckUpdate", url));
	}

	@Test
	public void startSaveUpdateDownloadsTheOfferThroughTheSdk() throws Exception
	{
		offer();
		plugin.StartSaveUpdate(true);
		// The message is state|errorCode|errorMsg, with an empty message. The SDK reports state 2
		// before state 4, hence the "4|" passed with the method name.
		assertEquals("4|0|", await("OnDownloadAppState", "4|"));
		// Read as total|current, so the finished 20-byte body gives "20|20".
		assertEquals(APK.length + "|" + APK.length, await("OnDownloadAppProgress"));
		assertArrayEquals(APK, Files.readAllBytes(new File(activity.getFilesDir(), TMAssistantSDK.SELF_UPDATE_FILE).toPath()));
	}

	@Test
	public void startSaveUpdateDownloadsTheOfferThroughTheStoreApp() throws Exception
	{
		String url = offer();
		plugin.StartSaveUpdate(false);
		// Through the store app the message is state|errorCode|errorMsg|url.
		assertEquals("4|0||" + url, await("OnDownloadYYBState", "4|"));
		// Both numbers are equal once finished, so this does not tell received and total apart.
		assertEquals(APK.length + "|" + APK.length + "|" + url, await("OnDownloadYYBProgress"));
		// Both ways of downloading save to the same SELF_UPDATE_FILE under the files folder.
		assertArrayEquals(APK, Files.readAllBytes(new File(activity.getFilesDir(), TMAssistantSDK.SELF_UPDATE_FILE).toPath()));
	}

	@Test
	public void startSaveUpdateWithNoOfferFails() throws Exception
	{
		plugin.StartSaveUpdate(true);
		// With no offer the SDK fails at once with state 5 and error 3, without downloading
		// anything.
		assertTrue(await("OnDownloadAppState").startsWith("5|"));
	}

	@Test
	public void customDownloadWritesTheFileAndKeepsItsPath() throws Exception
	{
		plugin.initCustomDownLoader(activity);
		String url = server.url("/res/pack.bin");
		File target = new File(activity.getFilesDir(), "res/pack.bin");
		// True here because setUp already ran initSelfUpdateSDK.
		assertTrue(plugin.startDownload(url, target.getPath()));

		// Custom download messages are url|state|errorCode|errorMsg.
		assertEquals(url + "|4|0|", await("OnCustomDownloadState", "|4|"));
		assertNotNull(await("OnCustomDownloadState", "|2|"));
		assertEquals(url + "|" + APK.length + "|" + APK.length, await("OnCustomDownloadProgress"));
		assertArrayEquals(APK, Files.readAllBytes(target.toPath()));
		// GetApkPath gives the save path recorded for that url, and "" for a url never downloaded.
		assertEquals(target.getPath(), plugin.GetApkPath(url));
		assertEquals("", plugin.GetApkPath(server.url("/unknown")));
	}

	@Test
	public void downloadFromNowhereFails() throws Exception
	{
		// Nothing listens on this port, so the connection is refused and the SDK reports state 5
		// with error 1 (network), followed by the exception text.
		int closedPort = LocalServer.closedPort();
		plugin.initCustomDownLoader(activity);
		String url = "http://127.0.0.1:" + closedPort + "/pack.bin";
		plugin.startDownload(url, new File(activity.getFilesDir(), "pack.bin").getPath());
		assertTrue(await("OnCustomDownloadState", "|5|").startsWith(url + "|5|1|"));
	}

	@Test
	public void startDownloadNeedsTheSelfUpdateSdk() throws Exception
	{
		// A fresh plug-in has not run initSelfUpdateSDK, so startDownload must return false.
		plugin = freshApi();
		plugin.initCustomDownLoader(activity);
		assertFalse(plugin.startDownload(server.url("/pack.bin"), new File(activity.getFilesDir(), "pack.bin").getPath()));
	}

	@Test
	public void destroyUpdateTellsTheDownloaderItIsGone() throws Exception
	{
		plugin.initCustomDownLoader(activity);
		plugin.DestroyUpdate();
		// Destroy calls onDownloadSDKServiceInvalid on the listener that initCustomDownLoader
		// registered; the plug-in passes it on as "0".
		assertEquals("0", await("OnCustomDownloadInvalid"));
	}
}
