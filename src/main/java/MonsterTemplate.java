import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One hero of the party: a 52-byte record of /general.bin as GameScreen.loadEntry reads it, with
 * the names that GameCanvas(MonsterTemplate) and the level-up of BattleSystem use. rewardGold
 * and rewardItemA to C are the four equipment item ids. A save writes every field in the same
 * order, with the id and experience that the data file leaves out.
 */
public class MonsterTemplate {
    byte monsterId;
    byte skinId;
    byte headIndex;
    byte spriteIndex;
    byte behaviorType;
    byte moveType;
    byte level;
    byte flagsA;
    byte flagsB;
    byte flagsC;
    short hp;
    short sp;
    short mp;
    short exp;
    short attack;
    short defense;
    short magicPower;
    short speed;
    short expValue;
    short viewRange;
    byte skill1;
    byte skill1Level;
    byte skill2;
    byte skill2Level;
    byte skill3;
    byte skill3Level;
    byte skill4;
    byte skill4Level;
    byte skill5;
    byte skill5Level;
    byte bonusSkill1;
    byte animSpeed;
    byte bonusSkill2;
    byte patrolRadius;
    byte aiState;
    byte skillCount;
    short rewardGold;
    short rewardItemA;
    short rewardItemB;
    short rewardItemC;

    void write(DataOutputStream out) throws IOException {
        byte[] bytes = {monsterId, skinId, headIndex, spriteIndex, behaviorType, moveType, level, flagsA, flagsB, flagsC,
            skill1, skill1Level, skill2, skill2Level, skill3, skill3Level, skill4, skill4Level, skill5, skill5Level,
            bonusSkill1, animSpeed, bonusSkill2, patrolRadius, aiState, skillCount};
        out.write(bytes);
        short[] shorts = {hp, sp, mp, exp, attack, defense, magicPower, speed, expValue, viewRange,
            rewardGold, rewardItemA, rewardItemB, rewardItemC};
        for (int i = 0; i < shorts.length; i++) {
            out.writeShort(shorts[i]);
        }
    }

    static MonsterTemplate read(DataInputStream in) throws IOException {
        MonsterTemplate t = new MonsterTemplate();
        byte[] b = new byte[26];
        in.readFully(b);
        t.monsterId = b[0]; t.skinId = b[1]; t.headIndex = b[2]; t.spriteIndex = b[3]; t.behaviorType = b[4];
        t.moveType = b[5]; t.level = b[6]; t.flagsA = b[7]; t.flagsB = b[8]; t.flagsC = b[9];
        t.skill1 = b[10]; t.skill1Level = b[11]; t.skill2 = b[12]; t.skill2Level = b[13]; t.skill3 = b[14];
        t.skill3Level = b[15]; t.skill4 = b[16]; t.skill4Level = b[17]; t.skill5 = b[18]; t.skill5Level = b[19];
        t.bonusSkill1 = b[20]; t.animSpeed = b[21]; t.bonusSkill2 = b[22]; t.patrolRadius = b[23]; t.aiState = b[24];
        t.skillCount = b[25];
        t.hp = in.readShort(); t.sp = in.readShort(); t.mp = in.readShort(); t.exp = in.readShort();
        t.attack = in.readShort(); t.defense = in.readShort(); t.magicPower = in.readShort(); t.speed = in.readShort();
        t.expValue = in.readShort(); t.viewRange = in.readShort(); t.rewardGold = in.readShort();
        t.rewardItemA = in.readShort(); t.rewardItemB = in.readShort(); t.rewardItemC = in.readShort();
        return t;
    }

    /**
     * A battle ends with what the hero gained: its level, maxima, experience, stats and skills
     * come back into the template; hp and mp are full again at the next battle.
     */
    void keep(GameCanvas unit) {
        level = unit.skillLevel;
        hp = unit.maxHp;
        mp = unit.maxMp;
        sp = unit.maxSp;
        exp = unit.exp;
        attack = unit.attack;
        defense = unit.defense;
        magicPower = unit.magicPower;
        speed = unit.speed;
        expValue = unit.expValue;
        viewRange = unit.viewRange;
    }
}
