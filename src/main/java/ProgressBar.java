/*
 * Image sprite that fills from empty to full over 3000 ms of update deltas and draws only the
 * filled part of its image, with an optional border.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ProgressBar extends ImageSprite
{
	protected int fullWidth;
	protected int filledWidth;
	protected int progress;
	protected int borderWidth;

	public ProgressBar(int itemId, ItemList list, int x, int y, Image image, int anchor, int fullWidth, int borderWidth)
	{
		super(itemId, list, x, y, image, anchor);
		this.fullWidth = fullWidth;
		this.borderWidth = borderWidth;
	}

	public final int update(int delta)
	{
		if(progress < 3000)
		{
			progress += delta;
			if(progress > 3000)
				progress = 3000;
			// With fullWidth 100 and progress 1500, filledWidth is 50, and 50 is returned as the
			// next delay until full.
			filledWidth = (int)(fullWidth * (progress / 3000F));
			return 50;
		} else
		{
			return Integer.MAX_VALUE;
		}
	}

	public final void paint(Graphics g)
	{
		if(!visible)
			return;
		if(borderWidth > 0)
			g.drawRect(x, y, width + (borderWidth << 1), height + (borderWidth << 1));
		// filledWidth acts as a percentage of the image width: width 80 and filledWidth 50 draw 40
		// pixels.
		g.drawRegion(image, 0, 0, filledWidth * width / 100, height, Sprite.TRANS_NONE, x + borderWidth, y + borderWidth, Graphics.TOP | Graphics.LEFT);
	}
}
