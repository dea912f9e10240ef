package game.scene;

import java.util.Random;

/** Fixed-point trigonometry and random numbers. */
public final class RandomUtil {

    /** sin of 0..90 degrees in 16.16 fixed point; the ends are exactly 0 and 65536. */
    private static final int[] SINE = {
        0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252, 11380, 12505, 13626, 14742, 15855,
        16962, 18064, 19161, 20252, 21336, 22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753,
        30767, 31772, 32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243, 42126,
        42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461, 50203, 50931, 51643, 52339,
        53020, 53684, 54332, 54963, 55578, 56175, 56756, 57319, 57865, 58393, 58903, 59396, 59870,
        60326, 60764, 61183, 61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332,
        64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526, 65536
    };

    private static final Random random = new Random();

    /** Sine of an angle in whole degrees (any sign), 65536 = 1.0. */
    public static int sin(int degrees) {
        int d = degrees % 360;
        if (d < 0) {
            d += 360;
        }
        if (d <= 90) {
            return SINE[d];
        }
        if (d <= 180) {
            return SINE[180 - d];
        }
        if (d <= 270) {
            return -SINE[d - 180];
        }
        return -SINE[360 - d];
    }

    /** Cosine of an angle in whole degrees (any sign), 65536 = 1.0. */
    public static int cos(int degrees) {
        return sin(degrees % 360 + 90);
    }

    /** Uniform random number from min to max, both included. */
    public static int range(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
