public final class WaveText extends ImageLabel
{
	protected int baseColor;
	protected int currentColor;
	protected int fadeColor;
	protected char chars[];
	protected int charWidths[];
	protected int length;
	protected int highlightIndex;
	protected int halfWidth;
	protected int offsetX2;







	/**
	 * The text must be non-empty, because the random index is taken modulo its length.
	 */
	public WaveText(int i, ItemList uilist, int j, int k, String s, int l)
	{
		super(i, uilist, j, k, s, l);
		fadeColor = 0xffffff;
		baseColor = selected ? selectedColor : normalColor;
		currentColor = baseColor;
		length = s.length();
		chars = new char[length];
		charWidths = new int[length];
		s.getChars(0, length, chars, 0);
		for(int i1 = 0; i1 < length; i1++)
			charWidths[i1] = font.charWidth(chars[i1]);

		halfWidth = (int)((float)getWidth() / 2.0F);
		// Math.abs of a remainder by length gives 0..length-1.
		highlightIndex = Math.abs(Casino.random.nextInt() % length);
		offsetX2 = 0;
		for(int j1 = 0; j1 < highlightIndex; j1++)
			offsetX2 += charWidths[j1];

		// With HCENTER, the x offset is measured from the text centre to the centre of the chosen
		// character.
		if((alignment & 1) != 0)
			offsetX2 = (offsetX2 - halfWidth) + (int)((float)charWidths[highlightIndex] / 2.0F);
	}

	public final void detach()
	{
		charWidths = null;
		chars = null;
		super.detach();
	}

	protected final void fade(boolean flag, int i)
	{
		if(flag)
		{
			brighten();
		} else
		{
			// Lowers each RGB channel equally by 0.24 per elapsed unit, stopping at 0xc3c3c3.
			// Elapsed 50 subtracts 0x0c0c0c. The AND then masks baseColor.
			if(fadeColor > 0xc3c3c3)
			{
				int j = (int)(0.24F * (float)i);
				fadeColor -= (j << 16 | j << 8 | j);
			}
			if(fadeColor < 0xc3c3c3)
				fadeColor = 0xc3c3c3;
			color = baseColor & fadeColor;
		}
	}

	protected final void updateFade(boolean flag, int i)
	{
		// A true flag picks a new random highlighted character and resets its colour.
		if(flag)
		{
			highlightIndex = Math.abs(Casino.random.nextInt() % length);
			currentColor = baseColor;
			fadeColor = 0xffffff;
			offsetX2 = 0;
			for(int j = 0; j < highlightIndex; j++)
				offsetX2 += charWidths[j];

			if((alignment & 1) != 0)
				offsetX2 = (offsetX2 - halfWidth) + (int)((float)charWidths[highlightIndex] / 2.0F);
		} else
		{
			if(fadeColor > 0xc3c3c3)
			{
				int k = (int)(0.24F * (float)i);
				fadeColor -= (k << 16 | k << 8 | k);
			}
			if(fadeColor < 0xc3c3c3)
				fadeColor = 0xc3c3c3;
			currentColor = baseColor & fadeColor;
		}
	}

	public final void onSelect()
	{
		baseColor = selectedColor;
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

	/**
	 * Always asks for the next call in 50.
	 */
	public final int update(int delta)
	{
		switch(GamePhase.currentState())
		{
		default:
			break;

		case 1: // '\001'
			if(GamePhase.justReset)
				dim();
			else
			if(itemId == GamePhase.entryIndex)
				fade(GamePhase.advanced, delta);
			else
				fade(false, delta);
			break;

		case 0: // '\0'
			if(GamePhase.justReset)
				dim();
			else
				updateFade(GamePhase.advanced, delta);
			break;

		case 2: // '\002'
			if(GamePhase.justReset)
				brighten();
			else
				fade(GamePhase.advanced, delta);
			break;

		case 3: // '\003'
			if(GamePhase.justReset)
				brighten();
			break;
		}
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

	public final void paint(javax.microedition.lcdui.Graphics g)
	{
		super.paint(g);
		// Only state 0 draws the single highlighted character over the text.
		if(GamePhase.currentState() == 0)
		{
			g.setColor(currentColor);
			g.drawString((new StringBuffer()).append("").append(chars[highlightIndex]).toString(), x + offsetX2, y, alignment);
		}
	}
}
