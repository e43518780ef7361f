import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animation cut from a png strip whose frames lie left to right. The .sprite file is bytes: the
 * frame width and height, the number of actions, then for each action its frame count and the
 * strip indices of its frames. draw puts the frame's bottom-left corner on the origin, or, while
 * flipped, its mirror image with the bottom-right corner there; it sets its own clip.
 */
public class SpriteAnim {
    Image image;
    int frameWidth;
    int frameHeight;
    byte[][] actions;
    int action;
    int frame;
    boolean flipped;

    SpriteAnim(String spritePath, String pngPath) {
        DataInputStream in = new DataInputStream(GameCanvas.getResourceStream(getClass(), spritePath));
        try {
            frameWidth = in.readUnsignedByte();
            frameHeight = in.readUnsignedByte();
            actions = new byte[in.readByte()][];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = new byte[in.readByte()];
                in.readFully(actions[i]);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        image = ResourceCache.loadImage(pngPath);
    }

    /**
     * Changes the action and keeps the frame number, which the caller sets next.
     */
    void setAction(int index) {
        action = index;
    }

    /**
     * Changes the action and starts it from its first frame.
     */
    void selectAction(int index) {
        action = index;
        frame = 0;
    }

    void setFrame(int index) {
        frame = index;
    }

    int frameCount() {
        return actions[action].length;
    }

    void flip() {
        flipped = !flipped;
    }

    void draw(Graphics g) {
        int x = flipped ? -frameWidth : 0;
        g.setClip(x, -frameHeight, frameWidth, frameHeight);
        g.drawRegion(image, actions[action][frame] * frameWidth, 0, frameWidth, frameHeight,
            flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, -frameHeight, Graphics.TOP | Graphics.LEFT);
    }
}
