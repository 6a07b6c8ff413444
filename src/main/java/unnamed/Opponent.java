package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A table extra: kind 14 is a post that balls bounce off; the other kinds are patches that slow a
 * ball rolling over them. Only matches with level -1 place one (GameScreen phase 13).
 */
public final class Opponent extends Battler {

    public boolean dormant = true;
    public boolean drawFirst;

    public Opponent(Point p, int kind) {
        super(p, 0, kind);
    }

    public static void resetAll() {
        Slots.clear();
    }

    public void place(int stage, int index) {
        drawFirst = kind != 14;
        radius = kind == 14 ? 0 : 2048;
    }

    public void draw(Graphics g) {
        int x = body.pos.x >> 8;
        int y = body.pos.y >> 8;
        int r = kind == 14 ? 2 : radius >> 8;
        g.setColor(kind == 14 ? 0xC0C0C0 : 0x9C8250);
        g.fillArc(x - r, y - r, (r << 1) + 1, (r << 1) + 1, 0, 360);
    }

    public void shift(int dx, int dy, boolean all) {
        body.pos.x += dx << 8;
        body.pos.y += dy << 8;
        body.resolve();
    }

    public int score(Ball ball) {
        return Navigator.getPathCost(ball, this);
    }

    public void apply(Ball ball) {
        if (kind == 14) {
            Navigator.reflect(ball, this, 5);
        } else if (Geometry.distance(ball.body.pos, body.pos) < radius) {
            ball.body.setSpeed(ball.body.power * 7 >> 3, true);
        }
    }
}
