import javax.microedition.lcdui.Canvas;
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

    static synchronized GameCanvas start() throws Exception {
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
            canvas.visible = false;
            Thread.sleep(300);
            graphics = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
        }
        return canvas;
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

    /** From play or the main menu: starts a new game and skips the intro into the village. */
    static Hero newGame() throws Exception {
        start();
        if (canvas.gameState == 3) {
            closeDialogs();
            press(GameCanvas.menuKey);
            for (int i = 0; i < 4; i++) {
                press(DOWN);
            }
            press(FIRE);
            frames(5);
        }
        press(FIRE);
        for (int i = 0; i < 40 && !canvas.inMenu; i++) {
            frames(1);
        }
        press(GameCanvas.altSoftKeyRight);
        for (int i = 0; i < 40 && canvas.gameState != 3; i++) {
            frames(1);
        }
        closeDialogs();
        return canvas.mapLayer;
    }

    /** Frames until the hero's 25 invulnerable frames after a respawn have passed. */
    static void settle() {
        for (int i = 0; i < 30 && canvas.mapLayer.invulnTicks > 0; i++) {
            frames(1);
        }
    }

    static void place(int x, int y, int facing) {
        Hero hero = canvas.mapLayer;
        hero.x = x;
        hero.y = y;
        hero.state = facing;
    }
}
