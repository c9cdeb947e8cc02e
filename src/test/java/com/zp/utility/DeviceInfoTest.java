/*
 * Checks the plug-in's device queries against Robolectric's shadowed services. They cover the
 * manufacturer, display cutout insets, vendor notch checks and sizes, the CPU hardware line, the
 * carrier from the SIM operator, network type labels, and memory in megabytes. Some answers depend
 * on vendor classes in the test tree, system features or system properties. Where a test changes
 * one of these, it checks the default answer first.
 */
package com.zp.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 8 of PROJECT.md: what the game asks of the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends Host
{
	@Test
	public void deviceBrandIsTheManufacturer()
	{
		assertEquals(Build.MANUFACTURER, plugin.GetDeviceBrand());
	}

	@Test
	public void safeInsetIsTheCutoutsLeftAndRight()
	{
		// With no cutout, the inset is an empty string.
		assertEquals("", plugin.GetSafeInset(activity));

		View decor = activity.getWindow().getDecorView();
		// A cutout with safe insets of 88 px on the left and 12 on the right. requestApplyInsets
		// plus idling the main looper delivers it to the decor view before the query runs.
		decor.getViewRootImpl().getInsetsController().getState()
				.setDisplayCutout(new DisplayCutout(Insets.of(88, 0, 12, 0), new Rect(0, 0, 88, 100), null, null, null));
		decor.requestApplyInsets();
		shadowOf(Looper.getMainLooper()).idle();
		// Left and right are joined by a pipe.
		assertEquals("88|12", plugin.GetSafeInset(activity));
	}

	@Test
	public void notchesAreWhatTheDeviceSays()
	{
		// The tests' device has Huawei's, Meizu's and Vivo's vendor classes.
		assertTrue(plugin.HWHaveNotchInScreen(activity));
		// HWGetNotchSize answers the second value of the vendor class's pair, 80 of 120 and 80.
		assertEquals(80, plugin.HWGetNotchSize(activity));
		assertTrue(plugin.MZHaveNotchInScreen(activity));
		assertTrue(plugin.VivoHaveNotchInScreen(activity));

		// The feature-based check stays false until the package manager reports its system
		// feature.
		assertFalse(plugin.OppoHaveNotchInScreen(activity));
		shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
		assertTrue(plugin.OppoHaveNotchInScreen(activity));

		// The property-based check stays false until ro.miui.notch is overridden to 1.
		assertFalse(plugin.MiuiHaveNotchInScreen(activity));
		ShadowSystemProperties.override("ro.miui.notch", "1");
		assertTrue(plugin.MiuiHaveNotchInScreen(activity));
	}

	@Test
	public void notchSizesComeFromTheDimensions()
	{
		// Android's own status_bar_height is 24dp; it has no fringe_height.
		assertEquals(24, plugin.MiuiGetNotchSize(activity));
		// MZGetNotchSize gives 0 when its dimension is absent, instead of throwing.
		assertEquals(0, plugin.MZGetNotchSize(activity));
	}

	@Test
	public void cpuInfoIsTheHardwareLine() throws Exception
	{
		// The expected value is the text after the first colon of the host's first Hardware line,
		// leading space included, or null when there is none. The test therefore follows whatever
		// machine runs it.
		String expected = Files.readAllLines(Paths.get("/proc/cpuinfo"), StandardCharsets.UTF_8).stream()
				.filter(line -> line.contains("Hardware")).map(line -> line.split(":")[1]).findFirst().orElse(null);
		assertEquals(expected, plugin.GetCpuInfo());
	}

	@Test
	public void carrierFollowsTheSimOperator()
	{
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Each pair is a SIM operator code and the label it should give; a code outside the known
		// ones gets the no-carrier label.
		String[][] cases = { { "46007", "中国移动" }, { "46001", "中国联通" }, { "46003", "中国电信" }, { "31026", "无运营商" } };
		for (String[] c : cases)
		{
			shadowOf(telephony).setSimOperator(c[0]);
			// The operator code serves as the assertion message, naming the failing case.
			assertEquals(c[0], c[1], plugin.GetMobileCarrier(activity));
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void networkTypeFollowsTheActiveNetwork()
	{
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi gives "Wifi" whatever the telephony network type is.
		assertEquals("Wifi", plugin.GetNetworkType(activity));

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// On mobile, the label follows TelephonyManager's network type. LTE maps to 4G, while NR
		// is not mapped and falls to the no-service label, as having no active network does.
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("4G", plugin.GetNetworkType(activity));
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
		assertEquals("无服务", plugin.GetNetworkType(activity));

		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("无服务", plugin.GetNetworkType(activity));
	}

	@Test
	public void memoryIsInWholeMegabytes()
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// The extra 5000 bytes show the division truncates: 3 GiB plus 5000 gives 3072, and 1.5
		// GiB plus 5000 gives 1536.
		info.totalMem = 3L * 1024 * 1024 * 1024 + 5000;
		info.availMem = 1536L * 1024 * 1024 + 5000;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

		assertEquals(3072, plugin.GetAndroidSystemMemory(activity));
		assertEquals(1536, plugin.GetAndroidRemianMemory(activity));
		// GetMaxMemory is the VM heap limit in whole megabytes, truncated the same way.
		assertEquals((int) (Runtime.getRuntime().maxMemory() / (1024 * 1024)), plugin.GetMaxMemory(activity));
		// A null context gives -1 for both.
		assertEquals(-1, plugin.GetAndroidSystemMemory(null));
		assertEquals(-1, plugin.GetAndroidRemianMemory(null));
	}
}
