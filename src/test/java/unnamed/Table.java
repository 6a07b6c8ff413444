package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives a match frame by frame as GameScreen2's screen 16/20 does (update, applyNextState,
 * render), with the game loop of the started program paused.
 */
final class Table {

    static final int LEFT = 1, RIGHT = 2, UP = 4, DOWN = 8, FIRE = 16, KEY0 = 32, KEY1 = 128, HASH = 2048, STAR = 16384;
    private static Graphics graphics;

    private Table() {
    }

    /**
     * Loads a match as the loading screen does (GameScreen.configure, then every load phase) and
     * runs it until it first waits for the player's aim (state 2) or placement (6 or 9).
     */
    static void start(int sceneId, int levelId, int playMode, int mode) throws Exception {
        Host.start();
        if (!((Boolean) Host.get("paused")).booleanValue()) {
            // The first load brings the images the match shares with the menus.
            Host.await(7, 8, 20000L);
            Host.set("paused", Boolean.TRUE);
        }
        ImageLoader.soundOn = false;
        // The opponent, as the mode screens pick one (never the player, 0).
        GameScreen2.selectedPlayer = 1;
        GameScreen.reset();
        GameScreen.configure(sceneId, 0, levelId, playMode, mode, -4, 1);
        for (int phase = 0; phase < GameScreen.getLoadSteps(); phase++) {
            GameScreen.enterPhase(phase);
        }
        GameScreen.ready = true;
        GameScreen.exiting = false;
        GameScreen.applyNextState();
        until(0, 2, 6, 9);
    }

    static void frame(int key) {
        if (GameScreen.update(key)) {
            // The match has ended and been reset; GameScreen2 shows its result screen.
            return;
        }
        if (GameScreen.nextState != -1) {
            GameScreen.applyNextState();
        }
        if (graphics == null) {
            graphics = Image.createImage(GameScreen2.screenWidth, GameScreen2.screenHeight).getGraphics();
        }
        GameScreen.render(graphics, null, null, null);
    }

    static void frames(int key, int n) {
        while (--n >= 0) {
            frame(key);
        }
    }

    /**
     * Runs frames with the key until the match state is one of those given; fails after 3000.
     */
    static void until(int key, int... states) throws Exception {
        for (int n = 0; n < 3000; n++) {
            for (int i = 0; i < states.length; i++) {
                if (state() == states[i]) {
                    return;
                }
            }
            frame(key);
        }
        throw new AssertionError("state " + state());
    }

    /**
     * Points the cue at a table spot (pixels from the origin), holds 5 for the given frames,
     * releases it and runs until the balls have stopped (state 3).
     */
    static void shoot(int x, int y, int hold) throws Exception {
        Point cue = GameScreen.balls[0].body.pos;
        Camera2.cueBody.setVelocity((Map.originX + x << 8) - cue.x, (Map.originY + y << 8) - cue.y);
        Camera2.cueBody.setSpeed(3, false);
        frames(FIRE, hold);
        frame(~FIRE);
        until(0, 3);
    }

    static int state() throws Exception {
        return ((Integer) field("state").get(null)).intValue();
    }

    static Field field(String name) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Takes every ball but the listed ones off the table and puts those at the given pixel spots
     * (relative to the table origin), at rest.
     */
    static void layout(int[][] spots) {
        Ball[] balls = GameScreen.balls;
        for (int i = 0; i < balls.length; i++) {
            balls[i].finished = true;
        }
        for (int i = 0; i < spots.length; i++) {
            Ball b = balls[spots[i][0]];
            b.finished = false;
            b.body.moveTo(new Point(Map.originX + spots[i][1], Map.originY + spots[i][2], false));
            b.body.setVelocity(0, 0);
        }
        GameScreen.ballCount = spots.length - 1;
    }
}
