import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable
{
    public static String version = "";
    private GameCanvas menu;
    public static GameMIDlet instance;
    DataInputStream input;
    InputStreamReader reader;
    String resourceName;
    public static int startCount = 0;
    
    public void run() {
        if (this.menu.runLoop()) {
            this.notifyDestroyed();
        }
 
    }
    
    public void startApp() {
        if (GameMIDlet.startCount == 0) {
            new SplashCanvas(this).startThread();
            ++GameMIDlet.startCount;
        }
        else {
            this.onResume();
        }
    }
    
    private void startWorker() {
        new Thread(this).start();
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(final boolean unconditional) {
        if (this.menu != null) {
            this.menu.stopGame();
        }
    }
    
    public final void closeStreams() {
        try {
            if (this.reader != null) {
                this.reader.close();
                this.reader = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public final void openResource(final String resource) {
        this.resourceName = resource;
        try {
            this.input = new DataInputStream(Class.forName("GameMIDlet").getResourceAsStream(resource));
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        this.reader = new InputStreamReader(this.input);
    }
    
    public final void resetReader() {
        this.closeStreams();
        this.openResource(this.resourceName);
    }
    
    public final String readIniValue(final String key) {
        this.resetReader();
        final StringBuffer sb = new StringBuffer();
        final char[] buffer = { '\0' };
        boolean beginChapter = false;
        boolean chapterName = false;
        boolean foundChapter = false;
        try {
            int nRead;
            while ((nRead = this.reader.read(buffer, 0, buffer.length)) > -1) {
                if (foundChapter) {
                    if (buffer[0] == '\r' || buffer[0] == ' ' || buffer[0] == '\t') {
                        break;
                    }
                    sb.append(buffer, 0, nRead);
                }
                if (beginChapter) {
                    if (buffer[0] == ']') {
                        beginChapter = false;
                        chapterName = true;
                    }
                    else {
                        sb.append(buffer, 0, nRead);
                    }
                }
                if (chapterName) {
                    if (key.equals(sb.toString())) {
                        foundChapter = true;
                    }
                    else {
                        beginChapter = false;
                    }
                    chapterName = false;
                    sb.delete(0, sb.length());
                }
                if (!beginChapter && buffer[0] == '[') {
                    beginChapter = true;
                    chapterName = false;
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        if (foundChapter) {
            return sb.toString();
        }
        return null;
    }
    
    public final String readResourceDigits(final String resource) {
        String result = "";
        byte value = 0;
        DataInputStream input = null;
        try {
            final InputStream stream = Class.forName("GameMIDlet").getResourceAsStream(resource);
            if (stream == null) {
                return result;
            }
            input = new DataInputStream(stream);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            final int nAvailable = input.available();
            final char[] signature = new char[0];
            final char space = signature.length > 0 ? signature[0] : ' ';
            for (int index = 0; index < nAvailable; ++index) {
                value = input.readByte();
                if (value == 32 || value == 13 || value == 10 || value == 9) {
                    break;
                }
                if (index == 0) {
                    for (int j = 0; j < signature.length; ++j) {
                        if (signature[j] == value) {
                            result += signature[j];
                        }
                    }
                }
                else {
                    result += value - 48;
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                input.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    public void initialize() {
        GameMIDlet.instance = this;
        GameMIDlet.version = this.readResourceDigits("");
        this.openResource("/s.ini");
        this.menu = new GameCanvas();
        Display.getDisplay(this).setCurrent(this.menu);
        this.startWorker();
    }
    
    public void onResume() {
    }
    
    public void startGame() {
        this.initialize();
    }
    
    public void resumeGame() {
        this.onResume();
    }
}
