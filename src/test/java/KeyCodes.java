import javax.microedition.lcdui.Canvas;

/**
 * The phone's number keys, as the canvas receives them.
 */
public class KeyCodes {
    static final int NUM0 = Canvas.KEY_NUM0;
    static final int NUM5 = Canvas.KEY_NUM5;
    static final int NUM8 = Canvas.KEY_NUM8;
    static final int POUND = Canvas.KEY_POUND;
}
