/*
 * A text widget whose string can carry "$n" placeholders that are filled in place before the
 * layout is recomputed; paint draws the text in the widget's font and color, outlined or plain
 * depending on outlineOffset.
 */
import javax.microedition.lcdui.Graphics;

public class FormattedText extends Widget {
    public String text;
    /**
     * Integer.MIN_VALUE selects plain drawing; any other value is passed to
     * SceneUtil.drawOutlinedString as its last argument, with 0 as the outline color.
     */
    public int outlineOffset;

    public FormattedText(int itemId, ItemList list, int x, int y, String str, int anchor) {
        super(itemId, list, x, y);
        alignment = anchor;
        setText(str);
    }

    public void setText(String str) {
        text = str;
    }

    public final void replacePlaceholder(String replacement) {
        int index;
        // Only the first "$0" is replaced, so "Bet $0" with "10" becomes "Bet 10"; without a "$0"
        // neither the text nor the layout changes.
        if ((index = text.indexOf("$0")) != -1) {
            String head = text.substring(0, index);
            String tail = text.substring(index + 2);
            setText(head + replacement + tail);
            updateLayout();
        }
    }

    public final void replacePlaceholders(String[] replacements) {
        // Tokens are handled in index order, each at its first occurrence only, so text inserted
        // for "$0" that itself holds "$1" is replaced on the next pass; the layout is recomputed
        // once at the end, even if nothing matched.
        for (int i = 0; i < replacements.length; ++i) {
            String token = "$" + i;
            int index;
            if ((index = text.indexOf(token)) != -1) {
                text = text.substring(0, index) + replacements[i] + text.substring(index + 2);
            }
        }

        setText(text);
        updateLayout();
    }

    public void paint(Graphics g) {
        if (visible) {
            g.setFont(font);
            g.setColor(style);
            drawText(g, text, x, y, alignment);
        }
    }

    // Without an outline color the widget's own text and position are drawn.
    public final void drawText(Graphics g, String text, int x, int y, int alignment) {
        if (outlineOffset != Integer.MIN_VALUE) {
            SceneUtil.drawOutlinedString(g, text, x, y, alignment, style, 0, outlineOffset);
        } else {
            g.drawString(this.text, this.x, this.y, this.alignment);
        }

    }

    public void setColor(int color) {
        super.setColor(color);
    }

    public void detach() {
        text = null;
        super.detach();
    }
}
