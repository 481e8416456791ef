/*
 * Base for interface items. It holds position, size, alignment, visibility and focus flags, and
 * takes its font and colour style from the parent list. computeOffsets turns alignment bits into
 * offsets from x and y. saveClip and restoreClip let a subclass change the clip while painting and
 * put it back. Subclasses supply paint and may override the layout, input, selection and update
 * hooks.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget implements Presentable {

	public boolean focusable;
	public int x;
	public int y;
	protected int width;
	protected int height;
	protected int alignment;
	protected int itemId;
	protected ItemList parent;
	/**
	 * Offsets from x and y come from alignment and size, and are set by computeOffsets.
	 */
	protected int offsetX;
	protected int offsetY;
	public boolean visible = true;
	public Font font;
	protected int style;
	protected int clipX;
	protected int clipY;
	protected int clipWidth;
	protected int clipHeight;

	public abstract void paint(Graphics g);

	public Widget(int itemId, ItemList parent, int x, int y) {
		this.itemId = itemId;
		this.parent = parent;
		this.x = x;
		this.y = y;
		if (this.parent != null) {
			this.font = this.parent.font;
			// The parent's colour is stored in style.
			this.style = this.parent.color;
		}
		focusable = false;
	}

	public void detach() {
		parent = null;
	}

	public final void setEnabled(boolean enabled) {
		visible = enabled;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Uses the current width and height, so call it after size is known.
	 */
	public final void setAlignment(int alignment) {
		this.alignment = alignment;
		computeOffsets();
	}

	public int getAlignment() {
		return alignment;
	}

	protected void updateLayout() {
	}

	public int getWidth() {
		return width;
	}

	public void onSelect() {
	}

	public void handleInput(KeyState keyState) {
	}

	public void onDeselect() {
	}

	public Font getFont() {
		return font;
	}

	public void setColor(int color) {
		this.style = color;
	}

	public final void setBackground(Image image, int x, int y) {
	}

	public int update(int context) {
		return Integer.MAX_VALUE;
	}

	public final void setFont(int face, int style, int size) {
		// The base updateLayout does nothing, so subclasses remeasure here.
		font = Font.getFont(face, style, size);
		updateLayout();
	}

	protected final void computeOffsets() {
		// The bits match Graphics anchors: TOP 16, BOTTOM 32 and VCENTER 2. With none of them set,
		// offsetY is left unchanged.
		if ((alignment & 0x10) != 0) {
			offsetY = 0;
		} else if ((alignment & 0x20) != 0) {
			offsetY = -height;
		} else if ((alignment & 2) != 0) {
			offsetY = -(height >> 1);
		}
		// LEFT 4 wins over RIGHT 8, which wins over HCENTER 1. For example, width 40 with HCENTER
		// gives offsetX -20.
		if ((alignment & 4) != 0) {
			offsetX = 0;
			return;
		}
		if ((alignment & 8) != 0) {
			offsetX = -width;
			return;
		}
		if ((alignment & 1) != 0) {
			offsetX = -(width >> 1);
		}
	}

	/**
	 * Each widget holds one saved rectangle, so a second save before restore overwrites the first.
	 */
	protected final void saveClip(Graphics g) {
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
	}

	protected final void restoreClip(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
