/*
 * Checks mode select (state 7, substate 9) and the screens its entries lead to: the scrolling
 * label, the page shown on the first confirm, the puzzle list's cursor limit, the story map's
 * stage pointer, and the cup bracket with its restore from a save. modes() builds on
 * MenuTest.menu() and clears the page loader, so only a test that sets a PageLoader again sees the
 * page. leaveToMenu() leaves state 16 through the pause menu at substate 22. Each test ends with
 * it, so the next one starts from the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import sdk.loader.PageLoader;

/**
 * Mode select and the screens it opens: puzzle list, story map, cup bracket.
 */
public class ModeTest {

    /**
     * Mode select at entry index, without the page stand-in.
     */
    static void modes(int index) throws Exception {
        MenuTest.menu(0);
        Host.key(Host.FIRE);
        Host.await(7, 9, 1000L);
        // With loader cleared, later confirms skip the page; the first test puts one back to check
        // it.
        Host.set("loader", null);
        Host.set("menuIndex", Integer.valueOf(index));
    }

    /**
     * From a match or dialogue: the pause menu's last entry loads the main menu.
     */
    static void leaveToMenu() throws Exception {
        Host.key(Host.SOFT_RIGHT);
        Host.await(16, 22, 1000L);
        // UP from the pause menu's first entry wraps to its last, the entry that loads the main
        // menu.
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.await(7, 8, 5000L);
    }

    @Test
    public void modeSelectRevealsTheLabelWrapsAndTheFirstConfirmShowsThePageOnce() throws Exception {
        modes(0);
        // One frame of DOWN moves to entry 1 and starts its label scrolling. After release and 12
        // frames, the scroll must have stopped at the label's full width, its length times
        // charWidth plus 20; a 4-character label with charWidth 12 would stop at 68.
        Host.press(Host.DOWN);
        Host.waitFrames(1);
        int first = MenuTest.field("textScroll");
        Host.release(Host.DOWN);
        Host.waitFrames(12);
        int full = GameText.gameModes[1].length() * ImageLoader.charWidth + 20;
        assertTrue(first < full);
        assertEquals(full, MenuTest.field("textScroll"));
        // From entry 1, two UPs wrap 1 → 0 → 4.
        Host.key(Host.UP);
        Host.key(Host.UP);
        assertEquals(4, MenuTest.field("menuIndex"));

        Host.set("loader", new PageLoader(false));
        // The first confirm with a loader set clears it at once and takes the display from the
        // screen. The loop waits up to about 3 seconds for the screen to be current again.
        Host.key(Host.FIRE);
        assertNull(Host.get("loader"));
        Display display = Display.getDisplay(Host.midlet);
        for (int i = 0; display.getCurrent() != Host.screen; i++) {
            assertTrue(i < 300);
            Thread.sleep(10L);
        }
        Host.await(7, 9, 100L);
        // The first FIRE must leave the screen unpaused; the second opens entry 4's bracket at
        // (16, 18) on the same display.
        Host.key(Host.FIRE);
        assertFalse(((Boolean) Host.get("paused")).booleanValue());
        Host.key(Host.FIRE);
        Host.await(16, 18, 1000L);
        assertSame(Host.screen, display.getCurrent());
        Host.key(Host.SOFT_RIGHT);
        Host.await(7, 9, 1000L);
        // Two UPs from entry 4 reach entry 2, the puzzle list at 15. After backing out, DOWN
        // reaches entry 3, which sets play mode 3 and starts a match at (16, 20).
        Host.key(Host.UP);
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.await(7, 15, 1000L);
        Host.key(Host.SOFT_RIGHT);
        Host.await(7, 9, 1000L);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.await(7, 10, 1000L);
        assertEquals(3, GameScreen.getPlayMode());
        Host.await(16, 20, 5000L);
        leaveToMenu();
    }

    @Test
    public void puzzleListMovesOnlyOverUnlockedEntriesAndWraps() throws Exception {
        modes(2);
        // With cursorLimit 3, only entries 0 to 2 are reachable: UP from 0 wraps to 2, DOWN from 2
        // wraps to 0, and three DOWNs come full circle to 0.
        GameScreen2.cursorLimit = 3;
        Host.key(Host.FIRE);
        Host.await(7, 15, 1000L);
        Host.key(Host.UP);
        assertEquals(2, MenuTest.field("cursorIndex"));
        Host.key(Host.DOWN);
        assertEquals(0, MenuTest.field("cursorIndex"));
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        assertEquals(0, MenuTest.field("cursorIndex"));
        Host.key(Host.SOFT_RIGHT);
        Host.await(7, 9, 1000L);
    }

    @Test
    public void storyMapPointsAtTheNextStageAndNamesItsLocation() throws Exception {
        modes(1);
        // A fresh unlocked array with only the first two stages set makes stage 2 the next one.
        // The map must point at it, scroll scrollX down over the next frames, and place the arrow
        // at (70, 60).
        GameScreen2.unlocked = new boolean[10];
        GameScreen2.unlocked[0] = true;
        GameScreen2.unlocked[1] = true;
        Host.key(Host.FIRE);
        Host.await(16, 17, 1000L);
        assertEquals(2, MenuTest.field("stageIndex"));
        int scroll = MenuTest.field("scrollX");
        Host.waitFrames(3);
        assertTrue(MenuTest.field("scrollX") < scroll);
        assertEquals("\u50f5\u5c38\u519c\u573a", GameText.stageNames[MenuTest.field("nameIndex")]);
        Object arrow = Host.get("arrowSprite");
        // The arrow's position is read through Button's private x and y fields.
        Field x = Button.class.getDeclaredField("x");
        Field y = Button.class.getDeclaredField("y");
        x.setAccessible(true);
        y.setAccessible(true);
        assertEquals(70, x.getInt(arrow));
        assertEquals(60, y.getInt(arrow));
        leaveToMenu();
    }

    @Test
    public void cupBracketDrawsEightDistinctCharactersAndPairsThePlayer() throws Exception {
        modes(4);
        Host.key(Host.FIRE);
        Host.await(16, 18, 1000L);
        // The eight slots must hold distinct character numbers below 11 and match slotOrder entry
        // for entry. The player is character 0, and its rival sits in the slot found by flipping
        // the low bit, so slot 5 faces slot 4.
        int[] slots = GameScreen2.slotValues;
        boolean[] seen = new boolean[11];
        for (int i = 0; i < 8; i++) {
            assertFalse(seen[slots[i]]);
            seen[slots[i]] = true;
            assertEquals(slots[i], GameScreen2.slotOrder[i]);
        }
        assertEquals(0, slots[GameScreen2.playerBracketSlot]);
        int rival = slots[GameScreen2.playerBracketSlot ^ 1];
        Host.key(Host.FIRE);
        Host.await(16, 19, 5000L);
        assertEquals(rival, GameScreen2.selectedPlayer);
        assertEquals(4, GameScreen.getPlayMode());
        leaveToMenu();

        // After a restart the save brings back a cup in progress, with no bracket laid out yet.
        GameScreen2.stage = 1;
        // Clearing menuX removes the laid-out bracket, as after a restart.
        Host.set("menuX", null);
        modes(4);
        Host.key(Host.FIRE);
        Host.await(16, 18, 1000L);
        // The captured frame must contain at least one pixel of the connector colour, compared
        // with alpha masked off.
        int[] pixels = new int[GameScreen2.screenWidth * GameScreen2.screenHeight];
        Host.frame().getRGB(pixels, 0, GameScreen2.screenWidth, 0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        boolean connector = false;
        for (int i = 0; i < pixels.length; i++) {
            connector |= (pixels[i] & 0xFFFFFF) == 16772847;
        }
        assertTrue(connector);
        Host.key(Host.FIRE);
        Host.await(16, 19, 5000L);
        // The restored cup must pair the player with the same rival as before.
        assertEquals(rival, GameScreen2.selectedPlayer);
        GameScreen2.stage = 0;
        leaveToMenu();
    }
}
