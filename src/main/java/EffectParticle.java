import javax.microedition.lcdui.Graphics;

/**
 * A puff of dust that a walking unit leaves at its feet; it rises and fades out over LIFE frames.
 */
public class EffectParticle {
    static final int LIFE = 12;
    int x;
    int y;
    int age;

    EffectParticle(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Draws the puff in map pixels and ages it; false once it has faded out.
     */
    boolean draw(Graphics g) {
        int size = 6 - age / 3;
        g.setColor(0xC8B48C);
        g.fillArc(x + 12 - size / 2, y - 4 - age / 2 - size / 2, size, size, 0, 360);
        return ++age < LIFE;
    }
}
