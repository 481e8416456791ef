public final class ProgressBar extends ImageSprite
{
	protected int fullWidth;
	protected int filledWidth;
	protected int progress;
	protected int borderWidth;



	public ProgressBar(int i, ItemList uilist, int j, int k, javax.microedition.lcdui.Image image, int l, int i1, int j1)
	{
		super(i, uilist, j, k, image, l);
		fullWidth = i1;
		borderWidth = j1;
	}

	/**
	 * Advances progress, capped at 3000, and scales filledWidth to match. Returns 50 while filling
	 * and Integer.MAX_VALUE once full.
	 */
	public final int update(int delta)
	{
		if(progress < 3000)
		{
			progress += delta;
			if(progress > 3000)
				progress = 3000;
			filledWidth = (int)((float)fullWidth * ((float)progress / 3000F));
			return 50;
		} else
		{
			return 0x7fffffff;
		}
	}

	public final void paint(javax.microedition.lcdui.Graphics g)
	{
		if(!visible)
			return;
		if(borderWidth > 0)
			g.drawRect(x, y, width + (borderWidth << 1), height + (borderWidth << 1));
		// Anchor 20 is TOP | LEFT.
		g.drawRegion(image, 0, 0, filledWidth * width / 100, height, 0, x + borderWidth, y + borderWidth, 20);
	}
}
