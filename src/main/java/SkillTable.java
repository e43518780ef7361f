/*
 * Static constants shared by screens and game logic: title and help text lines, two system fonts
 * with the width of one CJK glyph in each, four-way direction offsets and numeric lookup tables.
 * The fonts and widths are computed once when the class is first loaded. The tables are plain
 * arrays, and stages starts null.
 */
import javax.microedition.lcdui.Font;

public class SkillTable {

    static final String[] titleLines = {"皇龍騎士團外傳", "暗影之王", "Version 1.0.0", "示範遊戲工作室", "2010榮譽發行"};
    static final String[] helpLines = {
        "操作說明：", "左軟/*/5：確定/選單",
        "方向/2/8/4/6：方向", "右軟/#鍵：返回",
        "0鍵：選取我方角色",
        "向性相剋：", "水剋火 火剋土 土剋水",
        "部份武器有附帶技能。", "利用好戰場內的天氣",
        "可逆轉戰鬥形勢！", "另注意SP行動值消耗！"
    };
    /**
     * Both fonts are fetched once at class load, so every user shares these two instances.
     */
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * Each width is measured on one wide CJK glyph and narrowed to byte, so a width above 127
     * pixels would wrap negative.
     */
    static final byte smallCharWidth = (byte) smallFont.charWidth('正');
    static final byte largeCharWidth = (byte) largeFont.charWidth('正');
    /**
     * dirX and dirY pair by index: 0 gives (0,-1), 1 gives (0,1), 2 gives (-1,0) and 3 gives
     * (1,0). With screen y growing downward, index 0 moves up.
     */
    static final byte[] dirX = {0, 0, -1, 1};
    static final byte[] dirY = {-1, 1, 0, 0};

    /**
     * codeTable and pairTable both hold 118 entries; pairTable also holds -1 values, which
     * codeTable does not.
     */
    public static byte[] codeTable = {1, 0, 3, 6, 24, 2, 5, 8, 10, 9, 4, 11, 11, 12, 12, 31, 23, 31, 32, 34, 25, 11, 11, 12, 12, 23, 1, 5, 21, 25, 22, 34, 25, 0, 31, 6, 3, 1, 33, 23, 10, 36, 24, 2, 7, 23, 25, 21, 23, 31, 33, 21, 13, 34, 15, 0, 11, 11, 12, 12, 1, 0, 10, 5, 3, 32, 4, 7, 6, 1, 31, 34, 33, 25, 25, 22, 1, 6, 5, 10, 3, 1, 10, 3, 1, 3, 5, 6, 33, 31, 34, 25, 25, 34, 31, 1, 3, 33, 32, 11, 11, 11, 2, 10, 9, 33, 1, 23, 3, 8, 1, 3, 3, 10, 14, 14, 11, 11};
    public static byte[] pairTable = {1, 0, 2, 4, 12, 3, 5, 6, 7, 4, 5, 14, 14, 14, 14, 9, 10, 9, 9, 12, 13, 14, 14, 14, 14, 11, 1, 5, 9, 13, 9, 12, 13, 0, 9, 4, 2, 1, 10, 10, 7, -1, 12, 3, 5, 11, 13, 9, 8, -1, 12, -1, -1, -1, -1, 0, 14, 14, 14, 14, 1, 0, 7, 5, 2, 9, 5, 5, 4, 1, 9, 12, 10, 13, 13, 9, 1, 4, 5, 7, 2, 1, 7, 2, 1, 2, 5, 4, 11, 9, 12, 13, 13, 12, 9, 1, 2, 11, 9, 14, 14, 14, 3, 7, 4, 11, 1, 10, 2, 6, 1, 3, 2, 7, 14, 14, 14, 14};
    /**
     * Each entry equals its index, so a lookup returns its own input for 0 to 19.
     */
    public static byte[] identityTable = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    public static byte[] countTable = {3, 3, 3, 2, 2, 2, 2, 1, 1, 2, 0, 1, 1, 0, 0, 2, 0, 0, 0};
    /**
     * Thirty two-value rows, most of them zero or negative.
     */
    public static byte[][] rangeTable = {{12, 5}, {9, 5}, {9, 14}, {10, 25}, {12, 14}, {0, 0}, {0, -20}, {0, -20}, {0, 0}, {-20, -20}, {0, 0}, {-10, -18}, {-10, -18}, {0, -18}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {12, 6}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {24, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};

    public final static byte[] sizeTable = {2, 2, 3, 5, 3, 3, 5, 4, 3, 3, 3, 5, 4};
    /**
     * 38 entries that never decrease, from 0 up to 14, so runs of consecutive indexes share one
     * value.
     */
    public final static byte[] levelTable = {0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 7, 7, 8, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 12, 12, 12, 12, 13, 13, 13, 13, 13, 13, 14, 14};
    public final static String[] noteNames = {};
    public final static String[] extraNames = {};
    public final static String[] tagNames = {};
    public static Stage[] stages = null;

    /**
     * prerequisites, pathIndexes, unitStats and moveSlots each have 18 rows, so one row index fits
     * all four. Each pathIndexes row holds either a single negative value or indexes from 0 to 4.
     */
    public static byte[][] prerequisites = {{}, {}, {2}, {}, {}, {}, {9}, {11}, {13}, {}, {16}, {}, {}, {}, {}, {23}, {24}, {24}};
    public static byte[][] pathIndexes = {{0}, {-3}, {-3}, {-4}, {-3}, {-5}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {-5}, {-5}, {-5}, {-5}, {-5}, {-4}, {0, 2, 3, 4}, {-4}, {-4}};
    public final static byte[][] unitStats = {{10, 0, 0}, {10, 0, 1}, {10, 1, 1}, {15, 0, 1}, {15, 0, 1}, {15, 0, 1}, {10, 4, 2}, {15, 2, 2}, {15, 3, 2}, {15, 0, 1}, {15, 1, 1}, {15, 0, 1}, {15, 0, 1}, {15, 0, 1}, {15, 0, 1}, {15, 4, 2}, {15, 5, 1}, {15, 5, 1}};
    public final static byte[][] moveSlots = {{0}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2, 3}, {0, 2, 3}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 2, 3, 4}, {0, 2, 3, 4}, {0, 2, 3, 4}, {0, 2, 3, 4}};

    /**
     * Three layouts of five id groups each; the first group is identical in all three.
     */
    public final static short[][][] mapLayouts = {
        {{96, 97, 98, 99, 100, 101, 107, 108, 109, 110}, {2, 3, 11, 12, 13, 22, 23, 31, 32, 33, 41, 42, 43, 44}, {53, 60, 67}, {74, 80}, {86, 87, 88, 89, 90}},
        {{96, 97, 98, 99, 100, 101, 107, 108, 109, 110}, {2, 3, 4, 5, 12, 13, 14, 15, 22, 23, 24, 25, 32, 33, 34, 35, 43, 44, 45, 46}, {54, 55, 61, 62, 68, 69}, {74, 75, 76, 80, 81, 82}, {86, 87, 88, 89, 90, 91, 92, 93, 94, 95}},
        {{96, 97, 98, 99, 100, 101, 107, 108, 109, 110}, {6, 7, 8, 16, 17, 18, 19, 26, 27, 28, 29, 36, 37, 38, 39, 47, 48, 49, 50}, {56, 57, 58, 63, 64, 65, 70, 71, 72}, {77, 78, 83, 84, 85}, {86, 87, 88, 89, 90, 91, 92, 93, 94, 95}}
    };

}
