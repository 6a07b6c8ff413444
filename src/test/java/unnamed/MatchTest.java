/*
 * Drives one match directly through Table, one frame and key mask at a time. It checks the table's
 * layout, aiming and power, ball motion and pots, free look, cue ball placement, spin, the effects
 * of a hard shot and a puzzle layout. Positions are read back in pixels from the table's top left
 * corner, and the aim is read as the angle of Camera2.cueBody.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class MatchTest {

    /**
     * Drops the 8 fraction bits of 24.8 and subtracts the table origin, giving whole pixels on the
     * table.
     */
    private static int px(Ball b) {
        return (b.body.pos.x >> 8) - Map.originX;
    }

    private static int py(Ball b) {
        return (b.body.pos.y >> 8) - Map.originY;
    }

    private static double angle() {
        return Math.atan2(Camera2.cueBody.dy, Camera2.cueBody.dx);
    }

    @Test
    public void matchLoadsTheTableAndTourEndsInAiming() throws Exception {
        Table.start(1, 1, 0, 2);
        assertEquals(2, Table.state());
        assertEquals(94, Map.width);
        assertEquals(173, Map.height);
        // Since - binds before >>, this centres the table; on the 128 px screen (128 - 94) >> 1 is
        // 17.
        assertEquals(GameScreen2.screenWidth - 94 >> 1, Map.originX);
        assertEquals(16, GameScreen.balls.length);
        assertEquals(48, px(GameScreen.balls[0]));
        assertEquals(125, py(GameScreen.balls[0]));
        assertEquals(50, py(GameScreen.balls[1]));
    }

    @Test
    public void aMissingTableArchiveGivesNoImageAndTheNextReadStillWorks() throws Exception {
        Table.start(1, 1, 0, 2);
        // There is no r9: no image rather than an index error, and r0 is read afresh after it.
        assertNull(ResourceLoader.loadImage(9 << 16));
        assertNotNull(ResourceLoader.loadImage(0));
    }

    @Test
    public void aimTurnsFasterWhileHeldAndPowerSwingsThenTheCueBallLeavesAlongTheAim() throws Exception {
        Table.start(1, 1, 0, 2);
        double a = angle();
        Table.frame(Table.RIGHT);
        double first = Math.abs(angle() - a);
        Table.frames(Table.RIGHT, 10);
        a = angle();
        Table.frame(Table.RIGHT);
        // The first turning step is compared with one taken after ten more held frames, which must
        // be over five times larger.
        assertTrue(first > 0 && Math.abs(angle() - a) > 5 * first);
        Table.frame(~Table.RIGHT);
        Table.frames(Table.FIRE, 10);
        Field power = Table.field("power");
        // Ten frames of FIRE charge the power to exactly 1000.
        assertEquals(1000, power.getInt(null));
        int top = 0;
        for (int i = 0; i < 30; i++) {
            Table.frame(Table.FIRE);
            top = Math.max(top, power.getInt(null));
        }
        // Over 30 more frames the power peaks at or just above maxSpeed, by less than 100, and has
        // dropped again by the end.
        assertTrue(top >= GameScreen.maxSpeed && top < GameScreen.maxSpeed + 100);
        assertTrue(power.getInt(null) < top);
        double aim = angle();
        Table.frame(~Table.FIRE);
        Table.until(0, 1);
        Body cue = GameScreen.balls[0].body;
        assertTrue(GameScreen.balls[0].inPlay);
        // The cue ball must leave within 0.02 rad of the aim held at release.
        assertEquals(aim, Math.atan2(cue.dy, cue.dx), 0.02);
    }

    @Test
    public void ballsShareMomentumStopAndDropIntoPockets() throws Exception {
        Table.start(1, 1, 0, 2);
        Table.layout(new int[][] { { 0, 48, 125 }, { 1, 48, 100 }, { 2, 30, 30 } });
        Table.shoot(48, 100, 6);
        Ball cue = GameScreen.balls[0];
        Ball one = GameScreen.balls[1];
        // Ball 1 carries on up past y 60 while the cue ball stays below y 90, and neither is still
        // in play.
        assertTrue(py(one) < 60);
        assertTrue(py(cue) > 90);
        assertFalse(cue.inPlay || one.inPlay);
        // Ball 2 sits on the line from the cue ball to the top left pocket.
        Table.layout(new int[][] { { 0, 40, 40 }, { 2, 30, 30 } });
        // The turn is set back to the left side, and the match is run on to state 2 before the
        // second shot.
        Board.rightTurn = false;
        Table.until(0, 2);
        Table.shoot(16, 16, 10);
        Table.frames(0, 8);
        Ball two = GameScreen.balls[2];
        assertTrue(two.finished);
        assertEquals(-1, two.dropPocket);
        assertFalse(cue.finished);
    }

    @Test
    public void hashShowsNumbersAndZeroLooksAroundTheTable() throws Exception {
        Table.start(1, 1, 0, 2);
        Field numbers = Table.field("showNumbers");
        Table.frame(Table.HASH);
        assertTrue(numbers.getBoolean(null));
        Table.frame(~Table.HASH);
        assertFalse(numbers.getBoolean(null));
        Table.frame(Table.KEY0);
        assertEquals(5, Table.state());
        int top = Map.originY;
        // The table moves 4 px a frame until its edge has come in.
        Table.frames(Table.UP, 40);
        // 40 frames at 4 px a frame is 160 px, more than the travel needed, so originY ends within
        // one step of 0.
        assertTrue(Map.originY >= 0 && Map.originY < 4 && Map.originY > top);
        Table.frames(Table.DOWN, 40);
        // On the 160 px screen this is 160 - 173 = -13, and the table stops less than one 4 px
        // step past it.
        int bottom = GameScreen2.screenHeight - Map.height;
        assertTrue(Map.originY <= bottom && Map.originY > bottom - 4);
        assertEquals(GameScreen2.screenWidth - 94 >> 1, Map.originX);
        Table.frame(~Table.DOWN);
        Table.frame(Table.KEY0);
        assertEquals(2, Table.state());
    }

    @Test
    public void placementMovesTheCueBallUntilItTouchesSomething() throws Exception {
        // Two players: the first pots the cue ball, the second places it.
        Table.start(1, 1, 3, 3);
        Table.layout(new int[][] { { 0, 24, 24 }, { 2, 17, 40 }, { 5, 60, 100 } });
        Table.shoot(16, 16, 8);
        Table.until(0, 6);
        Table.frame(0);
        assertTrue(Board.rightTurn);
        Ball cue = GameScreen.balls[0];
        assertFalse(cue.finished);
        // The cue ball is put 26 px right of ball 2 and 6 px below it. Sliding left, it must stop
        // between x 16 and 21 on that row.
        cue.body.moveTo(new Point(Map.originX + 43, Map.originY + 46, false));
        Table.frames(Table.LEFT, 200);
        assertTrue(px(cue) >= 16 && px(cue) <= 21);
        assertEquals(46, py(cue));
        Table.frame(~Table.LEFT);
        Table.frames(Table.UP, 200);
        // Moving up from 6 px below ball 2, the cue ball must stop before coming closer than 1536,
        // the 6 px touching distance.
        assertTrue(py(cue) > 40 && Geometry.distance(cue.body.pos, GameScreen.balls[2].body.pos) >= 1536);
        Table.frame(~Table.UP);
        Table.frame(Table.FIRE);
        Table.frame(~Table.FIRE);
        assertEquals(2, Table.state());
    }

    /**
     * Full spin, then a shot straight at ball 1 charged for hold frames. The cue ball stays on the
     * table and stops in time; returns its least and greatest y during the roll.
     */
    private static int[] spinShot(int direction, int hold) throws Exception {
        Table.start(1, 1, 0, 2);
        // The cue ball starts 30 px straight below ball 1.
        Table.layout(new int[][] { { 0, 48, 140 }, { 1, 48, 110 } });
        Table.frame(Table.STAR);
        Table.frame(~Table.STAR);
        assertEquals(10, Table.state());
        Table.frames(direction, 5);
        Table.frame(~Table.FIRE);
        assertEquals(2, Table.state());
        // This aims straight up, -768 being 3 px in 24.8.
        Camera2.cueBody.setVelocity(0, -768);
        Table.frames(Table.FIRE, hold);
        Table.frame(~Table.FIRE);
        int[] range = {140, 140};
        for (int n = 0; Table.state() != 3; n++) {
            assertTrue(n < 200);
            Table.frame(0);
            int y = py(GameScreen.balls[0]);
            // 16 px is kept clear at each end of the table, so the cue ball never passes the
            // cushions' bounds.
            assertTrue("y " + y, y >= 16 && y <= Map.height - 17);
            range[0] = Math.min(range[0], y);
            range[1] = Math.max(range[1], y);
        }
        return range;
    }

    @Test
    public void topSpinFollowsThroughBackSpinDrawsBackAndTheCushionsHoldTheCueBall() throws Exception {
        // Without spin the cue ball stops where it meets ball 1, at y 116.
        assertTrue(spinShot(Table.UP, 6)[0] < 100);
        // Back spin has to carry the cue ball back past its start at y 140. The 15-frame shots
        // below only check the bounds that spinShot asserts.
        assertTrue(spinShot(Table.DOWN, 6)[1] > 145);
        spinShot(Table.UP, 15);
        spinShot(Table.DOWN, 15);
    }

    @Test
    public void aPressOfZeroHoweverLongSwitchesFreeLookOnce() throws Exception {
        ModeTest.modes(0);
        // The match an earlier test drove is dropped, as leaving it through the menus does.
        GameScreen.reset();
        Host.key(Host.FIRE);
        MatchResultTest.enterMatch();
        Host.set("paused", Boolean.FALSE);
        // The key is held for 2 frames and then for 3; each press must still switch just once, to
        // state 5 and back to 2.
        for (int held = 2; held <= 3; held++) {
            Host.press('0');
            Host.waitFrames(held);
            Host.release('0');
            Host.waitFrames(2);
            assertEquals(5, Table.state());
            Host.press('0');
            Host.waitFrames(held);
            Host.release('0');
            Host.waitFrames(2);
            assertEquals(2, Table.state());
        }
        ModeTest.leaveToMenu();
    }

    @Test
    public void hardShotShakesAndFastBallsLeaveParticles() throws Exception {
        Table.start(1, 1, 0, 2);
        Table.frames(Table.FIRE, 22);
        Table.frame(~Table.FIRE);
        Table.until(0, 1);
        // After 22 frames of charge, the shake phase must have moved off -4.
        assertTrue(ComboEffect.shakePhase != -4);
        Table.frames(0, 5);
        // particleCount is private, so it is read by reflection.
        Field count = ComboEffect.class.getDeclaredField("particleCount");
        count.setAccessible(true);
        assertTrue(count.getInt(null) > 0);
    }

    @Test
    public void puzzleLayoutPutsItsBallsWhereTheTableSays() throws Exception {
        Table.start(2, 3, 2, 2);
        Ball[] balls = GameScreen.balls;
        assertEquals(64, px(balls[0]));
        assertEquals(77, py(balls[0]));
        assertEquals(18, px(balls[3]));
        assertEquals(147, py(balls[3]));
        assertEquals(87, py(balls[4]));
        int onTable = 0;
        for (int i = 0; i < balls.length; i++) {
            onTable += balls[i].finished ? 0 : 1;
        }
        // Only three balls are unfinished in this puzzle's layout.
        assertEquals(3, onTable);
    }
}

