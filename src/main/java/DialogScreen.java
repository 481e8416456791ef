import javax.microedition.lcdui.Font;

public final class DialogScreen extends InterfaceScreen
{
	private ImageLabel topLabel;
	private PagedText messageBox;
	private ImageLabel midLabel;
	private ImageLabel bottomLabel;
	private Label inputBox;
	private Tooltip textField;
	/**
	 * 0 means hidden, 1 means message shown, 2 means waiting with the message hidden.
	 */
	private int phase;
	private int phaseTimer;
	public int boxHeight;
	private boolean openedOnce;
	private boolean introPending;

	private void setLabelsVisible(boolean flag)
	{
		// Item 1 is selected before the labels change visibility.
		panel.select(1);
		topLabel.visible = flag;
		midLabel.visible = flag;
		bottomLabel.visible = flag;
	}

	public DialogScreen()
	{
		super(8, 0, 19);
		boxHeight = 0;
		openedOnce = true;
		introPending = true;
		// Item order is fixed by the screen layout: 0 is the message, 1 to 3 are labels, 4 is the
		// tooltip.
		ItemList uilist = panel;
		messageBox = (PagedText)uilist.getItem(0);
		topLabel = (ImageLabel)uilist.getItem(1);
		midLabel = (ImageLabel)uilist.getItem(2);
		bottomLabel = (ImageLabel)uilist.getItem(3);
		topLabel.setSelectedColor(0xffffff);
		midLabel.setSelectedColor(0xffffff);
		textField = (Tooltip)panel.getItem(4);
		textField.visible = false;
		inputBox = uilist.owner.getSoftKey(-1);
		phase = 0;
		phaseTimer = 0;
	}

	public final void showPrompt(int i)
	{
		if(i == 0)
		{
			// The first prompt of kind 0 shows the message; later ones go straight to waiting.
			phase = openedOnce ? 1 : 2;
			openedOnce = false;
		} else
		{
			phase = 2;
		}
		phaseTimer = 0;
		showLabel(70);
		if(phase == 2)
			startWaiting();
		// Positive kinds replace the message with soft key text, which overrides the showLabel
		// call above.
		if(i > 0)
		{
			inputBox.setText(Localizer.get(49));
			messageBox.visible = false;
		} else
		{
			inputBox.setText("");
		}
		setLabelsVisible(false);
	}

	public final void setInputEnabled(boolean flag)
	{
		inputBox.visible = flag;
	}

	public final void showIntro()
	{
		showLabel(71);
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

	public final void clearInput()
	{
		inputBox.setText(Localizer.get(46));
	}

	public final void setTextVisible(boolean flag)
	{
		textField.visible = flag;
	}

	public final void showText(String s)
	{
		// An empty string only hides the field.
		boolean flag = s.length() > 0;
		textField.visible = flag;
		if(flag)
		{
			if(Settings.musicOn && Settings.sfxOn)
				textField.font = Settings.titleFont;
			textField.setText(Localizer.get(82));
			textField.replacePlaceholder(s);
			clampTextPosition();
		}
	}

	public final void showNumber(int i)
	{
		textField.setText(Localizer.get(83));
		textField.replacePlaceholder((new StringBuffer()).append("").append(i).toString());
	}

	public final void placeText(int i, int j)
	{
		Font font = textField.getFont();
		textField.visible = true;
		textField.setX(i);
		textField.setY((j - font.getHeight()) - 20);
		clampTextPosition();
	}

	// Keeps the centred text inside the 176 pixel wide screen
	private void clampTextPosition()
	{
		int i = textField.x;
		int j = textField.getWidth();
		if(i + j / 2 > 176)
			textField.setX(176 - j / 2);
		else
		if(i - j / 2 < 0)
			textField.setX(j / 2);
	}

	public final void showLabel(int i)
	{
		messageBox.visible = true;
		messageBox.setText(Localizer.get(i));
	}

	public final void setMessage(String s)
	{
		messageBox.replacePlaceholder(s);
	}

	public final void setMessageLines(String as[])
	{
		messageBox.replacePlaceholders(as);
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

	public final int update(int i)
	{
		if(visible)
		{
			// Phase 1 lasts 4000 ms and phase 2 lasts 8000 ms, so the message shows 4 s out of
			// every 12 s. The timer is checked before it is advanced.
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
			phaseTimer += i;
			return super.update(i);
		} else
		{
			return 0x7fffffff;
		}
	}
}
