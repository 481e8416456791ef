/**
 * Draws in the style colour: type 1 is a line, 2 a filled rectangle, 3 an outline. Other types
 * draw nothing.
 */
public final class ShapeItem extends Widget
{
	protected int shapeType;



	public ShapeItem(int i, ItemList uilist, int j, int k, int l, int i1, int j1)
	{
		super(i, uilist, k, l);
		shapeType = j;
		width = i1;
		height = j1;
	}

	public final void paint(javax.microedition.lcdui.Graphics g)
	{
		if(!visible)
			return;
		g.setColor(style);
		switch(shapeType)
		{
		default:
			break;

		case 2: // '\002'
			// Rectangle height grows by frameCounter.
			g.fillRect(x, y, width, height + Settings.frameCounter);
			break;

		case 1: // '\001'
			g.drawLine(x, y, x + width, y + height);
			break;

		case 3: // '\003'
			g.drawRect(x, y, width, height + Settings.frameCounter);
			break;
		}
	}
}
