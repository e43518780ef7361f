/**
 * These are the combat formulas. Skill cases read MonsterTable.skills[GameCanvas.selectedSkill],
 * and World.weather indexes four-entry rows, so both must be set, with weather from 0 to 3,
 * before calling.
 */
class BattleSystem {

    /**
     * Rows are chosen by World.weather and columns by the attacker's moveType, in cases -3 and 0.
     * Values sit around 10 and act as tenths, so 13 scales by 1.3 and 7 by 0.7 once the formula
     * divides them out.
     */
    public final static byte[][] typeAdvantage = {{13, 9, 13, 10}, {13, 13, 7, 9}, {13, 11, 9, 7}, {13, 7, 10, 13}};
    /**
     * Indexed as [target.moveType][attacker.moveType], also in tenths. The diagonal is 10, so a
     * move against its own type is neutral.
     */
    public final static byte[][] typeBonus = {{10, 7, 7, 7}, {13, 10, 7, 13}, {13, 13, 10, 7}, {13, 7, 13, 10}};

    /**
     * type picks the effect. -3 to -1 compute a hit without touching hp, 0 to 3 change the
     * target's hp, and 4 to 9 adjust experience, rewards, speed odds or level. An unlisted type
     * does nothing.
     */
    public static void applySkill(int type, GameCanvas attacker, GameCanvas target) {
        switch (type) {
            // negative types only compute the value and store it on the attacker
            case -2:
                // Matches case 1 at a roll of 100, because case 1's division by 10000 then gives
                // the same integer as this division by 100. 2*power/3 is added after scaling, and
                // there is no floor, so the result can be zero or negative.
                attacker.pendingDamage = (2 * MonsterTable.skills[GameCanvas.selectedSkill].power / 3 + (attacker.magicPower - target.magicPower + (MonsterTable.skills[GameCanvas.selectedSkill].power / 3) + (attacker.skillLevel)) * ((typeBonus[target.moveType][attacker.moveType]) * (MonsterTable.skills[GameCanvas.selectedSkill].skill_range[World.weather])) / 100);
                break;
            case -3:
                // Lacks case 0's factor of 13 and its roll, so it reads lower. For example, attack
                // 30, defense 20 and level 5 give a base of 35; with factors 13 and 10 this gives
                // 45, while case 0 at a roll of 100 gives 59.
                attacker.pendingDamage = (attacker.attack - target.defense + 20 + (attacker.skillLevel)) * (typeAdvantage[World.weather][attacker.moveType]) * (typeBonus[target.moveType][attacker.moveType]) / 100;
                break;
            case -1:
                // Strength is 3/5 of attack plus 2/5 of magicPower, each truncated first. Attack
                // 12 and magicPower 12 therefore give 7 + 4 = 11.
                attacker.pendingDamage = (2 * MonsterTable.skills[GameCanvas.selectedSkill].power / 3 + (attacker.attack * 3 / 5 + attacker.magicPower * 2 / 5 - target.defense + (MonsterTable.skills[GameCanvas.selectedSkill].power / 3) + (attacker.skillLevel)) * ((typeBonus[target.moveType][attacker.moveType]) * (MonsterTable.skills[GameCanvas.selectedSkill].skill_range[World.weather])) / 100);
                break;
            case 0:
                // The roll from MathUtil.random(90, 110) and the 13 share one division by 100000.
                // With both table factors at 10 and a roll of 100, the base is scaled by 1.3, so a
                // base of 35 hits for 45.
                target.pendingDamage = (attacker.attack - target.defense + 20 + (attacker.skillLevel)) * 13 * (typeAdvantage[World.weather][attacker.moveType]) * (typeBonus[target.moveType][attacker.moveType]) * (MathUtil.random(90, 110)) / 100000;
                if (target.pendingDamage < 1) {
                    target.pendingDamage = 1;
                }
                // pendingDamage keeps the full amount even when hp is clamped to 0 below; only the
                // heal case trims it.
                target.hp -= target.pendingDamage;
                if (target.hp < 0) {
                    target.hp = 0;
                }
                break;
            case 1:
                // Only the magicPower difference part is rolled and scaled; 2*power/3 is added
                // unscaled. With power 30, magicPower 20 against 10, level 5, both factors at 10
                // and a roll of 100, the result is 20 + 25*10*10*100/10000 = 45.
                target.pendingDamage = (2 * MonsterTable.skills[GameCanvas.selectedSkill].power / 3 + (attacker.magicPower - target.magicPower + (MonsterTable.skills[GameCanvas.selectedSkill].power / 3) + (attacker.skillLevel)) * ((typeBonus[target.moveType][attacker.moveType]) * (MonsterTable.skills[GameCanvas.selectedSkill].skill_range[World.weather])) * (MathUtil.random(90, 110)) / 10000);
                if (target.pendingDamage < 1) {
                    target.pendingDamage = 1;
                }
                target.hp -= target.pendingDamage;
                if (target.hp < 0) {
                    target.hp = 0;
                }
                break;
            case 2:
                // healing, capped at the target's maximum
                target.pendingDamage = (2 * attacker.magicPower + MonsterTable.skills[GameCanvas.selectedSkill].power) * (MathUtil.random(90, 110)) / 100;
                // The heal amount reads neither table nor the weather; it is 2*magicPower plus
                // power, rolled by 90 to 110 percent.
                target.hp += target.pendingDamage;
                if (target.hp > target.maxHp) {
                    // The overflow is subtracted so that pendingDamage ends as the hp actually
                    // restored. For example, hp 90 of 100 with a heal of 25 reaches 115, so
                    // pendingDamage drops to 10 and hp to 100.
                    target.pendingDamage -= (target.hp - target.maxHp);
                    target.hp = target.maxHp;
                }
                break;
            case 3:
                // Same formula as case -1, but rolled, floored at 1 and subtracted from hp.
                target.pendingDamage = (2 * MonsterTable.skills[GameCanvas.selectedSkill].power / 3 + (attacker.attack * 3 / 5 + attacker.magicPower * 2 / 5 - target.defense + (MonsterTable.skills[GameCanvas.selectedSkill].power / 3) + (attacker.skillLevel)) * ((typeBonus[target.moveType][attacker.moveType]) * (MonsterTable.skills[GameCanvas.selectedSkill].skill_range[World.weather])) * (MathUtil.random(90, 110)) / 10000);
                if (target.pendingDamage < 1) {
                    target.pendingDamage = 1;
                }
                target.hp -= target.pendingDamage;
                if (target.hp < 0) {
                    target.hp = 0;
                }
                break;
            case 4:
                // tempValue is the experience gain in tenths of a point. The paused branch uses
                // base 10 with slope 4 upward and halves the downward gap, truncating toward zero:
                // levels 9 against 6 give 10 + (-3)/2 = 9.
                if (!(GameCanvas.isPaused)) {
                    if (attacker.skillLevel <= target.skillLevel) {
                        attacker.tempValue = (short) (8 + (target.skillLevel - attacker.skillLevel) * 2);
                    } else {
                        // The gain falls by one per level and can go negative: levels 12 against 2
                        // give -2, which the floor below raises to 1.
                        attacker.tempValue = (short) (8 + target.skillLevel - attacker.skillLevel);
                    }
                    if (target.hp <= 0) {
                        attacker.tempValue *= 3;
                    }
                } else {
                    if (attacker.skillLevel <= target.skillLevel) {
                        attacker.tempValue = (short) (10 + (target.skillLevel - attacker.skillLevel) * 4);
                    } else {
                        attacker.tempValue = (short) (10 + (target.skillLevel - attacker.skillLevel) / 2);
                    }
                    if (target.hp <= 0) {
                        attacker.tempValue *= 3;
                    }
                }
                if (attacker.tempValue <= 1) {
                    attacker.tempValue = 1;
                }
                // Example: at levels 5 against 7, not paused, with the target defeated, (8+4)*3 =
                // 36, so exp gains 3, and 1 more as the remainder 6 reaches the threshold.
                attacker.exp += attacker.tempValue / 10;
                // the remainder adds one more point when it reaches the threshold
                if ((attacker.tempValue % 10 < 10) && (attacker.tempValue % 10 > 0)) {
                    // The remainder rounds up only at or above World.roundUpThreshold; a remainder
                    // of 0 never adds a point.
                    if (attacker.tempValue % 10 >= World.roundUpThreshold) {
                        attacker.exp++;
                    }
                }
                break;
            case 5:
                attacker.nextLevelExp = 100;
                break;
            case 6:
                // Ten plus five per point of expValue difference, narrowed to byte. A difference
                // of 2 gives 20; the value stays in byte range only for differences from -27 to
                // 23.
                attacker.rewardItemF = (byte) (10 + (attacker.expValue - target.expValue) * 5);
                break;
            case 7:
                // Odds rise with the speed ratio: 100 at double or more, 90 to 100 between equal
                // and double, 60 to 90 between half and equal, and below 60 under half. Speeds 15
                // against 10 give 95, 8 against 10 give 78, and 3 against 10 give 58.
                if (attacker.speed >= target.speed * 2) {
                    attacker.spawnChance = 100;
                } else if ((attacker.speed >= target.speed) && (attacker.speed <= target.speed * 2)) {
                    attacker.spawnChance = (byte) ((attacker.speed - target.speed) * 10 / target.speed + 90);
                } else if ((attacker.speed < target.speed) && (attacker.speed > target.speed / 2)) {
                    attacker.spawnChance = (byte) ((attacker.speed - target.speed / 2) * 30 / (target.speed / 2) + 60);
                } else {
                    attacker.spawnChance = (byte) (60 + attacker.speed - target.speed / 2);
                }
                break;
            case 8:
                // Each reward is the target's own value plus four per attacker expValue: a target
                // value of 5 with expValue 3 gives 17.
                attacker.rewardItemC = (byte) (target.rewardItemC + attacker.expValue * 4);
                attacker.rewardItemD = (byte) (target.rewardItemD + attacker.expValue * 4);
                attacker.rewardItemE = (byte) (target.rewardItemE + attacker.expValue * 4);
                break;
            case 9:
                // level up: raise stats by class, then refresh the learned skills
                switch (attacker.skinId) {
                    case 0:
                        attacker.skillLevel++;
                        attacker.maxHp += 16;
                        attacker.maxMp += 6;
                        attacker.exp -= 100;
                        attacker.nextLevelExp = 100;
                        attacker.attack += 2;
                        attacker.defense += 2;
                        attacker.magicPower += 1;
                        break;
                    case 1:
                        attacker.skillLevel++;
                        attacker.maxHp += 10;
                        attacker.maxMp += 9;
                        attacker.exp -= 100;
                        attacker.nextLevelExp = 100;
                        attacker.attack += 1;
                        attacker.defense += 1;
                        attacker.magicPower += 2;
                        break;
                    case 2:
                        attacker.skillLevel++;
                        attacker.maxHp += 8;
                        attacker.maxMp += 11;
                        attacker.exp -= 100;
                        attacker.nextLevelExp = 100;
                        attacker.attack += 1;
                        attacker.defense += 1;
                        attacker.magicPower += 2;
                        break;
                    case 3:
                        attacker.skillLevel++;
                        attacker.maxHp += 21;
                        attacker.maxMp += 3;
                        attacker.exp -= 100;
                        attacker.nextLevelExp = 100;
                        attacker.attack += 3;
                        attacker.defense += 3;
                        attacker.magicPower += 1;
                        break;
                    case 4:
                        attacker.skillLevel++;
                        attacker.maxHp += 12;
                        attacker.maxMp += 5;
                        attacker.exp -= 100;
                        attacker.nextLevelExp = 100;
                        attacker.attack += 2;
                        attacker.defense += 1;
                        attacker.magicPower += 1;
                        break;
                }
                // The template is element monsterId of MonsterState.monsterList, so that id must
                // be a valid index.
                MonsterTemplate nt = (MonsterTemplate) (MonsterState.monsterList.elementAt(attacker.monsterId));
                // Skills go in template order for every unlock level at or below the current one.
                // learnedSkill gets the id of a skill unlocked exactly at this level, and the last
                // such skill wins. Up to seven ids can be written, so skillIds needs that many
                // slots.
                int j = 0;
                if (attacker.skillLevel >= nt.skill1Level) {
                    if (attacker.skillLevel == nt.skill1Level) {
                        GameCanvas.learnedSkill = nt.skill1;
                    }
                    attacker.skillIds[j] = nt.skill1;
                    j++;
                }
                if (attacker.skillLevel >= nt.skill2Level) {
                    if (attacker.skillLevel == nt.skill2Level) {
                        GameCanvas.learnedSkill = nt.skill2;
                    }
                    attacker.skillIds[j] = nt.skill2;
                    j++;
                }
                if (attacker.skillLevel >= nt.skill3Level) {
                    if (attacker.skillLevel == nt.skill3Level) {
                        GameCanvas.learnedSkill = nt.skill3;
                    }
                    attacker.skillIds[j] = nt.skill3;
                    j++;
                }
                if (attacker.skillLevel >= nt.skill4Level) {
                    if (attacker.skillLevel == nt.skill4Level) {
                        GameCanvas.learnedSkill = nt.skill4;
                    }
                    attacker.skillIds[j] = nt.skill4;
                    j++;
                }
                if (attacker.skillLevel >= nt.skill5Level) {
                    if (attacker.skillLevel == nt.skill5Level) {
                        GameCanvas.learnedSkill = nt.skill5;
                    }
                    attacker.skillIds[j] = nt.skill5;
                    j++;
                }
                // A bonus skill is appended only when it is positive and not already among the
                // first j slots, found by a linear scan.
                if ((nt.bonusSkill1) > 0) {
                    boolean flag = false;
                    for (int i = 0; i < j; i++) {
                        if (attacker.skillIds[i] == (nt.bonusSkill1)) {
                            flag = true;
                        }
                    }
                    if (flag == false) {
                        attacker.skillIds[j] = (nt.bonusSkill1);
                        j++;
                    }
                }
                if ((nt.bonusSkill2) > 0) {
                    boolean flag = false;
                    for (int i = 0; i < j; i++) {
                        if (attacker.skillIds[i] == (nt.bonusSkill2)) {
                            flag = true;
                        }
                    }
                    if (flag == false) {
                        attacker.skillIds[j] = (nt.bonusSkill2);
                        j++;
                    }
                }
                // Slots from j onward keep their old contents; skillCount, set on both the monster
                // and its template, marks the valid leading slots.
                nt.skillCount = (byte) j;
                attacker.skillCount = (byte) j;
                break;
        }
    }
}
