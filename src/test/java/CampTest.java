/*
 * Drives the title and the camp by key, in name order so the empty-store check runs before any
 * save, and checks three things: a new game builds four heroes with their equipment and starting
 * items, a camp save brings party, experience and item counts back into the camp, and item bonuses
 * follow the item id. The launched MIDlet, its in-memory record store and the static game state
 * carry over from one test to the next, so later tests see earlier saves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game, the camp, saving and loading, played through the title's and the camp's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampTest {

    /**
     * Party member i from the static monster list that a new game or a load fills, read as a
     * template.
     */
    static MonsterTemplate hero(int i) {
        return (MonsterTemplate) MonsterState.monsterList.elementAt(i);
    }

    @Test
    public void a_aFreshStoreHasThreeEmptySlots() {
        // Runs first by name order, so the in-memory store has seen no save yet, and
        // loadSaveRecords reports each of the three slots as -1 in both the slot and the flag
        // tables.
        Play.launch();
        GameScreen.loadSaveRecords();
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, GameScreen.saveSlots[i]);
            assertEquals(-1, GameScreen.saveFlags[i]);
        }
    }

    @Test
    public void b_loadingAnEmptySlotDoesNothing() {
        MathUtil game = Play.menu();
        // The first -5 opens the load screen (state 5); the second, on an empty slot, must leave
        // both the state and the screen unchanged rather than start a game.
        Play.press(-5, -5);
        assertEquals(5, ResourceCache.state);
        assertSame(game.titleScreen, game.current);
    }

    @Test
    public void c_newGameBuildsThePartyWithItsEquipmentAndStartingItems() {
        MathUtil game = Play.newGame();
        assertSame(game.camp, game.current);
        assertEquals(4, MonsterState.monsterList.size());
        MonsterTemplate warrior = hero(0);
        assertEquals(0, warrior.monsterId);
        // The exact sums pin both the warrior's base stats and the bonuses of its two items.
        assertEquals("sword and leather add attack, defence and hp", 40, warrior.attack);
        assertEquals(28, warrior.defense);
        assertEquals(130, warrior.hp);
        assertEquals("the sword gives its type", 1, warrior.moveType);
        assertEquals("experience starts at 0", 0, warrior.exp);
        assertEquals("the fire staff brings its skill", 6, hero(1).bonusSkill1);
        // Starting stock is three of item 96, two of 98 and one of 107; the size check rules out
        // any extra entry.
        assertEquals(3, Inventory.countOf(96));
        assertEquals(2, Inventory.countOf(98));
        assertEquals(1, Inventory.countOf(107));
        assertEquals(3, Inventory.entries.size());
        assertTrue(ResourceCache.images[17] != null && ResourceCache.images[18] != null);
    }

    @Test
    public void d_aSaveInTheCampIsLoadedBackIntoTheCamp() {
        MathUtil game = Play.newGame();
        // Both changes come after the new game, so the load can only show them if the save took
        // the live party and inventory.
        hero(2).exp = 42;
        game.camp.setCount((short) 97, 5);
        // These keys in the camp store into slot index 1, which then reads slot 1 and flag 0,
        // against flag 1 for the battle save in SkillTest; state stays -1, so the camp keeps
        // control.
        Play.press(-2, -5, -2, -5);
        assertEquals(-1, ResourceCache.state);
        assertEquals(1, GameScreen.saveSlots[1]);
        assertEquals(0, GameScreen.saveFlags[1]);

        // Wiping the party and the inventory makes every later check depend on what the load puts
        // back.
        MonsterState.monsterList = null;
        Inventory.entries.removeAllElements();
        game = Play.menu();
        // The load screen's cursor starts on slot 0, so one -2 reaches slot 1 before -5 loads it.
        Play.press(-5, -2, -5);
        assertSame(game.camp, game.current);
        assertEquals(0, MonsterState.slotMode);
        assertEquals(4, MonsterState.monsterList.size());
        assertEquals(42, hero(2).exp);
        // The warrior's attack must again include its equipment bonus after the load.
        assertEquals(40, hero(0).attack);
        assertEquals(5, Inventory.countOf(97));
        assertEquals(3, Inventory.countOf(96));
        assertTrue(ResourceCache.images[17] != null);
    }

    @Test
    public void e_itemBonusesFollowTheItemsId() {
        GameScreen title = Play.launch().canvas.titleScreen;
        // applyItemBonus takes a party index, so a one-member list makes it write into this blank
        // template.
        MonsterState.monsterList = new Vector();
        MonsterTemplate t = new MonsterTemplate();
        MonsterState.monsterList.addElement(t);
        // Item 10 is a weapon: beyond its stats it sets moveType 2 and bonusSkill1 6.
        title.applyItemBonus(0, 10);
        assertEquals("a weapon gives its type and skill", 2, t.moveType);
        assertEquals(6, t.bonusSkill1);
        assertEquals(6, t.magicPower);
        // Item 61 adds mp 10 and defence 3 but leaves the moveType the weapon set.
        title.applyItemBonus(0, 61);
        assertEquals("other items give only their stats", 2, t.moveType);
        assertEquals(10, t.mp);
        assertEquals(3, t.defense);
        // An id of -1 changes nothing, so defence stays 3.
        title.applyItemBonus(0, -1);
        assertEquals(3, t.defense);
    }
}
