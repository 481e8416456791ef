/*
 * Scrolls wrapped text vertically inside a clipped box. update moves a pixel offset by speed ×
 * delta, and each time the offset passes one line height it shifts the first drawn line by one and
 * rewinds the offset, wrapping so the text re-enters from the far side. paint draws visibleLines
 * lines starting at that index, and moveUp and moveDown change the speed.
 */
import javax.microedition.lcdui.Graphics;

public final class MarqueeText extends PagedText implements Behavior {
    private float speed;
    private float step;
    private float maxOffset;
    private float offset = 0.0F;

    public MarqueeText(int itemId, ItemList parent, int x, int y, String text, int align, int width, int lines, int clipHeight) {
        super(itemId, parent, x, y, text, align, width, lines);
        // Starts half the visible lines down, so the first line appears in the middle of the box.
        scrollOffset = -visibleLines / 2;
        step = 0.02F;
        speed = step;
        maxOffset = step * 2.0F;
        this.width = width;
        this.height = clipHeight;
        computeOffsets();
    }

    public final void setText(String newText) {
        super.setText(newText);
        scrollOffset = -visibleLines / 2;
    }

    public final int update(int delta) {
        // Example: speed 0.02 with delta 50 moves 1 px per call, so with a 12 px font the text
        // advances one line every 12 calls; a positive speed scrolls upward.
        offset -= speed * delta;
        int lineHeight = font.getHeight();
        if (offset <= -lineHeight) {
            offset += lineHeight;
            ++scrollOffset;
            if (scrollOffset > lineCount) {
                // Past the last line the index jumps to -visibleLines, placing the text just below
                // the box.
                scrollOffset = -visibleLines;
            }
        } else if (offset >= lineHeight) {
            offset -= lineHeight;
            --scrollOffset;
            if (scrollOffset < -visibleLines) {
                scrollOffset = lineCount;
            }
        }

        return 50;
    }

    public final void paint(Graphics g) {
        if (visible) {
            g.setFont(font);
            g.setColor(style);
            int lineHeight = font.getHeight();
            int lineY = y + (int) offset;
            saveClip(g);
            g.setClip(x + offsetX, y + offsetY, width, height);
            String str = text;
            int[] starts = lineStarts;
            int[] ends = lineEnds;

            for (int line = 0; line < visibleLines; ++line) {
                int index;
                if ((index = scrollOffset + line) >= 0 && index < lineCount) {
                    int start = starts[index];
                    int end = ends[index];
                    if (end - start > 0) {
                        g.drawSubstring(str, start, end - start, x, lineY, alignment);
                    }
                }

                lineY += lineHeight;
            }

            restoreClip(g);
        }
    }

    public final void moveDown() {
        // Speed starts at 0.02, changes in steps of 0.02 and stays within -0.06 to 0.06.
        if (speed <= maxOffset) {
            speed += step;
        }
    }

    public final void moveUp() {
        if (speed >= -maxOffset) {
            speed -= step;
        }
    }
}
