/*
 * Starts the game, advances to the main menu and expects screen 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest {
    @Test
    public void startsThroughStoryAndTitleToMainMenu() throws Exception {
        Game.start();
        Game.toMainMenu();
        assertEquals(3, Game.screen());
    }
}
