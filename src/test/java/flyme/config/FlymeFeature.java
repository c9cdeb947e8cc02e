/*
 * Makes code that reads IS_FRINGE_DEVICE see a device with a notch.
 */
package flyme.config;

/** The vendor class that a Meizu device with a notch has, as the tests' device. */
public class FlymeFeature
{
	public static final boolean IS_FRINGE_DEVICE = true;
}
