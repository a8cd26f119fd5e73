/*
 * Follows the start of a game from the main menu through loading and the ship intro to play on map
 * 1. It also tests the MIDlet's resource readers on a missing file and on ini keys read in any
 * order. Game.start reaches the main menu after the logo screens, and the test then steps frames
 * and presses keys itself.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void newGameGoesThroughLoadingAndTheIntroIntoTheVillage() throws Exception {
        GameCanvas game = Game.start();
        assertEquals("main menu after the two logo screens", 3, game.menuScreen.screenState);
        Game.press(Game.FIRE);
        assertEquals("loading", GameCanvas.stateLoading, game.gameState);
        // Eleven frames cover the loading bar; the in-game menu test waits the same count when
        // loading a save.
        Game.frames(11);
        assertEquals("ship intro", GameCanvas.stateIntro, game.gameState);
        for (int i = 0; i < 40 && !game.inMenu; i++) {
            Game.frames(1);
        }
        assertTrue("intro dialog", game.inMenu);
        // Presses '5' whenever a dialog shows, for at most 200 frames, until play starts. The
        // village dialog 4 is open on arrival.
        for (int i = 0; i < 200 && game.gameState != 3; i++) {
            if (game.inMenu) {
                Game.press('5');
            }
            Game.frames(1);
        }
        assertEquals(3, game.gameState);
        assertEquals(1, game.mapId);
        assertEquals(32, game.worldMap.tileMap.length);
        assertEquals(136, game.hero.x);
        assertEquals(488, game.hero.y);
        assertTrue("dialog 4 open", game.inMenu);
    }

    @Test
    public void resourcesAreReadWithoutCrashingAndIniKeysInAnyOrder() throws Exception {
        Game.start();
        GameMIDlet midlet = GameMIDlet.instance;
        // Only the digits after the first character are returned, and a missing resource gives an
        // empty string rather than an error.
        assertEquals("digits after the first character", "12", midlet.readResourceDigits("/digits.txt"));
        assertEquals("a missing resource", "", midlet.readResourceDigits("/missing.txt"));
        midlet.openResource("/keys.ini");
        // Asking for "a" after "b" still finds it, because each lookup reads from the top again.
        assertEquals("2", midlet.readIniValue("b"));
        assertEquals("read again from the top", "1", midlet.readIniValue("a"));
    }
}
