/*
 * Holds fixed layout tables for groups of entries that each point at one of five slots, and
 * answers bounds queries on those groups. init() copies each row of tableData into its typed array
 * by position. groupStart then splits the flat groupMember, firstOffset and secondOffset arrays
 * into groups, where group g covers indices groupStart[g] up to but not including groupStart[g+1].
 * firstMax and secondMax add each member's power to its per-index offset and keep the largest sum,
 * caching results per group during init(), and getGroup turns a group's offset pairs into Point
 * objects. init() must run before any cached lookup, since the cache arrays are created there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationData {
    private int groupCount = 0;

    short[] slotOrder = new short[5];

    short[] extraA = new short[5];

    short[] extraB = new short[5];
    short[] firstPower = new short[5];
    short[] secondPower = new short[5];

    /**
     * Six boundaries describe five groups; with the table data these hold 4, 24, 6, 16 and 6
     * entries.
     */
    short[] groupStart = new short[6];

    public short[] firstOffset = new short[56];

    public short[] secondOffset = new short[56];

    /**
     * For each grouped index, the slot whose firstPower and secondPower apply.
     */
    public short[] groupMember = new short[56];
    private int[] firstMaxes;
    private int[] secondMaxes;

    Image[] images;

    // Rows in order: slotOrder, extraA, extraB, firstPower, secondPower, groupCount,
    // groupStart, groupMember, firstOffset, secondOffset
    private short[][] tableData = {{4, 2, 1, 0, 3}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {1, 47, 47, 47, 47},
            {1, 86, 87, 87, 86}, {6}, {0, 4, 28, 34, 50, 56},
            {3, 2, 4, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 47, 0, 47, 1, 20, 74, 92, 98, 81, 81, 97, 97, 81, 81, 97, 89, 74, 20, 5, -3, 13, 13, -2, -2, 13, 13, -5,
            9, 84, 86, 84, 9, 7, 48, 48, 51, 45, 54, 48, 42, 57, 51, 45, 39, 60, 54, 48, 42, 36, 16, 78, 85, 78, 16, 9},
            {0, 0, 87, 87, -4, 13, 13, -3, 4, 20, 79, 84, 88, 94, 153, 170, 175, 160, 160, 175, 169, 153, 94, 87, 85,
            79, 20, 2, 9, 9, 86, 163, 163, 86, 125, 50, 44, 44, 38, 38, 38, 32, 32, 32, 32, 26, 26, 26, 26, 26, 16, 16,
            86, 157, 157, 86}};

    public AnimationData(Image[] images) {
        this.images = images;
    }

    /**
     * Rows are copied by position, so each row must be no longer than its target array; the single
     * value in row 5 becomes groupCount.
     */
    public final void init() {
        for (int i = 0; i < tableData.length; i++)
            for (int j = 0; j < tableData[i].length; j++) {
                if (i == 0) {
                    slotOrder[j] = tableData[0][j];
                } else if (i == 1) {
                    extraA[j] = tableData[i][j];
                } else if (i == 2) {
                    extraB[j] = tableData[i][j];
                } else if (i == 3) {
                    firstPower[j] = tableData[i][j];
                } else if (i == 4) {
                    secondPower[j] = tableData[i][j];
                } else if (i == 5) {
                    groupCount = tableData[i][j];
                } else if (i == 6) {
                    groupStart[j] = tableData[i][j];
                } else if (i == 7) {
                    groupMember[j] = tableData[i][j];
                } else if (i == 8) {
                    firstOffset[j] = tableData[i][j];
                } else if (i == 9) {
                    secondOffset[j] = tableData[i][j];
                }
            }
        firstMaxes = new int[groupCount];
        secondMaxes = new int[groupCount];
        // Only groups 0 to groupCount - 2 are cached, because group g reads groupStart[g + 1]; the
        // last cache slot stays 0.
        for (int i = 0; i < groupCount - 1; i++) {
            firstMaxes[i] = firstMax(i, true);
            secondMaxes[i] = secondMax(i, true);
        }
    }

    // With recompute false the cached value from init() is returned
    public final int firstMax(int group, boolean recompute) {
        if (!recompute)
            return firstMaxes[group];
        int best = 0;
        int end = groupStart[group + 1];
        for (int index = groupStart[group]; index < end; index++) {
            short member = groupMember[index];
            int value;
            // The & 0xff reads the power as an unsigned byte. For group 0, members 3, 2, 4 and 1
            // give 47+0, 47+47, 47+0 and 47+47, so the result is 94.
            if ((value = (firstPower[member] & 0xff) + firstOffset[index]) > best) {
                best = value;
            }
        }
        return best;
    }

    public final int secondMax(int group, boolean recompute) {
        if (!recompute)
            return secondMaxes[group];
        int best = 0;
        int end = groupStart[group + 1];
        for (int index = groupStart[group]; index < end; index++) {
            short member = groupMember[index];
            int value;
            // Same scan on the second axis: group 0 gives 87+0, 87+0, 86+87 and 86+87, so 173. A
            // group with no entries returns 0.
            if ((value = (secondPower[member] & 0xff) + secondOffset[index]) > best) {
                best = value;
            }
        }
        return best;
    }

    /**
     * Draws the whole image with the given transform, placed by anchor at x, y.
     */
    public static void drawRegion(Graphics g, Image img, int x, int y, int trans, int anchor) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                trans, x, y, anchor);
    }

    public final Point[] getGroup(int group) {
        int start = groupStart[group];
        int end = groupStart[group + 1];
        // One Point per index of the group, in table order; equal bounds give an empty array.
        Point points[] = new Point[end - start];
        int count = 0;
        for (int index = start; index < end; index++) {
            points[count++] = new Point(firstOffset[index], secondOffset[index], false);
        }

        return points;
    }
}
