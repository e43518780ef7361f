/*
 * Two roles share this class: a battle unit on a tile grid, and a startup splash canvas. As a unit
 * it loads stats from a 40-byte monster record or a template, walks a path a few pixels per
 * drawMonster call while nudging the World camera, draws itself by actionState, and answers reach,
 * skill-range and flood-fill questions through the shared static vectors reachableCells and
 * nearbyCells. As a canvas it decrypts the embedded data array with RC4 keyed by a SHA-1 digest,
 * checks a SHA-1 trailer, and fills stringTable and a splash image. It then repaints on a timed
 * loop and raises startupStage before handing off to the MIDlet's main screen. Callers must set
 * selectedSkill before getSkillCells or useSkill, and must run a cell-listing method before
 * findClosestTarget, because that call needs scratchCell.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable
{
    /**
     * Index of the unit's record in monster.bin, where each record is 40 bytes, when the unit is
     * loaded through loadMonster.
     */
    byte monsterId;
    byte skinId;
    byte headIndex;
    byte spriteIndex;
    /**
     * Selects the attack shape: getAttackPattern maps it to one of the isInAttackReach patterns.
     */
    byte behaviorType;
    byte moveType;
    byte skillLevel;
    short hp;
    short maxHp;
    short mp;
    short maxMp;
    short attack;
    short defense;
    short magicPower;
    byte skillCount;
    byte[] skillIds;
    short speed;
    short expValue;
    /**
     * Serves as the step budget of floodReachable and as the half-size of its grid, so a unit with
     * 3 here reaches cells up to 3 orthogonal steps away.
     */
    short viewRange;
    byte dropRateA;
    byte dropRateB;
    byte dropRateC;
    byte goldMin;
    byte goldMax;
    byte rewardItemA;
    byte rewardItemB;
    short rewardGold;
    byte rewardItemC;
    short mapCols;
    byte rewardItemD;
    short mapRows;
    byte rewardItemE;
    short tileWidth;
    short sp;
    short maxSp;
    short exp;
    short nextLevelExp;
    short tempValue;
    /**
     * Threshold for rollSpawnChance; attackTarget applies its main hit only when the roll is at or
     * below this value.
     */
    byte spawnChance;
    byte rewardItemF;
    /**
     * Shared index into MonsterTable.skills, read by isInSkillRange and useSkill; it must be set
     * before either is called.
     */
    static byte selectedSkill;
    static byte learnedSkill;
    /**
     * Added to 3 to pick the sprite action shown in actionState 2, clamped to the sprite's last
     * action.
     */
    static byte animSpeed;
    /**
     * After a hero finishes a path, SP below this value ends the turn by setting
     * ResourceCache.state to 43.
     */
    static byte minActionSp = 20;
    static byte aiState = 0;
    public static boolean isPaused;
    /**
     * In actionState 8, chooses between showing item restore amounts and showing pendingDamage
     * alone.
     */
    public static boolean itemUsed;
    public static boolean debugMode;
    public static int globalTick;
    public static int animationLength;
    public static Random random = new Random();
    /**
     * Team codes compared against the team field; moveCost and canAttackTarget treat the two teams
     * as opponents.
     */
    static byte heroTeam = 0;
    static byte enemyTeam = 1;
    static Image damageDigits;
    static Image healDigits;
    static Image missIcon;
    /**
     * Set when a unit's turn counts as spent; setPathPoints clears it at the start of each new
     * walk.
     */
    boolean attackedThisTurn;
    int pendingTicks;
    /**
     * Drives drawMonster: 4 walks, 5 idles, 6 shows a hit, 7 a death animation, 8 a heal, 9 a
     * skill hit, 1 and 2 other sprite actions, 3 a frozen first frame, and 10 draws nothing.
     */
    int actionState;
    /**
     * Shared by every unit: each refreshReachable clears it and refills it with int[3] entries
     * {column, row, steps left}.
     */
    static Vector reachableCells = new Vector();
    static Vector visibleMonsters = new Vector();
    /**
     * Result vector returned by all three get*Cells methods; it is the same object each time, so
     * the next call clears what an earlier caller holds.
     */
    static Vector nearbyCells = new Vector();
    /**
     * Holds the last cell array built by a cell-listing method; findClosestTarget reuses its third
     * slot as a score buffer.
     */
    int[] scratchCell;
    int posX;
    int posY;
    int animFrame;
    /**
     * Pixel offset inside the tile while walking; it moves 4 per frame and resets to 0 when it
     * reaches a full tile.
     */
    byte offsetX;
    byte offsetY;
    byte[] monsterData;
    int cooldown;
    int pathIndex;
    /**
     * Path rows of {column, row, ...}; row 0 is the starting cell, so walking begins at index 1.
     */
    int[][] pathPoints;
    /**
     * Overwritten by every moveCost call with whatever unit stands on the probed cell.
     */
    static GameCanvas targetMonster;
    byte team;
    byte moveDirection;
    /**
     * Facing restored after an attack or skill when moveDirection is 1 or 2; drawBody also reads
     * it to decide mirroring.
     */
    byte savedMoveDirection;
    PathNode currentNode;
    /**
     * Work queue for the breadth-first search in floodReachable; it is empty again when that
     * search ends.
     */
    Vector openList;
    /**
     * Number drawn after a hit or a heal; in states 6 and 9, a value of 0 draws the miss icon
     * instead.
     */
    public int pendingDamage;
    public byte skillBonusA;
    /**
     * MP actually restored by the last item used, after clamping to maxMp; state 8 displays it
     * when pendingDamage is 0.
     */
    public short skillBonusB;

    /**
     * Places a unit at a grid cell, idle (state 5). Only enemy-team units pull stats from
     * monster.bin here; other units keep default zero stats.
     */
    GameCanvas(byte posX, byte posY, int id, byte moveDir, byte teamIn) {
        this.attackedThisTurn = false;
        this.openList = new Vector();
        this.posX = posX;
        this.posY = posY;
        this.monsterId = (byte)id;
        this.moveDirection = moveDir;
        this.team = teamIn;
        this.actionState = 5;
        if (teamIn == GameCanvas.enemyTeam) {
            this.loadMonster(this.monsterId);
        }
    }

    /**
     * Copies the id, head index and combat stats only; position, team, sprite, skills and SP keep
     * their defaults in the copy.
     */
    GameCanvas(final GameCanvas the_monster) {
        this.attackedThisTurn = false;
        this.openList = new Vector();
        this.monsterId = the_monster.monsterId;
        this.headIndex = the_monster.headIndex;
        this.hp = the_monster.hp;
        this.maxHp = the_monster.maxHp;
        this.mp = the_monster.mp;
        this.maxMp = the_monster.maxMp;
        this.skillLevel = the_monster.skillLevel;
        this.attack = the_monster.attack;
        this.defense = the_monster.defense;
        this.magicPower = the_monster.magicPower;
        this.speed = the_monster.speed;
        this.expValue = the_monster.expValue;
        this.viewRange = the_monster.viewRange;
    }

    /**
     * Builds a unit at full HP, MP and SP from a template and collects its skills into seven
     * slots, with -1 meaning empty.
     */
    GameCanvas(final MonsterTemplate the_template) {
        this.attackedThisTurn = false;
        this.openList = new Vector();
        this.monsterId = the_template.monsterId;
        this.skinId = the_template.skinId;
        this.headIndex = the_template.headIndex;
        this.spriteIndex = the_template.spriteIndex;
        this.behaviorType = the_template.behaviorType;
        this.moveType = the_template.moveType;
        this.skillLevel = the_template.level;
        this.hp = the_template.hp;
        this.maxHp = the_template.hp;
        this.mp = the_template.mp;
        this.maxMp = the_template.mp;
        this.sp = the_template.sp;
        this.maxSp = the_template.sp;
        this.exp = the_template.exp;
        this.nextLevelExp = 100;
        this.attack = the_template.attack;
        this.defense = the_template.defense;
        this.magicPower = the_template.magicPower;
        this.speed = the_template.speed;
        this.expValue = the_template.expValue;
        this.viewRange = the_template.viewRange;
        this.skillIds = new byte[7];
        for (int idx = 0; idx < 7; ++idx) {
            this.skillIds[idx] = -1;
        }
        // Level-gated skills are added in template order. For example, at level 5 with skill
        // levels 1, 3, 6, 9 and 12, only skill1 and skill2 are taken and count becomes 2.
        byte count = 0;
        if (this.skillLevel >= the_template.skill1Level) {
            this.skillIds[count] = the_template.skill1;
            ++count;
        }
        if (this.skillLevel >= the_template.skill2Level) {
            this.skillIds[count] = the_template.skill2;
            ++count;
        }
        if (this.skillLevel >= the_template.skill3Level) {
            this.skillIds[count] = the_template.skill3;
            ++count;
        }
        if (this.skillLevel >= the_template.skill4Level) {
            this.skillIds[count] = the_template.skill4;
            ++count;
        }
        if (this.skillLevel >= the_template.skill5Level) {
            this.skillIds[count] = the_template.skill5;
            ++count;
        }
        // Bonus skills are added only when positive and not already listed. Continuing the
        // example, a bonusSkill1 equal to skill2 is skipped, while a new bonusSkill2 lands in slot
        // 2.
        if (the_template.bonusSkill1 > 0) {
            boolean b = false;
            for (int i = 0; i < count; ++i) {
                if (this.skillIds[i] == the_template.bonusSkill1) {
                    b = true;
                }
            }
            if (!b) {
                this.skillIds[count] = the_template.bonusSkill1;
                ++count;
            }
        }
        if (the_template.bonusSkill2 > 0) {
            boolean b2 = false;
            for (int j = 0; j < count; ++j) {
                if (this.skillIds[j] == the_template.bonusSkill2) {
                    b2 = true;
                }
            }
            if (!b2) {
                this.skillIds[count] = the_template.bonusSkill2;
                ++count;
            }
        }
        // The final count is written back into the template as well, so both objects agree on how
        // many slots are filled.
        the_template.skillCount = (byte)count;
        this.skillCount = the_template.skillCount;
    }

    /**
     * Fills the unit from its raw record. The reads total exactly 40 bytes, the record size, so
     * their order must match the file layout field for field.
     */
    private void loadMonster(final int the_monster_id) {
        this.readMonsterData(the_monster_id);
        final DataInputStream di = new DataInputStream(new ByteArrayInputStream(this.monsterData));
        try {
            this.monsterId = (byte)the_monster_id;
            this.skinId = di.readByte();
            this.headIndex = di.readByte();
            this.spriteIndex = di.readByte();
            this.behaviorType = di.readByte();
            this.moveType = di.readByte();
            this.skillLevel = di.readByte();
            this.hp = di.readShort();
            this.maxHp = this.hp;
            this.mp = di.readShort();
            this.maxMp = this.mp;
            // The record holds no SP, so every loaded monster starts with 100 of 100.
            this.maxSp = 100;
            this.sp = 100;
            this.attack = di.readShort();
            this.defense = di.readShort();
            this.magicPower = di.readShort();
            this.speed = di.readShort();
            this.expValue = di.readShort();
            this.viewRange = di.readShort();
            this.dropRateA = di.readByte();
            this.dropRateB = di.readByte();
            this.dropRateC = di.readByte();
            this.goldMin = di.readByte();
            this.goldMax = di.readByte();
            this.rewardItemA = di.readByte();
            this.rewardItemB = di.readByte();
            this.rewardGold = di.readShort();
            this.rewardItemC = di.readByte();
            this.mapCols = di.readShort();
            this.rewardItemD = di.readByte();
            this.mapRows = di.readShort();
            this.rewardItemE = di.readByte();
            this.tileWidth = di.readShort();
            // Sprites and head images are cached by index and loaded only on first use, so units
            // sharing an index share one object.
            if (SpriteCache.sprites[this.spriteIndex] == null) {
                SpriteCache.sprites[this.spriteIndex] = new SpriteAnim("/npcSpx/" + this.spriteIndex + ".sprite", "/npcSpx/" + this.spriteIndex + ".png");
            }
            if (ResourceCache.headImages[this.headIndex] == null) {
                ResourceCache.headImages[this.headIndex] = ResourceCache.loadImage("/head/" + this.headIndex + ".png");
            }
        }
        catch (Exception the_exception) {
            // On a read failure, fields read before the error keep their new values and the rest
            // keep their old ones.
            the_exception.printStackTrace();
        }
    }

    /**
     * Finds the record by skipping a 2-byte header and then id times 40 bytes; id 3 skips 120
     * bytes and reads file bytes 122 to 161.
     */
    private void readMonsterData(final int the_monster_id) {
        DataInputStream di = null;
        byte[] buffer = null;
        // Before startupStage reaches 1, getResourceStream returns null, the first read throws,
        // and the empty catch leaves monsterData unchanged.
        di = new DataInputStream(getResourceStream(this.getClass(), "/monster.bin"));
        try {
            di.readShort();
            di.skipBytes(the_monster_id * 40);
            buffer = new byte[40];
            di.readFully(this.monsterData = buffer, 0, buffer.length);
            di.close();
            di = null;
        }
        catch (Exception ex) {
        }
        finally {
            buffer = null;
        }
    }

    /**
     * Called once per frame: it counts down cooldown, advances any walk, draws according to
     * actionState, and then advances animFrame.
     */
    void drawMonster(final Graphics g) {
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        // Each frame moves 4 px toward pathPoints[pathIndex]; x and y are handled separately, so a
        // diagonal target moves on both axes in the same frame.
        if (this.actionState == 4) {
            if (this.pathIndex < this.pathPoints.length) {
                if (this.pathPoints[this.pathIndex][0] > this.posX) {
                    this.moveDirection = 4;
                    this.offsetX += (byte)4;
                    // The 240 by 320 screen width over tile width over 2 gives the centre column;
                    // with 24-px tiles that is 240/24/2 = 5. The camera moves 4 px to keep pace
                    // when the unit sits at the centre, and 6 px to catch up when it is past
                    // centre.
                    if (this.posX - World.viewColumn == 240 / World.tileWidth / 2) {
                        World.cameraX += 4;
                    }
                    else if (this.posX - World.viewColumn > 240 / World.tileWidth / 2) {
                        World.cameraX += 6;
                    }
                    // Clamps the camera so it never scrolls past the right map edge; the left, top
                    // and bottom clamps below work the same way.
                    if (World.cameraX > World.columns * World.tileWidth - 240) {
                        World.cameraX = World.columns * World.tileWidth - 240;
                    }
                }
                else if (this.pathPoints[this.pathIndex][0] < this.posX) {
                    this.moveDirection = 3;
                    this.offsetX -= (byte)4;
                    if (this.posX - World.viewColumn == 240 / World.tileWidth / 2) {
                        World.cameraX -= 4;
                    }
                    else if (this.posX - World.viewColumn < 240 / World.tileWidth / 2) {
                        World.cameraX -= 6;
                    }
                    if (World.cameraX < 0) {
                        World.cameraX = 0;
                    }
                }
                if (this.pathPoints[this.pathIndex][1] > this.posY) {
                    this.offsetY += (byte)4;
                    if (this.posY - World.viewRow == 320 / World.tileHeight / 2) {
                        World.cameraY += 4;
                    }
                    else if (this.posY - World.viewRow > 320 / World.tileHeight / 2) {
                        World.cameraY += 6;
                    }
                    if (World.cameraY > World.rows * World.tileHeight - 320) {
                        World.cameraY = World.rows * World.tileHeight - 320;
                    }
                }
                else if (this.pathPoints[this.pathIndex][1] < this.posY) {
                    this.offsetY -= (byte)4;
                    if (this.posY - World.viewRow == 320 / World.tileHeight / 2) {
                        World.cameraY -= 4;
                    }
                    else if (this.posY - World.viewRow < 320 / World.tileHeight / 2) {
                        World.cameraY -= 6;
                    }
                    if (World.cameraY < 0) {
                        World.cameraY = 0;
                    }
                }
                // A step completes when the offset reaches a full tile; with 24-px tiles that
                // takes 6 frames of 4 px. The unit then snaps onto the path cell and targets the
                // next one.
                if (this.offsetX == -World.tileWidth || this.offsetX == World.tileWidth || this.offsetY == -World.tileHeight || this.offsetY == World.tileHeight) {
                    this.offsetX = 0;
                    this.offsetY = 0;
                    this.posX = this.pathPoints[this.pathIndex][0];
                    this.posY = this.pathPoints[this.pathIndex][1];
                    ++this.pathIndex;
                }
            }
            else if (this.team == GameCanvas.heroTeam) {
                this.actionState = 5;
                if (this.team == GameCanvas.enemyTeam) {
                    this.attackedThisTurn = true;
                }
                else {
                    ResourceCache.state = 5;
                    if (this.sp < GameCanvas.minActionSp) {
                        ResourceCache.state = 43;
                        this.attackedThisTurn = true;
                    }
                }
            }
            else {
                final int[] l_target = this.findClosestTarget(World.battle.units);
                if (l_target[2] > 0) {
                    World.battle.attackAt(l_target[0], l_target[1]);
                }
                else {
                    this.actionState = 3;
                }
            }
        }
        else {
            this.offsetY = 0;
            this.offsetX = 0;
        }
        if (this.actionState == 1) {
            // Each state first draws World.images[66], clipped to a 20 by 9 box at tile offset (2,
            // 6), then draws the body; tile pixels are posX*24 and posY*24.
            g.setClip(this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20, 9);
            g.drawImage(World.images[66], this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20);
            SpriteCache.sprites[this.spriteIndex].setAction(2);
            SpriteCache.sprites[this.spriteIndex].setFrame(this.animFrame % SpriteCache.sprites[this.spriteIndex].frameCount());
            this.drawBody(g);
        }
        else if (this.actionState == 2) {
            g.setClip(this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20, 9);
            g.drawImage(World.images[66], this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20);
            // For example, animSpeed 1 asks for action 4, but a sprite with only 3 actions gets
            // action 2.
            SpriteCache.sprites[this.spriteIndex].setAction(Math.min(GameCanvas.animSpeed + 3, SpriteCache.sprites[this.spriteIndex].actions.length - 1));
            SpriteCache.sprites[this.spriteIndex].setFrame(this.animFrame % SpriteCache.sprites[this.spriteIndex].frameCount());
            this.drawBody(g);
        }
        else if (this.actionState == 3) {
            g.setClip(this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20, 9);
            g.drawImage(World.images[66], this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20);
            SpriteCache.sprites[this.spriteIndex].selectAction(0);
            SpriteCache.sprites[this.spriteIndex].setFrame(0);
            this.drawBody(g);
        }
        else if (this.actionState == 4) {
            g.setClip(this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6 + this.offsetY, 20, 9);
            g.drawImage(World.images[66], this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6 + this.offsetY, 20);
            SpriteCache.sprites[this.spriteIndex].setAction(1);
            SpriteCache.sprites[this.spriteIndex].setFrame(this.animFrame % SpriteCache.sprites[this.spriteIndex].frameCount());
            this.drawBody(g);
            // Drops a trail particle at the unit's feet every third walking frame.
            if (this.animFrame % 3 == 0) {
                World.battle.particles.addElement(new EffectParticle(this.posX * 24 + this.offsetX, this.posY * 24 + this.offsetY + 24));
            }
        }
        else if (this.actionState == 5) {
            g.setClip(this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20, 9);
            g.drawImage(World.images[66], this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20);
            SpriteCache.sprites[this.spriteIndex].setAction(0);
            SpriteCache.sprites[this.spriteIndex].setFrame(this.animFrame % SpriteCache.sprites[this.spriteIndex].frameCount());
            this.drawBody(g);
        }
        else if (this.actionState == 6) {
            g.setClip(this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20, 9);
            g.drawImage(World.images[66], this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20);
            SpriteCache.sprites[this.spriteIndex].selectAction(0);
            SpriteCache.sprites[this.spriteIndex].setFrame(this.animFrame % SpriteCache.sprites[this.spriteIndex].frameCount());
            this.drawBody(g);
            // The hit animation plays for its own frame count, and after that the damage number or
            // miss icon is drawn. The last argument grows every 2 frames: with an 8-frame
            // animation, frame 12 passes (12-8)/2 = 2.
            if (this.animFrame < ResourceCache.hitAnim.frameCount()) {
                g.translate(this.posX * 24 + this.offsetX + 2, this.posY * 24 + 24 - 5 + this.offsetY);
                ResourceCache.hitAnim.setFrame(this.animFrame % ResourceCache.hitAnim.frameCount());
                ResourceCache.hitAnim.draw(g);
                g.translate(-this.posX * 24 - this.offsetX - 2, -this.posY * 24 - 24 + 5 - this.offsetY);
            }
            else if (this.pendingDamage > 0) {
                World.battle.drawValue(this.pendingDamage, this.posX * 24 + this.offsetX + 12, this.posY * 24 - 5 + this.offsetY, GameCanvas.damageDigits, g, (this.animFrame - ResourceCache.hitAnim.frameCount()) / 2);
            }
            else {
                World.battle.drawIcon(this.posX * 24 + this.offsetX + 5, this.posY * 24 - 5 + this.offsetY, GameCanvas.missIcon, g, (this.animFrame - ResourceCache.hitAnim.frameCount()) / 2);
            }
        }
        else if (this.actionState == 9) {
            g.setClip(this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20, 9);
            g.drawImage(World.images[66], this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20);
            SpriteCache.sprites[this.spriteIndex].selectAction(0);
            SpriteCache.sprites[this.spriteIndex].setFrame(this.animFrame % SpriteCache.sprites[this.spriteIndex].frameCount());
            this.drawBody(g);
            if (this.animFrame < SpriteCache.skillAnim.frameCount()) {
                g.translate(this.posX * 24 + this.offsetX, this.posY * 24 + 24 + this.offsetY);
                SpriteCache.skillAnim.setFrame(this.animFrame % SpriteCache.skillAnim.frameCount());
                SpriteCache.skillAnim.draw(g);
                g.translate(-this.posX * 24 - this.offsetX, -this.posY * 24 - 24 - this.offsetY);
            }
            else if (this.pendingDamage > 0) {
                World.battle.drawValue(this.pendingDamage, this.posX * 24 + this.offsetX + 12, this.posY * 24 - 5 + this.offsetY, GameCanvas.damageDigits, g, (this.animFrame - SpriteCache.skillAnim.frameCount()) / 2);
            }
            else {
                World.battle.drawIcon(this.posX * 24 + this.offsetX + 5, this.posY * 24 - 5 + this.offsetY, GameCanvas.missIcon, g, (this.animFrame - ResourceCache.hitAnim.frameCount()) / 2);
            }
        }
        else if (this.actionState == 7) {
            // A dying unit draws no shadow or body, only the death animation; once its frames run
            // out, nothing is drawn.
            if (this.animFrame < ResourceCache.deathAnim.frameCount()) {
                g.translate(this.posX * 24 + this.offsetX, this.posY * 24 + 24 - 5 + this.offsetY);
                ResourceCache.deathAnim.setFrame(this.animFrame % ResourceCache.deathAnim.frameCount());
                ResourceCache.deathAnim.draw(g);
                g.translate(-this.posX * 24 - this.offsetX, -this.posY * 24 - 24 + 5 - this.offsetY);
            }
        }
        else if (this.actionState != 10) {
            // State 10 falls through this check and draws nothing.
            if (this.actionState == 8) {
                g.setClip(this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20, 9);
                g.drawImage(World.images[66], this.posX * 24 + 2 + this.offsetX, this.posY * 24 + 6, 20);
                SpriteCache.sprites[this.spriteIndex].setAction(0);
                SpriteCache.sprites[this.spriteIndex].setFrame(this.animFrame % SpriteCache.sprites[this.spriteIndex].frameCount());
                this.drawBody(g);
                if (this.animFrame < SpriteCache.skillAnim.frameCount()) {
                    g.translate(this.posX * 24 + this.offsetX, this.posY * 24 + 24 + this.offsetY);
                    SpriteCache.skillAnim.setFrame(this.animFrame);
                    SpriteCache.skillAnim.draw(g);
                    g.translate(-this.posX * 24 - this.offsetX, -this.posY * 24 - 24 - this.offsetY);
                }
                else if (GameCanvas.itemUsed) {
                    if (this.pendingDamage > 0) {
                        World.battle.drawValue(this.pendingDamage, this.posX * 24 + this.offsetX + 12, this.posY * 24 - 5 + this.offsetY, GameCanvas.healDigits, g, (this.animFrame - SpriteCache.skillAnim.frameCount()) / 2);
                    }
                    else if (this.skillBonusB > 0) {
                        World.battle.drawValue(this.skillBonusB, this.posX * 24 + this.offsetX + 12, this.posY * 24 - 5 + this.offsetY, GameCanvas.healDigits, g, (this.animFrame - SpriteCache.skillAnim.frameCount()) / 2);
                    }
                    else if (this.skillBonusA > 0) {
                        World.battle.drawValue(this.skillBonusA, this.posX * 24 + this.offsetX + 12, this.posY * 24 - 5 + this.offsetY, GameCanvas.healDigits, g, (this.animFrame - SpriteCache.skillAnim.frameCount()) / 2);
                    }
                }
                else if (this.pendingDamage > 0) {
                    World.battle.drawValue(this.pendingDamage, this.posX * 24 + this.offsetX + 12, this.posY * 24 - 5 + this.offsetY, GameCanvas.healDigits, g, (this.animFrame - SpriteCache.skillAnim.frameCount()) / 2);
                }
            }
        }
        ++this.animFrame;
        // Wrapping before overflow keeps animFrame non-negative, so the modulo frame lookups never
        // go negative.
        if (this.animFrame == Integer.MAX_VALUE) {
            this.animFrame = 0;
        }
    }

    /**
     * Draws the shared sprite with its origin at the bottom-left of the unit's tile, shifted by
     * the walking offsets.
     */
    public void drawBody(final Graphics i_g) {
        // Mirrors when the unit faces 3, which is the direction drawMonster sets when walking
        // left, or when it faces 1 or 2 in states 1 or 2 with 3 as its saved facing.
        if (this.moveDirection != 3 && (this.savedMoveDirection != 3 || (this.moveDirection != 1 && this.moveDirection != 2) || (this.actionState != 1 && this.actionState != 2))) {
            i_g.translate(this.posX * 24 + this.offsetX, this.posY * 24 + 24 + this.offsetY);
            SpriteCache.sprites[this.spriteIndex].draw(i_g);
            i_g.translate(-this.posX * 24 - this.offsetX, -(this.posY * 24 + 24) - this.offsetY);
        }
        else {
            // Mirrored drawing: flip, draw, flip back
            i_g.translate(this.posX * 24 + 24 + this.offsetX, this.posY * 24 + 24 + this.offsetY);
            // The origin moves a full tile right so the flipped sprite stays in the same cell. The
            // sprite is flipped back after drawing because SpriteCache shares one object among
            // every unit with this spriteIndex.
            SpriteCache.sprites[this.spriteIndex].flip();
            SpriteCache.sprites[this.spriteIndex].draw(i_g);
            SpriteCache.sprites[this.spriteIndex].flip();
            i_g.translate(-this.posX * 24 - 24 - this.offsetX, -(this.posY * 24 + 24) - this.offsetY);
        }
    }

    /**
     * Scans only units on team heroTeam that this unit can attack. The highest score wins and ties
     * keep the first one found. This writes to scratchCell, so scratchCell must already exist; any
     * of the cell-listing methods creates it.
     */
    public int[] findClosestTarget(final Vector i_gm) {
        final int[] l_target = new int[3];
        // Sentinel meaning no target; callers test the third slot for a value above zero.
        l_target[2] = -5000;
        final Enumeration l_units = i_gm.elements();
        while (l_units.hasMoreElements()) {
            final GameCanvas gm = (GameCanvas) l_units.nextElement();
            if (gm.team == GameCanvas.heroTeam && this.canAttackTarget(gm)) {
                // scoreTarget favours nearer targets. For example, a target one column away scores
                // 10000 + 100*99 + 100*100 = 29900, and one two columns away scores 29800.
                this.scratchCell[2] = this.scoreTarget(gm);
                if (this.scratchCell[2] <= l_target[2]) {
                    continue;
                }
                l_target[0] = gm.posX;
                l_target[1] = gm.posY;
                l_target[2] = this.scratchCell[2];
            }
        }
        return l_target;
    }

    /**
     * Starts a walk; index 0 of the path is the current cell, so movement aims at index 1 first.
     */
    void setPathPoints(final int[][] i_path) {
        this.attackedThisTurn = false;
        // Copying an int[][] copies row references, so the fresh rows are replaced by the caller's
        // own arrays and later changes to them show here.
        System.arraycopy(i_path, 0, this.pathPoints = new int[i_path.length][3], 0, i_path.length);
        this.offsetX = 0;
        this.offsetY = 0;
        this.pathIndex = 1;
        this.actionState = 4;
    }

    /**
     * Rebuilds the shared reachableCells for this unit from its current cell, using viewRange as
     * the step budget.
     */
    public void refreshReachable() {
        GameCanvas.reachableCells.removeAllElements();
        this.floodReachable(this.posX, this.posY, this.viewRange);
    }

    private void floodReachable(final int x, final int y, final int moveLimit) {
        // The grid is centred on the unit, with each side 2*viewRange+1 cells. Each entry holds
        // the most steps left on arrival, and -1 means not reached.
        final byte[][] openCells = new byte[this.viewRange * 2 + 1][this.viewRange * 2 + 1];
        for (int row = 0; row < openCells.length; ++row) {
            for (int col = 0; col < openCells[row].length; ++col) {
                openCells[row][col] = (byte)(-1);
            }
        }
        this.currentNode = new PathNode(x, y, this.viewRange);
        this.openList.addElement(this.currentNode);
        openCells[this.viewRange][this.viewRange] = (byte)this.viewRange;
        // Breadth-first search: a neighbour is queued again only when it is reached with more
        // steps left than recorded, so each cell ends with its best value.
        while (!this.openList.isEmpty()) {
            this.currentNode = (PathNode)this.openList.elementAt(0);
            // Nodes with 0 steps left are not expanded. A node at distance d has at most
            // viewRange-d steps left, so a neighbour's index never leaves the grid.
            if (this.currentNode.steps > 0) {
                // A moveCost of 1 is passable; out-of-bounds cells and cells holding an opposing
                // unit cost 1000 and stop the search. Same-team units do not stop it.
                if (moveCost(this.currentNode.x - 1, this.currentNode.y) == 1 && this.currentNode.steps - 1 > openCells[this.currentNode.y - this.posY + this.viewRange][this.currentNode.x - this.posX + this.viewRange - 1]) {
                    openCells[this.currentNode.y - this.posY + this.viewRange][this.currentNode.x - this.posX + this.viewRange - 1] = (byte)(this.currentNode.steps - 1);
                    this.openList.addElement(new PathNode(this.currentNode.x - 1, this.currentNode.y, this.currentNode.steps - 1));
                }
                if (moveCost(this.currentNode.x + 1, this.currentNode.y) == 1 && this.currentNode.steps - 1 > openCells[this.currentNode.y - this.posY + this.viewRange][this.currentNode.x - this.posX + this.viewRange + 1]) {
                    openCells[this.currentNode.y - this.posY + this.viewRange][this.currentNode.x - this.posX + this.viewRange + 1] = (byte)(this.currentNode.steps - 1);
                    this.openList.addElement(new PathNode(this.currentNode.x + 1, this.currentNode.y, this.currentNode.steps - 1));
                }
                if (moveCost(this.currentNode.x, this.currentNode.y - 1) == 1 && this.currentNode.steps - 1 > openCells[this.currentNode.y - this.posY + this.viewRange - 1][this.currentNode.x - this.posX + this.viewRange]) {
                    openCells[this.currentNode.y - this.posY + this.viewRange - 1][this.currentNode.x - this.posX + this.viewRange] = (byte)(this.currentNode.steps - 1);
                    this.openList.addElement(new PathNode(this.currentNode.x, this.currentNode.y - 1, this.currentNode.steps - 1));
                }
                if (moveCost(this.currentNode.x, this.currentNode.y + 1) == 1 && this.currentNode.steps - 1 > openCells[this.currentNode.y - this.posY + this.viewRange + 1][this.currentNode.x - this.posX + this.viewRange]) {
                    openCells[this.currentNode.y - this.posY + this.viewRange + 1][this.currentNode.x - this.posX + this.viewRange] = (byte)(this.currentNode.steps - 1);
                    this.openList.addElement(new PathNode(this.currentNode.x, this.currentNode.y + 1, this.currentNode.steps - 1));
                }
            }
            this.openList.removeElementAt(0);
        }
        // Converts grid indexes back to map cells. With viewRange 2, the start cell is listed with
        // 2 steps left, its neighbours with 1, and the cells two steps out with 0.
        for (int row = 0; row < openCells.length; ++row) {
            for (int col = 0; col < openCells[row].length; ++col) {
                if (openCells[row][col] >= 0) {
                    (this.scratchCell = new int[3])[0] = this.posX - this.viewRange + col;
                    this.scratchCell[1] = this.posY - this.viewRange + row;
                    this.scratchCell[2] = openCells[row][col];
                    GameCanvas.reachableCells.addElement(this.scratchCell);
                }
            }
        }
    }

    /**
     * Returns 1 for an open cell and 1000 for a blocked one. The opposing side is judged from
     * World.battle.currentUnit, not from any particular unit.
     */
    public static int moveCost(final int the_column, final int the_row) {
        if (!World.battle.isInBounds(the_column, the_row)) {
            return 1000;
        }
        // Side effect: this leaves targetMonster set to the occupant of the last probed cell, or
        // to null.
        GameCanvas.targetMonster = World.battle.unitAt(the_column, the_row);
        if (GameCanvas.targetMonster != null) {
            if (World.battle.currentUnit.team == GameCanvas.enemyTeam) {
                if (GameCanvas.targetMonster.team == GameCanvas.heroTeam) {
                    return 1000;
                }
            }
            else if (World.battle.currentUnit.team == GameCanvas.heroTeam && GameCanvas.targetMonster.team == GameCanvas.enemyTeam) {
                return 1000;
            }
        }
        return 1;
    }

    /**
     * Units in the death state (7) and units of the same team are never attackable; otherwise the
     * result depends on the attacker's reach pattern.
     */
    public boolean canAttackTarget(final GameCanvas the_monster) {
        if (the_monster.actionState == 7) {
            return false;
        }
        if (this.team != the_monster.team) {
            return this.isInAttackReach(the_monster.posX, the_monster.posY);
        }
        return false;
    }

    public Vector getAttackCells() {
        GameCanvas.nearbyCells.removeAllElements();
        // The window runs from -5 to +4 on each axis, a 10 by 10 block, which covers the reach-3
        // diamond of pattern 2.
        for (int x = this.posX - 5; x < this.posX + 5; ++x) {
            for (int y = this.posY - 5; y < this.posY + 5; ++y) {
                if (this.isInAttackReach(x, y)) {
                    (this.scratchCell = new int[3])[0] = x;
                    this.scratchCell[1] = y;
                    GameCanvas.nearbyCells.addElement(this.scratchCell);
                }
            }
        }
        return GameCanvas.nearbyCells;
    }

    /**
     * Uses the skill selected by the static selectedSkill, which must be set first. The widest
     * pattern, 4, fits inside the window.
     */
    public Vector getSkillCells() {
        GameCanvas.nearbyCells.removeAllElements();
        for (int x = this.posX - 5; x < this.posX + 5; ++x) {
            for (int y = this.posY - 5; y < this.posY + 5; ++y) {
                if (this.isInSkillRange(x, y)) {
                    (this.scratchCell = new int[3])[0] = x;
                    this.scratchCell[1] = y;
                    GameCanvas.nearbyCells.addElement(this.scratchCell);
                }
            }
        }
        return GameCanvas.nearbyCells;
    }

    /**
     * Lists in-bounds cells at distance 0 or 1, the unit's own cell included; occupants are not
     * checked.
     */
    public Vector getAdjacentFreeCells() {
        GameCanvas.nearbyCells.removeAllElements();
        for (int x = this.posX - 1; x < this.posX + 2; ++x) {
            for (int y = this.posY - 1; y < this.posY + 2; ++y) {
                if (this.isAdjacentTo(x, y)) {
                    (this.scratchCell = new int[3])[0] = x;
                    this.scratchCell[1] = y;
                    GameCanvas.nearbyCells.addElement(this.scratchCell);
                }
            }
        }
        return GameCanvas.nearbyCells;
    }

    public boolean isInAttackReach(final int the_column, final int the_row) {
        if (!World.battle.isInBounds(the_column, the_row)) {
            return false;
        }
        // Pattern 0 is the 3 by 3 square around the unit, and pattern 1 is a straight line up to 2
        // cells in each direction. Pattern 2 is the diamond up to 3 steps, and pattern 3 is the
        // plus of the four neighbours. The unit's own cell is included in all four.
        final byte l_range = this.getAttackPattern();
        if (l_range == 0) {
            if (Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) <= 1 || Math.abs(this.posX - the_column) * Math.abs(this.posY - the_row) == 1) {
                return true;
            }
        }
        else if (l_range == 1) {
            if (Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) <= 2 && Math.abs(this.posX - the_column) * Math.abs(this.posY - the_row) == 0) {
                return true;
            }
        }
        else if (l_range == 2) {
            if (Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) <= 3) {
                return true;
            }
        }
        else if (l_range == 3 && Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) <= 1) {
            return true;
        }
        return false;
    }

    public boolean isInSkillRange(final int the_column, final int the_row) {
        if (!World.battle.isInBounds(the_column, the_row)) {
            return false;
        }
        // Range 0 hits only the unit's own cell. Ranges 1-2 and negative values give the plus of
        // neighbours, 3-4 the 3 by 3 square, 5-6 lines of 2, 7 lines of 3, 8-9 a diamond of 3 and
        // 10-11 a diamond of 4. Ranges above 11 match no cell.
        if (MonsterTable.skills[GameCanvas.selectedSkill].range == 0) {
            if (Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) == 0) {
                return true;
            }
        }
        else if (MonsterTable.skills[GameCanvas.selectedSkill].range <= 2) {
            if (Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) <= 1) {
                return true;
            }
        }
        else if (MonsterTable.skills[GameCanvas.selectedSkill].range <= 4) {
            if (Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) <= 1 || (Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) == 2 && Math.abs(this.posX - the_column) * Math.abs(this.posY - the_row) != 0)) {
                return true;
            }
        }
        else if (MonsterTable.skills[GameCanvas.selectedSkill].range <= 6) {
            if (Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) <= 2 && Math.abs(this.posX - the_column) * Math.abs(this.posY - the_row) == 0) {
                return true;
            }
        }
        else if (MonsterTable.skills[GameCanvas.selectedSkill].range <= 7) {
            if (Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) <= 3 && Math.abs(this.posX - the_column) * Math.abs(this.posY - the_row) == 0) {
                return true;
            }
        }
        else if (MonsterTable.skills[GameCanvas.selectedSkill].range <= 9) {
            if (Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) <= 3) {
                return true;
            }
        }
        else if (MonsterTable.skills[GameCanvas.selectedSkill].range <= 11 && Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) <= 4) {
            return true;
        }
        return false;
    }

    /**
     * Maps behaviorType to an isInAttackReach pattern; unlisted types use pattern 0.
     */
    public byte getAttackPattern() {
        // Java matches case labels wherever default sits, so 1, 12, 13 and 14 still reach their
        // own case and return 3.
        switch (this.behaviorType) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 7: {
                return 0;
            }
            case 3:
            case 5: {
                return 1;
            }
            case 8:
            case 9:
            case 10:
            case 11: {
                return 2;
            }
            default: {
                return 0;
            }
            case 1:
            case 12:
            case 13:
            case 14: {
                return 3;
            }
        }
    }

    /**
     * In bounds and at distance 0 or 1, so the unit's own cell counts as adjacent.
     */
    public boolean isAdjacentTo(final int the_column, final int the_row) {
        if (!World.battle.isInBounds(the_column, the_row)) {
            return false;
        }
        if (Math.abs(this.posX - the_column) + Math.abs(this.posY - the_row) <= 1) {
            return true;
        }
        return false;
    }

    /**
     * Every unoccupied cell in reachableCells overwrites the result, so it ends as the last free
     * cell in list order: the highest row, then the highest column within it. A value of -1 in the
     * first slot means none was free.
     */
    public int[] findEmptyCell() {
        final int[] cell = new int[3];
        cell[0] = -1;
        final Enumeration l_cells = GameCanvas.reachableCells.elements();
        while (l_cells.hasMoreElements()) {
            final int[] cell_data = (int[]) l_cells.nextElement();
            // The unit's own cell holds the unit itself, so it is never chosen.
            if (World.battle.unitAt(cell_data[0], cell_data[1]) == null) {
                System.arraycopy(cell_data, 0, cell, 0, 3);
            }
        }
        return cell;
    }

    public int scoreTarget(final GameCanvas the_monster) {
        // Score = 10000 + 100*(100-|dx|) + 100*(100-|dy|), so a target 2 columns and 1 row away
        // scores 10000 + 9800 + 9900 = 29700.
        return 10000 + 100 * (100 - Math.abs(this.posX - the_monster.posX)) + 100 * (100 - Math.abs(this.posY - the_monster.posY));
    }

    public void attackTarget(final GameCanvas the_monster) {
        // Skill code 7 is applied before the roll. The main hit, code 0, follows only when
        // rollSpawnChance succeeds; otherwise pendingDamage 0 makes the target show the miss icon.
        BattleSystem.applySkill(7, this, the_monster);
        if (!this.rollSpawnChance()) {
            the_monster.pendingDamage = 0;
            this.actionState = 5;
            the_monster.actionState = 6;
            the_monster.animFrame = 0;
            if (this.moveDirection == 1 || this.moveDirection == 2) {
                this.moveDirection = this.savedMoveDirection;
            }
            return;
        }
        BattleSystem.applySkill(0, this, the_monster);
        // Both paths leave the attacker idle and restart the target's state-6 animation from frame
        // 0.
        this.actionState = 5;
        the_monster.actionState = 6;
        the_monster.animFrame = 0;
        if (this.moveDirection == 1 || this.moveDirection == 2) {
            this.moveDirection = this.savedMoveDirection;
        }
    }

    /**
     * Skill kind 0 applies code 1 and kind 2 applies code 3, both shown as a skill hit (state 9).
     * Kind 1 applies code 2 and is shown as a heal (state 8). Other kinds apply nothing but still
     * reset the attacker and the target's animation.
     */
    public void useSkill(final GameCanvas the_gm) {
        this.actionState = 5;
        if (MonsterTable.skills[GameCanvas.selectedSkill].kind == 0) {
            BattleSystem.applySkill(1, this, the_gm);
            the_gm.actionState = 9;
        }
        else if (MonsterTable.skills[GameCanvas.selectedSkill].kind == 1) {
            BattleSystem.applySkill(2, this, the_gm);
            the_gm.actionState = 8;
        }
        else if (MonsterTable.skills[GameCanvas.selectedSkill].kind == 2) {
            BattleSystem.applySkill(3, this, the_gm);
            the_gm.actionState = 9;
        }
        the_gm.animFrame = 0;
        if (this.moveDirection == 1 || this.moveDirection == 2) {
            this.moveDirection = this.savedMoveDirection;
        }
    }

    /**
     * Applies the inventory item at ResourceCache.selectedIndex. Types 96-97 restore HP, 98-99
     * restore MP, and 100-101 restore both.
     */
    public void applyEffect(final GameCanvas the_monster) {
        final ListEntry l_im = (ListEntry)Inventory.entries.elementAt(ResourceCache.selectedIndex);
        if (ItemTable.items[l_im.itemId].type == 96 || ItemTable.items[l_im.itemId].type == 97) {
            the_monster.pendingDamage = ItemTable.items[l_im.itemId].hpRestore;
            the_monster.hp += the_monster.pendingDamage;
            // The shown amount is cut to what actually fitted. For example, hp 90 of 100 with a
            // 30-point item gives hp 120, so pendingDamage becomes 30-20 = 10 and hp becomes 100.
            if (the_monster.hp > the_monster.maxHp) {
                the_monster.pendingDamage -= the_monster.hp - the_monster.maxHp;
                the_monster.hp = the_monster.maxHp;
            }
        }
        else if (ItemTable.items[l_im.itemId].type == 98 || ItemTable.items[l_im.itemId].type == 99) {
            the_monster.skillBonusB = ItemTable.items[l_im.itemId].mpRestore;
            the_monster.mp += the_monster.skillBonusB;
            if (the_monster.mp > the_monster.maxMp) {
                the_monster.skillBonusB -= the_monster.mp - the_monster.maxMp;
                the_monster.mp = the_monster.maxMp;
            }
        }
        else if (ItemTable.items[l_im.itemId].type == 100 || ItemTable.items[l_im.itemId].type == 101) {
            the_monster.pendingDamage = ItemTable.items[l_im.itemId].hpRestore;
            the_monster.hp += the_monster.pendingDamage;
            if (the_monster.hp > the_monster.maxHp) {
                the_monster.pendingDamage -= the_monster.hp - the_monster.maxHp;
                the_monster.hp = the_monster.maxHp;
            }
            the_monster.skillBonusB = ItemTable.items[l_im.itemId].mpRestore;
            the_monster.mp += the_monster.skillBonusB;
            if (the_monster.mp > the_monster.maxMp) {
                the_monster.skillBonusB -= the_monster.mp - the_monster.maxMp;
                the_monster.mp = the_monster.maxMp;
            }
        }
    }

    public boolean rollSpawnChance() {
        // True when the value from MathUtil.random(0, 100) is at or below spawnChance.
        return MathUtil.random(0, 100) <= this.spawnChance;
    }

    /**
     * RC4 key schedule: the state starts as 0..255, and the key bytes repeat cyclically while
     * entries are swapped.
     */
    private void initRc4(byte key[]) {
        for (int i = 0; i < 256; i++) {
            rc4State[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // The state bytes are signed, but adding and then masking with 255 gives the same
            // index as unsigned arithmetic.
            j = j + rc4State[i] + key[i % key.length] & 255;
            byte t = (byte) rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = t;
        }
        rc4I = rc4J = 0;
    }
    /**
     * Multiplicative hash: it starts at 147 and folds the bytes from last to first as m*147 XOR
     * byte. A one-byte string b gives 21609 ^ b, and an empty string returns 147.
     */
    private static final int hashString(String s) {
        byte[] data = s.getBytes();
        int m = 147;
        try {
            for (int i = data.length; i > 0; m = m * 147 ^ data[i]) {
                i--;
            }
        } catch (Exception e) {
        }
        return m;
    }

    /**
     * Gives 0 until startupStage reaches 1, and the real clock after that.
     */
    public static long currentTimeOrZero() {
        return startupStage >= 1 ? System.currentTimeMillis() : 0L;
    }

    /**
     * Gives null until startupStage reaches 1. With no class given, it adds a leading slash and
     * uses the String class's lookup, so "monster.bin" is read as "/monster.bin".
     */
    public static InputStream getResourceStream(Class refClass, String path) {
        if (startupStage >= 1) {
            if (refClass != null)
                return refClass.getResourceAsStream(path);
            if (!path.startsWith("/"))
                path = "/" + path;
            return "".getClass().getResourceAsStream(path);
        }
        return null;
    }

    /**
     * Each character becomes (c - 1) XOR its position. For example, "AB" gives 64^0 and 65^1,
     * which is "@@".
     */
    private String scrambleText(String text) {
        char[] arr = new char[text.length()];
        text.getChars(0, text.length(), arr, 0);
        for (int i = (char) 0, j = 0; j < arr.length; j++)
            arr[j] = (char) ((arr[j] - 1) ^ i++);
        return new String(arr);
    }

    /**
     * RC4 output step: it continues from the saved i and j, so a long input can be processed in
     * several calls. Each output byte is the input XOR one keystream byte.
     */
    private void rc4Process(byte[] input, int offset, byte[] output, int off2, int len) {
        int i = rc4I;
        int j = rc4J;
        for (int z = 0; z < len; z++) {
            i = i + 1 & 255;
            j = j + rc4State[i] & 255;
            byte t = (byte) rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = t;
            output[off2 + z] = (byte) (input[offset + z] ^ rc4State[rc4State[i] + rc4State[j] & 255]);
        }
        rc4I = i;
        rc4J = j;
    }

    /**
     * The buffers are created here and released by finishHash, so resetHash must run before each
     * new digest.
     */
    private final void resetHash() {
        // SHA-1 initial state
        hashA = 1732584193;
        hashB = -271733879;
        hashC = -1732584194;
        hashD = 271733878;
        hashE = 0;
        hashByteCount = 0;
        hashBufferLen = 0;
        hashE = -1009589776;
        hashBuffer = new byte[64];
        hashWords = new int[80];
    }


    /**
     * Writes the most significant byte first.
     */
    private static void writeBigEndianInt(byte buffer[], int offset, int value) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    /**
     * SHA-1 compression of one 64-byte block: 16 big-endian words are expanded to 80, and four
     * groups of 20 rounds each use their own function and constant. The result is added into the
     * running state.
     */
    private void hashBlock(byte[] buf, int off) {
        int[] w = hashWords;
        for (int i = 0; i < 16; i++) {
            w[i] = (buf[off] << 24)
                    | ((buf[off + 1] & 0xff) << 16)
                    | ((buf[off + 2] & 0xff) << 8)
                    | (buf[off + 3] & 0xff);
            off += 4;
        }
        for (int i = 16; i < 80; i++) {
            int t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = t << 1 | t >>> 31;
        }

        int a = hashA;
        int b = hashB;
        int c = hashC;
        int d = hashD;
        int e = hashE;
        int i = 0;
        for (i = 0; i < 20; i++) {
            int t = (a << 5 | a >>> 27) + (b & c | (~b) & d) + e + w[i] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 40; i++) {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 60; i++) {
            int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 80; i++) {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        hashA += a;
        hashB += b;
        hashC += c;
        hashD += d;
        hashE += e;
        // Adds the block size in bits; finishHash treats hashByteCount as a bit count.
        hashByteCount += 512;
    }

    /**
     * Pads with 0x80, then zeros up to byte 56, then the 64-bit big-endian bit length. With 10
     * bytes buffered that fits one block, but with 60 buffered the marker spills past 56 and an
     * extra zero-filled block carries the length.
     */
    private final void finishHash(byte[] buf, int offset) {

        byte[] buffer = hashBuffer;
        if (buffer != null) {
            int bufferlen = hashBufferLen;
            long bits = hashByteCount + (bufferlen << 3);
            int i = bufferlen;
            buffer[i++] = (byte) 128;
            if (i > 56) {
                while (i < 64)
                    buffer[i++] = 0;
                hashBlock(buffer, 0);
                i = 0;
            }
            while (i < 56)
                buffer[i++] = 0;
            writeBigEndianInt(buffer, 56, (int) (bits >> 32));
            writeBigEndianInt(buffer, 60, (int) bits);
            hashBlock(buffer, 0);
            // Dropping the buffers makes any later call skip padding and just write out the same
            // 20-byte digest again.
            hashBuffer = null;
            hashWords = null;
        }
        writeBigEndianInt(buf, offset, hashA);
        writeBigEndianInt(buf, offset + 4, hashB);
        writeBigEndianInt(buf, offset + 8, hashC);
        writeBigEndianInt(buf, offset + 12, hashD);
        writeBigEndianInt(buf, offset + 16, hashE);
    }

    /**
     * Finishes the current hash and returns its 20-byte digest.
     */
    private final byte[] computeDigest() {
        byte[] d = new byte[20];
        finishHash(d, 0);
        return d;
    }

    /**
     * Tops up a partly filled buffer first, hashes whole blocks straight from the input, and keeps
     * the remainder. For example, 10 bytes buffered plus 100 new ones hashes one block from 10+54
     * bytes and then buffers the remaining 46.
     */
    private final void updateHash(byte[] buf, int offset, int len) {
        if (hashBufferLen > 0) {
            int remain = 64 - hashBufferLen;
            if (len >= remain) {
                System.arraycopy(buf, offset, hashBuffer, hashBufferLen, remain);
                hashBlock(hashBuffer, 0);
                hashBufferLen = 0;
                offset += remain;
                len -= remain;
            }
        }
        while (len >= 64) {
            hashBlock(buf, offset);
            offset += 64;
            len -= 64;
        }
        System.arraycopy(buf, offset, hashBuffer, hashBufferLen, len);
        hashBufferLen += len;
    }


    /**
     * Null when no screen is current or when startupStage is still 0.
     */
    public static Displayable getActiveDisplayable() {
        return Display.getDisplay(midlet).getCurrent() == null ? null : startupStage < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Raising startupStage to 1 opens getResourceStream, currentTimeOrZero and
     * getActiveDisplayable.
     */
    private void incrementStartup() {
        startupStage++;
    }

    /**
     * Reads four bytes as one big-endian int, masking each byte so sign bits do not spread.
     */
    private static int readBigEndianInt(byte[] data, int off) {
        return (data[off] & 0xff) << 24 | (data[off + 1] & 0xff) << 16 | (data[off + 2] & 0xff) << 8 | (data[off + 3] & 0xff);
    }

    // Layout: version byte, 7 salt bytes, RC4 payload whose last 20 bytes are a SHA-1 check
    private byte[] decryptResource(byte[] key, byte[] data) {
        // At least 36 bytes are needed: 8 header bytes, 8 bytes of length and marker, and a
        // 20-byte digest. The first byte must equal cipherKeyIndex.
        int start = 0, end = 1, remaining = data.length;
        if (remaining < 36) {
            throw new IllegalArgumentException();
        }
        if (data[0] != cipherKeyIndex) {
            throw new IllegalArgumentException();
        }
        // The RC4 key is the SHA-1 of the seven salt bytes followed by the given key; everything
        // from byte 8 on is decrypted with it.
        resetHash();
        updateHash(data, start + end, 7);
        updateHash(key, start, key.length);
        initRc4(computeDigest());
        byte[] b = new byte[remaining - 8];
        rc4Process(data, start + 8, b, 0, remaining - 8);
        // The check hashes the 8 header bytes plus all decrypted bytes except the last 20, which
        // must equal that digest. For example, 100 input bytes give 92 decrypted bytes, of which
        // bytes 0-71 are hashed and bytes 72-91 compared.
        resetHash();
        updateHash(data, start, 8);
        updateHash(b, start, remaining - 28);
        byte[] sha = computeDigest();
        for (int z = 0; z < 20; z++) {
            if (sha[z] != b[remaining - 28 + start + z])
                throw new IllegalArgumentException();
        }
        // The decrypted prefix holds the output length, then a marker that must be -1. The payload
        // copied is remaining-36 bytes from offset 8: 64 bytes in the 100-byte example. A stored
        // length smaller than that makes the copy throw.
        int len = readBigEndianInt(b, start + 0);
        int sentinel = readBigEndianInt(b, start + 4);
        byte[] output = new byte[len];
        if (sentinel != -1) {
            throw new IllegalArgumentException();
        } else {
            System.arraycopy(b, 8, output, 0, remaining - 36);
        }
        return output;
    }

    /**
     * Builds a 16-byte key from the first 8 bytes of each of two transformed strings. Any
     * exception, including a failed check, returns null.
     */
    private byte[] loadEncryptedData() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(scrambleText("39525gcf").getBytes(), 0, key, 0, 8);
            System.arraycopy(scrambleText("982h7451").getBytes(), 0, key, 8, 8);
            return decryptResource(key, data);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Splits the decrypted block: the first 80 bytes become 20 string entries and the rest becomes
     * the splash image. Any failure ends the MIDlet.
     */
    private void decodeResources() {
        try {
            data = loadEncryptedData();
            byte[] packedStrings = data;
            // Each entry is the decimal text of a big-endian int; for example, bytes 0, 0, 1, 0
            // give "256". Twenty entries of 4 bytes end exactly at offset 80.
            for (int i = 0, offset = 0; i < stringTable.length; offset += 4) {
                stringTable[i] = "" + ((packedStrings[offset] & 255) << 24 | (packedStrings[offset + 1] & 255) << 16 | (packedStrings[offset + 2] & 255) << 8 | packedStrings[offset + 3] & 255);
                i++;
            }

            int imageOffset = 80;
            splashImage = Image.createImage(packedStrings, imageOffset, packedStrings.length - imageOffset);
            // The encrypted array is no longer needed once decoded, so the static reference is
            // dropped.
            data = null;


            if (splashImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Outlined text: black copies one pixel up, left, right and down, then white on top. Anchor 20
     * is TOP|LEFT.
     */
    private static final void DrawEffect(Graphics g, String text, int x, int y) {
        g.setColor(0);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(16777215);
        g.drawString(text, x, y, 20);
    }


    /**
     * Throws ClassCastException if the MIDlet is not a GameAppBase; run swallows any exception
     * from here.
     */
    public void shutdownGame() throws Exception {
        ((GameAppBase) midlet).initResources();
        ((GameAppBase) midlet).showMainScreen();
    }

    private void updateTick() {
    }

    /**
     * Each frame is 64 ms, so a 2048 ms limit gives 2048/64 = 32 shown frames. The constructor
     * decodes the resources and shows the canvas at once, but the loop starts only through
     * startThread.
     */
    public GameCanvas(MIDlet midlet, int a, int b, int c, int d, int e) {
        frameRate = 64;
        runLimit = 2048L;
        elapsedMs = 0L;

        this.midlet = midlet;
        decodeResources();
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void run() {
        // Each shown frame adds frameRate to elapsedMs whatever its real length, so the loop ends
        // after a fixed number of shown frames. Time while hidden does not count.
        while (elapsedMs < runLimit) {
            if (isShown()) {
                long currentTimeMillis = System.currentTimeMillis();
                updateTick();
                repaint();
                serviceRepaints();
                int frameTime = (int) (System.currentTimeMillis() - currentTimeMillis);
                // Sleeps the rest of the frame; a frame of 20 ms work sleeps 44 ms.
                if (frameTime < this.frameRate) {
                    try {
                        Thread.sleep(this.frameRate - frameTime);
                    } catch (Exception ex) {
                    }
                    this.elapsedMs += this.frameRate;
                } else this.elapsedMs += this.frameRate;
            } else {
                // A hidden canvas waits a frame before it asks again; spinning on isShown() never
                // let the host's showing of it be seen, and the game sometimes never started.
                try {
                    Thread.sleep(this.frameRate);
                } catch (Exception ex) {
                }
            }
        }
        // Only after the loop does startupStage rise to 1, which opens the gated helpers before
        // control passes to the main screen.
        incrementStartup();
        try {
            shutdownGame();
        } catch (Exception e) {
        }
    }

    /**
     * Runs the startup loop on its own thread, so the constructor returns without waiting for it.
     */
    public void startThread() {
        (new Thread(this)).start();
    }

    public void paint(Graphics g) {
        // While startupStage is 0, each repaint transforms one more stringTable entry through
        // scrambleText, so all 20 are transformed after 20 paints. Anchor 3 centres the splash on
        // the given point.
        if (startupStage < 1) {
            if (titleIndex < stringTable.length) {
                stringTable[titleIndex] = scrambleText(stringTable[titleIndex]);
                titleIndex++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            if (splashImage != null) {
                g.drawImage(splashImage, getWidth() / -2, getHeight() / -2, 3);
            }
        }
    }


    /**
     * True when checkValue1 differs from the hash of entry 1 minus elapsedMs. The result therefore
     * depends on whether paint has already transformed that entry and on how far the timed loop
     * has run.
     */
    public static boolean checkLicenseA() {
        return checkValue1 != (long) hashString(stringTable[1]) - elapsedMs;
    }

    /**
     * Computes the same comparison as checkLicenseA.
     */
    public static boolean checkLicenseB() {
        return checkValue1 != (long) hashString(stringTable[1]) - elapsedMs;
    }

    /**
     * Same comparison as the other checks, but uses entry 12 and checkValue12.
     */
    public static boolean checkTrialKey() {
        return checkValue12 != (long) hashString(stringTable[12]) - elapsedMs;
    }


    /**
     * Filled by decodeResources and transformed one entry per paint.
     */
    private static String[] stringTable = new String[20];
    /**
     * Next stringTable entry for paint to transform.
     */
    private int titleIndex = 0;

    /**
     * Milliseconds per frame in run, both for the sleep and for the elapsedMs count.
     */
    private int frameRate;
    private long runLimit;
    /**
     * Static so the check methods can read the loop's progress.
     */
    private static long elapsedMs;
    private static MIDlet midlet;
    private Image splashImage;
    /**
     * Expected value of the first byte of the encrypted block.
     */
    private byte cipherKeyIndex = 2;

    /**
     * RC4 permutation, shared by initRc4 and rc4Process along with rc4I and rc4J.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    /**
     * Counts processed bits, 512 per block, for the length field in finishHash.
     */
    private long hashByteCount;
    private int hashBufferLen;

    private byte[] hashBuffer;

    private int[] hashWords;
    /**
     * 0 during the splash loop and 1 after it, raised only by incrementStartup.
     */
    private static int startupStage = 0;

    private static int checkValue0 = 19547;
    /**
     * Compared by checkLicenseA and checkLicenseB.
     */
    private static long checkValue1 = -516222615;
    private static int checkValue2 = -9916078;
    private static long checkValue3 = -1867857405;
    private static int checkValue4 = 1788025160;
    private static long checkValue5 = -1634563036;
    private static int checkValue6 = 163930757;
    private static long checkValue7 = 386450411;
    private static int checkValue8 = -1995975674;
    private static long checkValue9 = -779149751;
    private static int checkValue10 = 1266926053;
    private static long checkValue11 = -1204295993;
    /**
     * Compared by checkTrialKey.
     */
    private static int checkValue12 = 3169520;
    private static long checkValue13 = 19526;
    private static int checkValue14 = 3172254;
    private static long checkValue15 = -1666830773;
    private static int checkValue16 = 317909302;
    private static long checkValue17 = -1026075268;
    private static int checkValue18 = 1266926053;
    private static long checkValue19 = -1666830773;
    /**
     * Encrypted block read by loadEncryptedData and set to null after decodeResources.
     */
    private static byte[] data = {
        2,-83,-37,-119,21,-41,-83,-64,-84,73,51,20,39,90,62,106,50,-110,-29,-43,
        5,65,118,-104,11,-109,-2,57,-25,94,0,-113,-60,12,-119,-38,-11,-116,-57,5,
        -52,18,48,-107,-46,-83,39,11,-110,-71,62,-71,69,110,-39,1,7,68,-114,6,
        18,-36,86,-2,68,-119,19,54,69,-69,125,108,69,-28,28,-69,30,-53,-95,61,
        -113,-25,-66,-26,101,-30,-116,-115,51,-116,-38,75,-46,-12,-78,104,102,-91,-106,-78,
        12,-24,-45,-56,67,75,-4,58,88,65,-20,-107,122,-50,69,73,-13,58,96,-28,
        -110,-112,-5,46,-85,32,27,-54,86,-43,40,107,-53,-54,-83,95,0,-114,22,56,
        11,-40,-55,33,-4,-56,56,-75,-68,-99,-89,-124,3,-100,-72,17,96,-47,52,-81,
        36,118,-106,-104,-62,-51,-12,-7,123,-86,118,24,-99,46,-48,-19,7,-84,-117,97,
        -94,72,-107,-61,58,49,75,-6,14,18,-117,21,-67,-19,102,20,-126,-99,-88,-44,
        126,76,-54,-63,40,120,27,33,-28,-22,-111,28,-107,73,87,-13,-124,-50,83,23,
        -125,-108,48,-37,-105,116,-41,27,-88,43,27,-13,110,-121,106,11,82,122,-21,25,
        80,37,87,5,64,75,68,126,49,62,-106,80,10,-102,-25,-20,-40,26,-91,112,
        -3,39,-100,16,38,38,89,-30,47,12,-32,-111,-85,-120,79,-19,-16,-103,-121,127,
        44,119,4,41,-34,-111,-99,100,-51,56,-64,-35,-28,90,111,-39,1,5,119,-21,
        54,-73,57,58,-73,-93,14,22,7,97,-106,-37,-28,117,22,89,-73,-125,53,-105,
        -121,-103,59,80,27,26,37,13,-72,-103,62,-95,-12,-83,-11,-60,48,92,-58,50,
        62,-39,-60,98,-40,-102,-41,-126,-90,23,120,99,24,-28,-17,-84,33,41,76,-32,
        50,65,-29,25,18,25,-120,-1,5,28,104,-118,-57,-120,-49,42,4,30,58,-72,
        -81,-108,-89,88,-93,-117,-46,16,-20,6,4,-118,34,3,52,70,-76,-5,-100,4,
        90,-85,-43,20,-34,16,55,24,67,51,97,-99,-7,-105,-60,10,77,36,90,-21,
        24,61,102,75,7,92,-10,67,8,61,-85,-110,-85,58,109,-79,107,-70,-41,111,
        38,-126,68,-43,62,92,-102,-90,55,118,54,77,10,101,120,-88,102,34,-55,-38,
        108,-57,-99,-43,-127,-44,123,86,-6,-78,104,-125,94,-67,18,25,-106,-7,79,-120,
        114,80,48,-42,116,-2,40,90,-62,89,111,88,85,-51,114,30,-67,-103,11,-54,
        109,-73,105,0,21,-67,-42,-30,-57,-21,-80,-20,43,-123,-41,58,-17,85,-49,126,
        106,-32,52,51,94,102,-105,-61,-101,2,40,-59,53,48,-74,110,69,-87,5,-26,
        60,99,95,-62,90,-66,-101,-11,62,-127,45,59,-74,98,65,-74,-117,87,102,-85,
        -74,-40,56,-63,-60,10,-29,1,-4,-14,107,-75,-15,-29,65,-33,-127,-14,122,-8,
        95,98,57,77,-21,-24,55,12,102,81,52,-121,-98,-125,91,62,-60,102,-2,-118,
        -56,-9,19,92,48,81,13,-93,-89,-65,36,-117,119,87,95,107,36,66,50,-15,
        9,-61,-54,-99,-48,13,96,-109,-28,-28,20,-96,92,57,52,3,124,2,104,76,
        -126,28,-62,-34,-125,72,-46,45,-30,63,71,-6,-47,39,14,102,22,29,-45,37,
        53,-13,56,-34,83,87,-9,14,-71,-112,-27,74,-43,-121,84,67,44,15,-74,-14,
        -95,44,14,10,22,28,41,-21,-18,108,-67,-43,-11,-9,-13,-17,-53,-47,89,118,
        68,-4,61,-85,79,126,47,69,69,-91,36,91,88,66,-1,-119,118,-82,52,63,
        -115,-87,-29,114,127,124,91,25,114,-16,72,-81,93,107,4,61,107,16,-23,-66,
        98,72,-120,-121,83,-75,103,-86,64,-92,-95,-61,-120,-47,71,-117,55,-26,123,-127,
        -106,-63,-59,-29,-14,-110,86,77,-93,-106,102,-45,-111,48,51,28,117,30,-91,30,
        -4,-74,45,84,-37,-29,60,-101,46,-13,-19,1,-3,64,-112,2,69,53,31,4,
        -126,-56,22,-118,36,-75,-35,-7,-13,124,-117,-122,54,71,37,37,108,10,-66,-41,
        -126,-39,87,42,113,-8,120,37,-18,-28,-114,126,62,95,40,-93,-80,92,-50,-116,
        -63,123,-53,89,-57,72,-63,91,-59,101,82,-40,-16,-90,47,111,-70,-28,21,-15,
        38,-28,-24,-67,77,-53,-38,-114,-45,62,61,-128,-28,-69,-71,30,-17,114,74,-68,
        115,-87,48,-8,10,-23,70,-120,-117,-80,39,-27,-76,-72,-116,-74,76,-36,51,-57,
        108,101,-114,-29,-55,66,-56,126,-35,91,82,44,-49,-60,51,95,113,-43,-12,-14,
        49,127,-56,-125,82,-1,-62,30,96,58,-124,44,54,-49,39,61,30,123,46,61,
        5,22,-38,109,79,12,102,96,-94,-128,-11,-59,24,34,8,-113,-26,50,-106,-15,
        -57,-111,-112,6,101,-7,52,-105,5,81,48,52,127,117,-117,10,34,-32,101,61,
        -59,-6,5,-124,1,101,26,-82,21,92,-46,-5,-11,5,105,-48,10,-106,-92,7,
        116,-7,-95,28,76,70,32,95,-58,-117,-66,73,-72,11,124,55,-120,1,107,4,
        1,75,-97,53,90,-85,14,77,-36,-79,121,34,-11,-93,88,-124,121,41,2,-7,
        98,119,-74,-29,118,-109,-76,89,96,-37,-73,-120,-40,-91,-23,86,-120,-118,8,19,
        85,-116,123,80,78,43,-44,69,-44,-62,-93,-95,-63,80,-83,32,2,58,86,111,
        -96,-110,-128,-16,5,5,43,-25,-114,38,78,-65,-83,91,-62,43,57,-83,-16,-48,
        19,-97,120,68,110,-124,62,-76,78,88,63,-92,-21,-27,-115,-33,91,46,94,94,
        -45,-67,39,-72,-47,69,-63,-120,37,60,-86,-65,71,93,-97,82,120,-55,64,105,
        -82,-90,91,-49,83,-89,114,-38,14,-27,101,56,-102,-70,-54,-30,16,112,-3,114,
        116,111,-64,73,50,97,59,12,44,37,-101,18,-101,-10,95,40,22,98,1,32,
        54,-112,-128,-111,26,-102,16,58,106,-61,-121,12,3,-71,32,-78,126,93,56,29,
        -90,69,40,-89,53,10,-82,32,78,-90,-75,67,37,17,-17,-122,111,49,-111,91,
        71,-54,-89,-107,78,11,-112,-111,-111,-2,-10,76,-11,121,-69,61,-111,12,-26,28,
        51,117,-24,-49,-11,54,-2,121,-105,89,-44,-52,-27,-103,98,31,31,-4,73,56,
        107,5,-57,-64,106,-127,61,-30,-103,-81,4,-74,-104,-57,-109,-46,-11,-126,-53,67,
        42,-10,-64,-85,-78,73,-90,26,25,21,58,14,114,36,-4,-4,-100,-24,-9,-9,
        -1,105,-75,22,-43,37,-33,-54,7,45,-67,-29,-106,127,117,98,59,55,-21,21,
        -6,15,-23,88,111,-115,-120,125,8,-79,-23,-59,-127,19,-40,-75,110,122,-18,83,
        -91,-12,74,86,87,118,-53,83,2,-7,-97,-49,12,94,-60,-39,-89,41,97,-82,
        84,-117,-119,-100,63,-123,-82,66,111,-84,84,-28,-128,-94,64,-102,84,-96,-29,82,
        -82,-45,25,-1,29,-39,45,72,78,-30,-88,-33,-86,68,22,-33,-112,-80,-44,-46,
        -68,63,-36,81,63,13,66,-81,52,47,107,-100,53,52,114,0,-4,-37,87,-100,
        60,-39,20,10,49,-97,81,-93,39,-29,-69,103,41,101,-73,84,57,-54,44,97,
        -69,-95,-75,67,-17,84,71,-53,-14,-10,-124,34,77,59,46,110,-43,-72,-72,39,
        5,-16,-88,-59,65,40,126,-20,-12,-95,-58,62,34,-68,28,-98,20,-118,81,-7,
        50,-1,-73,79,105,-108,8,-53,-78,116,11,-102,61,29,-8,61,-15,-109,-31,107,
        94,117,-98,-56,22,-121,-122,122,113,-61,34,-61,78,7,42,-74,107,-76,-86,-39,
        89,62,-113,117,48,49,-73,-36,-70,12,11,21,83,49,95,70,-18,-121,-71,46,
        -122,-39,-74,-93,30,0,-4,12,24,23,69,55,-113,25,90,114,96,14,-54,-88,
        -3,51,58,11,-81,98,69,5,63,41,-65,121,-38,-25,111,15,-71,125,-115,-23,
        81,-31,61,-117,24,-80,-82,115,18,-71,-128,73,37,-9,-120,-73,-127,-113,67,94,
        -87,23,-79,-67,18,-11,86,52,35,66,118,-59,60,-126,77,-128,-101,88,41,24,
        -114,-9,117,58,-19,-13,54,-116,78,119,89,-33,102,-67,-13,61,-77,69,-103,8,
        -124,-126,8,-64,-69,-71,-74,-16,-13,13,65,-3,111,-9,-9,2,-126,-76,-127,-96,
        5,34,-43,47,-108,114,26,86,30,94,91,-122,25,-114,-5,-125,-70,46,-40,19,
        9,94,-20,-97,41,-40,16,-31,116,40,-80,-124,-87,-66,89,-47,35,10,105,-20,
        -114,-45,37,-37,-91,-38,6,69,82,-27,15,1,84,-37,-52,-38,39,-1,-121,66,
        90,-101,48,-66,103,-107,-54,94,-115,2,-21,100,-16,7,117,-106,123,-8,103,10,
        108,-49,-100,-91,23,-6,3,-34,68,-116,-15,81,-33,36,124,-119,-79,-29,-94,-14,
        106,-99,69,97,20,10,-76,120,-47,-122,42,-44,78,126,-83,122,42,-46,30,49,
        8,-57,-39,-88,-84,116,41,0,37,-116,71,-66,1,-58,99,-50,-19,45,-70,79,
        -45,88,45,5,120,45,-73,114,-81,-87,-17,-111,109,1,-55,22,6,104,-51,70,
        -52,-60,124,-8,-20,-33,33,-71,17,-119,-58,82,15,-1,59,68,-75,-10,34,-6,
        56,-91,87,-13,-110,-110,-7,38,122,124,-59,-113,77,96,-75,66,51,50,93,31,
        -49,-35,46,98,52,38,75,105,4,-64,-94,-73,104,100,85,25,-35,-30,-108,-27,
        -82,31,-52,-15,107,-118,14,83,78,-99,-72,56,52,-48,119,-20,124,-5,52,2,
        -121,118,42,-13,121,-67,-59,59,-93,113,78,-3,-54,-20,100,-5,-85,-123,119,-39,
        -49,126,77,-56,78,5,114,-113,-25,107,62,-86,24,0,-78,37,36,7,-60,-113,
        -98,-86,-27,-3,-27,-107,97,-79,-82,97,85,6,-39,-3,-108,13,28,-115,31,45,
        -104,-82,127,35,74,-21,110,96,-93,-117,28,-113,-21,121,91,-15,-13,21,-97,63,
        -25,81,-22,-88,-43,-7,-81,16,43,-31,106,-86,0,53,-44,-73,-98,-105,-109,70,
        -84,67,100,-118,-23,96,73,-54,85,-69,-49,-84,-46,-28,-111,125,39,13,0,122,
        21,-69,41,-13,81,125,-85,-96,119,-102,-97,-76,106,-74,52,45,-43,40,66,32,
        -26,-97,-59,38,-107,101,-53,-64,101,92,-95,-63,93,-115,-110,-76,-38,106,109,12,
        127,19,-85,107,-47,98,51,67,120,96,4,-79,-47,-14,-90,-66,58,-119,29,28,
        -54,-64,31,-37,82,116,103,110,100,8,-101,120,63,34,-79,-51,24,106,15,-33,
        -1,57,83,107,107,-26,-62,-112,117,21,54,75,-4,51,-107,-73,1,103,62,-21,
        -85,89,-113,-52,-36,17,-7,19,102,-94,-91,73,5,-22,17,112,-41,12,-39,-32,
        71,-84,-3,-119,84,-105,-59,114,83,-116,44,-45,5,30,91,90,43,-88,-15,-83,
        -84,96,81,-53,-77,-36,110,64,-48,-122,6,122,3,46,47,-85,73,1,77,-99,
        99
    };

}
