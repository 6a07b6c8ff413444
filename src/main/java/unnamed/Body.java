package unnamed;

/**
 * One moving point: pos and the velocity (dx, dy) per frame, all in
 * 24.8 fixed point. next is where the current frame's move ends, pos + (dx, dy),
 * unless resolve or advance(n, true) set it otherwise or addVelocity changed the velocity since.
 * power is the speed |(dx, dy)|.
 */
public final class Body {

    public final Point pos = new Point(0, 0, true);
    public final Point next = new Point(0, 0, true);
    public int dx;
    public int dy;
    public int power;
    public int distance;

    public void setVelocity(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
        power = getSpeed();
        next.x = pos.x + dx;
        next.y = pos.y + dy;
    }

    /**
     * Changes the velocity from the next frame on; next, this frame's move already checked
     * against the table, stays.
     */
    public void addVelocity(int dx, int dy) {
        this.dx += dx;
        this.dy += dy;
        power = getSpeed();
    }

    public int getSpeed() {
        return Geometry.length(dx, dy);
    }

    public void copyFrom(Body body) {
        pos.x = body.pos.x;
        pos.y = body.pos.y;
        next.x = body.next.x;
        next.y = body.next.y;
        dx = body.dx;
        dy = body.dy;
        power = body.power;
        distance = body.distance;
    }

    /**
     * Moves to p and keeps the velocity.
     */
    public void set(Point p) {
        pos.x = p.x;
        pos.y = p.y;
        setVelocity(dx, dy);
    }

    /**
     * Moves to p; next is p too.
     */
    public void moveTo(Point p) {
        int x = p.x;
        int y = p.y;
        pos.x = x;
        pos.y = y;
        next.x = x;
        next.y = y;
    }

    /**
     * Scales the velocity to the given speed, in 24.8 with fixed true or in pixels otherwise. A
     * body at rest has no direction and stays at rest.
     */
    public void setSpeed(int speed, boolean fixed) {
        int length = getSpeed();
        if (length == 0) {
            return;
        }
        if (!fixed) {
            speed <<= 8;
        }
        setVelocity((int) ((long) dx * speed / length), (int) ((long) dy * speed / length));
    }

    /**
     * The direction as a vector of length 256.
     */
    public void normalize() {
        setSpeed(256, true);
    }

    public void resolve() {
        next.x = pos.x;
        next.y = pos.y;
    }

    /**
     * With back true, next is set the given 24.8 distance behind pos, against the direction. With
     * back false, the body moves on at the given speed in pixels per frame.
     */
    public void advance(int amount, boolean back) {
        if (!back) {
            setSpeed(amount, false);
            return;
        }
        int length = getSpeed();
        if (length == 0) {
            return;
        }
        next.x = pos.x - (int) ((long) dx * amount / length);
        next.y = pos.y - (int) ((long) dy * amount / length);
    }

    /**
     * Stands at from, pointing toward to; distance is set to the given value.
     */
    public void copy(Point from, Point to, int distance) {
        from.directionTo(to, this);
        this.distance = distance;
    }
}
