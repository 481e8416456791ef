/*
 * Multi-line text widget that word-wraps its text into start and end offsets and draws
 * visibleLines of them, starting at scrollOffset. paginate measures words with the font against
 * maxWidth and treats a pilcrow as a forced line break. setText resets the scroll and paginates
 * again, and moveUp and moveDown scroll by one line. detach drops the offset arrays, after which
 * setText no longer paginates.
 */
import javax.microedition.lcdui.Graphics;

public class PagedText extends FormattedText implements Behavior {
    protected int lineCount;
    protected int visibleLines;
    protected int maxWidth;
    protected int scrollOffset;
    protected int lastDrawn;
    /**
     * Line offsets are stored in fixed arrays of 150 entries each.
     */
    protected int[] lineStarts = new int[150];
    protected int[] lineEnds = new int[150];

    public PagedText(int itemId, ItemList owner, int x, int y, String text, int anchor, int maxLineWidth, int maxLines) {
        super(itemId, owner, x, y, text, anchor);

        this.maxWidth = maxLineWidth;
        this.visibleLines = maxLines;

        if (this.text != null) {
            paginate();
        }
    }

    public void setText(String text) {
        this.scrollOffset = 0;
        super.setText(text);
        // The arrays are null after detach. They are also still unassigned while the superclass
        // constructor runs, because field initializers run after it.
        if (this.text != null && lineStarts != null && lineEnds != null) {
            paginate();
        }
    }

    /**
     * Splits the text into lines that fit maxWidth; a pilcrow forces a line break.
     */
    protected final void paginate() {
        int textLen = text.length();
        boolean done = false;
        boolean forceBreak = false;
        int[] starts = lineStarts;
        int[] ends = lineEnds;
        int line = 0;
        starts[0] = 0;
        int space = text.indexOf(' ');
        int lineBreak;
        // The first break is whichever comes first, the first space or the first pilcrow; a
        // pilcrow there forces a new line.
        if ((lineBreak = text.indexOf('\u00B6')) != -1 && (lineBreak < space || space == -1)) {
            space = lineBreak;
            forceBreak = true;
        }
        int end;
        // Text with neither spaces nor pilcrows becomes a single line covering all of it, and the
        // loop is skipped.
        if (space == -1 && lineBreak == -1) {
            done = true;
            end = text.length();
            ends[0] = end;
        } else {
            end = space;
            ends[0] = end;
        }
        if (forceBreak) {
            ends[0] = end;
            line++;
            end++;
            ends[1] = end;
            starts[1] = end;
        }
        // Each pass takes the next word, running from just after the previous break to the next
        // space. It either appends that word to the current line or starts a new line with it.
        while (!done) {
            boolean breakAfter = false;
            int wordStart = space + 1;
            int nextBreak = text.indexOf('\u00B6', wordStart);
            space = text.indexOf(' ', wordStart);
            if (nextBreak == -1) {
                nextBreak = textLen;
            }
            if (space == -1) {
                space = textLen;
            }
            int wordEnd = space;
            if (nextBreak < space) {
                space = nextBreak;
                breakAfter = true;
            } else if (text.substring(space, nextBreak).trim().length() == 0) {
                space = nextBreak;
                breakAfter = true;
            }
            if (space == textLen) {
                done = true;
            }

            boolean lineHasText = end - starts[line] > 0;
            int width = 0;
            if (end > starts[line]) {
                width = font.substringWidth(text, starts[line], end - starts[line]);
            }
            if (lineHasText) {
                width += font.stringWidth(" ");
            }

            // Wraps when the line width plus a separating space plus the word exceeds maxWidth.
            // For example, with maxWidth 100, a 60 pixel line, a 4 pixel space and a 40 pixel
            // word, the total of 104 starts a new line.
            if (width + font.substringWidth(text, wordStart, wordEnd - wordStart) > maxWidth) {
                ends[line] = end;
                line++;
                end = wordStart;
                ends[line] = end;
                starts[line] = end;
            } else if (lineHasText) {
                end++;
            }
            // The line end advances past the word and any trailing spaces, up to the chosen break.
            end += space - wordStart;
            ends[line] = end;

            if (breakAfter) {
                ends[line] = end;
                line++;
                end++;
                ends[line] = end;
                starts[line] = end;
            }
            ends[line] = end;
        }
        // Because the last pass always opens one extra line, line already equals the number of
        // filled lines. line is 0 only when the loop never ran.
        if (line == 0) {
            lineCount = line + 1;
            return;
        }
        lineCount = line;
    }

    public void paint(Graphics g) {
        if (!visible) return;
        g.setFont(font);
        g.setColor(style);
        int lineHeight = font.getHeight();
        int lineY = y;
        String str = this.text;
        int[] starts = lineStarts;
        int[] ends = lineEnds;
        int row = 0;
        while (row < visibleLines) {
            int lineIndex;
            // Rows past lineCount and empty line ranges draw nothing, but each still takes one
            // line height.
            if ((lineIndex = scrollOffset + row) >= 0 && lineIndex < lineCount) {
                int start = starts[lineIndex];
                int end;
                if ((end = ends[lineIndex]) - start > 0) {
                    g.drawSubstring(str, start, end - start, x, lineY, alignment);
                    lastDrawn = lineIndex;
                }
            }
            row++;
            lineY += lineHeight;
        }
    }

    public void moveDown() {
        // Scrolling stops when the last line reaches the bottom row. With lineCount 10 and
        // visibleLines 4, scrollOffset can reach at most 6.
        if (scrollOffset < lineCount - visibleLines) {
            ++scrollOffset;
        }
    }

    public void moveUp() {
        if (scrollOffset > 0) {
            --scrollOffset;
        }
    }

    public final void moveRight() {
    }

    public final void moveLeft() {
    }

    public final void detach() {
        lineStarts = null;
        lineEnds = null;
        super.detach();
    }
}
