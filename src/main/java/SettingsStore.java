import javax.microedition.rms.RecordStoreException;

/**
 * Record map: 1 format version, 2 sound on, 3 sound level, 4 music level, 5 and 6 names, 7 and 8
 * scores, 9 score C, 10 level, 11 and 12 totals, 13 counter, 14 limit, 15 flag, 16 stamp, 17
 * timer.
 */
public final class SettingsStore extends RecordStorage {

    public static boolean soundEnabled = false;
    private static SettingsStore instance;

    /**
     * This must run before any static accessor, since they all go through instance.
     */
    public static final void init() {
	instance = new SettingsStore();
    }

    public SettingsStore() {
	super("casino", false, true);
	try {
	    // Fewer than 17 records or a version other than 6 rebuilds the store with defaults. A
	    // store error leaves soundEnabled false.
	    if (this.store.getNumRecords() < 17 || getInt(1) != 6)
		resetDefaults();
	    else
		soundEnabled = isSoundOn();
	} catch (RecordStoreException e) {
	}
     }

    public static final boolean isSoundEnabled() {
	return soundEnabled;
    }

    public static final void muteSound() {
	soundEnabled = false;
	instance.setBoolean(2, false);
    }

    public static final boolean isSoundOn() {
	return instance.getBoolean(2);
    }

    public final boolean openStore(String path, boolean create) {
	boolean result;
	// instance is replaced only when the open succeeds.
	if (result = super.openStore(path, create))
	    instance = this;
	return result;
    }

    private void resetDefaults() {
	soundEnabled = true;
	reopen();
	// Creates the 17 records that the setters below then overwrite by id.
	for (int i = 0; i < 17; i++)
	    addInt(0);
	setInt(1, 6);
	setBoolean(2, true);
	storeSoundLevel(0);
	storeMusicLevel(0);
        setName("");
        setPlayerName("");
        setScores(500, 0);
	setScoreC(500);
	setLevel(0);
	setStamp(0L);
        setTotals(0L, 0);
	setCounter(0);
	setLimit(Integer.MAX_VALUE);
	setFlag(false);
	setTimer(500);
    }

    /**
     * Keeps the timer value across the reset.
     */
    public static final void resetTimer() {
	float time = getTimer();
	instance.resetDefaults();
	setTimer(time);
    }

    public static final float getTimer() {
	return instance.getFloat(17);
    }

    public static final void setTimerIfGreater(float time) {
	if (time > getTimer()) setTimer(time);
    }

    public static final void setTimer(float time) {
	instance.setFloat(17, time);
    }

    public static final int getSoundLevel() {
	return instance.getInt(3); }

    public static final int getSoundState() {
	// Level 100 reads as state 0, and any other level as state 1.
	return instance.getInt(3) == 100 ? 0 : 1;
    }

    public static final void setSoundLevel(int state) {
        // This is the inverse of getSoundState: state 0 stores 100 and anything else stores 0.
        // storeSoundLevel writes a raw level instead.
        int level = (state == 0) ? 100 : 0;
	new StringBuffer().append("SetSoundLevel ").append(level);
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
	new StringBuffer().append("SetMusicLevel ").append(level);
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

    public static final void setScores(int cents, int coins) {
	instance.setInt(7, cents);
	instance.setInt(8, coins);
    }

    public static final int getScoreA() {
	return instance.getInt(7);
    }

    public static final int getScoreB() {
	return instance.getInt(8);
    }

    public static final void setScoreC(int value) {
	instance.setInt(9, value);
    }

    public static final int getScoreC() {
	return instance.getInt(9);
    }

    public static final void setTotals(long amount, int count) {
	instance.setLong(11, amount);
	instance.setInt(12, count);
    }

    public static final long getTotalA() {
	return instance.getLong(11);
    }

    public static final int getCount() {
	return instance.getInt(12);
    }

    public static final void setCounter(int value) {
	instance.setInt(13, value);
    }

    public static final int getCounter() {
	return instance.getInt(13);
    }

    public static final void setLimit(int value) {
	instance.setInt(14, value);
    }

    public static final int getLimit() {
	return instance.getInt(14);
    }

    public static final void setFlag(boolean value) {
	instance.setBoolean(15, value);
    }

    public static final boolean getFlag() {
	return instance.getBoolean(15);
    }

    public static final void setLevel(int value) {
	instance.setInt(10, value);
    }

    public static final int getLevel() {
	return instance.getInt(10);
    }

    public static final void setStamp(long value) {
	instance.setLong(16, value);
    }

    public static final long getStamp() {
	return instance.getLong(16);
    }

    public static final void applyDefaults() {
	setScores(PlayerState.coins, PlayerState.coinCents);
	setScoreC(PlayerState.deposit);
	setLevel(PlayerState.level);
	setStamp(PlayerState.milestoneTime);
	setTotals(PlayerState.startTime, PlayerState.lastDay);
	setCounter(PlayerState.interestRate);
	setLimit(PlayerState.limit);
	setFlag(PlayerState.paused);
    }
}
