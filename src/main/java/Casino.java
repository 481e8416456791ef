/*
 * Runs the casino game on top of GameMIDlet's frame loop. initGame loads the localizer and
 * settings, builds the shared sound players and queues the intro. The public methods then bring
 * the page screen, lobby and overlay in with addObject, show or hide them through their enable
 * flags, and drop them with markForRemoval, so each change lands at the loop's next pending-change
 * pass. Pausing cancels the timer and closes the sound players, and resuming from a pause brings
 * up a shared resume prompt.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Display;

public class Casino extends GameMIDlet {
	/**
	 * Set by the constructor to the last Casino created, so static code can reach the running
	 * game.
	 */
	public static Casino instance = null;

	public static final String[] suitModelFiles = {
		"heart_opacity.m3g",
		"diamond_opaq.m3g",
		"spade_opacity.m3g",
		"club_opacity.m3g"
	};

	public static final String[] cardImageFiles = {
		"card_bronze_peq.png",
		"card_plata_peq.png",
		"card_gold_peq.png",
		"card_platinum_peq.png"
	};

	protected IntroScreen intro;
	public GamePhase pageScreen;
	protected MainScreen lobbyScreen;
	protected InterfaceScreen overlayScreen;

	public static Random random = new Random();

	// music
	public static SoundPlayer currentMusic;
	public static SoundPlayer introMusic;
	public static SoundPlayer stingMusic;
	public static SoundPlayer winMusic;
	public static SoundPlayer wahWahMusic;
	public static SoundPlayer winPokerMusic;
	public static SoundPlayer chipMusic;
	public static SoundPlayer reel1Music;
	public static SoundPlayer reel2Music;
	public static SoundPlayer reel3Music;
	public static SoundPlayer spinMusic;
	public static SoundPlayer holdMusic;
	public static SoundPlayer pokerFirstDealMusic;
	public static SoundPlayer membershipMusic;
	public static SoundPlayer darkMusic;
	public static SoundPlayer loseMusic;

	/**
	 * True only when Settings.alphaEnabled is set and the display reports more than two alpha
	 * levels; decided once in initGame.
	 */
	public static boolean alphaSupported;


	Timer timer = null;
	/**
	 * Built on the first resume from a pause and reused on every later one.
	 */
	MessageScreen resumePrompt = null;

	public Casino() {
		instance = this;
	}

	protected final void initGame() {
		Screen.setCurrent(InGameHud.ackKeys);

		// The base call creates the object lists, so it must come before showIntro, whose
		// addObject appends to the pending list.
		super.initGame();

		Localizer.load("/", "en");
		
		SettingsStore.init();
		GameFlow.setGame(this);

		if(Settings.alphaEnabled)
			alphaSupported = (Display.getDisplay(this).numAlphaLevels() > 2);
		else
			alphaSupported = false;
		
		SoundPlayer.initialize(Display.getDisplay(this), SettingsStore.getSoundLevel());
		introMusic = new SoundPlayer("intro.mid", 1);
		stingMusic = new SoundPlayer("sting.mid", 1);
		winMusic = new SoundPlayer("win.mid", 1);
		winPokerMusic = new SoundPlayer("winpoker.mid", 1);
		loseMusic =  new SoundPlayer("lose.mid", 1);
		wahWahMusic = new SoundPlayer("wahwah.mid", 1);
		chipMusic = new SoundPlayer("chip.mid", 1);
		reel1Music = new SoundPlayer("reel1.mid", 1);
		reel2Music = new SoundPlayer("reel2.mid", 1);
		reel3Music = new SoundPlayer("reel3.mid", 1);
		spinMusic = new SoundPlayer("spin.mid", 1);
		holdMusic = new SoundPlayer("hold.mid", 1);
		pokerFirstDealMusic = new SoundPlayer("pokerfirstdeal.mid", 1);
		membershipMusic = new SoundPlayer("membership.mid", 1);
		darkMusic = new SoundPlayer("dark.mid", 1);

		showIntro();
	}

	public final void showIntro() {
		intro = new IntroScreen(1, this);
		addObject(intro);
	}

	/**
	 * Builds the page screen with its overlay on the first call; later calls only open the given
	 * page on it and ignore screenId. E.g. showPage(2, 3) then showPage(4, 1) builds a screen for
	 * 2 at page 3, then opens page 1. If the constructor throws IOException, null is returned.
	 */
	public final GamePhase showPage(int screenId, int page) {
		if (pageScreen == null) {
			try {
				pageScreen = new GamePhase(5, this, screenId, page);
				addObject(pageScreen);
				addOverlay();
			} catch (IOException ex) {
			}
		} else
			pageScreen.openPage(page);
		return pageScreen;
	}

	/**
	 * Always builds a fresh page screen at screen 0, page 0 and a fresh overlay, replacing the
	 * fields; an IOException leaves both unchanged.
	 */
	public final void openPageScreen() {
		try {
			pageScreen = new GamePhase(5, this, 0, 0);
			addObject(pageScreen);
			addOverlay();
			return;
		} catch (IOException ex) {
			return;
		}
	}

	public final void showPageScreen() {
		pageScreen.enableAll();
		Screen.currentInput.reset();
	}

	public final void hidePageScreen() {
		pageScreen.pause();
	}

	public final void showLobby() {
		lobbyScreen = new MainScreen(1, this);
		addObject(lobbyScreen);
		// Queued and then deactivated at once; activateLobby or restartLobby turns it on later.
		deactivateLobby();
		GameFlow.setView(lobbyScreen);
	}

	public final void restartLobby() {
		activateLobby();
		lobbyScreen.resetTimers();
	}

	public final void activateLobby() {
		lobbyScreen.activate();
	}

	public final void deactivateLobby() {
		lobbyScreen.deactivate();
	}

	public final void openInGameMenu() {
		if(lobbyScreen.openInGameMenu())
			overlayScreen.pendingAction = overlayScreen.getSoftKey(-2).state;
	}

	public final void addOverlay() {
		overlayScreen = new InterfaceScreen(5, 1, 0);
		// Hidden before it is queued, so the overlay joins the list inactive and stays so until
		// openOverlay.
		hideOverlay();
		addObject(overlayScreen);
	}

	public final void openOverlay(int page) {
		overlayScreen.inputEnabled = true;
		overlayScreen.paintEnabled = true;
		overlayScreen.updateEnabled = true;
		overlayScreen.clockEnabled = true;
		Screen.currentInput.reset();
		overlayScreen.openPage(page);
	}

	public final void hideOverlay() {
		overlayScreen.inputEnabled = false;
		overlayScreen.paintEnabled = false;
		overlayScreen.updateEnabled = false;
		overlayScreen.clockEnabled = false;
	}

	public final void closePageScreen() {
		if(pageScreen != null) {
			pageScreen.stop();
			pageScreen = null;
		}
	}

	public final void showGameOver() {
		closePageScreen();
		deactivateLobby();
		// Both are only flagged; the base loop removes and disposes them at its next
		// pending-change pass, after the new intro is queued.
		markForRemoval(overlayScreen);
		markForRemoval(lobbyScreen);
		showIntro();
	}

	protected final synchronized void pauseGame() {
		super.pauseGame();

		// super.pauseGame acts only when appState is 2, but the timer cancel and the closes below
		// run on every call.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (introMusic != null) {
			introMusic.close();
		}
		if (stingMusic != null) {
			stingMusic.close();
		}
		if (winMusic != null) {
			winMusic.close();
		}
		if (loseMusic != null) {
			loseMusic.close();
		}
		if (chipMusic != null) {
			chipMusic.close();
		}
		if (reel1Music != null) {
			reel1Music.close();
		}
		if (reel2Music != null) {
			reel2Music.close();
		}
		if (reel3Music != null) {
			reel3Music.close();
		}
		if (spinMusic != null) {
			spinMusic.close();
		}
		if (holdMusic != null) {
			holdMusic.close();
		}
		if (darkMusic != null) {
			darkMusic.close();
		}
		if (pokerFirstDealMusic != null) {
			pokerFirstDealMusic.close();
		}
		if (membershipMusic != null) {
			membershipMusic.close();
		}
		if(currentMusic != null)
			currentMusic.close();
	}

	protected final synchronized void resumeGame() {
		// Checked before super.resumeGame, which moves appState from 1 to 2; the prompt is queued
		// once and re-enabled on each resume.
		if (appState == 1) {
			if (resumePrompt == null) {
				resumePrompt = new MessageScreen(10, this);
				addObject(resumePrompt);
			}

			resumePrompt.onResume();

			resumePrompt.paintEnabled = true;
			resumePrompt.updateEnabled = true;
		}

		super.resumeGame();

	}

	protected final void updateObjects() {
		super.updateObjects();

		// The base call runs onResume on each object; resetFrameTimer then makes the next delta
		// count from now, and e.g. a stored frameDelta of 350 is cut to 100.
		resetFrameTimer();
		// cap the frame delta after a long pause
		if (frameDelta > 100)
			frameDelta = 100;
	}

	/**
	 * Matches with ==, so only the same String instance as these literals, such as a shared
	 * constant, plays a sound; any other name, null included, plays nothing.
	 */
	public final static void playMusic(String music)
	{
		if(music == "intro.mid")
			introMusic.play();
		if(music == "sting.mid")
			stingMusic.play();
		if(music == "win.mid")
			winMusic.play();
		if(music == "winpoker.mid")
			winPokerMusic.play();
		if(music == "lose.mid")
			loseMusic.play();
		if(music == "chip.mid")
			chipMusic.play();
		if(music == "pokerfirstdeal.mid")
			pokerFirstDealMusic.play();
		if(music == "hold.mid")
			holdMusic.play();
		if(music == "reel1.mid")
			reel1Music.play();
		if(music == "reel2.mid")
			reel2Music.play();
		if(music == "reel3.mid")
			reel3Music.play();
		if(music == "spin.mid")
			spinMusic.play();
		if(music == "dark.mid")
			darkMusic.play();
		if(music == "wahwah.mid")
			wahWahMusic.play();
		if(music == "membership.mid")
			membershipMusic.play();
	}

	public final static void playClip(SoundPlayer music)
	{	
		music.play();
	}
}
