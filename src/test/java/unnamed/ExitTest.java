/*
 * Drives the exit entry of the main menu. At the 7/14 prompt, SOFT_RIGHT goes back to the menu at
 * 7/8, and FIRE ends the MIDlet. Progress set just before exiting is then checked after the static
 * reset calls and ImageLoader.loadProgress, which is what a new run would start from.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Exit, and the progress it saves surviving a restart. Exit ends this run's display,
 * so it is the only test here.
 */
public class ExitTest {

    /**
     * Invokes a private static GameScreen2 method that takes no arguments, by reflection.
     */
    static void callStatic(String name) throws Exception {
        Method m = GameScreen2.class.getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        m.invoke(null, new Object[0]);
    }

    @Test
    public void exitAsksFirstThenEndsAndARestartRestoresTheSavedProgress() throws Exception {
        MenuTest.menu(4);
        Host.key(Host.FIRE);
        Host.await(7, 14, 1000L);
        Host.key(Host.SOFT_RIGHT);
        Host.await(7, 8, 1000L);
        assertFalse(Host.ended());

        // Each value set here differs from a fresh start, so finding them again after the reload
        // shows that exit saved them.
        GameScreen2.unlocked[0] = GameScreen2.unlocked[1] = GameScreen2.unlocked[2] = true;
        GameScreen2.levelValues[0] = 4;
        Sprite player = GameScreen2.getPlayer(0);
        player.skills = new int[] {5, 4, -1, -1};
        GameScreen2.cursorLimit = 5;
        GameScreen2.stage = 1;
        GameScreen2.slotValues = new int[] {3, 0, 7, 9};
        GameScreen2.playerBracketSlot = 1;
        // Cloned so that the check after the reload compares against the order as it stood at
        // exit.
        int[] bracket = GameScreen2.slotOrder.clone();
        Host.set("menuIndex", Integer.valueOf(4));
        Host.key(Host.FIRE);
        Host.await(7, 14, 1000L);
        Host.press(Host.FIRE);
        // Polled every 10 ms, for up to 2 s, until notifyDestroyed has been called.
        for (int i = 0; !Host.ended(); i++) {
            assertTrue(i < 200);
            Thread.sleep(10L);
        }
        assertFalse(DialogueTest.flag("running"));

        // A new run starts from these before loadProgress.
        callStatic("resetUnlocks");
        callStatic("initPlayers");
        callStatic("initRandomOrder");
        // This differs from the saved 5, so the check below shows that loadProgress wrote the
        // value back.
        GameScreen2.cursorLimit = 2;
        ImageLoader.loadProgress();
        assertEquals(3, GameScreen2.countUnlocked());
        assertEquals(4, GameScreen2.levelValues[0]);
        assertEquals(4, player.level);
        assertArrayEquals(new int[] {5, 4, -1, -1}, player.skills);
        assertEquals(5, GameScreen2.cursorLimit);
        assertEquals(1, GameScreen2.stage);
        assertArrayEquals(new int[] {3, 0, 7, 9}, GameScreen2.slotValues);
        assertEquals(1, GameScreen2.playerBracketSlot);
        assertArrayEquals(bracket, GameScreen2.slotOrder);
    }
}
