import java.util.Vector;

/**
 * The party between screens. monsterList holds the heroes' MonsterTemplates in index order (an
 * index is a hero's monsterId); monsterCache holds the hero units of the battle in progress, built
 * from that list when the battle starts; slotMode is the mode of the last save loaded or written:
 * 1 when it was saved in battle.
 */
public class MonsterState {
    static Vector monsterList;
    static Vector monsterCache;
    static byte slotMode;
}
