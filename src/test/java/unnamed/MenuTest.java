/*
 * Drives the live game screen through the host harness to check the splash and first-load
 * sequence, the main menu's wrapping over five entries, the reset-data confirmation, and the
 * paging of the about and help screens. menu() is the shared entry point that other test classes
 * also call: from whatever state an earlier test left, it brings the program back to state 7,
 * substate 8, with a chosen entry, so tests need not run in a set order. field() and call() reach
 * the screen's fields and two-int methods by name, and hold() turns a key press into a bounded
 * wait on a field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Splash, first load, the main menu and the screens it opens.
 */
public class MenuTest {

    /**
     * The main menu at entry index, wherever earlier tests left the program.
     */
    static void menu(int index) throws Exception {
        Host.start();
        // A state below 7 means start-up has not reached the menu yet, so this waits up to 20
        // seconds before forcing anything.
        if (Host.state() < 7) {
            Host.await(7, 8, 20000L);
        }
        // Any key on a paused screen only resumes it (see PauseTest), so FIRE here clears the
        // pause without acting on a menu entry.
        if (((Boolean) Host.get("paused")).booleanValue()) {
            Host.key(Host.FIRE);
        }
        // This is forced even when the program is already at the menu, so a test left in a submenu
        // or a match also lands at (7, 8).
        GameScreen2.changeState(7, 8);
        Host.set("menuIndex", Integer.valueOf(index));
        // Two frames let the screen take the new state and index before the caller sends keys.
        Host.waitFrames(2);
    }

    /**
     * The value is read as any Number and narrowed to int, so Integer and other numeric boxed
     * fields both work.
     */
    static int field(String name) throws Exception {
        return ((Number) Host.get(name)).intValue();
    }

    static void call(String method, int a, int b) throws Exception {
        // This looks up a declared method of GameScreen2 taking exactly two ints and invokes it on
        // the live screen; a wrong name throws NoSuchMethodException.
        Method m = GameScreen2.class.getDeclaredMethod(method, new Class[] {int.class, int.class});
        m.setAccessible(true);
        m.invoke(Host.screen, new Object[] {Integer.valueOf(a), Integer.valueOf(b)});
    }

    /**
     * Holds key until field reaches value; fails after limit frames.
     */
    static void hold(int key, String field, int value, int limit) throws Exception {
        Host.press(key);
        // The field is checked before each frame, so a field already at value costs no frames.
        // With limit 100 the assertion fails once 100 frames have passed without a match, and its
        // message shows the last value read.
        for (int i = 0; field(field) != value; i++) {
            assertTrue(field + " = " + field(field), i < limit);
            Host.waitFrames(1);
        }
        Host.release(key);
        // Release and two frames leave the key idle, so the caller's next key starts clean.
        Host.waitFrames(2);
    }

    @Test
    public void splashScreensThenTheFirstLoadThenTheMainMenu() throws Exception {
        menu(0);
        // Starts over as the game screen's constructor does, with the menu images dropped.
        Host.set("menuBackground", null);
        Host.set("arrowSprite", null);
        ImageLoader.buttonImage = null;
        // setScene runs first and the state is then forced to (1, -1), so start-up replays from
        // its first step with the images dropped above.
        call("setScene", 1, -1);
        GameScreen2.changeState(1, -1);
        // This records each state in the order seen, collapsing repeats and polling every 2 ms;
        // for example, 1, 1, 2, 6, 6 becomes [1, 2, 6].
        List seen = new ArrayList();
        long end = System.currentTimeMillis() + 20000L;
        while (Host.state() != 7 && System.currentTimeMillis() < end) {
            Integer s = Integer.valueOf(Host.state());
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(s)) {
                seen.add(s);
            }
            Thread.sleep(2L);
        }
        assertEquals(Arrays.asList(new Integer[] {Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(6)}), seen);
        Host.await(7, 8, 100L);
        // The first load must have rebuilt all three images that were cleared.
        assertNotNull(Host.get("menuBackground"));
        assertNotNull(Host.get("arrowSprite"));
        assertNotNull(ImageLoader.buttonImage);
    }

    @Test
    public void mainMenuWrapsOverFiveEntriesAndOpensEach() throws Exception {
        menu(0);
        // UP from entry 0 wraps to 4; then two DOWNs go 4 → 0 → 1.
        Host.key(Host.UP);
        assertEquals(4, field("menuIndex"));
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        assertEquals(1, field("menuIndex"));
        // These are the substates opened by entries 0 to 4, in order. menu(i) starts each round
        // from a known state rather than stepping the cursor.
        int[] screens = {9, 11, 12, 13, 14};
        for (int i = 0; i < 5; i++) {
            menu(i);
            Host.key(Host.FIRE);
            Host.await(7, screens[i], 1000L);
            Host.key(Host.SOFT_RIGHT);
            Host.await(7, 8, 1000L);
        }
    }

    @Test
    public void resetDataAsksFirstAndYesClearsTheProgressAndItsSave() throws Exception {
        menu(1);
        // Non-default progress is written to the save so that the reset has something to clear in
        // memory and in storage.
        GameScreen2.unlocked[0] = true;
        GameScreen2.levelValues[0] = 3;
        GameScreen2.getPlayer(0).level = 3;
        GameScreen2.getPlayer(0).skills[0] = 5;
        GameScreen2.cursorLimit = 5;
        ImageLoader.saveProgress();
        // FIRE on entry 1 opens substate 11, and FIRE again opens the confirmation at 14. The
        // right soft key backs out to 11 and must leave the one unlocked entry in place.
        Host.key(Host.FIRE);
        Host.await(7, 11, 1000L);
        Host.key(Host.FIRE);
        Host.await(7, 14, 1000L);
        Host.key(Host.SOFT_RIGHT);
        Host.await(7, 11, 1000L);
        assertEquals(1, GameScreen2.countUnlocked());
        Host.key(Host.FIRE);
        Host.await(7, 14, 1000L);
        Host.key(Host.FIRE);
        Host.await(7, 8, 1000L);
        assertEquals(0, GameScreen2.countUnlocked());
        // After a confirmed reset: level value and player level 1, no skills, and cursorLimit 2.
        assertEquals(1, GameScreen2.levelValues[0]);
        assertEquals(1, GameScreen2.getPlayer(0).level);
        assertFalse(GameScreen2.getPlayer(0).hasSkills());
        assertEquals(2, GameScreen2.cursorLimit);
        // Unlocking an entry and then loading proves that the save itself was cleared, not only
        // the values in memory.
        GameScreen2.unlocked[4] = true;
        ImageLoader.loadProgress();
        assertEquals(0, GameScreen2.countUnlocked());
    }

    @Test
    public void aboutAndHelpPageDownAndUpThenBackReturns() throws Exception {
        menu(3);
        // Opened with the left soft key, whose release has no bit.
        Host.key(Host.SOFT_LEFT);
        Host.await(7, 13, 1000L);
        assertEquals(0, field("progressOffset"));
        // Holding DOWN pages until textDone. The offset must then stay put through 12 more frames
        // and lie strictly between 0 and the length of the about text.
        Host.press(Host.DOWN);
        for (int i = 0; !((Boolean) Host.get("textDone")).booleanValue(); i++) {
            assertTrue(i < 100);
            Host.waitFrames(1);
        }
        int last = field("progressOffset");
        Host.waitFrames(12);
        Host.release(Host.DOWN);
        Host.waitFrames(2);
        assertEquals(last, field("progressOffset"));
        assertTrue(last > 0 && last < GameText.aboutInfo.length);
        // Paging back to 0 must clear textDone again.
        hold(Host.UP, "progressOffset", 0, 100);
        assertFalse(((Boolean) Host.get("textDone")).booleanValue());
        Host.key(Host.SOFT_RIGHT);
        Host.await(7, 8, 1000L);

        // Entry 2 opens substate 12, whose offset pages to 2 and back, each within 30 frames.
        menu(2);
        Host.key(Host.FIRE);
        Host.await(7, 12, 1000L);
        hold(Host.DOWN, "progressOffset", 2, 30);
        hold(Host.UP, "progressOffset", 0, 30);
        Host.key(Host.SOFT_RIGHT);
        Host.await(7, 8, 1000L);
    }
}
