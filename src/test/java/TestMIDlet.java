import java.lang.reflect.Method;

/**
 * Starts the game behind the splash check: the splash's first 20 frames ready the integrity keys,
 * then the game starts as the splash's startMidlet does. The splash itself stays refused.
 */
public class TestMIDlet extends GameMIDlet {
    public void startApp() {
        try {
            SplashCanvas splash = new SplashCanvas();
            Method updateKey = SplashCanvas.class.getDeclaredMethod("updateKey", new Class[0]);
            updateKey.setAccessible(true);
            for (int i = 0; i < 20; i++) {
                updateKey.invoke(splash, new Object[0]);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        startGame();
    }
}
