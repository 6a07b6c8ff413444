/*
 * Checks pausing from two directions. hideNotify pauses the main menu and sets GameScreen.exiting,
 * and the next key only resumes. The right soft key opens the pause menu at (16, 22) from a
 * dialogue, the story map and a match. From the dialogue's pause menu, the entries continue, open
 * the skill screen, open substate 12, and load the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The paused screen and the pause menu.
 */
public class PauseTest {

    @Test
    public void hidingPausesAndAnyKeyOnlyResumes() throws Exception {
        MenuTest.menu(2);
        Host.screen.hideNotify();
        assertTrue(DialogueTest.flag("paused"));
        assertTrue(GameScreen.exiting);
        // This DOWN must only resume: menuIndex stays 2, and only the second DOWN moves it to 3.
        Host.key(Host.DOWN);
        assertFalse(DialogueTest.flag("paused"));
        assertFalse(GameScreen.exiting);
        assertEquals(2, MenuTest.field("menuIndex"));
        Host.key(Host.DOWN);
        assertEquals(3, MenuTest.field("menuIndex"));
    }

    @Test
    public void rightSoftKeyOpensThePauseMenuWhoseEntriesWork() throws Exception {
        // With two skills set, RIGHT cycles skillIndex 0 → 1 → 0 and LEFT goes back to 1.
        GameScreen2.getPlayer(0).skills = new int[] {5, 4, -1, -1};
        ModeTest.modes(0);
        Host.key(Host.FIRE);
        Host.await(16, 19, 5000L);
        Host.key(Host.SOFT_RIGHT);
        Host.await(16, 22, 1000L);
        Host.key(Host.FIRE);
        Host.await(16, 19, 1000L);

        Host.key(Host.SOFT_RIGHT);
        Host.await(16, 22, 1000L);
        // The pause menu keeps its cursor, so each single DOWN reaches the next entry: skills at
        // 29, then substate 12, then the main menu.
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.await(16, 29, 1000L);
        Host.key(Host.RIGHT);
        assertEquals(1, MenuTest.field("skillIndex"));
        Host.key(Host.RIGHT);
        assertEquals(0, MenuTest.field("skillIndex"));
        Host.key(Host.LEFT);
        assertEquals(1, MenuTest.field("skillIndex"));
        Host.key(Host.SOFT_RIGHT);
        Host.await(16, 22, 1000L);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.await(7, 12, 1000L);
        Host.key(Host.SOFT_RIGHT);
        Host.await(16, 22, 1000L);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.await(7, 8, 5000L);

        // The story map's pause: continue goes back to the map, not to the dialogue left above.
        ModeTest.modes(1);
        Host.key(Host.FIRE);
        Host.await(16, 17, 1000L);
        Host.key(Host.SOFT_RIGHT);
        Host.await(16, 22, 1000L);
        Host.key(Host.FIRE);
        Host.await(16, 17, 1000L);

        // In a match the pause menu holds the match, and continue resumes it.
        ModeTest.modes(3);
        Host.key(Host.FIRE);
        Host.await(16, 20, 5000L);
        Host.key(Host.SOFT_RIGHT);
        Host.await(16, 22, 1000L);
        // Pausing a match sets exiting, and continue must clear it.
        assertTrue(GameScreen.exiting);
        Host.key(Host.FIRE);
        Host.await(16, 20, 1000L);
        assertFalse(GameScreen.exiting);
        ModeTest.leaveToMenu();
    }
}
