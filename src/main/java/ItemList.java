/*
 * Holds the widgets of one page of an InterfaceScreen and tracks which focusable widget is
 * selected, calling onDeselect on the old choice before onSelect on the new one. update feeds keys
 * to every widget and returns the shortest delay asked for, and paintItems draws the background
 * once per invalidate and then every widget. clearItems detaches everything and leaves the list
 * unusable.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemList
	implements Presentable, Valued
{
	protected Vector items;
	public InterfaceScreen owner;
	protected boolean visible;
	protected Limiter limiter;
	protected Image backgroundImage;
	protected boolean repaintBackground;
	protected int imageX;
	protected int imageY;
	public Font font;
	public int color;
	public int selectedColor;
	public int selectedIndex;
	public int action;
	public int pageId;

	public final int getCount()
	{
		return items.size();
	}

	public final Widget getItem(int index)
	{
		return index < items.size() ? (Widget)items.elementAt(index) : null;
	}

	public final void addItem(Widget widget)
	{
		items.addElement(widget);
	}

	public final int getScreenId()
	{
		return owner.screenId;
	}

	public final void setEnabled(boolean enabled)
	{
		visible = enabled;
	}

	public final void invalidate()
	{
		repaintBackground = true;
	}

	public final void setFont(int face, int style, int size)
	{
		font = Font.getFont(face, style, size);
	}

	public final void setColor(int color)
	{
		this.color = color;
	}

	public final void setBackground(Image image, int x, int y)
	{
		if(backgroundImage != image || imageX != x || imageY != y)
		{
			imageX = x;
			imageY = y;
			backgroundImage = image;
			invalidate();
		}
	}

	public ItemList(InterfaceScreen owner, int pageId)
	{
		items = new Vector();
		visible = true;
		repaintBackground = true;
		this.owner = owner;
		font = owner.font;
		color = owner.color;
		selectedIndex = -1;
		limiter = null;
		this.pageId = pageId;
	}

	public final int select(int index)
	{
		// Reselecting the current index does nothing, so its widget gets no extra deselect and
		// select calls.
		if(index == selectedIndex)
			return selectedIndex;
		if(selectedIndex >= 0)
			((Widget)items.elementAt(selectedIndex)).onDeselect();
		// The requested index may be skipped: the search lands on the first focusable widget from
		// there, wrapping, or -1 when none is.
		selectedIndex = findNextSelectable(index);
		if(selectedIndex != -1)
			((Widget)items.elementAt(selectedIndex)).onSelect();
		return selectedIndex;
	}

	public final int selectNext()
	{
		return select(selectedIndex + 1);
	}

	public final int selectPrevious()
	{
		int index = selectedIndex - 1;
		// select repeats a forward search from index, which stops on index itself because it
		// already qualifies.
		index = findPrevSelectable(index);
		return select(index);
	}

	/**
	 * Searches forward from start, wrapping past the end, for an item with focusable set. Returns -1
	 * when the list is empty or no item qualifies.
	 */
	protected final int findNextSelectable(int start)
	{
		int found = -1;
		boolean hit = false;
		int index = start;
		int count = items.size();
		if(index >= count)
			index = 0;
		int first;
		for(first = index; count > 0;)
		{
			if(((Widget)items.elementAt(index)).focusable)
			{
				hit = true;
				found = index;
			}
			index++;
			if(index >= count)
				index = 0;
			if(hit || index == first)
				break;
		}

		return found;
	}

	protected final int findPrevSelectable(int start)
	{
		int found = -1;
		boolean hit = false;
		int index = start;
		int count = items.size();
		// A start before the list or past its end begins from the last item, and the loop stops
		// after one full lap.
		if(index < 0 || index >= count)
			index = count - 1;
		int first;
		for(first = index; count > 0;)
		{
			if(((Widget)items.elementAt(index)).focusable)
			{
				hit = true;
				found = index;
			}
			index--;
			if(index < 0)
				index = count - 1;
			if(hit || index == first)
				break;
		}

		return found;
	}

	public final int update(int delta, KeyState keys)
	{
		// Starts from the limiter's mapped delay when there is one, then lowers it to the smallest
		// widget delay; with no limiter and no items the result is Integer.MAX_VALUE.
		int delay = Integer.MAX_VALUE;
		if(limiter != null)
			delay = limiter.map(delta);
		// Widgets are visited from last to first, and a null keys skips input so only update runs.
		for(int index = getCount() - 1; index >= 0; index--)
		{
			Widget widget = getItem(index);
			if(keys != null)
				widget.handleInput(keys);
			int itemDelay;
			if((itemDelay = widget.update(delta)) < delay)
				delay = itemDelay;
		}

		return delay;
	}

	public final void paintItems(Graphics g)
	{
		if(!visible)
			return;
		// Widgets are painted in list order, so later items draw over earlier ones.
		if(repaintBackground)
		{
			if(backgroundImage != null)
				g.drawImage(backgroundImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
			repaintBackground = false;
		}
		int count = getCount();
		for(int index = 0; index < count; index++)
			getItem(index).paint(g);

	}

	public final void clearItems()
	{
		Widget widget;
		for(Enumeration enumeration = items.elements(); enumeration.hasMoreElements(); widget.detach())
			widget = (Widget)enumeration.nextElement();

		items.removeAllElements();
		// With items null, any later call that touches the list, such as getCount, fails, so this
		// is only for teardown.
		items = null;
		backgroundImage = null;
		limiter = null;
		owner = null;
		font = null;
	}

	public final int getActionFlag()
	{
		return 1;
	}

	public final int getAction()
	{
		return action;
	}

	public final boolean activate()
	{
		// Passes the selected index, which is -1 when nothing is selected, and returns the
		// dispatcher's answer.
		return InterfaceScreen.getDispatcher().onItemActivated(getScreenId(), pageId, selectedIndex, -1, null);
	}
}
