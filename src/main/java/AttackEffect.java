/*
 * Runs the attack objects of a scene, with the field layer picking the kind. Kinds 23 and 34 are
 * thrown objects that sink faster each frame, kind 1 is a knife that slides 6 pixels a frame, kind
 * 7 is a gun beam that grows and then shrinks 16 pixels per tick, and kind 0 is the short
 * explosion a thrown object leaves where it stops. The field state gives the direction: 1 to 4 for
 * left, right, up and down, as the knife's movement shows. update moves the effect and hands it to
 * the stage through hitMonsters, while paint draws the frame chosen by tick and then advances
 * tick. Because of this, both methods drive the timing. The three images are static and shared by
 * every instance; loadImages fills them and releaseImages drops them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

public class AttackEffect extends Sprite {
    /**
     * Has the value of the left-facing direction, as update, checkHit and paint read state.
     */
    public static final byte DEFAULT_STATE = 1;
    /**
     * Static, so all instances draw from the same three pictures.
     */
    private static Image gunImage;
    private static Image explodeImage;
    private static Image knifeImage;
    /**
     * Only the thrown kinds 23 and 34 use these. dxStep and dyStep are added to x and y each
     * frame. extraOffset is an extra downward push that grows by 2 or 3 per frame, and it ends the
     * throw at a limit that depends on state.
     */
    public int dxStep;
    public int dyStep;
    public int extraOffset;
    /**
     * Last position used for contact: the moved position for thrown kinds, the beam tip for the
     * gun.
     */
    int lastX;
    int lastY;

    public AttackEffect() {
        super();
        // Starts visible, so lists that drop hidden entries keep it until update hides it.
        visible = true;
    }

    /**
     * Each image is read only while its field is null, so later calls reload nothing until
     * releaseImages has cleared them.
     */
    public static final void loadImages() {
        if (explodeImage == null) {
            explodeImage = UiUtil.loadImage(GameCanvas.imagePath + "/explode.png");
        }
        if (gunImage == null) {
            gunImage = UiUtil.loadImage(GameCanvas.imagePath + "/weaponGun.png");
        }
        if (knifeImage == null) {
            knifeImage = UiUtil.loadImage(GameCanvas.imagePath + "/dao.png");
        }
    }

    public static final void releaseImages() {
        explodeImage = null;
        gunImage = null;
        knifeImage = null;
    }

    /**
     * Called at the start of the frame by the moving kinds, and by the gun beam while it is live:
     * hands this attack to every monster of the stage.
     */
    public final void hitMonsters() {
        canvas.stage.applyHazard(this);
    }

    /**
     * Starts a new effect of kind p at this position with the same direction and a fresh tick.
     * Kinds missing from the size table keep the default size. The new effect goes to attacks,
     * not stage.
     */
    private final void spawnFollowUp(int p) {
        AttackEffect e = new AttackEffect();
        e.layer = p;
        e.state = state;
        e.resetTick();
        e.x = x;
        e.y = y;
        switch (p) {
            case 0:
                e.width = 21;
                e.height = 27;
                break;
            case 1:
                e.width = 23;
                e.height = 23;
                break;
            case 7:
                e.width = 28;
                e.height = 27;
                break;
            case 23:
            case 34:
                e.width = 16;
                e.height = 16;
                break;
        }
        canvas.attacks.addAttack(e);
    }

    public final void update() {
        switch (layer) {
            case 23:
                // Contact is tested before the move. The step and the current extraOffset are then
                // added, so the path bends further down each frame.
                hitMonsters();
                x += dxStep;
                y += dyStep;
                y += extraOffset;
                lastX = x;
                lastY = y;
                switch (state) {
                    case 1:
                    case 2:
                        // If extraOffset starts at 0, the amounts added to y are 0, 2, 4, 6 and 8,
                        // a 20-pixel drop. extraOffset reaches 10 on the fifth frame, and a kind 0
                        // explosion then takes the object's place.
                        extraOffset += 2;
                        if (extraOffset >= 10) {
                            hide();
                            spawnFollowUp(0);
                        }
                        break;
                    case 3:
                        // If extraOffset starts at 0, this direction ends after three frames (3,
                        // 6, 9) and a 9-pixel drop.
                        extraOffset += 3;
                        if (extraOffset >= 9) {
                            hide();
                            spawnFollowUp(0);
                        }
                        break;
                    case 4:
                        // If extraOffset starts at 0, this direction ends after five frames (3 up
                        // to 15) and a 30-pixel drop of 0 + 3 + 6 + 9 + 12.
                        extraOffset += 3;
                        if (extraOffset >= 15) {
                            hide();
                            spawnFollowUp(0);
                        }
                        break;
                }
                break;

            case 34:
                // Same flight and limits as kind 23. The two kinds differ only in the cell paint
                // takes from eggAndCaskImage.
                hitMonsters();
                x += dxStep;
                y += dyStep;
                y += extraOffset;
                lastX = x;
                lastY = y;
                switch (state) {
                    case 1:
                    case 2:
                        extraOffset += 2;
                        if (extraOffset >= 10) {
                            hide();
                            spawnFollowUp(0);
                        }
                        break;
                    case 3:
                        extraOffset += 3;
                        if (extraOffset >= 9) {
                            hide();
                            spawnFollowUp(0);
                        }
                        break;
                    case 4:
                        extraOffset += 3;
                        if (extraOffset >= 15) {
                            hide();
                            spawnFollowUp(0);
                        }
                        break;
                }
                break;

            case 0:
                // The explosion makes no contact. tick is advanced here and again at the end of
                // paint, and the effect hides once tick passes 2.
                tick();
                if (tick > 2) {
                    hide();
                }
                break;

            case 1:
                // The knife hits before it moves. It hides once tick reaches 5, but it still takes
                // this frame's 6-pixel step in its direction.
                hitMonsters();
                tickOrReset(10);
                if (tick >= 5) {
                    hide();
                }
                switch (state) {
                    case 1:
                        x -= 6;
                        break;
                    case 2:
                        x += 6;
                        break;
                    case 3:
                        y -= 6;
                        break;
                    case 4:
                        y += 6;
                        break;
                }
                break;

            // At tick 6 the beam ends and the hero returns to idle. The break skips the
            // hit check on that last frame.
            case 7:
                if (tick >= 6) {
                    hide();
                    canvas.hero.resetState();
                    break;
                }
                // checkHit must come first. It may shorten the beam by jumping tick, and it sets
                // lastX and lastY to the tip before the attack is handed to the stage.
                checkHit();
                hitMonsters();
                break;
        }
    }

    /**
     * Finds the beam tip for the current tick and direction and stores it in lastX and lastY. If
     * the tile under the tip's centre is not passable, the beam turns back and a hit effect is
     * added there. The tip moves out 16 pixels per tick through tick 2 and then comes back, so
     * ticks 0 to 5 give lengths 0, 16, 32, 32, 16 and 0.
     */
    public final void checkHit() {
        int cx = 0;
        int cy = 0;
        switch (state) {
            case 1:
                // Horizontal beams sit one height above y. paint also treats y as the bottom edge
                // by drawing at y minus height.
                lastY = y - height;
                cy = lastY;
                if (tick < 3) {
                    lastX = x - tick * 16;
                    cx = lastX;
                } else {
                    lastX = x - (5 - tick) * 16;
                    cx = lastX;
                }
                break;
            case 2:
                lastY = y - height;
                cy = lastY;
                if (tick < 3) {
                    lastX = x + tick * 16;
                    cx = lastX;
                } else {
                    lastX = x + (5 - tick) * 16;
                    cx = lastX;
                }
                break;
            case 3:
                lastX = x;
                cx = lastX;
                if (tick < 3) {
                    // The upward tip also subtracts height to reach its top edge, while the
                    // downward tip in case 4 starts at y with no such shift.
                    lastY = y - tick * 16 - height;
                    cy = lastY;
                } else {
                    lastY = y - (5 - tick) * 16 - height;
                    cy = lastY;
                }
                break;
            case 4:
                lastX = x;
                cx = lastX;
                if (tick < 3) {
                    lastY = y + tick * 16;
                    cy = lastY;
                } else {
                    lastY = y + (5 - tick) * 16;
                    cy = lastY;
                }
                break;
        }
        // The tip box's centre pixel shifted right by 4 gives the 16-pixel tile column. A tip
        // outside the map returns with no hit and no turn.
        if (UiUtil.isOutOfRange(currentScene.tileMap[0].length, (cx + width / 2) >> 4)) {
            return;
        }
        if (UiUtil.isOutOfRange(currentScene.tileMap.length, (cy + height / 2) >> 4)) {
            return;
        }
        // It counts as a hit when the tile under the tip matches no entry in passableTiles.
        boolean hitEdge = true;
        // Scans passableTiles from the end and stops at the first match.
        for (int k = currentScene.passableTiles.length - 1; k >= 0; k--) {
            if (currentScene.tileMap[(cy + height / 2) >> 4][(cx + width / 2) >> 4] == currentScene.passableTiles[k]) {
                hitEdge = false;
                break;
            }
        }
        if (hitEdge) {
            System.out.println("hitedMap");
            // Jumping to 5 - tick keeps the current length and starts the return. At tick 2 (32
            // pixels) the beam goes to tick 3, also 32 pixels, and at tick 1 it goes to tick 4 (16
            // pixels). From tick 3 on, the beam is already returning and tick is left alone.
            if (tick < 3) {
                tick = 5 - tick;
            }
            // (width - 28) / 2 lines the 28-pixel-wide hit picture up with the tip's centre. Left
            // and right beams are placed a further half height higher than up and down beams.
            if (state == 3 | state == 4) {
                canvas.effects.addHitEffect(cx + (width - 28) / 2, cy + height + (height - 29) / 2);
            } else {
                canvas.effects.addHitEffect(cx + (width - 28) / 2, cy + height + (height - 29) / 2 - height / 2);
            }
        }
    }

    /**
     * Draws only while the effect is in view, but advances tick on every call, so timing runs on
     * off screen too.
     */
    public final void paint(Graphics g) {
        if (currentScene.isInView(this)) {
            switch (layer) {
                case 0:
                    if (currentScene.isInView(this)) {
                        // Explosion frames sit side by side in explodeImage, and column width *
                        // tick is the frame.
                        UiUtil.drawImageClipped(g, explodeImage, currentScene.toScreenX(x), currentScene.toScreenY(y) - height, width * tick, 0, width, height);
                    }
                    break;
                case 1:
                    // Knife picture column by direction: left 0, right 1, down 2, up 3.
                    switch (state) {
                        case 1:
                            if (currentScene.isInView(this)) {
                                UiUtil.drawImageClipped(g, knifeImage, currentScene.toScreenX(x), currentScene.toScreenY(y) - height, 0, 0, width, height);
                            }
                            break;
                        case 2:
                            if (currentScene.isInView(this)) {
                                UiUtil.drawImageClipped(g, knifeImage, currentScene.toScreenX(x), currentScene.toScreenY(y) - height, width, 0, width, height);
                            }
                            break;
                        case 3:
                            if (currentScene.isInView(this)) {
                                UiUtil.drawImageClipped(g, knifeImage, currentScene.toScreenX(x), currentScene.toScreenY(y) - height, width * 3, 0, width, height);
                            }
                            break;
                        case 4:
                            if (currentScene.isInView(this)) {
                                UiUtil.drawImageClipped(g, knifeImage, currentScene.toScreenX(x), currentScene.toScreenY(y) - height, width * 2, 0, width, height);
                            }
                            break;
                    }
                    break;
                case 23:
                    // Kind 23 takes the 16 by 16 cell that starts at half the image's width, and
                    // kind 34 takes the top-left cell. Both are drawn 3 pixels right of x and 6
                    // pixels above the usual top.
                    UiUtil.drawImageClipped(g, canvas.worldMap.eggAndCaskImage, currentScene.toScreenX(x + 3), currentScene.toScreenY(y) - height - 6,
                            canvas.worldMap.eggAndCaskImage.getWidth() >> 1, 0, 16, 16);
                    break;
                case 34:
                    UiUtil.drawImageClipped(g, canvas.worldMap.eggAndCaskImage, currentScene.toScreenX(x + 3), currentScene.toScreenY(y) - height - 6,
                            0, 0, 16, 16);
                    break;
                case 7:
                    // One body cell is drawn per 16 pixels of length, then the tip cell at the
                    // end, using the same lengths as checkHit. Tip cells in gunImage are (16, 0)
                    // left, (16, 32) right, (0, 0) up and (0, 32) down. Body cells are (16, 16)
                    // for horizontal beams and (0, height) for vertical ones.
                    switch (state) {
                        case 1:
                            if (tick < 3) {
                                // At tick 2 this draws body cells at offsets 0 and 16 and the tip
                                // at 32. At tick 4 the else branch draws one body cell at 0 and
                                // the tip at 16.
                                int k = 0;
                                while (k < tick) {
                                    UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x - k * 16), currentScene.toScreenY(y) - height, 16, 16, width, height);
                                    ++k;
                                }
                                UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x - tick * 16), currentScene.toScreenY(y) - height, 16, 0, width, height);
                            } else {
                                int k = 0;
                                while (k < 5 - tick) {
                                    UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x - k * 16), currentScene.toScreenY(y) - height, 16, 16, width, height);
                                    ++k;
                                }
                                UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x - (5 - tick) * 16), currentScene.toScreenY(y) - height, 16, 0, width, height);
                            }
                            break;
                        case 2:
                            if (tick < 3) {
                                int k = 0;
                                while (k < tick) {
                                    UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x + k * 16), currentScene.toScreenY(y) - height, 16, 16, width, height);
                                    ++k;
                                }
                                UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x + tick * 16), currentScene.toScreenY(y) - height, 16, 32, width, height);
                            } else {
                                int k = 0;
                                while (k < 5 - tick) {
                                    UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x + k * 16), currentScene.toScreenY(y) - height, 16, 16, width, height);
                                    ++k;
                                }
                                UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x + (5 - tick) * 16), currentScene.toScreenY(y) - height, 16, 32, width, height);
                            }
                            break;
                        case 3:
                            if (tick < 3) {
                                int k = 0;
                                while (k < tick) {
                                    UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x), currentScene.toScreenY(y - k * 16) - height, 0, height, width, height);
                                    ++k;
                                }
                                UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x), currentScene.toScreenY(y - tick * 16) - height, 0, 0, width, height);
                            } else {
                                int k = 0;
                                while (k < 5 - tick) {
                                    UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x), currentScene.toScreenY(y - k * 16) - height, 0, height, width, height);
                                    ++k;
                                }
                                UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x), currentScene.toScreenY(y - (5 - tick) * 16) - height, 0, 0, width, height);
                            }
                            break;
                        case 4:
                            if (tick < 3) {
                                int k = 0;
                                while (k < tick) {
                                    UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x), currentScene.toScreenY(y + k * 16) - height, 0, height, width, height);
                                    ++k;
                                }
                                UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x), currentScene.toScreenY(y + tick * 16) - height, 0, 32, width, height);
                            } else {
                                int k = 0;
                                while (k < 5 - tick) {
                                    UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x), currentScene.toScreenY(y + k * 16) - height, 0, height, width, height);
                                    ++k;
                                }
                                UiUtil.drawImageClipped(g, gunImage, currentScene.toScreenX(x), currentScene.toScreenY(y + (5 - tick) * 16) - height, 0, 32, width, height);
                            }
                            break;
                    }
                    break;
            }
        }
        // Runs whether or not anything was drawn, so this is where the knife and beam ticks
        // advance.
        tick();
    }

    public final void checkBlocked(Vector vector) {
        for (int i = 0; i < vector.size(); ++i) {
            if (((Monster) vector.elementAt(i)).visible) {
                return;
            }
        }
    }
}
