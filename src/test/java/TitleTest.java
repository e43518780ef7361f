/*
 * Plays the start-up and the title menus by key, in name order so the launch check sees the
 * MIDlet's own first start and the exit test, which ends the MIDlet, runs last. Every other test
 * takes a fresh canvas at the sound prompt from Play and checks the state number and title cursor
 * each key leaves: the prompt's music choice, the menu's wrapping rows, options, help, about, the
 * load screen, and the row each sub-screen returns to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start, the sound prompt and the title's menus, played from the MIDlet's own start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    @Test
    public void a_startShowsTheLogoThenThePrompt() {
        // launch only starts the MIDlet once, so only this test sees the logo, and the prompt
        // (state 9) comes after at least 50 frames of it.
        GameAppBase app = Play.launch();
        MathUtil game = app.canvas;
        assertSame(game, GameCanvas.getActiveDisplayable());
        assertSame(game.titleScreen, game.current);
        Play.waitFor("the prompt", () -> ResourceCache.state == 9, 10000);
        assertTrue("the logo stays 50 frames", game.animTick >= 50);
        assertEquals(0, game.titleScreen.cursor);
        assertTrue(game.titleScreen.backgroundImage != null && ResourceCache.images[70] != null);
    }

    @Test
    public void b_promptYesTurnsTheMusicOnAndAnyKeyOpensTheMenu() {
        Play.fresh();
        // -6 at the prompt answers yes and turns the music on; state 10 then waits for any key,
        // and -4 opens the menu (state 3).
        Play.press(-6);
        assertTrue(ResourceCache.musicOn);
        assertEquals(0, Play.app.canvas.titleScreen.stage);
        assertEquals(10, ResourceCache.state);
        Play.press(-4);
        assertEquals(3, ResourceCache.state);
    }

    @Test
    public void c_promptNoKeepsTheMusicOff() {
        MathUtil game = Play.fresh();
        // -1 moves the prompt to no before -6, so the music stays off and no player is made.
        Play.press(-1, -6);
        assertFalse(ResourceCache.musicOn);
        assertEquals(null, ResourceCache.music);
        assertEquals(10, ResourceCache.state);
        Play.press(-7);
        assertEquals(3, ResourceCache.state);
        assertEquals("the menu opens on row 1", 1, game.titleScreen.cursor);
    }

    @Test
    public void d_menuRowsWrapBothWays() {
        MathUtil game = Play.menu();
        // Rows run 0 to 5: from row 1, two -1 presses wrap to 5, and -2 wraps back to 0.
        Play.press(-1, -1);
        assertEquals(5, game.titleScreen.cursor);
        Play.press(-2);
        assertEquals(0, game.titleScreen.cursor);
        // The number key 8 also moves the cursor down, ending on row 2 from row 0.
        Play.press(KeyCodes.NUM8, KeyCodes.NUM8);
        assertEquals("8 steps down", 2, game.titleScreen.cursor);
    }

    @Test
    public void e_optionsTurnTheMusicOnAndOffAndGoBackToRow2() {
        MathUtil game = Play.menu();
        // Row 2 is options (state 7): -5 turns the music on and returns to row 2; -5, -2, -6
        // reopens options and picks off; -5, -7 reopens it and backs out.
        Play.press(-2, -5);
        assertEquals(7, ResourceCache.state);
        Play.press(-5);
        assertTrue(ResourceCache.musicOn);
        assertEquals(3, ResourceCache.state);
        assertEquals(2, game.titleScreen.cursor);
        Play.press(-5, -2, -6);
        assertFalse(ResourceCache.musicOn);
        assertEquals(null, ResourceCache.music);
        Play.press(-5, -7);
        assertEquals(3, ResourceCache.state);
        assertEquals(2, game.titleScreen.cursor);
    }

    @Test
    public void f_helpShowsTheHelpLinesAndGoesBackToRow3() {
        MathUtil game = Play.menu();
        // Row 3 is help (state 4), opened here with NUM5; POUND returns to the menu on row 3.
        Play.press(-2, -2, KeyCodes.NUM5);
        assertEquals(4, ResourceCache.state);
        assertEquals("white text over the darkened title", 0xFFFFFF, game.graphics.getColor());
        assertSame(SkillTable.smallFont, game.graphics.getFont());
        Play.press(KeyCodes.POUND);
        assertEquals(3, ResourceCache.state);
        assertEquals(3, game.titleScreen.cursor);
    }

    @Test
    public void g_aboutGoesBackOnlyWhileTheLicenceCheckLetsIt() {
        MathUtil game = Play.menu();
        // Row 4 is about (state 6); -7 only returns to the menu when checkLicenseA is false,
        // otherwise state 6 remains.
        Play.press(-2, -2, -2, -5);
        assertEquals(6, ResourceCache.state);
        Play.press(-7);
        assertEquals(GameCanvas.checkLicenseA() ? 6 : 3, ResourceCache.state);
    }

    @Test
    public void h_loadScreenCyclesItsSlotsAndGoesBackToRow1() {
        MathUtil game = Play.menu();
        // Row 1 is load (state 5); its cursor cycles the three slots, -1 from 0 wrapping to 2 and
        // two -2 presses wrapping to 1.
        Play.press(-5);
        assertEquals(5, ResourceCache.state);
        Play.press(-1);
        assertEquals(2, game.titleScreen.cursor);
        Play.press(-2, -2);
        assertEquals(1, game.titleScreen.cursor);
        Play.press(-7);
        assertEquals(3, ResourceCache.state);
        assertEquals(1, game.titleScreen.cursor);
    }

    @Test
    public void z_exitEndsTheMidlet() {
        MathUtil game = Play.menu();
        // Two -1 presses from row 1 reach row 5, exit; the last key goes to keyPressed without
        // Play.press, which would wait for two more frames, and the wait is for the host to record
        // the MIDlet as destroyed.
        Play.press(-1, -1);
        game.keyPressed(-5);
        Play.waitFor("the MIDlet to end", () -> Play.destroyed(), 5000);
        assertTrue(game.exitRequested);
    }
}
