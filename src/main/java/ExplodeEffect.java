/*
 * Plays short frame animations at a point, chosen by layer: an explosion from explode.png or a
 * bullet hit from bulletExplode.png. Both images are static and shared. The animation advances
 * inside paint rather than update, and each effect hides itself after its last frame so that
 * EffectManager can remove it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

public class ExplodeEffect extends Sprite {
    public static final byte TYPE_EXPLODE = 1;
    public static final byte TYPE_BIG = 2;
    public static final byte TYPE_HIT = 3;
    private static Image explodeImage;
    private static Image bulletExplodeImage;

    /**
     * Leaves every field unset for effects that load fills from a save.
     */
    public ExplodeEffect() {
    }

    public ExplodeEffect(int px, int py, int type) {
        show();
        x = px;
        y = py;
        layer = type;
        switch (layer) {
            case TYPE_EXPLODE:
                width = 21;
                height = 27;
                // Of the three types, only the explosion resets tick here.
                resetTick();
                break;
            // Sized 46 by 186 with tick left as set by Sprite.
            case TYPE_BIG:
                width = 46;
                height = 186;
                break;
            case TYPE_HIT:
                width = 28;
                height = 29;
                break;
        }
    }

    public final void save(DataOutputStream writer) {
        super.save(writer);
    }

    public final void load(DataInputStream reader) {
        super.load(reader);
    }

    public static final void loadImages() {
        if (explodeImage == null) {
            explodeImage = UiUtil.loadImage(GameCanvas.imagePath + "/explode.png");
        }
        if (bulletExplodeImage == null) {
            bulletExplodeImage = UiUtil.loadImage(GameCanvas.imagePath + "/bulletExplode.png");
        }
    }

    public static final void releaseImages() {
        explodeImage = null;
        bulletExplodeImage = null;
    }

    public void update() {
    }

    public void paint(Graphics g) {
        switch (layer) {
            case TYPE_EXPLODE:
                if (currentScene.isInView(this)) {
                    // Draws column width * tick, then hides on the paint that has shown column 3.
                    // Four 21-pixel frames are shown, and tick is not advanced after hiding.
                    UiUtil.drawImageClipped(g, explodeImage, currentScene.toScreenX(x), currentScene.toScreenY(y) - height, width * tick, 0, width, height);
                }
                if (tick >= 3) {
                    hide();
                    break;
                }
                tick();
                break;
            case TYPE_HIT:
                // Hit frames are 28 pixels wide. Columns 0 to 2 are shown, the last at x 56, and
                // this type is drawn without the in-view test.
                UiUtil.drawImageClipped(g, bulletExplodeImage, currentScene.toScreenX(x), currentScene.toScreenY(y) - height, width * tick, 0, width, height);
                if (tick >= 2) {
                    hide();
                    break;
                }
                tick();
                break;
        }
    }
}
