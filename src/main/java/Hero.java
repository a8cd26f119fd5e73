/*
 * Runs the player character. It loads and draws its sprite sheets, turns key presses into walking,
 * picking up, throwing and sword or gun attacks, and tracks health, level, invulnerability and
 * quest counters. Each frame, update advances the current action held in layer, while state holds
 * the facing: isPathClear steps left for 1, right for 2, up for 3 and down for 4. Walking runs
 * through tickState, then advanceStep, then isPathClear, and falls back to checkLedge to slide
 * around a blocked corner. Every method first compares one static stateKey with
 * SplashCanvas.keyTable and does nothing, or returns false or 0, when they differ.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ui.UiUtil;

/**
 * Extends Sprite, whose x, y, width, height, layer, state, tick and visible fields drive all the
 * position, hit-box and animation logic here; layer selects the action pose and state selects the
 * facing row in each sprite sheet.
 */
public class Hero
extends Sprite {
    /**
     * Current hit points. addEnergy and the slot-0 special both cap it at maxHealth, takeDamage
     * hides the hero once it reaches zero or less, and initPosition refills it on every respawn.
     */
    public int health;
    /**
     * Frames of post-hit or post-spawn protection, counted down once per visible update. While it
     * is positive, paint skips every frame where the value is a multiple of 3, so the sprite
     * flickers, and the sword and gun slots refuse to fire.
     */
    public int invulnTicks;
    /**
     * Counts frames while the hero is hidden after death; update respawns the hero when it passes
     * 15, so the respawn comes on the 16th hidden frame.
     */
    private int animTimer;
    public int questStage;
    public int elderQuestStage;
    public int coins;
    /**
     * Charges for the slot-0 special; each use subtracts one and restores up to 3 health, but only
     * when health is below maxHealth.
     */
    int specialCount;
    public int kills;
    public boolean hasGun;
    public boolean hasHand;
    /**
     * Raised to 2 + level on each level-up, so it runs from 3 at level 1 up to 9 at the level cap
     * of 7; drawHealthBar divides by it.
     */
    public int maxHealth = 3;
    /**
     * Ranges 1 to 7; update raises it when bestScore passes level * level * 200 and undoes the
     * step once it would exceed 7.
     */
    public int level = 1;
    /**
     * Values stored in layer to choose what update and paint do: 0 is the short pose played by
     * toggleAction when paused, 1 walking, 4 standing, 6 sword swing, 7 gun shot.
     */
    public static final int STATE_NONE = 0;
    public static final byte STATE_MOVE = 1;
    public static final byte STATE_ATTACK = 3;
    public static final byte STATE_IDLE = 4;
    public static final byte STATE_SPECIAL = 5;
    public static final int STATE_SWORD = 6;
    public static final int STATE_GUN = 7;
    /**
     * Default step in pixels. isPathClear may lower it for one step, and advanceStep restores it
     * to 6.
     */
    public int moveSpeed = 6;
    /**
     * Probe distance in pixels used by checkLedge, and also the size of the sideways nudge
     * advanceStep applies when the way ahead is blocked.
     */
    private int climbRange = 4;
    public int pendingHits;
    public int spawnCount = 1;
    /**
     * Camera position copied into targetX and targetY on every idle frame.
     */
    public int targetX;
    public int targetY;
    public int lastX;
    public int lastY;
    public int stepCount;
    /**
     * The hero's position and facing, recorded on every idle frame; save writes savedX and savedY
     * as the position.
     */
    public int savedX;
    public int savedY;
    public int savedDir;
    /**
     * True between the two presses of toggleAction. While set, paint draws handImage instead of
     * runImage and adds the carried item above the head.
     */
    private boolean handRaised;
    private Image runImage;
    private Image handImage;
    private Image swordImage;
    private Image gunImage;
    /**
     * Tile code taken by toggleAction; only 23 and 34 are thrown on the next press, and 0 means
     * nothing is carried.
     */
    private int pickupType = 0;
    public boolean paused;
    /**
     * Frames until another attack is allowed. Each sword or gun attack sets it to 6, and every
     * visible update subtracts one with no floor, so it can sit far below zero while idle.
     */
    private int shotCooldown;
    private int pendingState;
    private boolean wasPressed;
    public boolean gunEnabled = true;
    public boolean swordEnabled = true;
    public int ammo;
    public int gunLevel = 1;
    public int delay;
    public int swordLevel = 1;
    /**
     * Read through Sprite.canvas.hero in isPathClear to decide whether a 109 tile ahead shows the
     * box-key hint.
     */
    private boolean hidden;
    // Integrity keys compared against SplashCanvas.keyTable before each method runs.
    public static int stateKey8;
    public static int stateKey9;
    public static int stateKey10;
    public static int stateKey11;
    public static int stateKey12;
    public static int stateKey13;


    /**
     * Loads the sprite sheets as soon as the object exists, so paint can run right after
     * construction.
     */
    public Hero() {
        this.loadImages();
    }

    /**
     * Each sheet is loaded only when its field is null, so calling this again after releaseImages
     * reloads exactly what was dropped. On GameCanvas.isN6101 sword.png is never loaded, and paint
     * then draws the sword pose from runImage.
     */
    public final void loadImages() {
        if (stateKey11 != SplashCanvas.keyTable[11]) {
            return;
        }
        if (this.runImage == null) {
            this.runImage = UiUtil.loadImage(GameCanvas.imagePath + "/run.png");
        }
        if (this.gunImage == null) {
            this.gunImage = UiUtil.loadImage(GameCanvas.imagePath + "/gun.png");
        }
        if (this.swordImage == null && !GameCanvas.isN6101) {
            this.swordImage = UiUtil.loadImage(GameCanvas.imagePath + "/sword.png");
        }
        if (this.handImage == null) {
            this.handImage = UiUtil.loadImage(GameCanvas.imagePath + "/hand.png");
        }
    }

    /**
     * Drops all four sheet references so they can be reclaimed; loadImages has to run again before
     * the next paint, since paint passes these fields straight to UiUtil drawing calls.
     */
    public final void releaseImages() {
        if (stateKey10 != SplashCanvas.keyTable[10]) {
            return;
        }
        this.runImage = null;
        this.gunImage = null;
        this.swordImage = null;
        this.handImage = null;
    }

    /**
     * Per-frame logic. A hidden hero only counts toward respawn. A visible one checks for a
     * level-up, steps the walk through tickState, counts down invulnerability and cooldown, then
     * sets the hit box for the current pose and ends timed poses.
     */
    public final void update() {
        if (stateKey8 != SplashCanvas.keyTable[8]) {
            return;
        }
        // Hidden means dead: after 16 frames initPosition brings the hero back, and the explosion
        // is placed at the new spawn point because it runs after the move.
        if (!this.visible) {
            ++this.animTimer;
            if (this.animTimer > 15) {
                this.animTimer = 0;
                this.initPosition();
                Sprite.canvas.effects.addExplosion(this.x, this.y);
            }
        } else {
            // Level-up threshold grows with the square of the level: at level 1 bestScore must
            // exceed 200, at level 2 it must exceed 800, at level 3 it must exceed 1800. It is
            // skipped while a menu is open.
            if (Sprite.canvas.bestScore > this.level * this.level * 200 && !Sprite.canvas.inMenu) {
                ++this.level;
                // At the cap the increment is undone every frame the score qualifies, so level
                // stays 7 and no message repeats.
                if (this.level > 7) {
                    this.level = 7;
                } else {
                    // Example: reaching level 2 sets maxHealth to 4 and refills health to 4 before
                    // the level-up message shows.
                    this.maxHealth = 2 + this.level;
                    this.health = this.maxHealth;
                    Sprite.canvas.showMessage(DialogBox.MSG_PLAYER_LEVEL_UP);
                }
            }
            // Walking is stepped before this frame's hit box is set below, so the step uses the
            // width and height left from the previous frame.
            this.tickState();
            if (this.invulnTicks > 0) {
                --this.invulnTicks;
            }
            --this.shotCooldown;
            // Each pose sets its own hit box because isPathClear, checkLedge, spawnBullet and
            // paint all read width and height.
            switch(this.layer) {
                // Layer 0 is the pose toggleAction starts when paused; once tick reaches 6 it
                // clears paused and returns to idle through resetState.
                case 0: {
                    this.width = 23;
                    this.height = 32;
                    this.tick();
                    if (this.tick < 6) break;
                    this.paused = false;
                    this.resetState();
                    break;
                }
                case STATE_MOVE: {
                    this.width = 21;
                    this.height = 31;
                    // Advances the walk frame counter with GameCanvas.fontScale as its bound;
                    // paint uses the same value to pick the frame column.
                    this.tickOrReset(GameCanvas.fontScale);
                    break;
                }
                case STATE_IDLE: {
                    this.width = 21;
                    this.height = 31;
                    // Standing still records the camera and position every frame, so the values
                    // saved are those of the last idle frame.
                    this.targetX = Sprite.canvas.worldMap.cameraX;
                    this.targetY = Sprite.canvas.worldMap.cameraY;
                    this.savedX = this.x;
                    this.savedY = this.y;
                    this.savedDir = this.state;
                    break;
                }
                case STATE_SWORD: {
                    // Left- and right-facing swings (state 1 or 2) get a 33x33 box to fit the
                    // wider blade frames; on GameCanvas.isN6101 the sword uses the normal 21x31
                    // run frames instead.
                    if (!GameCanvas.isN6101) {
                        if (this.state == 1 || this.state == 2) {
                            this.width = 33;
                            this.height = 33;
                        } else {
                            this.width = 20;
                            this.height = 33;
                        }
                    } else {
                        this.width = 21;
                        this.height = 31;
                    }
                    this.tick();
                    if (this.tick < 6) break;
                    this.resetState();
                    break;
                }
                case STATE_GUN: {
                    this.width = 24;
                    this.height = 26;
                    this.tick();
                    // The gun pose holds for 10 ticks against 6 for the sword, and resetState then
                    // returns to idle.
                    if (this.tick < 10) break;
                    this.resetState();
                }
            }
        }
    }

    /**
     * Draws the hero with its bottom edge at y: the screen y is shifted up by height. In each
     * sheet, row 0 holds facing 3, row 1 facing 4, row 2 facing 1 and row 3 facing 2, and the
     * frame column is the frame number times width. On GameCanvas.isN6101 facing 2 is drawn
     * mirrored from row 2.
     */
    public final void paint(Graphics graphics) {
        if (stateKey11 != SplashCanvas.keyTable[11]) {
            return;
        }
        if (!this.visible) {
            return;
        }
        int n = this.tick;
        switch (this.layer) {
            case STATE_MOVE: {
                // Example with fontScale 3: ticks 0, 1 and 2 select columns 0 to 2, and when tick
                // equals 3 the frame shown is column 1 instead of reading past the last column.
                if (this.tick == GameCanvas.fontScale) {
                    n = 1;
                }
                if (this.handRaised) {
                    // Flicker rule: with invulnTicks 25, 24, 23 the frames are drawn, skipped,
                    // drawn, since only multiples of 3 are skipped; at zero or below the hero
                    // always draws.
                    if (this.invulnTicks % 3 > 0 || this.invulnTicks <= 0) {
                        switch (this.state) {
                            case 3: {
                                UiUtil.drawImageClipped(graphics, this.handImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * n, 0, this.width, this.height);
                                break;
                            }
                            case 4: {
                                UiUtil.drawImageClipped(graphics, this.handImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * n, this.height, this.width, this.height);
                                break;
                            }
                            case 1: {
                                UiUtil.drawImageClipped(graphics, this.handImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * n, this.height * 2, this.width, this.height);
                                break;
                            }
                            case 2: {
                                if (!GameCanvas.isN6101) {
                                    UiUtil.drawImageClipped(graphics, this.handImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * n, this.height * 3, this.width, this.height);
                                    break;
                                }
                                // On isN6101 the right-facing pose is drawn with drawImageMirrored
                                // from the left-facing row (2*height) instead of a fourth row.
                                UiUtil.drawImageMirrored(graphics, this.handImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * n, this.height * 2, this.width, this.height);
                                break;
                            }
                        }
                    }
                    // Drawn after the hero so the carried item sits on top of the raised-hand
                    // sprite; it is drawn even on flicker frames where the hero is skipped.
                    this.drawPickup(graphics);
                    break;
                }
                // Without a raised hand the same row layout is drawn from runImage.
                if (this.invulnTicks % 3 > 0 || this.invulnTicks <= 0) {
                    switch (this.state) {
                        case 3: {
                            UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * n, 0, this.width, this.height);
                            break;
                        }
                        case 4: {
                            UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * n, this.height, this.width, this.height);
                            break;
                        }
                        case 1: {
                            UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * n, this.height * 2, this.width, this.height);
                            break;
                        }
                        case 2: {
                            if (!GameCanvas.isN6101) {
                                UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * n, this.height * 3, this.width, this.height);
                                break;
                            }
                            UiUtil.drawImageMirrored(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * n, this.height * 2, this.width, this.height);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            // Standing uses one fixed frame: column 1 for facing up or down, and column fontScale
            // - 1 for facing left or right.
            case STATE_IDLE: {
                if (this.handRaised) {
                    if (this.invulnTicks % 3 > 0 || this.invulnTicks <= 0) {
                        switch (this.state) {
                            case 3: {
                                UiUtil.drawImageClipped(graphics, this.handImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width, 0, this.width, this.height);
                                break;
                            }
                            case 4: {
                                UiUtil.drawImageClipped(graphics, this.handImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width, this.height, this.width, this.height);
                                break;
                            }
                            case 1: {
                                UiUtil.drawImageClipped(graphics, this.handImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * (GameCanvas.fontScale - 1), this.height * 2, this.width, this.height);
                                break;
                            }
                            case 2: {
                                if (!GameCanvas.isN6101) {
                                    UiUtil.drawImageClipped(graphics, this.handImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * (GameCanvas.fontScale - 1), this.height * 3, this.width, this.height);
                                    break;
                                }
                                UiUtil.drawImageMirrored(graphics, this.handImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * (GameCanvas.fontScale - 1), this.height * 2, this.width, this.height);
                                break;
                            }
                        }
                    }
                    this.drawPickup(graphics);
                    break;
                }
                if (this.invulnTicks % 3 > 0 || this.invulnTicks <= 0) {
                    switch (this.state) {
                        case 3: {
                            UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width, 0, this.width, this.height);
                            break;
                        }
                        case 4: {
                            UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width, this.height, this.width, this.height);
                            break;
                        }
                        case 1: {
                            UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * (GameCanvas.fontScale - 1), this.height * 2, this.width, this.height);
                            break;
                        }
                        case 2: {
                            if (!GameCanvas.isN6101) {
                                UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * (GameCanvas.fontScale - 1), this.height * 3, this.width, this.height);
                                break;
                            }
                            UiUtil.drawImageMirrored(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * (GameCanvas.fontScale - 1), this.height * 2, this.width, this.height);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case STATE_SWORD: {
                // The swing shows frame 0 for ticks 0 to 1, frame 1 for ticks 2 to 3, then frame 0
                // again until update ends the pose at tick 6.
                if (!GameCanvas.isN6101) {
                    if (this.invulnTicks % 3 > 0 || this.invulnTicks <= 0) {
                        int frame = 0;
                        frame = this.tick < 2 ? 0 : (this.tick < 4 ? 1 : 0);
                        switch (this.state) {
                            case 3: {
                                UiUtil.drawImageClipped(graphics, this.swordImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * frame, 0, this.width, this.height);
                                break;
                            }
                            case 4: {
                                // Facing down, the swing is drawn 5 pixels lower than the other
                                // facings.
                                UiUtil.drawImageClipped(graphics, this.swordImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y + 5) - this.height, this.width * frame, this.height, this.width, this.height);
                                break;
                            }
                            case 1: {
                                // Facing left, the frame is moved left by width - 20 so the extra
                                // width extends toward the blade; with the 33-pixel box that is 13
                                // pixels.
                                UiUtil.drawImageClipped(graphics, this.swordImage, Sprite.currentScene.toScreenX(this.x - (this.width - 20)), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * frame, this.height * 2, this.width, this.height);
                                break;
                            }
                            case 2: {
                                if (!GameCanvas.isN6101) {
                                    UiUtil.drawImageClipped(graphics, this.swordImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * frame, this.height * 3, this.width, this.height);
                                    break;
                                }
                                UiUtil.drawImageMirrored(graphics, this.swordImage, Sprite.currentScene.toScreenX(this.x - (this.width - 20)), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * frame, this.height * 2, this.width, this.height);
                                break;
                            }
                        }
                    }
                    break;
                }
                // On GameCanvas.isN6101 no sword sheet is loaded, so the swing is shown with the
                // first two run frames instead.
                if (this.invulnTicks % 3 > 0 || this.invulnTicks <= 0) {
                    int frame = 0;
                    frame = this.tick < 2 ? 0 : (this.tick < 4 ? 1 : 0);
                    switch (this.state) {
                        case 3: {
                            UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * frame, 0, this.width, this.height);
                            break;
                        }
                        case 4: {
                            UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * frame, this.height, this.width, this.height);
                            break;
                        }
                        case 1: {
                            UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * frame, this.height * 2, this.width, this.height);
                            break;
                        }
                        case 2: {
                            if (!GameCanvas.isN6101) {
                                UiUtil.drawImageClipped(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * frame, this.height * 3, this.width, this.height);
                                break;
                            }
                            UiUtil.drawImageMirrored(graphics, this.runImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, this.width * frame, this.height * 2, this.width, this.height);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            // The gun pose has a single frame per facing, always column 0 of gunImage.
            case STATE_GUN: {
                if (this.invulnTicks % 3 > 0 || this.invulnTicks <= 0) {
                    switch (this.state) {
                        case 3: {
                            UiUtil.drawImageClipped(graphics, this.gunImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, 0, 0, this.width, this.height);
                            break;
                        }
                        case 4: {
                            UiUtil.drawImageClipped(graphics, this.gunImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, 0, this.height, this.width, this.height);
                            break;
                        }
                        case 1: {
                            UiUtil.drawImageClipped(graphics, this.gunImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, 0, this.height * 2, this.width, this.height);
                            break;
                        }
                        case 2: {
                            if (!GameCanvas.isN6101) {
                                UiUtil.drawImageClipped(graphics, this.gunImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, 0, this.height * 3, this.width, this.height);
                                break;
                            }
                            UiUtil.drawImageMirrored(graphics, this.gunImage, Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y) - this.height, 0, this.height * 2, this.width, this.height);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds n health and clamps at maxHealth: with health 4, maxHealth 5 and n 3, the result is 5.
     * A negative n lowers health with no floor and does not trigger death.
     */
    public final void addEnergy(int n) {
        if (stateKey13 != SplashCanvas.keyTable[13]) {
            return;
        }
        this.health += n;
        if (this.health > this.maxHealth) {
            this.health = this.maxHealth;
        }
    }

    /**
     * Respawns in place of a fresh object, keeping level, coins and other progress.
     */
    public final void reset() {
        if (stateKey10 != SplashCanvas.keyTable[10]) {
            return;
        }
        this.initPosition();
    }

    /**
     * Respawn: invulnerable for 25 frames, idle, and placed at the entry point chosen by mapId
     * and previousMap. A mapId outside 1 to 7 leaves the position unchanged but still refills
     * health.
     */
    private final void initPosition() {
        if (stateKey9 != SplashCanvas.keyTable[9]) {
            return;
        }
        // Lowering the hand means the sprite no longer shows a carried item; pickupType is left as
        // it was.
        this.handRaised = false;
        this.invulnTicks = 25;
        this.show();
        // Starts idle so the first update records the spawn position and camera into the saved
        // fields.
        this.layer = STATE_IDLE;
        switch (Sprite.canvas.mapId) {
            case 1: {
                if (Sprite.canvas.previousMap == 4) {
                    this.x = 360;
                    this.y = 32;
                    this.setDirDown();
                    // Coming from map 4, the camera centres on x 352 instead of on the hero at
                    // 360, and sits at the top of the map.
                    Sprite.currentScene.cameraX = 352 - GameCanvas.screenWidth / 2;
                    Sprite.currentScene.cameraY = 0;
                    break;
                }
                if (Sprite.canvas.previousMap == 3) {
                    // Places the right edge at x 448 using the current width: with the idle width
                    // of 21, x becomes 427.
                    this.x = 448 - this.width;
                    this.y = 200;
                    this.setDirLeft();
                    // Camera is half a screen left of the hero and 48 pixels below its y, the
                    // pattern used by most entry points here.
                    Sprite.currentScene.cameraX = this.x - GameCanvas.screenWidth / 2;
                    Sprite.currentScene.cameraY = this.y + 48;
                    break;
                }
                if (Sprite.canvas.previousMap == 2) {
                    this.x = 0;
                    this.y = 200;
                    this.setDirRight();
                    Sprite.currentScene.cameraX = 0;
                    Sprite.currentScene.cameraY = this.y + 48;
                    break;
                }
                this.x = 136;
                this.y = 488;
                this.setDirUp();
                Sprite.currentScene.cameraX = this.x - GameCanvas.screenWidth / 2;
                Sprite.currentScene.cameraY = this.y + 48;
                break;
            }
            case 2: {
                // Same right-edge placement as above: with width 21 the hero starts at x 395.
                this.x = 416 - this.width;
                this.y = 184;
                this.setDirLeft();
                Sprite.currentScene.cameraX = this.x - GameCanvas.screenWidth / 2;
                Sprite.currentScene.cameraY = this.y + 48;
                break;
            }
            case 3: {
                this.x = 0;
                this.y = 168;
                this.setDirRight();
                Sprite.currentScene.cameraX = 0;
                Sprite.currentScene.cameraY = this.y + 48;
                break;
            }
            case 4: {
                if (Sprite.canvas.previousMap == 5) {
                    this.x = 312;
                    this.y = 32;
                    this.setDirDown();
                    Sprite.currentScene.cameraX = this.x - GameCanvas.screenWidth / 2;
                    Sprite.currentScene.cameraY = this.y + 48;
                    break;
                }
                this.x = 96;
                this.y = 416;
                this.setDirUp();
                Sprite.currentScene.cameraX = this.x - GameCanvas.screenWidth / 2;
                Sprite.currentScene.cameraY = this.y + 48;
                break;
            }
            case 5: {
                if (Sprite.canvas.previousMap == 6) {
                    this.x = 168;
                    this.y = 32;
                    this.setDirDown();
                    Sprite.currentScene.cameraX = this.x - GameCanvas.screenWidth / 2;
                    Sprite.currentScene.cameraY = this.y + 48;
                    break;
                }
                this.x = 304;
                this.y = 416;
                this.setDirUp();
                Sprite.currentScene.cameraX = this.x - GameCanvas.screenWidth / 2;
                Sprite.currentScene.cameraY = this.y + 48;
                break;
            }
            case 6: {
                if (Sprite.canvas.previousMap == 7) {
                    this.x = 152;
                    this.y = 32;
                    this.setDirDown();
                    Sprite.currentScene.cameraX = this.x - GameCanvas.screenWidth / 2;
                    Sprite.currentScene.cameraY = this.y + 48;
                    break;
                }
                this.x = 144;
                this.y = 416;
                this.setDirUp();
                Sprite.currentScene.cameraX = this.x - GameCanvas.screenWidth / 2;
                Sprite.currentScene.cameraY = this.y + 48;
                break;
            }
            case 7: {
                this.x = 96;
                this.y = 416;
                this.setDirUp();
                Sprite.currentScene.cameraX = this.x - GameCanvas.screenWidth / 2;
                Sprite.currentScene.cameraY = this.y + 48;
                break;
            }
        }
        // Health refills even when mapId matches no case and the position is left unchanged.
        this.health = this.maxHealth;
    }

    /**
     * Spawns an attack into the attack list. n = 23 or 34 throws the carried item from head
     * height at 12 px per step. n = 1 is a 23x23 sword box. n = 7 is a 16x16 shot.
     */
    private final void spawnBullet(int n) {
        if (stateKey10 != SplashCanvas.keyTable[10]) {
            return;
        }
        // The effect copies the hero's facing through state, so each case below aims and places it
        // for that direction.
        AttackEffect attackEffect = new AttackEffect();
        attackEffect.layer = n;
        attackEffect.state = this.state;
        attackEffect.resetTick();
        switch (n) {
            case 23: 
            case 34: {
                // Thrown items start from the hero's x, 6 pixels below the top of the sprite, and
                // then move 12 pixels per step along the facing; only the upward throw gets an
                // extraOffset of -2.
                attackEffect.x = this.x;
                attackEffect.y = this.y - this.height + 6;
                switch (this.state) {
                    case 3: {
                        attackEffect.extraOffset = -2;
                        attackEffect.dxStep = 0;
                        attackEffect.dyStep = -12;
                        break;
                    }
                    case 4: {
                        attackEffect.extraOffset = 0;
                        attackEffect.dxStep = 0;
                        attackEffect.dyStep = 12;
                        break;
                    }
                    case 1: {
                        attackEffect.extraOffset = 0;
                        attackEffect.dxStep = -12;
                        attackEffect.dyStep = 0;
                        break;
                    }
                    case 2: {
                        attackEffect.extraOffset = 0;
                        attackEffect.dxStep = 12;
                        attackEffect.dyStep = 0;
                    }
                }
                break;
            }
            case 1: {
                // The sword box is placed one step beyond the body. spawnBullet runs before update
                // resizes the hero, so width is still the idle 21: facing up, x becomes x + (21 -
                // 23) / 2 = x - 1.
                attackEffect.width = 23;
                attackEffect.height = 23;
                switch (this.state) {
                    case 3: {
                        attackEffect.x = this.x + (this.width - attackEffect.width) / 2;
                        attackEffect.y = this.y - this.height + 6;
                        break;
                    }
                    case 4: {
                        attackEffect.x = this.x + (this.width - attackEffect.width) / 2;
                        attackEffect.y = this.y + attackEffect.height - 6;
                        break;
                    }
                    case 1: {
                        // Facing left, the box overlaps the body by 6 pixels: x - 23 + 6 = x - 17.
                        attackEffect.x = this.x - attackEffect.width + 6;
                        attackEffect.y = this.y + (this.height - attackEffect.height) / 2 - 2;
                        break;
                    }
                    case 2: {
                        attackEffect.x = this.x + this.width - 6;
                        attackEffect.y = this.y + (this.height - attackEffect.height) / 2 - 6;
                        break;
                    }
                }
                // Starting lastX and lastY at the spawn point gives the effect no travelled
                // distance on its first frame.
                attackEffect.lastX = attackEffect.x;
                attackEffect.lastY = attackEffect.y;
                break;
            }
            case 7: {
                attackEffect.width = 16;
                attackEffect.height = 16;
                switch (this.state) {
                    case 3: {
                        // A shot facing up starts 2 pixels right of x and 26 above y; facing right
                        // it starts one pixel inside the right edge.
                        attackEffect.x = this.x + 4 - 2;
                        attackEffect.y = this.y - 20 - 6;
                        break;
                    }
                    case 4: {
                        attackEffect.x = this.x + 4 - 2;
                        attackEffect.y = this.y + 20 - 4;
                        break;
                    }
                    case 1: {
                        attackEffect.x = this.x - 16;
                        attackEffect.y = this.y + 4;
                        break;
                    }
                    case 2: {
                        attackEffect.x = this.x + this.width - 1;
                        attackEffect.y = this.y + 4;
                        break;
                    }
                }
                attackEffect.lastX = attackEffect.x;
                attackEffect.lastY = attackEffect.y;
                break;
            }
        }
        // Hands the effect to the shared attack list, which owns its movement and collisions from
        // here on.
        Sprite.canvas.attacks.addAttack(attackEffect);
    }

    /**
     * Draws the carried item 16x16, 3 pixels right of x and 6 pixels above the sprite's top. Item
     * 34 uses the left cell of eggAndCaskImage and item 23 the cell starting at half the image's
     * width; any other pickupType draws nothing.
     */
    private final void drawPickup(Graphics graphics) {
        if (stateKey13 != SplashCanvas.keyTable[13]) {
            return;
        }
        switch (this.pickupType) {
            case 34: {
                UiUtil.drawImageClipped(graphics, Sprite.canvas.worldMap.eggAndCaskImage, Sprite.currentScene.toScreenX(this.x + 3), Sprite.currentScene.toScreenY(this.y) - this.height - 6, 0, 0, 16, 16);
                break;
            }
            case 23: {
                UiUtil.drawImageClipped(graphics, Sprite.canvas.worldMap.eggAndCaskImage, Sprite.currentScene.toScreenX(this.x + 3), Sprite.currentScene.toScreenY(this.y) - this.height - 6, Sprite.canvas.worldMap.eggAndCaskImage.getWidth() >> 1, 0, 16, 16);
            }
        }
    }

    /**
     * Only the walking layer moves; other layers are handled entirely in update.
     */
    public final void tickState() {
        if (stateKey9 != SplashCanvas.keyTable[9]) {
            return;
        }
        switch (this.layer) {
            case STATE_MOVE: {
                this.advanceStep();
            }
        }
    }

    /**
     * Returns true when the way ahead is passable. It tries speeds from
     * moveSpeed down to 1 and stops at the first speed where both probe tiles are passable. Side
     * effect: moveSpeed is left at the speed that worked, or at 1 when none did, and advanceStep
     * moves by it.
     */
    public final boolean isPathClear() {
        if (stateKey13 != SplashCanvas.keyTable[13]) {
            return false;
        }
        boolean canPass = false;
        int col1 = 0;
        int row1 = 0;
        int col2 = 0;
        int row2 = 0;
        int itemOnTile1 = 0;
        int itemOnTile2 = 0;
        int speed = this.moveSpeed;
        // Tries the current speed first and lowers it by 1 on each failed pass, so the hero moves
        // as far as possible up to the blocking tile.
        outer: while (speed > 0) {
            this.moveSpeed = speed;
            switch (this.state) {
                case 1: {
                    // An out-of-range probe row or column returns false at once instead of trying
                    // a smaller speed.
                    if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 8 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + 4 - this.moveSpeed >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 2 >> 4)) {
                        return false;
                    }
                    // Reaching the map edge leaves the loop with canPass still false, so the move
                    // is refused.
                    if (this.x + 4 - this.moveSpeed <= 0) break outer;
                    // Facing left probes one column at two heights. Example: x 40, y 100, speed 6
                    // gives column 38 >> 4 = 2 and rows 92 >> 4 = 5 and 98 >> 4 = 6.
                    row1 = this.y - 8 >> 4;
                    col1 = this.x + 4 - this.moveSpeed >> 4;
                    row2 = this.y - 2 >> 4;
                    col2 = this.x + 4 - this.moveSpeed >> 4;
                    break;
                }
                case 2: {
                    if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 8 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + this.width - 4 + this.moveSpeed >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 2 >> 4)) {
                        return false;
                    }
                    if (this.x + this.width - 8 + this.moveSpeed >= Sprite.currentScene.tileMap[0].length << 4) break outer;
                    row1 = this.y - 8 >> 4;
                    col1 = this.x + this.width - 4 + this.moveSpeed >> 4;
                    row2 = this.y - 2 >> 4;
                    col2 = this.x + this.width - 4 + this.moveSpeed >> 4;
                    break;
                }
                case 3: {
                    if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 8 - this.moveSpeed >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + 4 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + this.width - 4 >> 4)) {
                        return false;
                    }
                    if (this.y - this.moveSpeed <= 0) break outer;
                    // Facing up probes one row, 8 pixels above y plus the speed, at the left and
                    // right insets of 4 pixels, so both corners of the body must clear.
                    row1 = this.y - 8 - this.moveSpeed >> 4;
                    col1 = this.x + 4 >> 4;
                    row2 = this.y - 8 - this.moveSpeed >> 4;
                    col2 = this.x + this.width - 4 >> 4;
                    break;
                }
                case 4: {
                    if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 2 + this.moveSpeed >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + 4 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + this.width - 4 >> 4)) {
                        return false;
                    }
                    if (this.y + this.moveSpeed >= Sprite.currentScene.tileMap.length << 4) break outer;
                    // Facing down probes the row at y - 2 + speed, using the same two corner
                    // columns as facing up.
                    row1 = this.y - 2 + this.moveSpeed >> 4;
                    col1 = this.x + 4 >> 4;
                    row2 = this.y - 2 + this.moveSpeed >> 4;
                    col2 = this.x + this.width - 4 >> 4;
                }
            }
            byte tile = Sprite.currentScene.tileMap[row1][col1];
            byte tile2 = Sprite.currentScene.tileMap[row2][col2];
            int passable1 = 0;
            int passable2 = 0;
            itemOnTile1 = 0;
            itemOnTile2 = 0;
            // Each probe tile passes if it equals any entry of passableTiles; the list is scanned
            // from last to first, and a pass found earlier in the scan sticks for this speed.
            int k = Sprite.currentScene.passableTiles.length - 1;
            while (true) {
                if (k < 0) {
                    // After the whole list is scanned, a pass on both tiles returns true at this
                    // speed; otherwise the speed drops by one. Example: blocked at 6 but clear at
                    // 5 leaves moveSpeed 5, and blocked down to 1 leaves moveSpeed 1 and returns
                    // false.
                    if (canPass) break outer;
                    --speed;
                    break;
                }
                // Item tiles 23 and 34 count as blocked while mapItems holds an entry at that
                // column and row whose third value is not -1.
                if (tile == 23 || tile == 34) {
                    for (int i = 0; i < WorldMapRenderer.mapItems.length; ++i) {
                        if (row1 != WorldMapRenderer.mapItems[i][1] || col1 != WorldMapRenderer.mapItems[i][0] || WorldMapRenderer.mapItems[i][2] == -1) continue;
                        itemOnTile1 = 1;
                    }
                }
                if (tile == Sprite.currentScene.passableTiles[k] && itemOnTile1 == 0) {
                    passable1 = 1;
                }
                if (tile2 == 23 || tile2 == 34) {
                    for (int i = 0; i < WorldMapRenderer.mapItems.length; ++i) {
                        if (row2 != WorldMapRenderer.mapItems[i][1] || col2 != WorldMapRenderer.mapItems[i][0] || WorldMapRenderer.mapItems[i][2] == -1) continue;
                        itemOnTile2 = 1;
                    }
                }
                if (tile2 == Sprite.currentScene.passableTiles[k] && itemOnTile2 == 0) {
                    passable2 = 1;
                }
                if (passable1 == 1 && passable2 == 1) {
                    canPass = true;
                }
                // This runs inside the scan, so showMessage(MSG_BOX_KEY_HINT) fires once per passableTiles entry
                // for every speed tried while a 109 tile is ahead and the hero is hidden.
                if ((this.isSolidTile(tile) | this.isSolidTile(tile2)) && Sprite.canvas.hero.hidden) {
                    Sprite.canvas.showMessage(DialogBox.MSG_BOX_KEY_HINT);
                }
                --k;
            }
        }
        return canPass;
    }

    /**
     * When the way ahead is blocked, looks one tile (16 pixels) to each side of the hero, at the
     * distance climbRange ahead. It returns -1 when both tiles on the negative side are 0,
     * otherwise 1 when both on the positive side are 0, and otherwise 0. advanceStep multiplies
     * the result by climbRange to nudge the hero around a corner.
     */
    public final int checkLedge() {
        if (stateKey8 != SplashCanvas.keyTable[8]) {
            return 0;
        }
        // Returns 0 when the probe would land outside the map. Example: facing left with x 2 and
        // climbRange 4 gives 2 - 4 < 0.
        switch (this.state) {
            case 1: {
                if (this.x - this.climbRange < 0) {
                    return 0;
                }
                break;
            }
            case 2: {
                if (this.x + this.width + this.climbRange > Sprite.currentScene.tileMap[0].length << 4) {
                    return 0;
                }
                break;
            }
            case 3: {
                if (this.y - 12 - this.climbRange < 0) {
                    return 0;
                }
                break;
            }
            case 4: {
                if (this.y + this.climbRange > Sprite.currentScene.tileMap.length << 4) {
                    return 0;
                }
            }
        }
        byte tile = 0;
        byte tile2 = 0;
        int result = 0;
        switch (this.state) {
            case 1: {
                // For left and right facings the side probes are rows: the two rows 18 and 24
                // pixels above y first, then those 8 and 14 pixels below y.
                if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 2 - 16 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + 4 - this.climbRange >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 8 - 16 >> 4)) {
                    System.out.println("outIndex,,return");
                    return 0;
                }
                if (this.y - this.climbRange > 0) {
                    tile = Sprite.currentScene.tileMap[this.y - 2 - 16 >> 4][this.x + 4 - this.climbRange >> 4];
                    tile2 = Sprite.currentScene.tileMap[this.y - 8 - 16 >> 4][this.x + 4 - this.climbRange >> 4];
                }
                if (tile == 0 && tile2 == 0) {
                    result = -1;
                    break;
                }
                if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 8 + 16 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + 4 - this.climbRange >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 2 + 16 >> 4)) {
                    System.out.println("outIndex,,return");
                    return 0;
                }
                if (this.y + this.climbRange < Sprite.currentScene.tileMap.length << 4) {
                    tile = Sprite.currentScene.tileMap[this.y - 8 + 16 >> 4][this.x + 4 - this.climbRange >> 4];
                    tile2 = Sprite.currentScene.tileMap[this.y - 2 + 16 >> 4][this.x + 4 - this.climbRange >> 4];
                }
                if (tile == 0 && tile2 == 0) {
                    result = 1;
                    break;
                }
                result = 0;
                break;
            }
            case 2: {
                if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 2 - 16 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + this.width - 4 - this.climbRange >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 8 - 16 >> 4)) {
                    System.out.println("outIndex,,return");
                    return 0;
                }
                if (this.y - this.climbRange > 0) {
                    tile = Sprite.currentScene.tileMap[this.y - 2 - 16 >> 4][this.x + this.width - 4 + this.climbRange >> 4];
                    tile2 = Sprite.currentScene.tileMap[this.y - 8 - 16 >> 4][this.x + this.width - 4 + this.climbRange >> 4];
                }
                if (tile == 0 && tile2 == 0) {
                    result = -1;
                    break;
                }
                if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 8 + 16 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + this.width - 4 - this.climbRange >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 2 + 16 >> 4)) {
                    System.out.println("outIndex,,return");
                    return 0;
                }
                if (this.y + this.climbRange < Sprite.currentScene.tileMap.length << 4) {
                    tile = Sprite.currentScene.tileMap[this.y - 8 + 16 >> 4][this.x + this.width - 4 + this.climbRange >> 4];
                    tile2 = Sprite.currentScene.tileMap[this.y - 2 + 16 >> 4][this.x + this.width - 4 + this.climbRange >> 4];
                }
                if (tile == 0 && tile2 == 0) {
                    result = 1;
                    break;
                }
                result = 0;
                break;
            }
            case 3: {
                // For up and down facings the side probes are columns 16 pixels to the left of
                // both body edges, then 16 pixels to the right.
                if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 8 - this.climbRange >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + 4 - 16 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + this.width - 4 - 16 >> 4)) {
                    System.out.println("outIndex,,return");
                    return 0;
                }
                if (this.x + 4 - this.climbRange > 0) {
                    tile = Sprite.currentScene.tileMap[this.y - 8 - this.climbRange >> 4][this.x + 4 - 16 >> 4];
                    tile2 = Sprite.currentScene.tileMap[this.y - 8 - this.climbRange >> 4][this.x + this.width - 4 - 16 >> 4];
                }
                if (tile == 0 && tile2 == 0) {
                    result = -1;
                    break;
                }
                if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 8 - this.climbRange >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + 4 + 16 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + this.width - 4 + 16 >> 4)) {
                    System.out.println("outIndex,,return");
                    return 0;
                }
                if (this.x + this.width - 8 + this.climbRange < Sprite.currentScene.tileMap[0].length << 4) {
                    tile = Sprite.currentScene.tileMap[this.y - 8 - this.climbRange >> 4][this.x + 4 + 16 >> 4];
                    tile2 = Sprite.currentScene.tileMap[this.y - 8 - this.climbRange >> 4][this.x + this.width - 4 + 16 >> 4];
                }
                if (tile == 0 && tile2 == 0) {
                    result = 1;
                    break;
                }
                result = 0;
                break;
            }
            case 4: {
                if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 2 + this.climbRange >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + 4 - 16 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + this.width - 4 - 16 >> 4)) {
                    System.out.println("outIndex,,return");
                    return 0;
                }
                if (this.x + 4 - this.climbRange > 0) {
                    tile = Sprite.currentScene.tileMap[this.y - 2 + this.climbRange >> 4][this.x + 4 - 16 >> 4];
                    tile2 = Sprite.currentScene.tileMap[this.y - 2 + this.climbRange >> 4][this.x + this.width - 4 - 16 >> 4];
                }
                if (tile == 0 && tile2 == 0) {
                    result = -1;
                    break;
                }
                if (UiUtil.isOutOfRange(Sprite.currentScene.tileMap.length, this.y - 2 + this.climbRange >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + 4 + 16 >> 4) || UiUtil.isOutOfRange(Sprite.currentScene.tileMap[0].length, this.x + this.width - 4 + 16 >> 4)) {
                    System.out.println("outIndex,,return");
                    return 0;
                }
                if (this.x + this.width - 8 + this.climbRange < Sprite.currentScene.tileMap[0].length << 4) {
                    tile = Sprite.currentScene.tileMap[this.y - 2 + this.climbRange >> 4][this.x + 4 + 16 >> 4];
                    tile2 = Sprite.currentScene.tileMap[this.y - 2 + this.climbRange >> 4][this.x + this.width - 4 + 16 >> 4];
                }
                if (tile == 0 && tile2 == 0) {
                    result = 1;
                    break;
                }
                result = 0;
                break;
            }
        }
        return result;
    }

    /**
     * Moves one walking step. If isPathClear allows it, the hero moves by the moveSpeed it chose.
     * Otherwise checkLedge may slide the hero sideways by climbRange so it can work around an
     * obstacle corner.
     */
    private final void advanceStep() {
        if (stateKey12 != SplashCanvas.keyTable[12]) {
            return;
        }
        if (this.isPathClear()) {
            switch (this.state) {
                case 1: {
                    // Edge guards use the hero's centre: facing left, no step happens once x +
                    // width / 2 is below 6.
                    if (this.x + this.width / 2 < 6) break;
                    this.moveX(-this.moveSpeed);
                    break;
                }
                case 2: {
                    // The right and bottom limits come from Sprite.canvas.worldMap.tileMap, while
                    // isPathClear reads Sprite.currentScene.tileMap.
                    if (this.x + 6 > (Sprite.canvas.worldMap.tileMap[0].length << 4) - this.width / 2) break;
                    this.moveX(this.moveSpeed);
                    break;
                }
                case 3: {
                    // Facing up with y smaller than the step, for example y 4 and speed 6, no move
                    // happens so y never goes negative.
                    if (this.y < this.moveSpeed) break;
                    this.moveY(-this.moveSpeed);
                    break;
                }
                case 4: {
                    if (this.y + 6 - this.height / 2 > Sprite.canvas.worldMap.tileMap.length << 4) break;
                    this.moveY(this.moveSpeed);
                }
            }
        } else {
            int step = this.checkLedge();
            if (step == 0) {
                return;
            }
            switch (this.state) {
                case 1: 
                case 2: {
                    // The sideways nudge for left or right facings is a vertical move, and it is
                    // taken only when the hero's centre stays at least 6 pixels inside the map's
                    // top and bottom.
                    if (((this.y >= 6 + this.height / 2 ? 1 : 0) & (this.y + 6 - this.height / 2 <= Sprite.canvas.worldMap.tileMap.length << 4 ? 1 : 0)) != 0) {
                        this.moveY(step * this.climbRange);
                        break;
                    }
                    break;
                }
                case 3: 
                case 4: {
                    // For up and down facings the nudge is horizontal, with the same 6-pixel
                    // margin on both sides.
                    if (((this.x + 6 <= (Sprite.canvas.worldMap.tileMap[0].length << 4) - this.width / 2 ? 1 : 0) & (this.x + this.width / 2 >= 6 ? 1 : 0)) != 0) {
                        this.moveX(step * this.climbRange);
                    }
                }
            }
        }
        // Puts back the default speed that isPathClear may have lowered for this step.
        this.moveSpeed = 6;
    }

    /**
     * Subtracts n and either kills the hero, with an explosion and hide so update starts the
     * respawn count, or grants 20 frames of invulnerability. takeDamage does not test invulnTicks
     * itself, and GameCanvas.showDebug skips damage entirely.
     */
    public final void takeDamage(int n) {
        if (stateKey11 != SplashCanvas.keyTable[11]) {
            return;
        }
        if (GameCanvas.showDebug) {
            return;
        }
        if (this.visible) {
            // setFlagNew is called on every hit taken while visible, before health is changed.
            Sprite.canvas.setFlagNew();
            this.health = this.health - n;
            if (this.health <= 0) {
                Sprite.canvas.effects.addExplosion(this.x, this.y);
                this.hide();
            } else {
                this.invulnTicks = 20;
            }
        }
    }

    /**
     * Ends a timed pose: back to idle with the standard 21x31 hit box and the animation counter
     * restarted.
     */
    final void resetState() {
        if (stateKey9 != SplashCanvas.keyTable[9]) {
            return;
        }
        this.layer = STATE_IDLE;
        this.wasPressed = false;
        this.resetTick();
        this.width = 21;
        this.height = 31;
    }

    private final boolean isPaused() {
        if (stateKey10 != SplashCanvas.keyTable[10]) {
            return false;
        }
        return this.paused;
    }

    /**
     * Two-press grab and throw. The first press raises the hand and, if the way ahead is blocked,
     * takes or opens the tile in front. The second press lowers the hand and throws a carried 23
     * or 34 item. If paused is set when the hand is down, the press only plays the layer-0 pose.
     */
    private final void toggleAction() {
        if (stateKey13 != SplashCanvas.keyTable[13]) {
            return;
        }
        if (this.handRaised) {
            this.handRaised = false;
            if (this.pickupType == 23 || this.pickupType == 34) {
                this.spawnBullet(this.pickupType);
            }
            this.pickupType = 0;
        } else {
            if (this.isPaused()) {
                this.layer = 0;
                this.resetTick();
                return;
            }
            // handRaised stays true even when nothing is taken, so the hand sprite shows until
            // the next press.
            this.handRaised = true;
            // Only a blocked path leads to a tile check, so raising the hand in open space picks
            // up nothing.
            if (!this.isPathClear()) {
                byte tile = 0;
                switch (this.state) {
                    case 1: {
                        // Near the left edge tile stays 0 and none of the cases below match, so
                        // nothing is taken.
                        if (this.x + 4 - this.moveSpeed > 0) {
                            tile = Sprite.currentScene.tileMap[this.y - 6 >> 4][this.x >> 4];
                        }
                        if (this.isPickupTile(tile)) {
                            // Taking an item clears it from the scene's item list; pickupType is
                            // set to the tile at the end of the switch.
                            Sprite.currentScene.clearMapItem(this.y - 6 >> 4, this.x >> 4);
                            break;
                        }
                        if (!this.isSolidTile(tile)) break;
                        this.handRaised = false;
                        byte[] tileRow = Sprite.currentScene.tileMap[this.y - 6 >> 4];
                        int column = this.x >> 4;
                        // Opening tile 109 raises the map byte by one in place, so it no longer
                        // matches isSolidTile and cannot be opened again.
                        tileRow[column] = (byte)(tileRow[column] + 1);
                        // When randomNonNegative(0, 10) exceeds 4, panel item 7 spawns on the
                        // tile's 16-px grid corner; otherwise message 39 shows.
                        if (UiUtil.randomNonNegative(0, 10) > 4) {
                            Sprite.canvas.actors.spawnAt(this.x >> 4 << 4, this.y - 6 >> 4 << 4, 7);
                            break;
                        }
                        Sprite.canvas.showMessage(DialogBox.MSG_EMPTY_BOX);
                        break;
                    }
                    case 2: {
                        // Facing right, the tile in front is the one at the hero's right edge, 6
                        // pixels above y.
                        if (this.x + this.width - 8 + this.moveSpeed < Sprite.currentScene.tileMap[0].length << 4) {
                            tile = Sprite.currentScene.tileMap[this.y - 6 >> 4][this.x + this.width >> 4];
                        }
                        if (this.isPickupTile(tile)) {
                            Sprite.currentScene.clearMapItem(this.y - 6 >> 4, this.x + this.width >> 4);
                            break;
                        }
                        if (!this.isSolidTile(tile)) break;
                        this.handRaised = false;
                        byte[] tileRow = Sprite.currentScene.tileMap[this.y - 6 >> 4];
                        int column = this.x + this.width >> 4;
                        tileRow[column] = (byte)(tileRow[column] + 1);
                        if (UiUtil.randomNonNegative(0, 10) > 4) {
                            Sprite.canvas.actors.spawnAt(this.x + this.width >> 4 << 4, this.y - 6 >> 4 << 4, 7);
                            break;
                        }
                        Sprite.canvas.showMessage(DialogBox.MSG_EMPTY_BOX);
                        break;
                    }
                    case 3: {
                        if (this.y - this.moveSpeed > 0) {
                            // Facing up checks the tile under the horizontal centre, 10 pixels
                            // above y; facing down checks 4 pixels below y.
                            tile = Sprite.currentScene.tileMap[this.y - 10 >> 4][this.x + (this.width >> 1) >> 4];
                        }
                        if (this.isPickupTile(tile)) {
                            Sprite.currentScene.clearMapItem(this.y - 10 >> 4, this.x + (this.width >> 1) >> 4);
                            break;
                        }
                        if (!this.isSolidTile(tile)) break;
                        this.handRaised = false;
                        byte[] tileRow = Sprite.currentScene.tileMap[this.y - 10 >> 4];
                        int column = this.x + (this.width >> 1) >> 4;
                        tileRow[column] = (byte)(tileRow[column] + 1);
                        if (UiUtil.randomNonNegative(0, 10) > 4) {
                            Sprite.canvas.actors.spawnAt(this.x + (this.width >> 1) >> 4 << 4, this.y - 10 >> 4 << 4, 7);
                            break;
                        }
                        Sprite.canvas.showMessage(DialogBox.MSG_EMPTY_BOX);
                        break;
                    }
                    case 4: {
                        if (this.y + this.moveSpeed < Sprite.currentScene.tileMap.length << 4) {
                            tile = Sprite.currentScene.tileMap[this.y + 4 >> 4][this.x + (this.width >> 1) >> 4];
                        }
                        if (this.isPickupTile(tile)) {
                            Sprite.currentScene.clearMapItem(this.y + 4 >> 4, this.x + (this.width >> 1) >> 4);
                            break;
                        }
                        if (!this.isSolidTile(tile)) break;
                        this.handRaised = false;
                        byte[] tileRow = Sprite.currentScene.tileMap[this.y + 4 >> 4];
                        int column = this.x + (this.width >> 1) >> 4;
                        tileRow[column] = (byte)(tileRow[column] + 1);
                        if (UiUtil.randomNonNegative(0, 10) > 4) {
                            Sprite.canvas.actors.spawnAt(this.x + (this.width >> 1) >> 4 << 4, this.y + 4 >> 4 << 4, 7);
                            break;
                        }
                        Sprite.canvas.showMessage(DialogBox.MSG_EMPTY_BOX);
                    }
                }
                // Stores whatever tile was examined, including 109 or 0; only 23 and 34 make the
                // next press throw something.
                this.pickupType = tile;
            }
        }
        // Restarts the animation so the new hand pose begins from frame 0.
        this.resetTick();
    }

    /**
     * Tile code 109 is the only one treated as an openable box, both here and by the hint check in
     * isPathClear.
     */
    private boolean isSolidTile(int n) {
        if (stateKey12 != SplashCanvas.keyTable[12]) {
            return false;
        }
        return n == 109;
    }

    /**
     * Input is handled only while visible, not paused by the canvas, and standing idle, so keys
     * pressed during a walk, swing or shot are ignored. The paired codes match MIDP's game actions
     * UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8 and the keypad codes for 2, 4, 6, 8 and 5.
     */
    public final void onKeyPressed(int key) {
        if (stateKey12 != SplashCanvas.keyTable[12]) {
            return;
        }
        if (this.visible & !Sprite.canvas.pauseFlag) {
            switch (this.layer) {
                case STATE_IDLE: {
                    switch (key) {
                        case 1:
                        case 50: {
                            this.setDirUp();
                            // Pressing a direction turns the hero and starts walking; update then
                            // steps every frame until onKeyReleased returns it to idle.
                            this.layer = STATE_MOVE;
                            break;
                        }
                        case 2:
                        case 52: {
                            this.setDirLeft();
                            this.layer = STATE_MOVE;
                            break;
                        }
                        case 5:
                        case 54: {
                            this.setDirRight();
                            this.layer = STATE_MOVE;
                            break;
                        }
                        case 6:
                        case 56: {
                            this.setDirDown();
                            this.layer = STATE_MOVE;
                            break;
                        }
                        case 8:
                        case 53: {
                            if (!Sprite.canvas.inMenu) {
                                // Every fire press outside a menu ticks all actors once, before
                                // the action itself.
                                Sprite.canvas.actors.tickAll();
                            }
                            if (!Sprite.canvas.inMenu) {
                                // With the hand raised, fire lowers an empty hand and does nothing
                                // while a 23 or 34 item is carried, because throwing is done only
                                // by key 51.
                                if (this.handRaised) {
                                    if (this.pickupType != 23 && this.pickupType != 34) {
                                        this.handRaised = false;
                                        return;
                                    }
                                    return;
                                }
                                switch (Sprite.canvas.worldMap.selectedSlot) {
                                    case 0: {
                                        // Slot 0 spends one charge only when health is below
                                        // maximum: health 2 with maxHealth 4 becomes 4, and the
                                        // extra point is lost.
                                        if (this.specialCount > 0 && this.health < this.maxHealth) {
                                            --this.specialCount;
                                            if ((this.health += 3) > this.maxHealth) {
                                                this.health = this.maxHealth;
                                            }
                                        }
                                        break;
                                    }
                                    case 1: {
                                        if (this.invulnTicks > 0) {
                                            return;
                                        }
                                        // The sword and gun share one cooldown of 6 frames, and it
                                        // is set even when the selected weapon is disabled.
                                        if (this.shotCooldown <= 0) {
                                            this.shotCooldown = 6;
                                            if (this.swordEnabled) {
                                                this.pendingState = STATE_SWORD;
                                                this.layer = STATE_SWORD;
                                                this.spawnBullet(1);
                                            }
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (this.invulnTicks > 0) {
                                            return;
                                        }
                                        if (this.shotCooldown <= 0) {
                                            this.shotCooldown = 6;
                                            if (this.gunEnabled) {
                                                this.pendingState = STATE_GUN;
                                                this.layer = STATE_GUN;
                                                this.spawnBullet(7);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 49: {
                            // Cycles the selected slot 0 to 1 to 2 to 0: the post-increment
                            // compares the old value, so only a slot that was already 2 wraps to
                            // 0.
                            if (Sprite.canvas.worldMap.selectedSlot++ >= 2) {
                                Sprite.canvas.worldMap.selectedSlot = 0;
                            }
                            switch (Sprite.canvas.worldMap.selectedSlot) {
                                case 0: {
                                    this.pendingState = 0;
                                    break;
                                }
                                case 1: {
                                    if (this.swordEnabled) {
                                        this.pendingState = STATE_SWORD;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (this.gunEnabled) {
                                        this.pendingState = STATE_GUN;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 51: {
                            // Key 51, the keypad 3 code, picks up or throws through toggleAction.
                            this.toggleAction();
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Any key release while walking stops the hero; other layers ignore releases.
     */
    public final void onKeyReleased(int key) {
        if (stateKey11 != SplashCanvas.keyTable[11]) {
            return;
        }
        if (this.visible) {
            switch (this.layer) {
                case STATE_MOVE: {
                    this.layer = STATE_IDLE;
                }
            }
        }
    }

    /**
     * Writes the Sprite fields first, then the hero's ints and two booleans; load must read them
     * back in exactly this order. An IOException midway is printed and the remaining fields are
     * not written.
     */
    public final void save(DataOutputStream dataOutputStream) {
        if (stateKey10 != SplashCanvas.keyTable[10]) {
            return;
        }
        super.save(dataOutputStream);
        try {
            dataOutputStream.writeInt(this.health);
            dataOutputStream.writeInt(this.invulnTicks);
            dataOutputStream.writeInt(this.animTimer);
            dataOutputStream.writeInt(this.questStage);
            dataOutputStream.writeInt(this.elderQuestStage);
            dataOutputStream.writeInt(this.coins);
            dataOutputStream.writeInt(this.specialCount);
            dataOutputStream.writeInt(this.kills);
            dataOutputStream.writeBoolean(this.hasGun);
            dataOutputStream.writeBoolean(this.hasHand);
            dataOutputStream.writeInt(this.level);
            dataOutputStream.writeInt(this.savedX);
            dataOutputStream.writeInt(this.savedY);
            dataOutputStream.writeInt(this.maxHealth);
            // The two position ints come from savedX and savedY, the last idle position, not from
            // the current x and y.
            dataOutputStream.writeInt(this.state);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the Sprite fields, then the hero fields in save's order; the two position ints are
     * restored into x and y. A failed read is printed and leaves the later fields at their
     * previous values.
     */
    public final void load(DataInputStream dataInputStream) {
        if (stateKey8 != SplashCanvas.keyTable[8]) {
            return;
        }
        super.load(dataInputStream);
        try {
            this.health = dataInputStream.readInt();
            this.invulnTicks = dataInputStream.readInt();
            this.animTimer = dataInputStream.readInt();
            this.questStage = dataInputStream.readInt();
            this.elderQuestStage = dataInputStream.readInt();
            this.coins = dataInputStream.readInt();
            this.specialCount = dataInputStream.readInt();
            this.kills = dataInputStream.readInt();
            this.hasGun = dataInputStream.readBoolean();
            this.hasHand = dataInputStream.readBoolean();
            this.level = dataInputStream.readInt();
            this.x = dataInputStream.readInt();
            this.y = dataInputStream.readInt();
            this.maxHealth = dataInputStream.readInt();
            this.state = dataInputStream.readInt();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Draws an outline the hero's width wide, with a fill proportional to health: health 2 of 4
     * with width 21 fills 2 * 19 / 4 = 9 pixels.
     */
    public void drawHealthBar(Graphics graphics) {
        if (stateKey10 != SplashCanvas.keyTable[10]) {
            return;
        }
        graphics.setColor(0x00FF00);
        graphics.drawRect(Sprite.currentScene.toScreenX(this.x), Sprite.currentScene.toScreenY(this.y), this.width, 3);
        graphics.setColor(0xFF0000);
        graphics.fillRect(Sprite.currentScene.toScreenX(this.x) + 1, Sprite.currentScene.toScreenY(this.y) + 1, this.health * (this.width - 2) / this.maxHealth, 2);
    }

    /**
     * Codes 23 and 34 are the two carryable items, the same codes that spawnBullet throws and
     * drawPickup draws.
     */
    private boolean isPickupTile(int n) {
        if (stateKey10 != SplashCanvas.keyTable[10]) {
            return false;
        }
        return n == 23 || n == 34;
    }

    static {
        // The key values are set when the class loads, before any constructor call, so the first
        // loadImages check already has them.
        stateKey8 = 53326;
        stateKey9 = 26834;
        stateKey10 = 55112;
        stateKey11 = 20694;
        stateKey12 = 17529;
        stateKey13 = 41476;
    }
}
