// Stand-in for android.util.FloatMath, dropped from the SDK after API 22: sqrt hands on to Math.sqrt.
package android.util;

public class FloatMath {

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
