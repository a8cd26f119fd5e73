/*
 * Holds the tile map of the current area and draws it. loadMap reads a grid of tile ids from a map
 * resource and fills the static mapItems list. drawWorld moves the camera and then drawTiles
 * paints the visible 16-pixel tiles with egg and cask overlays, and drawHud paints clouds,
 * counters and the area name on top. Gate flags decide which gate tiles updateBlockedTile turns
 * into open tiles and which exit boxes in checkAreaExits switch the game to another map through
 * mapId and gameState, while saveFlags and loadFlags persist those flags in one fixed order.
 * initMap must run before any drawing, because drawing reads tileMap and the images from
 * loadImages, and camera replay through game.stage is stepped by advanceCameraState and read by
 * drawWorld through the static cameraState.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

public class WorldMapRenderer {

	/**
	 * Tile id that updateBlockedTile writes over a gate tile (77, 88 or 99) once the matching gate
	 * flag, or showDebug, allows it.
	 */
	public static final int OPEN_TILE = 17;

	/**
	 * drawTiles overlays the right half of eggAndCaskImage on this tile only while mapItems holds
	 * an entry with the same column, row and the value 23.
	 */
	public static final int TILE_CASK = 23;

	/**
	 * drawTiles overlays the left half of eggAndCaskImage on this tile only while mapItems holds a
	 * matching entry with the value 34.
	 */
	public static final int TILE_EGG = 34;

	/**
	 * Strip of digit cells, each 7 by 8 pixels; drawDigit takes cell n from x = n * 7.
	 */
	public Image digitsImage;

	private GameCanvas game;

	public Image propsImage;

	public Image stateImage;

	public Image cloudImage;

	/**
	 * The list contains OPEN_TILE (17), TILE_CASK (23) and TILE_EGG (34), so a gate tile rewritten
	 * by updateBlockedTile, and every item tile, gets an id from this list.
	 */
	public int[] passableTiles = { 0, 1, 2, 3, 4, 5, 6, 7, 12, 13, 14, 15, 16, 17, 18, 23, 24, 25, 26, 27, 28, 29, 34,
			35, 36, 37, 38, 39, 40, 85, 86, 96, 97, 98, 89, 90, 91, 100, 101, 102, 108, 87 };

	/** Items placed on the current map, each entry is {column, row, tile}. */
	public static int[][] mapItems;

	public Image[] elementImages;

	public Image eggAndCaskImage;

	public static final int CAMERA_FOLLOW = 1;
	public static final int CAMERA_CENTER = 4;
	public static final int CAMERA_FREE = 5;
	static final int CAMERA_HOLD = 6;
	static final int CAMERA_RESET = 7;
	static final int CAMERA_LOCK = 2;
	static final int CAMERA_EDGE = 3;

	/**
	 * Static, so one value is shared by every renderer; advanceCameraState moves it between 0 and
	 * 1, and drawWorld reads it and also resets it to 0 once replay runs past the stage list.
	 */
	public static int cameraState = 0;

	public static final int STATE_IDLE = 0;

	public static final int STATE_ACTIVE = 1;

	public static final int ITEM_SLOTS = 10;

	/**
	 * drawTiles uses the literal 11 for the same width when it splits a tile index into source
	 * column and row.
	 */
	public static final int TILE_COLUMNS = 11;

	/**
	 * Picks the 16-pixel cell of propsImage that drawHud shows and which hero counter it prints
	 * beneath it; slots other than 0, 1 and 2 show the icon with no number.
	 */
	int selectedSlot;

	public static final int TILE_SIZE_PX_A = 48;

	public static final int TILE_SIZE_PX_B = 56;

	/**
	 * 1 keeps the hero centred by snapping the camera each frame; 0 eases the camera toward an
	 * offset that depends on the hero's state.
	 */
	public int viewMode = 1;

	public boolean westGateOpen;

	public boolean eastGateOpen;

	public boolean mountainGateOpen;

	public boolean hallGateOpen;

	public boolean northGateOpen;

	public boolean southGateOpen;

	public boolean ridgeGateOpen;

	public boolean lowerGateOpen;

	public boolean upperGateOpen;

	public boolean caveGateOpen;

	/**
	 * Starts true, so the map 3 gate cells at row 3, columns 18 and 19, are opened from the start
	 * unless loadFlags reads false.
	 */
	public boolean cabinGateOpen = true;

	public boolean pendingExit;

	/**
	 * Writes twelve booleans in a fixed order; loadFlags reads them back by position, so the two
	 * lists must change together.
	 */
	public final void saveFlags(final DataOutputStream dos) {
		if (WorldMapRenderer.checkSeed18 != SplashCanvas.keyTable[18]) {
            return;
        }
        try {
			dos.writeBoolean(this.eastGateOpen);
			dos.writeBoolean(this.upperGateOpen);
			dos.writeBoolean(this.cabinGateOpen);
			dos.writeBoolean(this.ridgeGateOpen);
			dos.writeBoolean(this.lowerGateOpen);
			dos.writeBoolean(this.mountainGateOpen);
			dos.writeBoolean(this.hallGateOpen);
			// The eighth slot belongs to reservedFlag; dropping it would shift every later flag by
			// one on load.
			dos.writeBoolean(this.reservedFlag);
			dos.writeBoolean(this.northGateOpen);
			dos.writeBoolean(this.southGateOpen);
			dos.writeBoolean(this.caveGateOpen);
			dos.writeBoolean(this.westGateOpen);
		} catch (final Exception e) {
			// A write error is printed and swallowed, so the caller cannot tell that the stream
			// holds only part of the flags.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the twelve flags in exactly the order saveFlags writes them.
	 */
	public final void loadFlags(final DataInputStream dis) {
		if (WorldMapRenderer.checkSeed18 != SplashCanvas.keyTable[18]) {
            return;
        }
        try {
			this.eastGateOpen = dis.readBoolean();
			this.upperGateOpen = dis.readBoolean();
			this.cabinGateOpen = dis.readBoolean();
			this.ridgeGateOpen = dis.readBoolean();
			this.lowerGateOpen = dis.readBoolean();
			this.mountainGateOpen = dis.readBoolean();
			this.hallGateOpen = dis.readBoolean();
			this.reservedFlag = dis.readBoolean();
			this.northGateOpen = dis.readBoolean();
			this.southGateOpen = dis.readBoolean();
			this.caveGateOpen = dis.readBoolean();
			this.westGateOpen = dis.readBoolean();
		} catch (final Exception e) {
			// If reading fails partway, the flags read so far keep their new values and the rest
			// keep their old ones.
			e.printStackTrace();
		}
	}

	/**
	 * Only carried through saveFlags and loadFlags in the code shown here.
	 */
	private boolean reservedFlag;

	/**
	 * Takes the row first and the column second, matching entries stored as {column, row, tile}.
	 * Only the first matching entry is changed, and its tile becomes -1 (NO_ITEM), so drawTiles
	 * stops drawing the overlay there. loadMap rebuilds mapItems for maps 1 to 7, so a cleared
	 * item comes back when its map is loaded again.
	 */
	public final void clearMapItem(final int iy, final int ix) {
		if (WorldMapRenderer.checkSeed19 != SplashCanvas.keyTable[19]) {
            return;
        }
        for (int i = 0; i < WorldMapRenderer.mapItems.length; ++i) {
			if (iy == WorldMapRenderer.mapItems[i][1] && ix == WorldMapRenderer.mapItems[i][0]) {
				WorldMapRenderer.mapItems[i][2] = -1;
				return;
			}
		}
	}

	/**
	 * Registers this renderer as Sprite.currentScene, so the instance constructed last is the one
	 * that Sprite.currentScene refers to.
	 */
	public WorldMapRenderer(final GameCanvas game) {
		this.game = game;
        Sprite.currentScene = this;
	}

	public static final int TRANSITION_NONE = 0;

	public static final int TRANSITION_LEFT = 1;

	public static final int TRANSITION_RIGHT = 2;

	/**
	 * World pixel position the camera eases toward; drawWorld sets it, clamps it to the map, and
	 * moves cameraX halfway to it each frame.
	 */
	public int scrollTargetX = 0;

	public int scrollTargetY = 0;

	/**
	 * World pixel at the left edge of the screen; toScreenX, isInView and drawTiles all subtract
	 * it.
	 */
	public int cameraX;

	public int cameraY;

	/**
	 * With cameraX 120, world x 300 maps to screen x 180; when the keyTable check fails, the
	 * result is 0.
	 */
	public final int toScreenX(final int worldX) {
		if (WorldMapRenderer.checkSeed19 != SplashCanvas.keyTable[19]) {
            return 0;
        }
        return worldX - this.cameraX;
	}

	public final int toScreenY(final int worldY) {
		if (WorldMapRenderer.checkSeed19 != SplashCanvas.keyTable[19]) {
            return 0;
        }
        return worldY - this.cameraY;
	}

	/**
	 * The sprite's x is its left edge and its y is its bottom edge (its top is y - height). All
	 * four tests are strict, so a sprite that only touches the border is out of view: with cameraX
	 * 100, a sprite at x 90 and width 10 fails, because 100 > 100 is false.
	 */
	public final boolean isInView(final Sprite spr) {
		if (WorldMapRenderer.checkSeed18 != SplashCanvas.keyTable[18]) {
            return false;
        }
        return spr.x + spr.width > this.cameraX && spr.x < this.cameraX + GameCanvas.screenWidth && spr.y
				- spr.height < GameCanvas.screenHeight + this.cameraY
				&& spr.y > this.cameraY;
	}

	/**
	 * Reads the map resource named imagePath + "/map" + mapId and replaces tileMap with it; for
	 * ids 1 to 7 it also replaces mapItems, and for other ids it leaves the previous items in
	 * place.
	 */
	public final void loadMap(final int mapId) {
		if (WorldMapRenderer.checkSeed18 != SplashCanvas.keyTable[18]) {
            return;
        }
        try {
			final DataInputStream dis = new DataInputStream(Class.forName("GameMIDlet").getResourceAsStream(
					GameCanvas.imagePath + "/map" + mapId));
			// Each entry is {column, row, tile}; the tile is 23 for a cask and 34 for an egg, and
			// drawTiles shows it only where the grid cell holds the same id.
			switch (mapId) {
			case 1: {
				WorldMapRenderer.mapItems = new int[][] { { 3, 2, 23 }, { 11, 4, 23 }, { 26, 4, 23 }, { 14, 7, 34 } };
				break;
			}
			case 2: {
				WorldMapRenderer.mapItems = new int[][] { { 1, 10, 34 }, { 2, 11, 34 }, { 23, 18, 34 },
						{ 14, 24, 34 } };
				break;
			}
			case 3: {
				WorldMapRenderer.mapItems = new int[][] { { 17, 6, 23 }, { 20, 6, 23 }, { 10, 10, 23 },
						{ 11, 11, 23 }, { 5, 14, 23 }, { 6, 19, 23 }, { 7, 19, 23 }, { 8, 19, 23 }, { 9, 19, 23 },
						{ 3, 22, 23 }, { 4, 22, 23 }, { 5, 22, 23 } };
				break;
			}
			case 4: {
				WorldMapRenderer.mapItems = new int[][] { { 11, 1, 34 }, { 1, 8, 23 }, { 3, 10, 23 },
						{ 13, 8, 23 }, { 10, 10, 23 }, { 15, 10, 34 }, { 19, 8, 23 }, { 20, 8, 23 },
						{ 24, 10, 34 }, { 2, 14, 23 } };
				break;
			}
			case 5: {
				WorldMapRenderer.mapItems = new int[][] { { 2, 12, 23 }, { 8, 9, 23 }, { 3, 18, 34 },
						{ 20, 7, 23 }, { 20, 10, 23 }, { 21, 10, 23 }, { 20, 11, 23 }, { 24, 10, 34 },
						{ 23, 11, 34 }, { 1, 23, 34 }, { 15, 23, 34 }, { 22, 23, 34 } };
				break;
			}
			case 6: {
				WorldMapRenderer.mapItems = new int[][] { { 11, 17, 23 }, { 12, 17, 23 }, { 9, 19, 23 },
						{ 8, 20, 23 }, { 9, 20, 23 }, { 14, 19, 23 }, { 14, 20, 23 }, { 15, 20, 23 } };
				break;
			}
			case 7: {
				WorldMapRenderer.mapItems = new int[][] { { 1, 14, 23 }, { 11, 14, 23 }, { 1, 23, 23 },
						{ 11, 23, 23 } };
				break;
			}
			}
			// The file format is a short row count, a short column count, then rows * cols shorts
			// in row-major order.
			final short rows = dis.readShort();
			final short cols = dis.readShort();
			this.tileMap = new byte[rows][cols];
			for (int y = 0; y < rows; ++y) {
				for (int x = 0; x < cols; ++x) {
					// A stored 140 becomes the byte -10, and drawTiles turns it back into 140 by
					// adding 150 to negative bytes.
					final short value = dis.readShort();
					// large tile ids are stored shifted so that they fit into a byte
					if (value >= 128) {
						this.tileMap[y][x] = (byte) (value - 150);
					} else {
						this.tileMap[y][x] = (byte) value;
					}
				}
			}
			dis.close();
		} catch (final Exception e) {
			// The stream is read before tileMap is replaced, so a missing file keeps the old map;
			// a failure partway leaves the new map with zeros, which drawTiles skips as empty.
			System.out.println("File Not Found");
		}
	}

	/**
	 * Loads only the images that are still null, so a repeat call costs nothing until
	 * releaseImages clears them.
	 */
	public final void loadImages() {
		if (WorldMapRenderer.checkSeed18 != SplashCanvas.keyTable[18]) {
            return;
        }
        if (this.elementImages == null) {
			this.elementImages = UiUtil.instance.splitImage(UiUtil.instance.loadImage(
					GameCanvas.imagePath + "/element1.png"), 10, 11);
		}
		if (this.propsImage == null) {
			this.propsImage = UiUtil.instance
					.loadImage(GameCanvas.imagePath + "/prop.png");
		}
		if (this.stateImage == null) {
			this.stateImage = UiUtil.instance
					.loadImage(GameCanvas.imagePath + "/state.png");
		}
		if (this.digitsImage == null) {
			this.digitsImage = UiUtil.instance
					.loadImage(GameCanvas.imagePath + "/number.png");
		}
		// With isN6101 set, no cloud image is loaded, and drawHud also skips both clouds.
		if (this.cloudImage == null && !GameCanvas.isN6101) {
			this.cloudImage = UiUtil.instance
					.loadImage(GameCanvas.imagePath + "/cloud.png");
		}
		if (this.eggAndCaskImage == null) {
			this.eggAndCaskImage = UiUtil.instance
					.loadImage(GameCanvas.imagePath + "/eggAndCask.png");
		}
	}

	/**
	 * Clears every image reference, so the next loadImages loads all of them again.
	 */
	public final void releaseImages() {
		if (WorldMapRenderer.checkSeed19 != SplashCanvas.keyTable[19]) {
            return;
        }
        this.elementImages = null;
		this.propsImage = null;
		this.stateImage = null;
		this.digitsImage = null;
		this.cloudImage = null;
		this.eggAndCaskImage = null;
	}

	/**
	 * mapId is set beforehand by checkAreaExits or other game code; the map is read fresh each
	 * time, which also restores gate tiles and items.
	 */
	public final void initMap() {
		if (WorldMapRenderer.checkSeed19 != SplashCanvas.keyTable[19]) {
            return;
        }
        this.loadImages();
		this.loadMap(this.game.mapId);
		// Setting the target equal to the camera makes drawWorld start with no easing drift; both
		// values are clamped to the new map on the next draw.
		this.scrollTargetX = this.cameraX;
		this.scrollTargetY = this.cameraY;
	}

	/**
	 * Indexed [row][column]; each cell is 16 by 16 world pixels, so the map is cols * 16 pixels
	 * wide and rows * 16 pixels high.
	 */
	public byte[][] tileMap;

	public static final int ROW_LIMIT = 143;

	private int frameCounter;

	int animationTick;

	/**
	 * The cloud2 fields below describe a second cloud with the same rules as the cloud fields and
	 * are moved only by drawSecondCloud.
	 */
	private int cloud2X;

	private int cloudX;

	private int cloud2Y;

	private int cloudY;

	private int cloud2Tick;

	private int cloudTick;

	private int cloud2Width = 0;

	private int cloudWidth = 0;

	private int cloud2Height = 0;

	private int cloudHeight = 0;

	private int cloud2Phase;

	private int cloud2Bob;

	private int cloudBob;

	private int cloudPhase;

	/**
	 * Visits every cell of the grid, lets updateBlockedTile rewrite open gates, and draws only the
	 * cells that fall on screen.
	 */
	private final void drawTiles(final Graphics g, final byte[][] tiles) {
		if (WorldMapRenderer.checkSeed19 != SplashCanvas.keyTable[19]) {
            return;
        }
        final int rows = tiles.length;
		final int cols = tiles[0].length;
		for (int y = 0; y < rows; ++y) {
			for (int x = 0; x < cols; ++x) {
				// The value is read before updateBlockedTile runs, so a gate that opens this frame
				// is drawn as open starting on the next frame.
				final byte value = tiles[y][x];
				this.updateBlockedTile(tiles, y, x);
				// Reverses the shift from loadMap, so -10 becomes 140 and positive ids stay
				// unchanged.
				final int tileIndex = (value >= 0) ? value : (value + 150);
				// Tile 0 is empty, and tileIndex - 1 is the index into elementImages.
				if (tileIndex != 0 && (tileIndex - 1) % 11 != 11 && (tileIndex - 1) / 11 != 10) {
					final int px = x * 16 - this.cameraX;
					final int py = y * 16 - this.cameraY;
					final int sx = (tileIndex - 1) % 11 << 4;
					final int sy = (tileIndex - 1) / 11 << 4;
					// A tile counts as visible while any part overlaps the screen: px -15 is
					// drawn, and px -16 is skipped.
					if (px <= -16 || px >= GameCanvas.screenWidth || py <= -16
							|| py >= GameCanvas.screenHeight) {
						continue;
					}
					// The images are taken from worldMap, not from this instance, so that scene
					// must have run loadImages first.
					g.drawImage(this.game.worldMap.elementImages[tileIndex - 1], px, py, 0);
					// Cask and egg cells are drawn with the base tile first and the overlay on
					// top, and the overlay appears only while a matching mapItems entry exists.
					if (tileIndex == 23) {
						boolean hasItem = false;
						for (int k = 0; k < WorldMapRenderer.mapItems.length; ++k) {
							if (WorldMapRenderer.mapItems[k][0] == x && WorldMapRenderer.mapItems[k][1] == y
									&& WorldMapRenderer.mapItems[k][2] == 23) {
								hasItem = true;
								break;
							}
						}
						if (!hasItem) {
							continue;
						}
						// The source x is half the image width, so the cask comes from the right
						// half of eggAndCaskImage.
						UiUtil.instance.drawImageClipped(g, this.game.worldMap.eggAndCaskImage, px, py,
								this.game.worldMap.eggAndCaskImage.getWidth() >> 1, 0, 16, 16);
					} else {
						if (tileIndex != 34) {
							continue;
						}
						boolean hasEgg = false;
						for (int k = 0; k < WorldMapRenderer.mapItems.length; ++k) {
							if (WorldMapRenderer.mapItems[k][0] == x && WorldMapRenderer.mapItems[k][1] == y
									&& WorldMapRenderer.mapItems[k][2] == 34) {
								hasEgg = true;
								break;
							}
						}
						if (!hasEgg) {
							continue;
						}
						// The egg comes from the left half, at source x 0.
						UiUtil.instance.drawImageClipped(g, this.game.worldMap.eggAndCaskImage, px, py, 0, 0,
								16, 16);
					}
				}
			}
		}
	}

	/** Replaces a gate tile with an open tile once the gate of the current area is unlocked. */
	private final void updateBlockedTile(final byte[][] tiles, final int row, final int col) {
		if (WorldMapRenderer.checkSeed19 != SplashCanvas.keyTable[19]) {
            return;
        }
        final byte tile = tiles[row][col];
		// Only gate tiles 77, 88 and 99 are rewritten, and the change stays in tileMap until
		// loadMap reads the file again.
		if (tile == 77 | tile == 88 | tile == 99) {
			// In debug mode every gate tile is opened, whatever the map.
			if (GameCanvas.showDebug) {
				tiles[row][col] = OPEN_TILE;
			}
			// The cells listed per map match the exit boxes in checkAreaExits; on map 1, for
			// example, x 352 / 16 = 22 gives the north gate columns 22 and 23.
			switch (this.game.mapId) {
			case 1: {
				if (this.northGateOpen && (col == 22 || col == 23) & row == 0) {
					tiles[row][col] = OPEN_TILE;
				}
				if (this.westGateOpen && (row == 11 || row == 12) & col == 0) {
					tiles[row][col] = OPEN_TILE;
				}
				if (this.eastGateOpen && (row == 11 || row == 12) & col == 27) {
					tiles[row][col] = OPEN_TILE;
				}
				if (this.southGateOpen && (col == 6 || col == 9 || col == 7 || col == 8) & row == 18) {
					tiles[row][col] = OPEN_TILE;
				}
				if (this.lowerGateOpen && (row == 10 || row == 9 || row == 7 || row == 8) & col == 14) {
					tiles[row][col] = OPEN_TILE;
				}
				break;
			}
			case 2: {
				break;
			}
			case 3: {
				if (this.cabinGateOpen && (col == 19 || col == 18) & row == 3) {
					tiles[row][col] = OPEN_TILE;
				}
				break;
			}
			case 4: {
				if (this.mountainGateOpen && (col == 19 || col == 20) & row == 1) {
					tiles[row][col] = OPEN_TILE;
				}
				break;
			}
			case 5: {
				// Map 5 has no gate flag; its top row, columns 8 to 12, opens when the hero's
				// questStage is 8.
				if (this.game.hero.questStage == 8 && col >= 8 & col <= 12 & row == 0) {
					tiles[row][col] = OPEN_TILE;
				}
				break;
			}
			case 6: {
				if (this.hallGateOpen && (col == 9 || col == 10) & row == 0) {
					tiles[row][col] = OPEN_TILE;
				}
				break;
			}
			case 7: {
				if (this.upperGateOpen && (row == 5 || row == 6) & col == 11) {
					tiles[row][col] = OPEN_TILE;
				}
				if (this.ridgeGateOpen && (col == 3 || col == 4 || col == 5) & row == 3) {
					tiles[row][col] = OPEN_TILE;
				}
				break;
			}
			// Map ids other than 1 to 7 open every gate tile.
			default: {
				tiles[row][col] = OPEN_TILE;
				break;
			}
			}
		}
	}

	public static final int NO_ITEM = -1;

	public static final int AREA_NONE = 0;

	public static final int AREA_VILLAGE = 1;

	public static final int AREA_WEST = 2;

	public static final int AREA_EAST = 3;

	public static final int AREA_MOUNTAIN_1 = 4;

	public static final int AREA_MOUNTAIN_2 = 5;

	public static final int AREA_MOUNTAIN_3 = 6;

	public static final int AREA_MOUNTAIN_4 = 7;

	public static final int AREA_MAX = 8;

	public static final int EXIT_NONE = 9;

	public static final int EXIT_MAX = 10;

	public static final int EXIT_SOUTH = 11;

	/**
	 * Chooses the camera target from cameraState and viewMode, clamps target and camera into the
	 * map, eases the camera, then draws the tiles.
	 */
	public final void drawWorld(final Graphics g) {
		if (WorldMapRenderer.checkSeed19 != SplashCanvas.keyTable[19]) {
            return;
        }
        // cameraState 0 follows hero, 1 replays stage, 2 holds the camera in place, and
        // any other value pans like view mode 0.
        switch (WorldMapRenderer.cameraState) {
		case 0: {
			switch (this.viewMode) {
			case 0: {
				switch (this.game.hero.state) {
				case 1: {
					// The hero's state sets only one axis: states 1 and 2 shift x (x - 112 and x -
					// 48), and states 3 and 4 shift y (y - 140 and y - 80), so the other axis
					// keeps its last target.
					this.scrollTargetX = this.game.hero.x - 112;
					break;
				}
				case 2: {
					this.scrollTargetX = this.game.hero.x - 48;
					break;
				}
				case 3: {
					this.scrollTargetY = this.game.hero.y - 140;
					break;
				}
				case 4: {
					this.scrollTargetY = this.game.hero.y - 80;
					break;
				}
				}
				break;
			}
			case 1: {
				// Snaps both camera and target so that the hero is centred, with no easing lag.
				this.cameraY = (this.scrollTargetY = this.game.hero.y - GameCanvas.screenHeight / 2
						- this.game.hero.height / 2);
				this.cameraX = (this.scrollTargetX = this.game.hero.x - GameCanvas.screenWidth / 2
						+ this.game.hero.width / 2);
				break;
			}
			}
			break;
		}
		case 1: {
			// Playback is stopped once selectedIndex runs past the list, but this frame still uses
			// the stage values.
			if (this.game.stage.size() < this.game.stage.selectedIndex) {
				WorldMapRenderer.cameraState = 0;
			}
			if (this.viewMode != 1) {
				// Outside view mode 1, the stage entry only sets a target by its type and the
				// break leaves the switch before the snap below.
				switch (this.game.stage.selectedType) {
				case 1: {
					this.scrollTargetX = this.game.stage.selectedX - 112;
					break;
				}
				case 2: {
					this.scrollTargetX = this.game.stage.selectedX - 48;
					break;
				}
				case 3: {
					this.scrollTargetY = this.game.stage.selectedY - 140;
					break;
				}
				case 4: {
					this.scrollTargetY = this.game.stage.selectedY - 80;
					break;
				}
				}
				break;
			}
			// In view mode 1, the camera jumps straight to the stage's stored camera position.
			this.scrollTargetX = this.game.stage.cameraX;
			this.cameraX = this.scrollTargetX;
			this.scrollTargetY = this.game.stage.cameraY;
			this.cameraY = this.scrollTargetY;
			break;
		}
		case 2: {
			break;
		}
		default: {
			switch (this.game.hero.state) {
			case 1: {
				this.scrollTargetX = this.game.hero.x - 112;
				break;
			}
			case 2: {
				this.scrollTargetX = this.game.hero.x - 48;
				break;
			}
			case 3: {
				this.scrollTargetY = this.game.hero.y - 140;
				break;
			}
			case 4: {
				this.scrollTargetY = this.game.hero.y - 80;
				break;
			}
			}
			break;
		}
		}
		// The largest x is map width minus screen width: a 28-column map is 448 pixels wide, so on
		// a 240-pixel screen the camera stops at 208. On a map narrower than the screen, the else
		// branch is not reached for values below 0, so 0 is kept.
		if (this.scrollTargetX < 0) {
			this.scrollTargetX = 0;
		} else if (this.scrollTargetX > (this.tileMap[0].length << 4) - GameCanvas.screenWidth) {
			this.scrollTargetX = (this.tileMap[0].length << 4) - GameCanvas.screenWidth;
		}
		if (this.scrollTargetY < 0) {
			this.scrollTargetY = 0;
		} else if (this.scrollTargetY > (this.tileMap.length << 4) - GameCanvas.screenHeight) {
			this.scrollTargetY = (this.tileMap.length << 4) - GameCanvas.screenHeight;
		}
		if (this.cameraX < 0) {
			this.cameraX = 0;
		} else if (this.cameraX > (this.tileMap[0].length << 4) - GameCanvas.screenWidth) {
			this.cameraX = (this.tileMap[0].length << 4) - GameCanvas.screenWidth;
		}
		if (this.cameraY < 0) {
			this.cameraY = 0;
		} else if (this.cameraY > (this.tileMap.length << 4) - GameCanvas.screenHeight) {
			this.cameraY = (this.tileMap.length << 4) - GameCanvas.screenHeight;
		}
		// Moves halfway toward the target: with target 200 and camera 100 the camera goes to 150,
		// then 175, then 187. Since both values are already clamped, the result stays inside the
		// map.
		this.cameraX = (this.scrollTargetX + this.cameraX >> 1);
		this.cameraY = (this.scrollTargetY + this.cameraY >> 1);
		this.drawTiles(g, this.tileMap);
	}

	/**
	 * Exit boxes are in world pixels. Tests are separate ifs, so a later match in the same frame
	 * overrides an earlier one. The new map id goes into mapId, which initMap passes to
	 * loadMap.
	 */
	public final void checkAreaExits() {
		if (WorldMapRenderer.checkSeed18 != SplashCanvas.keyTable[18]) {
            return;
        }
        // Each test takes the hero rectangle hero.width wide and 8 pixels high, starting at hero.y
        // - 8 in most tests and at hero.y in the west and east tests of map 1.
        switch (this.game.mapId) {
		case 1: {
			// The north exit has no state test, so any overlap with the box at x 352, 32 wide,
			// leaves for map 4 once the gate is open.
			if ((this.northGateOpen | GameCanvas.showDebug)
					&& UiUtil.instance.rectsOverlap(352, 0, 32, 16, this.game.hero.x, this.game.hero.y - 8,
							this.game.hero.width, 8)) {
				this.game.mapId = 4;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 1;
			}
			// Because & binds tighter than &&, the state test and rectsOverlap are joined by & and
			// are both evaluated; only the gate flag short-circuits.
			if ((this.westGateOpen | GameCanvas.showDebug)
					&& this.game.hero.state == 1
					& UiUtil.instance.rectsOverlap(0, 176, 8, 32, this.game.hero.x, this.game.hero.y,
							this.game.hero.width, 8)) {
				this.game.mapId = 2;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 1;
			}
			if ((this.eastGateOpen | GameCanvas.showDebug)
					&& this.game.hero.state == 2
					& UiUtil.instance.rectsOverlap(440, 176, 16, 32, this.game.hero.x, this.game.hero.y,
							this.game.hero.width, 8)) {
				this.game.mapId = 3;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 1;
			}
			break;
		}
		case 2: {
			if (this.game.hero.state == 2
					& UiUtil.instance.rectsOverlap(400, 160, 16, 32, this.game.hero.x, this.game.hero.y - 8,
							this.game.hero.width, 8)) {
				this.game.mapId = 1;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 2;
			}
			break;
		}
		case 3: {
			if (this.game.hero.state == 1
					& UiUtil.instance.rectsOverlap(0, 144, 8, 32, this.game.hero.x, this.game.hero.y - 8,
							this.game.hero.width, 8)) {
				this.game.mapId = 1;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 3;
			}
			break;
		}
		case 4: {
			// Downward exits sit near y 412 at the bottom of the mountain maps, and each leads
			// back to the map before it.
			if (this.game.hero.state == 4
					& UiUtil.instance.rectsOverlap(80, 412, 48, 16, this.game.hero.x,
							this.game.hero.y - 8, this.game.hero.width, 8)) {
				this.game.mapId = 1;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 4;
			}
			if ((this.mountainGateOpen | GameCanvas.showDebug)
					&& this.game.hero.state == 3
					& UiUtil.instance.rectsOverlap(304, 0, 32, 16, this.game.hero.x, this.game.hero.y - 8,
							this.game.hero.width, 8)) {
				this.game.mapId = 5;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 4;
			}
			break;
		}
		case 5: {
			if (this.game.hero.state == 4
					& UiUtil.instance.rectsOverlap(288, 412, 48, 16, this.game.hero.x,
							this.game.hero.y - 8, this.game.hero.width, 8)) {
				this.game.mapId = 4;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 5;
			}
			// The box from x 128, 60 wide, reaches columns 8 to 11, inside the columns 8 to 12
			// that updateBlockedTile opens at questStage 8.
			if ((this.game.hero.questStage == 8 | GameCanvas.showDebug)
					&& this.game.hero.state == 3
					& UiUtil.instance.rectsOverlap(128, 0, 60, 16, this.game.hero.x,
							this.game.hero.y - 8, this.game.hero.width, 8)) {
				this.game.mapId = 6;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 5;
			}
			break;
		}
		case 6: {
			if (this.game.hero.state == 4
					& UiUtil.instance.rectsOverlap(96, 412, 112, 16, this.game.hero.x,
							this.game.hero.y - 8, this.game.hero.width, 8)) {
				this.game.mapId = 5;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 6;
			}
			if ((this.hallGateOpen | GameCanvas.showDebug)
					&& this.game.hero.state == 3
					& UiUtil.instance.rectsOverlap(144, 0, 32, 16, this.game.hero.x, this.game.hero.y - 8,
							this.game.hero.width, 8)) {
				this.game.mapId = 7;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 6;
			}
			break;
		}
		case 7: {
			if (this.game.hero.state == 4
					& UiUtil.instance.rectsOverlap(96, 408, 32, 16, this.game.hero.x,
							this.game.hero.y - 8, this.game.hero.width, 8)) {
				this.game.mapId = 6;
				this.game.gameState = GameCanvas.stateMapChange;
				this.game.previousMap = 7;
			}
			break;
		}
		}
	}

	/**
	 * Draws a 28-pixel square with nested outlines at the top left, behind the prop icon that
	 * drawHud places at 6,6.
	 */
	private final void drawFrame(final Graphics g) {
		if (WorldMapRenderer.checkSeed19 != SplashCanvas.keyTable[19]) {
            return;
        }
        g.setColor(0);
		g.drawRect(0, 0, 28, 28);
		g.setColor(0xFFFFFF);
		g.drawRect(1, 1, 26, 26);
		g.setColor(232, 227, 186);
		g.drawRect(2, 2, 24, 24);
		g.setColor(90, 70, 55);
		g.drawRect(3, 3, 22, 22);
		// fillRect covers one pixel less than drawRect in each direction, so the fill paints over
		// the top and left lines of the outline above and leaves its right and bottom lines.
		g.setColor(123, 87, 83);
		g.fillRect(3, 3, 22, 22);
	}

	/**
	 * Paints in this order: both clouds in world coordinates, the item frame, the status image at
	 * the top right, the numbers, the prop icon, and the centred area name.
	 */
	public final void drawHud(final Graphics g) {
		if (WorldMapRenderer.checkSeed18 != SplashCanvas.keyTable[18]) {
            return;
        }
        if (!GameCanvas.isN6101) {
			this.drawSecondCloud(g, this.cloud2Phase);
			this.drawCloudSprite(g, this.cloudPhase);
		}
		this.drawFrame(g);
		g.drawImage(this.stateImage, GameCanvas.screenWidth - this.stateImage.getWidth(), 0, 0);
		// Current and maximum health are drawn as one digit each, and only while health is above
		// 0.
		if (this.game.hero.health > 0) {
			this.drawNumber(g, this.game.hero.health, 1,
					GameCanvas.screenWidth - this.stateImage.getWidth() + 17, 2);
			this.drawNumber(g, this.game.hero.maxHealth, 1, GameCanvas.screenWidth - 8, 2);
		}
		// bestScore is drawn as four digits, zero-padded, with higher digits dropped.
		this.drawNumber(g, this.game.bestScore, 4, GameCanvas.screenWidth - this.stateImage.getWidth() + 15,
				15);
		UiUtil.instance.drawImageClipped(g, this.propsImage, 6, 6, this.selectedSlot * 16, 0, 16, 15);
		switch (this.selectedSlot) {
		case 0: {
			this.drawNumber(g, this.game.hero.specialCount, 1, 2, 17);
			break;
		}
		case 1: {
			this.drawNumber(g, this.game.hero.level, 1, 2, 17);
			break;
		}
		case 2: {
			this.drawNumber(g, this.game.hero.level, 1, 2, 17);
			break;
		}
		}
		// Map ids other than 1 to 7 keep the empty name, so no title is drawn.
		String name = "";
		switch (this.game.mapId) {
		case 1: {
			name = "新手村";
			break;
		}
		case 2: {
			name = "西村";
			break;
		}
		case 3: {
			name = "东岭";
			break;
		}
		case 4: {
			name = "后山一";
			break;
		}
		case 5: {
			name = "后山二";
			break;
		}
		case 6: {
			name = "后山三";
			break;
		}
		case 7: {
			name = "后山四";
			break;
		}
		}
		final Font oldFont = g.getFont();
		// The old font is restored afterwards.
		final Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		g.setFont(bold);
		g.setColor(0x2088F0);
		// x is screen width minus text width, halved, so the name is centred at the top edge.
		g.drawString(name, (GameCanvas.screenWidth - bold.stringWidth(name)) / 2, 0, 0);
		g.setFont(oldFont);
	}

	/**
	 * cloudX and cloudY are world pixels, converted through game.worldMap, so the cloud scrolls
	 * with the map; it moves only while game.inMenu is false.
	 */
	private void drawCloudSprite(final Graphics g, final int variant) {
		if (WorldMapRenderer.checkSeed19 != SplashCanvas.keyTable[19]) {
            return;
        }
        // At start, x and width are both 0, so the first call picks a height and look, just as it
        // does after each wrap below.
        if (this.cloudX == -this.cloudWidth * 2) {
			this.cloudY = UiUtil.instance.randomNonNegative(this.cloudHeight + 18, this.tileMap.length * 16 - 18);
			this.cloudPhase = UiUtil.instance.randomNonNegative(0, 1);
		}
		if (!this.game.inMenu) {
			this.cloudX += 2;
			if (++this.cloudTick % 30 == 0) {
				// Every 30 moving frames a new vertical step is picked; the step is added to
				// cloudY on every frame until the next pick.
				this.cloudBob = 3 - UiUtil.instance.randomNonNegative(2, 4);
			}
			this.cloudY += this.cloudBob;
		}
		// Variant 0 takes the 55-pixel-wide cell at source x 0, and variant 1 takes the 24-pixel
		// cell at x 55, both 93 pixels high.
		switch (variant) {
		case 0: {
			this.cloudWidth = 55;
			this.cloudHeight = 93;
			UiUtil.instance.drawImageClipped(g, this.cloudImage, this.game.worldMap.toScreenX(this.cloudX),
					this.game.worldMap.toScreenY(this.cloudY) - this.cloudHeight + this.cloudBob, 0, 0,
					this.cloudWidth, this.cloudHeight);
			break;
		}
		case 1: {
			this.cloudWidth = 24;
			this.cloudHeight = 93;
			UiUtil.instance.drawImageClipped(g, this.cloudImage, this.game.worldMap.toScreenX(this.cloudX),
					this.game.worldMap.toScreenY(this.cloudY) - this.cloudHeight + this.cloudBob, 55,
					0, this.cloudWidth, this.cloudHeight);
			break;
		}
		}
		// Once past the right edge of the map, the cloud restarts two widths left of it, which
		// also triggers the new pick at the top of the next call.
		if (this.cloudX > this.tileMap[0].length * 16) {
			this.cloudX = -this.cloudWidth * 2;
		}
	}

	/**
	 * Same rules as drawCloudSprite, applied to the cloud2 fields.
	 */
	private void drawSecondCloud(final Graphics g, final int variant) {
		if (WorldMapRenderer.checkSeed18 != SplashCanvas.keyTable[18]) {
            return;
        }
        if (this.cloud2X == -this.cloud2Width * 2) {
			this.cloud2Y = UiUtil.instance.randomNonNegative(this.cloud2Height + 18, this.tileMap.length * 16 - 18);
			this.cloud2Phase = UiUtil.instance.randomNonNegative(0, 1);
		}
		if (!this.game.inMenu) {
			this.cloud2X += 2;
			if (++this.cloud2Tick % 30 == 0) {
				this.cloud2Bob = 3 - UiUtil.instance.randomNonNegative(2, 4);
			}
			this.cloud2Y += this.cloud2Bob;
		}
		switch (variant) {
		case 0: {
			this.cloud2Width = 55;
			this.cloud2Height = 93;
			UiUtil.instance.drawImageClipped(g, this.cloudImage, this.game.worldMap.toScreenX(this.cloud2X),
					this.game.worldMap.toScreenY(this.cloud2Y) - this.cloud2Height + this.cloud2Bob, 0, 0,
					this.cloud2Width, this.cloud2Height);
			break;
		}
		case 1: {
			this.cloud2Width = 24;
			this.cloud2Height = 93;
			UiUtil.instance.drawImageClipped(g, this.cloudImage, this.game.worldMap.toScreenX(this.cloud2X),
					this.game.worldMap.toScreenY(this.cloud2Y) - this.cloud2Height + this.cloud2Bob, 55, 0,
					this.cloud2Width, this.cloud2Height);
			break;
		}
		}
		if (this.cloud2X > this.tileMap[0].length * 16) {
			this.cloud2X = -this.cloud2Width * 2;
		}
	}

	private final void drawDigit(final Graphics g, final int dx, final int dy, final int index) {
		if (WorldMapRenderer.checkSeed18 != SplashCanvas.keyTable[18]) {
            return;
        }
        UiUtil.instance.drawImageClipped(g, this.digitsImage, dx, dy, index * 7, 0, 7, 8);
	}

	/**
	 * Draws exactly length digits, zero-padded, from left to right at 7-pixel steps. For 42 with
	 * length 4, digits holds [2, 4, 0, 0] and draws 0042; 12345 with length 4 keeps only 2345.
	 */
	private void drawNumber(final Graphics g, int number, final int length, final int dx, final int dy) {
		if (WorldMapRenderer.checkSeed18 != SplashCanvas.keyTable[18]) {
            return;
        }
        final int[] digits = new int[length];
		int idx = 0;
		for (int i = digits.length - 1; i >= 0; --i) {
			digits[i] = 0;
		}
		// A zero number skips the loop and leaves every digit 0.
		while (number != 0 && idx < digits.length) {
			digits[idx++] = number % 10;
			number /= 10;
		}
		// The array holds the lowest digit at index 0, so it is walked backwards to draw the
		// highest digit first.
		for (int j = digits.length - 1; j >= 0; --j) {
			this.drawDigit(g, dx + 7 * (digits.length - 1 - j), dy, digits[j]);
		}
	}

	/**
	 * Starts replay at frame 0 when stage has entries, then steps one frame per call and
	 * returns to state 0 after the last frame.
	 */
	public final void advanceCameraState() {
		if (WorldMapRenderer.checkSeed18 != SplashCanvas.keyTable[18]) {
            return;
        }
        // Only states 0 and 1 are stepped here; any other cameraState is left for other code to
        // change.
        if (WorldMapRenderer.cameraState == 0) {
			if (!this.game.stage.isEmpty()) {
				WorldMapRenderer.cameraState = 1;
				this.game.stage.selectedIndex = 0;
			}
		} else if (WorldMapRenderer.cameraState == 1) {
			++this.game.stage.selectedIndex;
			if (this.game.stage.selectedIndex > this.game.stage.size() - 1) {
				WorldMapRenderer.cameraState = 0;
			}
		}
	}

	/** Integrity values checked against SplashCanvas.keyTable; on mismatch the methods do nothing. */
	public static int checkSeed18 = 27092;

	/**
	 * Same check as checkSeed18, applied to the methods that test keyTable[19].
	 */
	public static int checkSeed19 = 57308;

}
