import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: a new player skips the pan, meets the dealer and reaches the main menu. */
public class MainMenuTest {
    @Test
    public void newPlayerReachesTheMainMenuWithTheStartingLoan() {
        GameDriver.toMainMenu();
        assertEquals(500, PlayerState.coins);
    }
}
