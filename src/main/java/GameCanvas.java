/*
 * Connects the platform Canvas to the game: painting goes to paintObjects, key presses and
 * releases go to Screen.currentInput, presses also wake the game thread, and showing or hiding the
 * canvas resumes or pauses the game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
	private GameMIDlet game;

	public GameCanvas(GameMIDlet parent)
	{
		game = parent;
	}

	final void refresh()
	{
		// Painting happens only while shown, and serviceRepaints finishes it before the method
		// returns.
		if(isShown())
		{
			repaint();
			serviceRepaints();
		}
	}

	protected final synchronized void paint(Graphics g)
	{
		game.paintObjects(g);
	}

	protected final synchronized void keyPressed(int keyCode)
	{
		if(Screen.currentInput != null)
		{
			Screen.currentInput.onKeyPressed(this, keyCode);
			game.wakeGameThread();
		}
	}

	protected final synchronized void keyReleased(int keyCode)
	{
		if(Screen.currentInput != null)
		{
			Screen.currentInput.onKeyReleased(this, keyCode);
		}
	}

	protected final synchronized void pointerPressed(int x, int y)
	{
		if(Screen.currentInput != null)
		{
			game.wakeGameThread();
		}
	}

	protected final synchronized void pointerDragged(int x, int y)
	{

	}

	protected final synchronized void pointerReleased(int x, int y)
	{

	}

	protected final void showNotify()
	{
		game.resumeGame();
	}

	protected final void hideNotify()
	{
		game.pauseGame();
	}	
}
