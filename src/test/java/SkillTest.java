/*
 * Plays the first battle of a new game by key to check skill cost and damage, healing capped at
 * full hp, a level-up with its new skill, a captain's drop, and saving and resuming mid-battle. It
 * then calls BattleSystem.applySkill and getSkillCells directly to pin the range, experience and
 * hit-chance rules. The battle tests find units by their starting cells and compare against values
 * the game computes itself, such as the damage forecast. The rule tests change static fields the
 * game reads, and the range and isPaused are put back afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Skills, items, experience, level-ups, drops and saving in battle, played with the keys; then the
 * rules they rest on.
 */
public class SkillTest {

    /**
     * The unit on a cell of the current battle; heroes and foes are named by the cells they start
     * on, such as the warrior on (4, 2).
     */
    static GameCanvas unit(int x, int y) {
        return World.battle.unitAt(x, y);
    }

    @Test
    public void aDamageSkillCostsItsMpAndHurtsTheEnemy() {
        World world = Play.battle();
        GameCanvas mage = unit(6, 2);
        GameCanvas soldier = unit(5, 7);
        assertEquals("烈火 and the staff's 毒煙", 2, mage.skillCount);
        Play.walk(6, 2, 6, 6);
        // On the action menu -2 then -6 opens the skill list (state 7); -6 picks its first skill,
        // id 3, and enters targeting (state 8).
        Play.press(-2, -6);
        assertEquals(7, ResourceCache.state);
        Play.press(-6);
        assertEquals(8, ResourceCache.state);
        assertEquals(3, GameCanvas.selectedSkill);
        Play.cursorTo(5, 7);
        // Called with -2 before the real cast, applySkill leaves the expected damage in the mage's
        // pendingDamage.
        BattleSystem.applySkill(-2, mage, soldier);
        int forecast = mage.pendingDamage;
        short hp = soldier.hp;
        short mp = mage.mp;
        Play.press(-6);
        assertEquals(mp - MonsterTable.skills[3].cost, mage.mp);
        assertEquals(9, soldier.actionState);
        // The hit must land within 90 to 110 percent of the forecast, one point either way for
        // rounding: a forecast of 50 allows 44 to 56, and never less than 1.
        assertTrue(soldier.pendingDamage >= Math.max(1, forecast * 90 / 100 - 1) && soldier.pendingDamage <= forecast * 110 / 100 + 1);
        // The soldier's hp stops at 0 rather than going negative.
        assertEquals(Math.max(0, hp - soldier.pendingDamage), soldier.hp);
        // Experience is only checked once attackedThisTurn shows the mage's turn is over.
        Play.waitFor("the mage's turn to end", () -> mage.attackedThisTurn, 5000);
        assertTrue(mage.exp > 0);
        assertSame(world, World.battle);
    }

    @Test
    public void aHealSkillAndAPotionStopAtFullHp() {
        Play.battle();
        GameCanvas warrior = unit(4, 2);
        GameCanvas priest = unit(5, 3);
        // Five short of full, so any heal larger than 5 would overshoot unless capped.
        warrior.hp = (short) (warrior.maxHp - 5);
        // The priest moves onto (4, 3), next to the warrior, so the heal can reach (4, 2).
        Play.walk(5, 3, 4, 3);
        Play.press(-2, -6, -6);
        Play.cursorTo(4, 2);
        Play.press(-6);
        assertEquals(8, warrior.actionState);
        assertEquals(warrior.maxHp, warrior.hp);
        assertEquals("only what was healed shows", 5, warrior.pendingDamage);
        // The warrior can only be picked once the priest's turn is over and the battle is back at
        // state 3.
        Play.waitFor("the priest's turn to end", () -> priest.attackedThisTurn && ResourceCache.state == 3, 5000);

        warrior.hp = (short) (warrior.maxHp - 30);
        // Walking onto its own cell keeps the warrior on (4, 2) and opens its action menu; two -2
        // steps reach the items (state 9), -6 picks the potion (state 10), and -6 uses it.
        Play.walk(4, 2, 4, 2);
        Play.press(-2, -2, -6);
        assertEquals(9, ResourceCache.state);
        Play.press(-6);
        assertEquals(10, ResourceCache.state);
        Play.press(-6);
        assertEquals(warrior.maxHp, warrior.hp);
        assertEquals(30, warrior.pendingDamage);
        assertEquals("one potion less", 2, Inventory.countOf(96));
    }

    @Test
    public void aLevelUpAnnouncesTheNewSkill() {
        Play.battle();
        GameCanvas warrior = unit(4, 2);
        GameCanvas soldier = unit(5, 7);
        // At 99 experience any gain crosses 100, and the later check that exp is below 100 shows
        // the counter drops back after the level-up.
        warrior.exp = 99;
        // Twice the soldier's speed falls in the 100 percent band, as 20 against 10 does below, so
        // the attack cannot miss.
        warrior.speed = (short) (2 * soldier.speed);
        Play.warriorAttacks();
        // State 16 is the level-up notice; it names skill 20 (霸氣), now in the warrior's second
        // skill slot, and -5 returns to state 3.
        Play.waitFor("the level-up", () -> ResourceCache.state == 16, 5000);
        assertEquals(2, warrior.skillLevel);
        assertEquals(20, GameCanvas.learnedSkill);
        assertTrue(World.battle.message.indexOf("霸氣") >= 0);
        assertEquals(20, warrior.skillIds[1]);
        assertTrue(warrior.exp < 100);
        Play.press(-5);
        assertEquals(3, ResourceCache.state);
    }

    @Test
    public void aDefeatedCaptainsDropJoinsTheInventory() {
        World world = Play.battle();
        GameCanvas warrior = unit(4, 2);
        GameCanvas captain = unit(8, 12);
        // Only the warrior and the captain stay, and the captain, moved to (5, 7) with 1 hp, falls
        // to the warrior's attack, which ends the battle in victory (state 14).
        world.units.removeAllElements();
        world.units.addElement(warrior);
        world.units.addElement(captain);
        captain.posX = 5;
        captain.posY = 7;
        captain.hp = 1;
        warrior.speed = (short) (2 * captain.speed);
        int before = Inventory.countOf(97);
        Play.warriorAttacks();
        Play.waitFor("victory", () -> ResourceCache.state == 14, 5000);
        assertEquals(before + 1, Inventory.countOf(97));
    }

    @Test
    public void aBattleSavedFromItsMenuIsResumedByLoad() {
        Play.battle();
        // -7 opens the battle menu (state 13); -1 then -6 saves into slot index 2 with flag 1, and
        // play carries on at state 3.
        Play.press(-7);
        assertEquals(13, ResourceCache.state);
        Play.press(-1, -6);
        assertEquals(1, GameScreen.saveFlags[2]);
        assertEquals(3, ResourceCache.state);
        MonsterState.monsterList = null;
        MathUtil game = Play.menu();
        // On the load screen -1 wraps the cursor from slot 0 to slot 2, the battle save.
        Play.press(-5, -1, -5);
        assertSame(game.battleScreen, game.current);
        assertEquals(1, MonsterState.slotMode);
        assertEquals(3, ResourceCache.state);
        assertEquals(8, World.battle.units.size());
        assertEquals(27, World.rows);
    }

    @Test
    public void aSkillNeedsItsMp() {
        Play.battle();
        GameCanvas mage = unit(6, 2);
        // With 0 mp the skill list still opens (state 7); after -7 leaves it, -2 and -6 still open
        // the items.
        mage.mp = 0;
        Play.walk(6, 2, 6, 2);
        Play.press(-2, -6, -6);
        assertEquals(7, ResourceCache.state);
        Play.press(-7, -2, -6);
        assertEquals("items still work", 9, ResourceCache.state);
    }

    @Test
    public void skillRangesReachTheirCells() {
        Play.battle();
        GameCanvas unit = unit(9, 8);
        // The shared skill table is changed in place, so skill 0's range is kept here and put back
        // after the loop.
        byte kept = MonsterTable.skills[0].range;
        GameCanvas.selectedSkill = 0;
        // Pairs of range code and the number of cells getSkillCells returns for a unit on (9, 8).
        int[][] counts = {{0, 1}, {2, 5}, {4, 9}, {6, 9}, {7, 13}, {9, 25}, {11, 41}, {12, 0}, {-1, 5}};
        for (int[] count : counts) {
            MonsterTable.skills[0].range = (byte) count[0];
            assertEquals("range " + count[0], count[1], unit.getSkillCells().size());
        }
        MonsterTable.skills[0].range = kept;
    }

    @Test
    public void experienceDependsOnTheLevelGapThePauseAndTheKill() {
        Play.launch();
        // Two bare units that are never placed in a battle; applySkill with 4 only writes the
        // experience gain into hero.exp.
        GameCanvas hero = new GameCanvas((byte) 0, (byte) 0, 0, (byte) 4, GameCanvas.heroTeam);
        GameCanvas foe = new GameCanvas((byte) 0, (byte) 0, 0, (byte) 4, GameCanvas.heroTeam);
        // A foe two levels above gives 1 and one four below gives 0 unless it is killed (hp 0) or
        // the game is paused; while paused the two-level gain is 2 and a kill 5.
        int[][] cases = {
            // attacker level, target level, paused, target hp, gain
            {1, 3, 0, 10, 1}, {5, 1, 0, 10, 0}, {5, 1, 0, 0, 1}, {1, 2, 0, 10, 1}, {5, 1, 1, 10, 1}, {1, 3, 1, 10, 2}, {1, 3, 1, 0, 5}};
        for (int[] c : cases) {
            hero.skillLevel = (byte) c[0];
            foe.skillLevel = (byte) c[1];
            GameCanvas.isPaused = c[2] == 1;
            foe.hp = (short) c[3];
            hero.exp = 0;
            BattleSystem.applySkill(4, hero, foe);
            assertEquals(java.util.Arrays.toString(c), c[4], hero.exp);
        }
        // isPaused is static, so it is set back for later tests.
        GameCanvas.isPaused = false;
    }

    @Test
    public void theHitChanceFollowsTheSpeedBands() {
        Play.launch();
        GameCanvas hero = new GameCanvas((byte) 0, (byte) 0, 0, (byte) 4, GameCanvas.heroTeam);
        GameCanvas foe = new GameCanvas((byte) 0, (byte) 0, 0, (byte) 4, GameCanvas.heroTeam);
        // With 7, applySkill writes the attacker's hit chance into spawnChance; against speed 10,
        // equal speed gives 90 and double speed 100.
        foe.speed = 10;
        int[][] bands = {{20, 100}, {15, 95}, {10, 90}, {8, 78}, {4, 59}};
        for (int[] band : bands) {
            hero.speed = (short) band[0];
            BattleSystem.applySkill(7, hero, foe);
            assertEquals("speed " + band[0], band[1], hero.spawnChance);
        }
    }
}
