package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match HUD: a 20 px band on top with the sides' marks, the turn marker, the power gauge and
 * the spin cursor; labels in the middle of the screen.
 */
public final class EffectFlags {

    /**
     * The hand-off wait of state 3: -1 nothing to wait for, 0 and 1 a turn marker move or a label
     * is running, 2 it has run.
     */
    public static int holdCount = -1;
    /** The mode 1 hint; -1 when none shows. */
    public static int hintStep = -1;
    /** The label: -1 none, 0 and 1 sliding in, 2 shown. */
    public static int labelStep = -1;
    /** The combo banner is up; labels wait under it. */
    public static boolean comboShowing;

    private static final int HOLD_STEP = 8;
    private static final int LABEL_FRAMES = 20;
    private static int holdFrames;
    private static int markerX;
    private static boolean markerRight;
    private static String label;
    private static int labelFrames;
    private static int spinX;
    private static int spinY;

    /**
     * A new match; the HUD is the same on every table.
     */
    public static void init(int stage) {
        reset();
        markerX = 10;
    }

    public static int getCenterX() {
        return GameScreen2.screenWidth >> 1;
    }

    public static int getRightEdge() {
        return GameScreen2.screenWidth;
    }

    /**
     * The turn marker goes to the left side.
     */
    public static void markLeftTurn() {
        markerRight = false;
        holdCount = 0;
        holdFrames = 0;
    }

    /**
     * The turn marker goes to the right side.
     */
    public static void markRightTurn() {
        markerRight = true;
        holdCount = 0;
        holdFrames = 0;
    }

    /**
     * Shows text in the middle of the screen; with hold, state 3 waits for it.
     */
    public static void showLabel(String text, boolean hold) {
        label = text;
        labelFrames = LABEL_FRAMES;
        labelStep = 0;
        if (hold) {
            holdCount = 0;
            holdFrames = 0;
        }
    }

    /**
     * The confirm key closes a shown label.
     */
    public static void closeLabel() {
        labelFrames = 0;
        label = null;
        labelStep = -1;
        if (holdCount >= 0) {
            holdCount = 2;
        }
    }

    /**
     * The confirm key closes the mode 1 hint.
     */
    public static void closeHint() {
        hintStep = -1;
    }

    public static int getCursorX() {
        return spinX;
    }

    public static int getCursorY() {
        return spinY;
    }

    public static void setCursor(int x, int y) {
        spinX = clamp(x);
        spinY = clamp(y);
    }

    public static void moveCursor(int dx, int dy) {
        setCursor(spinX + dx, spinY + dy);
    }

    /**
     * The spin cursor can be entered while the HUD shows.
     */
    public static boolean canEnterCursor() {
        return !GameScreen.hudHidden;
    }

    /**
     * Leaving the spin cursor keeps the spin chosen.
     */
    public static void moveAway() {
        Ball.setSpin(spinX, spinY);
    }

    /**
     * The stroke has started: a label left on screen goes.
     */
    public static void updateShot() {
        if (label != null && holdCount != 0 && holdCount != 1) {
            label = null;
            labelFrames = 0;
            labelStep = -1;
        }
    }

    /**
     * One frame: the turn marker slides, the hand-off wait and the label run on.
     */
    public static void tick() {
        int target = markerRight ? GameScreen2.screenWidth - 10 : 10;
        if (markerX < target) {
            markerX = Math.min(target, markerX + 8);
        } else if (markerX > target) {
            markerX = Math.max(target, markerX - 8);
        }
        if (holdCount == 0 || holdCount == 1) {
            if (++holdFrames >= HOLD_STEP) {
                holdFrames = 0;
                holdCount++;
            }
        }
        comboShowing = ComboEffect.isActive();
        if (label != null && !comboShowing) {
            if (labelStep >= 0 && labelStep < 2) {
                labelStep++;
            }
            if (--labelFrames <= 0) {
                label = null;
                labelStep = -1;
            }
        }
    }

    /**
     * Draws the HUD. power is the stroke's power (0..GameScreen.maxSpeed), charge the computer's
     * count to its shot (it mirrors power in versus), titlePlate the players' title plate. The plain
     * HUD does not use hudParam (the rival's index less 10, -4 in versus).
     */
    public static void drawHud(Graphics g, int power, int state, int hudParam, int charge, Image titlePlate) {
        int w = GameScreen2.screenWidth;
        int h = GameScreen2.screenHeight;
        g.setClip(0, 0, w, h);
        if (GameScreen.hudHidden) {
            return;
        }
        g.setColor(0x202020);
        g.fillRect(0, 0, w, 20);
        if (titlePlate != null) {
            g.drawImage(titlePlate, 0, 0, 20);
        }
        drawMark(g, 2, Board.leftRule);
        drawMark(g, w - 18, Board.rightRule);
        // The turn marker under the side to play.
        g.setColor(0xFFFF00);
        g.fillTriangle(markerX, 17, markerX - 3, 21, markerX + 3, 21);
        // The power gauge: the stroke's power, or the computer's count to its shot.
        int gaugeX = 22;
        int gaugeW = w - 62;
        int fill;
        if (Board.rightTurn && GameScreen.mode != 3) {
            fill = Math.min(charge, 3000) * gaugeW / 3000;
        } else {
            fill = power * gaugeW / GameScreen.maxSpeed;
        }
        g.setColor(0x808080);
        g.drawRect(gaugeX, 6, gaugeW, 7);
        g.setColor(0xFF4020);
        g.fillRect(gaugeX + 1, 7, Math.max(0, Math.min(fill, gaugeW - 1)), 6);
        // The spin cursor: the cue ball's face with the contact point; large while it is moved.
        if (state == 10) {
            drawSpin(g, w >> 1, h >> 1, 20);
        } else {
            drawSpin(g, w - 30, 10, 7);
        }
        if (label != null && !comboShowing) {
            Font font = g.getFont();
            int lw = font.stringWidth(label) + 8;
            int lh = font.getHeight() + 4;
            // Slides in from the left over two frames.
            int lx = (w - lw >> 1) - (2 - labelStep) * (w >> 2);
            int ly = 36;
            g.setColor(0x303030);
            g.fillRect(lx, ly, lw, lh);
            g.setColor(0xFFFFFF);
            g.drawRect(lx, ly, lw, lh);
            g.drawString(label, lx + 4, ly + 2, 20);
        }
    }

    private static void drawMark(Graphics g, int x, int rule) {
        // Grey: open table; yellow: 1-7; yellow with a white band: 9-15; black: the 8.
        int color = rule == 0 ? 0x808080 : rule == 8 ? 0x101010 : 0xF0C800;
        g.setColor(color);
        g.fillArc(x, 2, 16, 16, 0, 360);
        if (rule == 9) {
            g.setColor(0xFFFFFF);
            g.fillRect(x, 8, 17, 4);
        }
        g.setColor(0xFFFFFF);
        g.drawArc(x, 2, 16, 16, 0, 360);
    }

    private static void drawSpin(Graphics g, int cx, int cy, int r) {
        g.setColor(0xFFFFFF);
        g.fillArc(cx - r, cy - r, r << 1, r << 1, 0, 360);
        g.setColor(0xFF0000);
        int dx = spinX * (r - 2) / 5;
        int dy = spinY * (r - 2) / 5;
        g.fillArc(cx + dx - 2, cy + dy - 2, 4, 4, 0, 360);
    }

    private static int clamp(int v) {
        return v < -5 ? -5 : v > 5 ? 5 : v;
    }

    public static void reset() {
        holdCount = -1;
        holdFrames = 0;
        hintStep = -1;
        labelStep = -1;
        comboShowing = false;
        markerX = 10;
        markerRight = false;
        label = null;
        labelFrames = 0;
        spinX = 0;
        spinY = 0;
    }
}
