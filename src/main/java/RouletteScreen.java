/*
 * Runs one roulette table screen over a loaded M3G world, from placing chips on the betting board
 * to spinning the wheel and paying out. The constructor loads the scene and computes the spot
 * positions, then resetTable and startNewBet enter state 1. tickTimer dispatches on phase. State 1
 * (handleBettingInput) moves the cursor and picks numbers, state 2 (handleChipInput) sets the
 * amount and commits it, and startSpin leads through state 4 (fast spin), state 5 (slow spin),
 * state 6 (payout) and state 7 (result blink) back to resetTable. placedBets and chipGroups are
 * parallel Vectors indexed together, and paint picks the camera viewport by phase.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * phase, stake, keys, ackKeys, casino and menuOpen are not declared in this class and are used as
 * inherited state; the phase values set here are 1, 2, 4, 5, 6 and 7.
 */
final class RouletteScreen extends InGameHud
{
	/**
	 * There are 38 entries, indexed by winningNumber 0..37, where 37 is shown as "00". startSpin
	 * multiplies the entry by 9.47368 to get targetAngle; for example winningNumber 0 reads -19,
	 * giving about -180.0, and startSlowSpin turns the track by that plus 90.
	 */
	private static final int[] wheelSequence = {
		-19, -1, 18, -5, 14, -9, 10, -13, 6, -17, 2, -14, 5, -2, 17, -6, 13, -10, 9, 7,
		-12, 11, -8, 15, -4, 3, -16, 1, -18, 4, -15, 8, -11, 12, -7, 16, -3, 0 };

	/**
	 * True only until the first resetTable centres the cursor; later rounds start from
	 * savedCursorX/Y, which handleBettingInput records at each chip placement.
	 */
	private boolean firstEntry = true;
	private float savedCursorX, savedCursorY;
	/**
	 * currentChipValue is the pending chip's amount, winningNumber is 0..37 from startSpin, and
	 * stateTime sums tick deltas since the last setState.
	 */
	private int currentChipValue, winningNumber, stateTime;

	private DialogScreen hud;
	private Random random;
	/**
	 * Element j of chipGroups is the chip Group drawn for bet j, so both Vectors must gain and
	 * lose elements at the same index. Each bet Vector holds its Integer numbers followed by the
	 * staked amount as its last element.
	 */
	private Vector placedBets, chipGroups;
	/**
	 * Holds 50 x,y pairs in board space. Indexes 0..37 are the numbers (37 is "00"), 38..40 the
	 * dozens, 41..46 the bottom-row bets and 47..49 the columns, matching the selectedSpot values
	 * set by updateSelectedNumbers.
	 */
	private float[] spotPositions;
	/**
	 * Rebuilt as a new Vector by each updateSelectedNumbers. placeBet appends the amount and
	 * stores this same Vector in placedBets, so a new one must be built before the next selection.
	 */
	private Vector selectedNumbers;
	private float cameraShift; // camera shift while the result is shown

	/**
	 * selectedSpot indexes the pairs in spotPositions; scrollX is the board view's horizontal
	 * pixel offset, changed only by handleBettingInput and clamped there while scrolling.
	 */
	private int selectedSpot, scrollX;
	/**
	 * moveStep starts at 0.05, grows by 0.05 per moving tick while below 0.4, and drops back when
	 * no direction is held. trackAngle totals every track rotation so resetWheel can reverse it.
	 */
	private float cursorX, cursorY, moveStep, wheelAngle, targetAngle, trackAngle;

	/**
	 * Set when up or down changes the amount, so the next tick without a key redraws the preview
	 * once through showBetPreview.
	 */
	private boolean chipChanged = false;
	
	/**
	 * Board bounds are filled by measureTable. tableZ is the chip template's z and is used for
	 * every chip and for the cursor.
	 */
	private float boardX, boardY, boardWidth, boardHeight, tableZ;
	
	private World world;
	private Group cursorGroup, chipTemplate, chipGroup, wheelRotationGroup, wheelBaseGroup, wheelGroup, wheelTrackGroup, ballGroup, ballTrackGroup;
	private Camera boardCamera, wheelCamera, resultCamera;

	/**
	 * Set in loadScene from the camera parents' XRender/YRender values scaled by 11/15 and 32/46.
	 * paint uses them for viewports, and the input and overlay code uses them to turn projected
	 * fractions into pixels.
	 */
	private int boardViewWidth, boardViewHeight, wheelViewWidth, wheelViewHeight;
	
	private Image arrowImage;
	/**
	 * When Settings.arrowCursor is set, paintOverlay draws arrowImage while this is true, in place
	 * of the 3D cursor group.
	 */
	public boolean arrowVisible;
	
	private HeadsScene scene;
	
	/**
	 * Lists 18 numbers. isRedNumber searches it, and the black bet takes every number from 1 to 36
	 * that is not listed here.
	 */
	private static int[] redNumbers = {
		1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36 };
	
	public RouletteScreen(Casino game, HeadsScene headsScene)
	{
		super(game);

		// arrowImage stays null unless Settings.arrowCursor is set, and paintOverlay checks it
		// before drawing.
		arrowImage = null;
		arrowVisible = false;

		scene = headsScene;
		hud = new DialogScreen();

		random = new Random();
		placedBets = new Vector();
		chipGroups = new Vector();

		if (Settings.arrowCursor)
			arrowImage = (Image) ResourceCache.load("arrow.png");

		// loadScene fills the groups, cameras and board bounds that every later call here reads,
		// so it must stay first.
		loadScene();

		setBoardVisible(false);
		scene.setGroupVisibility(true);
		
		// Spot positions are built from boardX, boardY, boardWidth and boardHeight, which
		// measureTable set inside loadScene.
		computeSpotPositions();

		resetTable();
		
		this.casino.openOverlay(6);
	}

	/**
	 * colUnit is half of one of the board's 15 columns. rowUnit is half a number row (0.2222222 of
	 * the height), and smallRowUnit is half of one of the two lower rows (0.1666666). A column k
	 * therefore centres at (2k+1)·colUnit.
	 */
	private void computeSpotPositions()
	{
		float colUnit = (boardWidth / 15F) / 2F;
		float rowUnit = (boardHeight * 0.2222222F) / 2F;
		float smallRowUnit = (boardHeight * 0.1666666F) / 2F;
		spotPositions = new float[100];

		// Pair i lives at [2i] and [2i+1]; every case fills both before the shared board-origin
		// shift below.
		for (int i = 0; i < 50; i++)
		{
			switch (i)
			{
			case 0:
				spotPositions[i * 2] = colUnit;
				spotPositions[i * 2 + 1] = rowUnit * 5F;
				break;

			case 37:
				spotPositions[i * 2] = colUnit;
				spotPositions[i * 2 + 1] = rowUnit * 3F / 2F;
				break;

			// The dozens sit in the first lower row, centred on 4-column spans starting after the
			// 2·colUnit zero strip and 8·colUnit apart.
			case 38:
				spotPositions[i * 2] = colUnit * 2F + colUnit * 4F;
				spotPositions[i * 2 + 1] = rowUnit * 6F + smallRowUnit;
				break;

			case 39:
				spotPositions[i * 2] = colUnit * 2F + colUnit * 8F + colUnit * 4F;
				spotPositions[i * 2 + 1] = rowUnit * 6F + smallRowUnit;
				break;

			case 40:
				spotPositions[i * 2] = colUnit * 2F + colUnit * 8F * 2F + colUnit * 4F;
				spotPositions[i * 2 + 1] = rowUnit * 6F + smallRowUnit;
				break;

			// The six bottom-row bets centre on 2-column spans, 4·colUnit apart, in the second
			// lower row.
			case 41:
				spotPositions[i * 2] = colUnit * 2F + colUnit * 2F;
				spotPositions[i * 2 + 1] = rowUnit * 6F + smallRowUnit * 3F;
				break;

			case 42:
				spotPositions[i * 2] = colUnit * 2F + colUnit * 4F + colUnit * 2F;
				spotPositions[i * 2 + 1] = rowUnit * 6F + smallRowUnit * 3F;
				break;

			case 43:
				spotPositions[i * 2] = colUnit * 2F + colUnit * 4F * 2F + colUnit * 2F;
				spotPositions[i * 2 + 1] = rowUnit * 6F + smallRowUnit * 3F;
				break;

			case 44:
				spotPositions[i * 2] = colUnit * 2F + colUnit * 4F * 3F + colUnit * 2F;
				spotPositions[i * 2 + 1] = rowUnit * 6F + smallRowUnit * 3F;
				break;

			case 45:
				spotPositions[i * 2] = colUnit * 2F + colUnit * 4F * 4F + colUnit * 2F;
				spotPositions[i * 2 + 1] = rowUnit * 6F + smallRowUnit * 3F;
				break;

			case 46:
				spotPositions[i * 2] = colUnit * 2F + colUnit * 4F * 5F + colUnit * 2F;
				spotPositions[i * 2 + 1] = rowUnit * 6F + smallRowUnit * 3F;
				break;

			// The column bets sit one column in from the board's right edge, one per number row.
			case 47:
				spotPositions[i * 2] = boardWidth - colUnit * 2F;
				spotPositions[i * 2 + 1] = rowUnit;
				break;

			case 48:
				spotPositions[i * 2] = boardWidth - colUnit * 2F;
				spotPositions[i * 2 + 1] = rowUnit * 3F;
				break;

			case 49:
				spotPositions[i * 2] = boardWidth - colUnit * 2F;
				spotPositions[i * 2 + 1] = rowUnit * 5F;
				break;

			// Covers numbers 1..36. For example, i=5 gives x = 3c + (4/3)·2c = 5c, and because
			// (5+1)%3==0 it lands in the middle row at 3·rowUnit. The numbers divisible by 3 take
			// the top row.
			default:
				spotPositions[i * 2] = colUnit * 3F + (i - 1) / 3 * colUnit * 2F;
				if (i % 3 == 0)
				{
					spotPositions[i * 2 + 1] = rowUnit;
					break;
				}
				if ((i + 1) % 3 == 0)
				{
					spotPositions[i * 2 + 1] = rowUnit * 3F;
					break;
				}
				spotPositions[i * 2 + 1] = rowUnit * 5F;
				break;
			}
			spotPositions[i * 2] += boardX;
			spotPositions[i * 2 + 1] += boardY;
		}

	}
	
	private void loadScene()
	{
		world = (World) ResourceCache.loadResource("roulette_all.m3g", true);
		scene.overlayWorld = world;
		System.gc();

		// Without a background image or colour clear, rendering the world draws over what is
		// already in the target instead of wiping it.
		world.getBackground().setImage(null);
		world.getBackground().setColorClearEnable(false);
		cursorGroup = (Group) world.find(564108797);
		chipTemplate = (Group) world.find(487566957);

		// The template and cursor start hidden. startNewBet duplicates the template for each chip
		// and shows the cursor only while betting.
		chipTemplate.setRenderingEnable(false);
		cursorGroup.setRenderingEnable(false);
		
		float[] translation = new float[3];
		chipTemplate.getTranslation(translation);
		// The template's z becomes the table height for every chip and cursor translation.
		tableZ = translation[2];
		boardCamera = (Camera) world.find(299625655);

		Node cameraParent = boardCamera.getParent();
		// The board view size comes from the camera parent's user values, and the board camera's
		// aspect ratio is set to match. The wheel and result cameras use a fixed 44/47 instead.
		boardViewWidth = (int) (SceneUtil.getUserInt(cameraParent, "XRender") * (11F / 15F));
		boardViewHeight = (int) (SceneUtil.getUserInt(cameraParent, "YRender") * (32F / 46F));

		SceneUtil.setFieldOfView(boardCamera, HeadsScene.rouletteFovs[0]);
		SceneUtil.setAspectRatio(boardCamera, (float) boardViewWidth / boardViewHeight);

		wheelCamera = (Camera) world.find(1070309860);
		Node wheelCameraParent = wheelCamera.getParent();
		wheelViewWidth = (int) (SceneUtil.getUserInt(wheelCameraParent, "XRender") * (11F / 15F));
		wheelViewHeight = (int) (SceneUtil.getUserInt(wheelCameraParent, "YRender") * (32F / 46F));

		SceneUtil.setFieldOfView(wheelCamera, HeadsScene.rouletteFovs[1]);
		SceneUtil.setAspectRatio(wheelCamera, 44F / 47F);

		resultCamera = (Camera) world.find(40345424);

		SceneUtil.setFieldOfView(resultCamera, HeadsScene.rouletteFovs[2]);
		SceneUtil.setAspectRatio(resultCamera, 44F / 47F);

		measureTable(world);
		
		wheelRotationGroup = (Group) world.find(248131536);
		wheelBaseGroup = (Group) world.find(781763781);
		wheelGroup = (Group) world.find(758729948);
		wheelTrackGroup = (Group) world.find(306760187);
		ballGroup = (Group) world.find(418046054);
		ballTrackGroup = (Group) world.find(632473285);
	}
	
	/**
	 * Board bounds come from two marker nodes. Width and height are positive only if the
	 * bottom-right node lies beyond the top-left node on both axes.
	 */
	private void measureTable(Object3D root)
	{
		float[] bottomRight = new float[3];
		float[] topLeft = new float[3];

		Node bottomRightNode = (Node) root.find(743618315);
		Node topLeftNode = (Node) root.find(662092748);
		bottomRightNode.getTranslation(bottomRight);
		topLeftNode.getTranslation(topLeft);

		boardX = topLeft[0];
		boardWidth = bottomRight[0] - topLeft[0];

		boardY = topLeft[1];
		boardHeight = bottomRight[1] - topLeft[1];
	}

	/**
	 * placedBets is emptied first; removeChipGroup reads only chipGroups, so each chip is still
	 * detached from the scene before that Vector is cleared.
	 */
	private void clearBets()
	{
		placedBets.removeAllElements();

		for (int i = 0; i < chipGroups.size(); i++)
			removeChipGroup(i);

		chipGroups.removeAllElements();
	}

	/**
	 * Detaches the chip from its parent but leaves it in chipGroups; the caller must also drop the
	 * element at the same index.
	 */
	private void removeChipGroup(int index)
	{
		Group group = (Group) chipGroups.elementAt(index);
		Group parent = (Group) group.getParent();
		parent.removeChild(group);
	}

	/**
	 * Each listed number that equals winningNumber pays betAmount·36 divided by the bet's number
	 * count, using integer division, and only the part above the stake is added. For example, 10
	 * on a 2-number split pays 180, net 170; 10 on a 12-number column pays 30, net 20.
	 */
	private int calculateNetWinnings()
	{
		int total = 0;

		for (int j = 0; j < placedBets.size(); j++)
		{
			Vector bet = (Vector) placedBets.elementAt(j);

			for (int k = 0; k < bet.size() - 1; k++)
			{
				if (((Integer) bet.elementAt(k)).intValue() != winningNumber)
					continue;

				int betAmount = ((Integer) bet.lastElement()).intValue();
				int winnings = (betAmount * 36) / (bet.size() - 1);

				if (winnings > betAmount)
					total += winnings - betAmount;
			}

		}

		return total;
	}

	/**
	 * Uses the same payout as calculateNetWinnings but keeps the stake, for example 10 on red (18
	 * numbers) gives 20. tickTimer credits this sum because placeBet already took the stake from
	 * the coins.
	 */
	private int calculateGrossWinnings()
	{
		int grossWinnings = 0;

		for (int j = 0; j < placedBets.size(); j++)
		{
			Vector bet = (Vector) placedBets.elementAt(j);

			for (int k = 0; k < bet.size() - 1; k++)
			{
				if (((Integer) bet.elementAt(k)).intValue() == winningNumber)
				{
					int betAmount = ((Integer) bet.lastElement()).intValue();
					int winnings = (betAmount * 36) / (bet.size() - 1);
					grossWinnings += winnings;
				}
			}

		}

		return grossWinnings;
	}

	/**
	 * Finds the first placed bet whose numbers match bet position by position. It refunds that
	 * bet's amount, removes it from stake, and makes it the current amount so the player edits it.
	 * Lists must come in the same order to match, which updateSelectedNumbers provides because it
	 * builds each spot's list in a fixed order.
	 */
	private void removeBet(Vector bet)
	{
		for (int j = 0; j < placedBets.size(); j++)
		{
			if (((Vector) placedBets.elementAt(j)).size() - 1 != bet.size())
				continue;

			boolean found = true;
			int k = 0;

			// The do-while checks at least element 0, which the caller guarantees by requiring a
			// non-empty selection.
			do
			{
				if (((Integer) ((Vector) placedBets.elementAt(j)).elementAt(k)).intValue() != ((Integer) bet
						.elementAt(k)).intValue())
					found = false;
				k++;
			} while (found && k < bet.size());

			if (found)
			{
				int chips = ((Integer) ((Vector) placedBets.elementAt(j)).lastElement()).intValue();
				PlayerState.addCoins(chips);
				stake -= chips;
				currentChipValue = chips;
				placedBets.removeElementAt(j);
				// removeChipGroup reads chipGroups by index, so it must run before that element is
				// removed.
				removeChipGroup(j);
				chipGroups.removeElementAt(j);
				return;
			}
		}

	}

	/**
	 * Commits the pending chip. chipGroup and the amount-extended selection are appended at the
	 * same index, and coins are taken now. stake was already raised by the input handlers. The
	 * amount then returns to PlayerState.bet for the next chip.
	 */
	private void placeBet()
	{
		chipGroups.addElement(chipGroup);
		selectedNumbers.addElement(new Integer(currentChipValue));
		placedBets.addElement(selectedNumbers);
		PlayerState.addCoins(-currentChipValue);
		chipGroup = null;
		currentChipValue = PlayerState.bet;
	}

	/**
	 * Switches all six wheel and ball groups together; startSpin and startSlowSpin instead toggle
	 * them one by one.
	 */
	private void setBoardVisible(boolean visible)
	{
		wheelRotationGroup.setRenderingEnable(visible);
		wheelBaseGroup.setRenderingEnable(visible);
		wheelGroup.setRenderingEnable(visible);
		wheelTrackGroup.setRenderingEnable(visible);
		ballGroup.setRenderingEnable(visible);
		ballTrackGroup.setRenderingEnable(visible);
	}

	/**
	 * Returns to the board camera and shot 0, and drops all chips from the last round. It sets
	 * stake to 0 and then places the cursor before startNewBet, which reads cursorX/Y.
	 */
	private void resetTable()
	{
		world.setActiveCamera(boardCamera);
		scene.playRouletteShot(0, 0.0F);

		clearBets();

		currentChipValue = PlayerState.bet;
		stake = 0;

		if (firstEntry)
		{
			cursorX = boardX + boardWidth / 2.0F;
			cursorY = boardY + boardHeight / 2.0F;
			firstEntry = false;
		} else
		{
			cursorX = savedCursorX;
			cursorY = savedCursorY;
		}

		startNewBet();
	}

	/**
	 * Chips are enabled only around playRouletteShot and setScroll, then hidden again. The preview
	 * chip is included only while its amount is above zero.
	 */
	private void showBetPreview()
	{
		for (int i = 0; i < chipGroups.size(); i++)
			((Group) chipGroups.elementAt(i)).setRenderingEnable(true);

		chipGroup.setRenderingEnable(currentChipValue > 0);
		scene.playRouletteShot(0, 0.0F);
		scene.setScroll(scrollX);

		for (int j = 0; j < chipGroups.size(); j++)
			((Group) chipGroups.elementAt(j)).setRenderingEnable(false);

		chipGroup.setRenderingEnable(false);
	}

	/**
	 * Raises the amount to at least PlayerState.bet. If the coins cannot cover that amount, it
	 * goes straight to the spin. Otherwise it adds a new hidden chip next to the template, shows
	 * the cursor, recomputes the selection and enters state 1.
	 */
	private void startNewBet()
	{
		if (currentChipValue < PlayerState.bet)
			currentChipValue = PlayerState.bet;
		if (currentChipValue > PlayerState.coins)
		{
			startSpin();
			return;
		}

		chipGroup = (Group) chipTemplate.duplicate();
		chipGroup.setRenderingEnable(false);
		
		// Only one cursor form is shown: the arrow image if Settings.arrowCursor is set, otherwise
		// the 3D cursor group.
		if (Settings.arrowCursor)
			arrowVisible = true;
		else
			cursorGroup.setRenderingEnable(true);

		Group group = (Group) chipTemplate.getParent();
		group.addChild(chipGroup);
		cursorGroup.setTranslation(cursorX, cursorY, tableZ);

		updateSelectedNumbers();
		hud.setTextVisible(false);
		moveStep = 0.05F;

		Screen.setCurrent(keys);
		hud.showPrompt(placedBets.size());

		setState(1);
	}

	/**
	 * phase holds the screen state. stateTime is reset so each state times from zero.
	 */
	private void setState(int state)
	{
		phase = state;
		stateTime = 0;
	}

	public final void handleInput(KeyState keyState)
	{
		super.handleInput(keyState);
	}

	/**
	 * Up adds moveStep and clamps at boardY, and down subtracts and clamps at boardY +
	 * boardHeight. A vertical and a horizontal key can both move in the same tick.
	 */
	private int handleBettingInput(KeyState keyState)
	{
		boolean cursorMoved = false;

		if (keyState.up || keyState.isHeld(0))
		{
			cursorY += moveStep;
			float maxY = boardY;
			if (cursorY > maxY)
				cursorY = maxY;
			cursorMoved = true;
		} else if (keyState.down || keyState.isHeld(1))
		{
			cursorY -= moveStep;
			float minY = boardY + boardHeight;
			if (cursorY < minY)
				cursorY = minY;
			cursorMoved = true;
		}
		if (keyState.right || keyState.isHeld(3))
		{
			cursorX += moveStep;
			float maxX = boardX + boardWidth;
			if (cursorX > maxX)
				cursorX = maxX;
			cursorMoved = true;
		} else if (keyState.left || keyState.isHeld(2))
		{
			cursorX -= moveStep;
			float minX = boardX;
			if (cursorX < minX)
				cursorX = minX;
			cursorMoved = true;
		}

		// Any movement restarts the HUD wait and recomputes the numbers under the cursor, and it
		// speeds up the step for held keys.
		if (cursorMoved)
		{
			hud.startWaiting();
			cursorGroup.setTranslation(cursorX, cursorY, tableZ);
			if (moveStep < 0.4F)
				moveStep += 0.05F;
			updateSelectedNumbers();
		} else
		{
			moveStep = 0.05F;
		}

		// The cursor's projected x, scaled to board pixels, is kept between 35 and 141 of the
		// 176-pixel window, scrolling at most 11 per tick. For example, relativeX 160 wants 19,
		// which is capped to 11.
		float[] projectedScreen = SceneUtil.projectToScreen(world.getActiveCamera(), cursorGroup);
		int screenX = (int) (projectedScreen[0] * boardViewWidth);
		int relativeX = screenX - scrollX;
		int scrollSpeed = 11;

		if (relativeX > 141)
		{
			int scrollAmount = relativeX - 141;
			if (scrollAmount > scrollSpeed)
				scrollAmount = scrollSpeed;
			scrollX += scrollAmount;
			// Scrolling right stops once the window's right edge reaches boardViewWidth, and
			// scrolling left stops at 0.
			if (scrollX + 176 > boardViewWidth)
				scrollX = boardViewWidth - 176;
		} else if (relativeX < 35)
		{
			int scrollAmount = 35 - relativeX;
			if (scrollAmount > scrollSpeed)
				scrollAmount = scrollSpeed;
			scrollX -= scrollAmount;
			if (scrollX < 0)
				scrollX = 0;
		}

		scene.setScroll(scrollX);
		int textScreenX = (int) (projectedScreen[0] * boardViewWidth) - scrollX;
		// 208 - boardViewHeight is the top of the board viewport in paint, so the label tracks the
		// cursor on screen.
		int textScreenY = (int) (projectedScreen[1] * boardViewHeight) + 208 - boardViewHeight;
		hud.placeText(textScreenX, textScreenY);
		if (selectedNumbers.size() == 0)
			hud.setTextVisible(false);

		// Spinning from the board requires at least one placed bet; the unplaced pending chip is
		// discarded first.
		if ((keyState.softLeft || keyState.isHeld(9)) && placedBets.size() != 0)
		{
			keyState.reset();
			// The unplaced preview chip leaves the table.
			((Group) chipTemplate.getParent()).removeChild(chipGroup);
			startSpin();
		}

		// Order matters here. The cursor snaps to the spot first, then that position is saved for
		// the next round. After that, an identical existing bet is refunded so it is edited rather
		// than stacked. The pending chip is then added to stake for the status display.
		if ((keyState.fire || keyState.isHeld(4)) && selectedNumbers.size() > 0)
		{
			placeChipAtSpot();
			savedCursorX = cursorX;
			savedCursorY = cursorY;
			removeBet(selectedNumbers);
			playSound(Casino.chipMusic);
			keyState.reset();
			hud.hideMessage();
			hud.showIntro();
			hud.showNumber(currentChipValue);
			scaleStack(chipGroup, currentChipValue);
			showBetPreview();
			stake += currentChipValue;
			setState(2);
		}

		// Always asks for an 80 sleep, unlike handleChipInput, which returns 0 after an amount
		// change.
		return 80;
	}

	/**
	 * Up and down change the amount by PlayerState.baseBet. For example, with 25 coins, baseBet 10
	 * and an amount of 20, up gives 25 and stake rises by 5. Confirming commits the chip and
	 * begins the next bet.
	 */
	private int handleChipInput(KeyState keyState)
	{
		int sleepTime = 80;

		// Raising the amount is capped at the coins, and lowering it stops at 0. stake is
		// adjusted by the difference so it follows the pending chip.
		if (keyState.up || keyState.isHeld(0))
		{
			stake -= currentChipValue;
			currentChipValue += PlayerState.baseBet;
			if (currentChipValue > PlayerState.coins)
				currentChipValue = PlayerState.coins;
			stake += currentChipValue;
			sleepTime = 0;
			scaleStack(chipGroup, currentChipValue);
			chipGroup.setRenderingEnable(false);
			hud.showNumber(currentChipValue);
			hud.startWaiting();
			chipChanged = true;

		} else if (keyState.down || keyState.isHeld(1))
		{
			stake -= currentChipValue;
			currentChipValue -= PlayerState.baseBet;
			if (currentChipValue < 0)
				currentChipValue = 0;
			stake += currentChipValue;
			sleepTime = 0;
			scaleStack(chipGroup, currentChipValue);
			chipGroup.setRenderingEnable(false);
			hud.showNumber(currentChipValue);
			hud.startWaiting();
			chipChanged = true;

		} else if (keyState.fire || keyState.softLeft || keyState.isHeld(4) || keyState.isHeld(9))
		{
			hud.showText("");

			// Confirming a zero amount places nothing, takes the preview chip off the table and
			// just starts the next bet.
			if (currentChipValue != 0)
			{
				placeBet();
				playSound(Casino.chipMusic);

			} else
			{
				chipGroup.setRenderingEnable(false);
				((Group) chipTemplate.getParent()).removeChild(chipGroup);
			}
			
			// Input switches to ackKeys before startNewBet, which sets keys again unless it goes
			// straight to the spin.
			Screen.setCurrent(ackKeys);
			startNewBet();

		} else if (chipChanged)
		{
			chipChanged = false;
			showBetPreview();
		}

		return sleepTime;
	}

	/**
	 * Snaps the cursor to the chosen spot. For number spots 1..36, it averages the positions of
	 * all selected numbers, so a split of 3 and 6 lands between them. Element 0 is selectedSpot
	 * after sorting, so its position is already loaded and the loop starts at 1.
	 */
	private void placeChipAtSpot()
	{
		cursorX = spotPositions[selectedSpot * 2];
		cursorY = spotPositions[selectedSpot * 2 + 1];

		if (selectedSpot > 0 && selectedSpot <= 36)
		{
			for (int i = 1; i < selectedNumbers.size(); i++)
			{
				cursorX += spotPositions[((Integer) selectedNumbers.elementAt(i)).intValue() * 2];
				cursorY += spotPositions[((Integer) selectedNumbers.elementAt(i)).intValue() * 2 + 1];
			}

			cursorX /= selectedNumbers.size();
			cursorY /= selectedNumbers.size();
		}

		chipGroup.setTranslation(cursorX, cursorY, tableZ);
		cursorGroup.setRenderingEnable(false);
		
		arrowVisible = false;
	}

	/**
	 * Converts the cursor to board units: x counts 15 columns, and row runs 0..3 across the number
	 * grid and then one unit per lower row. So 3..4 is the dozens row and 4..5 the bottom row. If
	 * no area matches, the selection stays empty and selectedSpot keeps its old value.
	 */
	private void updateSelectedNumbers()
	{
		float x = (cursorX - boardX) * 15F / boardWidth;
		float y = cursorY - boardY;

		float row;
		if (y > boardHeight * 0.2222222F * 3F) row = y * 3F / (boardHeight * 0.2222222F * 3F);
		else row = 3F + (y - boardHeight * 0.2222222F * 3F) * 2F / (boardHeight * 0.1666666F * 2F);

		String label = "";
		selectedNumbers = new Vector();

		if (row < 3F) // The chip is on the number cells
		{
			if (x < 1.0F) // The two zeros
			{
				if (row < 1.5F)
				{
					selectedNumbers.addElement(new Integer(37));
					label = label + "00";
					selectedSpot = 37;
				} else if (row <= 3F)
				{
					selectedNumbers.addElement(new Integer(0));
					label = label + "0";
					selectedSpot = 0;
				}
			} else if (x >= 13F) // Column bets
			{
				if (row < 1.0F)
				{
					for (int n = 3; n <= 36; n += 3)
						selectedNumbers.addElement(new Integer(n));

					label = label + Localizer.get(87);
					selectedSpot = 47;
				} else if (row < 2F)
				{
					for (int n = 2; n <= 35; n += 3)
						selectedNumbers.addElement(new Integer(n));

					label = label + Localizer.get(88);
					selectedSpot = 48;
				} else if (row < 3F)
				{
					for (int n = 1; n <= 34; n += 3)
						selectedNumbers.addElement(new Integer(n));

					label = label + Localizer.get(89);
					selectedSpot = 49;
				}
			} else // The chip is on an ordinary cell
			{
				// For example, x=1.9 and row=0.5 give cell (0,1), which is 3. The x fraction 0.9
				// adds numberAt(0,2)=6, so the selection is {3,6} with label "3,6".
				int cellRow = (int)row;
				int cellCol = (int)x;
				float rowFraction = row - (float)Math.floor(row);
				float xFraction = x - (float)Math.floor(x);
				
				addNumber(selectedNumbers, cellRow, cellCol);
				
				// Near a cell's edge the bet also takes the neighbouring numbers
				if (rowFraction > 0.8F && row < 3F)
				{
					addNumber(selectedNumbers, cellRow + 1, cellCol);
					if (xFraction > 0.8F && x < 12F)
						addNumber(selectedNumbers, cellRow + 1, cellCol + 1);
					else if (xFraction < 0.2F && x > 2.0F)
						addNumber(selectedNumbers, cellRow + 1, cellCol - 1);
				} else if (rowFraction < 0.2F && row > 1.0F)
				{
					addNumber(selectedNumbers, cellRow - 1, cellCol);
					if (xFraction > 0.8F && x < 12F)
						addNumber(selectedNumbers, cellRow - 1, cellCol + 1);
					else if (xFraction < 0.2F && x > 2.0F)
						addNumber(selectedNumbers, cellRow - 1, cellCol - 1);
				}
				if (xFraction > 0.8F && x < 12F)
					addNumber(selectedNumbers, cellRow, cellCol + 1);
				else if (xFraction < 0.2F && x > 2.0F)
					addNumber(selectedNumbers, cellRow, cellCol - 1);

				// Sorting makes the first element the smallest number, which placeChipAtSpot and
				// removeBet rely on for a fixed position and order.
				sortAscending(selectedNumbers);
				selectedSpot = ((Integer) selectedNumbers.firstElement()).intValue();

				for (int i = 0; i < selectedNumbers.size(); i++)
					label = label + selectedNumbers.elementAt(i) + (i < selectedNumbers.size() - 1 ? "," : "");

			}
		} else if (row < 4F) // The dozens row: 1-12, 13-24, 25-36
		{
			// The dozens row takes only x from 1 to 13, so positions under the zeros or the
			// columns select nothing there.
			if (x > 1.0F)
				if (x < 5F) // 1-12
				{
					for (int n = 1; n <= 12; n++)
						selectedNumbers.addElement(new Integer(n));

					label = label + Localizer.get(84);
					selectedSpot = 38;
				} else if (x < 9F) // 13-24
				{
					for (int n = 13; n <= 24; n++)
						selectedNumbers.addElement(new Integer(n));

					label = label + Localizer.get(85);
					selectedSpot = 39;
				} else if (x < 13F) // 25-36
				{
					for (int n = 25; n <= 36; n++)
						selectedNumbers.addElement(new Integer(n));

					label = label + Localizer.get(86);
					selectedSpot = 40;
				}
		} else if (x > 1.0F) // The bottom row: 1-18, even, red, black, odd, 19-36
		{
			if (x < 3F) // 1-18
			{
				for (int i = 1; i <= 18; i++)
					selectedNumbers.addElement(new Integer(i));

				label = label + "1-18";
				selectedSpot = 41;
			} else if (x < 5F) // Even
			{
				for (int n = 2; n <= 36; n += 2)
					selectedNumbers.addElement(new Integer(n));

				label = label + Localizer.get(78);
				selectedSpot = 42;
			} else if (x < 7F) // Red
			{
				for (int j = 0; j < redNumbers.length; j++)
					selectedNumbers.addElement(new Integer(redNumbers[j]));

				label = label + Localizer.get(76);
				selectedSpot = 43;
			} else if (x < 9F) // Black
			{
				for (int n = 1; n <= 36; n++)
				{
					if (!isRedNumber(n)) // a number that is not red is black
						selectedNumbers.addElement(new Integer(n));
				}

				label = label + Localizer.get(77);
				selectedSpot = 44;
			} else if (x < 11F) // Odd
			{
				for (int n = 1; n < 36; n += 2)
					selectedNumbers.addElement(new Integer(n));

				label = label + Localizer.get(79);
				selectedSpot = 45;
			} else if (x < 13F) // 19-36
			{
				for (int n = 19; n <= 36; n++)
					selectedNumbers.addElement(new Integer(n));

				label = label + "19-36";
				selectedSpot = 46;
			}
		}
		hud.showText(label);

	}

	/**
	 * A linear search of the 18 entries; 0 and 37 are never red.
	 */
	private boolean isRedNumber(int n)
	{
		for (int i = 0; i < redNumbers.length; i++)
			if (redNumbers[i] == n)
				return true;

		return false;
	}

	/**
	 * An in-place bubble sort; its only caller passes at most four numbers.
	 */
	private void sortAscending(Vector vector)
	{
		for (int j = 0; j < vector.size() - 1; j++)
		{
			for (int k = 0; k < vector.size() - 1; k++)
			{
				Integer current = (Integer) vector.elementAt(k);
				Integer next = (Integer) vector.elementAt(k + 1);

				if (next.intValue() < current.intValue())
				{
					vector.setElementAt(next, k);
					vector.setElementAt(current, k + 1);
				}
			}

		}

	}

	/**
	 * Skips the Integer.MIN_VALUE that numberAt returns for rows outside 0..2.
	 */
	private void addNumber(Vector numbers, int row, int col)
	{
		int value = numberAt(row, col);

		if (value != Integer.MIN_VALUE)
			numbers.addElement(new Integer(value));
	}

	/**
	 * Row 0 holds 3, 6, ..., 36 and row 2 holds 1, 4, ..., 34. For example, numberAt(1, 4) = 2 + 9
	 * = 11. col is not checked here; callers keep it in 1..12.
	 */
	private int numberAt(int row, int col)
	{
		int[] offsets = { 3, 2, 1 };
		if (row >= 0 && row <= 2)
			return offsets[row] + (col - 1) * 3;

		return Integer.MIN_VALUE;
	}

	public final int tickTimer(int delta, int time)
	{
		super.tickTimer(delta, time);

		int sleepTime = 80;
		KeyState keyState = Screen.getCurrent();

		// setState resets stateTime, but the += delta below still runs that tick, so a new state's
		// first tick sees one delta already counted.
		switch (phase)
		{
		case 1: // Choosing where to bet
			sleepTime = handleBettingInput(keyState);
			break;

		case 2: // Choosing the chip value
			sleepTime = handleChipInput(keyState);
			break;

		// The cursor blinks on the winning spot: visible in the first 200 of every 400. It stops
		// after 3000, or earlier on fire or softLeft. Play continues only while coins exceed
		// getStepForLevel().
		case 7: // The winning number is shown
			if (!(stateTime > 3000) && !keyState.softLeft && !keyState.fire)
			{
				cursorGroup.setRenderingEnable(stateTime % 400 <= 200);
				break;
			}

			if (Settings.arrowCursor)
				cursorGroup.setRenderingEnable(false);

			resetWheel();

			if (PlayerState.coins > PlayerState.getStepForLevel())
			{
				resetTable();
				break;
			}

			PlayerState.outOfCoins = true;
			break;

		// Fast spin: the wheel takes an absolute angle and the ball track turns 0.45·delta per
		// tick. It ends near 810 from the 85.26316 start, so with delta 80 (36 per tick) that
		// takes about 21 ticks, or it ends at once on fire or softLeft.
		case 4:
			if (!(wheelAngle >= 810F) && !keyState.softLeft && !keyState.fire)
			{
				sleepTime = world.animate(stateTime);
				wheelRotationGroup.setOrientation(wheelAngle, 0.0F, 0.0F, 1.0F);
				ballTrackGroup.preRotate(delta * 0.45F, 0.0F, 0.0F, 1.0F);
				wheelAngle += delta * 0.45F;
			} else
			{
				startSlowSpin();
				setState(5);
			}
			break;

		// Slow spin at 0.18·delta per tick, from 85.26316 up to 270, which takes about 13 ticks at
		// delta 80. trackAngle grows by the same step the track turns, so resetWheel can undo it.
		case 5:
			if (wheelAngle >= 270F)
			{
				hud.showMessage(75);
				String[] lines = new String[2];

				// Index 37 is shown as "00". Zeros get an empty colour line, and 1..36 show red or
				// black from isRedNumber.
				if (winningNumber == 37)
					lines[0] = "00";
				else
					lines[0] = "" + winningNumber;

				if (winningNumber != 0 && winningNumber != 37)
					lines[1] = Localizer.get(isRedNumber(winningNumber) ? 76 : 77);
				else
					lines[1] = "";

				hud.setMessageLines(lines);
				setState(6);
			} else
			{
				trackAngle += delta * 0.18F;
				wheelRotationGroup.setOrientation(wheelAngle, 0.0F, 0.0F, 1.0F);
				ballTrackGroup.preRotate(delta * 0.45F, 0.0F, 0.0F, 1.0F);
				wheelTrackGroup.preRotate(delta * 0.18F, 0.0F, 0.0F, 1.0F);
				wheelAngle += delta * 0.18F;
			}
			break;

		case 6:
			if (stateTime > 1200)
			{
				// Numbers 0..14 and 37 use no shift; higher numbers shift by winningNumber/6, for
				// example 30 gives 5.0. paint applies the shift only in state 7.
				cameraShift = winningNumber <= 14 || winningNumber == 37 ? 0.0F : winningNumber / 6F;
				scene.playRouletteShot(2, cameraShift);
				world.setActiveCamera(resultCamera);

				int grossWinnings = calculateGrossWinnings();

				if (grossWinnings > 0)
				{
					hud.showMessage(80);
					int netWinnings = calculateNetWinnings();
					hud.setMessage(netWinnings + "");
					PlayerState.addCoins(grossWinnings);
					playSound(Casino.winMusic);
				} else
				{
					hud.showMessage(81);
					playSound(Casino.loseMusic);
				}

				// The cursor moves to the winning spot, using pair 37 for "00", so state 7 can
				// blink it there.
				cursorX = spotPositions[winningNumber * 2];
				cursorY = spotPositions[winningNumber * 2 + 1];
				cursorGroup.setTranslation(cursorX, cursorY, tableZ);
				scene.setScroll(0);
				setBoardVisible(false);
				setState(7);
			}
			break;

		default:
			break;
		}

		hud.update(delta);
		stateTime += delta;

		return sleepTime;
	}

	private void startSpin()
	{
		hud.hideMessage();
		hud.showSkipLabel();
		hud.showText("");
		// nextInt(38) gives 0..37, with 37 standing for "00" throughout the screen.
		winningNumber = random.nextInt(38);
		cursorGroup.setRenderingEnable(false);
		arrowVisible = false;
		// The fast phase shows the rotating wheel, ball and ball track; startSlowSpin later swaps
		// in the base and track groups.
		wheelRotationGroup.setRenderingEnable(true);
		ballTrackGroup.setRenderingEnable(true);
		wheelBaseGroup.setRenderingEnable(false);
		wheelTrackGroup.setRenderingEnable(false);
		wheelGroup.setRenderingEnable(true);
		ballGroup.setRenderingEnable(true);
		stateTime = 0;
		wheelAngle = 85.26316F;
		targetAngle = 9.47368F * wheelSequence[winningNumber];
		wheelRotationGroup.setOrientation(wheelAngle, 0.0F, 0.0F, 1.0F);
		world.setActiveCamera(wheelCamera);
		scene.playRouletteShot(1, 0.0F);
		setState(4);
	}

	/**
	 * Restarts wheelAngle at 85.26316 so state 5 counts its slow spin up to 270 from here. The
	 * track is turned by targetAngle + 90, and trackAngle records that turn so resetWheel can
	 * reverse it.
	 */
	public final void startSlowSpin()
	{
		wheelBaseGroup.setRenderingEnable(true);
		wheelTrackGroup.setRenderingEnable(true);
		wheelGroup.setRenderingEnable(false);
		ballGroup.setRenderingEnable(false);
		wheelAngle = 85.26316F;
		trackAngle = targetAngle + 90F;
		wheelRotationGroup.setOrientation(wheelAngle, 0.0F, 0.0F, 1.0F);
		wheelTrackGroup.preRotate(targetAngle + 90F, 0.0F, 0.0F, 1.0F);
	}

	/**
	 * Undoes the whole track rotation collected in trackAngle (targetAngle + 90 from
	 * startSlowSpin plus each slow-spin step), so every round starts from the same track
	 * orientation.
	 */
	public final void resetWheel()
	{
		stateTime = 0;
		// Applies the world's animations at time 0, as state 4 had animated them by stateTime.
		world.animate(0);
		wheelTrackGroup.preRotate(-trackAngle, 0.0F, 0.0F, 1.0F);
	}

	public final synchronized void paint(Graphics g)
	{
		// The finally block releases the Graphics3D target even if a render throws, before any 2D
		// drawing follows.
		WorldScreen.graphics3D.bindTarget(g);

		try
		{
			if (phase == 7)
			{
				// The shift is added to the result camera's parent just for this render and then
				// taken off, so the stored translation does not drift.
				world.getActiveCamera().getParent().translate(cameraShift, 0F, 0F);
				WorldScreen.graphics3D.setViewport(0, 20, 176, 188);
				WorldScreen.graphics3D.render(world);
				world.getActiveCamera().getParent().translate(-cameraShift, 0F, 0F);
			} else
			{
				if (phase == 4 || phase == 5 || phase == 6)
				{
					// The wheel viewport is bottom-aligned at y 208, like the board view below.
					WorldScreen.graphics3D.setViewport(0, 208 - wheelViewHeight, wheelViewWidth, wheelViewHeight);
					WorldScreen.graphics3D.render(world);
				} else
				{
					// The Graphics translation by -scrollX is undone right after the render.
					g.translate(-scrollX, 0);
					WorldScreen.graphics3D.setViewport(0, 208 - boardViewHeight, boardViewWidth, boardViewHeight);
					WorldScreen.graphics3D.render(world);
					g.translate(scrollX, 0);
				}
			}
		} finally
		{
			WorldScreen.graphics3D.releaseTarget();
		}

		paintOverlay(g);
		// The dimming is drawn only when a menu is open and the device supports alpha.
		if (menuOpen && Casino.alphaSupported)
			dimScreen(g);
	}

	/**
	 * The HUD shows the current stake, which includes the pending chip. The arrow is centred on
	 * the projected cursor x, minus scrollX, with a fixed 8-pixel left offset.
	 */
	protected final void paintOverlay(Graphics g)
	{
		paintHud(g, stake);
		hud.paint(g);

		if (Settings.arrowCursor)
		{
			float[] pos = SceneUtil.projectToScreen(world.getActiveCamera(), cursorGroup);
			int screenX = (int) (pos[0] * boardViewWidth) - scrollX;

			if (arrowImage != null && arrowVisible)
				g.drawImage(arrowImage, screenX - 8, hud.boxHeight + Settings.arrowOffset, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Input switches to ackKeys only in the betting states 1 and 2; onMenuClosed restores keys for
	 * the same states.
	 */
	public final void onMenuOpened()
	{
		hud.setSoftKeyVisible(false);
		if (phase == 1 || phase == 2)
			Screen.setCurrent(ackKeys);
	}

	public final void onMenuClosed()
	{
		hud.setSoftKeyVisible(true);

		if (phase == 1 || phase == 2)
			Screen.setCurrent(keys);
	}

	/**
	 * Hides the scene's groups, drops references to the world and groups, and hands the HUD to
	 * casino.markForRemoval before the superclass release.
	 */
	public final void release()
	{
		scene.setGroupVisibility(false);
		scene = null;
		ballTrackGroup = wheelBaseGroup = wheelGroup = ballGroup = wheelTrackGroup = chipTemplate = null;
		chipGroups.removeAllElements();
		chipGroups = null;
		world = null;
		casino.markForRemoval(hud);
		super.release();
	}
}
