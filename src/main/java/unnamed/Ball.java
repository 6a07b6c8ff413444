package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pool ball. Number 0 is the cue ball, 1-7 solids, 8 the black, 9-15 stripes.
 */
public final class Ball extends Battler {

    public static Image ringImage;
    public static Image[] shineImages;
    public static Image numberImage;
    /**
     * The cue ball's velocity at its first contact, which the spin pushes along (see
     * GameScreen.resolveCollisions).
     */
    public static Body spinBody;
    public static boolean spinActive;
    /**
     * Spin steps left: above 0 follow, below 0 draw.
     */
    public static int spinSteps;
    public static int keyHold;
    private static final int[] colors = { 0xFFFFFF, 0xF0C800, 0x1E50DC, 0xDC1E1E, 0x7828A0, 0xF07800, 0x14823C, 0x8C1414, 0x101010 };
    // Rolling friction per frame: speed >> FRICTION_SHIFT plus FRICTION.
    private static final int FRICTION_SHIFT = 6;
    private static final int FRICTION = 4;

    public final int number;
    public boolean finished;
    public boolean inPlay;
    /**
     * The pocket a pocketed ball is dropping into, or -1. dropFrame counts the animation frames
     * and dropGain is -1 when the drop leaves no particles.
     */
    public int dropPocket = -1;
    public int dropFrame;
    public int dropGain;
    private boolean aiming;

    public Ball(int number, Point spot) {
        super(spot, 768, number == 0 ? 6 : 4);
        this.number = number;
    }

    /**
     * Sets the spin from the cursor offsets (-5..5 each): up is top spin, which follows through,
     * down is back spin, which draws back. Full spin is 30 steps, whose pushes add up to about
     * 1.5 times the velocity stored at contact.
     */
    public static void setSpin(int x, int y) {
        spinSteps = -y * 6;
    }

    public void draw(Graphics g) {
        int r = radius >> 8;
        int x = body.pos.x >> 8;
        int y = body.pos.y >> 8;
        if (finished) {
            if (dropPocket == -1) {
                return;
            }
            // Drops toward the pocket centre over six frames, shrinking.
            Point p = Map.pockets[dropPocket].body.pos;
            x += ((p.x >> 8) - x) * dropFrame / 6;
            y += ((p.y >> 8) - y) * dropFrame / 6;
            r = r * (6 - dropFrame) / 6;
        }
        g.setColor(colors[number > 8 ? number - 8 : number]);
        g.fillArc(x - r, y - r, (r << 1) + 1, (r << 1) + 1, 0, 360);
        if (number > 8) {
            g.setColor(0xFFFFFF);
            g.fillRect(x - r, y - 1, (r << 1) + 1, 2);
        }
        if (shineImages != null && shineImages[0] != null) {
            g.drawImage(shineImages[0], x, y, 3);
        }
        if (aiming && ringImage != null) {
            g.drawImage(ringImage, x, y, 3);
        }
    }

    /**
     * One frame of free rolling: the ball moves to next, then friction slows it and stops it.
     */
    public void update() {
        body.pos.x = body.next.x;
        body.pos.y = body.next.y;
        int speed = body.getSpeed();
        speed -= (speed >> FRICTION_SHIFT) + FRICTION;
        if (speed <= 0) {
            body.setVelocity(0, 0);
        } else {
            body.setSpeed(speed, true);
        }
    }

    /**
     * Sets the velocity; a ball given a velocity is in play.
     */
    public void nudge(int dx, int dy) {
        body.setVelocity(dx, dy);
        inPlay = dx != 0 || dy != 0;
    }

    public void shift(int dx, int dy, boolean all) {
        body.pos.x += dx << 8;
        body.pos.y += dy << 8;
        body.next.x += dx << 8;
        body.next.y += dy << 8;
    }

    /**
     * Starts the drop into the pocket. gain -1 means the drop leaves no particles.
     */
    public void pocket(int pocketIndex, boolean score, int gain) {
        body.setVelocity(0, 0);
        dropPocket = pocketIndex;
        dropFrame = 0;
        dropGain = gain;
    }

    /**
     * Moves the ball on to the event found at the given share of this frame's move (0..256).
     */
    public void moveToShare(int share) {
        if (share > 256) {
            share = 256;
        }
        body.pos.x += (int) ((long) body.dx * share >> 8);
        body.pos.y += (int) ((long) body.dy * share >> 8);
        body.setVelocity(body.dx, body.dy);
    }

    public void setAiming(boolean aiming) {
        this.aiming = aiming;
    }

    public void reset() {
        dropFrame = 0;
        body.setVelocity(0, 0);
        inPlay = false;
    }

    /**
     * Completes this frame's move and stops.
     */
    public void deactivate() {
        body.moveTo(body.next);
        body.setVelocity(0, 0);
        inPlay = false;
    }
}
