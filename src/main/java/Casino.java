import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Display;

public class Casino extends GameMIDlet {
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

	protected MainMenu mainMenu;
	public GameScreen gameScreen;
	protected LobbyScreen lobbyScreen;
	protected OverlayScreen overlayScreen;

	public static Random random = new Random();

	// music
	public static SoundClip currentMusic;
	public static SoundClip introMusic;
	public static SoundClip stingMusic;
	public static SoundClip winMusic;
	public static SoundClip wahWahMusic;
	public static SoundClip winPokerMusic;
	public static SoundClip chipMusic;
	public static SoundClip reel1Music;
	public static SoundClip reel2Music;
	public static SoundClip reel3Music;
	public static SoundClip spinMusic;
	public static SoundClip holdMusic;
	public static SoundClip pokerFirstDealMusic;
	public static SoundClip membershipMusic;
	public static SoundClip darkMusic;
	public static SoundClip loseMusic;

	public static boolean alphaSupported;


	Timer timer = null;
	ResumeScreen pokerScreen = null;

	public Casino() {
		instance = this;
	}

	protected final void initLists() {
		GameObject.setKeys(KeyStates.alternateState);

		super.initLists();

		TextResources.load("/", "en");
		
		Settings.init();
		ScreenManager.setGame(this);

		if(DeviceConfig.alphaEnabled)
			alphaSupported = (Display.getDisplay(this).numAlphaLevels() > 2);
		else
			alphaSupported = false;
		
		SoundClip.initialize(Display.getDisplay(this), Settings.getSoundLevel());
		introMusic = new SoundClip("intro.mid", 1);
		stingMusic = new SoundClip("sting.mid", 1);
		winMusic = new SoundClip("win.mid", 1);
		winPokerMusic = new SoundClip("winpoker.mid", 1);
		loseMusic =  new SoundClip("lose.mid", 1);
		wahWahMusic = new SoundClip("wahwah.mid", 1);
		chipMusic = new SoundClip("chip.mid", 1);
		reel1Music = new SoundClip("reel1.mid", 1);
		reel2Music = new SoundClip("reel2.mid", 1);
		reel3Music = new SoundClip("reel3.mid", 1);
		spinMusic = new SoundClip("spin.mid", 1);
		holdMusic = new SoundClip("hold.mid", 1);
		pokerFirstDealMusic = new SoundClip("pokerfirstdeal.mid", 1);
		membershipMusic = new SoundClip("membership.mid", 1);
		darkMusic = new SoundClip("dark.mid", 1);

		showMainMenu();
	}

	public final void showMainMenu() {
		mainMenu = new MainMenu(1, this);
		addObject(mainMenu);
	}

	public final GameScreen showGame(int orMenuItem, int game) {
		if (gameScreen == null) {
			try {
				gameScreen = new GameScreen(5, this, orMenuItem, game);
				addObject(gameScreen);
				showOverlay();
			} catch (IOException ex) {
			}
		} else
			gameScreen.setStage(game);
		return gameScreen;
	}

	public final void startGame() {
		try {
			gameScreen = new GameScreen(5, this, 0, 0);
			addObject(gameScreen);
			showOverlay();
			return;
		} catch (IOException ex) {
			return;
		}
	}

	public final void hideGame() {
		gameScreen.enableAll();
		GameObject.keys.reset();
	}

	public final void suspendGame() {
		gameScreen.pause();
	}

	public final void showLobby() {
		lobbyScreen = new LobbyScreen(1, this);
		addObject(lobbyScreen);
		closeLobby();
		ScreenManager.setView(lobbyScreen);
	}

	public final void hideLobby() {
		stopLobby();
		lobbyScreen.resetTimers();
	}

	public final void stopLobby() {
		lobbyScreen.activate();
	}

	public final void closeLobby() {
		lobbyScreen.clearFlags();
	}

	public final void syncLobbyState() {
		if(lobbyScreen.finishScene())
			overlayScreen.pendingAction = overlayScreen.getSoftKey(-2).action;
	}

	public final void showOverlay() {
		overlayScreen = new OverlayScreen(5, 1, 0);
		resetOverlayFlags();
		addObject(overlayScreen);
	}

	public final void enableOverlay(int notifySuspend) {
		OverlayScreen overlay = overlayScreen;
		overlay.pinned = true;
		overlay.visible = true;
		overlay.active = true;
		overlay.focusable = true;
		GameObject.keys.reset();
		overlayScreen.openPage(notifySuspend);
	}

	public final void resetOverlayFlags() {
		OverlayScreen overlay = overlayScreen;
		overlay.pinned = false;
		overlay.visible = false;
		overlay.active = false;
		overlay.focusable = false;
	}

	public final void closeGame() {
		if(gameScreen != null) {
			gameScreen.stop();
			gameScreen = null;
		}
	}

	protected final synchronized void pauseGame() {
		super.pauseGame();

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
		if (appState == 1) {
			if (pokerScreen == null) {
				pokerScreen = new ResumeScreen(10, this);
				addObject(pokerScreen);
			}

			pokerScreen.onResume();

			pokerScreen.visible = true;
			pokerScreen.active = true;
		}

		super.resumeGame();

	}

	protected final void updateObjects() {
		super.updateObjects();

		resetFrameTimer();
		// cap the frame delta after a long pause
		if (frameDelta > 100)
			frameDelta = 100;
	}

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

	public final static void playClip(SoundClip music)
	{	
		music.play();
	}
}
