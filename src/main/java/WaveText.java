/*
 * Label that, while GamePhase is in state 0, redraws one randomly chosen character over itself in
 * a colour fading toward a dimmer form of its base. In other states it fades or brightens the
 * whole label by GamePhase flags. Each fade masks baseColor with fadeColor, and baseColor follows
 * selection.
 */
import javax.microedition.lcdui.Graphics;

public final class WaveText extends ImageLabel
{
	protected int baseColor;
	protected int currentColor;
	protected int fadeColor;
	protected char[] chars;
	protected int[] charWidths;
	protected int length;
	protected int highlightIndex;
	protected int halfWidth;
	protected int highlightX;

	public WaveText(int itemId, ItemList list, int x, int y, String text, int anchor)
	{
		super(itemId, list, x, y, text, anchor);
		fadeColor = 0xffffff;
		baseColor = selected ? selectedColor : normalColor;
		currentColor = baseColor;
		length = text.length();
		chars = new char[length];
		charWidths = new int[length];
		text.getChars(0, length, chars, 0);
		for(int n = 0; n < length; n++)
			charWidths[n] = font.charWidth(chars[n]);

		halfWidth = (int)(getWidth() / 2.0F);
		// Text must be non-empty, since the pick divides by length; the absolute remainder lies in
		// 0 to length-1.
		highlightIndex = Math.abs(Casino.random.nextInt() % length);
		highlightX = 0;
		for(int n = 0; n < highlightIndex; n++)
			highlightX += charWidths[n];

		// Centred text measures from the middle: widths 6, 8, 6 with a total width of 20 and index
		// 1 give 6 - 10 + 4 = 0.
		if((alignment & Graphics.HCENTER) != 0)
			highlightX = (highlightX - halfWidth) + (int)(charWidths[highlightIndex] / 2.0F);
	}

	public final void detach()
	{
		charWidths = null;
		chars = null;
		super.detach();
	}

	protected final void fade(boolean advanced, int delta)
	{
		if(advanced)
		{
			brighten();
		} else
		{
			if(fadeColor > 0xc3c3c3)
			{
				// Subtracts the same step from each channel: delta 50 gives step 12, taking
				// 0xffffff to 0xf3f3f3, with a floor at 0xc3c3c3.
				int step = (int)(0.24F * delta);
				fadeColor -= (step << 16 | step << 8 | step);
			}
			if(fadeColor < 0xc3c3c3)
				fadeColor = 0xc3c3c3;
			// ANDing keeps only the base colour bits also set in fadeColor, so the text darkens as
			// fadeColor falls.
			color = baseColor & fadeColor;
		}
	}

	protected final void updateFade(boolean pickNew, int delta)
	{
		if(pickNew)
		{
			highlightIndex = Math.abs(Casino.random.nextInt() % length);
			currentColor = baseColor;
			fadeColor = 0xffffff;
			highlightX = 0;
			for(int n = 0; n < highlightIndex; n++)
				highlightX += charWidths[n];

			if((alignment & Graphics.HCENTER) != 0)
				highlightX = (highlightX - halfWidth) + (int)(charWidths[highlightIndex] / 2.0F);
		} else
		{
			if(fadeColor > 0xc3c3c3)
			{
				int step = (int)(0.24F * delta);
				fadeColor -= (step << 16 | step << 8 | step);
			}
			if(fadeColor < 0xc3c3c3)
				fadeColor = 0xc3c3c3;
			currentColor = baseColor & fadeColor;
		}
	}

	public final void onSelect()
	{
		baseColor = selectedColor;
		// In state 0 the new base colour is applied at once in its dimmed form.
		if(GamePhase.currentState() == 0)
			dim();
		super.onSelect();
	}

	public final void onDeselect()
	{
		baseColor = normalColor;
		if(GamePhase.currentState() == 0)
			dim();
		super.onDeselect();
	}

	public final int update(int delta)
	{
		switch(GamePhase.currentState())
		{
		default:
			break;

		case 1:
			// After a reset every entry dims; otherwise only the entry whose itemId matches
			// GamePhase.entryIndex can be brightened by the advanced flag.
			if(GamePhase.justReset)
				dim();
			else
			if(itemId == GamePhase.entryIndex)
				fade(GamePhase.advanced, delta);
			else
				fade(false, delta);
			break;

		case 0:
			if(GamePhase.justReset)
				dim();
			else
				updateFade(GamePhase.advanced, delta);
			break;

		case 2:
			if(GamePhase.justReset)
				brighten();
			else
				fade(GamePhase.advanced, delta);
			break;

		case 3:
			if(GamePhase.justReset)
				brighten();
			break;
		}
		// Returns a fixed 50 as its delay in every state.
		return 50;
	}

	public final void dim()
	{
		fadeColor = 0xc3c3c3;
		color = baseColor & fadeColor;
	}

	public final void brighten()
	{
		color = baseColor;
		fadeColor = 0xffffff;
	}

	public final void paint(Graphics g)
	{
		super.paint(g);
		if(GamePhase.currentState() == 0)
		{
			g.setColor(currentColor);
			g.drawString("" + chars[highlightIndex], x + highlightX, y, alignment);
		}
	}
}
