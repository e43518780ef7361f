/*
 * Drives whole battles through the Play helpers: each test starts a battle with Play.battle(),
 * moves the cursor, presses keys and waits on ResourceCache.state, then checks unit fields. The
 * battle lives in static state (World.battle, GameCanvas.reachableCells, World.cameraX), so the
 * helpers below only make sense after Play.battle() has run. Later tests call the rule methods
 * directly (moveCost, getAttackCells, findClosestTarget, follow) on units placed by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The battle as the camp starts it: moving, attacking, the enemy's turn and the end, played with
 * the keys; then the rules the battle rests on.
 */
public class BattleTest {

    /**
     * Looks a unit up in the battle that Play.battle() last started, by its cell.
     */
    static GameCanvas unit(int x, int y) {
        return World.battle.unitAt(x, y);
    }

    /**
     * Keeps only the given units on the map.
     */
    static void keepOnly(GameCanvas... kept) {
        // Empties the shared units vector and adds the kept units back in argument order, so only
        // they take part in turns and targeting.
        World.battle.units.removeAllElements();
        for (GameCanvas unit : kept) {
            World.battle.units.addElement(unit);
        }
    }

    @Test
    public void aHeroWalksToAChosenReachableCell() {
        World world = Play.battle();
        assertEquals(20, World.columns);
        assertEquals(27, World.rows);
        assertEquals(8, world.units.size());
        GameCanvas warrior = unit(4, 2);
        assertEquals(GameCanvas.heroTeam, warrior.team);
        assertEquals(GameCanvas.enemyTeam, unit(5, 7).team);
        Play.cursorTo(4, 2);
        // Selecting the hero opens the move choice, state 4, and fills reachableCells.
        Play.press(-6);
        assertEquals(4, ResourceCache.state);
        assertTrue(World.contains(GameCanvas.reachableCells, 4, 6));
        Play.cursorTo(4, 6);
        // Confirming a reachable cell starts the walk, state 40; the action menu, state 5, opens
        // only once the walk ends.
        Play.press(KeyCodes.NUM5);
        assertEquals(40, ResourceCache.state);
        Play.waitFor("the action menu", () -> ResourceCache.state == 5, 5000);
        assertEquals(4, warrior.posX);
        assertEquals(6, warrior.posY);
        assertSame(warrior, world.currentUnit);
    }

    @Test
    public void aHeroShortOfSpEndsItsTurnOnArrival() {
        Play.battle();
        GameCanvas warrior = unit(4, 2);
        // One point of SP below minActionSp leaves the hero unable to act once it arrives.
        warrior.sp = (short) (GameCanvas.minActionSp - 1);
        Play.cursorTo(4, 2);
        Play.press(-6);
        Play.cursorTo(4, 4);
        Play.press(-6);
        // State 43 shows the tired hero's message; dismissing it with -5 returns to state 3 and
        // leaves the hero at actionState 3.
        Play.waitFor("the tired hero's message", () -> ResourceCache.state == 43 && World.battle.message != null, 5000);
        assertTrue(warrior.attackedThisTurn);
        Play.press(-5);
        assertEquals(3, ResourceCache.state);
        assertEquals(3, warrior.actionState);
    }

    @Test
    public void anAttackThatHitsTakesTheDamageOfCase0() {
        Play.battle();
        GameCanvas warrior = unit(4, 2);
        GameCanvas soldier = unit(5, 7);
        warrior.speed = (short) (2 * soldier.speed);
        Play.walk(4, 2, 4, 6);
        Play.press(-6);
        assertEquals(6, ResourceCache.state);
        Play.cursorTo(5, 7);
        short before = soldier.hp;
        // Expected damage before the random spread. For example, attack 12, defense 8 and
        // skillLevel 2 give (12 - 8 + 20 + 2) * 13 = 338, which is then scaled by the weather and
        // move-type table entries.
        int base = (warrior.attack - soldier.defense + 20 + warrior.skillLevel) * 13
            * BattleSystem.typeAdvantage[World.weather][warrior.moveType] * BattleSystem.typeBonus[soldier.moveType][warrior.moveType];
        Play.press(-6);
        assertEquals(11, ResourceCache.state);
        assertEquals(100, warrior.spawnChance);
        assertEquals(6, soldier.actionState);
        // The bounds keep pendingDamage within 10% of base / 1000; integer division rounds both
        // bounds down.
        assertTrue(soldier.pendingDamage >= base * 90 / 100000 && soldier.pendingDamage <= base * 110 / 100000);
        // HP drops by the damage but is clamped at 0.
        assertEquals(Math.max(0, before - soldier.pendingDamage), soldier.hp);
    }

    @Test
    public void theEnemyTurnWalksAnEnemyNextToAHeroAndAttacks() {
        World world = Play.battle();
        GameCanvas priest = unit(5, 3);
        GameCanvas soldier = unit(5, 7);
        soldier.speed = (short) (2 * priest.speed);
        // With one hero and one enemy left, the enemy's turn has only one possible target.
        keepOnly(priest, soldier);
        Play.walk(5, 3, 5, 3);
        // The priest walks in place, and these keys from the action menu end the player's turn,
        // which hands control to the enemy.
        Play.press(-1, -6);
        Play.waitFor("the enemy's attack", () -> priest.actionState == 6, 5000);
        assertSame(soldier, world.currentUnit);
        // (5,4) is the cell directly below the priest at (5,3), so the soldier attacks from beside
        // it.
        assertEquals(5, soldier.posX);
        assertEquals(4, soldier.posY);
        assertTrue(priest.hp < priest.maxHp);
        Play.waitFor("the player's turn, the priest free to act", () -> ResourceCache.state == 3 && !priest.attackedThisTurn, 5000);
    }

    @Test
    public void victoryReturnsToTheCampAndDefeatToTheTitle() {
        World world = Play.battle();
        GameCanvas warrior = unit(4, 2);
        GameCanvas soldier = unit(5, 7);
        keepOnly(warrior, soldier);
        soldier.hp = 1;
        warrior.speed = (short) (2 * soldier.speed);
        Play.warriorAttacks();
        // State 14 is victory; the dead soldier has been removed from the units.
        Play.waitFor("victory", () -> ResourceCache.state == 14, 5000);
        assertFalse(world.units.contains(soldier));
        assertTrue("the kill is worth experience", warrior.exp > 0);
        Play.press(-5);
        assertSame(Play.app.canvas.camp, Play.app.canvas.current);
        // The experience the warrior earned carries over to the camp's first hero.
        assertEquals(warrior.exp, CampTest.hero(0).exp);

        // From the camp, -5 starts the same battle again, so the units are found at their starting
        // cells once more.
        Play.press(-5);
        Play.waitFor("the battle", () -> ResourceCache.state == 3, 5000);
        GameCanvas priest = unit(5, 3);
        soldier = unit(5, 7);
        keepOnly(priest, soldier);
        priest.hp = 1;
        soldier.speed = (short) (2 * priest.speed);
        Play.walk(5, 3, 5, 3);
        Play.press(-1, -6);
        // State 15 is defeat, and confirming it leads to the title screen in state 3.
        Play.waitFor("defeat", () -> ResourceCache.state == 15, 5000);
        Play.press(-5);
        assertSame(Play.app.canvas.titleScreen, Play.app.canvas.current);
        assertEquals(3, ResourceCache.state);
    }

    @Test
    public void cellsHeldByTheOtherSideBlockAndTheMapEdgeBounds() {
        World world = Play.battle();
        GameCanvas warrior = unit(4, 2);
        world.currentUnit = warrior;
        // A cell held by the mover's own side costs 1, while a cell held by the other side or
        // lying off the map costs 1000. Column -1 and row 27 fall just outside the 20-by-27 map.
        assertEquals(1, GameCanvas.moveCost(5, 3));
        assertEquals(1000, GameCanvas.moveCost(5, 7));
        assertEquals(1000, GameCanvas.moveCost(-1, 0));
        assertEquals(1000, GameCanvas.moveCost(0, 27));
        world.currentUnit = unit(5, 7);
        assertEquals(1000, GameCanvas.moveCost(5, 3));
        assertEquals(1, GameCanvas.moveCost(9, 8));

        world.currentUnit = warrior;
        warrior.posX = 0;
        warrior.posY = 0;
        warrior.viewRange = 2;
        // With a move range of 2 from the corner (0,0), the cells within two steps that fall
        // inside the map are (0,0), (1,0), (2,0), (0,1), (1,1) and (0,2), which makes six.
        warrior.refreshReachable();
        assertEquals("only the cells inside the map", 6, GameCanvas.reachableCells.size());
    }

    @Test
    public void attackPatternsFollowTheBehaviourType() {
        Play.battle();
        GameCanvas unit = unit(9, 8);
        // Each pair is a behaviour type and the number of attack cells it gives. Types 0, 3 and 15
        // give 9 cells, type 8 gives 25 and type 1 gives 5.
        int[][] counts = {{0, 9}, {3, 9}, {8, 25}, {1, 5}, {15, 9}};
        for (int[] count : counts) {
            unit.behaviorType = (byte) count[0];
            assertEquals("behaviour " + count[0], count[1], unit.getAttackCells().size());
        }
        unit.behaviorType = 3;
        assertTrue("lines of two", unit.isInAttackReach(9, 10));
        assertFalse("no diagonals", unit.isInAttackReach(10, 9));
        unit.behaviorType = 0;
        assertTrue("the square has its corners", unit.isInAttackReach(10, 9));
    }

    @Test
    public void theFirstOfEquallyCloseTargetsIsChosen() {
        Play.battle();
        GameCanvas soldier = unit(5, 7);
        GameCanvas first = unit(4, 2);
        GameCanvas second = unit(6, 2);
        // Both heroes now stand one cell either side of the soldier at (5,7), so they are equally
        // close, and the one earlier in units wins.
        first.posX = 4;
        first.posY = 7;
        second.posX = 6;
        second.posY = 7;
        soldier.refreshReachable();
        int[] target = soldier.findClosestTarget(World.battle.units);
        assertEquals(4, target[0]);
        assertEquals(7, target[1]);
        // actionState 7 marks the first hero as dead, so the search falls through to the second.
        first.actionState = 7;
        target = soldier.findClosestTarget(World.battle.units);
        assertEquals("a dead unit is no target", 6, target[0]);
    }

    @Test
    public void theViewStaysInsideTheMap() {
        World world = Play.battle();
        world.follow(0, 0);
        assertEquals(0, World.cameraX);
        assertEquals(0, World.cameraY);
        world.follow(19, 26);
        // Cells are 24 pixels and the view is 240 by 320, so the camera stops at 480 - 240 = 240
        // on the right and 648 - 320 = 328 at the bottom.
        assertEquals(20 * 24 - 240, World.cameraX);
        assertEquals(27 * 24 - 320, World.cameraY);
        world.follow(10, 13);
        // Between the edges the camera centres the cell: 10 * 24 + 12 - 120 = 132.
        assertEquals(10 * 24 + 12 - 120, World.cameraX);
        GameCanvas walker = unit(4, 2);
        World.cameraX = 20 * 24 - 240;
        walker.posX = 18;
        walker.setPathPoints(new int[][] {{18, 2, 0}, {19, 2, 0}});
        // Drawing one frame of a rightward walk at the right edge moves the camera, but it stays
        // clamped at 240.
        walker.drawMonster(Play.app.canvas.graphics);
        assertEquals("walking right stops at the right edge", 20 * 24 - 240, World.cameraX);

        world.follow(10, 2);
        walker.posX = 16;
        walker.setPathPoints(new int[][] {{16, 2, 0}, {17, 2, 0}});
        Play.waitFor("the walk", () -> walker.actionState != 4, 5000);
        // Starting from the view centred on column 10, a walk from column 16 to 17 pushes cameraX
        // past 132.
        assertTrue("the view follows the walk", World.cameraX > 10 * 24 + 12 - 120);
        // Between frames: a frame being drawn holds the view's offset.
        Play.waitFor("the drawing's offset undone", () -> Play.app.canvas.graphics.getTranslateX() == 0, 2000);
    }
}
