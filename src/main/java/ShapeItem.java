/*
 * Widget that draws in its style colour a line (type 1), a filled rectangle (2) or an outlined
 * rectangle (3), and nothing for other types; rectangle heights grow by Settings.frameCounter.
 */
import javax.microedition.lcdui.Graphics;

public final class ShapeItem extends Widget
{
	protected int shapeType;

	public ShapeItem(int itemId, ItemList list, int type, int x, int y, int width, int height)
	{
		super(itemId, list, x, y);
		shapeType = type;
		this.width = width;
		this.height = height;
	}

	public final void paint(Graphics g)
	{
		if(!visible)
			return;
		g.setColor(style);
		switch(shapeType)
		{
		default:
			break;

		case 2:
			g.fillRect(x, y, width, height + Settings.frameCounter);
			break;

		case 1:
			g.drawLine(x, y, x + width, y + height);
			break;

		case 3:
			g.drawRect(x, y, width, height + Settings.frameCounter);
			break;
		}
	}
}
