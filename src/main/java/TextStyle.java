/*
 * Supplies one shared small, plain, proportional font and the line height taken from that font.
 */
import javax.microedition.lcdui.Font;

/**
 * The font and line spacing that TextPager lays out and draws text with.
 */
public class TextStyle {
    static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int lineHeight = font.getHeight();
}
