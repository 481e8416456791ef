import javax.microedition.lcdui.Graphics;

/**
 * This class represents a cursor widget.
 */
public final class CursorItem extends Widget {
    /**
     * w and h go to Widget, while width and height set this item's own size. anchor becomes its
     * alignment.
     */
    public CursorItem(int itemId, ItemList list, int x, int y, int width,
        int height, int anchor) {
        super(itemId, list, x, y);
        alignment = anchor;
        this.width = width;
        this.height = height;
    } // end constructor

    public final int getAlignment() {
        return alignment;
    } // end method getAlignment

    /**
     * Paints nothing itself.
     */
    public final void paint(Graphics g) {
    } // end method paint
} // end class CursorItem
