package unnamed;

/**
 * The run of a turn: the pots of the side to play and the combo they make, and the end of a
 * match.
 */
public final class Shot {

    /** Balls potted in the current turn. */
    public static int turnPots;
    /**
     * The shot number within the current turn, 1 on its first shot. Each shot that pots and keeps
     * the turn adds one, so shotInTurn - 1 is the run of potting shots (the combo).
     */
    public static int shotInTurn = 1;
    private static boolean potted;
    private static boolean runRight;

    /**
     * A ball went down for the side given (true: the right side).
     */
    public static void countPot(boolean right) {
        turnPots++;
        potted = true;
        runRight = right;
        Board.leftRun = !right;
    }

    /**
     * Called after every shot outside puzzles, once the turn is settled: a shot that potted and
     * kept the turn grows the run.
     */
    public static void keepTurn() {
        if (potted) {
            shotInTurn++;
        }
        potted = false;
        Board.layout(GameScreen.balls);
    }

    /**
     * The turn has passed: the run ends.
     */
    public static void endShot() {
        turnPots = 0;
        shotInTurn = 1;
        potted = false;
    }

    /**
     * This shot made a combo of two or more for the right side.
     */
    public static boolean isRightCombo() {
        return potted && runRight && shotInTurn >= 2;
    }

    /**
     * This shot made a combo of two or more for the left side.
     */
    public static boolean isLeftCombo() {
        return potted && !runRight && shotInTurn >= 2;
    }

    /**
     * The match is decided (win: the left side won). The balls stop; in versus the winner's name
     * shows.
     */
    public static void endMatch(boolean win, Ball[] balls, boolean versus) {
        for (int i = 0; i < balls.length; i++) {
            if (!balls[i].finished) {
                balls[i].reset();
            }
        }
        if (versus) {
            EffectFlags.showLabel(win ? "玩家1胜" : "玩家2胜", true);
        }
    }

    /**
     * After a foul with the cue ball on the table: the next side plays it from where it lies, so
     * there is nothing to place.
     */
    public static void startAim() {
    }

    /**
     * After a foul with the cue ball pocketed: the computer places it (ball in hand). A cue ball
     * left off the table goes back on its spot when the judge runs again.
     */
    public static void startWait() {
        if (Board.rightTurn && GameScreen.mode != 3) {
            MoveSolver.tryMove(GameScreen.balls, Map.aimPoints);
        }
    }

    public static void reset() {
        turnPots = 0;
        shotInTurn = 1;
        potted = false;
        runRight = false;
    }
}
