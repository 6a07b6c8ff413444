package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Images, text drawing and the saved progress, shared by all screens.
 */
public final class ImageLoader {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one CJK character; the screens measure their texts as length() * charWidth.
     */
    public static int charWidth = font.charWidth('\u4e2d');
    /**
     * /hud/button, loaded with the menu images and kept through the match, whose HUD spaces its
     * rows by this image's height.
     */
    public static Image buttonImage;
    public static boolean soundOn = true;
    /**
     * The ball number strip for the puzzle list: 7 px glyphs, glyph n - 1 shows n.
     */
    private static Image numbers;
    private static final String STORE = "progress";

    /**
     * Loads path + ".png"; null when it is missing or startup has not ended.
     */
    public static Image load(String path) {
        return loadFile(path + ".png");
    }

    static Image loadFile(String file) {
        try {
            InputStream in = GameScreen2.openResource(null, file);
            if (in == null) {
                return null;
            }
            Image image = Image.createImage(in);
            in.close();
            return image;
        } catch (Exception e) {
            return null;
        }
    }

    public static void loadCommon() {
        if (buttonImage == null) {
            buttonImage = load("/hud/button");
        }
        if (numbers == null) {
            numbers = load("/ball/numbers");
        }
    }

    public static void releaseCommon() {
        numbers = null;
    }

    /**
     * A filled triangle of height size pointing 0 up, 1 down, 2 left or 3 right. Up and down are
     * centred on x and span y..y + size; left and right have their base on x and span
     * y..y + 2 * size.
     */
    public static void drawTriangle(Graphics g, int x, int y, int size, int direction, int color) {
        g.setColor(color);
        switch (direction) {
        case 0:
            g.fillTriangle(x, y, x - size, y + size, x + size, y + size);
            break;
        case 1:
            g.fillTriangle(x - size, y, x + size, y, x, y + size);
            break;
        case 2:
            g.fillTriangle(x, y, x, y + (size << 1), x - size, y + size);
            break;
        case 3:
            g.fillTriangle(x, y, x, y + (size << 1), x + size, y + size);
            break;
        }
    }

    /**
     * Draws n (1..15) as one glyph of the number strip, keeping the caller's clip.
     */
    public static void drawNumber(Graphics g, int n, int x, int y) {
        if (numbers == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, 7, numbers.getHeight());
        g.drawImage(numbers, x - (n - 1) * 7, y, 20);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Pre-wrapped pages (help, about): draws lines from index first, one every font height + gap
     * px, as many as fit below y with reserve line slots left free above the screen bottom.
     * Headings (at most five characters without punctuation) and labels ending in a colon take
     * titleColor, other lines textColor; shadow adds a black copy 1 px down and right. Returns
     * true when the last line is on the page.
     */
    public static boolean drawWrappedText(Graphics g, String[] lines, int x, int y, int anchor, int titleColor, int textColor, int gap, int first, int reserve, boolean shadow) {
        int step = font.getHeight() + gap;
        int count = (GameScreen2.screenHeight - y) / step - reserve;
        g.setFont(font);
        for (int i = 0; i < count && first + i < lines.length; i++) {
            String line = lines[first + i];
            if (shadow) {
                g.setColor(0);
                g.drawString(line, x + 1, y + i * step + 1, anchor);
            }
            g.setColor(isTitle(line) ? titleColor : textColor);
            g.drawString(line, x, y + i * step, anchor);
        }
        return first + count >= lines.length;
    }

    private static boolean isTitle(String line) {
        if (line.endsWith("\uff1a") || line.endsWith(":")) {
            return true;
        }
        if (line.length() > 5) {
            return false;
        }
        for (int i = 0; i < line.length(); i++) {
            if ("\uff0c\u3002\uff01\uff1f\u3001\uff1a:,.!?".indexOf(line.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps text to width px and draws lines first .. first + lines - 1, one per font height;
     * shadow first draws each line in shadowColor 1 px down and right. Returns true when the last
     * line is among them.
     */
    public static boolean drawWrappedText(Graphics g, String text, int width, int x, int y, int anchor, int color, int shadowColor, int lines, int first, boolean shadow) {
        String[] rows = wrap(text, width);
        int step = font.getHeight();
        g.setFont(font);
        for (int i = 0; i < lines && first + i < rows.length; i++) {
            if (first + i < 0) {
                continue;
            }
            if (shadow) {
                g.setColor(shadowColor);
                g.drawString(rows[first + i], x + 1, y + i * step + 1, anchor);
            }
            g.setColor(color);
            g.drawString(rows[first + i], x, y + i * step, anchor);
        }
        return first + lines >= rows.length;
    }

    /**
     * Breaks text into rows of at most width px; a row takes at least one character.
     */
    static String[] wrap(String text, int width) {
        String[] rows = new String[text.length() + 1];
        int count = 0;
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            while (end < text.length() && font.substringWidth(text, start, end + 1 - start) <= width) {
                end++;
            }
            rows[count++] = text.substring(start, end);
            start = end;
        }
        String[] result = new String[count];
        System.arraycopy(rows, 0, result, 0, count);
        return result;
    }

    /**
     * Restores the progress saveProgress wrote; without a record the fresh state stays.
     */
    public static void loadProgress() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            byte[] record;
            try {
                record = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            boolean[] unlocked = new boolean[10];
            for (int i = 0; i < unlocked.length; i++) {
                unlocked[i] = in.readBoolean();
            }
            byte level = in.readByte();
            int[] skills = readInts(in);
            int cursorLimit = in.readByte();
            int stage = in.readByte();
            int playerBracketSlot = in.readByte();
            int[] slotValues = readInts(in);
            int[] slotOrder = readInts(in);
            int[] slotOrderA = readInts(in);
            int[] slotOrderB = readInts(in);

            GameScreen2.unlocked = unlocked;
            GameScreen2.levelValues[0] = level;
            Sprite player = GameScreen2.getPlayer(0);
            player.level = level;
            player.skills = skills;
            GameScreen2.cursorLimit = cursorLimit;
            GameScreen2.stage = stage;
            GameScreen2.playerBracketSlot = playerBracketSlot;
            GameScreen2.slotValues = slotValues;
            GameScreen2.slotOrder = slotOrder;
            GameScreen2.slotOrderA = slotOrderA;
            GameScreen2.slotOrderB = slotOrderB;
        } catch (Exception e) {
        }
    }

    /**
     * Writes the story flags, the player's level and skills, the puzzle limit and the cup bracket
     * as one record.
     */
    public static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < GameScreen2.unlocked.length; i++) {
                out.writeBoolean(GameScreen2.unlocked[i]);
            }
            out.writeByte(GameScreen2.levelValues[0]);
            writeInts(out, GameScreen2.getPlayer(0).skills);
            out.writeByte(GameScreen2.cursorLimit);
            out.writeByte(GameScreen2.stage);
            out.writeByte(GameScreen2.playerBracketSlot);
            writeInts(out, GameScreen2.slotValues);
            writeInts(out, GameScreen2.slotOrder);
            writeInts(out, GameScreen2.slotOrderA);
            writeInts(out, GameScreen2.slotOrderB);
            byte[] record = bytes.toByteArray();

            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(1, record, 0, record.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    private static void writeInts(DataOutputStream out, int[] values) throws Exception {
        out.writeByte(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeByte(values[i]);
        }
    }

    private static int[] readInts(DataInputStream in) throws Exception {
        int[] values = new int[in.readByte()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readByte();
        }
        return values;
    }
}
