package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OpponentTest {

    private static Point spot(int x, int y) {
        return new Point(Map.originX + x, Map.originY + y, false);
    }

    // The angle between the aim and the line from the cue ball to p.
    private static double off(Body aim, Point p) {
        Point cue = GameScreen.balls[0].body.pos;
        double a = Math.atan2(aim.dy, aim.dx) - Math.atan2(p.y - cue.y, p.x - cue.x);
        return Math.abs(Math.atan2(Math.sin(a), Math.cos(a)));
    }

    // The opponent's turn; rule 1 or 9 gives it that group, 0 leaves the table open.
    private static void opponentToPlay(int rule) {
        Board.rightTurn = true;
        if (rule != 0) {
            Board.rightRule = rule;
            Board.leftRule = 10 - rule;
            Board.ready = true;
        }
        Board.layout(GameScreen.balls);
    }

    @Test
    public void opponentPotsTheStraightBall() throws Exception {
        Table.start(1, 1, 0, 2);
        Table.layout(new int[][] { { 0, 50, 50 }, { 3, 30, 30 } });
        opponentToPlay(0);
        Table.until(0, 4);
        Table.until(0, 3);
        assertTrue(GameScreen.balls[3].finished);
        assertFalse(GameScreen.balls[0].finished);
    }

    @Test
    public void aBlockedPocketIsNotAimedAt() throws Exception {
        Table.start(1, 1, 0, 2);
        // From the cue ball either top pocket takes ball 3, and the top right one is tried
        // first; ball 11 stands between ball 3 and that pocket.
        Table.layout(new int[][] { { 0, 48, 80 }, { 3, 48, 40 }, { 11, 63, 28 } });
        opponentToPlay(1);
        Body aim = new Body();
        aim.set(GameScreen.balls[0].body.pos);
        MoveSolver.stepIdealStrike(GameScreen.balls, aim, 0, Map.aimPoints);
        assertTrue(off(aim, spot(53, 44)) < 0.05);
        Table.layout(new int[][] { { 0, 48, 80 }, { 3, 48, 40 } });
        aim.set(GameScreen.balls[0].body.pos);
        MoveSolver.stepIdealStrike(GameScreen.balls, aim, 0, Map.aimPoints);
        assertTrue(off(aim, spot(43, 44)) < 0.05);
    }

    @Test
    public void ballInHandPlacesTheCueBallBehindAPottableBall() throws Exception {
        Table.start(1, 1, 0, 2);
        Table.layout(new int[][] { { 3, 30, 30 } });
        opponentToPlay(1);
        Ball cue = GameScreen.balls[0];
        assertTrue(MoveSolver.tryMove(GameScreen.balls, Map.aimPoints));
        assertFalse(cue.finished);
        assertEquals(1536, Geometry.distance(cue.body.pos, GameScreen.balls[3].body.pos), 8);
        Body aim = new Body();
        MoveSolver.stepIdealStrike(GameScreen.balls, aim, 0, Map.aimPoints);
        assertTrue(off(aim, GameScreen.balls[3].body.pos) < 0.02);
        assertEquals(0, cue.body.power);
    }

    @Test
    public void noPottableBallLeavesTheCueBallOff() throws Exception {
        Table.start(1, 1, 0, 2);
        // Only the 8 is left, and the table is still open: it may not be played.
        Table.layout(new int[][] { { 8, 30, 30 } });
        opponentToPlay(0);
        assertFalse(MoveSolver.tryMove(GameScreen.balls, Map.aimPoints));
        assertTrue(GameScreen.balls[0].finished);
    }

    @Test
    public void aWholeMatchAgainstTheOpponentEndsInAWinOrALoss() throws Exception {
        Table.start(1, 1, 0, 2);
        // The player's side is aimed by the same solver; the match must be decided in time.
        for (int n = 0; n < 20000 && Table.state() != -1; n++) {
            if (Table.state() == 6 && !Board.rightTurn) {
                Table.frame(Table.FIRE);
                Table.frame(~Table.FIRE);
            } else if (Table.state() == 2 && !Board.rightTurn) {
                MoveSolver.stepIdealStrike(GameScreen.balls, Camera2.cueBody, 0, Map.aimPoints);
                Camera2.cueBody.setSpeed(3, false);
                Table.frames(Table.FIRE, 12);
                Table.frame(~Table.FIRE);
            } else {
                Table.frame(0);
            }
        }
        assertEquals(-1, Table.state());
        assertTrue(Host.subState() == 26 || Host.subState() == 31);
    }
}
