package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One character: portrait, name, level and up to four skill slots (-1 empty). Skills are granted
 * in slot order, so the held ones come first.
 */
public final class Sprite {
    public Image image;
    public String name;
    public int level;
    public int[] skills = {-1, -1, -1, -1};
    private String imagePath;

    public Sprite(String imagePath, String name, int level) {
        this.imagePath = imagePath;
        this.name = name;
        this.level = level;
    }

    /**
     * Frees the portrait; loadImage brings it back when a screen needs it.
     */
    public void reset() {
        this.image = null;
    }

    public void loadImage() {
        if (this.image == null) {
            this.image = ImageLoader.load(this.imagePath);
        }
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        if (this.image != null) {
            g.drawImage(this.image, x, y, anchor);
        }
    }

    /**
     * A copy: the skill screen marks and compacts its own list without touching the slots.
     */
    public int[] getSkills() {
        int[] copy = new int[this.skills.length];
        System.arraycopy(this.skills, 0, copy, 0, copy.length);
        return copy;
    }

    public int getSkillCount() {
        int count = 0;
        for (int i = 0; i < this.skills.length; i++) {
            if (this.skills[i] != -1) {
                count++;
            }
        }
        return count;
    }

    public boolean hasSkills() {
        return getSkillCount() > 0;
    }

    /**
     * Skill uses per match: each held skill once, at most three.
     */
    public int getMaxShots() {
        return Math.min(getSkillCount(), 3);
    }
}
