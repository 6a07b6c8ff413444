// Stand-in for an outside page/ad SDK (sdk.loader), which is not part of this project. It keeps
// only what GameScreen2 uses: a plain page that shows its image, then hands the display back to
// its owner once. No ads, no network.
package sdk.loader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class PageLoader {

    /**
     * How long the page stays up without a key, in ms.
     */
    static final long SHOW_TIME = 1500L;

    public final Page screen = new Page(this);
    public boolean started;
    public MIDlet midlet;
    /**
     * Gets the display back when the page ends.
     */
    public Displayable owner;
    public Display display;
    /**
     * Set by a key on the page: the page ends at once.
     */
    public boolean closed;
    /**
     * 0: the page is timed from begin(); otherwise the caller sets startTime.
     */
    public int mode;
    public long startTime;
    public byte lastEvent;
    private boolean finished;

    /**
     * online asks for a fetched page; this stand-in has none, so it only picks the mode.
     */
    public PageLoader(boolean online) {
        mode = online ? 0 : 1;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Events go to the SDK's server in the real one; here the last one is kept.
     */
    public void sendEvent(byte event, Object data) {
        lastEvent = event;
    }

    public void begin() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Hands the display back to the owner, once.
     */
    synchronized void finish() {
        if (!finished) {
            finished = true;
            if (display != null && owner != null) {
                display.setCurrent(owner);
            }
        }
    }

    /**
     * The page: black, with the image centred.
     */
    public static final class Page extends Canvas {

        public Image image;
        private final PageLoader loader;

        Page(PageLoader loader) {
            this.loader = loader;
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (image != null) {
                g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        protected void keyPressed(int keyCode) {
            loader.closed = true;
        }
    }
}
