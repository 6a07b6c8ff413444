package unnamed;

/**
 * Collision search and response. A cost is the share of the ball's move this frame (0..256) after
 * which it first touches something, or Integer.MAX_VALUE when it touches nothing this frame.
 */
public final class Navigator {

    private static final int NONE = Integer.MAX_VALUE;
    /**
     * The kind of event resolveCollisions picked: 0 ball, 1 wall segment, 2 round border, 3
     * pocket, 4 extra, 5 wall point, -1 nothing.
     */
    public static int hitKind = -1;
    public static Body tempVec = new Body();
    public static Body tempVec2 = new Body();
    public static Point tempPoint = new Point(0, 0, true);

    /**
     * The cost of the ball touching another ball (or any round body). On a touch, the ball's power
     * is set to the distance it travels before it.
     */
    public static int getPathCost(Ball ball, Battler other) {
        return touchCost(ball, other.body.pos, ball.radius + other.radius);
    }

    // When does the ball's centre, moving along (dx, dy), come within reach of c while closing in?
    private static int touchCost(Ball ball, Point c, int reach) {
        Body b = ball.body;
        double rx = b.pos.x - c.x;
        double ry = b.pos.y - c.y;
        double closing = rx * b.dx + ry * b.dy;
        // A graze that closes in by less than one unit a frame is no contact.
        if (closing > -Math.sqrt(rx * rx + ry * ry)) {
            return NONE;
        }
        double speed2 = (double) b.dx * b.dx + (double) b.dy * b.dy;
        double gap = rx * rx + ry * ry - (double) reach * reach;
        double t = 0;
        if (gap > 0) {
            double disc = closing * closing - speed2 * gap;
            if (disc < 0) {
                return NONE;
            }
            t = (-closing - Math.sqrt(disc)) / speed2;
            if (t > 1) {
                return NONE;
            }
        }
        b.power = (int) (t * Math.sqrt(speed2));
        return (int) (t * 256);
    }

    /**
     * Equal masses: the two velocity parts along the line of centres are exchanged.
     */
    public static void collide(Ball ball, Ball other, int mode) {
        Body a = ball.body;
        Body b = other.body;
        double nx = b.pos.x - a.pos.x;
        double ny = b.pos.y - a.pos.y;
        double length = Math.sqrt(nx * nx + ny * ny);
        if (length == 0) {
            return;
        }
        nx /= length;
        ny /= length;
        double along = (a.dx - b.dx) * nx + (a.dy - b.dy) * ny;
        if (along <= 0) {
            return;
        }
        int ex = (int) Math.floor(along * nx + 0.5);
        int ey = (int) Math.floor(along * ny + 0.5);
        a.setVelocity(a.dx - ex, a.dy - ey);
        b.setVelocity(b.dx + ex, b.dy + ey);
    }

    /**
     * Looks at the wall segments from..to-1 (each from its point to its next) and, with corners,
     * at the points where they end. Returns the cheapest: a segment index, ((index + 1) << 8) for
     * the end point of segment index, or -1 for nothing.
     */
    public static int scanSegment(Battler[] walls, Ball ball, int from, int to, int margin, boolean corners) {
        int best = NONE;
        int hit = -1;
        for (int k = from; k < to; k++) {
            int cost = segmentCost(ball, walls[k].body, margin);
            if (cost < best) {
                best = cost;
                hit = k;
            }
            if (corners && (cost = touchCost(ball, walls[k].body.next, margin)) < best) {
                best = cost;
                hit = k + 1 << 8;
            }
        }
        return hit;
    }

    // When does the ball's centre come within margin of the segment wall.pos-wall.next?
    private static int segmentCost(Ball ball, Body wall, int margin) {
        Body b = ball.body;
        double ex = wall.next.x - wall.pos.x;
        double ey = wall.next.y - wall.pos.y;
        double length = Math.sqrt(ex * ex + ey * ey);
        if (length == 0) {
            return NONE;
        }
        ex /= length;
        ey /= length;
        double side = (b.pos.x - wall.pos.x) * ey - (b.pos.y - wall.pos.y) * ex;
        double closing = b.dx * ey - b.dy * ex;
        if (side < 0) {
            side = -side;
            closing = -closing;
        }
        if (closing > -1) {
            return NONE;
        }
        double t = side <= margin ? 0 : (side - margin) / -closing;
        if (t > 1) {
            return NONE;
        }
        double along = (b.pos.x + b.dx * t - wall.pos.x) * ex + (b.pos.y + b.dy * t - wall.pos.y) * ey;
        if (along < 0 || along > length) {
            return NONE;
        }
        b.power = (int) (t * b.getSpeed());
        return (int) (t * 256);
    }

    /**
     * The cost of reaching a wall segment (kind 1), or of the centre coming within the radius of a
     * pocket, aim point or other round target.
     */
    public static int targetCost(Ball ball, Battler target) {
        if (target.kind == 1) {
            return segmentCost(ball, target.body, Map.wallMargin);
        }
        return touchCost(ball, target.body.pos, target.radius);
    }

    /**
     * The cost of touching the point at the end of the vector (a wall point).
     */
    public static int pointCost(Ball ball, Body vector) {
        tempPoint.set(vector.pos.x + vector.dx, vector.pos.y + vector.dy, true);
        return touchCost(ball, tempPoint, ball.radius);
    }

    /**
     * Bounces the ball off a wall segment (kind 1) or off a point (kind 5, the wall's next); the
     * cushion takes a sixth of the speed.
     */
    public static void reflect(Ball ball, Battler wall, int kind) {
        double nx;
        double ny;
        if (kind == 1) {
            nx = wall.body.next.y - wall.body.pos.y;
            ny = -(wall.body.next.x - wall.body.pos.x);
        } else {
            nx = ball.body.pos.x - wall.body.next.x;
            ny = ball.body.pos.y - wall.body.next.y;
        }
        bounce(ball, nx, ny);
    }

    /**
     * Bounces the ball off a round border; the path points from its centre toward the ball.
     */
    public static void reflectEdge(Ball ball, Body path, int mode) {
        bounce(ball, path.dx, path.dy);
    }

    private static void bounce(Ball ball, double nx, double ny) {
        Body b = ball.body;
        double length = Math.sqrt(nx * nx + ny * ny);
        if (length == 0) {
            return;
        }
        nx /= length;
        ny /= length;
        double along = b.dx * nx + b.dy * ny;
        double vx = (b.dx - 2 * along * nx) * 5 / 6;
        double vy = (b.dy - 2 * along * ny) * 5 / 6;
        b.setVelocity((int) vx, (int) vy);
    }

    /**
     * The cost of the ball reaching a round border of the given radius about centre from inside.
     */
    public static int borderCost(Ball ball, Point centre, int radius) {
        Body b = ball.body;
        double rx = b.pos.x - centre.x;
        double ry = b.pos.y - centre.y;
        double speed2 = (double) b.dx * b.dx + (double) b.dy * b.dy;
        double reach = radius - ball.radius;
        double opening = rx * b.dx + ry * b.dy;
        if (speed2 == 0 || reach <= 0) {
            return NONE;
        }
        double disc = opening * opening - speed2 * (rx * rx + ry * ry - reach * reach);
        if (disc < 0) {
            return NONE;
        }
        double t = (-opening + Math.sqrt(disc)) / speed2;
        if (t < 0 || t > 1) {
            return NONE;
        }
        return (int) (t * 256);
    }

    /**
     * The cost of the ball's first touch of the table's cushions: their segments or the points
     * where they meet.
     */
    public static int wallCost(Ball ball) {
        int best = NONE;
        for (int w = 0; w < Map.wallBodies.length; w += 4) {
            int wall = scanSegment(Map.wallBodies, ball, w, w + 3, Map.wallMargin, true);
            int cost = NONE;
            if (wall > Map.wallBodies.length) {
                ball.body.pos.directionTo(Map.wallBodies[(wall >> 8) - 1].body.next, tempVec2);
                cost = pointCost(ball, tempVec2);
            } else if (wall >= 0) {
                cost = targetCost(ball, Map.wallBodies[wall]);
            }
            best = Math.min(best, cost);
        }
        return best;
    }

    public static Battler findTarget(Ball ball, int steps, Battler[] targets) {
        return findTarget(ball, steps, true, targets);
    }

    /**
     * A probe: the ball runs straight on at its velocity, without friction, for up to steps
     * frames, and the first thing it touches is returned. A ball it touches is struck (both
     * velocities change as in collide) and marked probing; a target (with aims) is returned as
     * reached; a cushion, a start off the cloth or nothing gives null.
     */
    public static Battler findTarget(Ball ball, int steps, boolean aims, Battler[] targets) {
        Body b = ball.body;
        int x = (b.pos.x >> 8) - Map.originX;
        int y = (b.pos.y >> 8) - Map.originY;
        if (x < Map.clothLeft || x > Map.clothRight || y < Map.clothTop || y > Map.clothBottom) {
            return null;
        }
        Ball[] balls = GameScreen.balls;
        while (--steps >= 0) {
            int best = NONE;
            Battler hit = null;
            for (int i = 0; i < balls.length; i++) {
                int cost;
                if (balls[i] != ball && !balls[i].finished && (cost = getPathCost(ball, balls[i])) < best) {
                    best = cost;
                    hit = balls[i];
                }
            }
            for (int i = 0; aims && i < targets.length; i++) {
                int cost;
                if ((cost = targetCost(ball, targets[i])) < best) {
                    best = cost;
                    hit = targets[i];
                }
            }
            int wall = wallCost(ball);
            if (wall < best) {
                best = wall;
                hit = null;
            }
            if (best == NONE) {
                b.set(b.next);
                continue;
            }
            ball.moveToShare(best);
            if (hit instanceof Ball) {
                collide(ball, (Ball) hit, 0);
                hit.probing = true;
            }
            return hit;
        }
        return null;
    }
}
