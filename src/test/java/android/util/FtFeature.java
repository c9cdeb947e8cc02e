/*
 * Reports support only for masks that include the NOTCH bit, so a query for that bit answers true.
 */
package android.util;

/** The vendor class that a Vivo device with a notch has, as the tests' device. */
public class FtFeature
{
	private static final int NOTCH = 0x00000020;

	public static boolean isFeatureSupport(int mask)
	{
		return (mask & NOTCH) != 0;
	}
}
