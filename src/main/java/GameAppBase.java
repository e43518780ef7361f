/*
 * MIDlet entry point. The first startApp builds a GameCanvas with all-zero arguments and starts
 * its thread. Every later startApp, like resumeGame, makes a fresh MathUtil canvas, shows it and
 * starts it. initResources loads the item and skill tables, and reloadResources repeats that.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameAppBase extends MIDlet {

    public static int startCount = 0;
    public MathUtil canvas;

    protected void pauseApp() {
    }

    protected void startApp() {
        // startCount is static and only ever grows, so only the first start in the process takes
        // this branch.
        if (startCount == 0) {
            GameCanvas startCanvas = new GameCanvas(this, 0, 0, 0, 0, 0);
            startCanvas.startThread();
            startCount++;
        } else {
            showMainScreen();
        }
    }

    protected void destroyApp(boolean unconditional) {
        canvas = null;
    }

    /**
     * The tables every screen reads: the items and the skills.
     */
    public void initResources() {
        ItemTable.load();
        new MonsterTable().loadSkills();
    }

    public void showMainScreen() {
        canvas = new MathUtil(this);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    public void reloadResources() {
        initResources();
    }

    public void resumeGame() {
        showMainScreen();
    }

}
