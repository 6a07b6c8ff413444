package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp shows the startup canvas; once startup has ended, GameScreen2.startGame
 * runs prepare and launch.
 */
public final class TestMidlet extends MIDlet {

    public static TestMidlet instance;
    private static boolean started;

    public TestMidlet() {
        instance = this;
    }

    protected void startApp() {
        // A resume after pauseApp calls startApp again; the canvas is made once.
        if (!started) {
            started = true;
            GameScreen2 screen = new GameScreen2(this);
            screen.startThread();
        }
    }

    /**
     * Runs before the game screen is made. Nothing is needed: the game screen's constructor loads
     * what it uses.
     */
    public void prepare() {
    }

    public void launch() {
        Display.getDisplay(this).setCurrent(GameScreen2.getInstance());
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Leaving the game saves the progress; currentTime reads 0 while startup runs.
        if (GameScreen2.currentTime() != 0L) {
            ImageLoader.saveProgress();
        }
    }
}
