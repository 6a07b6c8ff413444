package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The player's skills (key 1, screen 16/30), the opponent's skills in story mode and the
 * attributes screen.
 */
public class SkillTest {

    // The cue ball low on the table, the 1 and the 8 high, the opponent's group across the middle.
    private static final int[][] SCENE = { { 0, 48, 125 }, { 1, 20, 40 }, { 8, 48, 40 }, { 9, 20, 70 },
            { 10, 35, 70 }, { 11, 50, 70 }, { 12, 65, 70 }, { 13, 20, 100 }, { 14, 40, 100 }, { 15, 70, 100 } };

    /**
     * A story match (loaded as Table does, with the skill screen's part as GameScreen2's loader
     * step 2 does it) on the real game loop, the player holding skills, its banner dismissed.
     */
    private static void match(int[] skills, int cleared) throws Exception {
        Host.start();
        if (Host.state() < 7) {
            Host.await(7, 8, 20000L);
        }
        Host.set("paused", Boolean.TRUE);
        Host.waitFrames(2);
        GameScreen2.changeState(7, 8);
        GameScreen2.selectedPlayer = 1;
        Table.start(1, 1, 1, 2);
        GameScreen2.unlocked = new boolean[10];
        for (int i = 0; i < cleared; i++) {
            GameScreen2.unlocked[i] = true;
        }
        GameScreen2.getPlayer(0).skills = skills;
        Method load = GameScreen2.class.getDeclaredMethod("loadBattleImages", new Class[0]);
        load.setAccessible(true);
        load.invoke(Host.screen, new Object[0]);
        MenuTest.call("setScene", 16, 20);
        GameScreen2.changeState(16, 20);
        Host.set("paused", Boolean.FALSE);
        Host.key(Host.FIRE);
    }

    // Pauses the game loop: Table drives the match from here.
    private static void hold() throws Exception {
        Host.set("paused", Boolean.TRUE);
        Host.waitFrames(2);
    }

    // Key 1 on the real loop, right to the index-th skill left, confirm, back to the match.
    private static void use(int index) throws Exception {
        Host.set("paused", Boolean.FALSE);
        Host.key('1');
        Host.await(16, 30, 1000L);
        for (int i = 0; i < index; i++) {
            Host.key(Host.RIGHT);
        }
        Host.key(Host.FIRE);
        Host.await(16, 20, 1000L);
        hold();
    }

    // The HUD's skill icons (frames of playerSkillTitle), null when none.
    private static int[] icons() throws Exception {
        return (int[]) Table.field("queuedValues").get(null);
    }

    // Runs frames until the player aims again, confirming a placement on the way.
    private static void toPlayer() throws Exception {
        for (int n = 0; Board.rightTurn || Table.state() != 2; n++) {
            assertTrue("state " + Table.state(), n < 9000);
            if (!Board.rightTurn && (Table.state() == 6 || Table.state() == 9)) {
                Table.frame(Table.FIRE);
                Table.frame(~Table.FIRE);
            }
            Table.frame(0);
        }
    }

    // The cue ball's speed on the first frame of a shot.
    private static double shotSpeed() throws Exception {
        Table.until(0, 1);
        Body cue = GameScreen.balls[0].body;
        return Math.hypot(cue.dx, cue.dy);
    }

    private static Image render() {
        Image image = Image.createImage(GameScreen2.screenWidth, GameScreen2.screenHeight);
        GameScreen.render(image.getGraphics(), null, null, null);
        return image;
    }

    private static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, Map.originX + x, Map.originY + y, 1, 1);
        return argb[0] & 0xFFFFFF;
    }

    @Test
    public void keyOneOpensTheSkillScreenToChooseUseOrGoBackAtMostThreeTimes() throws Exception {
        match(new int[] {5, 4, 7, 2}, 7);
        Host.key('1');
        Host.await(16, 30, 1000L);
        assertTrue(GameScreen.exiting);
        Host.key(Host.RIGHT);
        assertEquals(1, MenuTest.field("skillIndex"));
        Host.key(Host.LEFT);
        Host.key(Host.LEFT);
        assertEquals(3, MenuTest.field("skillIndex"));
        Host.key(Host.FIRE);
        Host.await(16, 20, 1000L);
        assertFalse(GameScreen.exiting);
        assertTrue(GameScreen.triggers[2]);
        assertEquals(3, GameScreen.queuedEvents[3]);
        assertArrayEquals(new int[] {5, 4, 7}, (int[]) Host.get("skillSlots"));
        // Back leaves the skills as they were.
        Host.key('1');
        Host.await(16, 30, 1000L);
        Host.key(Host.SOFT_RIGHT);
        Host.await(16, 20, 1000L);
        assertFalse(GameScreen.exiting);
        assertEquals(1, GameScreen2.rewardCount);
        assertFalse(GameScreen.triggers[5] || GameScreen.triggers[4] || GameScreen.triggers[7]);
        use(0);
        use(0);
        assertTrue(GameScreen.triggers[5] && GameScreen.triggers[4]);
        // The fourth key 1 is refused: three uses a match.
        Host.set("paused", Boolean.FALSE);
        Host.key('1');
        Host.waitFrames(3);
        assertEquals(20, Host.subState());
        assertEquals(2, Table.state());
        hold();
    }

    @Test
    public void eachSkillDoesWhatItSaysAndItsIconGoesWhenSpent() throws Exception {
        match(new int[] {5, 4, 7, 2}, 7);
        hold();
        Table.layout(SCENE);
        Ball cue = GameScreen.balls[0];

        // Free placement: the arrows move the cue ball, not the aim, until fire is released.
        use(1);
        assertArrayEquals(new int[] {1}, icons());
        int dx = Camera2.cueBody.dx;
        Table.frames(Table.LEFT, 10);
        Table.frame(~Table.LEFT);
        assertTrue((cue.body.pos.x >> 8) - Map.originX < 45);
        assertEquals(dx, Camera2.cueBody.dx);
        Table.frame(Table.FIRE);
        Table.frame(~Table.FIRE);
        assertNull(icons());
        int x = cue.body.pos.x;
        Table.frames(Table.LEFT, 3);
        Table.frame(~Table.LEFT);
        assertEquals(x, cue.body.pos.x);
        assertTrue(dx != Camera2.cueBody.dx);

        // Weakness: the opponent's next shot leaves weakly (150 power leaves at about 1350).
        use(1);
        assertArrayEquals(new int[] {2}, icons());
        Table.layout(SCENE);
        Table.shoot(48, 150, 1);
        assertTrue(Board.rightTurn);
        assertTrue(shotSpeed() < 100);
        assertNull(icons());

        // Power: the swing goes past the usual maximum (2304) for one shot.
        toPlayer();
        use(0);
        assertArrayEquals(new int[] {0}, icons());
        Table.frames(Table.FIRE, 30);
        assertTrue(Table.field("power").getInt(null) > 2 * 2304);
        Table.frame(~Table.FIRE);
        Table.until(0, 3);
        assertNull(icons());
        assertEquals(2304, GameScreen.maxSpeed);

        // Double: a shot that would pass the turn keeps it once.
        match(new int[] {5, 4, 7, 2}, 7);
        use(3);
        assertArrayEquals(new int[] {3}, icons());
        for (int turn = 0; turn < 2; turn++) {
            Table.until(0, 2);
            Table.layout(SCENE);
            Table.shoot(40, 100, 3);
            assertEquals(turn == 1, Board.rightTurn);
            assertNull(icons());
        }
    }

    @Test
    public void opponentsSkillShowsItsScreenThenRunsForTheTurnsTheCodeGives() throws Exception {
        // Cleared stages arm one skill each: power shot, hidden aim line, red mist, dark table.
        int[] cleared = {0, 3, 7, 9};
        int[][] held = { { -1, -1, -1, -1 }, { 5, 4, -1, -1 }, { 5, 4, 7, 2 }, { 5, 4, 7, 2 } };
        // The player's turns each lasts of five (the mist lasts the match).
        int[] turns = {0, 3, 5, 2};
        for (int k = 0; k < 4; k++) {
            match(held[k], cleared[k]);
            hold();
            // A run of three pots, then the fourth: the opponent's skill is armed.
            int[][] spots = new int[11][];
            spots[0] = new int[] {0, 40, 40};
            spots[1] = new int[] {2, 30, 30};
            for (int i = 2; i < 11; i++) {
                spots[i] = new int[] {i + 1, 8 * i, 150};
            }
            Table.layout(spots);
            Shot.shotInTurn = 3;
            Table.shoot(16, 16, 10);
            Table.until(0, 2);
            Table.layout(SCENE);
            Table.shoot(48, 150, 1);
            Table.until(0, 2);
            Table.frame(0);
            assertEquals(30, Host.subState());
            assertTrue(GameScreen2.opponentSkill);
            Host.set("paused", Boolean.FALSE);
            // The screen paints whole, whatever the player holds (paint reports its errors).
            PrintStream err = System.err;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            System.setErr(new PrintStream(out));
            try {
                Host.frame();
            } finally {
                System.setErr(err);
            }
            assertEquals("", out.toString());
            Host.key(Host.LEFT);
            Host.key(Host.FIRE);
            Host.await(16, 20, 1000L);
            hold();
            boolean[] on = {GameScreen.powerShotActive, GameScreen.aimGuideActive, GameScreen.mistActive, GameScreen.ghostActive};
            for (int i = 0; i < 4; i++) {
                assertEquals(i == k, on[i]);
            }
            assertEquals(0, GameScreen2.rewardCount);
            // The opponent's shot: 350 power (about 3150) with its power shot, else 150.
            assertEquals(k == 0 ? 3150 : 1350, shotSpeed(), 30);
            int seen = 0;
            for (int t = 0; t < 5; t++) {
                toPlayer();
                Table.layout(SCENE);
                Camera2.cueBody.setVelocity(0, -256);
                Image image = render();
                boolean guide = pixel(image, 48, 115) == 0xFFFFFF;
                boolean table = pixel(image, 70, 130) != 0;
                boolean[] now = {GameScreen.powerShotActive, !guide, GameScreen.mistActive, !table};
                seen += now[k] ? 1 : 0;
                Table.shoot(48, 150, 1);
            }
            assertEquals(turns[k], seen);
        }
    }

    @Test
    public void attributesInThePauseMenuListTheHeldSkills() throws Exception {
        match(new int[] {5, 4, 7, 2}, 7);
        use(2);
        Host.set("paused", Boolean.FALSE);
        Host.key(Host.SOFT_RIGHT);
        Host.await(16, 22, 1000L);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.await(16, 29, 1000L);
        int[] shown = new int[5];
        int[][] frames = new int[5][GameScreen2.screenWidth * GameScreen2.screenHeight];
        for (int i = 0; i < 5; i++) {
            shown[i] = GameScreen2.getPlayer(0).getSkills()[MenuTest.field("skillIndex")];
            Host.frame().getRGB(frames[i], 0, GameScreen2.screenWidth, 0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
            Host.key(Host.RIGHT);
        }
        assertArrayEquals(new int[] {5, 4, 7, 2, 5}, shown);
        assertFalse(Arrays.equals(frames[0], frames[1]));
        assertArrayEquals(frames[0], frames[4]);
        Host.key(Host.SOFT_RIGHT);
        Host.await(16, 22, 1000L);
    }
}
