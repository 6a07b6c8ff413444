package unnamed;

import java.util.Random;

// 整数几何与随机数
public final class Geometry {

    private static final Random random = new Random();
    private static int phase;

    /**
     * A value in 0..n-1; 0 when n is 0 or less.
     */
    public static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }

    /**
     * The distance between two points, in the same 24.8 units as the points.
     */
    public static int distance(Point a, Point b) {
        return length(b.x - a.x, b.y - a.y);
    }

    public static int length(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /**
     * A value in 0..n that swings along a sine wave; each call moves the phase on by a random step.
     */
    public static int wave(int n) {
        phase += 1 + random(7);
        return (int) (n * (1 + Math.sin(phase * 0.7)) / 2);
    }
}
