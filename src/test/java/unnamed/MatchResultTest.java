/*
 * Plays whole matches through the menus with Host, then steps the match itself with Table while
 * the game loop is paused, so shots and pots come frame by frame. After a result the loop is
 * unpaused and keys move on. Each test checks where the screens land and which progress changed:
 * unlocks, stage rounds, level and skill, the puzzle limit or the cup bracket.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Match results through the program's screens: quick game, story rounds and stages, puzzles and
 * the cup. Matches start from the menus; the shots are played frame by frame.
 */
public class MatchResultTest {

    /**
     * Waits for the loaded match (passing over the dialogue screens), holds the game loop and
     * runs the match until the player aims (or places the cue ball in a puzzle).
     */
    static void enterMatch() throws Exception {
        // Waits up to 2000 passes of 5 ms. The dialogue screens 19 and 32 are skipped by setting
        // scene and state straight to 16/20.
        for (int i = 0; Host.state() != 16 || Host.subState() != 20; i++) {
            assertTrue(Host.state() + "/" + Host.subState(), i < 2000);
            if (Host.state() == 16 && (Host.subState() == 19 || Host.subState() == 32)) {
                MenuTest.call("setScene", 16, 20);
                GameScreen2.changeState(16, 20);
            }
            Thread.sleep(5L);
        }
        // A frame is waited after pausing so the loop has seen the flag before Table steps the
        // match.
        Host.set("paused", Boolean.TRUE);
        Host.waitFrames(1);
        Table.until(0, 2, 9);
        if (Table.state() == 9) {
            // A puzzle's placement: confirmed where the cue ball stands.
            Table.frame(Table.FIRE);
            Table.frame(~Table.FIRE);
        }
        if (GameScreen.getPlayMode() == 1) {
            // The story's first key closes the rounds banner.
            Table.frame(~Table.FIRE);
        }
    }

    /**
     * Plays a won match (the group, then the 8) and lets the program go on from its result.
     */
    static void win() throws Exception {
        enterMatch();
        RulesTest.pot(1, 8);
        Table.until(0, 2);
        RulesTest.pot(8);
        // 26 is the result this won match reports, and 31 is the one lose checks for.
        assertEquals(26, RulesTest.result());
        Host.set("paused", Boolean.FALSE);
    }

    static void lose() throws Exception {
        enterMatch();
        RulesTest.pot(8, 1, 9);
        assertEquals(31, RulesTest.result());
        Host.set("paused", Boolean.FALSE);
    }

    /**
     * A puzzle's one shot, as Table.shoot aims it; the match ends while the balls stop.
     */
    static void strike(int x, int y, int hold) {
        Point cue = GameScreen.balls[0].body.pos;
        // Since + binds before <<, the table point (x, y) is offset by the origin and then shifted
        // into 24.8; its difference from the cue ball sets the aim.
        Camera2.cueBody.setVelocity((Map.originX + x << 8) - cue.x, (Map.originY + y << 8) - cue.y);
        Table.frames(Table.FIRE, hold);
        Table.frame(~Table.FIRE);
    }

    @Test
    public void quickGameWinReturnsToTheMenuAndLossOffersRetryAndBack() throws Exception {
        ModeTest.modes(0);
        Host.key(Host.FIRE);
        win();
        Host.key(Host.FIRE);
        Host.await(7, 8, 5000L);
        ModeTest.modes(0);
        Host.key(Host.FIRE);
        lose();
        // FIRE after a loss starts the match again, and a second loss still leaves play mode 0;
        // SOFT_RIGHT then goes back to the menu at 7/8.
        Host.key(Host.FIRE);
        lose();
        assertEquals(0, GameScreen.getPlayMode());
        Host.key(Host.SOFT_RIGHT);
        Host.await(7, 8, 5000L);
    }

    @Test
    public void storyWinsCountRoundsThenClearTheStageGrantTheSkillAndEndTheStory() throws Exception {
        ModeTest.modes(1);
        GameScreen2.unlocked = new boolean[10];
        GameScreen2.unlocked[0] = GameScreen2.unlocked[1] = true;
        int level = GameScreen2.levelValues[0];
        Host.key(Host.FIRE);
        Host.await(16, 17, 1000L);
        // This is set at the stage screen before FIRE, so the first win moves 1 to 2 and the next
        // win clears the stage at 16/33.
        GameScreen2.stageProgress = 1;
        Host.key(Host.FIRE);
        win();
        Host.key(Host.FIRE);
        Host.await(16, 21, 1000L);
        assertEquals(2, GameScreen2.stageProgress);
        assertFalse(GameScreen2.unlocked[2]);
        win();
        Host.key(Host.FIRE);
        Host.await(16, 33, 5000L);
        assertTrue(GameScreen2.unlocked[2]);
        assertEquals(0, GameScreen2.stageProgress);
        // Clearing the stage raises the player's level by one and puts skill 4 into slot 1.
        assertEquals(level + 1, GameScreen2.levelValues[0]);
        assertEquals(4, GameScreen2.getPlayer(0).skills[1]);
        Host.key(Host.FIRE);
        Host.await(16, 17, 1000L);
        for (int i = 0; i < 9; i++) {
            GameScreen2.unlocked[i] = true;
        }
        // All nine earlier stages are unlocked and stage 9 stands at its last round, so one win
        // ends the story at 7/9 with all ten unlocked.
        GameScreen2.stageProgress = GameScreen2.stageSizes[9] - 1;
        Host.key(Host.FIRE);
        win();
        Host.key(Host.FIRE);
        Host.await(7, 9, 5000L);
        assertEquals(10, GameScreen2.countUnlocked());
    }

    @Test
    public void puzzleClearedInOneShotUnlocksTheNextAndAMissFails() throws Exception {
        ModeTest.modes(2);
        // The puzzle limit starts at 1 here; clearing the puzzle raises it to 2.
        GameScreen2.cursorLimit = 1;
        Host.key(Host.FIRE);
        Host.await(7, 15, 1000L);
        Host.key(Host.FIRE);
        enterMatch();
        // Ball 2 lies on the line from the cue ball to (16, 16), the point the strike aims at.
        Table.layout(new int[][] { { 0, 40, 40 }, { 2, 30, 30 } });
        strike(16, 16, 10);
        assertEquals(26, RulesTest.result());
        assertEquals(2, GameScreen2.cursorLimit);
        Host.set("paused", Boolean.FALSE);
        Host.key(Host.FIRE);
        Host.await(7, 15, 5000L);
        Host.key(Host.FIRE);
        enterMatch();
        Table.layout(new int[][] { { 0, 47, 120 }, { 2, 47, 60 } });
        // A 3-frame charge straight at ball 2, from 60 px below it, is expected to end in 31; FIRE
        // then leads to 16/21.
        strike(47, 60, 3);
        assertEquals(31, RulesTest.result());
        Host.set("paused", Boolean.FALSE);
        Host.key(Host.FIRE);
        Host.await(16, 21, 1000L);
    }

    @Test
    public void cupWinsClimbTheBracketToTheCupAndALossEndsIt() throws Exception {
        ModeTest.modes(4);
        Host.key(Host.FIRE);
        Host.await(16, 18, 1000L);
        Host.key(Host.FIRE);
        win();
        Host.key(Host.FIRE);
        Host.await(16, 18, 5000L);
        assertEquals(1, GameScreen2.stage);
        assertEquals(4, GameScreen2.slotValues.length);
        assertEquals(0, GameScreen2.slotValues[GameScreen2.playerBracketSlot]);
        GameScreen2.stage = 2;
        Host.key(Host.FIRE);
        win();
        Host.key(Host.FIRE);
        Host.await(16, 18, 5000L);
        assertEquals(3, GameScreen2.stage);
        Host.key(Host.SOFT_RIGHT);
        Host.await(7, 9, 1000L);
        Host.key(Host.FIRE);
        Host.await(16, 18, 1000L);
        Host.key(Host.FIRE);
        lose();
        // After a cup loss, SOFT_RIGHT leaves to 7/9 with the stage back at 0.
        Host.key(Host.SOFT_RIGHT);
        Host.await(7, 9, 5000L);
        assertEquals(0, GameScreen2.stage);
    }
}
