import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas and frame loop. It owns the three screens (titleScreen, camp and
 * battleScreen), draws the current one into a 240 x 320 buffer every frame and hands it the keys
 * pressed since the last frame. Number keys work as SkillTable.helpLines says: 2/8/4/6 are the
 * directions, 5 and * the left soft key, # the right soft key; 0 reaches the screen as itself.
 * The loop ends, and with it the MIDlet, once exitRequested is set.
 */
public class MathUtil extends Canvas implements Runnable {
    static final int FRAME_MS = 40;

    MIDlet midlet;
    Image buffer = Image.createImage(240, 320);
    Graphics graphics = buffer.getGraphics();
    int animTick;
    boolean exitRequested;
    GameScreen titleScreen;
    Inventory camp;
    World battleScreen;
    /**
     * Screens switch through the canvas itself.
     */
    MathUtil screenManager = this;
    ResourceCache current;
    Vector keys = new Vector();

    MathUtil(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        titleScreen = new GameScreen();
        camp = new Inventory();
        battleScreen = new World();
        titleScreen.bindContext(this);
        current = titleScreen;
        titleScreen.loadLogo();
    }

    void start() {
        new Thread(this).start();
    }

    public void run() {
        while (!exitRequested) {
            long begin = System.currentTimeMillis();
            if (isShown()) {
                step();
            }
            try {
                Thread.sleep(Math.max(1, FRAME_MS - (System.currentTimeMillis() - begin)));
            } catch (InterruptedException e) {
            }
        }
        midlet.notifyDestroyed();
    }

    /**
     * One frame: the waiting keys, then the drawing.
     */
    void step() {
        while (!keys.isEmpty() && !exitRequested) {
            int key = ((Integer) keys.elementAt(0)).intValue();
            keys.removeElementAt(0);
            current.frameEvents++;
            current.handleKey(key);
        }
        if (exitRequested) {
            return;
        }
        current.render();
        animTick++;
        repaint();
        serviceRepaints();
    }

    protected void keyPressed(int keyCode) {
        keys.addElement(new Integer(mapKey(keyCode)));
    }

    static int mapKey(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
                return -1;
            case KEY_NUM8:
                return -2;
            case KEY_NUM4:
                return -3;
            case KEY_NUM6:
                return -4;
            case KEY_NUM5:
            case KEY_STAR:
                return -6;
            case KEY_POUND:
                return -7;
            default:
                return keyCode;
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Called as a screen lets its images go: the collector may take them, and keys pressed for
     * what that screen showed are dropped.
     */
    void release() {
        keys.removeAllElements();
        System.gc();
    }

    /**
     * Opens the title at its sound prompt.
     */
    void enter(ResourceCache from, GameScreen to) {
        enter(from, to, (byte) 9);
        to.beginSession((byte) 0);
    }

    /**
     * Leaves from for to, in the given state. from keeps its images: the screens release them
     * themselves where they need the room (GameScreen's load does).
     */
    void enter(ResourceCache from, ResourceCache to, byte state) {
        to.bindContext(this);
        to.stateTick = 0;
        ResourceCache.state = state;
        current = to;
    }

    /**
     * A number from a to b, both included.
     */
    static int random(int a, int b) {
        return a + GameCanvas.random.nextInt(b - a + 1);
    }
}
