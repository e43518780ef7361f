/*
 * Holds the party's items as a static list of ListEntry rows and runs the camp screen between
 * battles. render handles state 1 on its first frame by starting a new game, then falls into the
 * menu state -1. In state -1, handleKey either sends the party to battle level 48 or opens the
 * slot picker in state 2, which saves and returns to state -1. Because entries is static, the
 * battle screen reads and changes the same inventory through setCount and countOf, and a loaded
 * slot refills it directly.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The camp between battles (MathUtil.camp), which also holds the party's items. Entered in
 * state 1 it starts a new game: every hero of /general.bin joins the party in index order and the
 * starting items are given. State -1 is its menu (the battle, or saving); state 2 picks the slot
 * to save to.
 */
public class Inventory extends ResourceCache {
    /**
     * Cursor index 0 enters the battle and any other index opens the slot picker; the cursor wraps
     * modulo the length of this array.
     */
    static final String[] ROWS = {"出戰", "存檔"};
    /**
     * The rows of the inventory, a ListEntry per item held.
     */
    static Vector entries = new Vector();
    /**
     * An index into ROWS in state -1 and a slot from 0 to 2 in state 2.
     */
    byte cursor;
    /**
     * Shown in yellow until the next key, because handleKey clears it before doing anything else.
     */
    String message;

    /**
     * render draws images 17 and 18 without loading them, so newGame or World.proceed must load
     * them again before the camp is shown.
     */
    public void releaseImages() {
        context.release();
        images[17] = null;
        images[18] = null;
    }

    /**
     * Sets how many of an item the party holds; at 0 the item leaves the list.
     */
    void setCount(short item, int count) {
        // Only the first row with this id changes; for example, with rows [(3,2)], setCount(3,0)
        // removes that row and setCount(5,1) appends (5,1).
        for (int i = 0; i < entries.size(); i++) {
            ListEntry entry = (ListEntry) entries.elementAt(i);
            if (entry.itemId == item) {
                if (count > 0) {
                    entry.count = count;
                } else {
                    // The method returns straight after the removal, so the shifted indices are
                    // never read.
                    entries.removeElementAt(i);
                }
                return;
            }
        }
        // An item not held and a count of 0 or less adds nothing, so lowering a missing item is a
        // no-op.
        if (count > 0) {
            entries.addElement(new ListEntry(item, count));
        }
    }

    /**
     * How many of an item the party holds.
     */
    static int countOf(int item) {
        // Returns 0 for an item not held, so callers can add one to the result without a special
        // case.
        for (int i = 0; i < entries.size(); i++) {
            ListEntry entry = (ListEntry) entries.elementAt(i);
            if (entry.itemId == item) {
                return entry.count;
            }
        }
        return 0;
    }

    void newGame() {
        images[17] = loadImage("/normalUI2/17.png");
        images[18] = loadImage("/normalUI2/18.png");
        // Emptied first, so a new game never keeps rows left by an earlier game or a loaded slot.
        entries.removeAllElements();
        int heroes = 0;
        try {
            // Only the first byte, the hero count, is read here; if reading fails, heroes stays 0
            // and no hero is loaded.
            DataInputStream in = new DataInputStream(GameCanvas.getResourceStream(getClass(), "/general.bin"));
            heroes = in.readByte();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < heroes; i++) {
            context.titleScreen.loadEntry(i);
        }
        context.titleScreen.applyStartConfig();
        // Mode 0 marks the party as being outside a battle.
        MonsterState.slotMode = 0;
        playMusic(2);
    }

    public void handleKey(int key) {
        message = null;
        if (state == -1) {
            // With two rows, the up and down keys (2 and 8 after MathUtil.mapKey) both land on the
            // other row.
            if (key == -1 || key == -2) {
                cursor = (byte) ((cursor + 1) % ROWS.length);
            } else if (key == -5 || key == -6) {
                if (cursor == 0) {
                    // enter sets the battle to state 3 before the map size is set and setLevel
                    // runs, so follow clamps the camera against a 20 x 27 map.
                    context.screenManager.enter(this, context.battleScreen, (byte) 3);
                    World.columns = 20;
                    World.rows = 27;
                    context.battleScreen.setLevel(48);
                    playMusic(3);
                } else {
                    // Refreshes the slot arrays that drawEntry shows.
                    GameScreen.loadSaveRecords();
                    cursor = 0;
                    state = 2;
                }
            }
        } else if (state == 2) {
            if (key == -2) {
                cursor = (byte) ((cursor + 1) % 3);
            } else if (key == -1) {
                // Adding 2 modulo 3 moves up one slot with wrap: from 0 it goes to 2.
                cursor = (byte) ((cursor + 2) % 3);
            } else if (key == -5 || key == -6) {
                MonsterState.slotMode = 0;
                saveSlot(cursor);
                message = "已存入存檔" + (cursor + 1);
                // The cursor goes back to row 1, the save row.
                cursor = 1;
                state = -1;
            } else if (key == -7) {
                cursor = 1;
                state = -1;
            }
        }
    }

    public void render() {
        // The new game starts on the first frame after the camp is entered in state 1, without
        // waiting for a key.
        if (state == 1) {
            newGame();
            cursor = 0;
            state = -1;
        }
        // Resets a clip that another screen or helper may have left narrower.
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(images[17], 0, 0, 0);
        graphics.drawImage(images[18], 0, 0, 0);
        graphics.setFont(SkillTable.largeFont);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("營地", 120, 4, Graphics.TOP | Graphics.HCENTER);
        graphics.setFont(SkillTable.smallFont);
        int line = SkillTable.smallFont.getHeight() + 1;
        int y = 46;
        // One line per hero, then a 4-pixel gap before the item rows.
        for (int i = 0; i < MonsterState.monsterList.size(); i++, y += line) {
            MonsterTemplate t = (MonsterTemplate) MonsterState.monsterList.elementAt(i);
            graphics.drawString(World.CLASS_NAMES[t.skinId] + " Lv" + t.level + " HP" + t.hp + " MP" + t.mp + " EXP" + t.exp, 8, y, 0);
        }
        y += 4;
        for (int i = 0; i < entries.size(); i++, y += line) {
            ListEntry entry = (ListEntry) entries.elementAt(i);
            graphics.drawString(ItemTable.items[entry.itemId].name + " x" + entry.count, 8, y, 0);
        }
        // In state 2 the left soft key confirms and the right one goes back; the menu shows
        // confirm on both.
        if (state == 2) {
            drawEntry(cursor);
            drawHintsBox(1, 0, true);
        } else {
            for (int i = 0; i < ROWS.length; i++) {
                graphics.setColor(i == cursor ? 0xFFFF00 : 0xFFFFFF);
                graphics.drawString((i == cursor ? "> " : "  ") + ROWS[i], 90, 240 + i * line, 0);
            }
            drawHintsBox(1, 1, true);
        }
        if (message != null) {
            graphics.setColor(0xFFFF00);
            graphics.drawString(message, 120, 220, Graphics.TOP | Graphics.HCENTER);
        }
        frameEvents = 0;
    }
}
