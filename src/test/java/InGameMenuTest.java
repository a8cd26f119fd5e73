/*
 * Tests the in-game menu that menuKey opens during play: continue, save, the option and help
 * pages, leaving for the main menu, loading a save from there, storing the high score, and pausing
 * when the canvas is hidden. Each test begins with a fresh game from Game.newGame. The menu is
 * driven only by key presses and stepped frames, and the private cursor is read by reflection.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import score.ScoreStore;

/** The in-game menu, saving and loading, the high score and pausing. */
public class InGameMenuTest {
    private static final int BACK = GameCanvas.altSoftKeyRight;
    private GameCanvas game;
    private MenuCanvas menu;
    private Hero hero;

    @Before
    public void newGame() throws Exception {
        hero = Game.newGame();
        game = Game.canvas;
        menu = game.menuScreen;
    }

    private int cursor() throws Exception {
        return Game.intField(menu, "cursorIndex");
    }

    /** Opens the in-game menu and moves down to an entry, as a player does. */
    private void choose(int downs) {
        // The cursor is moved down from the entry the menu opens on, so the test assumes that
        // entry is continue.
        Game.press(GameCanvas.menuKey);
        for (int i = 0; i < downs; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    @Test
    public void theInGameMenuContinuesSavesOpensItsPagesAndReturnsToTheMainMenu() throws Exception {
        // Entry 0 resumes play, and gameState returns to 3, the value newGame waits for.
        choose(0);
        assertEquals("continue", 3, game.gameState);

        // Entry 1 saves and shows a message, and the record must then exist. After the message
        // closes, one DOWN stops on entry 2, which the test counts as the save entry being passed
        // over.
        choose(1);
        assertTrue("message 1: saved", game.inMenu);
        assertTrue(new RecordStorage().hasRecord());
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        assertEquals("save is skipped now", 2, cursor());
        Game.press(Game.FIRE);
        // Screen states match MenuTest: 4 is options, 5 is help, and BACK from either returns to
        // 6, the in-game menu.
        assertEquals(4, menu.screenState);
        Game.press(BACK);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(5, menu.screenState);
        Game.press(BACK);
        assertEquals("back to the in-game menu", 6, menu.screenState);

        // The next entry leads to the main menu through the loading bar (screen 10). Four frames
        // later screen 3 is showing and the map's element images have been released.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("loading bar", 10, menu.screenState);
        Game.frames(4);
        assertEquals(3, menu.screenState);
        assertNull("the level's images are released", game.worldMap.elementImages);
    }

    @Test
    public void aSavedGameLoadsFromTheMainMenu() throws Exception {
        // These values are changed directly, and one frame runs before entry 1 saves them. The
        // load must then restore each one, including the hero's position and the west gate flag.
        game.bestScore = 300;
        hero.level = 2;
        hero.specialCount = 4;
        game.worldMap.westGateOpen = true;
        Game.place(200, 300, Sprite.DIR_UP);
        Game.frames(1);
        choose(1);
        Game.toMainMenu();

        // Once a save exists, DOWN from the first entry stops on load (1) instead of skipping to 2
        // as it does in MenuTest.
        Game.press(Game.DOWN);
        assertEquals("load is offered", 1, cursor());
        Game.press(Game.FIRE);
        Game.frames(11);
        assertEquals(3, game.gameState);
        hero = game.hero;
        assertEquals(1, game.mapId);
        assertEquals(300, game.bestScore);
        assertEquals(2, hero.level);
        assertEquals(4, hero.specialCount);
        assertEquals(200, hero.x);
        assertEquals(300, hero.y);
        assertTrue(game.worldMap.westGateOpen);
    }

    @Test
    public void aHigherBestScoreReplacesTheFifthStoredScore() throws Exception {
        // Leaving for the main menu should store bestScore: 500 lands in the fifth slot (index 4),
        // and the lower 100 from a later game does not replace it.
        game.bestScore = 500;
        Game.toMainMenu();
        assertEquals(500, new ScoreStore().loadScores()[4]);
        Game.newGame();
        game.bestScore = 100;
        Game.toMainMenu();
        assertEquals("a lower one is not stored", 500, new ScoreStore().loadScores()[4]);
    }

    @Test
    public void hidingPausesIntoTheInGameMenuAndShowingRestoresTheSound() throws Exception {
        // UP is pressed but not released, so the hero keeps the walking layer 1. hideNotify must
        // drop the held key (layer 4), open the in-game menu (6) and stop the theme.
        game.keyPressed(game.getKeyCode(Game.UP));
        Game.frames(1);
        assertEquals(1, hero.layer);
        game.hideNotify();
        assertEquals("held keys are released", 4, hero.layer);
        assertEquals(6, menu.screenState);
        assertFalse(Game.themePlaying());
        game.showNotify();
        // Setting visible to false after showNotify holds the loop again, as Game.start does, and
        // the 300 ms wait gives the theme time to play.
        game.visible = false;
        Thread.sleep(300);
        assertTrue(Game.themePlaying());
    }
}
