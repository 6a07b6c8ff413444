package unnamed;

/**
 * A position in 24.8 fixed point (pixels << 8).
 */
public final class Point {

    public int x;
    public int y;

    /**
     * With fixed false, x and y are pixels and are shifted into 24.8.
     */
    public Point(int x, int y, boolean fixed) {
        set(x, y, fixed);
    }

    public void set(int x, int y, boolean fixed) {
        this.x = fixed ? x : x << 8;
        this.y = fixed ? y : y << 8;
    }

    /**
     * Puts out at p, pointing from p toward this point; out.distance is the gap between them.
     */
    public void lookAt(Point p, Body out) {
        int dx = x - p.x;
        int dy = y - p.y;
        out.moveTo(p);
        out.setVelocity(dx, dy);
        out.distance = out.power;
    }

    /**
     * Puts out at this point, pointing toward p; out.distance is the gap between them.
     */
    public void directionTo(Point p, Body out) {
        int dx = p.x - x;
        int dy = p.y - y;
        out.moveTo(this);
        out.setVelocity(dx, dy);
        out.distance = out.power;
    }
}
