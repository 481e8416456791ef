public final class EventDispatcher {

	/**
	 * On screen 0 only item 12 forwards its flags as the pending table action. Every path returns
	 * false.
	 */
	public final boolean handleNotify(int parentAlignmentLow, int index, int flags, int action, Widget w) {
		if (parentAlignmentLow == 0) {
			if (index == 12) BlackjackTable.setPendingAction(flags);
		}
		return false;
	}
	/**
	 * Integer.MIN_VALUE tells the caller the key was consumed. Any key not matched here comes back
	 * unchanged.
	 */
	public final int mapKey(int parentAlignmentLow, int key) {
		if (parentAlignmentLow == 0) {
			switch (key) {
				case 8: GameFlow.showMain(); return Integer.MIN_VALUE;
				case 9: GameFlow.showHelp(); return Integer.MIN_VALUE;
				case 10: GameFlow.showRules(); return Integer.MIN_VALUE;
				case 11: GameFlow.showStats(); return Integer.MIN_VALUE;
			}
		} else if (parentAlignmentLow == 1) {
			if (key == 3) { GameFlow.enterStage(2); return Integer.MIN_VALUE; }
			if (key == 4) { GameFlow.startGame(); return Integer.MIN_VALUE; }
		}
		return key;
	}
	public final boolean dispatchCommand(int parentAlignmentLow, int index, ItemList parent) {
		if (parentAlignmentLow == 0) {
			// This runs for every command on screen 0, before the per-item handling, and uses the
			// parent's item count.
			GameFlow.setDifficulty(parent.getCount());
			if (index == 2) {
				((CyclingText)parent.getItem(4)).setIndex(SettingsStore.getSoundState());
				((CyclingText)parent.getItem(3)).setIndex(SettingsStore.getMusicState());
			} else if (index == 4) {
				((MarqueeText)parent.getItem(2)).replacePlaceholder("");
			} else if (index == 7) {
				((MarqueeText)parent.getItem(2)).replacePlaceholder(GameMIDlet.version);
			} else if (index == 1) {
				((FormattedText)parent.getItem(1)).setText("$" + PlayerState.formatCoins());
				String s = "$" + Integer.toString((int)SettingsStore.getTimer());
				((FormattedText)parent.getItem(3)).setText(s);
			}
		} else if (parentAlignmentLow == 1) {
			switch (index) {
				case 0:
					// Without alpha support, item 0 is hidden and items 1 and 2 are shown in its
					// place.
					if (Casino.alphaSupported) {
						((ImageLabel)parent.getItem(3)).wrapWidth = -1;
						((ImageLabel)parent.getItem(4)).wrapWidth = -1;
						((ImageLabel)parent.getItem(5)).wrapWidth = -1;
						((ImageLabel)parent.getItem(6)).wrapWidth = -1;
					} else {
						((Widget)parent.getItem(0)).visible = false;
						((Widget)parent.getItem(1)).visible = true;
						((Widget)parent.getItem(2)).visible = true;
					}
					break;
				case 1:
					if (!Casino.alphaSupported) {
						((Widget)parent.getItem(0)).visible = false;
						((Widget)parent.getItem(1)).visible = true;
						((Widget)parent.getItem(2)).visible = true;
						((Widget)parent.getItem(7)).visible = false;
					}
					GameFlow.showHintMessage((MarqueeText)parent.getItem(4));
					break;
				case 2:
					if (!Casino.alphaSupported) {
						((Widget)parent.getItem(0)).visible = false;
						((Widget)parent.getItem(1)).visible = true;
						((Widget)parent.getItem(2)).visible = true;
						((Widget)parent.getItem(7)).visible = false;
					}
					GameFlow.showRulesMessage((MarqueeText)parent.getItem(4));
					break;
			}
		}
		return false;
	}
	public final boolean onSettingsCommit(int parentAlignmentLow, int index, ItemList items) {
		// Cycle index 0 stores level 100 and any other index stores 0. The music volume is applied
		// last, and muting follows the music level alone.
		if (parentAlignmentLow == 0 && index == 2) {
			SettingsStore.setSoundLevel(((CyclingText)items.getItem(4)).index);
			SoundPlayer.setVolume(SettingsStore.getSoundLevel());
			SettingsStore.setMusicLevel(((CyclingText)items.getItem(3)).index);
			SoundPlayer.setVolume(SettingsStore.getMusicLevel());
			SoundPlayer.setMuted(SettingsStore.getMusicLevel() == 0);
		}
		return false;
	}
	public final int passThrough(int parentAlignmentLow, int index, int value, ItemList parent) {
		return value;
	}
}
