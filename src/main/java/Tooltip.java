/*
 * Draws its text on a filled box with a two-pixel border, placed according to bits of itemId. Bit
 * 1 centres the box on x; otherwise bit 8 puts the box mostly left of x. With neither bit set,
 * only the text is drawn.
 */
import javax.microedition.lcdui.Graphics;

public final class Tooltip extends FormattedText {
    protected int fillColor;
    protected int borderColor;

    public Tooltip(int itemId, ItemList owner, int x, int y, String text, int anchor, int fillColor, int borderColor) {
        super(itemId, owner, x, y, text, anchor);
        this.fillColor = fillColor;
        this.borderColor = borderColor;
    }

    public final void paint(Graphics g) {
        if (!visible) return;
        // For example, text 40 pixels wide and a font 12 pixels high give w 47 and h 20. The
        // border rectangle is then 54 by 20, and the fill, inset by 2 on each side, is 50 by 16.
        int w = font.stringWidth(text) + 7;
        int h = font.getHeight() + 8;
        g.setColor(borderColor);
        if ((itemId & 1) != 0) {
            g.fillRect(x - w / 2 - 3, y - 4, w + 7, h);
        } else if ((itemId & 8) != 0) {
            g.fillRect(x - w, y - 4, w + 7, h);
        }

        g.setColor(fillColor);
        if ((itemId & 1) != 0) {
            g.fillRect(x - w / 2 - 3 + 2, y - 4 + 2, w + 7 - 4, h - 4);
        } else if ((itemId & 8) != 0) {
            g.fillRect(x - w + 2, y - 4 + 2, w + 7 - 4, h - 4);
        }

        super.paint(g);
    }

    public final int getWidth() {
        // This matches the width of the drawn box, which is w plus 7.
        return font.stringWidth(text) + 14;
    }

    public final void setColor(int level) {
        super.setColor(level);
    }

    public final void detach() {
        text = null;
        super.detach();
    }
}
