/*
 * Checks that choosing the stopping entry on the main menu sets stopped, and that the MIDlet then
 * reports notifyDestroyed. The test finds that report by capturing MicroEmulator's log messages.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

public class ExitTest {
    @Test
    public void exitEndsTheGameLoopAndTheMidletAsksToBeDestroyed() throws Exception {
        final Vector messages = new Vector();
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                messages.addElement(event.getMessage());
            }
        });
        // With hold false, canvas.visible stays true, so the game loop keeps running by itself
        // instead of waiting for stepped frames.
        GameCanvas game = Game.start(false);
        game.keyPressed(game.getKeyCode(Game.UP));
        game.keyPressed(game.getKeyCode(Game.FIRE));
        assertTrue(game.stopped);
        // Polls up to 100 times at 50 ms, about 5 s, because the report comes from the running
        // loop and not from this call.
        for (int i = 0; i < 100 && !messages.contains("notifyDestroyed"); i++) {
            Thread.sleep(50);
        }
        assertTrue(messages.contains("notifyDestroyed"));
    }
}
