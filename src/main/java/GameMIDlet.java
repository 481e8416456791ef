/*
 * Runs a MIDlet frame loop over a list of Screen objects kept in ascending layer order. startApp
 * marks the state running, calls initGame, shows the canvas and starts a thread whose loop updates
 * each enabled object, applies queued additions and removals, repaints, and sleeps for the
 * shortest delay the objects asked for. appState is 0 before the first start, 2 while running, 1
 * after a pause and 3 once destroyed; each pause is folded into startTime so frameTime counts only
 * running time.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet implements Runnable {
	public static String version;
	public int frameDelta;
	public int lastFrameTime;

	private Display display;
	private GameCanvas gameCanvas;

	private boolean running;
	private boolean suspended;
	public int appState;
	private Vector gameObjects;
	private Vector pendingObjects;
	private boolean objectsChanged;
	private long startTime;
	private long pauseStart;
	private int frameTime;
	Thread gameThread;

	protected void initGame() {
		gameObjects = new Vector();
		pendingObjects = new Vector();
		objectsChanged = false;
	}

	protected final void releaseResources() {
		try {
			int i = gameObjects.size();
			do {
				if (--i < 0)
					break;
				Screen gameObject = (Screen) gameObjects.elementAt(i);
				gameObject.dispose();
			} while (true);
			gameObjects.removeAllElements();
			gameObjects = null;
			pendingObjects = null;
			objectsChanged = false;
		} catch (Exception e) {
		}
	}

	protected final GameCanvas createCanvas() {
		GameCanvas canvas = new GameCanvas(this);
		canvas.setFullScreenMode(true);
		return canvas;
	}

	protected synchronized void pauseGame() {
		// Only a running game pauses: each object gets onSuspend, then the pause start is stamped.
		if (appState != 2)
			return;
		if (gameObjects != null) {
			int i = gameObjects.size();
			for (int j = 0; j < i; j++) {
				Screen gameObject = (Screen) gameObjects.elementAt(j);
				gameObject.onSuspend();
			}

		}
		beginPause();
		appState = 1;
	}

	protected synchronized void resumeGame() {
		if (appState != 1)
			return;
		appState = 2;
		// endPause shifts startTime by the paused span. E.g. startTime 1000, paused at 5000,
		// resumed at 8000 gives 4000, so at 9000 frameTime is 5000.
		endPause();
		wakeGameThread();
	}

	protected void updateObjects() {
		if (gameObjects != null) {
			int i = gameObjects.size();
			for (int j = 0; j < i; j++) {
				Screen gameObject = (Screen) gameObjects.elementAt(j);
				gameObject.onResume();
			}

		}
	}

	public final void addObject(Screen gameObject) {
		// Queued, not inserted: the object is started and placed at the next
		// processPendingChanges.
		pendingObjects.addElement(gameObject);
		objectsChanged = true;
	}

	public final void markForRemoval(Screen gameObject) {
		gameObject.markedForRemoval = true;
		objectsChanged = true;
	}

	public final void wakeGameThread() {
		synchronized (gameCanvas) {
			if (!suspended) {
				try {
					gameThread.notify();
				} catch (IllegalMonitorStateException e) {
				}
				try {
					notifyAll();
				} catch (IllegalMonitorStateException e) {
				}
			}
		}
	}

	public final void requestStop() {
		try {
			// Ends the run loop after its current pass; suspended turns wakeGameThread into a
			// no-op.
			running = false;
			suspended = true;
		} catch (Exception e) {
		}
		return;
	}

	public GameMIDlet() {
		running = true;

		appState = 0;
		startTime = -1L;

		version = getAppProperty("MIDlet-Version");
		display = Display.getDisplay(this);

		gameCanvas = createCanvas();
	}

	protected final void startApp() throws MIDletStateChangeException {
		// initGame runs before processPendingChanges so screens queued there are started and
		// placed before the first frame; lastFrameTime keeps that frame's delta small.
		if (appState == 0) {
			appState = 2;
			initGame();
			startTime = System.currentTimeMillis();
			display.setCurrent(gameCanvas);
			processPendingChanges();
			lastFrameTime = (int) System.currentTimeMillis();

			gameThread = new Thread(this);
			gameThread.start();
		} else if (appState == 1)
			resumeGame();
	}

	public final synchronized void endPause() {
		if (pauseStart != 0L) {
			startTime += (int) (System.currentTimeMillis() - pauseStart);
			pauseStart = 0L;
		}
	}

	public final synchronized void beginPause() {
		if (pauseStart == 0L)
			pauseStart = System.currentTimeMillis();
	}

	protected final void pauseApp() {
		pauseGame();
	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if (appState != 3) {
			appState = 3;
			running = false;
			releaseResources();
		}
	}

	public final void run() {
		try {

			while (running) {
				int sleepTime;
				if (pauseStart == 0L) {
					frameTime = (int) (System.currentTimeMillis() - startTime);
					sleepTime = computeSleepTime();
				} else {
					sleepTime = Integer.MAX_VALUE;
				}

				try {
					// Integer.MAX_VALUE, from a pause or from no object asking for a delay,
					// becomes a zero-length sleep.
					if (Integer.MAX_VALUE == sleepTime)
						sleepTime = 0;
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			gameThread = null;
			destroyApp(false);
			notifyDestroyed();
		} catch (Throwable tr) {

			String msg = tr.toString();
			display.setCurrent(new Alert("Fatal error", msg, null, null));
			tr.printStackTrace();
		}
	}

	public final void resetFrameTimer() {
		lastFrameTime = (int) System.currentTimeMillis();
	}

	private final int computeSleepTime() {
		int sleepTime = Integer.MAX_VALUE;
		int currentTime = (int) System.currentTimeMillis();
		synchronized (gameCanvas) {
			// frameDelta is the time since the previous pass or the last resetFrameTimer.
			frameDelta = currentTime - lastFrameTime;
			lastFrameTime = currentTime;

			try {
				if (Screen.currentInput != null)
					Screen.currentInput.poll();
				int i = gameObjects.size();

				// Updates run in list order under the canvas lock, which the canvas's synchronized
				// key and paint handlers also take; the smallest returned delay wins. An exception
				// skips the rest of that pass.
				for (int j = 0; j < i && running; j++) {
					Screen gameObject = (Screen) gameObjects.elementAt(j);
					if (gameObject.updateEnabled) {
						int dt = gameObject.update(frameDelta);
						if (dt < sleepTime)
							sleepTime = dt;
					}
				}
			} catch (Exception e) {
			}

			if (running) {
				// Changed lists force sleepTime 1, which the floor below lifts to 50. E.g. delays
				// 200 and 80 with 30 ms of work sleep 50; a lone 120 sleeps 90.
				if (processPendingChanges())
					sleepTime = 1;
				int timeElapsed = (int) System.currentTimeMillis() - currentTime;
				// A frame lasts at least 50 ms, as the rendering took on a phone: the tables repeat a
				// held key once a frame and ask for the next frame at once.
				if (Integer.MAX_VALUE != sleepTime)
					if ((sleepTime -= timeElapsed) < 50)
						sleepTime = 50;
			}
		}

		if (running && appState == 2)
			try {
				gameCanvas.refresh();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		return sleepTime;
	}

	public final void paintObjects(Graphics g) {
		int i = gameObjects.size();
		for (int j = 0; j < i; j++) {
			Screen gameObj = (Screen) gameObjects.elementAt(j);
			if (gameObj.paintEnabled)
				gameObj.paint(g);
		}
	}

	public final boolean processPendingChanges() {
		boolean changed = false;
		if (objectsChanged) {
			int i = 0;
			objectsChanged = false;

			for (int j = gameObjects.size(); i < j;) {
				Screen gameObj = (Screen) gameObjects.elementAt(i);
				// On removal the index stays put and the bound shrinks, so no element is skipped.
				if (gameObj.markedForRemoval) {
					gameObjects.removeElementAt(i);
					gameObj.dispose();
					j--;
					changed = true;
				} else {

					i++;
				}
			}

			int loopCount = null != pendingObjects ? pendingObjects.size() : 0;
			for (i = 0; i < loopCount; i++) {
				Screen pendingObj = (Screen) pendingObjects.elementAt(i);
				// keep the list ordered by layer
				int k = 0;
				int objCount = gameObjects.size();
				// Inserts before the first object whose layer is not lower. E.g. layers 1, 5, 10
				// plus a new 5 gives 1, new 5, 5, 10.
				for (; k < objCount; k++) {
					Screen gameObj = (Screen) gameObjects.elementAt(k);
					if (gameObj.layer < pendingObj.layer)
						continue;
					break;
				}

				pendingObj.start(this);
				gameObjects.insertElementAt(pendingObj, k);
				changed = true;
			}

			if (null != pendingObjects)
				pendingObjects.removeAllElements();
			// Restarting the frame clock keeps the time spent starting objects out of the next
			// frameDelta.
			resetFrameTimer();
		}
		int objCount = null != gameObjects ? gameObjects.size() : 0;
		// Runs on every call, list changes or not, from last object to first; any object reporting
		// a change makes the result true.
		do {
			if (--objCount < 0)
				break;
			Screen gameObject = (Screen) gameObjects.elementAt(objCount);
			if (gameObject.applyChanges(frameTime))
				changed = true;
		} while (true);
		return changed;
	}

}
