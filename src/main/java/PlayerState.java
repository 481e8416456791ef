import javax.microedition.lcdui.Image;

/**
 * Coin balance, level, bet and loan interest state, all held in static fields shared across the
 * game.
 */
final class PlayerState
{
	public static int coins = 0;
	public static int coinCents = 0;
	protected static int savedCoins = 500;
	protected static int savedCents = 0;
	public static int level;
	public static int bet;
	public static int baseBet = 5;
	public static boolean outOfCoins;
	public static Image levelImage = null;
	public static boolean newGame;
	public static int interestRate;
	public static int loan = 0;
	public static long milestoneTime = 0L;
	public static final int loanThresholds[] =
	{
		1000, 2000, 3000
	};
	public static final int milestoneDays[] =
	{
		7, 3, 1
	};
	public static long startTime;
	public static int lastDay;
	public static int limit;
	public static boolean paused = false;



	public PlayerState(Casino casino)
	{
		// When this check holds, every field is reset to its starting values instead of being read
		// back from SettingsStore.
		if(SettingsStore.isNewStore())
		{

			coins = 500;
			coinCents = 0;
			loan = 500;
			milestoneTime = 0L;
			level = 0;
			bet = 5;
			startTime = System.currentTimeMillis();
			lastDay = 0;
			interestRate = 0;
			limit = Integer.MAX_VALUE;
			paused = false;
			SettingsStore.savePlayer();
			SettingsStore.clearNewStore();
			newGame = true;
		} else
		{
			newGame = false;
			coins = SettingsStore.getCoins();
			coinCents = SettingsStore.getCents();
			loan = SettingsStore.getLoan();
			milestoneTime = SettingsStore.getMilestoneTime();
			level = SettingsStore.getLevel();
			SettingsStore.getMusicLevel();
			SettingsStore.getSoundLevel();
			startTime = SettingsStore.getInterestStart();
			lastDay = SettingsStore.getInterestDays();
			interestRate = SettingsStore.getInterestRate();
			limit = SettingsStore.getLimit();
			paused = SettingsStore.getPaused();
			// Bet is not stored; it is derived again from the restored level.
			updateBet();
			// cardImageFiles is indexed by level - 1, so level 0 has no image.
			if(level > 0)
				levelImage = (Image)ResourceCache.loadResource(Casino.cardImageFiles[level - 1], true);
		}
		outOfCoins = false;
	}

	public static final void saveCoins()
	{
		savedCoins = coins;
		savedCents = coinCents;
	}

	// 2: current amount is higher than the saved one, 1: lower, 0: equal
	public static final int compareSaved()
	{
		// Whole coins decide first; cents only break a tie.
		if(savedCoins < coins)
			return 2;
		if(savedCoins > coins)
			return 1;
		if(savedCents < coinCents)
			return 2;
		return savedCents != coinCents ? 1 : 0;
	}

	/**
	 * Coins still needed for the next level, or -1 at level 4 or when the threshold is already
	 * reached. At level 1 with 4200 coins this gives 800.
	 */
	public static final int coinsToNextLevel()
	{
		int needed = 0;
		switch(level)
		{
		case 0:
			needed = 1000 - coins;
			break;

		case 1:
			needed = 5000 - coins;
			break;

		case 2:
			needed = 25000 - coins;
			break;

		case 3:
			needed = 100000 - coins;
			break;

		case 4:
			needed = -1;
			break;
		}
		if(needed != -1 && needed <= 0)
			needed = -1;
		return needed;
	}

	private static String levelText(int levelIndex)
	{
		// Values outside 0..4 leave the text id at -1.
		int key = -1;
		switch(levelIndex)
		{
		case 0:
			key = 138;
			break;

		case 1:
			key = 139;
			break;

		case 2:
			key = 140;
			break;

		case 3:
			key = 141;
			break;

		case 4:
			key = 142;
			break;
		}
		return Localizer.get(key);
	}

	public static final String getNextLevelLabel()
	{
		return levelText(level + 1);
	}

	public static final void updateLevel()
	{
		// Bands: below 1000 is level 0, then 5000, 25000 and 100000. The image is reloaded only
		// when the level changes.
		int oldLevel = level;
		if(coins < 1000)
			level = 0;
		else
		if(coins < 5000)
			level = 1;
		else
		if(coins < 25000)
			level = 2;
		else
		if(coins < 100000)
			level = 3;
		else
			level = 4;
		updateBet();
		if(level != oldLevel)
			if(level > 0)
				levelImage = (Image)ResourceCache.loadResource(Casino.cardImageFiles[level - 1], true);
			else
				levelImage = null;
	}

	/**
	 * Tests savedCoins, the snapshot taken by saveCoins, against the lower bound of the current
	 * level. The level itself is not changed here.
	 */
	public static final boolean levelWentUp()
	{
		boolean wentUp = false;
		switch(level)
		{
		case 1:
			if(savedCoins < 1000)
				wentUp = true;
			break;

		case 2:
			if(savedCoins < 5000)
				wentUp = true;
			break;

		case 3:
			if(savedCoins < 25000)
				wentUp = true;
			break;

		case 4:
			if(savedCoins < 100000)
				wentUp = true;
			break;
		}
		if(wentUp)
			levelImage = (Image)ResourceCache.loadResource(Casino.cardImageFiles[level - 1], true);
		return wentUp;
	}

	public static final boolean levelWentDown()
	{
		boolean wentDown = false;
		switch(level)
		{
		// Returns early at level 0 so that cardImageFiles is never read at index -1.
		case 0:
			if(savedCoins >= 1000)
			{
				levelImage = null;
				return true;
			}
			break;

		case 1:
			if(savedCoins >= 5000)
				wentDown = true;
			break;

		case 2:
			if(savedCoins >= 25000)
				wentDown = true;
			break;

		case 3:
			if(savedCoins >= 100000)
				wentDown = true;
			break;
		}
		if(wentDown)
			levelImage = (Image)ResourceCache.loadResource(Casino.cardImageFiles[level - 1], true);
		return wentDown;
	}

	public static final boolean addCoins(int amount)
	{
		boolean positive = false;
		coins += amount;
		SettingsStore.setBestCoinsIfGreater(coins);
		if(coins > 0)
			positive = true;
		return positive;
	}

	public static final boolean addCoinsWithCents(int amount, int cents)
	{
		boolean positive = false;
		coins += amount;
		coinCents += cents;
		if(coinCents >= 100)
		{
			coins++;
			coinCents -= 100;
		} else
		if(coinCents < 0)
		{
			coins--;
			coinCents += 100;
		}
		SettingsStore.savePlayer();
		// Cents are added as hundredths: 12 coins and 5 cents give 12.05.
		SettingsStore.setBestCoinsIfGreater(coins + coinCents * 0.01F);
		if(coins > 0)
			positive = true;
		return positive;
	}

	public static final boolean repayLoan()
	{
		boolean repaid = false;
		// Coins must be strictly greater than the loan, and the loan must be positive.
		if(coins > getLoan() && loan > 0)
		{
			coins -= getLoan();
			loan = 0;
			milestoneTime = 0L;
			SettingsStore.setMilestoneTime(0L);
			interestRate = 0;
			lastDay = 0;
			startTime = 0L;
			// Every interest field is reset both in memory and in SettingsStore.
			limit = Integer.MAX_VALUE;
			SettingsStore.setInterestClock(0L, 0);
			SettingsStore.setInterestRate(0);
			SettingsStore.setLimit(Integer.MAX_VALUE);
			paused = false;
			SettingsStore.savePlayer();
			repaid = true;
		}
		return repaid;
	}

	/**
	 * Same values as the bet set by updateBet.
	 */
	public static final int getStepForLevel()
	{
		int step = 5;
		switch(level)
		{
		case 1:
			step = 10;
			break;

		case 2:
			step = 50;
			break;

		case 3:
			step = 100;
			break;

		case 4:
			step = 500;
			break;
		}
		return step;
	}

	public static final boolean takeLoan()
	{
		int before = loan;
		loan += 500;
		coins += 500;
		// Only the first loan starts the interest clock.
		if(before == 0)
		{
			startTime = System.currentTimeMillis();
			SettingsStore.setInterestClock(startTime, 0);
		}
		// A single 500 step crosses at most one threshold, for example 500 to 1000.
		boolean crossed = startDeadline(before);
		SettingsStore.savePlayer();
		return crossed;
	}

	// Reports a crossing of 1000, 2000 or 3000 since the loan was the given amount, and
	// starts the deadline from now when there is one.
	private static boolean startDeadline(int before)
	{
		boolean crossed = false;
		for(int n = 0; n < loanThresholds.length; n++)
			if(loan >= loanThresholds[n] && before < loanThresholds[n])
			{
				milestoneTime = System.currentTimeMillis();
				crossed = true;
			}

		return crossed;
	}

	// Adds 5% of the loan for every full day passed since the last update
	public static final void applyInterest()
	{
		if(loan > 0)
		{
			long now = System.currentTimeMillis();
			// 86,400,000 ms is one day.
			int days = (int)((now - startTime) / 86400000L);
			if(days > lastDay)
			{
				// Interest is 5% per day not yet credited. Two days on 1000 give 10%, so 1100. The
				// int cast drops any fraction, and lastDay keeps days from being credited twice.
				interestRate = (days - lastDay) * 5;
				int before = loan;
				loan += (int)(loan * (interestRate / 100F));
				// Interest that takes the loan across 1000, 2000 or 3000 starts the deadline too.
				startDeadline(before);
				lastDay = days;
				SettingsStore.setInterestRate(interestRate);
				SettingsStore.setInterestClock(startTime, lastDay);
			}
			SettingsStore.savePlayer();
		}
	}

	public static final int getLoan()
	{
		return loan;
	}

	/**
	 * -1 below a 1000 loan. Otherwise the countdown comes from the highest threshold reached
	 * (7, 3 or 1 days). A loan of 2000 one day after the milestone gives 2. Never below 0.
	 */
	public static final int getDaysLeft()
	{
		int daysLeft = -1;
		if(getLoan() >= loanThresholds[0])
		{
			long now = System.currentTimeMillis();
			int daysPassed = (int)((now - milestoneTime) / 86400000L);
			int days = 0;
			for(int n = 0; n < loanThresholds.length; n++)
				if(getLoan() >= loanThresholds[n])
					days = milestoneDays[n];

			daysLeft = days - daysPassed;
			if(daysLeft < 0)
				daysLeft = 0;
		}
		return daysLeft;
	}

	public static final int getMilestoneIndex()
	{
		// Returns 0 both for the first threshold and for loans below it.
		int index = 0;
		for(int n = 0; n < loanThresholds.length; n++)
			if(getLoan() >= loanThresholds[n])
				index = n;

		return index;
	}

	public static final void updateBet()
	{
		switch(level)
		{
		case 0:
			bet = 5;
			baseBet = 5;
			break;

		case 1:
			bet = 10;
			baseBet = 10;
			break;

		case 2:
			bet = 50;
			baseBet = 50;
			break;

		case 3:
			bet = 100;
			baseBet = 100;
			break;

		case 4:
			bet = 500;
			baseBet = 500;
			break;
		}
	}

	public static final void clearLevelImage()
	{
		levelImage = null;
	}

	public static final String formatCoins()
	{
		// Cents are padded to two digits: 12 and 5 give "12.05".
		if(coinCents > 0)
			return coins + "." + (coinCents >= 10 ? "" : "0") + coinCents;
		else
			return Integer.toString(coins);
	}

}
