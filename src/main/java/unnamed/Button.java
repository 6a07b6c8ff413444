package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated image. The .sprite file is ASCII text holding six integers: frame width, frame
 * height, reference x, reference y, frames per action and ticks per frame. Frames run left to
 * right in the PNG and row a is action a; setPosition places the reference point.
 */
public final class Button {
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int refX;
    private int refY;
    private int frameCount;
    private int ticksPerFrame;
    private int x;
    private int y;
    private int action;
    private int frame;
    private int tick;
    private boolean loop;
    private boolean active = true;

    public Button(String spritePath, String pngPath) {
        this.image = ImageLoader.loadFile(pngPath);
        int[] v = readValues(spritePath);
        if (v != null) {
            this.frameWidth = v[0];
            this.frameHeight = v[1];
            this.refX = v[2];
            this.refY = v[3];
            this.frameCount = v[4];
            this.ticksPerFrame = v[5];
        }
    }

    private static int[] readValues(String path) {
        int[] values = new int[6];
        try {
            InputStream in = GameScreen2.openResource(null, path);
            int n = 0;
            int value = 0;
            boolean digits = false;
            int c;
            while ((c = in.read()) != -1 && n < values.length) {
                if (c >= '0' && c <= '9') {
                    value = value * 10 + c - '0';
                    digits = true;
                } else if (digits) {
                    values[n++] = value;
                    value = 0;
                    digits = false;
                }
            }
            if (digits && n < values.length) {
                values[n++] = value;
            }
            in.close();
            return n == values.length ? values : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Switching to another action restarts it at frame 0; the same action keeps running.
     */
    public void setAction(int action) {
        if (action != this.action) {
            this.action = action;
            setFrame(0);
        }
    }

    public void setFrame(int frame) {
        this.frame = frame;
        this.tick = 0;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * An inactive button neither animates nor draws.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * One tick: after ticksPerFrame ticks the next frame shows; past the last frame a looping
     * button starts again, another stays on the last.
     */
    public void update() {
        if (!this.active || ++this.tick < this.ticksPerFrame) {
            return;
        }
        this.tick = 0;
        if (this.frame < this.frameCount - 1) {
            this.frame++;
        } else if (this.loop) {
            this.frame = 0;
        }
    }

    public void draw(Graphics g) {
        if (!this.active || this.image == null) {
            return;
        }
        int left = this.x - this.refX;
        int top = this.y - this.refY;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(left, top, this.frameWidth, this.frameHeight);
        g.drawImage(this.image, left - this.frame * this.frameWidth, top - this.action * this.frameHeight, 20);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
