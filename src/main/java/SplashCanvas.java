import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends Canvas implements Runnable
{
    private int frameDelay;
    private long maxTime;
    private long elapsed;
    public static MIDlet midlet;
    private Image logo;
    private byte magic;
    private final byte[] sbox;
    private int sboxI;
    private int sboxJ;
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    private long byteCount;
    private int bufferLen;
    private byte[] block;
    private int[] words;
    private static String[] resourceNames;
    public static int[] keyTable;
    private int keyIndex;
    
    private final void initRc4Key(final byte[] key) {
        for (int n = 0; n < 256; ++n) {
            this.sbox[n] = (byte)n;
        }
        int keyPos = 0;
        for (int j = 0; j < 256; ++j) {
            keyPos = (keyPos + this.sbox[j] + key[j % key.length] & 0xFF);
            final byte tmp = this.sbox[j];
            this.sbox[j] = this.sbox[keyPos];
            this.sbox[keyPos] = tmp;
        }
        this.sboxI = 0;
        this.sboxJ = 0;
    }
    
    private final void rc4ApplyInPlace(final byte[] data, final int offset, final int length) {
        this.rc4Crypt(data, offset, data, offset, length);
    }
    
    private final void rc4Crypt(final byte[] inBuf, final int inOffset, final byte[] outBuf, final int outOffset, final int length) {
        int i = this.sboxI;
        int j = this.sboxJ;
        for (int k = 0; k < length; ++k) {
            i = (i + 1 & 0xFF);
            j = (j + this.sbox[i] & 0xFF);
            final byte tmp = this.sbox[i];
            this.sbox[i] = this.sbox[j];
            this.sbox[j] = tmp;
            outBuf[outOffset + k] = (byte)(inBuf[inOffset + k] ^ this.sbox[this.sbox[i] + this.sbox[j] & 0xFF]);
        }
        this.sboxI = i;
        this.sboxJ = j;
    }
    
    private final void initSha1() {
        this.hashA = 1732584193;
        this.hashB = -271733879;
        this.hashC = -1732584194;
        this.hashD = 271733878;
        this.hashE = 0;
        this.byteCount = 0L;
        this.bufferLen = 0;
        this.hashE = -1009589776;
        this.block = new byte[64];
        this.words = new int[80];
    }
    
    private final void sha1Update(final byte[] data, int offset, int length) {
        if (this.bufferLen > 0) {
            final int paddleFill = 64 - this.bufferLen;
            if (length >= paddleFill) {
                System.arraycopy(data, offset, this.block, this.bufferLen, paddleFill);
                this.sha1Block(this.block, 0);
                this.bufferLen = 0;
                offset += paddleFill;
                length -= paddleFill;
            }
        }
        while (length >= 64) {
            this.sha1Block(data, offset);
            offset += 64;
            length -= 64;
        }
        System.arraycopy(data, offset, this.block, this.bufferLen, length);
        this.bufferLen += length;
    }
    
    private final byte[] sha1Digest() {
        final byte[] digest = new byte[20];
        this.sha1Finish(digest, 0);
        return digest;
    }
    
    private final void sha1Finish(final byte[] out, final int outOffset) {
        byte[] block = this.block;
        if (block != null) {
            long bits = this.byteCount + (this.bufferLen << 3);
            int ofs = this.bufferLen;
            block[ofs++] = Byte.MIN_VALUE;
            if (ofs > 56) {
                while (ofs < 64) {
                    block[ofs++] = 0;
                }
                this.sha1Block(block, 0);
                ofs = 0;
            }
            while (ofs < 56) {
                block[ofs++] = 0;
            }
            writeInt(block, 56, (int)(bits >> 32));
            writeInt(block, 60, (int)bits);
            this.sha1Block(block, 0);
            this.block = null;
            this.words = null;
        }
        writeInt(out, outOffset, this.hashA);
        writeInt(out, outOffset + 4, this.hashB);
        writeInt(out, outOffset + 8, this.hashC);
        writeInt(out, outOffset + 12, this.hashD);
        writeInt(out, outOffset + 16, this.hashE);
    }
    
    private final void sha1Block(final byte[] block, int offset) {
        final int[] W = this.words;
        for (int t = 0; t < 16; ++t) {
            W[t] = (block[offset] << 24 | (block[offset + 1] & 0xFF) << 16 | (block[offset + 2] & 0xFF) << 8 | (block[offset + 3] & 0xFF));
            offset += 4;
        }
        for (int t = 16; t < 80; ++t) {
            final int x = W[t - 3] ^ W[t - 8] ^ W[t - 14] ^ W[t - 16];
            W[t] = (x << 1 | x >>> 31);
        }
        int a = this.hashA;
        int b = this.hashB;
        int c = this.hashC;
        int d = this.hashD;
        int e = this.hashE;
        int t = 0;
        while (t < 20) {
            final int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + W[t] + 1518500249;
            e = d;
            d = c;
            c = (b << 30 | b >>> 2);
            b = a;
            a = temp;
            ++t;
        }
        while (t < 40) {
            final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + W[t] + 1859775393;
            e = d;
            d = c;
            c = (b << 30 | b >>> 2);
            b = a;
            a = temp;
            ++t;
        }
        while (t < 60) {
            final int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + W[t] - 1894007588;
            e = d;
            d = c;
            c = (b << 30 | b >>> 2);
            b = a;
            a = temp;
            ++t;
        }
        while (t < 80) {
            final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + W[t] - 899497514;
            e = d;
            d = c;
            c = (b << 30 | b >>> 2);
            b = a;
            a = temp;
            ++t;
        }
        this.hashA += a;
        this.hashB += b;
        this.hashC += c;
        this.hashD += d;
        this.hashE += e;
        this.byteCount += 512L;
    }
    
    private static void writeInt(final byte[] data, final int off, final int v) {
        data[off] = (byte)(v >>> 24);
        data[off + 1] = (byte)(v >>> 16);
        data[off + 2] = (byte)(v >>> 8);
        data[off + 3] = (byte)v;
    }
    
    public SplashCanvas() {
        this.magic = 2;
        this.sbox = new byte[256];
    }
    
    public SplashCanvas(final MIDlet midlet) {
        this.magic = 2;
        this.sbox = new byte[256];
        this.frameDelay = 50;
        this.maxTime = 2000L;
        this.elapsed = 0L;
        SplashCanvas.midlet = midlet;
        this.loadLogo();
        this.setFullScreenMode(true);
        Display.getDisplay(SplashCanvas.midlet).setCurrent(this);
    }
    
    public static Displayable getForeignDisplayable() {
        return (Display.getDisplay(SplashCanvas.midlet).getCurrent() == null) ? null : ((Display.getDisplay(SplashCanvas.midlet).getCurrent() instanceof SplashCanvas) ? null : Display.getDisplay(SplashCanvas.midlet).getCurrent());
    }
    
    public final void startThread() {
        new Thread(this).start();
    }
    
    public final void run() {
        while (this.elapsed <= this.maxTime) {
            if (this.isShown()) {
                final long start = System.currentTimeMillis();
                this.updateKey();
                this.repaint();
                this.serviceRepaints();
                final long finish = System.currentTimeMillis();
                final int time = (int)(finish - start);
                if (time < this.frameDelay) {
                    try {
                        Thread.sleep(this.frameDelay - time);
                    }
                    catch (Exception ex) {}
                    this.elapsed += this.frameDelay - time;
                }
                else {
                    this.elapsed += this.frameDelay;
                }
            }
        }
        this.cleanup();
        try {
            this.startMidlet();
        }
        catch (Exception ex2) {}
    }
    
    private final void cleanup() {
    }
    
    private final void loadLogo() {
        try {
            final InputStream input = decodeString("").getClass().getResourceAsStream(decodeString(SplashCanvas.resourceNames[0]));
            final byte[] data = this.decryptResource(input);
            this.logo = Image.createImage(data, 0, data.length);
        }
        catch (Exception e) {
            e.printStackTrace();
            SplashCanvas.midlet.notifyDestroyed();
        }
    }
    
    public final byte[] decryptResource(final InputStream input) {
        final byte[] readBuffer = new byte[1024];
        int read = -1;
        try {
            final ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
            while ((read = input.read(readBuffer)) > 0) {
                dataBuffer.write(readBuffer, 0, read);
            }
            final byte[] key = new byte[16];
            System.arraycopy(decodeString(SplashCanvas.resourceNames[2]).getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString(SplashCanvas.resourceNames[1]).getBytes(), 0, key, 8, 8);
            final byte[] data = dataBuffer.toByteArray();
            return this.decryptPayload(key, data);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    private final void updateKey() {
        if (this.keyIndex < 20) {
            SplashCanvas.keyTable[this.keyIndex] = decodeString(new StringBuffer().append("").append((char)SplashCanvas.keyTable[this.keyIndex]).toString()).charAt(0);
        }
        ++this.keyIndex;
    }
    
    public final void startMidlet() throws Exception {
        ((GameMIDlet)SplashCanvas.midlet).startGame();
        ((GameMIDlet)SplashCanvas.midlet).resumeGame();
    }
    
    protected final void paint(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(16777215);
        if (this.logo != null) {
            g.drawImage(this.logo, this.getWidth() / 2, this.getHeight() / 2, 3);
        }
    }
    
    private final byte[] decryptPayload(final byte[] key, final byte[] data) {
        final int dataLen = data.length;
        if (dataLen >= 36 && data[0] == this.magic) {
            this.initSha1();
            this.sha1Update(data, 1, 7);
            this.sha1Update(key, 0, key.length);
            this.initRc4Key(this.sha1Digest());
            final byte[] decrypted = new byte[dataLen - 8];
            this.rc4Crypt(data, 8, decrypted, 0, dataLen - 8);
            this.initSha1();
            this.sha1Update(data, 0, 8);
            this.sha1Update(decrypted, 0, dataLen - 28);
            final byte[] dataHash = this.sha1Digest();
            for (int i = 0; i < dataHash.length; ++i) {
                if (dataHash[i] != decrypted[dataLen - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            final int packedLen = readInt(decrypted, 0);
            final int marker = readInt(decrypted, 4);
            final byte[] packed = new byte[packedLen];
            if (marker != -1) {
                throw new IllegalArgumentException();
            }
            System.arraycopy(decrypted, 8, packed, 0, dataLen - 28 - 8);
            return packed;
        }
        throw new IllegalArgumentException();
    }
    
    private static int readInt(final byte[] data, final int off) {
        return (data[off] & 0xFF) << 24 | (data[off + 1] & 0xFF) << 16 | (data[off + 2] & 0xFF) << 8 | (data[off + 3] & 0xFF);
    }
    
    public static String decodeString(final String e) {
        final char[] buffer = new char[e.length()];
        e.getChars(0, e.length(), buffer, 0);
        char i = '\0';
        for (int index = 0; index < buffer.length; ++index) {
            final int n = index;
            buffer[n] = (char)(buffer[n] - '\u0001' ^ i++);
        }
        return new String(buffer);
    }
    
    // XORs each character with a repeating five-value mask.
    private static String xorDecode(final String s) {
        final char[] chars = s.toCharArray();
        for (int index = 0; index < chars.length; ++index) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 80;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[index] = (char)(chars[index] ^ mask);
        }
        return new String(chars);
    }
    
    static {
        SplashCanvas.keyTable = new int[20];
        SplashCanvas.keyTable[0] = 168649249;
        SplashCanvas.keyTable[1] = 1690281729;
        SplashCanvas.keyTable[2] = 2136004453;
        SplashCanvas.keyTable[3] = 1682940776;
        SplashCanvas.keyTable[4] = 1262778941;
        SplashCanvas.keyTable[5] = 774388801;
        SplashCanvas.keyTable[6] = 235343669;
        SplashCanvas.keyTable[7] = 307602594;
        SplashCanvas.keyTable[8] = 41537615;
        SplashCanvas.keyTable[9] = 1336109267;
        SplashCanvas.keyTable[10] = -1493051575;
        SplashCanvas.keyTable[11] = -2038476585;
        SplashCanvas.keyTable[12] = -263502726;
        SplashCanvas.keyTable[13] = -539123195;
        SplashCanvas.keyTable[14] = 1234892252;
        SplashCanvas.keyTable[15] = 2064256354;
        SplashCanvas.keyTable[16] = -800077266;
        SplashCanvas.keyTable[17] = -2038476585;
        SplashCanvas.keyTable[18] = -535336491;
        SplashCanvas.keyTable[19] = 1646387165;
       
        (SplashCanvas.resourceNames = new String[3])[0] = xorDecode("");
        System.out.println("good");
        SplashCanvas.resourceNames[1] = xorDecode("");
	System.out.println("good");
        SplashCanvas.resourceNames[2] = xorDecode("");
        System.out.println("good");
    }
}
