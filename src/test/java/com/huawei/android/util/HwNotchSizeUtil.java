/*
 * Always reports a notch, sized as the pair 120 and 80; the tests expect 80 back from
 * HWGetNotchSize.
 */
package com.huawei.android.util;

/** The vendor class that a Huawei device with a notch has, as the tests' device. */
public class HwNotchSizeUtil
{
	public static boolean hasNotchInScreen()
	{
		return true;
	}

	public static int[] getNotchSize()
	{
		return new int[] { 120, 80 };
	}
}
