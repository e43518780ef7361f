/*
 * Reads skill definitions from the /skill.bin resource into the static skills array, one
 * MonsterTable object per entry. BattleSystem indexes that array by GameCanvas.selectedSkill to
 * read power and skill_range. The file is one count byte followed by fixed 18-byte records read in
 * field order: four bytes, two shorts, two bytes, four bonus bytes and four range bytes.
 */
import java.io.DataInputStream;
import java.io.IOException;

class MonsterTable {

    byte kind;
    byte index;
    byte element;
    byte range;
    byte param;
    short power;
    short cost;
    byte skill_type;
    byte skill_value;
    byte[] skill_bonus;
    byte[] skill_range;
  
    public static MonsterTable[] skills;

    public static final String[] skillNames = {"滾石", "石陣", "地龍", "烈火", "火陣", "火龍", "毒煙", "雷擊", "霹靂", "暗箭", "箭雨", "壓迫", "離間", "偽報", "補給", "支援", "招募", "援軍", "輸送", "操練", "霸氣", "奮起", "鼓舞", "魅力", "獻策"};

    public void loadSkills() {
        DataInputStream s = new DataInputStream(GameCanvas.getResourceStream(getClass(), "/skill.bin"));
        try {
            int count = s.readByte();
            // The array is created only on the first load; later loads replace its entries with
            // new objects in place.
            if (skills == null) {
                skills = new MonsterTable[count];
            }
            for (int i = 0; i < count; i++) {
                skills[i] = new MonsterTable();
                // index is the record's position in the file, not a value read from it.
                skills[i].index = (byte) i;
                skills[i].kind = s.readByte();
                skills[i].element = s.readByte();
                skills[i].range = s.readByte();
                skills[i].param = s.readByte();
                skills[i].power = s.readShort();
                skills[i].cost = s.readShort();
                skills[i].skill_type = s.readByte();
                skills[i].skill_value = s.readByte();
                skills[i].skill_bonus = new byte[4];
                skills[i].skill_bonus[0] = s.readByte();
                skills[i].skill_bonus[1] = s.readByte();
                skills[i].skill_bonus[2] = s.readByte();
                skills[i].skill_bonus[3] = s.readByte();
                // There are four entries, one per value of World.weather, which BattleSystem
                // uses as the index.
                skills[i].skill_range = new byte[4];
                skills[i].skill_range[0] = s.readByte();
                skills[i].skill_range[1] = s.readByte();
                skills[i].skill_range[2] = s.readByte();
                skills[i].skill_range[3] = s.readByte();
            }
            s.close();
        } catch (IOException e) {
            // On a read failure the error is printed, and the entries read so far stay in the
            // array.
            e.printStackTrace();
        }
    }
}
