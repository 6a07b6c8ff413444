package unnamed;

/**
 * Something on the table: a ball, a wall point, a pocket or an aim point. kind: 4 object ball, 6
 * cue ball, 1 wall point, 3 pocket, 8 pocket aim point; extras use their own kinds.
 */
public class Battler {

    public final Body body = new Body();
    public int radius;
    public int kind;
    public boolean probing;

    public Battler(Point p, int radius, int kind) {
        body.moveTo(p);
        this.radius = radius;
        this.kind = kind;
    }
}
