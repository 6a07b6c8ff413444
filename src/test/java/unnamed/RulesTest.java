/*
 * Plays whole shots on a laid-out table and checks the rulings: group assignment, first-contact
 * and no-contact fouls, the scratch, losing or winning on the 8, the versus marker and name label,
 * the combo banner, and mode 0, where the 9 wins. start() returns to the main menu before starting
 * a table, and pot() lays out a straight shot at the top left pocket. result() steps update, state
 * change and render until the match gives way to a result screen. Substates checked: 2 after a
 * legal pot or a clean miss, 6 after a foul, 26 on a win and 31 on a loss.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Rules and turns through whole shots: groups, the 8, first-contact fouls, the scratch, the turn
 * marker and versus labels, the combo banner, mode 0.
 */
public class RulesTest {

    static void start(int playMode, int mode) throws Exception {
        MenuTest.menu(0);
        Table.start(1, 1, playMode, mode);
    }

    /**
     * Cue ball at (40, 40), ball first at (30, 30) on the line to the top left pocket, the others
     * listed parked along the bottom cushion; the shot goes at the pocket.
     */
    static void pot(int first, int... parked) throws Exception {
        // Two fixed spots, plus one per parked ball, 12 apart along y 150 from x 20; three parked
        // balls sit at x 20, 32 and 44.
        int[][] spots = new int[parked.length + 2][];
        spots[0] = new int[] { 0, 40, 40 };
        spots[1] = new int[] { first, 30, 30 };
        for (int i = 0; i < parked.length; i++) {
            spots[i + 2] = new int[] { parked[i], 20 + 12 * i, 150 };
        }
        Table.layout(spots);
        // Aimed at (16, 16), on the line from the cue ball through the first ball toward the
        // pocket.
        Table.shoot(16, 16, 10);
    }

    static int subState() throws Exception {
        return Table.field("subState").getInt(null);
    }

    /**
     * Plays frames until the match hands over to a result screen; returns its subState.
     */
    static int result() throws Exception {
        Image image = Image.createImage(GameScreen2.screenWidth, GameScreen2.screenHeight);
        // The run is capped at 3000 frames. Null balls marks the handover, which must be state 16.
        for (int n = 0; n < 3000; n++) {
            GameScreen.update(0);
            if (GameScreen.balls == null) {
                assertEquals(16, Host.state());
                return Host.subState();
            }
            // Pending state changes are applied and every frame is drawn offscreen, so rendering
            // runs alongside updates.
            if (GameScreen.nextState != -1) {
                GameScreen.applyNextState();
            }
            GameScreen.render(image.getGraphics(), null, null, null);
        }
        throw new AssertionError("no result");
    }

    @Test
    public void firstLegalPotKeepsTheTurnAndGivesTheShooterItsGroup() throws Exception {
        start(0, 2);
        // Potting 3 on the open table gives the left shooter the low group (leftRule 1, rightRule
        // 9), and the turn stays.
        pot(3, 2, 9);
        assertTrue(GameScreen.balls[3].finished);
        assertFalse(Board.rightTurn);
        assertEquals(2, subState());
        assertTrue(Board.ready && Board.lowGroup);
        assertEquals(1, Board.leftRule);
        assertEquals(9, Board.rightRule);
    }

    @Test
    public void wrongGroupHitFirstIsAFoulThatPassesTheTurn() throws Exception {
        start(0, 2);
        // Potting 1 first gives the left side the low group. Hitting 9 first after that is a foul:
        // the turn passes, subState is 6, and the combo resets.
        pot(1, 9, 2);
        Table.until(0, 2);
        pot(9, 2);
        assertTrue(Board.rightTurn);
        assertEquals(6, subState());
        assertEquals(0, ComboEffect.getComboCount());
    }

    @Test
    public void hittingNothingIsAFoulAndAMissWithoutFoulJustPassesTheTurn() throws Exception {
        start(0, 2);
        // The shot at (80, 120) touches nothing, which is a foul. The second layout's gentle shot
        // reaches ball 3 without potting it: the turn passes with subState 2, and the combo is not
        // reset.
        Table.layout(new int[][] { { 0, 47, 120 }, { 3, 47, 60 } });
        Table.shoot(80, 120, 5);
        assertTrue(Board.rightTurn);
        assertEquals(6, subState());
        assertEquals(0, ComboEffect.getComboCount());
        start(0, 2);
        Table.layout(new int[][] { { 0, 47, 120 }, { 3, 47, 90 } });
        Table.shoot(47, 90, 3);
        assertFalse(GameScreen.balls[3].finished);
        assertTrue(Board.rightTurn);
        assertEquals(2, subState());
        assertTrue(ComboEffect.getComboCount() != 0);
    }

    @Test
    public void scratchGivesTheOtherPlayerTheCueBallOnItsSpot() throws Exception {
        start(3, 3);
        // A clear shot at the top left pocket sinks the cue ball. One frame after the foul state,
        // it must be back on ballSpots[0] for the right side.
        Table.layout(new int[][] { { 0, 40, 40 }, { 3, 47, 120 } });
        Table.shoot(16, 16, 10);
        Table.until(0, 6);
        Table.frame(0);
        Ball cue = GameScreen.balls[0];
        assertTrue(Board.rightTurn);
        assertFalse(cue.finished);
        assertEquals(Map.ballSpots[0].x, cue.body.pos.x);
        assertEquals(Map.ballSpots[0].y, cue.body.pos.y);
    }

    @Test
    public void eightOnTheOpenTableLoses() throws Exception {
        start(0, 2);
        pot(8, 1, 9);
        assertEquals(31, result());
    }

    @Test
    public void eightAfterTheGroupIsClearedWins() throws Exception {
        start(0, 2);
        // With only the 8 left after 1 is potted, leftRule moves to 8, so potting the 8 next wins
        // with 26.
        pot(1, 8);
        assertEquals(8, Board.leftRule);
        Table.until(0, 2);
        pot(8);
        assertEquals(26, result());
    }

    static boolean marker(int x) {
        // Draws the HUD onto a fresh image and tests the pixel at (x, 19) against 0xFFFF00,
        // ignoring alpha.
        Image image = Image.createImage(GameScreen2.screenWidth, GameScreen2.screenHeight);
        EffectFlags.drawHud(image.getGraphics(), 0, 6, -4, 0, null);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, 19, 1, 1);
        return (rgb[0] & 0xFFFFFF) == 0xFFFF00;
    }

    static Object label() throws Exception {
        Field f = EffectFlags.class.getDeclaredField("label");
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void versusMarkerAndNameLabelFollowTheSideToPlay() throws Exception {
        start(3, 3);
        int right = GameScreen2.screenWidth - 10;
        for (int side = 1; side <= 2; side++) {
            // Each round, the side to play misses ball 3 and fouls. After round 1 the right side
            // has the label and marker, and after round 2 the left side has them again. FIRE and
            // then release leave the foul state before the next round.
            Table.layout(new int[][] { { 0, 47, 120 }, { 3, 47, 60 }, { 8, 20, 150 } });
            Table.shoot(80, 120, 5);
            Table.frame(0);
            assertEquals(side == 1, Board.rightTurn);
            assertEquals(side == 1 ? "\u73a9\u5bb62" : "\u73a9\u5bb61", label());
            Table.until(0, 6);
            assertEquals(side == 1, marker(right));
            assertEquals(side == 2, marker(10));
            Table.frame(Table.FIRE);
            Table.frame(~Table.FIRE);
        }
    }

    @Test
    public void secondPottingShotInARunShowsTheComboBanner() throws Exception {
        start(0, 2);
        // The same shooter's second pot in a row raises the banner only on the frame after the
        // shot, with count 2.
        pot(1, 2, 3, 9);
        Table.until(0, 2);
        pot(2, 3, 9);
        assertFalse(ComboEffect.isActive());
        Table.frame(0);
        assertTrue(ComboEffect.isActive());
        assertEquals(2, ComboEffect.getComboCount());
    }

    @Test
    public void nineBallModePlaysTheLowestBallFirstAndTheNineWins() throws Exception {
        MenuTest.menu(0);
        // First argument 0 gives Board.mode 0. There, potting 3 when it is not the lowest ball is
        // a foul (6). Potting 1 keeps the turn and makes 9 the selection, and then the 9 wins.
        Table.start(0, 1, 0, 2);
        assertEquals(0, Board.mode);
        pot(3, 2, 9);
        assertEquals(6, subState());
        MenuTest.menu(0);
        Table.start(0, 1, 0, 2);
        pot(1, 9);
        assertFalse(Board.rightTurn);
        assertEquals(9, Board.selection);
        Table.until(0, 2);
        pot(9);
        assertEquals(26, result());
    }
}
