import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless host, once per test class (surefire forks a JVM for
 * each). The game loop runs until the main menu shows; then the loop is held as while the game
 * is hidden, and tests step frames and press keys themselves.
 */
final class Game {
    static final int FIRE = 8, UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5;
    static GameCanvas canvas;
    static Graphics graphics;

    static GameCanvas start() throws Exception {
        return start(true);
    }

    /** Starts the game once; with hold, the loop is then held and tests step frames. */
    static synchronized GameCanvas start(boolean hold) throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "TestMIDlet"});
            long end = System.currentTimeMillis() + 30000;
            while (canvas == null || canvas.menuScreen.screenState != 3) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("main menu not reached");
                }
                Thread.sleep(50);
                Object current = GameMIDlet.instance == null ? null
                        : Display.getDisplay(GameMIDlet.instance).getCurrent();
                if (current instanceof GameCanvas) {
                    canvas = (GameCanvas) current;
                }
            }
            // Two more menu frames: the one that started the theme has finished.
            int painted = intField(canvas.menuScreen, "animTick") + 2;
            while (intField(canvas.menuScreen, "animTick") < painted) {
                Thread.sleep(20);
            }
            canvas.visible = !hold;
            Thread.sleep(300);
            graphics = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
        }
        return canvas;
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static int intField(Object owner, String name) throws Exception {
        return ((Integer) field(owner, name)).intValue();
    }

    static boolean themePlaying() throws Exception {
        return ((sound.SoundPlayer) field(canvas, "soundPlayer")).isPlaying();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(graphics);
        }
    }

    /** Presses and releases a key the way the device reports it; game actions by their code. */
    static void press(int key) {
        canvas.keyPressed(code(key));
        canvas.keyReleased(code(key));
        frames(1);
    }

    static void hold(int key, int n) {
        canvas.keyPressed(code(key));
        frames(n);
        canvas.keyReleased(code(key));
    }

    private static int code(int key) {
        return key > 0 && key < 9 ? canvas.getKeyCode(key) : key;
    }

    /** Closes every dialog that opens, with the skip key, so its outcome applies. */
    static void closeDialogs() {
        for (int i = 0; i < 20 && canvas.inMenu; i++) {
            press(GameCanvas.altSoftKeyRight);
        }
    }

    /** From play or the in-game menu: its "main menu" entry, then the loading bar. */
    static void toMainMenu() throws Exception {
        closeDialogs();
        if (canvas.gameState == GameCanvas.statePlay) {
            press(GameCanvas.menuKey);
        }
        if (canvas.gameState == 0 && canvas.menuScreen.screenState == 6) {
            toFirstEntry();
            press(UP);
            press(UP);
            press(FIRE);
            frames(4);
        }
        toFirstEntry();
    }

    private static void toFirstEntry() throws Exception {
        for (int i = 0; i < 6 && intField(canvas.menuScreen, "cursorIndex") != 0; i++) {
            press(UP);
        }
    }

    /** From play or the main menu: starts a new game and skips the intro into the village. */
    static Hero newGame() throws Exception {
        start();
        toMainMenu();
        press(FIRE);
        for (int i = 0; i < 40 && !canvas.inMenu; i++) {
            frames(1);
        }
        press(GameCanvas.altSoftKeyRight);
        for (int i = 0; i < 40 && canvas.gameState != GameCanvas.statePlay; i++) {
            frames(1);
        }
        closeDialogs();
        return canvas.hero;
    }

    /** Frames until the hero's 25 invulnerable frames after a respawn have passed. */
    static void settle() {
        for (int i = 0; i < 30 && canvas.hero.invulnTicks > 0; i++) {
            frames(1);
        }
    }

    static void place(int x, int y, int facing) {
        Hero hero = canvas.hero;
        hero.x = x;
        hero.y = y;
        hero.state = facing;
    }
}
