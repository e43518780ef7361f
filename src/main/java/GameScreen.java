/*
 * Runs the front end before play: a logo splash, the animated title, the main menu with its help,
 * about, options and load screens, and a sound prompt. render draws whichever screen state
 * selects, and handleKey sends each key to that state's handler, so the two share state, cursor
 * and stateTick. Handlers switch screens by setting state and cursor, or hand off through
 * screenManager.enter. stateTick counts the splash frames and then the title's drop-in, and is set
 * to 0 before each of those starts. Save slots are read from a record store into static arrays by
 * loadSaveRecords, which the load screen rereads before it shows or uses a slot.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Title, menus and the load screen, driven by state: 0 splash, 3 main menu, 4 help, 5 load, 6
 * about, 7 options, 9 sound prompt, 10 title waiting for a key.
 */
public class GameScreen extends ResourceCache {
   public Image backgroundImage;
   public Image overlayImage;
   public Image menuIcon;
   public Image bannerImage;
   public Image panelImage;
   public Image frameImage;
   public Image spriteSheet;
   public Image selectorImage;
   public Image iconImage;
   public Image logoImage;
   public Image textImage;
   /**
    * Set only by loadLogo and dropped by beginSession; state 0 draws it centred on a white screen.
    */
   Image splashImage = null;
   /**
    * Holds the last 52-byte entry read by readGeneralData, which loadEntry then parses field by
    * field.
    */
   byte[] entryBytes;
   /**
    * One value per save slot, taken from bytes 1-4 of its record minus one; a slot whose record is
    * a single byte keeps its old value.
    */
   public static int[] stageValues = new int[3];
   /**
    * Selected row of whichever menu is showing; each key handler wraps it into its own range: 0-5
    * on the main menu, 0-2 on load, and 0-1 on options and the sound prompt.
    */
   public byte cursor = 0;
   public int frameCount = 0;
   public byte pendingState = -1;
   public static int saveVersion = 1;
   /**
    * Byte 0 of each slot record; -1 means the slot is empty, and loadSaveRecords resets all three
    * to -1 before reading.
    */
   static byte[] saveSlots = new byte[3];
   /**
    * Time read from each non-empty slot record, the long that follows byte 0.
    */
   static long[] saveTimes = new long[3];
   /**
    * Byte that follows that time; it stays -1 for empty slots.
    */
   static byte[] saveFlags = new byte[3];

   /**
    * State -1 matches no case in render or handleKey, so nothing is drawn and keys do nothing
    * until loadLogo or beginSession picks a state. The save slots are read here so the static
    * arrays are filled before any menu shows them.
    */
   public GameScreen() {
      this.state = -1;
      this.items = new Vector();
      this.selectedIndex = 0;
      loadSaveRecords();
      this.speed = 1;
   }

   public void handleKey(int key) {
      // Only states 3-7, 9 and 10 take keys; keys during the splash (0), or before a state is set,
      // are dropped.
      switch(this.state) {
      case 3:
         this.handleMainMenuKey(key);
         break;
      case 4:
         this.handleHelpKey(key);
         break;
      case 5:
         this.handleLoadKey(key);
         break;
      case 6:
         this.handleAboutKey(key);
         break;
      case 7:
         this.handleOptionKey(key);
         break;
      case 9:
         this.handleSoundPromptKey(key);
         break;
      case 10:
         this.handleWaitKey(key);
      }

   }

   public void render() {
      ++this.frameCount;
      if(this.frameCount > Integer.MAX_VALUE) {
         this.frameCount = 0;
      }

      switch(this.state) {
      case 0:
         this.graphics.setColor(16777215);
         this.graphics.fillRect(0, 0, 240, 320);
         this.graphics.setClip(0, 0, 240, 320);
         // The splash is centred, so a 100 by 80 image lands at (70, 120) on the 240 by 320
         // screen.
         this.graphics.drawImage(this.splashImage, (240 - this.splashImage.getWidth()) / 2, (320 - this.splashImage.getHeight()) / 2, 0);
         // The splash lasts 50 render calls. stateTick is zeroed before the title takes over so
         // that its drop-in animation starts from the top.
         ++this.stateTick;
         if(this.stateTick == 50) {
            this.stateTick = 0;
            this.context.titleScreen.loadImages((byte)0);
            this.context.screenManager.enter(this, this.context.titleScreen);
         }
         break;
      case 3:
         this.drawTitleAnimation();
         // The main menu draws six rows from one image; the selector sits 19 pixels per row below
         // y 178, so row 2 is at y 216.
         this.drawMenuItem(this.menuIcon, 6, this.cursor, 60, 188, 120, 0);
         this.drawSelector(this.selectorImage, 0, 25, 178 + this.cursor * 19, 190, 12);
         this.drawHints(1, 1);
         break;
      case 4:
         this.drawHelpScreen();
         break;
      case 5:
         this.drawTitleAnimation();
         this.drawEntry(this.cursor);
         this.drawText(images[39], 10, 305, 220, 12);
         break;
      case 6:
         this.drawAboutScreen();
         break;
      case 7:
         this.drawTitleAnimation();
         // Options reuse the two-row image 70, placed lower at y 231, with the selector stepping
         // 19 pixels from y 221.
         this.drawMenuItem(images[70], 2, this.cursor, 60, 231, 120, 0);
         this.drawSelector(this.selectorImage, 0, 25, 221 + this.cursor * 19, 190, 12);
         this.drawHintsBox(1, 0, true);
         break;
      case 9:
         this.drawSoundPrompt();
         this.drawHintsBox(1, 0, true);
         break;
      case 10:
         this.drawConfirmScreen();
      }

      // frameEvents is cleared after every draw, whatever the state.
      this.frameEvents = 0;
   }

   public void onIdle(int idleTicks) {
   }

   public void bindContext(MathUtil context) {
      // graphics is copied from the context once, here, so bindContext must run before render, and
      // a later change to context.graphics is not picked up.
      this.context = context;
      this.graphics = this.context.graphics;
   }

   public void releaseImages() {
      // Also drops images 17 and 18, which the load screen loads for the camp. After this call the
      // title images are null, so loadImages must run again before the title draws.
      this.context.release();
      this.backgroundImage = null;
      this.overlayImage = null;
      this.menuIcon = null;
      this.bannerImage = null;
      this.panelImage = null;
      this.frameImage = null;
      this.spriteSheet = null;
      this.selectorImage = null;
      this.iconImage = null;
      this.logoImage = null;
      this.textImage = null;
      images[17] = null;
      images[18] = null;
   }

   /**
    * Loads the title's images, the counterpart of releaseImages. The title has the one set, 0.
    */
   public void loadImages(byte set) {
      this.backgroundImage = loadImage("/title/background.png");
      this.overlayImage = loadImage("/title/overlay.png");
      this.menuIcon = loadImage("/title/menu.png");
      this.bannerImage = loadImage("/title/banner.png");
      this.frameImage = loadImage("/title/frame.png");
      this.spriteSheet = loadImage("/title/sprites.png");
      this.selectorImage = loadImage("/title/selector.png");
      this.logoImage = loadImage("/logo.png");
      images[39] = loadImage("/normalUI2/39.png");
      images[70] = loadImage("/normalUI2/70.png");
   }

   /**
    * Opens the sound prompt (state 9) with the cursor on the row given by continuing, 0 for music
    * on and 1 for off, and drops the splash image and the menu items.
    */
   public void beginSession(byte continuing) {
      this.pendingState = 1;
      this.items.removeAllElements();
      this.splashImage = null;
      this.stateTick = 0;
      this.cursor = continuing;
      this.state = 9;
   }

   /**
    * Readies splash state 0 with a fresh tick count; if the logo fails to load, the error is
    * printed and the state is still set.
    */
   public void loadLogo() {
      try {
         this.splashImage = Image.createImage("/logo.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.stateTick = 0;
      this.state = 0;
   }

   /**
    * Select keys -5 and -6 act on the cursor row. Row 0 stops the music and clears the monster
    * cache and list before entering the camp; row 1 rereads the save slots so the load screen
    * shows current data; row 5 sets exitRequested.
    */
   private void handleMainMenuKey(int key) {
      switch(key) {
      case -6:
      case -5:
         switch(this.cursor) {
         case 0:
            this.stopMusic();
            this.mode = 0;
            MonsterState.monsterCache = null;
            MonsterState.monsterList = null;
            this.context.screenManager.enter(this, this.context.camp, (byte)1);
            return;
         case 1:
            loadSaveRecords();
            this.cursor = 0;
            this.state = 5;
            return;
         case 2:
            this.cursor = 0;
            this.state = 7;
            return;
         case 3:
            this.state = 4;
            return;
         case 4:
            this.state = 6;
            return;
         case 5:
            this.context.exitRequested = true;
            return;
         default:
            return;
         }
      // -2 moves down and wraps from 5 to 0; -1 moves up and wraps from 0 to 5.
      case -2:
         ++this.cursor;
         if(this.cursor >= 6) {
            this.cursor = 0;
         }
         break;
      case -1:
         --this.cursor;
         if(this.cursor < 0) {
            this.cursor = 5;
         }
      }

   }

   private void handleLoadKey(int key) {
      // Up and down cycle through three slots. -1 adds 2 mod 3, so slot 0 goes to 2 and slot 2
      // goes to 1.
      switch(key) {
      case -7:
         this.cursor = 1;
         this.state = 3;
         break;
      case -6:
      case -5:
         loadSaveRecords();
         // loadSaveRecords runs first; a slot value above -1 means the slot holds a save.
         if(saveSlots[this.cursor] > -1) {
            // Images are freed before loadSlot runs; the camp branch then reloads images 17 and
            // 18, which releaseImages cleared.
            this.releaseImages();
            loadSlot(this.cursor);
            this.mode = 0;
            // Slot mode 1 resumes in battle on a 20 by 27 map at level 48, stage 3; otherwise it
            // enters the camp at stage 2.
            if(MonsterState.slotMode == 1) {
               this.context.screenManager.enter(this, this.context.battleScreen, (byte)3);
               World.columns = 20;
               World.rows = 27;
               this.context.battleScreen.setLevel(48);
               this.stage = 3;
            } else {
               images[17] = loadImage("/normalUI2/17.png");
               images[18] = loadImage("/normalUI2/18.png");
               this.context.screenManager.enter(this, this.context.camp, (byte)-1);
               this.stage = 2;
            }

            // The music track follows the stage just chosen: 3 for battle or 2 for camp.
            this.playMusic(this.stage);
         }
         break;
      case -2:
         ++this.cursor;
         this.cursor = (byte)(this.cursor % 3);
         break;
      case -1:
         this.cursor = (byte)(this.cursor + 2);
         this.cursor = (byte)(this.cursor % 3);
      }

   }

   private void handleOptionKey(int key) {
      // Row 0 turns music on and row 1 turns it off; either choice returns to the main menu.
      switch(key) {
      case -7:
         this.cursor = 2;
         this.state = 3;
         break;
      case -6:
      case -5:
         if(this.cursor == 0) {
            // musicOn keeps a repeated select from starting track 0 twice.
            if(!this.musicOn) {
               this.musicOn = true;
               this.playMusic(0);
            }
         } else {
            this.musicOn = false;
            this.stopMusic();
         }

         // The cursor is set back to the main menu row that opened this screen (2 here, 1 for
         // load, 3 for help, 4 for about), so the selector returns there.
         this.cursor = 2;
         this.state = 3;
         break;
      // Both -1 and -2 step the cursor by one mod 2, which flips between the two rows.
      case -2:
      case -1:
         ++this.cursor;
         this.cursor = (byte)(this.cursor % 2);
      }

   }

   private void handleHelpKey(int key) {
      switch(key) {
      case -7:
      case -6:
      case -5:
         this.cursor = 3;
         this.state = 3;
      }

   }

   /**
    * Keys are ignored while GameCanvas.checkLicenseA returns true; otherwise -5, -6 and -7 return
    * to the main menu with the cursor on row 4.
    */
   private void handleAboutKey(int key) {
      Object unused = null;
      if(GameCanvas.checkLicenseA()) {
         return;
      } else {
         switch(key) {
         case -7:
         case -6:
         case -5:
            this.cursor = 4;
            this.state = 3;
         default:
         }
      }
   }

   private void handleSoundPromptKey(int key) {
      // Select -6 applies the cursor row (0 music on, 1 off), moves to state 10 with the cursor on
      // row 1, and then enters titleScreen with 10.
      switch(key) {
      // Key -7 clears the choice like the second row but does not enter titleScreen.
      case -7:
         this.musicOn = false;
         this.stopMusic();
         this.cursor = 1;
         this.state = 10;
         break;
      case -6:
         if(this.cursor == 0) {
            this.musicOn = true;
            this.playMusic(0);
            this.cursor = 1;
            this.state = 10;
         } else {
            this.musicOn = false;
            this.stopMusic();
            this.cursor = 1;
            this.state = 10;
         }

         this.context.screenManager.enter(this, this.context.titleScreen, (byte)10);
         break;
      // Up and down both flip between the two rows.
      case -2:
         this.cursor = (byte)((this.cursor + 1) % 2);
         break;
      case -1:
         this.cursor = (byte)((this.cursor + 1) % 2);
      }

   }

   /**
    * Any key leaves the waiting title for the main menu; the cursor keeps the value the sound
    * prompt set.
    */
   private void handleWaitKey(int key) {
      this.state = 3;
   }

   /**
    * Refreshes the three static slot arrays from the store. Records 1-3 are slots and record 4
    * holds an int. A store with no records is filled with empty slots and left that way, and if
    * the store cannot be opened the method returns with every slot at -1.
    */
   public static void loadSaveRecords() {
      byte versionRecordId = 4;

      // Reset first so that any slot not read below shows as empty.
      for(int i = 0; i < saveSlots.length; ++i) {
         saveSlots[i] = -1;
         saveFlags[i] = -1;
      }

      RecordStore store;
      try {
         store = RecordStore.openRecordStore(STORE, true);
         if(store.getNumRecords() == 0) {
            // A new store gets three empty slot records and a fourth record holding the int 1.
            for(int i = 0; i < 3; ++i) {
               byte[] data = new byte[1];
               data[0] = -1;
               store.addRecord(data, 0, data.length);
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(1);
            byte[] versionData = bytes.toByteArray();
            bytes.close();
            out.close();
            store.addRecord(versionData, 0, versionData.length);
            store.closeRecordStore();
            return;
         }
      } catch (Exception e) {
         return;
      }

      try {
         for(int i = 0; i < 3; ++i) {
            // Record ids start at 1, so slot i is record i+1. A record longer than one byte holds
            // the slot byte, an 8-byte time and a flag byte.
            byte[] record = store.getRecord(i + 1);
            saveSlots[i] = record[0];
            if(record.length != 1) {
               ByteArrayInputStream recordBytes = new ByteArrayInputStream(record);
               DataInputStream in = new DataInputStream(recordBytes);
               in.skipBytes(1);
               // lastSaveTime ends up as the time of the last non-empty slot read, in the order 0
               // to 2.
               lastSaveTime = saveTimes[i] = in.readLong();
               saveFlags[i] = in.readByte();
               in.close();
            }

            // Bytes 1-4 are also read as a big-endian int, stored plus one.
            if(record.length != 1) {
               // For bytes 1-4 of 0, 0, 0, 5 this gives 4. Only bytes 2-4 are masked, so byte 1
               // keeps its sign as the top byte.
               stageValues[i] = (record[1] << 24 | (record[2] & 255) << 16 | (record[3] & 255) << 8 | record[4] & 255) - 1;
            }
         }

         store.getRecord(versionRecordId);
         store.closeRecordStore();
      } catch (Exception e) {
         // An error while reading a record leaves earlier slots filled and later ones at -1.
         e.printStackTrace();
         return;
      }
   }

   // The title drops in over ten frames, shakes for three, then the four sprites animate.
   private void drawTitleAnimation() {
      short yOffset = 0;
      this.graphics.setClip(0, 0, 240, 320);
      this.graphics.drawImage(this.backgroundImage, 0, 0, 0);
      this.graphics.drawImage(this.overlayImage, 0, this.backgroundImage.getHeight(), 0);
      if(this.stateTick < 10) {
         ++this.stateTick;
         // During the drop, stateTick runs from 1 to 10 and y = -176 + tick*179/10: tick 1 gives
         // -159 and tick 10 gives 3, the rest position.
         this.graphics.drawImage(this.frameImage, (240 - this.frameImage.getWidth()) / 2, -176 + yOffset + this.stateTick * 179 / 10, 0);
      } else {
         if(this.stateTick < 13) {
            int shake = 3;
            int[] shakeOffsets = new int[]{-shake, shake, -shake, shake};
            // Ticks 10 to 12 add the offsets -3, 3 and -3 to 3, giving y values of 0, 6 and 0;
            // only indexes 0 to 2 are used because the tick stops at 13.
            this.graphics.drawImage(this.frameImage, (240 - this.frameImage.getWidth()) / 2, yOffset + shake + shakeOffsets[this.stateTick - 10], 0);
            ++this.stateTick;
         } else {
            this.graphics.drawImage(this.frameImage, (240 - this.frameImage.getWidth()) / 2, 3 + yOffset, 0);
            // Each row is the x, y and drawRegion transform for one copy of the animated sprite.
            int[][] sprites = new int[][]{{123, 55, 0}, {206, 44, 2}, {72, 84, 2}, {200, 156, 0}};
            this.graphics.setClip(0, 0, 240, 320);
            int frameWidth = this.spriteSheet.getWidth() / 4;
            // animTick/3 mod 4 picks one of four equal-width frames across the sheet, each shown
            // for three ticks; for example, animTick 7 gives frame 2.
            int frame = this.context.animTick / 3 % 4;

            for(int i = 0; i < 4; ++i) {
               this.drawRegion(this.spriteSheet, frame * frameWidth, 0, frameWidth, this.spriteSheet.getHeight(), sprites[i][2], sprites[i][0], sprites[i][1] + yOffset, 0);
            }

         }
      }
   }

   private void drawSoundPrompt() {
      // Blanks the whole screen before drawing the two-row choice at y 141, with the selector from
      // y 131.
      this.fillScreen(true, 0, 0, 0, 240, 320);
      this.drawMenuItem(images[70], 2, this.cursor, 60, 141, 120, 0);
      this.drawSelector(this.selectorImage, 0, 25, 131 + this.cursor * 19, 190, 12);
   }

   private void drawConfirmScreen() {
      this.drawTitleAnimation();
      // The banner waits for the drop-in and shake to end, then blinks: animTick/3 mod 6 under 3
      // shows it for 9 ticks and hides it for 9.
      if(this.stateTick >= 13) {
         if(this.context.animTick / 3 % 6 < 3) {
            this.graphics.setClip(0, 0, 240, 320);
            this.graphics.drawImage(this.bannerImage, 79, 220, 0);
         }
      }

   }

   private void drawHelpScreen() {
      this.graphics.setClip(0, 0, 240, 320);
      this.graphics.drawImage(this.backgroundImage, 0, 0, 0);
      this.graphics.drawImage(this.overlayImage, 0, this.backgroundImage.getHeight(), 0);
      int[] pixels = new int[900];
      int accum = 273993;
      int mask = -1625150135;
      int mul = 30;
      int add = 30;
      int multi = 246;
      int base = 326;
      int offset = 0;
      pixels = transform(pixels, mask);
      drawPixels(pixels, accum, mul, add, offset - 3, offset - 3, multi, base);
      this.graphics.setColor(16777215);
      this.graphics.setFont(SkillTable.smallFont);

      // The help text is centred vertically: with n lines spaced font height plus 1 apart, the
      // first starts at (320 - n*(h+1))/2, so 10 lines at height 14 start at y 85.
      for(int i = 0; i < SkillTable.helpLines.length; ++i) {
         this.graphics.drawString(SkillTable.helpLines[i], 4, (320 - SkillTable.helpLines.length * (SkillTable.smallFont.getHeight() + 1)) / 2 + i * (SkillTable.smallFont.getHeight() + 1), 0);
      }

   }

   private void drawAboutScreen() {
      this.graphics.setClip(0, 0, 240, 320);
      this.graphics.drawImage(this.backgroundImage, 0, 0, 0);
      this.graphics.drawImage(this.overlayImage, 0, this.backgroundImage.getHeight(), 0);
      int[] pixelsArray = new int[900];
      int bits = 273993;
      int mask = -1625150135;
      int width = 30;
      int value = 246;
      int x = -3;
      int y = 30;
      int height = 326;
      int offset = -3;
      pixelsArray = transform(pixelsArray, mask);
      drawPixels(pixelsArray, bits, width, y, x, offset, value, height);
      this.graphics.setFont(SkillTable.smallFont);
      this.graphics.setColor(16777215);
      this.graphics.setClip(0, 0, 240, 320);
      // The logo is centred on (120, 160); the title lines follow below its bottom edge, one per
      // font height plus 1, each centred horizontally at x 120.
      this.graphics.drawImage(this.logoImage, 120 - this.logoImage.getWidth() / 2, 160 - this.logoImage.getHeight() / 2, 0);

      for(int i = 0; i < SkillTable.titleLines.length; ++i) {
         this.graphics.drawString(SkillTable.titleLines[i], 120, 160 + this.logoImage.getHeight() / 2 + i * (SkillTable.smallFont.getHeight() + 1), Graphics.TOP | Graphics.HCENTER);
      }
   }

   public void loadEntry(int index) {
      // Appends one monster template, built from entry index of general.bin, to
      // MonsterState.monsterList, creating the list if needed. applyItemBonus finds the template
      // by monsterId as a list position, so index must equal the list's size before the call, as
      // when entries are loaded 0, 1, 2 in order.
      this.readGeneralData(index);
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(this.entryBytes));
      if(MonsterState.monsterList == null) {
         MonsterState.monsterList = new Vector();
      }

      MonsterTemplate template = new MonsterTemplate();

      try {
         // The reads consume the 52-byte entry exactly: 9 bytes, 10 shorts, 15 bytes and 4 shorts.
         template.monsterId = (byte)index;
         template.skinId = stream.readByte();
         template.headIndex = stream.readByte();
         template.spriteIndex = stream.readByte();
         template.behaviorType = stream.readByte();
         template.moveType = stream.readByte();
         template.level = stream.readByte();
         template.flagsA = stream.readByte();
         template.flagsB = stream.readByte();
         template.flagsC = stream.readByte();
         template.hp = stream.readShort();
         template.sp = stream.readShort();
         template.mp = stream.readShort();
         template.exp = stream.readShort();
         // The experience short is still read so the stream stays aligned, then it is forced to 0.
         template.exp = 0;
         template.attack = stream.readShort();
         template.defense = stream.readShort();
         template.magicPower = stream.readShort();
         template.speed = stream.readShort();
         template.expValue = stream.readShort();
         template.viewRange = stream.readShort();
         template.skill1 = stream.readByte();
         template.skill1Level = stream.readByte();
         template.skill2 = stream.readByte();
         template.skill2Level = stream.readByte();
         template.skill3 = stream.readByte();
         template.skill3Level = stream.readByte();
         template.skill4 = stream.readByte();
         template.skill4Level = stream.readByte();
         template.skill5 = stream.readByte();
         template.skill5Level = stream.readByte();
         template.bonusSkill1 = stream.readByte();
         template.animSpeed = stream.readByte();
         template.bonusSkill2 = stream.readByte();
         template.patrolRadius = stream.readByte();
         template.aiState = stream.readByte();
         template.rewardGold = stream.readShort();
         template.rewardItemA = stream.readShort();
         template.rewardItemB = stream.readShort();
         template.rewardItemC = stream.readShort();
         MonsterState.monsterList.addElement(template);
         // The four reward ids are applied only after the template is in the list, because
         // applyItemBonus edits it through the list.
         this.applyItemBonus(template.monsterId, template.rewardGold);
         this.applyItemBonus(template.monsterId, template.rewardItemA);
         this.applyItemBonus(template.monsterId, template.rewardItemB);
         this.applyItemBonus(template.monsterId, template.rewardItemC);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public void applyItemBonus(int index, int itemId) {
      // Negative ids mean no item. Ids 0 to 51 also copy moveType and any positive bonusSkill1
      // and bonusSkill2. Stat bonuses apply to any non-negative id, and only positive bonuses are
      // added.
      if(itemId < 0) {
         return;
      } else {
         // The non-negative test is already passed here, so only the upper bound 51 decides this
         // branch.
         if(itemId >= 0 && itemId <= 51) {
            ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).moveType = ItemTable.items[itemId].moveType;
            if(ItemTable.items[itemId].bonusSkill1 > 0) {
               ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).bonusSkill1 = ItemTable.items[itemId].bonusSkill1;
            }

            if(ItemTable.items[itemId].bonusSkill2 > 0) {
               ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).bonusSkill2 = ItemTable.items[itemId].bonusSkill2;
            }
         }

         // For example, an hpBonus of 10 on a template with hp 50 leaves hp at 60; a zero or
         // negative bonus leaves the stat unchanged.
         if(ItemTable.items[itemId].hpBonus > 0) {
            ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).hp += ItemTable.items[itemId].hpBonus;
         }

         if(ItemTable.items[itemId].spBonus > 0) {
            ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).sp += ItemTable.items[itemId].spBonus;
         }

         if(ItemTable.items[itemId].mpBonus > 0) {
            ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).mp += ItemTable.items[itemId].mpBonus;
         }

         if(ItemTable.items[itemId].attackBonus > 0) {
            ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).attack += ItemTable.items[itemId].attackBonus;
         }

         if(ItemTable.items[itemId].defenseBonus > 0) {
            ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).defense += ItemTable.items[itemId].defenseBonus;
         }

         if(ItemTable.items[itemId].magicBonus > 0) {
            ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).magicPower += ItemTable.items[itemId].magicBonus;
         }

         if(ItemTable.items[itemId].speedBonus > 0) {
            ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).speed += ItemTable.items[itemId].speedBonus;
         }

         if(ItemTable.items[itemId].expValueBonus > 0) {
            ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).expValue += ItemTable.items[itemId].expValueBonus;
         }

         if(ItemTable.items[itemId].viewRangeBonus > 0) {
            ((MonsterTemplate)MonsterState.monsterList.elementAt(index)).viewRange += ItemTable.items[itemId].viewRangeBonus;
         }

      }
   }

   public void readGeneralData(int index) {
      DataInputStream stream = new DataInputStream(GameCanvas.getResourceStream(this.getClass(), "/general.bin"));

      try {
         // One header byte, followed by 52-byte entries.
         stream.readByte();
         int entrySize = 52;
         stream.skipBytes(index * entrySize);
         this.entryBytes = new byte[entrySize];
         stream.readFully(this.entryBytes, 0, this.entryBytes.length);
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public void applyStartConfig() {
      // Uses context.camp, so bindContext must have run first. Sets three camp counts and resets
      // GameCanvas.globalTick to 500.
      this.context.camp.setCount((short)96, 3);
      this.context.camp.setCount((short)98, 2);
      this.context.camp.setCount((short)107, 1);
      GameCanvas.globalTick = 500;
   }
}
