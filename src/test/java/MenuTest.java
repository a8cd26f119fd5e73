/*
 * Tests the main menu and its pages when no game has been saved. It covers the theme, cursor
 * movement by direction keys and digits, the sound option, help pages with paging, the contact
 * page, and one wrapped-text drawing helper. Each test resets to the first main-menu entry through
 * Game.toMainMenu, and screen states and cursors are read by reflection.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The main menu and its pages, with no game saved yet. */
public class MenuTest {
    private static final int BACK = GameCanvas.altSoftKeyRight;
    private GameCanvas game;
    private MenuCanvas menu;

    /** Each test starts on the main menu's first entry. */
    @Before
    public void start() throws Exception {
        game = Game.start();
        menu = game.menuScreen;
        // Game.start runs only once per JVM, so an earlier test may have left another screen open;
        // toMainMenu brings the menu back to entry 0.
        Game.toMainMenu();
    }

    private int cursor() throws Exception {
        return Game.intField(menu, "cursorIndex");
    }

    /** Moves the cursor down from the first entry, as a player does. */
    private void choose(int downs) {
        for (int i = 0; i < downs; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    @Test
    public void theMainMenuPlaysTheThemeAndSkipsLoadWithoutASave() throws Exception {
        assertTrue(Game.themePlaying());
        assertEquals(0, cursor());
        // Traced from entry 0: DOWN skips load and stops on 2. '2' moves back to 0. LEFT wraps to
        // exit (5). '6' wraps forward to 0. RIGHT goes to 2, '8' to 3 and '4' back to 2. So '2'
        // and '4' step back like UP and LEFT, and '6' and '8' step forward like DOWN and RIGHT.
        Game.press(Game.DOWN);
        assertEquals("load skipped", 2, cursor());
        Game.press('2');
        assertEquals(0, cursor());
        Game.press(Game.LEFT);
        assertEquals("wraps to exit", 5, cursor());
        Game.press('6');
        assertEquals(0, cursor());
        Game.press(Game.RIGHT);
        Game.press('8');
        Game.press('4');
        assertEquals(2, cursor());
        Game.press(Game.UP);
        assertEquals("load skipped upward too", 0, cursor());
    }

    @Test
    public void optionsStoreTheSoundOnConfirmAndDiscardOnBack() throws Exception {
        choose(1);
        assertEquals(4, menu.screenState);
        // The sound choice has two entries, 0 on and 1 off, and opens on the stored one. Here DOWN
        // picks off and FIRE confirms it, which returns to the main menu and closes the player.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(3, menu.screenState);
        assertFalse(menu.isSoundEnabled());
        assertFalse("off closes the player", Game.themePlaying());

        // The cursor is still on options, so FIRE reopens the page at off. DOWN moves to on, and
        // BACK leaves with the stored choice, so toggleIndex is still 1.
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(BACK);
        assertEquals(3, menu.screenState);
        assertEquals("back discards the choice", 1, Game.intField(menu, "toggleIndex"));
        assertFalse(menu.isSoundEnabled());

        // This time DOWN moves to on and FIRE confirms it, which turns the sound on and starts the
        // theme again.
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertTrue(menu.isSoundEnabled());
        assertTrue("on starts the theme again", Game.themePlaying());
    }

    @Test
    public void helpOpensTheStoryTheMissionAndTheControlsAndBackReturns() throws Exception {
        choose(2);
        assertEquals(5, menu.screenState);
        // FIRE on the first help entry opens its page. BACK first closes the page and leaves the
        // help list (5) showing.
        Game.press(Game.FIRE);
        assertTrue(Game.field(menu, "helpPanelOpen").equals(Boolean.TRUE));
        Game.press(BACK);
        assertEquals("back closes the page first", 5, menu.screenState);
        // Entries 1 and 2 each have two text pages: two DOWN presses stop at page 1, the last one,
        // and UP returns to page 0.
        for (int entry = 1; entry <= 2; entry++) {
            Game.press(Game.DOWN);
            Game.press(Game.FIRE);
            Game.press(Game.DOWN);
            Game.press(Game.DOWN);
            assertEquals("two pages", 1, Game.intField(menu, "textPage"));
            Game.press(Game.UP);
            assertEquals(0, Game.intField(menu, "textPage"));
            Game.press(BACK);
        }
        Game.press(BACK);
        assertEquals(3, menu.screenState);
    }

    @Test
    public void theContactPageOpensAndCloses() {
        // Entry 3 opens the contact screen (8), and BACK returns to the main menu.
        choose(3);
        assertEquals(8, menu.screenState);
        Game.press(BACK);
        assertEquals(3, menu.screenState);
    }

    /** Whether any pixel in the rows from y, height h, is not white. */
    private static boolean inked(Image image, int y, int h) {
        int[] pixels = new int[image.getWidth() * h];
        image.getRGB(pixels, 0, image.getWidth(), 0, y, image.getWidth(), h);
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is masked off, so only the colour is compared with white.
            if ((pixels[i] & 0xffffff) != 0xffffff) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void wrappedTextDrawsEachLineBelowTheLastAndShortTaggedLines() {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        Font font = ui.UiUtil.defaultFont;
        // Draws two strings, the first starting with the characters the test name calls a tag. Ink
        // must appear in the first font-height band and in the band below it, so each line is
        // drawn one line height below the last.
        ui.UiUtil.drawTextLinesWrapped(image.getGraphics(), new String[] {"D1ab", "ab"}, 0, 2, 0, font, 0, 30);
        assertTrue(inked(image, 0, font.getHeight()));
        assertTrue("the second line", inked(image, font.getHeight(), font.getHeight()));
    }
}
