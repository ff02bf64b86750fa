/*
 * Small static helpers for starting text and picking a scaled random value.
 */
package y4;

import java.util.Random;

/** Text helpers. */
public final class TextBuilder {

    /** A builder starting with the text. */
    public static StringBuilder text(String start) {
        return new StringBuilder(start);
    }

    /** A random value between the two bounds, times scale, rounded. */
    public static float randomBetween(float a, float b, int scale) {
        float low = Math.min(a, b);
        // nextFloat lies in [0, 1), so the value before scaling runs from the lower bound toward
        // the upper one. Example: a 2, b 1, scale 10, nextFloat 0.5 gives (1 + 0.5) * 10 = 15.
        // Math.round returns an int, which is widened back to float.
        return Math.round((low + new Random().nextFloat() * Math.abs(b - a)) * scale);
    }
}
