/**
 * A stage of the campaign. SkillTable.stages only declares the table (it stays null): the game
 * has the one battle that World.setLevel loads, so nothing reads a stage yet.
 */
public class Stage {
}
