/*
 * Keeps the short picture effects of a scene as ExplodeEffect objects: they are added at a point
 * by type, painted each render, and dropped from the list once they hide themselves.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class EffectManager extends EntityList {
    public EffectManager() {
        ExplodeEffect.loadImages();
    }

    public final void load(DataInputStream reader) {
        clear();
        int count = 0;
        try {
            // If the count can't be read it stays 0, and the list is left empty.
            count = reader.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < count; ++i) {
            ExplodeEffect obj = new ExplodeEffect();
            obj.load(reader);
            addEffectObject(obj);
        }
    }

    public final void reset() {
    }

    public final void render(Graphics g) {
        int i = 0;
        // The index advances only past kept effects, so a removal doesn't skip the next entry.
        while (i < size()) {
            ExplodeEffect effect = (ExplodeEffect) getItem(i);
            if (effect.visible) {
                effect.paint(g);
                ++i;
            } else {
                removeAt(i);
            }
        }
    }

    public final void endFrame() {
        clear();
    }

    private final void addEffectObject(ExplodeEffect effect) {
        add(effect);
    }

    public final void addExplosion(int px, int py) {
        addEffectObject(new ExplodeEffect(px, py, ExplodeEffect.TYPE_EXPLODE));
    }

    public final void addHitEffect(int px, int py) {
        addEffectObject(new ExplodeEffect(px, py, ExplodeEffect.TYPE_HIT));
    }

    public final void addGunEffect(int px, int py) {
        addEffectObject(new ExplodeEffect(px, py, ExplodeEffect.TYPE_BIG));
    }
}
