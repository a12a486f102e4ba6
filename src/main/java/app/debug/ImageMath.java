/*
 * Small numeric helpers: a time-seeded shared Random, a lowercase hex digit table, a point
 * transform and power-of-two rounding.
 */
package app.debug;

import java.util.Random;

public abstract class ImageMath {
    public static Random random = new Random(System.currentTimeMillis());
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    // Transforms the point vec3 (w forced to 1) by a column-major 4x4 matrix
    public static void multiplyVector(float[] result, float[] matrix, float[] vec3) {
        // Writes into the caller's array, so vec3 needs at least four elements and its fourth is
        // overwritten.
        vec3[3] = 1.0f;
        result[0] = (matrix[0] * vec3[0]) + (matrix[4] * vec3[1]) + (matrix[8] * vec3[2]) + (matrix[12] * vec3[3]);
        result[1] = (matrix[1] * vec3[0]) + (matrix[5] * vec3[1]) + (matrix[9] * vec3[2]) + (matrix[13] * vec3[3]);
        result[2] = (matrix[2] * vec3[0]) + (matrix[6] * vec3[1]) + (matrix[10] * vec3[2]) + (matrix[14] * vec3[3]);
    }


    public static int cachedPowerOfTwo = -1;

    // Rounds up to the next power of two
    public static int nextPowerOfTwo(int value) {
        // Subtracting one first keeps exact powers unchanged: 64 gives 64, while 100 becomes 99,
        // smears to 127 and returns 128. Zero returns 0, and values above 2^30 overflow to
        // Integer.MIN_VALUE.
        int power = value - 1;
        power |= power >> 1;
        power |= power >> 2;
        power |= power >> 4;
        power |= power >> 8;
        power |= power >> 16;
        return power + 1;
    }

}
