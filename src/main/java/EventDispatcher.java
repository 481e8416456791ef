/**
 * Routes interface callbacks by screen and page id. It forwards one activation to the blackjack
 * table and turns four screen-0 pages and two screen-1 pages into game-flow calls instead of
 * opening pages. It also fills widgets from stored settings and coins when a page opens. When the
 * settings page closes, it writes the widget values back into the settings store and the sound
 * player. Unmatched pages and actions pass through unchanged.
 */
public final class EventDispatcher {

	/**
	 * On screen 0 only page 12 forwards the activated item's id as the pending table action. Every
	 * path returns false.
	 */
	public final boolean onItemActivated(int screenId, int pageId, int itemId, int code, Widget widget) {
		if (screenId == 0) {
			if (pageId == 12) BlackjackTable.setPendingAction(itemId);
		}
		return false;
	}
	/**
	 * Integer.MIN_VALUE tells the caller the request was handled here and no page opens. Any page
	 * not matched here comes back unchanged.
	 */
	public final int mapPage(int screenId, int pageId) {
		if (screenId == 0) {
			switch (pageId) {
				case 8: GameFlow.openSlots(); return Integer.MIN_VALUE;
				case 9: GameFlow.openBlackjack(); return Integer.MIN_VALUE;
				case 10: GameFlow.openPoker(); return Integer.MIN_VALUE;
				case 11: GameFlow.openRoulette(); return Integer.MIN_VALUE;
			}
		} else if (screenId == 1) {
			if (pageId == 3) { GameFlow.openDealer(2); return Integer.MIN_VALUE; }
			if (pageId == 4) { GameFlow.resumeTable(); return Integer.MIN_VALUE; }
		}
		return pageId;
	}
	/**
	 * Page 2's cycling texts take state 0 when the stored level is 100, and 1 otherwise.
	 */
	public final boolean onPageOpened(int screenId, int pageId, ItemList page) {
		if (screenId == 0) {
			// This runs for every page opened on screen 0, before the per-page handling, and uses the
			// page's item count.
			GameFlow.setEntryCount(page.getCount());
			if (pageId == 2) {
				((CyclingText)page.getItem(4)).setIndex(SettingsStore.getSoundState());
				((CyclingText)page.getItem(3)).setIndex(SettingsStore.getMusicState());
			} else if (pageId == 4) {
				((MarqueeText)page.getItem(2)).replacePlaceholder("");
			} else if (pageId == 7) {
				((MarqueeText)page.getItem(2)).replacePlaceholder(GameMIDlet.version);
			} else if (pageId == 1) {
				((FormattedText)page.getItem(1)).setText("$" + PlayerState.formatCoins());
				// Best coins are kept as a float and cut to an int, so 1234.7 shows as "$1234".
				String s = "$" + Integer.toString((int)SettingsStore.getBestCoins());
				((FormattedText)page.getItem(3)).setText(s);
			}
		} else if (screenId == 1) {
			switch (pageId) {
				case 0:
					// Without alpha support, screen-1 pages 0 to 2 hide item 0 and show items 1
					// and 2. Pages 1 and 2 also hide item 7. With alpha support, page 0 sets items
					// 3 to 6 to an outline offset of -1.
					if (Casino.alphaSupported) {
						((ImageLabel)page.getItem(3)).outlineOffset = -1;
						((ImageLabel)page.getItem(4)).outlineOffset = -1;
						((ImageLabel)page.getItem(5)).outlineOffset = -1;
						((ImageLabel)page.getItem(6)).outlineOffset = -1;
					} else {
						page.getItem(0).visible = false;
						page.getItem(1).visible = true;
						page.getItem(2).visible = true;
					}
					break;
				case 1:
					if (!Casino.alphaSupported) {
						page.getItem(0).visible = false;
						page.getItem(1).visible = true;
						page.getItem(2).visible = true;
						page.getItem(7).visible = false;
					}
					GameFlow.showHintMessage((MarqueeText)page.getItem(4));
					break;
				case 2:
					if (!Casino.alphaSupported) {
						page.getItem(0).visible = false;
						page.getItem(1).visible = true;
						page.getItem(2).visible = true;
						page.getItem(7).visible = false;
					}
					GameFlow.showRulesMessage((MarqueeText)page.getItem(4));
					break;
			}
		}
		return false;
	}
	/**
	 * Index 0 stores a level of 100, and any other index stores 0.
	 */
	public final boolean onPageClosing(int screenId, int pageId, ItemList page) {
		if (screenId == 0 && pageId == 2) {
			SettingsStore.setSoundLevel(((CyclingText)page.getItem(4)).index);
			SoundPlayer.setVolume(SettingsStore.getSoundLevel());
			SettingsStore.setMusicLevel(((CyclingText)page.getItem(3)).index);
			// The music volume is applied after the sound volume, so it is the one left in effect.
			// Sound is muted when the music level is 0.
			SoundPlayer.setVolume(SettingsStore.getMusicLevel());
			SoundPlayer.setMuted(SettingsStore.getMusicLevel() == 0);
		}
		return false;
	}
	/**
	 * Returns every action unchanged on all screens.
	 */
	public final int mapAction(int screenId, int pageId, int action, ItemList page) {
		return action;
	}
}
