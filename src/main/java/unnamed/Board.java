package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The rules of a match and its turn state. Mode 0: the lowest ball on the table must be hit first
 * and the 9 wins. Mode 1: fifteen balls, groups 1-7 and 9-15, then the 8. Mode 2: a puzzle, one
 * shot to clear the table. The left side is the player, the right side the computer or player 2.
 */
public final class Board {

    public static int mode;
    /** Balls in the match, the cue ball included: 10 in mode 0, 16 otherwise. */
    public static int ballTotal;
    public static boolean rightTurn;
    /** Set at the first contact of a shot: true when that contact was legal. */
    public static boolean legalContact;
    /** A ball the shooter may pot went down this shot. */
    public static boolean legalPot;
    /** Any object ball went down this shot (outside the mode 0 foul path). */
    public static boolean anyPot;
    /** Two balls touched this shot. */
    public static boolean hitFlag;
    /** The shot just judged fixes the groups; closeTable() closes the open table. */
    public static boolean groupsDecided;
    /** markPot records the pots of each shot (modes 0 and 1). */
    public static boolean recordPots;
    /** Mode 0: the balls potted after an illegal first contact. */
    public static boolean[] pocketed = new boolean[16];
    /** The run of pots shown by the combo banner belongs to the left side. */
    public static boolean leftRun;
    /** Puzzle shots left after the first. */
    public static int roundsLeft;
    /** Each side's target: 0 open table, 1 the group 1-7, 9 the group 9-15, 8 the group is cleared. */
    public static int leftRule;
    public static int rightRule;
    /** The ball the side to play must play: mode 0 the lowest on the table, mode 1 the 8 or -1. */
    public static int selection;
    /** The side to play owns 1-7. */
    public static boolean lowGroup;
    /** The groups are set. */
    public static boolean ready;

    private static boolean leftLow;
    private static int firstPot = -1;
    // The balls potted in the shot being played.
    private static boolean[] shotPots = new boolean[16];
    private static Ball[] table;

    public static void place(int sceneId) {
        reset();
        mode = sceneId == 1 || sceneId == 2 ? sceneId : 0;
        ballTotal = mode == 0 ? 10 : 16;
        recordPots = mode != 2;
    }

    /**
     * The balls on their spots. Balls past ballTotal stay off the table, and so do all object
     * balls of a puzzle until its layout puts some back. The spots come from Map, which already
     * follows the table, so mirror changes nothing here.
     */
    public static Ball[] createBalls(boolean mirror) {
        Ball[] balls = new Ball[16];
        for (int i = 0; i < balls.length; i++) {
            balls[i] = new Ball(i, Map.ballSpots[i]);
            balls[i].finished = i >= ballTotal || mode == 2 && i != 0;
        }
        layout(balls);
        return balls;
    }

    /**
     * Reads the table after a shot, and again once the turn is settled (Shot.keepTurn): the target
     * of the side to play.
     */
    public static void layout(Ball[] balls) {
        table = balls;
        boolean right = rightTurn;
        lowGroup = right ? !leftLow : leftLow;
        selection = -1;
        if (mode == 0) {
            for (int i = ballTotal - 1; i > 0; i--) {
                if (!balls[i].finished) {
                    selection = i;
                }
            }
        } else if (mode == 1 && (right ? rightRule : leftRule) == 8) {
            selection = 8;
        }
    }

    /**
     * Marks the legal targets of the side to play.
     */
    public static void draw(Ball[] balls, Graphics g) {
        g.setColor(0xFFFF00);
        for (int i = 1; i < ballTotal; i++) {
            if (!balls[i].finished && !isBlocked(i)) {
                Point p = balls[i].body.pos;
                g.drawArc((p.x >> 8) - 5, (p.y >> 8) - 5, 10, 10, 0, 360);
            }
        }
    }

    /**
     * Ball i is not a legal target for the side to play.
     */
    public static boolean isBlocked(int i) {
        if (i <= 0) {
            return true;
        }
        if (mode == 0) {
            return i != selection;
        }
        if (mode == 2) {
            return i == 8 && !othersDown(table, 8);
        }
        int rule = rightTurn ? rightRule : leftRule;
        if (i == 8) {
            return rule != 8;
        }
        return rule == 8 || rule == 1 && i > 8 || rule == 9 && i < 8;
    }

    /**
     * Mode 2: the cue ball may not strike a ball that is not a legal target.
     */
    public static boolean isLegalHit(Ball ball, Ball victim) {
        return ball.number != 0 || !isBlocked(victim.number);
    }

    /**
     * Ball i may be potted by the side to play. In mode 2 the 8 goes last.
     */
    public static boolean isLegalPocket(int i, Ball[] balls) {
        if (i <= 0) {
            return false;
        }
        if (mode == 2) {
            return i != 8 || othersDown(balls, 8);
        }
        if (mode == 1) {
            int rule = rightTurn ? rightRule : leftRule;
            return i == 8 ? rule == 8 : rule == 0 || rule == 1 && i < 8 || rule == 9 && i > 8;
        }
        return true;
    }

    /**
     * Records a pot of the shot; on the open table the first one decides the shooter's group.
     */
    public static void markPot(int i) {
        shotPots[i] = true;
        if (firstPot == -1 && i != 8 && i != 0) {
            firstPot = i;
        }
    }

    /**
     * Ends a shot's bookkeeping: each side's target follows the balls left.
     */
    public static void advance() {
        if (!groupsDecided) {
            firstPot = -1;
        }
        updateRules();
        clearShot();
        layout(table);
    }

    /**
     * Closes the open table: the shooter owns the group of the first ball potted, the other side
     * the rest.
     */
    public static void closeTable() {
        leftLow = (firstPot < 8) != rightTurn;
        ready = true;
        groupsDecided = false;
        firstPot = -1;
        updateRules();
        layout(table);
    }

    /**
     * Mode 0 after a foul: balls potted on it stay down. Returns the result when the 9 went
     * down (the shooter loses), else 0.
     */
    public static int checkBall() {
        boolean lost = shotPots[9];
        firstPot = -1;
        clearShot();
        layout(table);
        if (lost) {
            return rightTurn ? 1 : 2;
        }
        return 0;
    }

    /**
     * Judges the stopped table: 0 the match goes on, 1 the left side wins, 2 it loses. With no
     * foul, a cue ball off the table goes back on its spot (ball in hand).
     */
    public static int judge(Ball[] balls, boolean foul) {
        table = balls;
        int result = 0;
        // The shooter's win: the 9 (mode 0) or the 8 on the shooter's turn to play it (mode 1),
        // without a foul. Any other drop of that ball loses.
        if (mode == 0 && shotPots[9] || mode == 1 && shotPots[8]) {
            boolean won = !foul && (mode == 0 || (rightTurn ? rightRule : leftRule) == 8);
            result = won != rightTurn ? 1 : 2;
        } else if (mode == 1 && !ready && !foul && firstPot != -1) {
            groupsDecided = true;
        }
        if (!foul && balls[0].finished) {
            Ball b = balls[0];
            b.finished = false;
            b.body.moveTo(Map.ballSpots[0]);
            b.body.setVelocity(0, 0);
            b.dropPocket = -1;
        }
        return result;
    }

    /**
     * Sets up the next puzzle shot.
     */
    public static void restartRound() {
        if (roundsLeft > 0) {
            roundsLeft--;
        }
        rightTurn = false;
        legalContact = false;
        legalPot = false;
        anyPot = false;
        hitFlag = false;
    }

    public static void reset() {
        rightTurn = false;
        legalContact = false;
        legalPot = false;
        anyPot = false;
        hitFlag = false;
        groupsDecided = false;
        recordPots = false;
        clearShot();
        leftRun = false;
        roundsLeft = 0;
        leftRule = 0;
        rightRule = 0;
        selection = -1;
        lowGroup = false;
        ready = false;
        leftLow = false;
        firstPot = -1;
        table = null;
    }

    private static void clearShot() {
        for (int i = 0; i < pocketed.length; i++) {
            pocketed[i] = false;
            shotPots[i] = false;
        }
        hitFlag = false;
    }

    private static void updateRules() {
        if (mode != 1 || !ready) {
            leftRule = 0;
            rightRule = 0;
            return;
        }
        leftRule = groupCleared(leftLow) ? 8 : leftLow ? 1 : 9;
        rightRule = groupCleared(!leftLow) ? 8 : leftLow ? 9 : 1;
    }

    private static boolean groupCleared(boolean low) {
        int start = low ? 1 : 9;
        for (int i = start; i < start + 7; i++) {
            if (!table[i].finished) {
                return false;
            }
        }
        return true;
    }

    // Every object ball but skip is off the table.
    private static boolean othersDown(Ball[] balls, int skip) {
        for (int i = 1; i < ballTotal; i++) {
            if (i != skip && !balls[i].finished) {
                return false;
            }
        }
        return true;
    }
}
