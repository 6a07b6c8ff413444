/*
 * Drives the static combo feedback: a pool of particles, a short camera shake, and a combo banner
 * with an optional character dialogue box. reset() must run first because it allocates the
 * particle pool and returns the display, shake and message state to idle. onCombo() arms the
 * display, tick() advances it each frame and ends it after its duration, and render() draws
 * whatever the current count and effect step call for. The shake moves the camera through
 * Camera.scroll, and a separate one-line message expires on its own counters in updateMessage().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ComboEffect {
    // Three ints per particle: age (-1 when free), x and y in 24.8 fixed point
    private static final int PARTICLE_DATA_SIZE = 105;
    /**
     * Allocated by reset(); 105 ints give 35 particle slots.
     */
    private static int[] particleData;
    /**
     * Number of occupied slots; moveParticles stops scanning once it has seen this many.
     */
    private static int particleCount;
    /**
     * Running sum of every shift passed to moveParticles.
     */
    private static int totalDx;
    private static int totalDy;
    /**
     * -4 after reset and at the end of a shake, -3 just after startShake(), 0 to 20 while shaking.
     */
    public static int shakePhase;
    /**
     * Offset currently applied to the camera, taken back on the next shake step.
     */
    private static int shakeX;
    private static int shakeY;
    public static String hintText;
    public static String[] messages;
    private static int messageFrames;
    private static int messageCycles;
    /**
     * -1 while nothing is shown; 0 marks a miss.
     */
    private static int comboCount = -1;
    private static boolean active = false;
    private static boolean triggered;
    /**
     * Set when a dialogue fires and cleared only when the count returns to 2 or on reset(), so one
     * chain shows at most one dialogue.
     */
    private static boolean locked;
    private static boolean showEffect;
    private static int effectStep;
    private static int frameCount = 0;

    public static void reset() {
        particleData = new int[PARTICLE_DATA_SIZE];
        for (int i = 0; i < particleData.length; i += 3)
            particleData[i] = -1;
        particleCount = 0;
        shakePhase = -4;
        hintText = null;
        showEffect = false;
        locked = false;
        frameCount = 0;
        comboCount = -1;
        active = false;
        messages = null;
        triggered = false;
    }

    public static void spawnParticle(Battler battler, int spread, int gap) {
        int originX = battler.body.pos.x;
        int originY = battler.body.pos.y;
        int radius = battler.radius;
        // Whole-unit offsets drawn across the battler's width (radius >> 7 is twice the radius in
        // whole units) plus spread on each side, less the excluded band.
        int offsetX = Geometry.random((radius >> 7) + 1 + (spread - gap << 1));
        int offsetY = Geometry.random((radius >> 7) + 1 + (spread - gap << 1));
        if (gap != 0) {
            // skip over the excluded band around the center
            if (offsetX >= (radius >> 8) + spread - gap)
                offsetX += gap << 1;
            if (offsetY >= (radius >> 8) + spread - gap)
                offsetY += gap << 1;
        }
        int slot = 0;
        int oldest = 0;
        // Stops at the first free slot while remembering the occupied slot with the greatest age
        // among those passed; with the pool full, that is the oldest particle.
        for (; slot < particleData.length &&
               particleData[slot] != -1; slot += 3) {
            if (particleData[slot] > particleData[oldest])
                oldest = slot;
        }

        // no free slot: reuse the oldest particle
        if (slot < particleData.length)
            particleCount++;
        else
            slot = oldest;
        // Age restarts at 0; the position is the battler origin less its radius plus the offset in
        // whole units, shifted into 24.8 form.
        particleData[slot] = 0;
        particleData[slot + 1] = (originX - radius) + ((offsetX - spread) << 8);
        particleData[slot + 2] = (originY - radius) + ((offsetY - spread) << 8);
    }

    public static void moveParticles(int dx, int dy) {
        int shiftX = dx << 8;
        int shiftY = dy << 8;
        int found = 0;
        int slot = 0;
        // Free slots can sit between particles, so the scan counts occupied ones and stops after
        // particleCount of them.
        while (found < particleCount) {
            if (particleData[slot] != -1) {
                found++;
                particleData[slot + 1] += shiftX;
                particleData[slot + 2] += shiftY;
            }
            slot += 3;
        }

        totalDx += dx;
        totalDy += dy;
    }

    /**
     * From -3, the third updateShake() call reaches phase 0 and starts shaking.
     */
    public static void startShake() {
        shakePhase = -3;
    }

    public static void updateShake() {
        // The camera moves by the new offset minus the old one, so after each step its
        // displacement from the start equals the current shake offset.
        int undoX = -shakeX;
        int undoY = -shakeY;
        // After phase 20 the shake ends and the last offset is taken back.
        if (shakePhase > 20) {
            shakePhase = -4;
            moveCamera(undoX, undoY);
            return;
        }
        if (++shakePhase >= 0) {
            int amplitude;
            // The amplitude shrinks from 3 at phase 0 to 2 at phase 7, 1 at phase 14 and 0 at
            // phase 20; subtracting amplitude >> 1 shifts the random value down by half the
            // amplitude.
            shakeX = Geometry.random((amplitude = 3 - shakePhase * 3 / 20) + 1) - (amplitude >> 1);
            shakeY = Geometry.random(amplitude + 1) - (amplitude >> 1);
            moveCamera(undoX + shakeX, undoY + shakeY);
        }
    }

    private static void moveCamera(int dx, int dy) {
        // Passes half the screen width and height as the last two arguments.
        Camera.scroll(dx, dy, GameScreen2.screenWidth >> 1, GameScreen2.screenHeight >> 1);
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Stops the display without touching showEffect or frameCount; onCombo() clears frameCount
     * when it next starts.
     */
    public static void deactivate() {
        comboCount = -1;
        active = false;
    }

    public static int getComboCount() {
        return comboCount;
    }

    public static void onCombo(int comboNum) {
        // Play modes 3 and 2 show no combo feedback and leave the previous state as it is.
        if (GameScreen.getPlayMode() == 3) {
            return;
        }
        if (GameScreen.getPlayMode() == 2) {
            return;
        }
        comboCount = comboNum;
        if (comboCount == 2)
            locked = false;
        // Only counts 3 to 5 can trigger the dialogue: combo 3 when random(3) is 0, combo 4 when
        // random(2) is 0, and combo 5 every time.
        if (!locked && comboCount > 2 && comboCount < 6) {
            if (comboCount == 3) {
                if (Geometry.random(3) == 0)
                    triggered = true;
            } else if (comboCount == 4) {
                if (Geometry.random(2) == 0)
                    triggered = true;
            } else if (comboCount == 5) {
                triggered = true;
            }
        }
        // A trigger locks out further dialogues and is consumed at once.
        if (triggered) {
            locked = true;
            showEffect = true;
            triggered = false;
        }
        // tick() raises this to -1, then 0, then holds it at 1. Step 0 draws a half-size box; from
        // step 1 the full box and the text appear. Each combo is shown for its whole time.
        effectStep = -2;
        frameCount = 0;
        active = true;
    }

    public static void render(Graphics g) {
        if (!active) {
            return;
        }
        int width = GameScreen2.screenWidth;
        int height = GameScreen2.screenHeight;
        if (showEffect) {
            // The box is drawn only at steps 0 and 1, centred on centerX with its top 50 pixels
            // above centerY; step 0 halves its width and height.
            if (effectStep > -1 && effectStep <= 1) {
                g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                if (effectStep == 0) {
                    g.setColor(8089179);
                    g.drawRect(GameScreen2.centerX - (GameScreen2.boxWidth >> 1 >> 1), GameScreen2.centerY - 50, GameScreen2.boxWidth >> 1, GameScreen2.boxHeight >> 1);
                    g.setColor(14209722);
                    g.fillRect(GameScreen2.centerX - (GameScreen2.boxWidth >> 1 >> 1) + 1, GameScreen2.centerY - 50 + 1, (GameScreen2.boxWidth >> 1) - 1, (GameScreen2.boxHeight >> 1) - 1);
                } else if (effectStep == 1) {
                    g.setColor(8089179);
                    g.drawRect(GameScreen2.centerX - (GameScreen2.boxWidth >> 1), GameScreen2.centerY - 50, GameScreen2.boxWidth, GameScreen2.boxHeight);
                    g.setColor(14209722);
                    g.fillRect(GameScreen2.centerX - (GameScreen2.boxWidth >> 1) + 1, GameScreen2.centerY - 50 + 1, GameScreen2.boxWidth - 1, GameScreen2.boxHeight - 1);
                }
            }
            String[] dialogues = null;
            int y;
            // Board.leftRun picks the dialogue row and raises the text 30 pixels above the centre
            // instead of 10; selectedPlayer counts from 1, hence the - 1.
            if (!Board.leftRun) {
                dialogues = GameText.characterDialogues[0];
                y = 10;
            } else {
                dialogues = GameText.characterDialogues[1];
                y = 30;
            }
            if (effectStep >= 1) {
                ImageLoader.drawWrappedText(g,
                        dialogues[GameScreen2.selectedPlayer - 1],
                        GameScreen2.boxWidth - 50,
                        GameScreen2.centerX, GameScreen2.centerY - y, 17, 3481118, 10918025, 3, 0, true);
            }
        }
        // The count text shows while frameCount is at most 30: "失误" (a miss) for count 0 and "N连击"
        // (an N-hit combo) for counts 2 to 7; count 1 and counts of 8 or more draw nothing.
        if (frameCount <= 30 && comboCount != 1) {
            g.setClip(0, 0, width, height);
            g.setColor(65535);
            if (comboCount == 0) {
                g.drawString("失误", width >> 1, 60, 17);
                return;
            }
            if (comboCount > 1 && comboCount < 8) {
                g.drawString(comboCount + "连击", width >> 1, 60, 17);
                return;
            }
        }
    }

    public static void tick() {
        if (!active) {
            return;
        }
        // The display lasts 90 ticks with the dialogue and 50 without.
        int duration = 0;
        if (showEffect) {
            duration = 90;
        } else {
            duration = 50;
        }
        // The post-increment ends it on the call that finds frameCount already at duration, so
        // without the dialogue the 51st tick clears it, along with EffectFlags.comboShowing.
        if (frameCount++ >= duration) {
            comboCount = -1;
            active = false;
            frameCount = 0;
            showEffect = false;
            EffectFlags.comboShowing = false;
            return;
        }
        if (++effectStep > 1)
            effectStep = 1;
    }

    /**
     * Replaces any current message and restarts both timers.
     */
    public static void showMessage(String s) {
        messages = new String[1];
        messages[0] = s;
        messageFrames = 0;
        messageCycles = 0;
        return;
    }

    public static void updateMessage() {
        if (messages == null) {
            return;
        }
        messageFrames++;
        // Each cycle is 21 calls; after 3 cycles, 63 calls after showMessage(), the message is
        // cleared.
        if (messageFrames > 20) {
            messageFrames = 0;
            messageCycles++;
        }
        if (messageCycles >= 3)
            messages = null;
    }

    public static void clearMessage() {
        messages = null;
    }
}
