package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The table, built from AnimationData: group 0 the table images, 1 the cushion outline (runs of
 * four points), 2 the pockets, 3 the ball spots (cue ball first), 4 the aim points inside the
 * pockets. originX/originY and the sizes are pixels; the points are 24.8 and move with the table.
 */
public final class Map {

    public static int originX;
    public static int originY;
    public static int width;
    public static int height;
    public static Point[] ballSpots;
    public static Battler[] pockets;
    public static int pocketCount;
    public static Battler[] aimPoints;
    public static Battler[] wallBodies;
    // The cushions stop a ball's centre one radius away.
    public static int wallMargin = 768;
    // Ball-on-ball contacts keep 256 / speedDiv of the speed.
    public static int speedDiv = 272;
    public static boolean mirror;
    // Round borders (stages 4 and 7 only): centre points and radii.
    public static Point[] borderCentres = { new Point(0, 0, true), new Point(0, 0, true) };
    public static int[] borderRadii = new int[2];
    public static Body scratchPath = new Body();
    // The cloth inside the cushions, pixels from the origin.
    public static int clothLeft;
    public static int clothTop;
    public static int clothRight;
    public static int clothBottom;
    private static AnimationData data;
    private static Point[] imageSpots;

    public static void setMap(int stage) {
        Image[] images = new Image[5];
        for (int i = 0; i < images.length; i++) {
            try {
                images[i] = ResourceLoader.loadImage(stage << 16 | i);
            } catch (Exception ex) {
            }
        }
        data = new AnimationData(images);
        data.init();
        originX = 0;
        originY = 0;
        width = data.firstMax(0, false);
        height = data.secondMax(0, false);
        imageSpots = data.getGroup(0);
        Point[] wall = data.getGroup(1);
        wallBodies = new Battler[wall.length];
        clothLeft = width;
        clothTop = height;
        clothRight = 0;
        clothBottom = 0;
        for (int i = 0; i < wall.length; i++) {
            // Each point also holds the end of the segment that starts at it; the last point of a
            // run of four ends its run.
            wallBodies[i] = new Battler(wall[i], 0, 1);
            if (i % 4 != 3) {
                wallBodies[i].body.next.set(wall[i + 1].x, wall[i + 1].y, true);
            }
            int x = wall[i].x >> 8;
            int y = wall[i].y >> 8;
            if (x >= 0 && x <= width && y >= 0 && y <= height) {
                clothLeft = Math.min(clothLeft, x);
                clothTop = Math.min(clothTop, y);
                clothRight = Math.max(clothRight, x);
                clothBottom = Math.max(clothBottom, y);
            }
        }
        Point[] holes = data.getGroup(2);
        pocketCount = holes.length;
        pockets = new Battler[pocketCount];
        for (int i = 0; i < pocketCount; i++) {
            // A ball whose centre comes within 7.5 px of a pocket centre drops.
            pockets[i] = new Battler(holes[i], 1920, 3);
        }
        ballSpots = data.getGroup(3);
        Point[] aims = data.getGroup(4);
        aimPoints = new Battler[aims.length];
        for (int i = 0; i < aims.length; i++) {
            aimPoints[i] = new Battler(aims[i], 1792, 8);
        }
    }

    /**
     * Moves the table and all its points by (dx, dy) pixels.
     */
    public static void setPosition(int dx, int dy) {
        originX += dx;
        originY += dy;
        int x = dx << 8;
        int y = dy << 8;
        move(ballSpots, x, y);
        move(imageSpots, x, y);
        move(borderCentres, x, y);
        Battler[][] groups = { wallBodies, pockets, aimPoints };
        for (int g = 0; g < groups.length; g++) {
            for (int i = 0; groups[g] != null && i < groups[g].length; i++) {
                Body body = groups[g][i].body;
                body.pos.x += x;
                body.pos.y += y;
                body.next.x += x;
                body.next.y += y;
            }
        }
    }

    private static void move(Point[] points, int x, int y) {
        for (int i = 0; points != null && i < points.length; i++) {
            points[i].x += x;
            points[i].y += y;
        }
    }

    public static void draw(Graphics g) {
        if (data == null) {
            return;
        }
        g.setColor(0x5A3214);
        g.fillRect(originX, originY, width, height);
        g.setColor(0x1E7838);
        g.fillRect(originX + clothLeft, originY + clothTop, clothRight - clothLeft, clothBottom - clothTop);
        g.setColor(0);
        for (int i = 0; i < pocketCount; i++) {
            Point p = pockets[i].body.pos;
            g.fillArc((p.x >> 8) - 5, (p.y >> 8) - 5, 11, 11, 0, 360);
        }
        for (int i = 0; i < imageSpots.length; i++) {
            Image image = data.images[data.groupMember[i]];
            if (image != null) {
                AnimationData.drawRegion(g, image, imageSpots[i].x >> 8, imageSpots[i].y >> 8, 0, 20);
            }
        }
    }

    public static void reset() {
        data = null;
        imageSpots = null;
        wallBodies = null;
        pockets = null;
        aimPoints = null;
        ballSpots = null;
        pocketCount = 0;
    }
}
