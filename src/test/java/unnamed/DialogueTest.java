/*
 * Runs the real game loop through Host and follows the dialogue by reading private fields of the
 * game screen. A box counts as shown once introFrame reaches 3 with no phase busy. Each FIRE then
 * either pages the current text or hands over to the other speaker. The scene closes with stripes
 * that widen to 20 before the match opens at 16/20.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pre-match exchange (16/19) and the story dialogue (16/32), up to the match.
 */
public class DialogueTest {

    static boolean flag(String name) throws Exception {
        return ((Boolean) Host.get(name)).booleanValue();
    }

    /**
     * Waits for the slide-in and the box pop-up, then one painted frame of text.
     */
    static void awaitBox() throws Exception {
        // The 100-frame cap makes a stuck intro fail instead of wait forever; the extra frame
        // afterwards lets the loop paint the text.
        for (int i = 0; MenuTest.field("introFrame") < 3 || flag("phaseBusy"); i++) {
            assertTrue(i < 100);
            Host.waitFrames(1);
        }
        Host.waitFrames(1);
    }

    /**
     * The stripes close over the screen, open on the table, and the match starts.
     */
    static void awaitStripes() throws Exception {
        // The widest stripe seen on the way to 16/20 must be exactly 20.
        int widest = 0;
        while (Host.subState() != 20) {
            widest = Math.max(widest, MenuTest.field("stripeWidth"));
            Host.waitFrames(1);
        }
        assertEquals(20, widest);
        Host.await(16, 20, 100L);
    }

    @Test
    public void exchangeSlidesInPopsTheBoxPagesBothSpeakersThenStripes() throws Exception {
        ModeTest.modes(0);
        Host.key(Host.FIRE);
        Host.await(16, 19, 5000L);
        awaitBox();
        assertEquals(54, MenuTest.field("leftX"));
        assertEquals(GameScreen2.screenWidth - 54, MenuTest.field("rightX"));
        assertEquals(1, MenuTest.field("pointerOffset"));
        boolean second = false;
        for (int i = 0; !flag("phaseDone"); i++) {
            assertTrue(i < 20);
            int side = MenuTest.field("currentSide");
            // With textDone false the key pages within the same speaker's line. With it true the
            // key moves on, to the other side or, after the last line, to the end of the exchange.
            boolean paged = !flag("textDone");
            Host.key(Host.FIRE);
            if (paged) {
                assertEquals(side, MenuTest.field("currentSide"));
            } else if (!flag("phaseDone")) {
                // The other speaker's line starts at its first row.
                assertEquals(1 - side, MenuTest.field("currentSide"));
                assertEquals(0, MenuTest.field("progressOffset"));
                second = true;
            }
            awaitBox();
        }
        assertTrue(second);
        awaitStripes();
        ModeTest.leaveToMenu();
    }

    @Test
    public void storyDialoguePagesItsLinesAndSlidesTheNewSpeakerIn() throws Exception {
        ModeTest.modes(1);
        // The unlock list is emptied before entering the story, and the dialogue checked is
        // storyDialogues[0].
        GameScreen2.unlocked = new boolean[10];
        Host.key(Host.FIRE);
        Host.await(16, 17, 1000L);
        Host.key(Host.FIRE);
        Host.await(16, 32, 5000L);
        assertEquals(6, MenuTest.field("currentRow"));
        int lines = GameText.storyDialogues[0].length;
        boolean slid = false;
        for (int i = 0; !flag("phaseDone"); i++) {
            assertTrue(i < 80);
            awaitBox();
            int line = MenuTest.field("dialogIndex");
            Host.press(Host.FIRE);
            Host.waitFrames(1);
            Host.release(Host.FIRE);
            // This is true only on the press that moves from the second last line to the last one.
            if (MenuTest.field("dialogIndex") == lines - 1 && line == lines - 2) {
                // Line 7 is sprite 4's: the right sprite leaves, changes and comes back.
                int outmost = 0;
                while (flag("pendingScroll")) {
                    outmost = Math.max(outmost, MenuTest.field("rightX"));
                    Host.waitFrames(1);
                }
                // The right sprite must get fully past the screen edge before it comes back.
                assertTrue(outmost >= GameScreen2.screenWidth);
                assertEquals(4, MenuTest.field("currentRow"));
                assertEquals(GameScreen2.screenWidth - 54, MenuTest.field("rightX"));
                slid = true;
            }
        }
        assertTrue(slid);
        awaitStripes();
        ModeTest.leaveToMenu();
    }
}
