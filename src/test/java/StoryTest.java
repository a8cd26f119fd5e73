/*
 * Plays the main quest from the chief's first request to the win picture, and the elder's side
 * quest, by talking to villagers, travelling through exits and clearing stages. Each step checks
 * that the expected message opens and that questStage, flags or score change. The helpers below
 * move the hero directly instead of walking, so the tests depend on the villagers' positions and
 * exit boxes of each map.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The quest from the landing to the win, and the elder's side quest, told through the dialogs. */
public class StoryTest {
    private GameCanvas game;
    private Hero hero;

    /** Stands just below the villager of that kind, facing him, and presses fire. */
    private void talk(int kind) {
        // Stands 12 px below the first visible actor of the kind and faces up; the test fails if
        // that kind is not on the current map.
        for (int i = 0; i < game.actors.size(); i++) {
            Actor actor = (Actor) game.actors.getItem(i);
            if (actor.layer == kind && actor.visible) {
                Game.place(actor.x, actor.y + 12, Sprite.DIR_UP);
                Game.press(Game.FIRE);
                return;
            }
        }
        fail("no villager of kind " + kind + " on map " + game.mapId);
    }

    /** Stands in an exit box for one frame, then waits out the loading. */
    private void travel(int x, int y, int facing, int map) {
        // One frame in the exit box starts the change, and then up to 20 frames wait for state 3.
        // Any dialog the new map opens is closed.
        Game.place(x, y, facing);
        Game.frames(1);
        for (int i = 0; i < 20 && game.gameState != 3; i++) {
            Game.frames(1);
        }
        assertEquals(map, game.mapId);
        Game.closeDialogs();
    }

    /** Every monster of the stage falls at once, as when cleared nearby. */
    private void clearStage() {
        for (int i = 0; i < game.stage.size(); i++) {
            Monster monster = (Monster) game.stage.getItem(i);
            // Kind 13 is the sentinel, whose update returns before the health check, so only the
            // other blocks are set to fall.
            if (monster.layer != 13) {
                monster.health = 0;
            }
        }
        // Two frames: one for every update to run die, and one for the stage-cleared message that
        // the caller then expects.
        Game.frames(2);
    }

    private void opens(int message) {
        // The dialog number is only used in the failure text; the check itself is that a dialog is
        // open.
        assertTrue("message " + message, game.inMenu);
        Game.closeDialogs();
    }

    @Test
    public void theQuestLeadsFromTheChiefToTheSword() throws Exception {
        hero = Game.newGame();
        game = Game.canvas;
        talk(0);
        opens(5);
        assertTrue("input locked", game.pauseFlag);
        // The messenger cutscene keeps input locked until message 7, within 400 frames.
        for (int i = 0; i < 400 && !game.inMenu; i++) {
            Game.frames(1);
        }
        opens(7);
        assertFalse(game.pauseFlag);
        assertEquals(1, hero.questStage);

        // Killing every kind-17 soldier, the group-1 monsters, makes the last death give the gun
        // and message 16.
        for (int i = 0; i < game.stage.size(); i++) {
            Monster monster = (Monster) game.stage.getItem(i);
            if (monster.layer == 17) {
                monster.health = 0;
            }
        }
        Game.frames(1);
        assertTrue(hero.hasGun);
        opens(16);
        talk(0);
        opens(17);
        assertEquals(2, hero.questStage);
        assertTrue("the inner gate", game.worldMap.lowerGateOpen);

        talk(5);
        opens(14);
        assertEquals(3, hero.questStage);
        travel(425, 200, Sprite.DIR_RIGHT, 3);
        talk(12);
        opens(29);
        assertTrue(hero.hasHand);
        travel(0, 168, Sprite.DIR_LEFT, 1);
        talk(5);
        opens(35);
        assertEquals(4, hero.questStage);

        travel(356, 14, Sprite.DIR_UP, 4);
        talk(8);
        opens(22);
        clearStage();
        opens(24);
        assertEquals(6, hero.questStage);
        travel(308, 14, Sprite.DIR_UP, 5);
        talk(9);
        opens(25);
        assertEquals(7, hero.questStage);
        travel(292, 420, Sprite.DIR_DOWN, 4);
        travel(84, 420, Sprite.DIR_DOWN, 1);
        talk(0);
        opens(36);
        assertEquals(8, hero.questStage);

        travel(356, 14, Sprite.DIR_UP, 4);
        travel(308, 14, Sprite.DIR_UP, 5);
        travel(140, 14, Sprite.DIR_UP, 6);
        // Talking to kind 10 should add 100 to the score along with message 26.
        int score = game.bestScore;
        talk(10);
        opens(26);
        assertEquals(score + 100, game.bestScore);
        clearStage();
        opens(24);
        travel(148, 14, Sprite.DIR_UP, 7);
        clearStage();
        opens(24);
        assertTrue(game.worldMap.upperGateOpen);
        talk(0);
        opens(27);
        // Ten frames pass after message 27 before kind 11 can be reached. Message 28 opens the win
        // picture (state 8), which lasts 30 frames before state 0.
        Game.frames(10);
        talk(11);
        opens(28);
        assertEquals("the win picture", 8, game.gameState);
        Game.frames(29);
        assertEquals(8, game.gameState);
        Game.frames(1);
        assertEquals("back to the main menu", 0, game.gameState);
    }

    @Test
    public void theEldersSideQuestOpensTheWestGateAndLeadsToSira() throws Exception {
        hero = Game.newGame();
        game = Game.canvas;
        // The elder's first talk gives one more special item and opens the west gate, which leads
        // to map 2.
        int heals = hero.specialCount;
        talk(1);
        opens(8);
        assertEquals(heals + 1, hero.specialCount);
        assertTrue(game.worldMap.westGateOpen);
        travel(0, 200, Sprite.DIR_LEFT, 2);
        talk(1);
        opens(31);
        assertEquals(32, hero.elderQuestStage);
        talk(1);
        assertTrue("message 32", game.inMenu);
    }
}
