import javax.microedition.lcdui.Image;

/**
 * Coin balance, level, bet and deposit interest state, all held in static fields shared across the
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
	public static boolean needsRedraw;
	public static javax.microedition.lcdui.Image levelImage = null;
	public static boolean loaded;
	public static int interestRate;
	public static int deposit = 0;
	public static long milestoneTime = 0L;
	public static final int levelThresholds[] =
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
		// back from GameStore.
		if(SettingsStore.isSoundEnabled())
		{

			coins = 500;
			coinCents = 0;
			deposit = 500;
			milestoneTime = 0L;
			level = 0;
			bet = 5;
			startTime = System.currentTimeMillis();
			lastDay = 0;
			interestRate = 0;
			limit = 0x7fffffff;
			paused = false;
			SettingsStore.applyDefaults();
			SettingsStore.muteSound();
			loaded = true;
		} else
		{
			loaded = false;
			coins = SettingsStore.getScoreA();
			coinCents = SettingsStore.getScoreB();
			deposit = SettingsStore.getScoreC();
			milestoneTime = SettingsStore.getStamp();
			level = SettingsStore.getLevel();
			SettingsStore.getMusicLevel();
			SettingsStore.getSoundLevel();
			startTime = SettingsStore.getTotalA();
			lastDay = SettingsStore.getCount();
			interestRate = SettingsStore.getCounter();
			limit = SettingsStore.getLimit();
			paused = SettingsStore.getFlag();
			// Bet is not stored; it is derived again from the restored level.
			updateBet();
			// cardImageFiles is indexed by level - 1, so level 0 has no image.
			if(level > 0)
				levelImage = (Image)ResourceCache.loadResource(Casino.cardImageFiles[level - 1], true);
		}
		needsRedraw = false;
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
		int i = 0;
		switch(level)
		{
		case 0: // '\0'
			i = 1000 - coins;
			break;

		case 1: // '\001'
			i = 5000 - coins;
			break;

		case 2: // '\002'
			i = 25000 - coins;
			break;

		case 3: // '\003'
			i = 100000 - coins;
			break;

		case 4: // '\004'
			i = -1;
			break;
		}
		if(i != -1 && i <= 0)
			i = -1;
		return i;
	}

	private static String levelText(int i)
	{
		// Values outside 0..4 leave the text id at -1.
		int j = -1;
		switch(i)
		{
		case 0: // '\0'
			j = 138;
			break;

		case 1: // '\001'
			j = 139;
			break;

		case 2: // '\002'
			j = 140;
			break;

		case 3: // '\003'
			j = 141;
			break;

		case 4: // '\004'
			j = 142;
			break;
		}
		return Localizer.get(j);
	}

	public static final String getNextLevelLabel()
	{
		return levelText(level + 1);
	}

	public static final void updateLevel()
	{
		// Bands: below 1000 is level 0, then 5000, 25000 and 100000. The image is reloaded only
		// when the level changes.
		int i = level;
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
		if(level != i)
			if(level > 0)
				levelImage = (Image)ResourceCache.loadResource(Casino.cardImageFiles[level - 1], true);
			else
				levelImage = null;
	}

	/**
	 * Tests savedCoins, the snapshot taken by saveCoins, against the lower bound of the current
	 * level. The level itself is not changed here.
	 */
	public static final boolean checkLevelDown()
	{
		boolean flag = false;
		switch(level)
		{
		case 1: // '\001'
			if(savedCoins < 1000)
				flag = true;
			break;

		case 2: // '\002'
			if(savedCoins < 5000)
				flag = true;
			break;

		case 3: // '\003'
			if(savedCoins < 25000)
				flag = true;
			break;

		case 4: // '\004'
			if(savedCoins < 100000)
				flag = true;
			break;
		}
		if(flag)
			levelImage = (Image)ResourceCache.loadResource(Casino.cardImageFiles[level - 1], true);
		return flag;
	}

	public static final boolean checkLevelUp()
	{
		boolean flag = false;
		switch(level)
		{
		// Returns early at level 0 so that cardImageFiles is never read at index -1.
		case 0: // '\0'
			if(savedCoins >= 1000)
			{
				levelImage = null;
				return true;
			}
			break;

		case 1: // '\001'
			if(savedCoins >= 5000)
				flag = true;
			break;

		case 2: // '\002'
			if(savedCoins >= 25000)
				flag = true;
			break;

		case 3: // '\003'
			if(savedCoins >= 100000)
				flag = true;
			break;
		}
		if(flag)
			levelImage = (Image)ResourceCache.loadResource(Casino.cardImageFiles[level - 1], true);
		return flag;
	}

	public static final boolean addCoins(int i)
	{
		boolean flag = false;
		coins += i;
		SettingsStore.setTimerIfGreater((float)coins);
		if(coins > 0)
			flag = true;
		return flag;
	}

	public static final boolean addCoinsWithCents(int i, int j)
	{
		boolean flag = false;
		coins += i;
		coinCents += j;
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
		SettingsStore.applyDefaults();
		// Cents are added as hundredths: 12 coins and 5 cents give 12.05.
		SettingsStore.setTimerIfGreater((float)coins + (float)coinCents * 0.01F);
		if(coins > 0)
			flag = true;
		return flag;
	}

	public static final boolean withdrawDeposit()
	{
		boolean flag = false;
		// Coins must be strictly greater than the deposit, and the deposit must be positive.
		if(coins > getDeposit() && deposit > 0)
		{
			coins -= getDeposit();
			deposit = 0;
			milestoneTime = 0L;
			SettingsStore.setStamp(0L);
			interestRate = 0;
			lastDay = 0;
			startTime = 0L;
			// Every interest field is reset both in memory and in GameStore.
			limit = 0x7fffffff;
			SettingsStore.setTotals(0L, 0);
			SettingsStore.setCounter(0);
			SettingsStore.setLimit(0x7fffffff);
			paused = false;
			SettingsStore.applyDefaults();
			flag = true;
		}
		return flag;
	}

	/**
	 * Same values as the bet set by updateBet.
	 */
	public static final int getStepForLevel()
	{
		int i = 5;
		switch(level)
		{
		case 1: // '\001'
			i = 10;
			break;

		case 2: // '\002'
			i = 50;
			break;

		case 3: // '\003'
			i = 100;
			break;

		case 4: // '\004'
			i = 500;
			break;
		}
		return i;
	}

	public static final boolean depositCoins()
	{
		int i = deposit;
		deposit += 500;
		coins += 500;
		// Only the first deposit starts the interest clock.
		if(i == 0)
		{
			startTime = System.currentTimeMillis();
			SettingsStore.setTotals(startTime, 0);
		}
		// A single 500 step crosses at most one threshold, for example 500 to 1000.
		boolean flag = startDeadline(i);
		SettingsStore.applyDefaults();
		return flag;
	}

	// Reports a crossing of 1000, 2000 or 3000 since the deposit was the given amount, and
	// starts the deadline from now when there is one.
	private static boolean startDeadline(int before)
	{
		boolean flag = false;
		for(int j = 0; j < levelThresholds.length; j++)
			if(deposit >= levelThresholds[j] && before < levelThresholds[j])
			{
				milestoneTime = System.currentTimeMillis();
				flag = true;
			}

		return flag;
	}

	// Adds 5% of the deposit for every full day passed since the last update
	public static final void applyInterest()
	{
		if(deposit > 0)
		{
			long l = System.currentTimeMillis();
			// 0x5265c00 is 86,400,000 ms, one day.
			int i = (int)((l - startTime) / 0x5265c00L);
			if(i > lastDay)
			{
				// Interest is 5% per day not yet credited. Two days on 1000 give 10%, so 1100. The
				// int cast drops any fraction, and lastDay keeps days from being credited twice.
				interestRate = (i - lastDay) * 5;
				int k = deposit;
				deposit += (int)((float)deposit * ((float)interestRate / 100F));
				// Interest that takes the deposit across 1000, 2000 or 3000 starts the deadline too.
				startDeadline(k);
				lastDay = i;
				SettingsStore.setCounter(interestRate);
				SettingsStore.setTotals(startTime, lastDay);
			}
			SettingsStore.applyDefaults();
		}
	}

	public static final int getDeposit()
	{
		return deposit;
	}

	/**
	 * -1 below a 1000 deposit. Otherwise the countdown comes from the highest threshold reached
	 * (7, 3 or 1 days). Deposit 2000 one day after the milestone gives 2. Never below 0.
	 */
	public static final int getDaysLeft()
	{
		int i = -1;
		if(getDeposit() >= levelThresholds[0])
		{
			long l = System.currentTimeMillis();
			int j = (int)((l - milestoneTime) / 0x5265c00L);
			int k = 0;
			for(int j1 = 0; j1 < levelThresholds.length; j1++)
				if(getDeposit() >= levelThresholds[j1])
					k = milestoneDays[j1];

			i = k - j;
			if(i < 0)
				i = 0;
		}
		return i;
	}

	public static final int getMilestoneIndex()
	{
		// Returns 0 both for the first threshold and for deposits below it.
		int i = 0;
		for(int j = 0; j < levelThresholds.length; j++)
			if(getDeposit() >= levelThresholds[j])
				i = j;

		return i;
	}

	public static final void updateBet()
	{
		switch(level)
		{
		case 0: // '\0'
			bet = 5;
			baseBet = 5;
			break;

		case 1: // '\001'
			bet = 10;
			baseBet = 10;
			break;

		case 2: // '\002'
			bet = 50;
			baseBet = 50;
			break;

		case 3: // '\003'
			bet = 100;
			baseBet = 100;
			break;

		case 4: // '\004'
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
			return (new StringBuffer()).append(coins).append(".").append(coinCents >= 10 ? "" : "0").append(coinCents).toString();
		else
			return Integer.toString(coins);
	}

}
