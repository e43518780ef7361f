import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The base of every screen that MathUtil drives: the title (GameScreen), the camp (Inventory) and
 * the battle (World). It holds what the screens share (images, the unit heads and effect
 * animations, the music, the save slots) and their drawing helpers. state is static: it is always
 * the state of the current screen, which is how GameCanvas moves the battle on.
 */
public abstract class ResourceCache {
    static final String STORE = "DR_DEVILDOM_RMS_GR";
    /**
     * The soft key labels of drawHints: 0 back, 1 confirm.
     */
    static final String[] HINTS = {"返回", "確定"};
    static int state;
    static int selectedIndex;
    static long lastSaveTime;
    static Image[] images = new Image[71];
    static Image[] headImages = new Image[16];
    static SpriteAnim hitAnim;
    static SpriteAnim deathAnim;
    /**
     * Whether the player turned the music on; playMusic plays only then.
     */
    static boolean musicOn;
    static Player music;

    Vector items;
    int speed;
    Graphics graphics;
    MathUtil context;
    int stateTick;
    int mode;
    int stage;
    /**
     * How many keys reached the screen this frame; render clears it.
     */
    int frameEvents;

    public abstract void handleKey(int key);

    public abstract void render();

    public void bindContext(MathUtil context) {
        this.context = context;
        this.graphics = context.graphics;
    }

    public abstract void releaseImages();

    static Image loadImage(String path) {
        try {
            return Image.createImage(GameCanvas.getResourceStream(ResourceCache.class, path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plays music track n, looped, when the music is on.
     */
    void playMusic(int n) {
        stage = n;
        if (musicOn) {
            stopMusic();
            try {
                music = Manager.createPlayer(GameCanvas.getResourceStream(getClass(), "/music/" + n + ".mid"), "audio/midi");
                music.setLoopCount(-1);
                music.start();
            } catch (Exception e) {
                // A host without a MIDI synthesizer stays silent.
                music = null;
            }
        }
    }

    /**
     * Stops the music.
     */
    void stopMusic() {
        if (music != null) {
            music.close();
            music = null;
        }
    }

    /**
     * Writes the party, the inventory and MonsterState.slotMode into slot's record in the layout
     * that GameScreen.loadSaveRecords reads: the slot byte, the time, the mode, then the party's
     * templates and the inventory rows.
     */
    static void saveSlot(int slot) {
        GameScreen.loadSaveRecords();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(slot);
            out.writeLong(GameCanvas.currentTimeOrZero());
            out.writeByte(MonsterState.slotMode);
            out.writeByte(MonsterState.monsterList.size());
            for (int i = 0; i < MonsterState.monsterList.size(); i++) {
                ((MonsterTemplate) MonsterState.monsterList.elementAt(i)).write(out);
            }
            out.writeShort(Inventory.entries.size());
            for (int i = 0; i < Inventory.entries.size(); i++) {
                ListEntry entry = (ListEntry) Inventory.entries.elementAt(i);
                out.writeShort(entry.itemId);
                out.writeShort(entry.count);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            store.setRecord(slot + 1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameScreen.loadSaveRecords();
    }

    /**
     * Rebuilds the party, the inventory and MonsterState.slotMode from a used slot.
     */
    void loadSlot(byte slot) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(slot + 1)));
            store.closeRecordStore();
            in.skipBytes(9);
            MonsterState.slotMode = in.readByte();
            MonsterState.monsterList = new Vector();
            MonsterState.monsterCache = null;
            for (int n = in.readByte(); n > 0; n--) {
                MonsterState.monsterList.addElement(MonsterTemplate.read(in));
            }
            Inventory.entries.removeAllElements();
            for (int n = in.readShort(); n > 0; n--) {
                Inventory.entries.addElement(new ListEntry(in.readShort(), in.readShort()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the rows of a menu strip, one row every 19 pixels from y - 10: the strip holds the
     * rows in columns of width, the selected row taken from column + 1 and the others from column.
     */
    void drawMenuItem(Image strip, int rows, int selected, int x, int y, int width, int column) {
        int rowHeight = strip.getHeight() / rows;
        for (int i = 0; i < rows; i++) {
            int from = (i == selected ? column + 1 : column) * width;
            graphics.setClip(0, 0, 240, 320);
            graphics.drawRegion(strip, from, i * rowHeight, width, rowHeight, Sprite.TRANS_NONE, x, y - 10 + i * 19, 0);
        }
    }

    /**
     * Draws frame of the selector strip (frames height tall) on the left of a row of width, and its
     * mirror image on the right.
     */
    void drawSelector(Image selector, int frame, int x, int y, int width, int height) {
        int w = selector.getWidth();
        graphics.setClip(0, 0, 240, 320);
        graphics.drawRegion(selector, 0, frame * height, w, height, Sprite.TRANS_NONE, x, y, 0);
        graphics.drawRegion(selector, 0, frame * height, w, height, Sprite.TRANS_MIRROR, x + width - w, y, 0);
    }

    /**
     * Labels the left and right soft keys with HINTS[left] and HINTS[right].
     */
    void drawHints(int left, int right) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(SkillTable.smallFont);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(HINTS[left], 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(HINTS[right], 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * drawHints over a dark bar when boxed.
     */
    void drawHintsBox(int left, int right, boolean boxed) {
        if (boxed) {
            fillScreen(false, 0, 0, 318 - SkillTable.smallFont.getHeight(), 240, 2 + SkillTable.smallFont.getHeight());
        }
        drawHints(left, right);
    }

    /**
     * Draws a text image inside its box.
     */
    void drawText(Image text, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(text, x, y, 0);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * The three save slots of the load screen, the selected one framed: empty, or when it was
     * saved and whether in battle.
     */
    void drawEntry(int selected) {
        Font font = SkillTable.smallFont;
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        for (int i = 0; i < 3; i++) {
            int y = 178 + i * 40;
            fillScreen(true, 0x000000, 20, y, 200, 34);
            graphics.setColor(i == selected ? 0xFFFF00 : 0x808080);
            graphics.drawRect(20, y, 199, 33);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("存檔" + (i + 1), 28, y + 3, 0);
            if (GameScreen.saveSlots[i] > -1) {
                graphics.drawString(formatTime(GameScreen.saveTimes[i]) + (GameScreen.saveFlags[i] == 1 ? " 戰鬥中" : ""), 28, y + 5 + font.getHeight(), 0);
            } else {
                graphics.drawString("空", 28, y + 5 + font.getHeight(), 0);
            }
        }
    }

    static String formatTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return c.get(Calendar.YEAR) + "/" + twoDigits(c.get(Calendar.MONTH) + 1) + "/" + twoDigits(c.get(Calendar.DAY_OF_MONTH))
            + " " + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE));
    }

    static String twoDigits(int n) {
        return n < 10 ? "0" + n : "" + n;
    }

    void drawRegion(Image image, int x, int y, int width, int height, int transform, int toX, int toY, int anchor) {
        graphics.drawRegion(image, x, y, width, height, transform, toX, toY, anchor);
    }

    /**
     * Fills a box with color, or darkens it with color at half strength when translucent.
     */
    void fillScreen(boolean translucent, int color, int x, int y, int width, int height) {
        graphics.setClip(0, 0, 240, 320);
        if (translucent) {
            drawPixels(transform(new int[16], 0x80000000), color, 4, 4, x, y, width, height);
        } else {
            graphics.setColor(color);
            graphics.fillRect(x, y, width, height);
        }
    }

    /**
     * Fills a block of pixels with an ARGB value and returns it.
     */
    int[] transform(int[] pixels, int argb) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        return pixels;
    }

    /**
     * Tiles a tileWidth x tileHeight block of pixels over a box, keeping each pixel's alpha and
     * giving it the colour rgb.
     */
    void drawPixels(int[] pixels, int rgb, int tileWidth, int tileHeight, int x, int y, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] & 0xFF000000 | rgb & 0xFFFFFF;
        }
        Image tile = Image.createRGBImage(pixels, tileWidth, tileHeight, true);
        graphics.setClip(x, y, width, height);
        for (int ty = y; ty < y + height; ty += tileHeight) {
            for (int tx = x; tx < x + width; tx += tileWidth) {
                graphics.drawImage(tile, tx, ty, 0);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }
}
