import java.io.DataInputStream;
import java.io.IOException;

/**
 * The items, indexed by item id, from /item.bin: a short table size and a short record count,
 * then per record the id, the name (UTF), the type (96 to 101 are the potions that
 * GameCanvas.applyEffect knows), the hp and mp a potion restores, then what an equipped item
 * brings (GameScreen.applyItemBonus): the moveType and two bonus skills of a weapon (ids 0 to 51),
 * and nine stat bonuses in the order of a MonsterTemplate's hp, sp, mp, attack, defense,
 * magicPower, speed, expValue and viewRange.
 */
public class ItemTable {
    static ItemTable[] items;

    String name;
    byte type;
    short hpRestore;
    short mpRestore;
    byte moveType;
    byte bonusSkill1;
    byte bonusSkill2;
    short hpBonus;
    short spBonus;
    short mpBonus;
    short attackBonus;
    short defenseBonus;
    short magicBonus;
    short speedBonus;
    short expValueBonus;
    short viewRangeBonus;

    static void load() {
        DataInputStream in = new DataInputStream(GameCanvas.getResourceStream(ItemTable.class, "/item.bin"));
        try {
            items = new ItemTable[in.readShort()];
            for (int n = in.readShort(); n > 0; n--) {
                ItemTable item = new ItemTable();
                items[in.readShort()] = item;
                item.name = in.readUTF();
                item.type = in.readByte();
                item.hpRestore = in.readShort();
                item.mpRestore = in.readShort();
                item.moveType = in.readByte();
                item.bonusSkill1 = in.readByte();
                item.bonusSkill2 = in.readByte();
                item.hpBonus = in.readShort();
                item.spBonus = in.readShort();
                item.mpBonus = in.readShort();
                item.attackBonus = in.readShort();
                item.defenseBonus = in.readShort();
                item.magicBonus = in.readShort();
                item.speedBonus = in.readShort();
                item.expValueBonus = in.readShort();
                item.viewRangeBonus = in.readShort();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
