import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host, as its players start it, and plays it: keys
 * go to the canvas the MIDlet shows, and the checks wait for the frames that follow.
 */
public class Play {
    static GameAppBase app;

    interface Check {
        boolean holds();
    }

    /**
     * Starts the MIDlet once per test JVM and waits until its launcher has handed over to the game.
     */
    static synchronized GameAppBase launch() {
        if (app == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameAppBase"});
            app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
            waitFor("the game canvas", () -> app.canvas != null && GameCanvas.getActiveDisplayable() == app.canvas, 20000);
        }
        return app;
    }

    /**
     * A fresh game canvas on the running MIDlet, as a resume makes it, at its sound prompt.
     */
    static MathUtil fresh() {
        launch().resumeGame();
        MathUtil game = app.canvas;
        waitFor("the sound prompt", () -> game.current == game.titleScreen && ResourceCache.state == 9, 10000);
        return game;
    }

    /**
     * A fresh game at its main menu, music off.
     */
    static MathUtil menu() {
        MathUtil game = fresh();
        press(-2, -6, -5);
        return game;
    }

    /**
     * A new game from a fresh title, in the camp.
     */
    static MathUtil newGame() {
        MathUtil game = menu();
        press(-1, -5);
        waitFor("the camp", () -> game.current == game.camp && ResourceCache.state == -1, 5000);
        return game;
    }

    /**
     * A new game's first battle, at the player's first turn.
     */
    static World battle() {
        MathUtil game = newGame();
        press(-5);
        waitFor("the battle", () -> game.current == game.battleScreen && ResourceCache.state == 3, 5000);
        return World.battle;
    }

    /**
     * Walks the battle's cursor to a cell with the arrow keys.
     */
    static void cursorTo(int x, int y) {
        World world = World.battle;
        while (world.cursorX != x || world.cursorY != y) {
            press(world.cursorX < x ? -4 : world.cursorX > x ? -3 : world.cursorY < y ? -2 : -1);
        }
    }

    /**
     * Picks the hero on (fromX, fromY), walks it to (toX, toY) and waits for its action menu.
     */
    static void walk(int fromX, int fromY, int toX, int toY) {
        cursorTo(fromX, fromY);
        press(-6);
        cursorTo(toX, toY);
        press(-6);
        waitFor("the action menu", () -> ResourceCache.state == 5, 5000);
    }

    /**
     * The warrior walks from (4, 2) to (4, 6) and attacks the unit on (5, 7).
     */
    static void warriorAttacks() {
        walk(4, 2, 4, 6);
        press(-6);
        cursorTo(5, 7);
        press(-6);
    }

    static void waitFor(String what, Check check, int ms) {
        long end = System.currentTimeMillis() + ms;
        // The key queue is synchronized, and the game takes it at every frame: taking it here too
        // makes what the frames wrote visible to this thread.
        while ((app == null || app.canvas == null || app.canvas.keys.size() >= 0) && !check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    /**
     * Presses each key and waits for the frame that handled it.
     */
    static void press(int... keys) {
        for (int key : keys) {
            MathUtil game = app.canvas;
            game.keyPressed(key);
            frames(2);
        }
    }

    static void frames(int n) {
        MathUtil game = app.canvas;
        int until = game.animTick + n;
        waitFor(n + " frames", () -> game.animTick >= until && game.keys.isEmpty(), 10000);
    }

    /**
     * Whether the MIDlet has told its host it is done (the host's MIDlet keeps that in a field).
     */
    static boolean destroyed() {
        try {
            java.lang.reflect.Field field = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
            field.setAccessible(true);
            return field.getBoolean(app);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
