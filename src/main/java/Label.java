/*
 * Non-focusable text item that capitalizes its text on construction and in setText. It takes its
 * font and colour from the owning screen when one is given. It paints the text outlined in colour
 * 0 and passes activation to the dispatcher with code -1, using the owner's screen and current
 * page.
 */
import javax.microedition.lcdui.Graphics;

public final class Label extends ImageLabel {
    protected InterfaceScreen owner;

    public Label(InterfaceScreen owner, int x, int y, String text, int alignment) {
	// itemId starts as -99 until setItemId replaces it.
	super(-99, null, x, y, SceneUtil.capitalize(text), alignment);
	this.owner = owner;
	if (this.owner != null) {
	    this.font = this.owner.font;
	    this.color = this.normalColor = this.owner.color;
	}
	focusable = false;
    }

    public final void setItemId(int itemId) {
	this.itemId = itemId;
    }

    public final void paint(Graphics g) {
	if (!visible)
	    return;
	g.setFont(font);
	g.setColor(color);
        // With offset -1, the text is drawn at the eight surrounding pixels in colour 0 and then
        // in the item's colour on top.
        SceneUtil.drawOutlinedString(g, text, x, y, alignment, color, 0, -1);
    }

    public final boolean activate() {
	return InterfaceScreen.getDispatcher().onItemActivated(owner.screenId, owner.currentPageId, itemId, -1, this);
    }

    /**
     * Size is measured only when both font and text are set. Offsets are recomputed either way.
     */
    protected final void updateLayout() {
	if (font != null && text != null) {
	    width = font.stringWidth(text);
	    height = font.getHeight();
	}
	computeOffsets();
    }

    public final void setText(String text) {
	super.setText(SceneUtil.capitalize(text));
    }
}
