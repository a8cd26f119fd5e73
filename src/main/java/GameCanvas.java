/*
 * Runs the game screen as a state machine keyed on gameState. The constructor applies per-version
 * screen size, soft keys and layout, and paint then draws the menu, a stepwise loading screen,
 * play, a ship intro, a win banner or a short wait, depending on the state. startGame and
 * startLoad reach stateLoading through nextTip, and drawLoading builds or resets the world objects
 * one step per paint before entering play or the intro. Key events go through mapKey and are
 * routed by state to the menu, dialog or hero, while onMenuCommand dispatches menu command
 * strings. runLoop repaints about every 100 ms until stopGame, and hideNotify/showNotify pause it
 * through visible.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import score.ScoreStore;
import sound.SoundPlayer;
import ui.UiUtil;

/**
 * Static size, key and path fields are public and are overwritten by the constructor's config
 * methods, so other classes read the configured values only after a GameCanvas has been built.
 */
public class GameCanvas extends Canvas {

	/** Screen width. */
	public static int screenWidth = 176;
	/** Screen height. */
	public static int screenHeight = 208;
	/** Left soft key code. */
	public static byte softKeyLeft = -6;
	/** Right soft key code. */
	public static byte softKeyRight = -7;
	/** Alternate left soft key code. */
	public static byte altSoftKeyLeft = softKeyLeft;
	/** Alternate right soft key code. */
	public static byte altSoftKeyRight = softKeyRight;
	/** Menu key code. */
	public static byte menuKey = softKeyLeft;
	/** Sum of alternate soft keys. */
	public static byte softKeySum = (byte) (altSoftKeyLeft + altSoftKeyRight);
	/** Scale factor; 2 on N6101. */
	public static int fontScale = 3;
	/** Menu screen instance. */
	public MenuCanvas menuScreen;
	/** Win screen image. */
	private Image winImage;
	/**
	 * Loaded only in loading step 9 while the world is not ready, drawn by the intro, and released
	 * at the start of the next loading pass once worldReady is set.
	 */
	private Image mapImage;
	private Image shipImage;
	/**
	 * Created by initSound in the constructor; every sound method below assumes it is non-null.
	 */
	private SoundPlayer soundPlayer;
	public int frameState = 0;
	/** Loading step counter. */
	private int loadStep = 0;
	/** First-run flag. */
	private boolean firstRun;
	/** Resources loaded. */
	private boolean worldReady;
	/** Ship scroll speed. */
	private int scrollSpeed = 3;
	/** Ship at bottom flag. */
	private boolean shipAtBottom;
	/** Ship image Y. */
	private int shipY = screenHeight - 6;
	/** Current tip index. */
    static int tipIndex = 0;
	/** Tip text. */
	String tipText = "请稍候...";
	/**图片路径，N6101的图片路径不一样 */
	public static String imagePath = "/images";
	/**声音 */
	static boolean musicStarted = false;
	/**
	 * Set together with pendingAction by requestReturnToMenu; nothing in this class reads it.
	 */
	public boolean exitRequested;
	public boolean saveRequested;

	public boolean pendingAction = false;
	/**
	 * Field initializers run before the constructor's config calls, so this uses the default
	 * width: 176 / 8 - 2 = 20, whatever device is configured.
	 */
	public int rowHeight = screenWidth / 8 - 2;
	static int idleTicks = 0;
	private boolean repaintFlag = false;
	public boolean pauseFlag;
	public int unusedCounter;
	public boolean debugToggle;
	public static boolean showDebug = false;
	/**
	 * Also fixed from the default height before configuration: 208 - 48 = 160, and hudY2 is 170.
	 */
	public final int hudY = screenHeight - 48;
	public final int hudY2 = hudY + 10;

	/**
	 * State 0 (the menu) has no named constant; paint and keyPressed test it as a literal case.
	 */
	public static final byte stateIntro = 20;
	public static final byte keyNone = 0;
	public static final byte stateLoading = 1;
	public static final byte statePlay = 3;
	public static final byte stateMapChange = 5;
	public static final byte stateWait = 7;
	public static final byte stateWin = 8;
	public static final byte stateEnd = 9;
	public static final byte stateQuit = 10;
	public static final byte stateHud = 11;
	public byte gameState;
	public int mapId;
	/**
	 * -1 means no map has been visited; a fresh game that loads with this value opens the controls
	 * hint.
	 */
	public int previousMap = -1;
	public int score;
	public int bestScore;
	/** Sound enabled flag. */
	public boolean soundEnabled = true;
	/**
	 * These world objects are created lazily by drawLoading on the first pass that builds the
	 * world, and later passes only reset them.
	 */
	public WorldMapRenderer worldMap;
	public ActorList attacks;
	public Stage stage;
	public EffectManager effects;
	public SpawnManager actors;
	public Hero hero;
	public DialogBox dialog;
	public final Font gameFont = UiUtil.defaultFont;
	public int frameCounter;
	public boolean inMenu;
	public boolean restoreFlag;
	/**
	 * Written by hideNotify/showNotify and read by runLoop on another thread, hence volatile.
	 */
	public volatile boolean visible = true;
	public volatile boolean stopped = false;
	public long fps = 0;
	/** First Graphics passed to paint. */
	public static Graphics graphicsRef;
	/** N6101 flag. */
	public static boolean isN6101;

	/**
	 * The config calls run in order, and each sets the statics only when the version string
	 * matches. softKeySum is recomputed afterwards because its static initializer used the default
	 * key codes. UiUtil receives the final size, and menuScreen must exist before any sound
	 * refresh reads it.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
		configDeviceA();
		configDeviceB();
		configL7();
		configN7610();
		configK700();
		configN73();
		configN6101();
		softKeySum = (byte) (altSoftKeyLeft + altSoftKeyRight);
		UiUtil.setScreenSize(screenWidth, screenHeight);
		gameState = 0;
		initSound();
		menuScreen = new MenuCanvas(this);
		dialog = new DialogBox(this);
		Sprite.setCanvas(this);
		EntityList.setGame(this);
		firstRun = true;
	}

	/**
	 * For the listed version strings, sets the standard -6/-7 soft keys, uses the left key as the
	 * menu key and selects language index 0.
	 */
	private void configDeviceA() {
		if (GameMIDlet.version.equals("N7610")||GameMIDlet.version.equals("N73")
				||GameMIDlet.version.equals("N7370")||GameMIDlet.version.equals("S700")
				||GameMIDlet.version.equals("K700")||GameMIDlet.version.equals("N6101")) {
			softKeyLeft = -6;
			softKeyRight = -7;
			altSoftKeyLeft = softKeyLeft;
			altSoftKeyRight = softKeyRight;
			menuKey = softKeyLeft;
			MenuCanvas.languageIndex = 0;
		}
	}

	/**
	 * Swaps the alternate keys so that altSoftKeyLeft holds the right code and the other way
	 * round, uses the right key as the menu key, and selects language index 1.
	 */
	private void configDeviceB() {
		if (GameMIDlet.version.equals("L7")||GameMIDlet.version.equals("E2")) {
			softKeyLeft =-21;
			softKeyRight = -22;
			altSoftKeyLeft = softKeyRight;
			altSoftKeyRight = softKeyLeft;
			menuKey = softKeyRight;
			MenuCanvas.languageIndex = 1;
		}
	}

	/**
	 * Applies the 240x320 layout, then lets two of the matching versions override the dialog
	 * height with their own values.
	 */
	private void configN73() {
		if (GameMIDlet.version.equals("N73")||GameMIDlet.version.equals("N7370")||GameMIDlet.version.equals("S700")||
				GameMIDlet.version.equals("E2")) {
			MenuCanvas.logoPath1 = "/logo1.png";
			MenuCanvas.logoPath2 = "/logo2.png";
			MenuCanvas.splashPath = "/splash240-320.png";
			MenuCanvas.bannerOffsetY = -24;
			MenuCanvas.flagOffsetY = -24;
			screenWidth = 240;
			screenHeight = 320;
			DialogBox.DIALOG_HEIGHT = 53;
			DialogBox.DIALOG_WIDTH = screenWidth;
			MenuCanvas.tallPanelHeight = 102;
			MenuCanvas.sidePanelWidth = 54;
			MenuCanvas.panelHeight = 106;
			MenuCanvas.panelWidth = 86;
			if(GameMIDlet.version.equals("N73")) {
				DialogBox.DIALOG_HEIGHT = 71;
				
			}else if(GameMIDlet.version.equals("N7370")) {
				DialogBox.DIALOG_HEIGHT = 63;
			}
		}
	}
	
	private void configK700() {
		if (GameMIDlet.version.equals("K700")) {
			MenuCanvas.logoPath1 = "/logo1.png";
			MenuCanvas.logoPath2 = "/logo2.png";
			MenuCanvas.splashPath = "/splash176-220.png";
			MenuCanvas.bannerOffsetY = -6;
			MenuCanvas.flagOffsetY = -6;
			screenWidth = 176;
			screenHeight = 220;
			DialogBox.DIALOG_HEIGHT = 53;
			DialogBox.DIALOG_WIDTH = screenWidth;
			MenuCanvas.tallPanelHeight = 102;
			MenuCanvas.sidePanelWidth = 54;
			MenuCanvas.panelHeight = 106;
			MenuCanvas.panelWidth = 86;
		}
	}

	private void configN7610() {
		if (GameMIDlet.version.equals("N7610")) {
			MenuCanvas.logoPath1 = "/logo1.png";
			MenuCanvas.logoPath2 = "/logo2.png";
			MenuCanvas.splashPath = "/splash176-208.png";
			MenuCanvas.bannerOffsetY = 0;
			MenuCanvas.flagOffsetY = 0;
			screenWidth = 176;
			screenHeight = 208;
			DialogBox.DIALOG_HEIGHT = 53;
			DialogBox.DIALOG_WIDTH = screenWidth;
			MenuCanvas.tallPanelHeight = 102;
			MenuCanvas.sidePanelWidth = 54;
			MenuCanvas.panelHeight = 106;
			MenuCanvas.panelWidth = 86;
		}
	}

	private void configL7() {
		if (GameMIDlet.version.equals("L7")||GameMIDlet.version.equals("E398")) {
			MenuCanvas.logoPath1 = "/logo1.png";
			MenuCanvas.logoPath2 = "/logo2.png";
			MenuCanvas.splashPath = "/splash176-208.png";
			MenuCanvas.bannerOffsetY = 2;
			MenuCanvas.flagOffsetY = 4;
			screenWidth = 176;
			screenHeight = 204;
			DialogBox.DIALOG_HEIGHT = 53;
			DialogBox.DIALOG_WIDTH = screenWidth;
			MenuCanvas.tallPanelHeight = 102;
			MenuCanvas.sidePanelWidth = 54;
			MenuCanvas.panelHeight = 106;
			MenuCanvas.panelWidth = 86;
		}
	}
	
	/**
	 * Besides the 128x160 layout, switches images to a separate folder and the font scale to 2,
	 * and sets isN6101, which other code can test.
	 */
	private void configN6101() {
		if (GameMIDlet.version.equals("N6101")) {
			MenuCanvas.logoPath1 = "/logo1-small.png";
			MenuCanvas.logoPath2 = "/logo2-small.png";
			MenuCanvas.splashPath = "/splash128-160.png";
			MenuCanvas.bannerOffsetY = 5;
			MenuCanvas.flagOffsetY = 7;
			MenuCanvas.flagOffsetX = 12;
			screenWidth = 128;
			screenHeight = 160;
			DialogBox.DIALOG_HEIGHT = 53;
			DialogBox.DIALOG_WIDTH = screenWidth;
			MenuCanvas.tallPanelHeight = 102;
			MenuCanvas.sidePanelWidth = 54;
			MenuCanvas.panelHeight = 106;
			MenuCanvas.panelWidth = 86;
			imagePath = "/images128";
			fontScale = 2;
			isN6101 = true;
		}
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：initSound()
	 * 功能：初始化游戏声音
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	private void initSound() {
		soundPlayer = new SoundPlayer();
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：playSound(String)
	 * 功能：播放或关闭游戏声音
	 * 参数：type-声音类型
	 * 返回：
	 * =======================================================
	 */
	public final void playSound(String type) {
		// With sound disabled every type is ignored. A type ending in start loads and plays the
		// MIDI only when nothing is playing, so repeated calls do not restart the track. The type
		// fail closes the player, and any other type does nothing.
		if (!soundEnabled) {
			return;
		}
		if(type.endsWith("start")) {
			if(!soundPlayer.isPlaying()) {
				soundPlayer.load("/sound/start.mid");
				// A loop count of -1 is passed so the start track keeps repeating.
				soundPlayer.setLoopCount(-1);
				soundPlayer.play();
			}
		}else if(type.equals("fail")) {
			soundPlayer.close();
		}
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：stopSound()
	 * 功能：停止游戏中所有正播放的声音
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	public final void stopSound() {
		// Stops playback only while sound is enabled.
		if (!soundEnabled) {
			return;
		}
		soundPlayer.stop();
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：onResume()
	 * 功能：重新得到焦点时，依据声音设置恢复或关闭声音
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	public final void onResume() {
		// Reads the current setting from the menu screen first, so the choice to close or restart
		// the music uses the latest value.
		refreshSoundEnabled();
		if (!soundEnabled) {
			soundPlayer.close();
		} else {
			playSound("start");
		}
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：refreshSoundEnabled()
	 * 功能：刷新声音的允许状态标志
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	private void refreshSoundEnabled() {
		soundEnabled = menuScreen.isSoundEnabled();
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：drawLoading(g, disY)
	 * 功能：绘制加载进度画面，并分步加载游戏资源
	 * 参数：disY-进度条的Y轴坐标
	 * 返回：
	 * =======================================================
	 */
	private final void drawLoading(Graphics g, int disY) {
		// Once the world is ready the intro map image is no longer needed, so it is dropped and a
		// collection requested before more objects are built.
		if (worldReady && mapImage != null) {
			mapImage = null;
			System.gc();
		}
		// //释放菜单图片
		menuScreen.showLogo = false;
		menuScreen.releaseImages();
		// ///////背景
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// ////////进度条
		g.setColor(0x00ffffff);
		// The bar is screenWidth - 80 wide from x = 40, and the red fill grows by a tenth per
		// step: at width 176 the bar is 96 px, so step 5 fills 48 px.
		g.fillRect(40, disY, screenWidth - 80, 5);
		g.setColor(0x00ff0000);
		g.fillRect(40, disY, loadStep * (screenWidth - 80) / 10, 5);
		// ///////绘制游戏提示
		g.setFont(gameFont);
		g.drawString(tipText, (screenWidth - gameFont.stringWidth(tipText)) / 2, disY
				- gameFont.getHeight(), 0);
		// One step runs per paint while in stateLoading, so loading is spread over eleven frames and the
		// bar is redrawn between steps.
		switch (loadStep) {
			case 1:
				if (restoreFlag) {
					// Saved values are read before any world object is created or reset in the
					// later steps.
					new RecordStorage().loadValue(this);
				}
				break;
			case 2:
				// Objects are created only on the first pass that actually builds the world. A
				// pass with neither worldReady nor restoreFlag builds nothing and leads to the
				// intro.
				if (firstRun && (worldReady || restoreFlag)) {
					worldMap = new WorldMapRenderer(this);
				}
				if (worldReady || restoreFlag) {
					worldMap.initMap();
					WorldMapRenderer.cameraState = 0;
				}
				break;
			case 3:
				if (firstRun && (worldReady || restoreFlag)) {
					hero = new Hero();
				}
				if (worldReady || restoreFlag) {
					hero.reset();
				}

				break;
			case 4:
				if (firstRun && (worldReady || restoreFlag)) {
					attacks = new ActorList();
				}
				if (worldReady || restoreFlag) {
					attacks.clearAll();
				}
				break;
			case 5:
				if (firstRun && (worldReady || restoreFlag)) {
					stage = new Stage();
				}
				if (worldReady || restoreFlag) {
					stage.buildStage();
				}
				break;
			case 6:
				if (firstRun && (worldReady || restoreFlag)) {
					effects = new EffectManager();
				}
				if (worldReady || restoreFlag) {
					effects.endFrame();
				}
				break;
			case 7:
				if (firstRun && (worldReady || restoreFlag)) {
					actors = new SpawnManager();
				}
				if (worldReady || restoreFlag) {
					actors.spawnLevelObjects();
				}
				break;
			case 8:
				// Refreshes the sound flag from the menu setting before play begins.
				refreshSoundEnabled();
				break;
			case 9:
				if (restoreFlag) {
					// Runs after steps 2 to 7 have created and reset the objects, so the restored
					// state is applied to the rebuilt world.
					new RecordStorage().restore(this);
				}
				// The intro scene in stateIntro draws the ship and map images, and they are only
				// loaded while the world is not ready.
				if (!worldReady) {
					if (null == shipImage) {
						shipImage = UiUtil.loadImage(GameCanvas.imagePath+"/ship.png");
					}
					if (null == mapImage) {
						mapImage = UiUtil.loadImage(GameCanvas.imagePath+"/bigMap.png");
					}
				}
				break;
			case 10:
				// Set to -1 because the increment after the switch turns it into 0, ready for the
				// next loading pass.
				loadStep = -1;
				// ////初始状态是直接进入游戏的，第一次进入游戏之前应该进行开始的画面演示
				if (firstRun) {
					// A ready world or a restore goes straight into play, and a new game with no
					// previous map first shows dialog 4. Otherwise the ship intro in stateIntro
					// plays. Both outer branches behave the same.
					if (worldReady || restoreFlag) {
						gameState = statePlay;
						if (!restoreFlag) {
							if (previousMap == -1) {
								showMessage(DialogBox.MSG_HINTS_CONTROLS);
							}
						}
					} else {
						gameState = stateIntro;
					}
				} else {
					if (worldReady || restoreFlag) {
						gameState = statePlay;
						if (!restoreFlag) {
							if (previousMap == -1) {
								showMessage(DialogBox.MSG_HINTS_CONTROLS);
							}
						}
					} else {
						gameState = stateIntro;
					}
				}
				// firstRun stays true after a pass that led to the intro, so the following pass
				// still creates the objects.
				if (worldReady||restoreFlag) {
					firstRun = false;
				}
				// Guarded by the static musicStarted, so this version starts the music only once
				// per run.
				if (GameMIDlet.version.equals("N6101")&&!musicStarted) {
					playSound("start");
					musicStarted = true;
					System.out.println("playSound in loadres..");
				}
				if(restoreFlag) {
					// Cleared last, after every step above has used it.
					restoreFlag = false;
				}
				break;

			default:
				break;
		}
		loadStep++;
	}

	/**
	 * Performs the same resets as loading steps 2 to 7 in a single call and creates nothing, so
	 * all world objects must already exist from an earlier load.
	 */
	private final void restoreAfterDeath() {
		hero.reset();
		worldMap.initMap();
		attacks.clearAll();
		// After a death the level objects are reset in place, and monster images are reloaded for
		// the current mapId.
		Monster.loadImagesForLevel(mapId);
		stage.buildStage();
		effects.endFrame();
		actors.spawnLevelObjects();
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：paint(Graphics)
	 * 功能：游戏画面绘制
	 * 参数：g-图形句柄
	 * 返回：
	 * =======================================================
	 */
	public void paint(Graphics g) {
		// Keeps only the first Graphics passed in; later calls do not replace it.
		if(null==graphicsRef) {
			graphicsRef = g;
		}
		switch (gameState) {
			case 0:
				// The world is drawn behind the menu only for menu screen states above 3 other
				// than 10, and only when no logo is showing.
				if (menuScreen.screenState > 3 && !menuScreen.showLogo
						&& menuScreen.screenState != 10) {
					drawWorld(g);
				}
				menuScreen.paint(g);
				if (inMenu) {
					dialog.paint(g);
				}
				break;
			case stateLoading:
				// The progress bar sits 24 px above the bottom edge, with the tip text one font
				// height above it.
				drawLoading(g, screenHeight - 24);
				break;
			case statePlay:
				// Updating before drawing means each frame shows the state after this tick.
				updateWorld();
				drawWorld(g);
				break;
			case stateMapChange:
				worldMap.drawWorld(g);
				stage.paintBlocks(g);
				attacks.paintAll(g);
				hero.paint(g);
				effects.render(g);
				worldMap.drawHud(g);
				// stateMapChange draws one frame of the world and then nextTip switches to loading.
				// worldReady is set so that the loading pass builds the world.
				nextTip();
				worldReady = true;
				break;
			case stateWait:
				worldMap.drawWorld(g);
				actors.renderAll(g);
				stage.paintBlocks(g);
				attacks.paintAll(g);
				hero.paint(g);
				effects.render(g);
				worldMap.drawHud(g);
				// Returns to play on the 16th frame, when frameCounter first exceeds 15.
				frameCounter++;
				if (frameCounter > 15) {
					gameState = statePlay;
					frameCounter = 0;
				}
				// The red fill set by setFlagNew covers the whole screen for one frame and is then
				// cleared.
				if (repaintFlag) {
					repaintFlag = false;
					g.setColor(0xff0000);
					g.fillRect(0, 0, screenWidth, screenHeight);
				}
				break;
			case stateWin:
				// The banner is loaded on first use and dropped on the 31st frame, when
				// onMenuCommand returns to the main menu and saves the high score.
				if (winImage == null) {
					winImage = UiUtil.loadImage(GameCanvas.imagePath+"/win.png");
				}
				worldMap.drawWorld(g);
				actors.renderAll(g);
				stage.paintBlocks(g);
				attacks.paintAll(g);
				hero.paint(g);
				effects.render(g);
				worldMap.drawHud(g);
				g.drawImage(winImage, (screenWidth - winImage.getWidth()) / 2,
						(screenHeight - winImage.getHeight()) / 2,
						0);
				frameCounter++;
				if (frameCounter > 30) {
					frameCounter = 0;
					winImage = null;
					onMenuCommand("主菜单");
				}
				break;
			case stateQuit:
				// Counts paints in this state; keyPressed only stops the game once the count
				// passes 10.
				idleTicks++;
				break;
			case stateHud:
				worldMap.drawHud(g);
				break;
			case stateIntro:
				g.setColor(0x0000ff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// shipY only decreases, so once it falls below the map height minus 18 it is
				// clamped and the state moves to loading with worldReady set, which builds the
				// world.
				if (shipY < mapImage.getHeight() - 18) {
					shipY = mapImage.getHeight() - 18;
					worldReady = true;
					gameState = stateLoading;
				}
				// Fires once: shipAtBottom blocks repeats, and the scroll speed doubles to 6 after
				// the message. At height 208 with dialog height 53 and a 32 px ship, the threshold
				// is 208 - 53 - 4 = 151.
				if (!shipAtBottom && shipY < screenHeight - DialogBox.DIALOG_HEIGHT
						- shipImage.getHeight() / 8) {
					showMessage(DialogBox.MSG_TREASURE_SEARCH);
					scrollSpeed = 6;
					shipAtBottom = true;
				}
				if (mapImage != null) {
					// Subtraction binds tighter than the shift, so this centres the map as
					// (screenWidth - width) / 2.
					g.drawImage(mapImage, screenWidth - mapImage.getWidth() >> 1, 0, 0);
				}
				// Integer division comes first: at width 176, 176 / 3 * 2 = 116, minus the ship
				// width.
				g.drawImage(shipImage, screenWidth / 3 * 2 - shipImage.getWidth(), shipY, 0);
				if (inMenu) {
					dialog.paint(g);
				} else {
					frameCounter++;
					// The ship only moves while no dialog is open, so a message pauses the scroll.
					shipY -= scrollSpeed;
				}
				break;
		}
		// Memory figures are divided by 1024 and shown in KiB.
		if(showDebug) {
			g.drawString("FPS: "+fps, 50,50,0);
			long total = Runtime.getRuntime().totalMemory();
			long free = Runtime.getRuntime().freeMemory();
			long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

			g.drawString("Total: "+(total/1024)+""+"k", 50,65,0);
			g.drawString("Used: "+(used/1024)+""+"k", 50,80,0);
			g.drawString("Free: "+(free/1024)+""+"k", 50,95,0);
		}
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：nextTip();
	 * 功能：切换到加载状态并选择下一条加载提示
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	private void nextTip() {
		// Every call also enters the loading state. Odd values of tipIndex % 6 pick one of three
		// hints and even values show the waiting text: tipIndex 7 gives 7 % 6 = 1, the first hint.
		// tipIndex is static, so the cycle continues across games.
		gameState = stateLoading;
		switch (tipIndex % 6) {
			case 1:
				tipText = "3键抓东西和开箱子";
				break;
			case 3:
				tipText = "1键切换道具武器";
				break;
			case 5:
				tipText = "结合使用麻枪和刀砍";
				break;
			default:
				tipText = "请稍候...";
				break;
		}
		tipIndex++;
	}

	/**
	 * Only sets the flags; nothing here reads them.
	 */
	public void requestReturnToMenu() {
		pendingAction = true;
		exitRequested = true;
	}

	public void requestSaveAndExit() {
		pendingAction = true;
		saveRequested = true;
	}
	/**
	 * The null checks let the menu state draw the world before any loading pass has created the
	 * objects.
	 */
	private final void drawWorld(Graphics g)
	{
		if(worldMap!=null){
			worldMap.drawWorld(g);
		}
		if(actors!=null){
			actors.renderAll(g);
		}
		if(worldMap!=null){
			stage.paintBlocks(g);
		}
		if(attacks!=null){
			attacks.paintAll(g);
		}
		if(hero!=null){
			hero.paint(g);
		}
		if(effects!=null){
			effects.render(g);
		}
		if(worldMap!=null){
			worldMap.drawHud(g);
		}
		// The dialog is painted last, so it sits above the world and HUD.
		if(inMenu){
			dialog.paint(g);
		}
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：updateWorld()
	 * 功能：更新游戏对象
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	private final void updateWorld() {
		// Order per tick: actors, blocks, hero, attacks and an effects reset, then area exits are
		// checked after everything has moved.
		if (actors != null) {
			actors.updateAll();
		}
		if (stage != null) {
			stage.updateBlocks();
		}
		if (hero != null) {
			hero.update();
		}
		if (attacks != null) {
			attacks.updateAll();
		}
		if (effects != null) {
			effects.reset();
		}
		if (worldMap != null) {
			updatePlayer();
		}
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：updatePlayer()
	 * 功能：更新关卡中的主角对象
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	private final void updatePlayer() {
		worldMap.checkAreaExits();
	}
	// ======================================================
	/**
	 * =======================================================
	 * 函数：setStateEnd()
	 * 功能：设置游戏状态为游戏结束
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	public final void setStateEnd() {
		gameState = stateEnd;
	}

	/**
	 * Compares with the fifth entry of the stored table and overwrites it only when bestScore is
	 * higher; the table is not re-sorted here, and the array needs at least five entries.
	 */
	private final void saveHighScore() {
		ScoreStore store = new ScoreStore();
		int[] highScores = store.loadScores();
		if (highScores[4] < bestScore) {
			highScores[4] = bestScore;
			store.saveScores(highScores);
		}
	}

	/**
	 * Routing uses the mapped key, but dialog.handleAction gets the raw keyCode.
	 */
	public void keyPressed(int keyCode) {
		int key = mapKey(keyCode);
		switch (gameState) {
			case 0:
				// In the menu state any key first dismisses an open dialog and is not passed to
				// the menu.
				if (inMenu) {
					inMenu = false;
				} else {
					menuScreen.handleKey(key);
				}
				break;
			case stateIntro:
				if (inMenu) {
					// handleAction's result decides whether the dialog stays open. The alternate
					// right key skips the intro: it clamps the ship, marks the world ready, queues
					// the controls hint and starts loading.
					inMenu = dialog.handleAction(keyCode);
					if (key == altSoftKeyRight) {
						inMenu = false;
						resetFlags();
						showMessage(DialogBox.MSG_HINTS_CONTROLS);
						shipY = mapImage.getHeight() - 18;
						worldReady = true;
						nextTip();
					}
				}
				break;
			case statePlay:
				if (inMenu) {
					if (dialog != null) {
						dialog.handleAction(keyCode);
					}
				} else if (worldMap.pendingExit) {
					if (worldMap != null) {
						// These are game actions from mapKey: 2 is LEFT and 5 is RIGHT, and they
						// cycle viewMode through 0 to 2 with wrap-around. 48 is the '0' key.
						switch (key) {
							case 2:
								worldMap.viewMode--;
								if (worldMap.viewMode < 0) {
									worldMap.viewMode = 2;
								}
								break;
							case 5:
								worldMap.viewMode++;
								if (worldMap.viewMode > 2) {
									worldMap.viewMode = 0;
								}
								break;
							case 48:
								if (worldMap.pendingExit) {
									worldMap.pendingExit = false;
									break;
								}
								worldMap.pendingExit = true;
								break;
						}
					}
				} else if (key == 55) {
					// ignore
				} else if (key == menuKey) {
					// The configured menu key opens the in-game menu by way of the menu state.
					onMenuCommand("游戏菜单");
				} else if (key == 35) {
					if (!inMenu) {
						// Key 35 ('#') opens the quest hint unless a dialog is already up.
						showMessage(DialogBox.MSG_QUEST_HINT);
					}
				} else if (key == 42) {
					// Key 42 ('*') flips debugToggle.
					if (debugToggle) {
						debugToggle = false;
					} else {
						debugToggle = true;
					}
				} else if (hero != null) {
					// Any other key, including mapped game actions, goes to the hero.
					hero.onKeyPressed(key);
				}
				break;
			case stateQuit:
				// idleTicks counts paints spent in stateQuit, and a key only ends the game after
				// more than 10 of them.
				if (idleTicks > 10) {
					stopGame();
				}
				break;
		}
	}

	public void keyReleased(int keyCode) {
		int key = mapKey(keyCode);
		// Releases reach the hero only during play; pauseGame sends its own release with keyNone.
		if (gameState == statePlay && hero != null) {
			hero.onKeyReleased(key);
		}
	}
	/**
	 * Raw codes are kept for digits 48 to 57, the two soft keys, '#' (35) and '*' (42); anything
	 * else becomes a MIDP game action such as LEFT = 2 or RIGHT = 5. Soft keys are negative, so
	 * they never collide with game actions or digits.
	 */
	private final int mapKey(int code) {
		if (code >= 48 && code <= 57) {
			return code;
		}
		if (code == softKeyLeft || code == softKeyRight) {
			return code;
		}
		if (code == 35 || code == 42) {
			return code;
		}
		return getGameAction(code);
	}
	/**
	 * 主菜单结果分发
	 */
	public final void onMenuCommand(String command) {
		
		// Commands are matched as exact strings, and unknown strings are ignored. Returning to the
		// main menu saves the high score first.
		if (command.equals("主菜单")) {
			saveHighScore();
			gameState = 0;
			menuScreen.handleMenuCommand("主菜单");

		} else if (command.equals("游戏菜单")) {
			gameState = 0;
			menuScreen.handleMenuCommand("游戏菜单");

		} else if (command.equals("保存进度")) {
			showSaveProgress();
		} else if (command.equals("保存进度返回")) {
			inMenu = false;

		} else if (command.equals("新游戏")) {
			menuScreen.releaseImages();
			// A new game releases menu images and starts loading without a restore.
			startGame(false);

		} else if (command.equals("继续游戏")) {
			refreshSoundEnabled();
			gameState = statePlay;

		} else if (command.equals("主角死亡继续")) {
			// Resets the level in place after a death, then resumes play at once without a loading
			// pass.
			restoreAfterDeath();
			gameState = statePlay;

		}else if (command.equals("开始游戏")) {
			gameState = statePlay;
		} else if (command.equals("保存进度")) {
			showSaveProgress();
		} else if (command.equals("载入进度")) {
			menuScreen.releaseImages();
			// Loading a save reuses the loading pass with restoreFlag set, so steps 1 and 9 read
			// the record store.
			startGame(true);
		} else if (command.equals("游戏结束")) {
			setStateEnd();
		} else if (command.equals("退出游戏")) {
			// Stops sound before setting stopped so that runLoop ends.
			stopSound();
			stopGame();
		}
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：setFlagNew
	 * 功能：设置下一帧红色闪屏标志
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	public final void setFlagNew() {
		// Read and cleared by the wait state in paint, which flashes red for one frame.
		repaintFlag = true;
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：setStateWait()
	 * 功能：设置游戏状态为短暂等待，之后回到游戏
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	public final void setStateWait() {
		gameState = stateWait;
	}

	private final void showSaveProgress() {
		// Writes the record through RecordStorage, which is given this canvas.
		RecordStorage storage = new RecordStorage();
		storage.save(this);
		// After saving, the saved message is shown.
		showMessage(DialogBox.MSG_SAVED);
	}
	
	/**
	 * The platform calls this when the canvas is hidden. During play the hero gets a release with
	 * keyNone so a held key stops acting, and the game menu opens.
	 */
	public void hideNotify(){
		pauseGame();
	}
	public void showNotify(){
		resumeGame();
	}
	private void pauseGame(){
		if(gameState == statePlay){
			hero.onKeyReleased(keyNone);
			onMenuCommand("游戏菜单");
		}
		stopSound();
		// runLoop skips repaints while this is false.
		visible = false;
	}
	
	private void resumeGame(){
		// Acts only after a hide, so a repeated show does not restart the sound twice.
		if(!visible){
			visible  = true;
			onResume();
		}
	}
	
	public final void showMessage(byte messageType){
		// Ignored while a dialog is open, so the first message stays until dismissed.
		if(!inMenu){
			inMenu = true;
			dialog.setMessage(messageType);
		}
	}

	// ======================================================
	/**
	 * =======================================================
	 * 函数：resetFlags()
	 * 功能：重置各种需要进行初始化的状态标志
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	public void resetFlags() {
		pauseFlag = false;
		// Resets the camera state together with the pause flag.
		WorldMapRenderer.cameraState = 0;
	}

	public void onStringEvent(String string) {
	}
	/**
     * 开始游戏，参数表示是否进度读档启动
     * @param recordStorage
     */
    public void startGame(boolean recordStorage)
    {
        // A new game resets the intro scroll and worldReady so that the intro plays; a restore
        // keeps them and reads saved values during loading instead.
        if(!recordStorage){
        	shipAtBottom = false;
			worldReady = false;
			scrollSpeed = 3;
		}
        restoreFlag = recordStorage;
        if(!recordStorage){
        	// A new game starts on map 1 with score 9, bestScore 0 and no previous map, and shipY
        	// is recomputed from the configured height.
        	score = 9;
			bestScore = 0;
			mapId = 1;
			shipY = screenHeight - 6;
			previousMap = -1;
        }
        // Forces the next loading pass to create the objects; nextTip switches to loading, which
        // begins on the next paint.
        firstRun = true;
		nextTip();
    }

	public final void saveState(DataOutputStream output) {
		try {
			// The write order here must match loadState's read order: map id, score, best score
			// and previous map, then hero and map flags. A write error is only printed, and the
			// hero and map data are still written.
			output.writeInt(mapId);
			output.writeInt(score);
			output.writeInt(bestScore);
			output.writeInt(previousMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		hero.save(output);
		worldMap.saveFlags(output);
	}

	/**
	 * hero and worldMap must already exist, since their data is read straight into them after the
	 * four ints.
	 */
	public final void loadState(DataInputStream input) {
		try {
			mapId = input.readInt();
			score = input.readInt();
			bestScore = input.readInt();
			previousMap = input.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		hero.load(input);
		worldMap.loadFlags(input);
	}
	public final void startLoad() {
		// The map-change state paints one world frame and then moves into loading through nextTip.
		gameState = stateMapChange;
	}
	// ======================================================
	/**
	 * =======================================================
	 * 函数：runLoop()
	 * 功能：游戏主循环，定时重绘画面并计算帧率
	 * 参数：
	 * 返回：
	 * =======================================================
	 */
	public boolean runLoop() {
		// Spins continuously and repaints only when more than 100 ms have passed. fps is 1000
		// divided by the elapsed time, so 125 ms gives 8. Because the gap is over 100, the
		// division is never by zero, and on the first pass lastTime is 0, so fps comes out 0.
		repaint();
		serviceRepaints();
		long lastTime = 0;
        while (!stopped) {
			// While hidden the loop keeps spinning without painting until visible is set again.
			if(!visible)
				continue;
			long nowTime = System.currentTimeMillis();
			if (nowTime > 100 + lastTime)
            {
            	//////比较原始的游戏循环
            	repaint();
    			serviceRepaints();
    			
            	fps = 1000/(nowTime-lastTime);
            	lastTime=nowTime;
            }
        }
        return stopped;
	}
	
	
	public final void stopGame() {
		// Only sets the flag; runLoop notices it on its next check and returns.
		stopped = true;
	}
}
