/*
 * Runs a turn-based battle on a grid. setLevel builds the units from the party and a level file.
 * On each player turn the cursor picks a hero, its destination and an action; on each enemy turn
 * every living enemy walks toward the nearest hero. handleKey moves the cursor, moves the menus
 * and starts actions. render draws the map, units, dust and panel, then calls update, which
 * advances the states that wait on a walk, an animation or a timed message. When an action ends,
 * resolve awards experience and drops, and afterAction checks for victory or defeat before
 * heroDone or nextEnemy hands the turn on.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The battle screen (MathUtil.battleScreen) and, as World.battle, the battle in progress: a map of
 * columns x rows cells of tileWidth x tileHeight pixels seen through a 240 x 320 view at cameraX,
 * cameraY, the units of both sides (heroes are team GameCanvas.heroTeam, the computer's units
 * GameCanvas.enemyTeam) and the dust of their steps. Its states are those of ResourceCache.state:
 * 3 the cursor, 4 a hero's destination, 40 a hero walking, 5 the action menu, 6 the attack's
 * target, 7 the skills, 8 a skill's target, 9 the items, 10 an item's target, 11 an action playing
 * out, 42 an enemy walking, 13 saving, 14 victory, 15 defeat, 16 a level-up, 43 a hero too tired
 * to act after its move.
 */
public class World extends ResourceCache {
    /**
     * Indexed by a unit's skinId; drawPanel takes the index modulo the length, the camp does not.
     */
    static final String[] CLASS_NAMES = {"戰士", "法師", "僧侶", "騎士", "弓手"};
    /**
     * menuCursor 0 attacks, 1 opens skills, 2 opens items and 3 waits; the back keys of states 7
     * and 9 restore indices 1 and 2.
     */
    static final String[] ACTIONS = {"攻擊", "技能", "道具", "待機"};
    static final String[] WEATHER_NAMES = {"晴", "陰", "雨", "霧"};
    /**
     * The level's weather byte indexes both arrays; the lighter checker tile adds 0x080808, that
     * is 8 to each channel.
     */
    static final int[] WEATHER_COLOURS = {0x5C9A45, 0x4E7A46, 0x3F6A5A, 0x6E7F6A};
    /**
     * Frames before an unanswered message moves on; at MathUtil's 40 ms frames, stateTick passing
     * 75 takes about three seconds.
     */
    static final int MESSAGE_FRAMES = 75;

    /**
     * The first tile column and row in view, worked out from the camera at the start of render.
     */
    static int viewColumn;
    static int viewRow;
    /**
     * Map-pixel offset of the view, kept by follow between 0 and the map size minus the screen; a
     * 20-column map of 24-pixel tiles allows 0 to 240.
     */
    static int cameraX;
    static int cameraY;
    static int tileWidth = 24;
    static int tileHeight = 24;
    static int columns = 20;
    static int rows = 27;
    static World battle;
    static byte weather;
    static byte roundUpThreshold = 5;

    /**
     * Heroes first, then enemies, in file order; a dying unit stays listed until its death
     * animation ends.
     */
    Vector units = new Vector();
    GameCanvas currentUnit;
    Vector particles = new Vector();
    int cursorX;
    int cursorY;
    byte menuCursor;
    /**
     * Cells {x, y, ...} that states 6, 8 and 10 accept, held in a new Vector built by copy.
     */
    Vector targets = new Vector();
    GameCanvas actor;
    GameCanvas target;
    /**
     * Enemies still to move this enemy turn, taken from the front.
     */
    Vector enemyQueue = new Vector();
    String message;

    World() {
        // The items field collects this battle's drops as Integer item ids, and afterAction hands
        // them to the inventory on victory.
        items = new Vector();
    }

    public void releaseImages() {
        context.release();
        images[66] = null;
        GameCanvas.damageDigits = null;
        GameCanvas.healDigits = null;
        GameCanvas.missIcon = null;
    }

    /**
     * Starts battle level: its images and animations, then /battle/level.bin, which holds the
     * weather, the heroes' places (a count, then x and y bytes), and the enemies (a count, then x,
     * y, monster id and facing bytes). The party comes from MonsterState.monsterList.
     */
    void setLevel(int level) {
        // Clearing the lists lets a later battle start without units, dust or drops from an
        // earlier one.
        battle = this;
        units.removeAllElements();
        particles.removeAllElements();
        items.removeAllElements();
        images[66] = loadImage("/normalUI2/66.png");
        GameCanvas.damageDigits = loadImage("/battle/damage.png");
        GameCanvas.healDigits = loadImage("/battle/heal.png");
        GameCanvas.missIcon = loadImage("/battle/miss.png");
        hitAnim = new SpriteAnim("/effect/hit.sprite", "/effect/hit.png");
        deathAnim = new SpriteAnim("/effect/death.sprite", "/effect/death.png");
        SpriteCache.skillAnim = new SpriteAnim("/effect/skill.sprite", "/effect/skill.png");
        MonsterState.monsterCache = new Vector();
        try {
            DataInputStream in = new DataInputStream(GameCanvas.getResourceStream(getClass(), "/battle/" + level + ".bin"));
            weather = in.readByte();
            // Every place's two bytes are read even when the party is smaller, so the enemy
            // section stays aligned; heroes beyond the place count stay out of the battle.
            for (int i = 0, places = in.readByte(); i < places; i++) {
                int x = in.readByte();
                int y = in.readByte();
                if (i < MonsterState.monsterList.size()) {
                    GameCanvas hero = new GameCanvas((MonsterTemplate) MonsterState.monsterList.elementAt(i));
                    hero.posX = x;
                    hero.posY = y;
                    hero.team = GameCanvas.heroTeam;
                    // Facing 4 is the direction attackAt gives toward a higher column.
                    hero.moveDirection = 4;
                    // Each sprite and head is loaded once per index and shared by every unit using
                    // it.
                    if (SpriteCache.sprites[hero.spriteIndex] == null) {
                        SpriteCache.sprites[hero.spriteIndex] = new SpriteAnim("/npcSpx/" + hero.spriteIndex + ".sprite", "/npcSpx/" + hero.spriteIndex + ".png");
                    }
                    if (headImages[hero.headIndex] == null) {
                        headImages[hero.headIndex] = loadImage("/head/" + hero.headIndex + ".png");
                    }
                    BattleSystem.applySkill(5, hero, hero);
                    units.addElement(hero);
                    MonsterState.monsterCache.addElement(hero);
                }
            }
            for (int n = in.readByte(); n > 0; n--) {
                // Java evaluates arguments left to right, so the four reads take x, y, monster id
                // and facing in file order.
                units.addElement(new GameCanvas(in.readByte(), in.readByte(), in.readByte(), in.readByte(), GameCanvas.enemyTeam));
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Takes the first living hero in units as the unit under the cursor.
        startPlayerTurn();
    }

    boolean isInBounds(int column, int row) {
        return column >= 0 && column < columns && row >= 0 && row < rows;
    }

    /**
     * The unit standing on a cell; a unit playing its death stands nowhere.
     */
    GameCanvas unitAt(int column, int row) {
        for (int i = 0; i < units.size(); i++) {
            GameCanvas unit = (GameCanvas) units.elementAt(i);
            // A dying unit (actionState 7) frees its cell as soon as its death starts.
            if (unit.posX == column && unit.posY == row && unit.actionState != 7) {
                return unit;
            }
        }
        return null;
    }

    /**
     * The current unit turns to the unit on a cell and attacks it.
     */
    void attackAt(int x, int y) {
        actor = currentUnit;
        target = unitAt(x, y);
        // Only a horizontal facing is saved, so the last left or right facing survives an up or
        // down attack.
        if (actor.moveDirection == 3 || actor.moveDirection == 4) {
            actor.savedMoveDirection = actor.moveDirection;
        }
        // Columns are compared before rows: an actor at (5,5) faces 4 toward (6,5) and faces 1
        // toward (5,4).
        actor.moveDirection = (byte) (x > actor.posX ? 4 : x < actor.posX ? 3 : y < actor.posY ? 1 : 2);
        actor.attackTarget(target);
        // update holds state 11 until the target's animation has played.
        state = 11;
    }

    /**
     * Draws a number from a strip of ten digit cells, centred on x and risen by rise pixels; the
     * digit itself is written over its cell.
     */
    void drawValue(int value, int x, int y, Image digits, Graphics g, int rise) {
        // For example, the value 25 with a 100-pixel strip gives 10-pixel cells drawn from x - 10
        // and x.
        String text = String.valueOf(value);
        int w = digits.getWidth() / 10;
        int h = digits.getHeight();
        int left = x - text.length() * w / 2;
        // render has translated by minus the camera, so minus the translation is the screen's
        // top-left in map space and the clip covers the whole screen.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), 240, 320);
        g.setFont(SkillTable.smallFont);
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            g.drawRegion(digits, digit * w, 0, w, h, Sprite.TRANS_NONE, left + i * w, y - rise - h, 0);
            // The character is drawn black one pixel down and right, then white, giving it a
            // shadow.
            g.setColor(0);
            g.drawChar(text.charAt(i), left + i * w + w / 2 + 1, y - rise + 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(0xFFFFFF);
            g.drawChar(text.charAt(i), left + i * w + w / 2, y - rise, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    void drawIcon(int x, int y, Image icon, Graphics g, int rise) {
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), 240, 320);
        g.drawImage(icon, x, y - rise, Graphics.BOTTOM | Graphics.LEFT);
    }

    static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    /**
     * Puts the cursor on a cell and centres the view on it, inside the map.
     */
    void follow(int column, int row) {
        cursorX = column;
        cursorY = row;
        // Column 0 gives 12 - 120, clamped to 0; column 19 gives 348, clamped to 20 x 24 - 240 =
        // 240.
        cameraX = clamp(column * tileWidth + tileWidth / 2 - 120, 0, columns * tileWidth - 240);
        cameraY = clamp(row * tileHeight + tileHeight / 2 - 160, 0, rows * tileHeight - 320);
    }

    /**
     * Living (not dying) units of one team, in units order.
     */
    Vector side(byte team) {
        Vector list = new Vector();
        for (int i = 0; i < units.size(); i++) {
            GameCanvas unit = (GameCanvas) units.elementAt(i);
            if (unit.team == team && unit.actionState != 7) {
                list.addElement(unit);
            }
        }
        return list;
    }

    static boolean contains(Vector cells, int x, int y) {
        return indexOf(cells, x, y) >= 0;
    }

    /**
     * Cells are int arrays whose first two elements are the column and row; the first match wins.
     */
    static int indexOf(Vector cells, int x, int y) {
        for (int i = 0; i < cells.size(); i++) {
            int[] cell = (int[]) cells.elementAt(i);
            if (cell[0] == x && cell[1] == y) {
                return i;
            }
        }
        return -1;
    }

    static Vector copy(Vector cells) {
        Vector list = new Vector();
        for (int i = 0; i < cells.size(); i++) {
            list.addElement(cells.elementAt(i));
        }
        return list;
    }

    /**
     * The shortest walk from a unit's cell to (x, y) through GameCanvas.reachableCells, both ends
     * included, as setPathPoints takes it.
     */
    static int[][] pathTo(GameCanvas unit, int x, int y) {
        // Breadth-first search over the reachable cells: from holds each cell's parent index, with
        // -2 meaning unvisited and -1 the start.
        Vector cells = GameCanvas.reachableCells;
        int[] from = new int[cells.size()];
        for (int i = 0; i < from.length; i++) {
            from[i] = -2;
        }
        int start = indexOf(cells, unit.posX, unit.posY);
        Vector queue = new Vector();
        from[start] = -1;
        queue.addElement(new Integer(start));
        while (!queue.isEmpty()) {
            int at = ((Integer) queue.elementAt(0)).intValue();
            queue.removeElementAt(0);
            int[] cell = (int[]) cells.elementAt(at);
            for (int d = 0; d < 4; d++) {
                int next = indexOf(cells, cell[0] + SkillTable.dirX[d], cell[1] + SkillTable.dirY[d]);
                if (next >= 0 && from[next] == -2) {
                    from[next] = at;
                    queue.addElement(new Integer(next));
                }
            }
        }
        // Walks the parents back from the target once to count the steps, then again to fill the
        // path from its end, so the path begins at the start cell. From (2,2) through (2,3) to
        // (2,4), the count is 3 and the path is [(2,2),(2,3),(2,4)]. A target not among the cells
        // gives an empty path.
        int steps = 0;
        for (int at = indexOf(cells, x, y); at >= 0; at = from[at]) {
            steps++;
        }
        int[][] path = new int[steps][];
        for (int at = indexOf(cells, x, y); at >= 0; at = from[at]) {
            int[] cell = (int[]) cells.elementAt(at);
            path[--steps] = new int[] {cell[0], cell[1], 0};
        }
        return path;
    }

    /**
     * Orders GameCanvas.reachableCells so that the cells nearest a hero come last, where
     * findEmptyCell looks.
     */
    void orderByDistance() {
        // Insertion sort by descending cell[2], the Manhattan distance to the nearest living hero,
        // or 1000 when there is none. The strict comparison keeps equal distances in their order.
        // Distances [3,1,2] become [3,2,1].
        Vector cells = GameCanvas.reachableCells;
        Vector heroes = side(GameCanvas.heroTeam);
        for (int i = 0; i < cells.size(); i++) {
            int[] cell = (int[]) cells.elementAt(i);
            // Overwrites the third element of every reachable cell in place.
            cell[2] = 1000;
            for (int h = 0; h < heroes.size(); h++) {
                GameCanvas hero = (GameCanvas) heroes.elementAt(h);
                cell[2] = Math.min(cell[2], Math.abs(hero.posX - cell[0]) + Math.abs(hero.posY - cell[1]));
            }
            int j = i;
            while (j > 0 && ((int[]) cells.elementAt(j - 1))[2] < cell[2]) {
                j--;
            }
            cells.removeElementAt(i);
            cells.insertElementAt(cell, j);
        }
    }

    void startPlayerTurn() {
        // Units of both teams reset, so enemies are marked as not having acted too.
        for (int i = 0; i < units.size(); i++) {
            GameCanvas unit = (GameCanvas) units.elementAt(i);
            unit.attackedThisTurn = false;
            unit.actionState = 5;
        }
        currentUnit = (GameCanvas) side(GameCanvas.heroTeam).elementAt(0);
        follow(currentUnit.posX, currentUnit.posY);
        state = 3;
    }

    /**
     * Key 0: the cursor jumps to the next hero that has not acted.
     */
    void nextHero() {
        Vector heroes = side(GameCanvas.heroTeam);
        // at is -1 when the cursor is not on a hero, so the search starts at the first hero. i
        // runs from 1 to the size, so each hero is checked once and the current one last; with
        // three heroes and at 1, the order is 2, 0, 1. If every hero has acted, the cursor stays
        // put.
        int at = heroes.indexOf(unitAt(cursorX, cursorY));
        for (int i = 1; i <= heroes.size(); i++) {
            GameCanvas hero = (GameCanvas) heroes.elementAt((at + i) % heroes.size());
            if (!hero.attackedThisTurn) {
                follow(hero.posX, hero.posY);
                return;
            }
        }
    }

    void startEnemyTurn() {
        // Takes the enemies alive at the start of the turn.
        enemyQueue = side(GameCanvas.enemyTeam);
        nextEnemy();
    }

    /**
     * The next living enemy floods its reachable cells, takes the free one nearest a hero and walks
     * there; GameCanvas.drawMonster makes it attack on arrival.
     */
    void nextEnemy() {
        while (!enemyQueue.isEmpty()) {
            GameCanvas enemy = (GameCanvas) enemyQueue.elementAt(0);
            enemyQueue.removeElementAt(0);
            // An enemy removed or dying since the queue was taken is skipped.
            if (units.contains(enemy) && enemy.actionState != 7) {
                currentUnit = enemy;
                follow(enemy.posX, enemy.posY);
                enemy.refreshReachable();
                orderByDistance();
                int[] cell = enemy.findEmptyCell();
                // A negative column means findEmptyCell found no free cell; the enemy is then
                // given a path to its own cell.
                if (cell[0] < 0) {
                    cell[0] = enemy.posX;
                    cell[1] = enemy.posY;
                }
                enemy.setPathPoints(pathTo(enemy, cell[0], cell[1]));
                // update waits until the enemy's actionState leaves 4, then calls nextEnemy again.
                state = 42;
                return;
            }
        }
        // With the queue empty, the player's turn begins again.
        startPlayerTurn();
    }

    /**
     * Once an action has played out: a hero that hit an enemy gains experience, takes the
     * defeated enemy's drops and may level up; then the battle goes on or ends.
     */
    void resolve() {
        // Rewards only a hero acting on an enemy; heals on heroes and enemy attacks go straight to
        // afterAction.
        if (actor.team == GameCanvas.heroTeam && target.team == GameCanvas.enemyTeam) {
            BattleSystem.applySkill(4, actor, target);
            if (target.hp <= 0) {
                BattleSystem.applySkill(6, actor, target);
                BattleSystem.applySkill(8, actor, target);
                // The actor's chances and the target's drop ids pair up by position: drop i is
                // kept when its id is not negative and a roll of 1 to 100 is at most chance i, so
                // a chance of 30 succeeds on 30 of the 100 rolls.
                int[] chances = {actor.rewardItemF, actor.rewardItemC, actor.rewardItemD, actor.rewardItemE};
                int[] drops = {target.rewardGold, target.mapCols, target.mapRows, target.tileWidth};
                for (int i = 0; i < drops.length; i++) {
                    if (drops[i] >= 0 && MathUtil.random(1, 100) <= chances[i]) {
                        items.addElement(new Integer(drops[i]));
                    }
                }
            }
            // Checked whether or not the target fell; state 16 shows the message, and afterAction
            // waits for proceed.
            if (actor.exp >= actor.nextLevelExp) {
                // Reset to -1, so the message names a skill only when the level-up set one.
                GameCanvas.learnedSkill = -1;
                BattleSystem.applySkill(9, actor, actor);
                message = CLASS_NAMES[actor.skinId] + "升到" + actor.skillLevel + "級！";
                if (GameCanvas.learnedSkill >= 0) {
                    message += "習得" + MonsterTable.skillNames[GameCanvas.learnedSkill];
                }
                stateTick = 0;
                state = 16;
                return;
            }
        }
        afterAction();
    }

    void afterAction() {
        // Victory is tested before defeat, so a battle that empties both sides is won.
        if (side(GameCanvas.enemyTeam).isEmpty()) {
            keepParty();
            message = "勝利！";
            for (int i = 0; i < items.size(); i++) {
                short item = (short) ((Integer) items.elementAt(i)).intValue();
                // Each drop adds one, so two drops of the same id add two.
                context.camp.setCount(item, Inventory.countOf(item) + 1);
                message += " " + ItemTable.items[item].name;
            }
            stateTick = 0;
            state = 14;
        } else if (side(GameCanvas.heroTeam).isEmpty()) {
            message = "全軍覆沒";
            stateTick = 0;
            state = 15;
        } else if (actor.team == GameCanvas.heroTeam) {
            heroDone(actor);
        } else {
            nextEnemy();
        }
    }

    void heroDone(GameCanvas hero) {
        // If any living hero has not acted, the cursor moves to the next one; otherwise the enemy
        // turn starts.
        hero.attackedThisTurn = true;
        hero.actionState = 3;
        Vector heroes = side(GameCanvas.heroTeam);
        for (int i = 0; i < heroes.size(); i++) {
            if (!((GameCanvas) heroes.elementAt(i)).attackedThisTurn) {
                state = 3;
                nextHero();
                return;
            }
        }
        startEnemyTurn();
    }

    /**
     * Every hero of the battle gives what it gained back to its template.
     */
    static void keepParty() {
        // A hero's monsterId indexes monsterList, which holds the heroes in index order.
        for (int i = 0; i < MonsterState.monsterCache.size(); i++) {
            GameCanvas hero = (GameCanvas) MonsterState.monsterCache.elementAt(i);
            ((MonsterTemplate) MonsterState.monsterList.elementAt(hero.monsterId)).keep(hero);
        }
    }

    /**
     * A message state ends: on to the camp, the title, or the rest of the turn.
     */
    void proceed() {
        message = null;
        if (state == 14) {
            // The battle's hero units are dropped, and the camp backgrounds are loaded because
            // Inventory.render draws them without loading them.
            MonsterState.monsterCache = null;
            images[17] = loadImage("/normalUI2/17.png");
            images[18] = loadImage("/normalUI2/18.png");
            context.screenManager.enter(this, context.camp, (byte) -1);
            playMusic(2);
        } else if (state == 15) {
            MonsterState.monsterCache = null;
            context.titleScreen.loadImages((byte) 0);
            context.screenManager.enter(this, context.titleScreen, (byte) 3);
            playMusic(0);
        } else if (state == 16) {
            afterAction();
        } else if (state == 43) {
            heroDone(currentUnit);
        }
    }

    public void handleKey(int key) {
        // In a message state any key moves on, just as the timeout in update does.
        if (state == 14 || state == 15 || state == 16 || state == 43) {
            proceed();
            return;
        }
        message = null;
        boolean fire = key == -5 || key == -6;
        boolean back = key == -7;
        boolean list = state == 5 || state == 7 || state == 9 || state == 13;
        // State 13 has three rows, one per save slot; outside the list states the value is not
        // used.
        int rowCount = state == 5 ? ACTIONS.length : state == 7 ? currentUnit.skillCount : state == 9 ? Inventory.entries.size() : 3;
        if (key <= -1 && key >= -4) {
            if (list) {
                if (key == -1 || key == -2) {
                    // Going up adds rowCount - 1, which is one step back with wrap: with 4 rows, 0
                    // goes to 3.
                    menuCursor = (byte) ((menuCursor + (key == -2 ? 1 : rowCount - 1)) % rowCount);
                }
            } else if (state == 3 || state == 4 || state == 6 || state == 8 || state == 10) {
                // Keys -1 to -4 become direction indices 0 to 3; key -1 (the 2 key) gives 0.
                int d = -key - 1;
                if (isInBounds(cursorX + SkillTable.dirX[d], cursorY + SkillTable.dirY[d])) {
                    follow(cursorX + SkillTable.dirX[d], cursorY + SkillTable.dirY[d]);
                }
            }
            return;
        }
        // The unit under the cursor, if any, for the states below.
        GameCanvas unit = unitAt(cursorX, cursorY);
        switch (state) {
            case 3:
                if (key == Canvas.KEY_NUM0) {
                    nextHero();
                } else if (fire && unit != null && unit.team == GameCanvas.heroTeam && !unit.attackedThisTurn) {
                    currentUnit = unit;
                    unit.refreshReachable();
                    menuCursor = 0;
                    state = 4;
                } else if (back) {
                    menuCursor = 0;
                    state = 13;
                }
                break;
            case 4:
                // The destination must be reachable and either empty or the hero's own cell, which
                // lets a hero stay where it is.
                if (fire && contains(GameCanvas.reachableCells, cursorX, cursorY) && (unit == null || unit == currentUnit)) {
                    currentUnit.setPathPoints(pathTo(currentUnit, cursorX, cursorY));
                    state = 40;
                } else if (back) {
                    state = 3;
                }
                break;
            case 5:
                if (fire) {
                    chooseAction();
                }
                break;
            case 6:
                if (fire && unit != null && unit.team == GameCanvas.enemyTeam && contains(targets, cursorX, cursorY)) {
                    attackAt(cursorX, cursorY);
                } else if (back) {
                    follow(currentUnit.posX, currentUnit.posY);
                    state = 5;
                }
                break;
            case 7:
                // A skill needs enough mp to be chosen, but mp is only spent once a target is
                // confirmed, so backing out costs nothing.
                if (fire && currentUnit.mp >= MonsterTable.skills[currentUnit.skillIds[menuCursor]].cost) {
                    GameCanvas.selectedSkill = currentUnit.skillIds[menuCursor];
                    targets = copy(currentUnit.getSkillCells());
                    state = 8;
                } else if (back) {
                    menuCursor = 1;
                    state = 5;
                }
                break;
            case 8:
                if (fire && unit != null && contains(targets, cursorX, cursorY)
                        && (unit.team == GameCanvas.heroTeam) == (MonsterTable.skills[GameCanvas.selectedSkill].kind == 1)) {
                    currentUnit.mp -= MonsterTable.skills[GameCanvas.selectedSkill].cost;
                    GameCanvas.itemUsed = false;
                    begin(unit);
                    currentUnit.useSkill(unit);
                } else if (back) {
                    follow(currentUnit.posX, currentUnit.posY);
                    state = 7;
                }
                break;
            case 9:
                if (fire) {
                    // Keeps the item row for state 10 in the static selectedIndex.
                    selectedIndex = menuCursor;
                    targets = copy(currentUnit.getAdjacentFreeCells());
                    state = 10;
                } else if (back) {
                    menuCursor = 2;
                    state = 5;
                }
                break;
            case 10:
                if (fire && unit != null && unit.team == GameCanvas.heroTeam && contains(targets, cursorX, cursorY)) {
                    ListEntry entry = (ListEntry) Inventory.entries.elementAt(selectedIndex);
                    GameCanvas.itemUsed = true;
                    begin(unit);
                    currentUnit.applyEffect(unit);
                    // State 11 waits on this unit's animation starting from frame 0.
                    unit.actionState = 8;
                    unit.animFrame = 0;
                    // A count of 1 goes to 0 and removes the row.
                    context.camp.setCount(entry.itemId, entry.count - 1);
                } else if (back) {
                    follow(currentUnit.posX, currentUnit.posY);
                    state = 9;
                }
                break;
            case 13:
                if (fire) {
                    // The templates take the heroes' gains before writing, and mode 1 marks an
                    // in-battle save, which drawEntry tags.
                    keepParty();
                    MonsterState.slotMode = 1;
                    saveSlot(menuCursor);
                    message = "已存入存檔" + (menuCursor + 1);
                    stateTick = 0;
                    state = 3;
                } else if (back) {
                    state = 3;
                }
                break;
        }
    }

    /**
     * The hero's action applies to unit: the numbers it showed before are cleared.
     */
    void begin(GameCanvas unit) {
        actor = currentUnit;
        target = unit;
        // Clears the numbers the unit showed for an earlier action.
        unit.pendingDamage = 0;
        unit.skillBonusA = 0;
        unit.skillBonusB = 0;
        state = 11;
    }

    void chooseAction() {
        // When the unit has no skills or the party no items, those rows do nothing and the menu
        // stays open.
        if (menuCursor == 0) {
            targets = copy(currentUnit.getAttackCells());
            state = 6;
        } else if (menuCursor == 1 && currentUnit.skillCount > 0) {
            menuCursor = 0;
            state = 7;
        } else if (menuCursor == 2 && !Inventory.entries.isEmpty()) {
            menuCursor = 0;
            state = 9;
        } else if (menuCursor == 3) {
            actor = currentUnit;
            heroDone(currentUnit);
        }
    }

    /**
     * Moves the battle on by itself where no key is awaited: the end of a walk, of an action's
     * animation and of a unit's death, and of a message left unanswered.
     */
    void update() {
        // Runs once per frame, after render has drawn.
        stateTick++;
        // The message is set once; after that, the timeout branch calls proceed, which calls
        // heroDone.
        if (state == 43 && message == null) {
            message = "SP不足，無法行動";
            stateTick = 0;
        } else if (state == 40 || state == 5) {
            // While the unit's actionState is 4 its walk goes on; once it ends, state 40 opens the
            // action menu, and state 5 keeps the cursor on the unit.
            if (currentUnit.actionState == 4) {
                return;
            }
            if (state == 40) {
                state = 5;
            }
            cursorX = currentUnit.posX;
            cursorY = currentUnit.posY;
        } else if (state == 42 && currentUnit.actionState != 4) {
            nextEnemy();
        } else if (state == 11) {
            // The wait follows the target's actionState: the hit animation for 6, the death
            // animation for 7, the skill animation otherwise. Deaths get no extra frames, others
            // get 20 more, so a 5-frame hit ends at animFrame 25.
            int length = target.actionState == 6 ? hitAnim.frameCount() : target.actionState == 7 ? deathAnim.frameCount() : SpriteCache.skillAnim.frameCount();
            if (target.animFrame < length + (target.actionState == 7 ? 0 : 20)) {
                return;
            }
            // A finished death removes the unit before resolve. A target at 0 hp or below begins
            // its death instead, and update waits again.
            if (target.actionState == 7) {
                units.removeElement(target);
                resolve();
            } else if (target.hp <= 0) {
                target.actionState = 7;
                target.animFrame = 0;
            } else {
                target.actionState = 5;
                resolve();
            }
        } else if ((state == 14 || state == 15 || state == 16 || state == 43) && stateTick > MESSAGE_FRAMES) {
            proceed();
        }
    }

    public void render() {
        Graphics g = graphics;
        // Tiles, marks, units, dust and cursor are drawn in map space; the panel is drawn in
        // screen space, and update runs last.
        viewColumn = cameraX / tileWidth;
        viewRow = cameraY / tileHeight;
        // Walking units move the camera while they draw, so the view is kept to undo it.
        int viewX = cameraX;
        int viewY = cameraY;
        g.setClip(0, 0, 240, 320);
        g.translate(-viewX, -viewY);
        // Only tiles in view are filled: 240/24 + 1 columns and 320/24 + 1 rows cover partly shown
        // tiles.
        for (int x = viewColumn; x <= viewColumn + 240 / tileWidth && x < columns; x++) {
            for (int y = viewRow; y <= viewRow + 320 / tileHeight && y < rows; y++) {
                g.setColor((x + y) % 2 == 0 ? WEATHER_COLOURS[weather] : WEATHER_COLOURS[weather] + 0x080808);
                g.fillRect(x * tileWidth, y * tileHeight, tileWidth, tileHeight);
            }
        }
        // Blue marks reachable cells, red the attack targets and green the skill or item targets,
        // all at alpha 0x60.
        Vector marked = state == 4 ? GameCanvas.reachableCells : state == 6 || state == 8 || state == 10 ? targets : null;
        if (marked != null) {
            Image shade = Image.createRGBImage(transform(new int[tileWidth * tileHeight], state == 4 ? 0x603060FF : state == 6 ? 0x60FF3030 : 0x6030FF60), tileWidth, tileHeight, true);
            for (int i = 0; i < marked.size(); i++) {
                int[] cell = (int[]) marked.elementAt(i);
                g.drawImage(shade, cell[0] * tileWidth, cell[1] * tileHeight, 0);
            }
        }
        for (int i = 0; i < units.size(); i++) {
            ((GameCanvas) units.elementAt(i)).drawMonster(g);
        }
        // The clip is the view in map coordinates while the translation is still in effect.
        g.setClip(viewX, viewY, 240, 320);
        // Goes backwards so that removing a faded puff does not skip the next one.
        for (int i = particles.size() - 1; i >= 0; i--) {
            if (!((EffectParticle) particles.elementAt(i)).draw(g)) {
                particles.removeElementAt(i);
            }
        }
        if (state == 3 || state == 4 || state == 6 || state == 8 || state == 10) {
            g.setColor(0xFFFF00);
            g.drawRect(cursorX * tileWidth, cursorY * tileHeight, tileWidth - 1, tileHeight - 1);
        }
        // Undoes the translation by the same saved view, so the panel draws in screen coordinates.
        g.translate(viewX, viewY);
        drawPanel(g);
        update();
        frameEvents = 0;
    }

    void drawPanel(Graphics g) {
        int line = SkillTable.smallFont.getHeight() + 1;
        g.setClip(0, 0, 240, 320);
        g.setFont(SkillTable.smallFont);
        fillScreen(true, 0, 0, 0, 240, line + 2);
        g.setColor(0xFFFFFF);
        boolean enemyTurn = currentUnit.team == GameCanvas.enemyTeam;
        g.drawString((enemyTurn ? "敵方回合" : "我方回合") + "  天氣：" + WEATHER_NAMES[weather], 4, 1, 0);
        // On the enemy turn the panel shows the acting enemy; otherwise it shows the unit under
        // the cursor.
        GameCanvas unit = enemyTurn ? currentUnit : unitAt(cursorX, cursorY);
        if (unit != null) {
            fillScreen(true, 0, 0, 320 - 3 * line - 4, 240, 3 * line + 4);
            Image head = headImages[unit.headIndex];
            if (head != null) {
                g.drawImage(head, 4, 320 - 3 * line - 2, 0);
            }
            g.setColor(unit.team == GameCanvas.heroTeam ? 0x80C0FF : 0xFF8080);
            g.drawString((unit.team == GameCanvas.heroTeam ? "" : "敵") + CLASS_NAMES[unit.skinId % CLASS_NAMES.length] + " Lv" + unit.skillLevel, 48, 320 - 3 * line - 2, 0);
            g.setColor(0xFFFFFF);
            g.drawString("HP " + unit.hp + "/" + unit.maxHp + "  MP " + unit.mp + "/" + unit.maxMp, 48, 320 - 2 * line - 2, 0);
            g.drawString("SP " + unit.sp + "  EXP " + unit.exp + "/" + unit.nextLevelExp, 48, 320 - line - 2, 0);
        }
        // This local hides the static map height for the rest of the method.
        Vector rows = new Vector();
        if (state == 5) {
            for (int i = 0; i < ACTIONS.length; i++) {
                rows.addElement(ACTIONS[i]);
            }
        } else if (state == 7) {
            for (int i = 0; i < currentUnit.skillCount; i++) {
                rows.addElement(MonsterTable.skillNames[currentUnit.skillIds[i]] + " MP" + MonsterTable.skills[currentUnit.skillIds[i]].cost);
            }
        } else if (state == 9) {
            for (int i = 0; i < Inventory.entries.size(); i++) {
                ListEntry entry = (ListEntry) Inventory.entries.elementAt(i);
                rows.addElement(ItemTable.items[entry.itemId].name + " x" + entry.count);
            }
        }
        if (!rows.isEmpty()) {
            fillScreen(true, 0, 150, 40, 86, rows.size() * line + 6);
            for (int i = 0; i < rows.size(); i++) {
                g.setColor(i == menuCursor ? 0xFFFF00 : 0xFFFFFF);
                g.drawString((String) rows.elementAt(i), 156, 43 + i * line, 0);
            }
        }
        if (state == 13) {
            drawEntry(menuCursor);
        }
        GameCanvas forecast = state == 6 || state == 8 ? unitAt(cursorX, cursorY) : null;
        if (forecast != null && forecast.team == GameCanvas.enemyTeam && contains(targets, cursorX, cursorY)) {
            // Kinds -3, -2 and -1 preview an attack, a kind-0 skill and a kind-2 skill; a kind-1
            // skill gives 0 and shows no preview. The figure is read from
            // currentUnit.pendingDamage after the call.
            int kind = state == 6 ? -3 : MonsterTable.skills[GameCanvas.selectedSkill].kind == 0 ? -2 : MonsterTable.skills[GameCanvas.selectedSkill].kind == 2 ? -1 : 0;
            if (kind < 0) {
                BattleSystem.applySkill(kind, currentUnit, forecast);
                fillScreen(true, 0, 0, line + 2, 240, line + 2);
                g.setColor(0xFFFF00);
                g.drawString("預估傷害 " + currentUnit.pendingDamage, 4, line + 3, 0);
            }
        }
        if (message != null) {
            fillScreen(true, 0, 0, 140, 240, 2 * line);
            g.setColor(0xFFFF00);
            g.drawString(message, 120, 140 + line / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
