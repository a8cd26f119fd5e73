/*
 * Tests play actions from a new game in the village, each started by keys or by setting positions,
 * tiles and fields directly. The checks cover walking and collision, dialogs, item slots, casks
 * and boxes, the monsters' patrol, chase, damage and death, respawn, level-ups and map exits. Time
 * advances only through Game.frames, so the counts of frames in each test are part of what is
 * checked.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The jobs of play, each from a key press in the village of a new game. */
public class PlayTest {
    private GameCanvas game;
    private Hero hero;

    @Before
    public void newGame() throws Exception {
        hero = Game.newGame();
        game = Game.canvas;
    }

    /**
     * Counts the attack effects of one kind; kind 0 is what the cask test treats as its explosion.
     */
    private int countAttacks(int kind) {
        int n = 0;
        for (int i = 0; i < game.attacks.size(); i++) {
            if (((AttackEffect) game.attacks.getItem(i)).layer == kind) {
                n++;
            }
        }
        return n;
    }

    /** The first visible monster of that kind; the stage keeps its monsters sorted by y. */
    private Monster monster(int kind) {
        for (int i = 0; ; i++) {
            Monster m = (Monster) game.stage.getItem(i);
            if (m.layer == kind && m.visible) {
                return m;
            }
        }
    }

    private boolean explodesWithin(int frames) {
        for (int i = 0; i < frames; i++) {
            Game.frames(1);
            if (countAttacks(0) > 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void walkingMovesSixPixelsAFrameWhileHeld() {
        // Holding for 3 frames moves 18 px, which is 6 px a frame. After release, the hero stays
        // put for the 2 later frames.
        int y = hero.y;
        Game.hold(Game.UP, 3);
        assertEquals(y - 18, hero.y);
        Game.frames(2);
        assertEquals("release stops him", y - 18, hero.y);
        int x = hero.x;
        // The digit '4' walks left like the LEFT key: 2 frames move 12 px.
        Game.hold('4', 2);
        assertEquals(x - 12, hero.x);
    }

    @Test
    public void aGateAndTheMapEdgeStopTheHero() {
        Game.place(190, 142, Sprite.DIR_RIGHT);
        Game.hold(Game.RIGHT, 10);
        // With a 4 px inset, (x + width - 4) >> 4 gives the tile column of the hero's right side.
        // It must end in 13, just before the closed gate in column 14.
        assertEquals("stops before the closed gate in column 14", 13, hero.x + hero.width - 4 >> 4);
        Game.place(2, 300, Sprite.DIR_LEFT);
        Game.hold(Game.LEFT, 5);
        // At the left edge, 5 frames at 6 px would reach below zero, so the hero must be held
        // between 0 and 2.
        assertTrue(hero.x >= 0 && hero.x <= 2);
    }

    @Test
    public void theHeroSlidesAroundACorner() {
        byte[][] tiles = game.worldMap.tileMap;
        // Row 17 gets a blocking tile in column 10 and open tiles in columns 11 and 12. At x 168
        // (column 10), walking up first slides the hero 4 px right with y unchanged, and later
        // frames let him move up.
        tiles[17][10] = 50;
        tiles[17][11] = 0;
        tiles[17][12] = 0;
        Game.place(168, 296, Sprite.DIR_UP);
        Game.hold(Game.UP, 1);
        assertEquals(172, hero.x);
        assertEquals(296, hero.y);
        Game.hold(Game.UP, 2);
        assertTrue(hero.y < 296);
    }

    @Test
    public void fireNextToAVillagerOpensHisDialogAndItsOutcomeAppliesOnClose() {
        // Stands below the villager at 76, 340 facing him. FIRE opens his dialog, and '5' shows
        // more of the text without closing it.
        Game.place(76, 340, Sprite.DIR_UP);
        Game.press(Game.FIRE);
        assertTrue(game.inMenu);
        int shown = game.dialog.charIndex;
        Game.press('5');
        assertTrue("a key reveals more", game.dialog.charIndex > shown);
        assertFalse(game.pauseFlag);
        // The dialog's outcome, message 5, takes effect only when the skip key closes it: input is
        // locked and the messenger (kind 14) becomes the active block.
        Game.press(GameCanvas.altSoftKeyRight);
        assertFalse("the skip key closes it", game.inMenu);
        assertTrue("message 5 starts the messenger cutscene", game.pauseFlag);
        assertTrue("the camera follows the messenger", monster(14).active);
    }

    @Test
    public void keyOneCyclesTheSlotsAndFireUsesThem() {
        Game.settle();
        // On slot 0, FIRE uses one special item, and it restores health to the maximum.
        hero.specialCount = 1;
        hero.health = hero.maxHealth - 1;
        Game.press(Game.FIRE);
        assertEquals(0, hero.specialCount);
        assertEquals(hero.maxHealth, hero.health);

        // '1' cycles the slots 0, 1, 2 and back to 0. Slot 1 swings the sword (layer 6) and throws
        // one knife (attack kind 1), and 10 frames let it finish.
        Game.press('1');
        assertEquals(1, game.worldMap.selectedSlot);
        Game.press(Game.FIRE);
        assertEquals("sword swing", 6, hero.layer);
        assertEquals("knife", 1, countAttacks(1));
        Game.frames(10);

        Game.press('1');
        assertEquals(2, game.worldMap.selectedSlot);
        // Slot 2 from 214, 220 facing up shows the gun pose (7). A hit effect must appear within 4
        // frames where the beam meets the closed gate.
        Game.place(214, 220, Sprite.DIR_UP);
        Game.press(Game.FIRE);
        assertEquals("gun pose", 7, hero.layer);
        boolean hit = false;
        for (int i = 0; i < 4; i++) {
            Game.frames(1);
            for (int k = 0; k < game.effects.size(); k++) {
                hit |= ((ExplodeEffect) game.effects.getItem(k)).layer == ExplodeEffect.TYPE_HIT;
            }
        }
        assertTrue("the beam meets the closed gate", hit);
        Game.press('1');
        assertEquals(0, game.worldMap.selectedSlot);
    }

    @Test
    public void keyThreeTakesACaskThrowsItAndOpensABox() {
        // The first '3' takes the cask, marking its map item -1. The second throws it as attack
        // kind 23, which must turn into an explosion within 5 frames.
        Game.place(168, 88, Sprite.DIR_UP);
        Game.press('3');
        assertEquals(-1, WorldMapRenderer.mapItems[1][2]);
        Game.press('3');
        assertEquals(1, countAttacks(23));
        assertTrue("the cask explodes", explodesWithin(5));

        // Facing the box, '3' changes its tile to 110. The box then either adds one actor, a heal
        // item, or opens a dialog.
        Game.place(188, 440, Sprite.DIR_UP);
        int actors = game.actors.size();
        Game.press('3');
        assertEquals("the box is open", 110, game.worldMap.tileMap[26][12]);
        assertTrue("a heal item or message 39",
                game.actors.size() == actors + 1 || game.inMenu);
    }

    @Test
    public void monstersPatrolHurtTheHeroAndDieToTheKnife() {
        Game.settle();
        Monster patrol = monster(67);
        int y = patrol.y;
        // Patrols move 2 px a frame and turn at their limits, so after 5 frames the monster has
        // moved but stays within 288 to 368.
        Game.frames(5);
        assertTrue(patrol.y != y && patrol.y >= 288 && patrol.y <= 368);

        Monster soldier = monster(17);
        // A soldier on the hero's spot costs 1 health in one frame and starts the blinking
        // invulnerable ticks.
        soldier.x = hero.x;
        soldier.y = hero.y;
        int health = hero.health;
        Game.frames(1);
        assertEquals(health - 1, hero.health);
        assertTrue("blinks", hero.invulnTicks > 0);

        soldier.y = -100;
        Game.settle();
        // '1' selects the knife. A soldier 40 px above is hit, and with health max(1, level) = 1
        // one hit kills it; its death adds 10 times its level, 10 here.
        Game.press('1');
        soldier.x = hero.x;
        soldier.y = hero.y - 40;
        int score = game.bestScore;
        Game.press(Game.FIRE);
        Game.frames(2);
        assertFalse(soldier.visible);
        assertEquals(score + 10, game.bestScore);
    }

    @Test
    public void monstersFreezeInDialogsChaseTheHeroAndTheLastSoldierBringsTheGun() {
        Monster patrol = monster(67);
        // '#' opens a dialog. While inMenu is set, Monster.update returns early, so the patrol's y
        // stays the same for 3 frames.
        Game.press('#');
        int y = patrol.y;
        Game.frames(3);
        assertEquals("nothing moves while a dialog is open", y, patrol.y);
        Game.closeDialogs();

        Monster soldier = monster(17);
        // Soldiers chase the hero 2 px per axis per frame, so the Manhattan distance must shrink
        // over 3 frames.
        int distance = Math.abs(hero.x - soldier.x) + Math.abs(hero.y - soldier.y);
        Game.frames(3);
        assertTrue("chases", Math.abs(hero.x - soldier.x) + Math.abs(hero.y - soldier.y) < distance);

        // Monster damage needs invulnTicks at or below 0, so 10 ticks keep the overlap from doing
        // harm.
        hero.invulnTicks = 10;
        soldier.x = hero.x;
        soldier.y = hero.y;
        int health = hero.health;
        Game.frames(1);
        assertEquals("no harm while blinking", health, hero.health);

        // Health 0 makes the next update call die. The gun and message 16 come only when no
        // visible group-1 monster remains, so the second soldier's death gives them.
        soldier.health = 0;
        Game.frames(1);
        assertFalse(soldier.visible);
        assertFalse("one soldier is left", hero.hasGun);
        monster(17).health = 0;
        Game.frames(1);
        assertTrue(hero.hasGun);
        assertTrue("message 16", game.inMenu);
    }

    @Test
    public void theHeroExplodesAtZeroHealthAndComesBackSixteenFramesLater() {
        Game.settle();
        // With 1 health, one overlapping frame hides the hero. He is still hidden after 14 more
        // frames and visible on the next, 16 frames in all, back at the start 136, 488 with full
        // health.
        Game.place(200, 300, Sprite.DIR_UP);
        hero.health = 1;
        Monster soldier = monster(17);
        soldier.x = hero.x;
        soldier.y = hero.y;
        Game.frames(1);
        assertFalse(hero.visible);
        soldier.y = -100;
        Game.frames(14);
        assertFalse(hero.visible);
        Game.frames(1);
        assertTrue(hero.visible);
        assertEquals(136, hero.x);
        assertEquals(488, hero.y);
        assertEquals(hero.maxHealth, hero.health);
    }

    @Test
    public void passingTheScoreRaisesTheLevel() {
        // A score of 201 is enough for level 2 after one frame: maximum and current health both
        // become 4, and message 20 opens.
        game.bestScore = 201;
        Game.frames(1);
        assertEquals(2, hero.level);
        assertEquals(4, hero.maxHealth);
        assertEquals(4, hero.health);
        assertTrue("message 20", game.inMenu);
    }

    @Test
    public void anOpenExitLoadsTheNextAreaAndAClosedOneDoesNothing() {
        // The east exit at x 425 stays map 1 while its gate is closed. Once the gate is open, the
        // hero arrives on map 3 at 0, 168, and walking left brings him back to map 1 at the east
        // side, 448 minus his width, with y 200.
        Game.place(425, 200, Sprite.DIR_RIGHT);
        Game.hold(Game.RIGHT, 3);
        Game.frames(12);
        assertEquals("closed", 1, game.mapId);

        game.worldMap.eastGateOpen = true;
        Game.place(425, 200, Sprite.DIR_RIGHT);
        Game.hold(Game.RIGHT, 2);
        Game.frames(12);
        assertEquals(3, game.mapId);
        assertEquals(3, game.gameState);
        assertEquals(0, hero.x);
        assertEquals(168, hero.y);

        Game.hold(Game.LEFT, 2);
        Game.frames(12);
        assertEquals("back to the village", 1, game.mapId);
        assertEquals(448 - hero.width, hero.x);
        assertEquals(200, hero.y);
    }

    @Test
    public void hashShowsTheQuestHintAndTheEldersHintAfterHisRequest() {
        Game.press('#');
        assertTrue(game.inMenu);
        Game.closeDialogs();
        // With elderQuestStage at 31, closing the quest hint with the skip key leads to a second
        // dialog.
        hero.elderQuestStage = 31;
        Game.press('#');
        Game.press(GameCanvas.altSoftKeyRight);
        assertTrue("message 60 follows", game.inMenu);
    }

    @Test
    public void aWallAtTheBottomEdgeStopsTheHeroFacingRight() {
        byte[][] tiles = game.worldMap.tileMap;
        // Wall tiles are placed in column 14 of rows 30 and 31, and y 500 is row 31 (500 >> 4).
        // With the 4 px inset, his right side at 223 is column 13, so 3 frames of RIGHT leave x
        // unchanged.
        tiles[30][14] = 77;
        tiles[31][14] = 77;
        Game.place(227 - hero.width, 500, Sprite.DIR_RIGHT);
        Game.hold(Game.RIGHT, 3);
        assertEquals(227 - hero.width, hero.x);
        assertEquals(500, hero.y);
    }

    @Test
    public void selectBlockFocusesTheBlockItIsGiven() {
        Stage stage = game.stage;
        // Starting from index 0, selectBlock(1) must activate block 1 and take its x as the
        // selected x.
        stage.selectedIndex = 0;
        stage.selectBlock(1);
        Monster block = (Monster) stage.getItem(1);
        assertTrue(block.active);
        assertEquals(block.x, stage.selectedX);
    }
}
