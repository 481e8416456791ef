/*
 * Drives a dialog panel holding a paged message box, three image labels, a tooltip text field and
 * the owner's soft key. The message blinks by phase: phase 1 shows it and phase 2 hides it, and
 * update swaps them after 4000 and 8000 ms of summed delta, while phase 0 leaves it alone.
 * showPrompt and showIntro choose the starting phase, and the text methods fill and place the
 * tooltip.
 */
import javax.microedition.lcdui.Font;

public final class DialogScreen extends InterfaceScreen
{
	private ImageLabel topLabel;
	private PagedText messageBox;
	private ImageLabel midLabel;
	private ImageLabel bottomLabel;
	private Label softKeyLabel;
	private Tooltip textField;
	private int phase;
	private int phaseTimer;
	public int boxHeight;
	private boolean openedOnce;
	private boolean introPending;

	/**
	 * Selects from panel item 1 before hiding the labels, so focus moves to the first focusable
	 * item from there.
	 */
	private void setLabelsVisible(boolean visible)
	{
		panel.select(1);
		topLabel.visible = visible;
		midLabel.visible = visible;
		bottomLabel.visible = visible;
	}

	public DialogScreen()
	{
		super(8, 0, 19);
		boxHeight = 0;
		openedOnce = true;
		introPending = true;
		messageBox = (PagedText)panel.getItem(0);
		topLabel = (ImageLabel)panel.getItem(1);
		midLabel = (ImageLabel)panel.getItem(2);
		bottomLabel = (ImageLabel)panel.getItem(3);
		topLabel.setSelectedColor(0xffffff);
		midLabel.setSelectedColor(0xffffff);
		textField = (Tooltip)panel.getItem(4);
		textField.visible = false;
		softKeyLabel = panel.owner.getSoftKey(-1);
		phase = 0;
		phaseTimer = 0;
	}

	public final void showPrompt(int kind)
	{
		if(kind == 0)
		{
			// Kind 0 shows the message at once only on its first call, while every later call and
			// every other kind starts in the hidden waiting phase.
			phase = openedOnce ? 1 : 2;
			openedOnce = false;
		} else
		{
			phase = 2;
		}
		phaseTimer = 0;
		showMessage(70);
		if(phase == 2)
			startWaiting();
		// Positive kinds replace the message with soft key text, which overrides the showMessage
		// call above.
		if(kind > 0)
		{
			softKeyLabel.setText(Localizer.get(49));
			messageBox.visible = false;
		} else
		{
			softKeyLabel.setText("");
		}
		setLabelsVisible(false);
	}

	public final void setSoftKeyVisible(boolean visible)
	{
		softKeyLabel.visible = visible;
	}

	public final void showIntro()
	{
		showMessage(71);
		if(introPending)
		{
			phase = 1;
			introPending = false;
		} else
		{
			startWaiting();
		}
		phaseTimer = 0;
	}

	public final void showSkipLabel()
	{
		softKeyLabel.setText(Localizer.get(46));
	}

	public final void setTextVisible(boolean visible)
	{
		textField.visible = visible;
	}

	public final void showText(String text)
	{
		boolean visible = text.length() > 0;
		textField.visible = visible;
		if(visible)
		{
			if(Settings.musicOn && Settings.sfxOn)
				textField.font = Settings.titleFont;
			textField.setText(Localizer.get(82));
			textField.replacePlaceholder(text);
			clampTextPosition();
		}
	}

	public final void showNumber(int number)
	{
		textField.setText(Localizer.get(83));
		textField.replacePlaceholder("" + number);
	}

	public final void placeText(int x, int y)
	{
		Font font = textField.getFont();
		textField.visible = true;
		textField.setX(x);
		// Puts the text's bottom 20 pixels above y, while clampTextPosition treats x as the text's
		// centre.
		textField.setY((y - font.getHeight()) - 20);
		clampTextPosition();
	}

	// Keeps the centred text inside the 176 pixel wide screen
	private void clampTextPosition()
	{
		int x = textField.x;
		int width = textField.getWidth();
		// With a width of 60 and x at 160, the right edge at 190 passes 176, so x becomes 146.
		if(x + width / 2 > 176)
			textField.setX(176 - width / 2);
		else
		if(x - width / 2 < 0)
			textField.setX(width / 2);
	}

	public final void showMessage(int key)
	{
		messageBox.visible = true;
		messageBox.setText(Localizer.get(key));
	}

	public final void setMessage(String text)
	{
		messageBox.replacePlaceholder(text);
	}

	public final void setMessageLines(String[] texts)
	{
		messageBox.replacePlaceholders(texts);
	}

	public final void hideMessage()
	{
		setLabelsVisible(false);
		messageBox.visible = false;
		phase = 0;
	}

	public final void startWaiting()
	{
		messageBox.visible = false;
		phase = 2;
		phaseTimer = 0;
	}

	public final int update(int delta)
	{
		if(visible)
		{
			// The timer is checked before delta is added and is reset on each switch, so the
			// message shows for about 4 s and stays hidden for about 8 s.
			if(phase == 1 && phaseTimer > 4000)
				startWaiting();
			else
			if(phase == 2 && phaseTimer > 8000)
			{
				messageBox.visible = true;
				phase = 1;
				phaseTimer = 0;
			}
			if(Settings.arrowCursor)
				boxHeight = textField.y + 18;
			phaseTimer += delta;
			return super.update(delta);
		} else
		{
			// A hidden dialog returns the largest delay, which never lowers the minimum that
			// ItemList.update keeps.
			return Integer.MAX_VALUE;
		}
	}
}
