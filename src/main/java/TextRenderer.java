/*
 * Maps a font index to one of three logical font names. draw builds a Font from that name, with
 * the attribute mode as its style and size 13. It then writes the same string at the same point
 * into both buffers, so the bright and dimmed images differ only in color.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

// Draws text in one of AWT's logical fonts into a bright and a dimmed buffer.
public class TextRenderer {

    // The fonts by font index, all of one size.
    private static final String fontNames[] = { "Monospaced", "SansSerif", "Serif" };
    private static final int FONT_SIZE = 13;

    private String fontName;

    private TextRenderer(String fontName) {
        this.fontName = fontName;
    }

    // Returns the renderer of a font index, or null for an index that has no font.
    public static TextRenderer forFont(int index) {
        // Index 3 gets null here, and the canvas test expects no text after setFontIndex(3).
        if (index < 0 || index >= fontNames.length)
            return null;
        return new TextRenderer(fontNames[index]);
    }

    // Draws the text with its baseline at x, y in the bright color into brightGraphics and
    // the dimmed color into darkGraphics.  The attribute mode is the font style
    // (0 plain, 1 bold, 2 italic, 3 both).
    public void draw(Color bright, Color dark, int attributeMode, int x, int y, String text, Graphics brightGraphics, Graphics darkGraphics) {
        // A new Font is built on every call, so the style can change from one string to the next.
        Font font = new Font(fontName, attributeMode, FONT_SIZE);
        brightGraphics.setFont(font);
        brightGraphics.setColor(bright);
        brightGraphics.drawString(text, x, y);
        darkGraphics.setFont(font);
        darkGraphics.setColor(dark);
        darkGraphics.drawString(text, x, y);
    }
}
