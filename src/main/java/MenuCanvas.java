/*
 * Drives the game's front-end screens: it paints whichever screen screenState selects into a
 * Graphics passed in by its owner GameCanvas, and turns key codes into cursor moves, screen
 * changes and commands. State 0 and 1 are timed logo splashes, 3 the main menu, 4 sound options, 5
 * help, 6 the in-game menu, 7 a score list, 8 tip pages, 9 a world-map hint and 10 a staged
 * loading bar. paint advances the splash and loading states once per frame. handleKey either
 * changes screenState itself or calls handleMenuCommand, which passes most commands on to the
 * owner. The constructor copies GameCanvas screen size and reads its image path, so those statics
 * need values before an instance is built.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

public class MenuCanvas {
    public static final int STATE_NEW = 0;
    public static final int STATE_LOAD = 1;

    /**
     * Chooses the controlHints set in loadMenuStrings: 0 and 1 are the only handled values, and
     * any other value leaves controlHints as it was.
     */
    public static int languageIndex = 0;
    /**
     * Sixteen lines shown as two eight-line pages on the controls help screen.
     */
    private static String[] controlHints;
    /**
     * Added to the flag halves' outward spacing: the left half's x subtracts it and the right
     * half's x adds it, so larger values push them apart.
     */
    public static int flagOffsetX = 0;
    /**
     * Size of the centred frame behind the options and help lists.
     */
    public static int panelWidth = 106;
    public static int panelHeight = 86;
    /**
     * Height of the right-edge frame that holds the in-game menu, which is sidePanelWidth wide.
     */
    public static int tallPanelHeight = 102;
    public static int sidePanelWidth = 54;
    /**
     * Added to both flag halves' y, so positive values move the flags down.
     */
    public static int flagOffsetY = 0;
    /**
     * Added to the y of the hero bar strip under the menus.
     */
    public static int bannerOffsetY = 0;
    /**
     * logoPath1 is shown in state 0 and logoPath2 in state 1; splashPath is the backdrop from the
     * main menu on.
     */
    public static String logoPath1 = "/logo1.png";
    public static String logoPath2 = "/logo2.png";
    public static String splashPath = "/splash176-208.png";
    /**
     * Number of rows on the sound options screen; toggleIndex wraps modulo this value.
     */
    private static final int OPTION_COUNT = 2;

    public int screenState = 0;
    /**
     * Selected row, 0 to 5, shared by the main menu (state 3) and the in-game menu (state 6); it
     * also picks which sixth of mainImage the hero bar shows.
     */
    private int cursorIndex;
    private Image mainImage;
    private Image gameImage;
    private Image logoImage;
    private Image helpImage;
    private Image setImage;
    private Image buttonImage;
    Image flagImage;
    private Image selectImage;

    private int screenWidth;
    private int screenHeight;
    private final Font font;
    /**
     * Set from the record store; when false the main-menu cursor skips entry 1, the load command.
     */
    boolean continueAvailable;
    /**
     * When false the in-game menu cursor skips entry 1, the save command.
     */
    private boolean newGameOnly;
    /**
     * Highlighted sound option: confirming with 0 turns sound on, with 1 turns it off.
     */
    private int toggleIndex;
    private boolean soundEnabled;
    /**
     * On screen 5, false shows the list of help entries and true shows the text of the selected
     * entry.
     */
    private boolean helpPanelOpen;
    /**
     * Help entry: 0 story, 1 mission, 2 controls, 3 a black screen; the list keys only cycle
     * through 0 to 2.
     */
    private int subMenuIndex;

    /**
     * Eight lines, which fill exactly one eight-line page.
     */
    private final String[] introText = {
        "鲜红的夕阳，漆黑的",
        "骷髅旗，沾满血污的",
        "战刀以及成堆的让人",
        "睁不开眼的黄金。为",
        "了生存，我凶狠，恶",
        "毒，残忍，但是我不",
        "卑鄙，因为我是海盗",
        "因为我是男人!"
    };

    /**
     * Twelve lines, paged eight at a time by textPage.
     */
    private final String[] missionText = {
        "主角艾斯为了寻找传",
        "说中的宝藏，并帮助",
        "村长把孙子找回来，",
        "不惜进入后山。主角",
        "不仅要躲避海军的追",
        "捕，还要躲避来自后",
        "山怪物的攻击。并开",
        "启相应机关进入深山",
        "玩家控制主角艾斯通",
        "过村民提供消息并触",
        "发相关事件，做完特",
        "定任务并寻找宝藏。"
    };

    private int textPage;
    /**
     * Same 25-pixel spacing that the text and option rows pass as literals.
     */
    private final int lineHeight = 25;
    private int subPageIndex;
    private final int rowHeight = 25;
    private GameCanvas owner;
    /**
     * Screen to go back to when the options or help screen is left, either 3 or 6 depending on
     * which menu opened it.
     */
    private int returnState;
    /**
     * Counted up once per frame by each animated drawer; animTick % 6 drives the selector blink.
     */
    private int animTick;
    private int blinkOffset;
    /**
     * Scores shown on screen 7, one row each, numbered from 1.
     */
    private int[] scoreList;
    /**
     * Frames spent on the current splash image; reset to 0 each time the splash changes.
     */
    private int splashTicks;
    /**
     * When true, the panels draw the splash backdrop behind them; the in-game menu turns it off so
     * the game scene stays visible.
     */
    public boolean showLogo;
    /**
     * Stage of the loading screen, read and advanced once per frame by drawLoadingBar.
     */
    private int loadStep;

    /**
     * Drops the three images that loadCoreImages brings back, so the loading sequence can rebuild
     * them.
     */
    void releaseImages() {
        if (logoImage != null) {
            logoImage = null;
        }

        if (flagImage != null) {
            flagImage = null;
        }

        if (mainImage != null) {
            mainImage = null;
        }

        // Only a request to the VM; collection is not guaranteed to happen here.
        System.gc();
    }

    /**
     * Each image loads only while its field is null, so repeat calls cost nothing. logoImage comes
     * from splashPath here, the backdrop used from the main menu on, not the first splash image.
     */
    void loadCoreImages() {
        if (logoImage == null) {
            logoImage = UiUtil.instance.loadImage(splashPath);
        }

        if (flagImage == null) {
            flagImage = UiUtil.instance.loadImage(GameCanvas.imagePath + "/flag.png");
        }

        if (mainImage == null) {
            mainImage = UiUtil.instance.loadImage(GameCanvas.imagePath + "/main.png");
        }
    }

    /**
     * Must be called again after languageIndex changes, since controlHints is only rebuilt here.
     * The two sets differ only in which soft key confirms, goes back and opens the menu: set 0
     * confirms with the left key, set 1 with the right.
     */
    public static final void loadMenuStrings() {
        switch (languageIndex) {
            case 0:
                controlHints = new String[]{
                    "T菜单操作", "上/下键：移动光标",
                    "左软/确定键：确定", "右软键：返回",
                    "T游戏操作", "4/左键：左移",
                    "6/右键：右移", "2/上键：上移",
                    "1/键：切换道具", "3/键：打开箱子",
                    "或拾取使用物品", "8/下键：下移",
                    "5/确定键：道具使用", "*键：显示等级",
                    "#键：查看任务", "左软键：调出菜单"
                };
                break;
            case 1:
                controlHints = new String[]{
                    "T菜单操作", "上/下键：移动光标",
                    "右软/确定键：确定", "左软键：返回",
                    "T游戏操作", "4/左键：左移",
                    "6/右键：右移", "2/上键：上移",
                    "1/键：切换道具", "3/键：打开箱子",
                    "或拾取使用物品", "8/下键：下移",
                    "5/确定键：道具使用", "*键：显示等级",
                    "#键：查看任务", "右软键：调出菜单"
                };
                break;
        }
    }

    /**
     * screenState starts at 0, so the first paint shows the first splash; newGameOnly starts true
     * and the save check fills continueAvailable for the main-menu skip rule.
     */
    public MenuCanvas(GameCanvas gameCanvas) {
        font = UiUtil.instance.defaultFont;
        newGameOnly = true;
        soundEnabled = true;
        helpPanelOpen = false;
        subMenuIndex = 0;
        textPage = 0;
        subPageIndex = 0;
        splashTicks = 0;
        showLogo = true;
        loadStep = 0;
        owner = gameCanvas;
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        loadMenuStrings();
        loadAllImages();
        checkSaveData();
    }

    /**
     * logoImage is taken from logoPath1 here because state 0 paints it first; any image already
     * held is kept rather than reloaded.
     */
    public final void loadAllImages() {
        if (flagImage == null) {
            flagImage = UiUtil.instance.loadImage(GameCanvas.imagePath + "/flag.png");
        }

        if (mainImage == null) {
            mainImage = UiUtil.instance.loadImage(GameCanvas.imagePath + "/main.png");
        }

        if (gameImage == null) {
            gameImage = UiUtil.instance.loadImage(GameCanvas.imagePath + "/game.png");
        }

        if (logoImage == null) {
            logoImage = UiUtil.instance.loadImage(logoPath1);
        }

        if (setImage == null) {
            setImage = UiUtil.instance.loadImage(GameCanvas.imagePath + "/set.png");
        }

        if (helpImage == null) {
            helpImage = UiUtil.instance.loadImage(GameCanvas.imagePath + "/help.png");
        }

        if (buttonImage == null) {
            buttonImage = UiUtil.instance.loadImage(GameCanvas.imagePath + "/button.png");
        }

        if (selectImage == null) {
            selectImage = UiUtil.instance.loadImage(GameCanvas.imagePath + "/menuSelect.png");
        }
    }

    /**
     * Rerun when returning to the main menu, so a save made during play lets the cursor reach the
     * load entry again.
     */
    private void checkSaveData() {
        continueAvailable = new RecordStorage().hasRecord();
    }

    /**
     * Frame flush with the right screen edge and centred vertically: with a screen height of 208
     * and tallPanelHeight 102, y is (208 - 102) / 2 = 53.
     */
    private void drawSmallPanel(Graphics graphics) {
        if (showLogo) {
            graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 0);
        }

        UiUtil.instance.drawFrame(graphics, GameCanvas.screenWidth - sidePanelWidth, (GameCanvas.screenHeight - tallPanelHeight) / 2, sidePanelWidth, tallPanelHeight);
    }

    /**
     * Frame centred both ways: on a 176 by 208 screen with the 106 by 86 default, it sits at x 35,
     * y 61.
     */
    private void drawLogoAndMidPanel(Graphics graphics) {
        if (showLogo) {
            graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 0);
        }

        UiUtil.instance.drawFrame(graphics, (GameCanvas.screenWidth - panelWidth) / 2, (GameCanvas.screenHeight - panelHeight) / 2, panelWidth, panelHeight);
    }

    /**
     * Paints the main menu: backdrop, hero bar, two blinking flag halves and the confirm soft-key
     * icon.
     */
    private void drawFlagScene(Graphics graphics, int xPos, int yPos) {
        graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 0);
        drawHeroBar(graphics);
        animTick++;

        // animTick % 6 is 3, 4 or 5 for half the frames, so the offset is 3 for three frames and 0
        // for three, making the halves pulse outward.
        if (animTick % 6 > 2) {
            blinkOffset = 3;
        } else {
            blinkOffset = 0;
        }

        // Left half of flagImage (source x 0, half width), with its bottom 12 pixels above the
        // screen bottom.
        UiUtil.instance.drawImageClipped(graphics, flagImage,
                28 - blinkOffset - flagOffsetX,
                GameCanvas.screenHeight - 12 - flagImage.getHeight() + flagOffsetY,
                0, 0, flagImage.getWidth() / 2, flagImage.getHeight());

        // Right half (source x at half width); at rest its right edge sits 21 pixels from the
        // right side of the screen.
        UiUtil.instance.drawImageClipped(graphics, flagImage,
                GameCanvas.screenWidth - 21 + blinkOffset - flagImage.getWidth() / 2 + flagOffsetX,
                GameCanvas.screenHeight - 12 - flagImage.getHeight() + flagOffsetY,
                flagImage.getWidth() / 2, 0, flagImage.getWidth() / 2, flagImage.getHeight());

        drawSoftKeys(graphics, GameCanvas.altSoftKeyLeft);
    }

    /**
     * mainImage holds six equal strips stacked vertically, and cursorIndex picks one: with an
     * image 78 pixels tall and cursorIndex 2, the source y is 78 / 6 * 2 = 26. Only 13 pixels of
     * the strip are drawn, 3 pixels right of centre.
     */
    private void drawHeroBar(Graphics graphics) {
        UiUtil.instance.drawImageClipped(graphics, mainImage,
                (screenWidth - mainImage.getWidth()) / 2 + 3,
                GameCanvas.screenHeight - 24 + bannerOffsetY,
                0, mainImage.getHeight() / 6 * cursorIndex,
                mainImage.getWidth(), 13);
    }

    /**
     * gameImage holds six stacked rows drawn with a 2-pixel gap, and the selector uses the same
     * pitch: with gameImage 72 pixels tall the pitch is 14, so row 3 and its selector sit at yPos
     * + 52.
     */
    private void drawGameMenu(Graphics graphics, int xPos, int yPos) {
        drawSmallPanel(graphics);
        animTick++;

        if (animTick % 6 > 2) {
            blinkOffset = 2;
        } else {
            blinkOffset = 0;
        }

        // The selector blinks 2 pixels to the right, starting 5 pixels inside the side panel.
        UiUtil.instance.drawImageClipped(graphics, selectImage,
                screenWidth - sidePanelWidth + 5 + blinkOffset,
                yPos + (gameImage.getHeight() / 6 + 2) * cursorIndex + 10,
                0, 0, selectImage.getWidth(), selectImage.getHeight());

        for (int row = 0; row < 6; row++) {
            UiUtil.instance.drawImageClipped(graphics, gameImage, xPos + 2,
                    yPos + row * (gameImage.getHeight() / 6 + 2) + 10,
                    0, row * gameImage.getHeight() / 6,
                    gameImage.getWidth(), gameImage.getHeight() / 6);
        }

        drawSoftKeys(graphics, GameCanvas.altSoftKeyLeft);
    }

    private void drawSoftKeyHint(Graphics graphics, int xPos, int yPos) {
        drawSoftKeys(graphics, GameCanvas.altSoftKeyRight);
    }

    /**
     * setImage holds two stacked rows, drawn 25 pixels apart; the selector, clipped to 21 pixels
     * tall, moves by toggleIndex at the same pitch.
     */
    private void drawOptionsMenu(Graphics graphics, int xPos, int yPos) {
        drawLogoAndMidPanel(graphics);

        if (showLogo) {
            drawHeroBar(graphics);
        }

        animTick++;

        if (animTick % 6 > 2) {
            blinkOffset = 2;
        } else {
            blinkOffset = 0;
        }

        // Places the selector 5 pixels left of a block made of setImage plus selector, centred on
        // screen; the blink moves it 2 pixels further left.
        UiUtil.instance.drawImageClipped(graphics, selectImage,
                (screenWidth - setImage.getWidth() - selectImage.getWidth()) / 2 - 5 - blinkOffset,
                yPos + 25 * toggleIndex, 0, 0, selectImage.getWidth(), 21);

        for (int row = 0; row < 2; row++) {
            UiUtil.instance.drawImageClipped(graphics, setImage, xPos, yPos + row * 25,
                    0, row * setImage.getHeight() / 2,
                    setImage.getWidth(), setImage.getHeight() / 2);
        }

        drawSoftKeys(graphics, GameCanvas.softKeySum);
    }

    /**
     * With helpPanelOpen false the help list is shown; once it opens, a plain backdrop is filled
     * first and subMenuIndex picks which text goes over it.
     */
    private void drawSubMenu(Graphics graphics) {
        if (!helpPanelOpen) {
            // With a 208-pixel screen the list starts at y (208 - 44) / 2 - 8 = 74.
            drawHelpMenu(graphics, (screenWidth - helpImage.getWidth()) / 2 + 5, (GameCanvas.screenHeight - 36 - 8) / 2 - 8);
        } else {
            graphics.setColor(0xC6B198);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            switch (subMenuIndex) {
                case 0:
                    drawStoryText(graphics);
                    break;
                case 1:
                    drawMissionText(graphics);
                    break;
                case 2:
                    drawControlHints(graphics);
                    break;
                case 3:
                    drawBlackScreen(graphics);
                    break;
            }
        }
    }

    /**
     * helpImage is cut into four equal strips but only the first three are drawn, 24 pixels apart,
     * with the selector moved by subMenuIndex at the same pitch.
     */
    private void drawHelpMenu(Graphics graphics, int xPos, int yPos) {
        drawLogoAndMidPanel(graphics);

        if (showLogo) {
            drawHeroBar(graphics);
        }

        animTick++;

        if (animTick % 6 > 2) {
            blinkOffset = 2;
        } else {
            blinkOffset = 0;
        }

        UiUtil.instance.drawImageClipped(graphics, selectImage,
                (screenWidth - helpImage.getWidth() - selectImage.getWidth()) / 2 - 8 - blinkOffset,
                yPos + 24 * subMenuIndex, 0, 0, selectImage.getWidth(), selectImage.getHeight());

        for (int row = 0; row < 3; row++) {
            UiUtil.instance.drawImageClipped(graphics, helpImage,
                    (screenWidth - helpImage.getWidth() - selectImage.getWidth()) / 2 + 3,
                    yPos + row * 24, 0, row * (helpImage.getHeight() / 4),
                    helpImage.getWidth(), helpImage.getHeight() / 4);
        }

        drawSoftKeys(graphics, GameCanvas.softKeySum);
    }

    private void drawStoryText(Graphics graphics) {
        switch (textPage) {
            case 0:
                UiUtil.instance.drawTextLines(graphics, introText, 0, 8, 25, font, 0);
                break;
            case 1:
                UiUtil.instance.drawTextLines(graphics, introText, 8, 16, 25, font, 0);
                break;
            case 2:
                UiUtil.instance.drawTextLines(graphics, introText, 16, 24, 25, font, 0);
                break;
        }

        drawSoftKeys(graphics, GameCanvas.altSoftKeyRight);
    }

    /**
     * Same paging as the story text, with up to four page windows.
     */
    private void drawMissionText(Graphics graphics) {
        switch (textPage) {
            case 0:
                UiUtil.instance.drawTextLines(graphics, missionText, 0, 8, 25, font, 0);
                break;
            case 1:
                UiUtil.instance.drawTextLines(graphics, missionText, 8, 16, 25, font, 0);
                break;
            case 2:
                UiUtil.instance.drawTextLines(graphics, missionText, 16, 24, 25, font, 0);
                break;
            case 3:
                UiUtil.instance.drawTextLines(graphics, missionText, 24, 32, 25, font, 0);
                break;
        }

        drawSoftKeys(graphics, GameCanvas.altSoftKeyRight);
    }

    /**
     * Two pages of control hints, one per language set built by loadMenuStrings.
     */
    private void drawControlHints(Graphics graphics) {
        switch (textPage) {
            case 0:
                UiUtil.instance.drawTextLines(graphics, controlHints, 0, 8, 25, font, 0);
                break;
            case 1:
                UiUtil.instance.drawTextLines(graphics, controlHints, 8, 16, 25, font, 0);
                break;
        }

        drawSoftKeys(graphics, GameCanvas.altSoftKeyRight);
    }

    private void drawBlackScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawSoftKeys(graphics, GameCanvas.altSoftKeyRight);
    }

    /**
     * Rank numbers sit at the left margin xPos, and each score is right-aligned by the same margin
     * from the right edge: on a 176-pixel screen with xPos 25 and a score 30 pixels wide, it is
     * drawn at x 121.
     */
    private final void drawScoreList(Graphics graphics, int xPos, int yPos, int lineHeight) {
        graphics.setColor(0);
        graphics.setFont(font);
        for (int i = 0; i < scoreList.length; i++) {
            int scoreWidth = font.stringWidth(Integer.toString(scoreList[i]));
            graphics.drawString((i + 1) + ".",
                xPos, yPos + lineHeight * i, 0);

            graphics.drawString(Integer.toString(scoreList[i]),
                screenWidth - xPos - scoreWidth, yPos + lineHeight * i, 0);
        }

        drawSoftKeys(graphics, GameCanvas.altSoftKeyRight);
    }

    /**
     * Called once per frame by the owner; the splash and loading states count frames here, so
     * their timing follows the frame rate.
     */
    public void paint(Graphics graphics) {
        switch (screenState) {
            case 0:
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 0);
                ++splashTicks;

                // After 10 frames the first splash is replaced by the second; the old reference is
                // dropped before the next image loads.
                if (splashTicks >= 10) {
                    logoImage = null;
                    logoImage = UiUtil.instance.loadImage(MenuCanvas.logoPath2);
                    screenState = 1;
                    splashTicks = 0;
                }
                break;
            case 1:
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 0);
                ++splashTicks;

                // After 25 more frames the backdrop image loads and the main menu (state 3)
                // begins.
                if (splashTicks >= 25) {
                    logoImage = null;
                    logoImage = UiUtil.instance.loadImage(MenuCanvas.splashPath);
                    screenState = 3;
                    splashTicks = 0;

                    // The start sound is skipped when GameMIDlet.version is N6101.
                    if (!GameMIDlet.version.equals("N6101")) {
                        owner.playSound("start");
                    }
                }
                break;
            case 3:
                drawFlagScene(graphics, (screenWidth - mainImage.getWidth()) / 2, 30);
                break;
            case 4:
                drawOptionsMenu(graphics, (screenWidth - setImage.getWidth()) / 2, (GameCanvas.screenHeight - 24 - 13) / 2);
                break;
            case 5:
                drawSubMenu(graphics);
                break;
            case 6:
                // Centres gameImage, plus half the selector width, inside the right-edge side
                // panel.
                drawGameMenu(graphics, screenWidth - sidePanelWidth + (sidePanelWidth - gameImage.getWidth() + selectImage.getWidth() / 2) / 2, (screenHeight - tallPanelHeight) / 2);
                break;
            case 7:
                drawScoreList(graphics, 25, 30, 30);
                break;
            case 8:
                drawTipScreen(graphics);
                break;
            case 9:
                drawSoftKeyHint(graphics, (screenWidth - setImage.getWidth()) / 2, 82);
                break;
            case 10:
                drawLoadingBar(graphics, screenHeight - 24);
                break;
        }
    }

    // Advances the loading work by one step per painted frame.
    private final void drawLoadingBar(Graphics graphics, int yPos) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        graphics.setColor(0xFFFFFF);
        graphics.fillRect(40, yPos, screenWidth - 80, 5);

        graphics.setColor(UiUtil.COLOR_RED);
        // The fill grows by a third of the bar per stage: on a 176-pixel screen the bar is 96
        // wide, so at loadStep 2 it is 2 * 96 / 3 = 64 pixels.
        graphics.fillRect(40, yPos, loadStep * (screenWidth - 80) / 3, 5);

        graphics.setFont(font);
        graphics.drawString("载入中...", (screenWidth - font.stringWidth("载入中...")) / 2,
            yPos - font.getHeight(), 0);

        // Each heavy step runs in its own frame, so the bar is repainted between them. Step 0 only
        // shows the empty bar, 1 reloads the menu images, 2 frees the game scene, and 3 returns to
        // the main menu. After that loadStep keeps counting, but this method is no longer called
        // until handleMenuCommand resets it.
        switch (loadStep) {
            case 1:
                loadCoreImages();
                break;
            case 2:
                releaseAllResources();
                break;
            case 3:
                screenState = 3;
                break;
        }

        ++loadStep;
    }

    /**
     * Shows UiUtil's contactInfo in two eight-line pages chosen by subPageIndex, which is set to 0
     * when the screen opens.
     */
    private void drawTipScreen(Graphics graphics) {
        graphics.setColor(0xC6B198);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        switch (subPageIndex) {
            case 0:
                UiUtil.instance.drawTextLines(graphics, UiUtil.instance.contactInfo, 0, 8, 25, font, 0);
                break;
            case 1:
                UiUtil.instance.drawTextLines(graphics, UiUtil.instance.contactInfo, 8, 16, 25, font, 0);
                break;
        }

        drawSoftKeys(graphics, GameCanvas.altSoftKeyRight);
    }

    /**
     * keyCode may be a game action such as Canvas.UP or a raw key such as KEY_NUM2; both are
     * matched. The work runs in three passes in order: movement for the current screen, then the
     * confirm keys, then the back key. Each pass reads screenState again, so a screen changed by
     * an earlier pass is what a later pass sees.
     */
    public void handleKey(int keyCode) {
        // Any key leaves the splash screen.
        if (screenState == 2) {
            logoImage = null;
            screenState = 3;
        } else {
            switch (screenState) {
                case 3:
                    switch (keyCode) {
                        case Canvas.UP:
                        case Canvas.LEFT:
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM4:
                            // Moving up from entry 2 with no save jumps to 0, skipping load;
                            // otherwise (cursorIndex + 5) % 6 steps back one and wraps, so 0 goes
                            // to 5.
                            if (cursorIndex == 2 && !continueAvailable) {
                                cursorIndex = 0;
                            } else {
                                cursorIndex = (cursorIndex + 5) % 6;
                            }
                            break;
                        case Canvas.RIGHT:
                        case Canvas.DOWN:
                        case Canvas.KEY_NUM6:
                        case Canvas.KEY_NUM8:
                            // Moving down from 0 with no save jumps to 2; otherwise the cursor
                            // steps forward and 5 wraps to 0.
                            if (cursorIndex == 0 && !continueAvailable) {
                                cursorIndex = 2;
                            } else {
                                cursorIndex = (cursorIndex + 1) % 6;
                            }
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (keyCode) {
                        case Canvas.UP:
                        case Canvas.KEY_NUM2:
                            // Up and down both add one, and with two options either key just flips
                            // between 0 and 1.
                            toggleIndex = (toggleIndex + 1) % OPTION_COUNT;
                            break;
                        case Canvas.DOWN:
                        case Canvas.KEY_NUM8:
                            toggleIndex = (toggleIndex + 1) % OPTION_COUNT;
                        default:
                            break;
                    }
                    break;
                case 5:
                    if (!helpPanelOpen) {
                        switch (keyCode) {
                            case Canvas.UP:
                            case Canvas.KEY_NUM2:
                                // (subMenuIndex + 2) % 3 steps back one among three entries, so 0
                                // goes to 2.
                                subMenuIndex = (subMenuIndex + 2) % 3;
                                break;
                            case Canvas.DOWN:
                            case Canvas.KEY_NUM8:
                                subMenuIndex = (subMenuIndex + 1) % 3;
                            default:
                                break;
                        }
                    } else {
                        // Only the mission and control texts page with the keys; textPage stays
                        // within 0 to 1, and the story text keeps the page it opened on.
                        switch (subMenuIndex) {
                            case 1:
                            case 2:
                                switch (keyCode) {
                                    case Canvas.UP:
                                    case Canvas.KEY_NUM2:
                                        if (textPage > 0) {
                                            --textPage;
                                        }
                                        break;
                                    case Canvas.DOWN:
                                    case Canvas.KEY_NUM8:
                                        if (textPage < 1) {
                                            ++textPage;
                                        }
                                    default:
                                        break;
                                }
                            default:
                                break;
                        }
                    }
                    break;
                case 6:
                    switch (keyCode) {
                        case Canvas.UP:
                        case Canvas.KEY_NUM2:
                            // When newGameOnly is false, entry 1 (the save command) is skipped the
                            // same way. It is cleared in hero action 5 or after a save, and reset to
                            // true each time this menu opens.
                            if (!newGameOnly && cursorIndex == 2) {
                                cursorIndex = 0;
                            } else {
                                cursorIndex = (cursorIndex + 5) % 6;
                            }
                            break;
                        case Canvas.DOWN:
                        case Canvas.KEY_NUM8:
                            if (!newGameOnly && cursorIndex == 0) {
                                cursorIndex = 2;
                            } else {
                                cursorIndex = (cursorIndex + 1) % 6;
                            }
                        default:
                            break;
                    }
                    break;
                case 9:
                    // Scene selection only moves while pendingExit is set, and viewMode wraps
                    // within 0 to 2.
                    if (owner.worldMap.pendingExit) {
                        switch (keyCode) {
                            case Canvas.LEFT:
                                if (--owner.worldMap.viewMode < 0) {
                                    owner.worldMap.viewMode = 2;
                                }
                                break;
                            case Canvas.RIGHT:
                                if (++owner.worldMap.viewMode > 2) {
                                    owner.worldMap.viewMode = 0;
                                }
                                break;
                            // Because this block only runs while pendingExit is true, pressing 0
                            // here always clears it and stops further scene selection.
                            case Canvas.KEY_NUM0:
                                if (owner.worldMap.pendingExit) {
                                    owner.worldMap.pendingExit = false;
                                } else {
                                    owner.worldMap.pendingExit = true;
                                }
                            default:
                                break;
                        }
                    }
                    break;
            }

            // The value 8 is Canvas.FIRE; FIRE, the left alternate soft key and 5 all confirm.
            if (8 == keyCode || keyCode == GameCanvas.altSoftKeyLeft || keyCode == Canvas.KEY_NUM5) {
                switch (screenState) {
                    case 3:
                        showLogo = true;
                        switch (cursorIndex) {
                            case 0:
                                handleMenuCommand("新游戏");
                                break;
                            case 1:
                                handleMenuCommand("载入进度");
                                break;
                            case 2:
                                // returnState remembers the main menu, so the options screen goes
                                // back there and not to the in-game menu.
                                returnState = screenState;
                                screenState = 4;
                                break;
                            case 3:
                                returnState = screenState;
                                screenState = 5;
                                break;
                            case 4:
                                subPageIndex = 0;
                                screenState = 8;
                                break;
                            case 5:
                                handleMenuCommand("退出游戏");
                            default:
                                break;
                        }
                        break;
                    case 4:
                        // Confirming applies the highlighted option to soundEnabled, returns to
                        // the screen that opened options and lets the owner resume.
                        if (toggleIndex == 0) {
                            soundEnabled = true;
                        } else {
                            soundEnabled = false;
                        }

                        screenState = returnState;
                        owner.onResume();
                        break;
                    case 5:
                        // The first confirm opens the selected entry at page 0; further confirms
                        // while it is open do nothing.
                        if (!helpPanelOpen) {
                            textPage = 0;
                            helpPanelOpen = true;
                        }
                        break;
                    case 6:
                        // The in-game menu draws its panels without the logo, while the main menu
                        // entry turns it back on.
                        showLogo = false;
                        switch (cursorIndex) {
                            case 0:
                                handleMenuCommand("继续游戏");
                                break;
                            case 1:
                                // After choosing save, newGameOnly is cleared so the cursor then
                                // skips this entry, and the cursor goes back to the first row.
                                newGameOnly = false;
                                cursorIndex = 0;
                                handleMenuCommand("保存进度");
                                break;
                            case 2:
                                returnState = screenState;
                                screenState = 4;
                                break;
                            case 3:
                                returnState = screenState;
                                screenState = 5;
                                break;
                            case 4:
                                // Goes through the owner rather than straight to
                                // handleMenuCommand.
                                owner.onMenuCommand("主菜单");
                                break;
                            case 5:
                                handleMenuCommand("退出游戏");
                            default:
                                break;
                        }
                        break;
                }
            }

            // The right alternate soft key backs out of the current screen.
            if (keyCode == GameCanvas.altSoftKeyRight) {
                switch (screenState) {
                    case 4:
                        // Cancelling restores toggleIndex from soundEnabled, so an unconfirmed
                        // change is thrown away.
                        if (soundEnabled) {
                            toggleIndex = 0;
                        } else {
                            toggleIndex = 1;
                        }

                        screenState = returnState;
                        break;
                    case 5:
                        // Back from open text returns to the list; back from the list resets the
                        // selection and leaves help.
                        if (helpPanelOpen) {
                            helpPanelOpen = false;
                        } else {
                            subMenuIndex = 0;
                            screenState = returnState;
                        }
                        break;
                    case 7:
                        screenState = 3;
                        break;
                    case 8:
                        screenState = 3;
                        break;
                    case 9:
                        // Leaving this state also clears the scene's pendingExit flag.
                        screenState = returnState;
                        owner.worldMap.pendingExit = false;
                        break;
                }
            }

        }
    }

    /**
     * Commands are matched by their exact Chinese label, and an unmatched label does nothing. Most
     * are passed straight to the owner; only the main-menu and game-menu labels change this
     * object's state.
     */
    public void handleMenuCommand(String command) {
        if (command.equals("新游戏")) {
            owner.onMenuCommand("新游戏");
        } else if (command.equals("继续游戏")) {
            owner.onMenuCommand("继续游戏");
        } else if (command.equals("主菜单")) {
            // Only for the N6101 version is the sound stopped before the loading sequence.
            if (GameMIDlet.version.equals("N6101")) {
                owner.stopSound();
            }

            // Restarts the staged loading from stage 0, refreshes the save check, resets the
            // cursor and game state, then shows the loading bar, which ends on the main menu.
            loadStep = 0;
            checkSaveData();
            cursorIndex = 0;
            owner.gameState = 0;
            screenState = 10;
        } else if (command.equals("游戏菜单")) {
            // The in-game menu opens with the save entry reachable, unless the hero's layer is
            // Hero.STATE_SPECIAL.
            newGameOnly = true;

            if (owner.hero.layer == Hero.STATE_SPECIAL) {
                newGameOnly = false;
            }

            cursorIndex = 0;
            screenState = 6;
        } else if (command.equals("保存进度")) {
            owner.onMenuCommand("保存进度");
        } else if (command.equals("载入进度")) {
            owner.onMenuCommand("载入进度");
        } else if (command.equals("退出游戏")) {
            owner.onMenuCommand("退出游戏");
        }
    }

    /**
     * Loading stage 2: drops the images held by the world map, hero, monsters and effects, then
     * asks for collection.
     */
    private void releaseAllResources() {
        owner.worldMap.releaseImages();
        owner.hero.releaseImages();
        Monster.releaseImages();
        ExplodeEffect.releaseImages();
        AttackEffect.releaseImages();
        System.gc();
    }

    public final boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * key 0 draws the first icon at the bottom-left corner; any other value draws that same icon
     * at the bottom-right.
     */
    public final void drawSoftKey(Graphics graphics, byte key) {
        if (key == 0) {
            UiUtil.instance.drawImageClipped(graphics, buttonImage, 0, screenHeight - 12, 0, 0, 14, 12);
        } else {
            UiUtil.instance.drawImageClipped(graphics, buttonImage, screenWidth - 14, screenHeight - 12, 0, 0, 14, 12);
        }
    }

    /**
     * buttonImage holds two 14 by 12 icons side by side: source x 0 is drawn for the confirm key
     * and x 14 for the back key. Each icon goes to the corner whose physical soft key matches the
     * alternate key, and any other key value, such as softKeySum, draws both.
     */
    private final void drawSoftKeys(Graphics graphics, byte key) {
        if (key == GameCanvas.altSoftKeyLeft) {
            if (GameCanvas.altSoftKeyLeft == GameCanvas.softKeyLeft) {
                UiUtil.instance.drawImageClipped(graphics, buttonImage, 0, screenHeight - 12, 0, 0, 14, 12);
            } else {
                UiUtil.instance.drawImageClipped(graphics, buttonImage, screenWidth - 14, screenHeight - 12, 0, 0, 14, 12);
            }
        } else if (key == GameCanvas.altSoftKeyRight) {
            if (GameCanvas.altSoftKeyRight == GameCanvas.softKeyRight) {
                UiUtil.instance.drawImageClipped(graphics, buttonImage, screenWidth - 14, screenHeight - 12, 14, 0, 14, 12);
            } else {
                UiUtil.instance.drawImageClipped(graphics, buttonImage, 0, screenHeight - 12, 14, 0, 14, 12);
            }
        } else {
            if (GameCanvas.altSoftKeyLeft == GameCanvas.softKeyLeft) {
                UiUtil.instance.drawImageClipped(graphics, buttonImage, 0, screenHeight - 12, 0, 0, 14, 12);
            } else {
                UiUtil.instance.drawImageClipped(graphics, buttonImage, screenWidth - 14, screenHeight - 12, 0, 0, 14, 12);
            }
            if (GameCanvas.altSoftKeyRight == GameCanvas.softKeyRight) {
                UiUtil.instance.drawImageClipped(graphics, buttonImage, screenWidth - 14, screenHeight - 12, 14, 0, 14, 12);
            } else {
                UiUtil.instance.drawImageClipped(graphics, buttonImage, 0, screenHeight - 12, 14, 0, 14, 12);
            }
        }
    }
}
