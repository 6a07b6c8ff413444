package unnamed;

/**
 * Scrolls the table: the intro tour and the shot follow (centerOn), free look (the scroll keys,
 * whose bounce GameScreen state 5 runs) and the shake (scroll).
 */
public final class Camera {

    // Free-look speed in pixels per frame.
    private static final int STEP = 4;
    public static int scrollX;
    public static int scrollY;
    public static int moveState;
    public static boolean bouncedX;
    public static boolean bouncedY;
    public static boolean bouncingX;
    public static boolean bouncingY;
    public static int bounceX;
    public static int bounceY;
    public static int offsetX;
    public static int offsetY;
    public static int minX;
    public static int maxY;

    // Left and up look that way, so the table moves right or down.
    public static void scrollLeft() {
        scrollX = STEP;
        start();
    }

    public static void scrollRight() {
        scrollX = -STEP;
        start();
    }

    public static void scrollUp() {
        scrollY = STEP;
        start();
    }

    public static void scrollDown() {
        scrollY = -STEP;
        start();
    }

    private static void start() {
        if (moveState == 0) {
            moveState = 1;
        }
    }

    /**
     * Brings p toward the screen centre by 1/divisor of the gap each frame, or at once with snap.
     * A table side longer than the screen never pulls in past the screen edges; a shorter one
     * stays centred.
     */
    public static void centerOn(Point p, int divisor, boolean snap) {
        int x = toward(GameScreen2.centerX - (p.x >> 8), divisor, snap, Map.originX, Map.width, GameScreen2.screenWidth);
        int y = toward(GameScreen2.centerY - (p.y >> 8), divisor, snap, Map.originY, Map.height, GameScreen2.screenHeight);
        scroll(x, y, GameScreen2.centerX, GameScreen2.centerY);
    }

    private static int toward(int gap, int divisor, boolean snap, int origin, int size, int view) {
        int step = snap ? gap : gap / divisor;
        if (step == 0 && gap != 0) {
            step = gap > 0 ? 1 : -1;
        }
        int goal = origin + step;
        if (size <= view) {
            goal = view - size >> 1;
        } else if (goal > 0) {
            goal = 0;
        } else if (goal < view - size) {
            goal = view - size;
        }
        return goal - origin;
    }

    /**
     * Moves the table, the balls, the extras, the particles and the cue by (dx, dy) pixels.
     */
    public static void scroll(int dx, int dy, int centerX, int centerY) {
        if (dx == 0 && dy == 0) {
            return;
        }
        Map.setPosition(dx, dy);
        for (int i = 0; GameScreen.balls != null && i < GameScreen.balls.length; i++) {
            GameScreen.balls[i].shift(dx, dy, true);
        }
        for (int i = 0; i < GameScreen.extraCount; i++) {
            GameScreen.extras[i].shift(dx, dy, true);
        }
        ComboEffect.moveParticles(dx, dy);
        Camera2.cueBody.pos.x += dx << 8;
        Camera2.cueBody.pos.y += dy << 8;
        Camera2.cueBody.resolve();
    }
}
