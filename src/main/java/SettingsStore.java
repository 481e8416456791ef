/*
 * Keeps settings and player progress in a record store named "casino". Static accessors go through
 * one shared instance, so init must run before any of them. The constructor rebuilds the store
 * with defaults when it is short or has the wrong version, and otherwise reads the new-store flag.
 * Sound and music are kept as levels 0 or 100 and shown to menus as states 0 or 1. savePlayer
 * copies the current player fields into their records.
 */
import javax.microedition.rms.RecordStoreException;

/**
 * Record map: 1 format version, 2 new store, 3 sound level, 4 music level, 5 and 6 names, 7 and 8
 * coins and cents, 9 loan, 10 level, 11 and 12 interest start and days, 13 interest rate, 14
 * limit, 15 paused, 16 milestone time, 17 best coins.
 */
public final class SettingsStore extends RecordStorage {

    /**
     * True after a rebuild, or when record 2 says so, until clearNewStore runs.
     */
    public static boolean newStore = false;
    private static SettingsStore instance;

    public static final void init() {
	instance = new SettingsStore();
    }

    public SettingsStore() {
	super("casino", false, true);
	try {
	    // Fewer than 17 records or a version other than 6 rebuilds the store with defaults. A
	    // store error leaves newStore false.
	    if (this.store.getNumRecords() < 17 || getInt(1) != 6)
		resetDefaults();
	    else
		newStore = readNewStore();
	} catch (RecordStoreException e) {
	}
     }

    public static final boolean isNewStore() {
	return newStore;
    }

    public static final void clearNewStore() {
	newStore = false;
	instance.setBoolean(2, false);
    }

    /**
     * Reads record 2 directly, while the constructor caches it in newStore.
     */
    public static final boolean readNewStore() {
	return instance.getBoolean(2);
    }

    public final boolean openStore(String path, boolean create) {
	boolean result;
	if (result = super.openStore(path, create))
	    instance = this;
	return result;
    }

    private void resetDefaults() {
	newStore = true;
	// Adds 17 zero ints so that record ids 1 to 17 exist before the setters overwrite them. Record
	// store ids start at 1.
	reopen();
	for (int i = 0; i < 17; i++)
	    addInt(0);
	setInt(1, 6);
	setBoolean(2, true);
	// Level 0 reads back as state 1 in getSoundState and getMusicState.
	storeSoundLevel(0);
	storeMusicLevel(0);
        setName("");
        setPlayerName("");
        setCoins(500, 0);
	setLoan(500);
	setLevel(0);
	setMilestoneTime(0L);
        setInterestClock(0L, 0);
	setInterestRate(0);
	// The limit starts at the largest int value.
	setLimit(Integer.MAX_VALUE);
	setPaused(false);
	setBestCoins(500);
    }

    /**
     * Keeps the best coins across the reset.
     */
    public static final void resetKeepingBest() {
	// Must be read before resetDefaults overwrites record 17 with 500.
	float best = getBestCoins();
	instance.resetDefaults();
	setBestCoins(best);
    }

    public static final float getBestCoins() {
	return instance.getFloat(17);
    }

    public static final void setBestCoinsIfGreater(float coins) {
	// Only raises the stored best, never lowers it.
	if (coins > getBestCoins()) setBestCoins(coins);
    }

    public static final void setBestCoins(float coins) {
	instance.setFloat(17, coins);
    }

    public static final int getSoundLevel() {
	return instance.getInt(3); }

    public static final int getSoundState() {
	// Level 100 is state 0, and any other level is state 1.
	return instance.getInt(3) == 100 ? 0 : 1;
    }

    public static final void setSoundLevel(int state) {
        // The inverse of getSoundState: state 0 stores 100 and anything else stores 0.
        // storeSoundLevel writes a raw level instead.
        int level = (state == 0) ? 100 : 0;
	instance.setInt(3, level);
    }

    public static final void storeSoundLevel(int level) {
	instance.setInt(3, level);
    }

    public static final int getMusicLevel() {
	return instance.getInt(4); }

    public static final int getMusicState() {
	return instance.getInt(4) == 100 ? 0 : 1;
    }

    public static final void setMusicLevel(int state) {
        int level = (state == 0) ? 100 : 0;
	instance.setInt(4, level);
    }

    public static final void storeMusicLevel(int level) {
	instance.setInt(4, level);
    }

    public static final void setName(String name) {
	instance.setString(5, name);
    }

    public static final void setPlayerName(String name) {
	instance.setString(6, name);
    }

    /**
     * Whole coins and cents are kept in separate records, 7 and 8.
     */
    public static final void setCoins(int coins, int cents) {
	instance.setInt(7, coins);
	instance.setInt(8, cents);
    }

    public static final int getCoins() {
	return instance.getInt(7);
    }

    public static final int getCents() {
	return instance.getInt(8);
    }

    public static final void setLoan(int value) {
	instance.setInt(9, value);
    }

    public static final int getLoan() {
	return instance.getInt(9);
    }

    public static final void setInterestClock(long startTime, int lastDay) {
	instance.setLong(11, startTime);
	instance.setInt(12, lastDay);
    }

    public static final long getInterestStart() {
	return instance.getLong(11);
    }

    public static final int getInterestDays() {
	return instance.getInt(12);
    }

    public static final void setInterestRate(int value) {
	instance.setInt(13, value);
    }

    public static final int getInterestRate() {
	return instance.getInt(13);
    }

    public static final void setLimit(int value) {
	instance.setInt(14, value);
    }

    public static final int getLimit() {
	return instance.getInt(14);
    }

    public static final void setPaused(boolean value) {
	instance.setBoolean(15, value);
    }

    public static final boolean getPaused() {
	return instance.getBoolean(15);
    }

    public static final void setLevel(int value) {
	instance.setInt(10, value);
    }

    public static final int getLevel() {
	return instance.getInt(10);
    }

    public static final void setMilestoneTime(long value) {
	instance.setLong(16, value);
    }

    public static final long getMilestoneTime() {
	return instance.getLong(16);
    }

    /**
     * Writes records 7 to 16 from PlayerState. Names and best coins are not touched.
     */
    public static final void savePlayer() {
	setCoins(PlayerState.coins, PlayerState.coinCents);
	setLoan(PlayerState.loan);
	setLevel(PlayerState.level);
	setMilestoneTime(PlayerState.milestoneTime);
	setInterestClock(PlayerState.startTime, PlayerState.lastDay);
	setInterestRate(PlayerState.interestRate);
	setLimit(PlayerState.limit);
	setPaused(PlayerState.paused);
    }
}
