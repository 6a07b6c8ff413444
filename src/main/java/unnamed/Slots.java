package unnamed;

/**
 * Where the table extras stand: slot n is ball spot n of the table.
 */
public final class Slots {

    private static Opponent[] placed = new Opponent[32];

    public static void place(int slot, Opponent extra) {
        placed[slot] = extra;
        extra.body.moveTo(Map.ballSpots[slot % Map.ballSpots.length]);
    }

    static void clear() {
        for (int i = 0; i < placed.length; i++) {
            placed[i] = null;
        }
    }
}
