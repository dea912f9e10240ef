package game.scene;

/** SKELETON: fixed-point trigonometry and random numbers. */
public final class RandomUtil {

    public static int sin(int degrees) {
        return 0;
    }

    public static int cos(int degrees) {
        return 65536;
    }

    public static int range(int min, int max) {
        return min;
    }
}
