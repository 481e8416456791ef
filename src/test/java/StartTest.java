import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The title asks for sound; the answer is stored and the intro leads to the lobby pan. */
public class StartTest {
    @Test
    public void soundChoiceLeadsToTheLobbyPan() {
        GameDriver.start();
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(100, SettingsStore.getSoundLevel());
        assertEquals(100, SettingsStore.getMusicLevel());
        GameDriver.waitFor("the lobby attract pan", new GameDriver.Condition() {
            public boolean holds() {
                return MainScreen.state == 0;
            }
        });
    }
}
