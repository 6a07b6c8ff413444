/*
 * Checks the ball physics one step at a time, on balls placed in whole pixels and given 24.8
 * speeds, where 1024 is 4 px a frame. It covers the cost of reaching a ball, cushion or pocket (a
 * share of the move, in 256ths), the move by that share, and the new speeds after contact. Each
 * test builds its own balls and walls, so none needs a running match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollisionTest {

    /**
     * The position is in pixels, and Point shifts it into 24.8; dx and dy are already 24.8.
     */
    private static Ball ball(int number, int x, int y, int dx, int dy) {
        Ball b = new Ball(number, new Point(x, y, false));
        b.body.setVelocity(dx, dy);
        return b;
    }

    @Test
    public void headOnHitPassesAllTheSpeed() {
        Ball cue = ball(0, 10, 10, 1024, 0);
        Ball red = ball(3, 18, 10, 0, 0);
        int cost = Navigator.getPathCost(cue, red);
        assertEquals(128, cost); // 2 px of the 4 px move close the 8 px gap to 6 px
        cue.moveToShare(cost);
        // After the move the two balls touch along the x axis, so all of the speed goes across to
        // red and the cue ball stops dead.
        Navigator.collide(cue, red, 0);
        assertEquals(0, cue.body.dx);
        assertEquals(1024, red.body.dx);
        assertEquals(0, red.body.dy);
    }

    @Test
    public void glancingHitSplitsAtRightAngles() {
        Ball cue = ball(0, 10, 10, 1024, 0);
        Ball red = ball(3, 16, 13, 0, 0); // touching at 45 degrees off the line
        // 1086 is 1536 / 1.414, so red sits exactly 1536 away, which is 6 px in 24.8 and the
        // touching distance of the head-on case.
        red.body.moveTo(new Point(10 * 256 + 1086, 10 * 256 + 1086, true));
        Navigator.collide(cue, red, 0);
        long dot = (long) cue.body.dx * red.body.dx + (long) cue.body.dy * red.body.dy;
        assertTrue(Math.abs(dot) < 1024 * 4);
        // The line of centres runs at 45 degrees, so red takes the part of the 1024 that lies
        // along it, as 512 each way, and the cue ball keeps 512, -512 across it.
        assertEquals(512, red.body.dx, 2);
        assertEquals(512, red.body.dy, 2);
        assertEquals(512, cue.body.dx, 2);
        assertEquals(-512, cue.body.dy, 2);
    }

    @Test
    public void missesAndPartingBallsCostNothing() {
        Ball cue = ball(0, 10, 10, 1024, 0);
        // The first ball is 10 px to the side, beyond the 6 px contact reach; the second is behind
        // the cue ball, which moves away from it.
        assertEquals(Integer.MAX_VALUE, Navigator.getPathCost(cue, ball(3, 18, 20, 0, 0)));
        assertEquals(Integer.MAX_VALUE, Navigator.getPathCost(cue, ball(3, 4, 10, 0, 0)));
    }

    @Test
    public void cushionReflectsAndSlows() {
        Battler wall = new Battler(new Point(0, 20, false), 0, 1);
        wall.body.next.set(50 << 8, 20 << 8, true);
        Ball b = ball(1, 10, 15, 600, 1200);
        int cost = Navigator.targetCost(b, wall);
        assertEquals(109, cost); // 2 px to the 3 px margin out of a 4.7 px fall
        b.moveToShare(cost);
        Navigator.reflect(b, wall, 1);
        // Both parts come out at five sixths, 600 to 500 and 1200 to 1000, with dy turned back off
        // the cushion.
        assertEquals(500, b.body.dx);
        assertEquals(-1000, b.body.dy);
    }

    @Test
    public void cornerBouncesAlongTheLineToTheBall() {
        Battler[] walls = new Battler[4];
        int[][] p = { { 0, 20 }, { 20, 20 }, { 20, 0 }, { 20, 0 } };
        for (int i = 0; i < 4; i++) {
            walls[i] = new Battler(new Point(p[i][0], p[i][1], false), 0, 1);
        }
        for (int i = 0; i < 3; i++) {
            walls[i].body.next.set(p[i + 1][0] << 8, p[i + 1][1] << 8, true);
        }
        // Heading straight at the outer corner (20, 20), past both segment ends.
        Ball b = ball(1, 25, 25, -1024, -1024);
        int hit = Navigator.scanSegment(walls, b, 0, 3, 768, true);
        assertEquals(1 << 8, hit);
        b.body.pos.directionTo(walls[0].body.next, Navigator.tempVec2);
        b.moveToShare(Navigator.pointCost(b, Navigator.tempVec2));
        Navigator.reflect(b, walls[0], 5);
        assertTrue(b.body.dx > 0 && b.body.dy > 0);
        assertEquals(b.body.dx, b.body.dy, 1);
    }

    @Test
    public void pocketCapturesWithinItsRadiusOnly() {
        Battler pocket = new Battler(new Point(50, 50, false), 1920, 3);
        assertEquals(0, Navigator.targetCost(ball(2, 45, 50, 512, 0), pocket));
        assertTrue(Navigator.targetCost(ball(2, 40, 50, 1024, 0), pocket) < 256);
        assertEquals(Integer.MAX_VALUE, Navigator.targetCost(ball(2, 40, 59, 1024, 0), pocket));
    }

    @Test
    public void rollingBallSlowsAndStops() {
        Ball b = ball(1, 10, 10, 2304, 0);
        int frames = 0;
        // 2304 is 9 px a frame; the 1000-frame cap makes a ball that never stops fail the test
        // rather than hang it.
        while (b.body.power > 0 && frames < 1000) {
            b.update();
            frames++;
        }
        assertTrue(frames > 20 && frames < 200);
        assertEquals(0, b.body.dx);
    }
}
