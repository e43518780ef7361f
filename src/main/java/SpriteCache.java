/**
 * The unit sprites, shared by every unit with the same spriteIndex (GameCanvas loads each once),
 * and the skill animation that World.setLevel loads.
 */
public class SpriteCache {
    static SpriteAnim[] sprites = new SpriteAnim[16];
    static SpriteAnim skillAnim;
}
