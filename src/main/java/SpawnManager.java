/*
 * Holds the Actor objects of a scene. It builds them from a fixed table for the current map and
 * quest stage, or reads them from a save, and then runs their update, contact with the hero and
 * drawing each frame. updateAll and tickAll drop hidden actors from the list, while renderAll and
 * resetByType leave the list as it is.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class SpawnManager extends EntityList {
    public SpawnManager() {
        Actor.warmUp();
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
            Actor obj = new Actor();
            obj.load(reader);
            add(obj);
        }
    }

    /**
     * Rows are {x, y, type}, chosen by map and quest stage. A map with no case leaves spawns
     * null and the list empty.
     */
    public final void spawnLevelObjects() {
        clear();
        int[][] spawns = null;
        switch (game.mapId) {
            case 1:
                // Quest stage 7 adds a tenth actor, type 9 at (144, 316), to the same nine rows
                // used otherwise.
                if (game.hero.questStage == 7) {
                    spawns = new int[][] {
                            {80, 328, 0},
                            {48, 168, 1},
                            {32, 348, 2},
                            {464, 108, 3},
                            {288, 136, 4},
                            {320, 128, 5},
                            {160, 504, 6},
                            {48, 504, 13},
                            {192, 504, 13},
                            {144, 316, 9}
                    };
                } else {
                    spawns = new int[][] {
                            {80, 328, 0},
                            {48, 168, 1},
                            {32, 348, 2},
                            {464, 108, 3},
                            {288, 136, 4},
                            {320, 128, 5},
                            {160, 504, 6},
                            {48, 504, 13},
                            {192, 504, 13}
                    };
                }
                break;
            case 2:
                spawns = new int[][] {
                        {96, 312, 1}
                };
                break;
            case 4:
                spawns = new int[][] {
                        {368, 232, 8},
                        {192, 408, 13}
                };
                break;
            case 7:
                spawns = new int[][] {
                        {22, 72, 0},
                        {64, 40, 11}
                };
                break;
            case 5:
                // At quest stage 6 the first row becomes type 9 at (224, 56) instead of type 13 at
                // (160, 200).
                if (game.hero.questStage == 6) {
                    spawns = new int[][] {
                            {224, 56, 9},
                            {192, 184, 13}
                    };
                } else {
                    spawns = new int[][] {
                            {160, 200, 13},
                            {192, 184, 13}
                    };
                }
                break;
            case 3:
                // Map 3 has actors only at quest stage 3.
                if (game.hero.questStage == 3) {
                    spawns = new int[][] {
                            {296, 40, 12},
                            {208, 232, 13},
                            {400, 232, 13},
                            {0, 248, 13}
                    };
                } else {
                    // This stage of map 3 has no actors.
                    spawns = new int[0][];
                }
                break;
            case 6:
                spawns = new int[][] {
                        {176, 232, 10}
                };
                break;
        }
        // A null or empty table leaves the list cleared with nothing added.
        if (spawns != null && spawns.length > 0) {
            for (int i = 0; i < spawns.length; ++i) {
                spawnAt(spawns[i][0], spawns[i][1], spawns[i][2]);
            }
        }
    }

    public final void spawnAt(int px, int py, int type) {
        add(new Actor(px, py, type));
    }

    public final void updateAll() {
        int i = 0;
        // Hidden actors are removed before they would update. After a removal the index stays put,
        // so the next actor is not skipped.
        while (i < size()) {
            Actor spawn = (Actor) getItem(i);
            if (spawn.visible) {
                spawn.update();
                ++i;
            } else {
                removeAt(i);
            }
        }
    }

    public final void tickAll() {
        int i = 0;
        // Same removal rule as updateAll, but each visible actor is tested against the hero
        // instead of updated.
        while (i < size()) {
            Actor spawn = (Actor) getItem(i);
            if (spawn.visible) {
                spawn.interactPlayer(game.hero);
                ++i;
            } else {
                removeAt(i);
            }
        }
    }

    public final void renderAll(Graphics g) {
        // Hidden actors are skipped but kept in the list.
        for (int i = 0; i < size(); ++i) {
            Actor spawn = (Actor) getItem(i);
            if (spawn.visible) {
                spawn.paint(g);
            }
        }
    }

    public final boolean isFinished() {
        return false;
    }

    public void resetByType(int targetLayer) {
        int i = 0;
        // Hides every actor whose layer equals targetLayer. They leave the list at the next
        // updateAll or tickAll.
        while (i < size()) {
            Sprite actor = (Actor) getItem(i++);
            if (actor.layer == targetLayer) {
                actor.hide();
            }
        }
    }
}
