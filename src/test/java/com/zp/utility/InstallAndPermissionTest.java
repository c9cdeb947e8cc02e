/*
 * Checks the plug-in's APK install and storage-permission calls under Robolectric. In each test,
 * permissions are granted on the application's shadow, then the plug-in is called with Host's
 * activity, and the test reads what the shadows recorded: started intents, requested permissions
 * or the latest dialog. Robolectric resets the application between tests, so each test starts with
 * neither storage permission granted.
 */
package com.zp.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 22 of PROJECT.md. */
@RunWith(RobolectricTestRunner.class)
public class InstallAndPermissionTest extends Host
{
	/**
	 * Both storage permissions. Granting this whole array is what makes the plug-in count storage
	 * as fully obtained.
	 */
	private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private Application application;

	@Before
	public void setUp()
	{
		// Kept for its shadow, which grants permissions and hands back the intents the plug-in
		// started.
		application = activity.getApplication();
	}

	@Test
	public void installApkStartsTheInstallerWithAContentUri() throws Exception
	{
		File apk = new File(activity.getFilesDir(), "download/game.apk");
		// The folder is made first, because createNewFile throws an IOException when the parent
		// folder is missing.
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		plugin.InstallAPK(activity, apk.getPath());

		Intent intent = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The expected URI is the provider authority, then "files" for getFilesDir(), then the
		// path inside it, so files/download/game.apk becomes .../files/download/game.apk.
		assertEquals("content://com.zp.utility.fileprovider/files/download/game.apk", intent.getData().toString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The flags must be exactly new-task plus read grant, the grant letting the installer open
		// the content URI; one extra flag fails the equality.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
	}

	@Test
	public void checkPermissionsAsksForWhatIsMissing()
	{
		// Only READ is granted, so the request must name only WRITE, under request code 10.
		shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		plugin.checkPermissions(activity);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(10, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);

		// A new Activity is built because the first one still holds its recorded request, and
		// getLastRequestedPermission on it would return that one.
		shadowOf(application).grantPermissions(STORAGE);
		Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
		plugin.checkPermissions(granted);
		assertNull(shadowOf(granted).getLastRequestedPermission());
	}

	@Test
	public void permissionsAreAllObtainedOnlyWhenEachIsGranted()
	{
		// WRITE alone is not enough; the result turns true only once both are granted.
		shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertFalse(plugin.PermissionsIsAllObtain(activity));
		shadowOf(application).grantPermissions(STORAGE);
		assertTrue(plugin.PermissionsIsAllObtain(activity));
	}

	@Test
	public void missingStoragePermissionShowsTheDialogThatOpensSettings()
	{
		// Nothing is granted in this test, so the dialog must appear.
		plugin.CheckPermissionsNeedObtain(activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("已禁用存储权限，请手动授予", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted, so the dialog is dismissed and the
		// settings intent started before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		Intent intent = shadowOf(application).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		// "package:" plus the app's package name targets this app's detail page in system
		// settings.
		assertEquals("package:com.zp.utility", intent.getData().toString());
	}

	@Test
	public void noDialogWhenStorageIsGranted()
	{
		shadowOf(application).grantPermissions(STORAGE);
		plugin.CheckPermissionsNeedObtain(activity);
		// Null because no dialog was shown in this test.
		assertNull(ShadowAlertDialog.getLatestDialog());
	}
}
