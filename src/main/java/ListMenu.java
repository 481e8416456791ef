/*
 * Scrollable list of child widgets, laid out vertically when layout is 0 and horizontally
 * otherwise, that draws a window of visibleCount rows starting at firstVisible. When the menu is
 * focusable, direction keys along the layout axis move a wrapping selection and scroll the window,
 * and only the selected child is highlighted. Other keys go to the selected child if it implements
 * Behavior. Activation is reported to the dispatcher with the selected index, and the action flag
 * and action come from the selected child.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListMenu extends Widget implements Behavior, Valued {
    protected Vector items;
    protected int firstVisible;
    protected int visibleCount;
    protected int selected;
    protected int layout;
    protected int itemSize;
    protected int[] itemPositions;
    protected boolean hasHeader;

    public ListMenu(int itemId, ItemList owner, int x, int y, int width, int visibleCount, boolean navigable) {
        super(itemId, owner, x, y);
        this.hasHeader = false;
        this.items = new Vector();
        this.visibleCount = visibleCount;
        this.selected = 0;
        this.focusable = navigable;
    }

    public final void onSelect() {
        // A focusable menu highlights only the selected child; otherwise every child is selected
        // or deselected at once.
        if (focusable) {
            ((Widget)items.elementAt(selected)).onSelect();
        } else {
            for(int i = 0; i < items.size(); ++i) {
                ((Widget)items.elementAt(i)).onSelect();
            }
        }

    }

    public final void onDeselect() {
        if (focusable) {
            ((Widget)items.elementAt(selected)).onDeselect();
        } else {
            for(int i = 0; i < items.size(); ++i) {
                ((Widget)items.elementAt(i)).onDeselect();
            }
        }

    }

    public final void paint(Graphics g) {
        if (!visible) return;
        // The running position starts at y for vertical layout. For horizontal layout it starts at
        // x plus itemSize, or at x plus the first itemPositions entry.
        int pos = layout == 0 ? this.y : this.x + ((this.itemPositions == null) ? this.itemSize : this.itemPositions[0]);
        int size = items.size();

        int row = 0;
        // A header keeps item 0 in the first row, and the remaining rows start at firstVisible
        // plus the row number. With visibleCount 4 and firstVisible 2, this draws items 0, 3, 4
        // and 5.
        if (this.hasHeader) {
            pos = paintItem(g, 0, size, pos);
            row++;
        }
        for (; row < this.visibleCount; row++) {
            pos = paintItem(g, this.firstVisible + row, size, pos);
        }
    }

    /**
     * Lays out and paints one item at the running position and returns the next position.
     */
    protected final int paintItem(Graphics g, int index, int size, int pos) {
        // Indexes outside the list are skipped and leave the position unchanged.
        if (index >= 0 && index < size) {
            Widget item = (Widget)items.elementAt(index);
            if (layout == 0) {
                item.setX(this.x);
                item.setY(pos);
                // Each vertical row is as tall as the item's font.
                pos += item.getFont().getHeight();
            } else {
                item.setX(pos);
                item.setY(this.y);
                // A horizontal step is itemSize, or else the next item's itemPositions entry, and
                // 0 after the last item.
                pos += (this.itemPositions == null) ? this.itemSize : ((index + 1 < items.size()) ? this.itemPositions[index + 1] : 0);
            }

            item.paint(g);
        }
        return pos;
    }

    public final void setColor(int level) {
        for(int i = 0; i < items.size(); ++i) {
            ((Widget)items.elementAt(i)).setColor(level);
        }

    }

    public final void addItem(Widget widget) {
        items.addElement(widget);
    }

    public final void moveRight() {
        // On the layout axis a focusable menu moves its own selection. Otherwise the key goes to
        // the selected child, if that child handles keys.
        if (focusable && layout == 1) {
            selectNext();
        } else if (items.elementAt(selected) instanceof Behavior) {
            ((Behavior)items.elementAt(selected)).moveRight();
        }

    }

    public final void moveLeft() {
        if (focusable && layout == 1) {
            selectPrevious();
        } else if (items.elementAt(selected) instanceof Behavior) {
            ((Behavior)items.elementAt(selected)).moveLeft();
        }

    }

    public final void moveDown() {
        if (focusable && layout == 0) {
            selectNext();
        } else if (items.elementAt(selected) instanceof Behavior) {
            ((Behavior)items.elementAt(selected)).moveDown();
        }

    }

    public final void moveUp() {
        if (focusable && layout == 0) {
            selectPrevious();
        } else if (items.elementAt(selected) instanceof Behavior) {
            ((Behavior)items.elementAt(selected)).moveUp();
        }

    }

    protected final void selectNext() {
        onDeselect();
        // Wraps from the last item to the first; selectPrevious wraps the other way.
        if (selected + 1 < items.size()) {
            ++selected;
        } else {
            selected = 0;
        }

        onSelect();
        scrollToSelected();
    }

    protected final void selectPrevious() {
        onDeselect();
        if (selected > 0) {
            --selected;
        } else {
            selected = items.size() - 1;
        }

        onSelect();
        scrollToSelected();
    }

    protected final void scrollToSelected() {
        // Keeps selected inside the visible window. With visibleCount 3 and firstVisible 0,
        // selecting item 3 sets firstVisible to 1, and wrapping back to item 0 sets it to 0 again.
        if (selected >= firstVisible + visibleCount) {
            firstVisible = selected - visibleCount + 1;
        } else if (selected < firstVisible) {
            firstVisible = selected;
        }

    }

    public final int getActionFlag() {
        // A non-focusable menu returns -2, which is never 1, so InterfaceScreen runs the panel's
        // action instead of the item's.
        return focusable ? ((Valued)items.elementAt(selected)).getActionFlag() : -2;
    }

    public final int getAction() {
        return ((Valued)items.elementAt(selected)).getAction();
    }

    public final boolean activate() {
        // The dispatcher's return value is passed back. InterfaceScreen treats true as consumed
        // and then skips panel.activate.
        return InterfaceScreen.getDispatcher().onItemActivated(this.parent.getScreenId(), this.parent.pageId, this.itemId, selected, this);
    }
}
