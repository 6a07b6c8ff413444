package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The cue: cueBody stands at the cue ball and (dx, dy) is the aim.
 */
public final class Camera2 {

    public static Body cueBody = new Body();
    // Traces the aim line.
    private static Ball probe;

    /**
     * Puts the cue at the cue ball, keeping the aim.
     */
    public static void follow(Ball[] balls) {
        cueBody.set(balls[0].body.pos);
        balls[0].setAiming(true);
    }

    /**
     * Takes the aim from the given direction.
     */
    public static void follow(Body aim) {
        cueBody.setVelocity(aim.dx, aim.dy);
    }

    /**
     * The aim line, from the cue ball to where it first touches a ball or a cushion, with a ring
     * where the cue ball would then be.
     */
    public static void drawAimLine(Graphics g) {
        Ball cue = GameScreen.balls[0];
        if (cue.finished || cueBody.power == 0) {
            return;
        }
        if (probe == null) {
            probe = new Ball(0, cue.body.pos);
        }
        Body b = probe.body;
        b.moveTo(cue.body.pos);
        b.setVelocity(cueBody.dx, cueBody.dy);
        b.setSpeed(200, false);
        int best = 256;
        for (int i = 1; i < GameScreen.balls.length; i++) {
            if (!GameScreen.balls[i].finished) {
                best = Math.min(best, Navigator.getPathCost(probe, GameScreen.balls[i]));
            }
        }
        best = Math.min(best, Navigator.wallCost(probe));
        int x = b.pos.x >> 8;
        int y = b.pos.y >> 8;
        int endX = b.pos.x + (int) ((long) b.dx * best >> 8) >> 8;
        int endY = b.pos.y + (int) ((long) b.dy * best >> 8) >> 8;
        g.setColor(0xFFFFFF);
        g.drawLine(x, y, endX, endY);
        g.drawArc(endX - 3, endY - 3, 6, 6, 0, 360);
    }

    /**
     * The stick behind the cue ball, pulled back by pull pixels.
     */
    public static void drawStick(Graphics g, int pull) {
        int length = cueBody.getSpeed();
        if (length == 0) {
            return;
        }
        int x = cueBody.pos.x >> 8;
        int y = cueBody.pos.y >> 8;
        int near = 5 + pull;
        int far = near + 40;
        g.setColor(0xC89650);
        g.drawLine(x - cueBody.dx * near / length, y - cueBody.dy * near / length, x - cueBody.dx * far / length, y - cueBody.dy * far / length);
        g.setColor(0x503214);
        g.drawLine(x - cueBody.dx * (far - 12) / length + 1, y - cueBody.dy * (far - 12) / length, x - cueBody.dx * far / length + 1, y - cueBody.dy * far / length);
    }
}
