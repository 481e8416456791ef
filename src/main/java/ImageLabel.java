import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen item implementation for image label.
 */
public class ImageLabel extends Widget implements Valued {
	/** Icon shown in the normal state. */
	protected Image icon;
	/** Icon shown when {@link #selected} is true. */
	protected Image selectedIcon;
	/** Optional caption drawn at the icon position. */
	protected String text;
	/** Text colour when not selected. */
	protected int normalColor;
	/** Text colour when {@link #selected} is true. */
	protected int selectedColor;
	/** Active text colour after selection / colour update. */
	protected int color;
	/** True while the label is selected. */
	public boolean selected;
	/** State value; -2 means unset. */
	public int state;
	/** Passed to the outlined text drawing in {@link #drawText} unless it is {@link Integer#MIN_VALUE}. */
	public int outlineOffset;

	/**
	 * @param id item id
	 * @param parentList owning item container
	 * @param x x position
	 * @param y y position
	 * @param text optional caption string
	 * @param alignment anchor used when positioning this item
	 */
	public ImageLabel(int itemId, ItemList parentList, int x, int y, String text, int alignment) {
		// Colours come from the parent only when there is one; otherwise they stay 0.
		super(itemId, parentList, x, y);
		this.alignment = alignment;
		this.focusable = true;
		if (this.parent != null) {
			this.color = this.normalColor = this.parent.color;
			this.selectedColor = this.parent.selectedColor;
		}

		this.selected = false;
		this.setText(text);
		this.state = -2;
	}

	public void detach() {
		this.icon = null;
		this.selectedIcon = null;
		this.text = null;
		super.detach();
	}

	/**
	 * @param image icon used while {@link #selected} is true
	 */
	public final void setSelectedIcon(Image image) {
		this.selectedIcon = image;
		this.updateLayout();
	}

	/**
	 * @param image normal-state icon
	 */
	public final void setIcon(Image image) {
		this.icon = image;
		this.updateLayout();
	}

	/**
	 * @return Currently applied font reference.
	 */
	public final Font getFont() {
		return this.font;
	}

	/**
	 * @param text caption string (null clears text)
	 */
	public void setText(String text) {
		this.text = text;
		this.updateLayout();
	}

	/**
	 * With icons, the size starts from the selected icon and is only ever raised. Text sets the
	 * size only when neither icon is present and a font is set.
	 */
	protected void updateLayout() {
		if (this.selectedIcon != null) {
			this.width = this.selectedIcon.getWidth();
			this.height = this.selectedIcon.getHeight();
		}

		if (this.icon != null) {
			if (this.icon.getWidth() > this.width) {
				this.width = this.icon.getWidth();
			}

			if (this.icon.getHeight() > this.height) {
				this.height = this.icon.getHeight();
			}
		}

		if (this.selectedIcon == null && this.icon == null && this.font != null && this.text != null) {
			this.width = this.font.stringWidth(this.text);
			this.height = this.font.getHeight();
		}

		this.computeOffsets();
	}

	public void onSelect() {
		this.selected = true;
		this.color = this.selectedColor;
	}

	public void onDeselect() {
		this.selected = false;
		this.color = this.normalColor;
	}

	/**
	 * @param level new unselected colour
	 */
	public final void setColor(int color) {
		this.normalColor = color;
		if (!this.selected) {
			this.color = this.normalColor;
		}
	}

	/**
	 * @param color new selected colour
	 */
	public final void setSelectedColor(int color) {
		this.selectedColor = color;
		if (this.selected) {
			this.color = this.selectedColor;
		}
	}

	/**
	 * @return 0 while {@link #state} is unset (-2), otherwise 1.
	 */
	public final int getActionFlag() {
		return this.state == -2 ? 0 : 1;
	}

	/**
	 * @return The current {@link #state} value.
	 */
	public final int getAction() {
		return this.state;
	}

	public boolean activate() {
		return InterfaceScreen.getDispatcher().onItemActivated(this.parent.getScreenId(), this.parent.pageId, this.itemId, -1, this);
	}

	public void paint(Graphics g) {
		if (this.visible) {
			int lineHeight = 0;
			Image icon;
			if ((icon = this.selected ? this.selectedIcon : this.icon) != null) {
				g.drawImage(icon, this.x, this.y, this.alignment);
				// The selected icon's height is used even when not selected so the text does not
				// move between states. For example, a 40-high icon and a 14-high font give an
				// offset of 13. A font must be set whenever an icon is shown.
				Image sizeIcon = this.selectedIcon != null ? this.selectedIcon : icon;
				lineHeight = sizeIcon.getHeight() / 2 - this.font.getHeight() / 2;
			}

			if (this.text != null) {
				g.setFont(this.font);
				g.setColor(this.color);
				this.drawText(g, this.text, this.x, this.y + lineHeight, this.alignment);
			}

		}
	}

	public final void drawText(Graphics g, String s, int x, int y, int anchor) {
		// outlineOffset starts at 0, so outlined text is the default; plain drawing happens only after
		// it is set to Integer.MIN_VALUE.
		if (this.outlineOffset != Integer.MIN_VALUE) {
			SceneUtil.drawOutlinedString(g, s, x, y, anchor, this.color, 0, this.outlineOffset);
		} else {
			g.drawString(s, x, y, anchor);
		}
	}
}
