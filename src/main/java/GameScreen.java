/*
 * Runs every screen of a fruit-cutting game on a 240 by 320 canvas: logos and the sound question,
 * the main and mode menus, the level grid, the 3 by 3 play board, the pause menu, shop, purchase,
 * help and text pages. The canvas stores input through setKeyCode, setActionCode and setPointer
 * and calls handleInput, update and paint; handleInput turns taps into key codes and acts on them,
 * update advances the current scene and the screen wipe, and paint draws the scene with the wipe
 * on top. switchScene is the route between scenes: it frees and loads images, sounds and text for
 * the scenes involved and keeps the board alive under the pause, shop and purchase screens. On the
 * board, update launches fruit from three pools of reusable Fruit, marks which cells hold a live
 * fruit, and collectFruit scores a cell when its number key is pressed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import _Project.GameMidlet;

/**
 * All scene state lives in instance fields, and most image fields are null except while their
 * scene is loaded or kept, so each paint branch depends on the assets its scene loaded.
 */
public final class GameScreen {

    /**
     * Set at the top of each paint call; paintGameBoard, paintTextPages, paintTransition and
     * drawMessage all draw through it, so they are meant to run only inside paint.
     */
    private Graphics graphics;
    /**
     * The owning canvas, which holds the scene number, frame counter, menu selection, sounds,
     * records and text pages; attach sets it, so attach must run before anything else here.
     */
    private GameCanvas game;
    private Image logoCenter;
    private Image logoMain;
    /**
     * scrollArrow is not nulled when scene 0 is released, so paintTextPages can still draw it
     * later.
     */
    private Image yesNoImage, askSoundImage, scrollArrow;
    private Image coverBackground, keyImage, anyKeyImage, arrowImage,
                  changeImage, copyrightImage;
    /**
     * coverWords holds 7 titles, one per main menu entry, and entries 2, 3 and 5 also head the
     * settings, high score and text pages; gameBacks[0] is the board background of the current
     * world, gameBacks[1] the menu background, and scene 14 fills all 4.
     */
    private Image[] coverWords, gameBacks, menuItems;
    /**
     * The locked images are drawn over modes 2 and 3 while the matching modeUnlocked flag is
     * false.
     */
    private Image mode1Image, mode2Image, mode2LockedImage, mode3Image, mode3LockedImage;
    /**
     * modeUnlocked[0] gates menuChoice 1 in the mode list and is set by a successful full-game
     * purchase; modeUnlocked[1] gates menuChoice 2 and is set by clearing world 2 in a bought
     * game.
     */
    public boolean[] modeUnlocked = new boolean[2];
    /**
     * Set when the first level is confirmed on the level grid, which plays the scene 15 tutorial
     * that one time; saved through record 1.
     */
    public boolean tutorialShown = false;
    /**
     * Loading screen (scene 12) assets; the bomb animation switches action at frame 10.
     */
    private Image loadingWordImage, loadingBarImage, loadBombImage;
    private SpriteData loadBombSprite;
    private AnimSprite loadBombAnim;
    /**
     * Cursor drawn beside the selected pause menu entry.
     */
    private Image menuArrow;

    private Image groundTile, groundNumber, leftMenu, scoreTitle, comboNumber,
                  digitImage, comboImage, targetScoreImage, currentScoreImage,
                  levelClearImage, gameOverImage, wavesImage, nextLevelImage,
                  timeImage, characterImage, characterFrame, tenImage;
    /**
     * score counts the current stage only and restarts at 0 on each stage; levelTarget is copied
     * from stageTargets while the board is painted; comboTimer is how many painted frames the
     * combo count stays on screen.
     */
    private int score, levelTarget, comboTimer;
    /**
     * Fruit cut by the latest cell key press; above comboMin it earns a bonus.
     */
    private byte comboCount;

    /**
     * The animated 5-key hint painted below the message box by drawMessage.
     */
    private Image key5Image;
    private Image teachImage, goImage, itemIntroImage;
    /**
     * 0 shows teachImage and 1 shows itemIntroImage; the right key moves only from 0 to 1 and left
     * only back.
     */
    private int teachPage;
    private SpriteData key5Sprite;
    private AnimSprite key5Anim;

    /**
     * Per world, whether its unlock note has been shown since the level grid last loaded;
     * handleBoardKey reads entries 0 to 2.
     */
    private boolean[] unlockShown;
    /**
     * Selects the message box text; paintGameBoard maps values 0 to 5 onto entries of messages.
     */
    private int messageIndex;

    /**
     * Level grid (scene 14) images: lock tiles, heading, digit strips, the 7 and 9 key hints and
     * the selection frame.
     */
    private Image lockImage, guanWordImage, numberYellowImage,
                  numberWhiteImage, keys79Image, selectFrameImage;
    /**
     * Open flags by [world][stage], 4 worlds of up to 9 stages; the grid reads only the first 5,
     * 7, 8 and 9 entries of rows 0 to 3.
     */
    public boolean[][] levelUnlocked = new boolean[4][9];
    /**
     * Level grid cursor 0 to 8, row by row; the scene 3 load takes it as the starting stageIndex.
     */
    private int selectedCell;
    /**
     * Target score by [world][stage], refilled from GameMidlet.data.targetTable on each board
     * load.
     */
    private int[][] stageTargets = new int[4][9];

    /**
     * Texts picked by index in paintGameBoard: 0 and 1 go before and after the target number, 2 is
     * the first-stage greeting, 3, 4 and 5 are the unlock notes for worlds 0, 1 and 2, 7 is
     * appended to 5, and 6 goes with messageIndex 4.
     */
    private String[] messages = new String[] {
        "\u8fd9\u4e00\u5173\u8fbe\u5230\u76ee\u6807\u5206\u6570",
        "\u5c31\u53ef\u4ee5\u8fc7\u5173\u5566!",
        "\u6b22\u8fce\u6765\u5230\u5fcd\u8005\u8bad\u7ec3\u8425!\u6211\u662f\u4f60\u7684\u5bfc\u5e08,\u4f60\u53ef\u4ee5\u53eb\u6211\u6a31,\u8bf7\u591a\u5173\u7167.~\u73b0\u5728,\u7531\u6211\u6765\u966a\u4f34\u4f60\u8fd9\u6bb5\u65f6\u95f4\u7684\u8bad\u7ec3!\u6e38\u620f\u4e2d\u6bcf\u5207\u5230\u4e00\u4e2a\u6c34\u679c\u4f1a\u5f97\u4e00\u5206,\u540c\u65f6\u5207\u4e2d\u4e24\u4e2a\u4ee5\u4e0a\u6c34\u679c\u4f1a\u5f97\u5230\u53cc\u500d\u7684\u79ef\u5206.\u5f53\u5206\u6570\u8fbe\u5230\u76ee\u6807\u5206\u6570\u5373\u53ef\u8fc7\u5173!\u73b0\u5728,\u5f00\u59cb\u4f60\u7684\u7b2c\u4e00\u6b21\u8bd5\u7ec3\u5427!",
        "\u65b0\u7684\u5173\u5361\u5df2\u7ecf\u89e3\u9501,\u53ef\u5728\u5173\u5361\u4e2d\u63097,9\u952e\u8fdb\u884c\u9009\u62e9.",
        "\u65b0\u7684\u5173\u5361\u5df2\u7ecf\u89e3\u9501,\u53ef\u5728\u5173\u5361\u4e2d\u63097,9\u952e\u8fdb\u884c\u9009\u62e9.",
        "\u65b0\u7684\u5173\u5361\u5df2\u7ecf\u89e3\u9501,\u53ef\u5728\u5173\u5361\u4e2d\u63097,9\u952e\u8fdb\u884c\u9009\u62e9.",
        "\u606d\u559c\u4f60\u901a\u8fc7\u8bd5\u7ec3!\u7ec3\u4e60\u6a21\u5f0f\u5df2\u5f00\u542f!",
    "\u6311\u6218\u6a21\u5f0f\u5df2\u5f00\u542f." };
    /**
     * The current message wrapped to messageWidth; drawMessage rebuilds it on every painted frame.
     */
    private String[] messageLines;
    /**
     * messageShowing stops play and sends keys to the message box; pendingUnlock makes closing the
     * box return to the level grid instead of resuming.
     */
    private boolean messageShowing, pendingUnlock;

    /**
     * Shared strip and sprite data for every fruit slot and the double-score effect.
     */
    private Image fruitImage;
    private SpriteData fruitSprite;
    /**
     * Effect sprite shown at the bottom centre while double scoring lasts.
     */
    private AnimSprite doubleScoreAnim;
    private Image crazyImage;
    private SpriteData crazySprite;
    /**
     * Two effect sprites placed at x 0 and x 240 while waveMode runs.
     */
    private AnimSprite[] crazyAnims;
    /**
     * Per cell, whether a live fruit is inside it right now; rebuilt on every play tick and
     * cleared by a cut.
     */
    private boolean[] cellDone;
    /**
     * [cell][slot] flags from the same tick, telling collectFruit which of the 14 fruit slots to
     * cut in that cell.
     */
    private boolean[][] cellHit;
    /**
     * True from the end of an action 21 animation until update finishes the white flash and the
     * shake.
     */
    private boolean flashActive;
    /**
     * One flag per world 0..2. Cleared on every scene 3 load and copied into unlockShown when
     * scene 14 loads.
     */
    public boolean[] levelsCleared = new boolean[3];
    /**
     * Popups over the board: no items left, or the recurring buy prompt; while either shows,
     * update pauses the sprites and skips play.
     */
    private boolean outOfStock, showBuyPrompt;
    /**
     * Play ticks since the last buy prompt, and the count that raises the next one.
     */
    private int idleTimer, idleLimit;
    /**
     * waveMode swaps top-row spawning for the wave row; timeFrozen makes every moving fruit use
     * its frozen move.
     */
    private boolean waveMode, timeFrozen;
    /**
     * 0 is the white fade, 1 and 2 pick the two opposite shake offsets.
     */
    private int flashPhase;
    /**
     * The two result panels, and the pause menu's return-to-main-menu question.
     */
    private boolean levelWon, levelLost, confirmingMainMenu;
    /**
     * Top-left corners of the nine 80 by 88 cells, row by row under a 25-px score bar; cell i is
     * cut by key i + 1 and its tap box is the same rectangle.
     */
    private int[][] cellPositions = {
            {0, 25}, {80, 25}, {160, 25}, {0, 113}, {80, 113},
            {160, 113}, {0, 201}, {80, 201}, {160, 201}
    };
    /**
     * On the board tick counts spawn ticks, phase gates the spawn patterns, launchCount counts
     * this wave's normal launches and bombCount its bombs; in scene 2 tick and phase instead time
     * the pressed menu arrows.
     */
    private int tick, phase, launchCount, bombCount;
    /**
     * spawnDelay is the pause before launching resumes; freezeTimer and doubleScoreTimer are ticks
     * left in those effects.
     */
    private int spawnDelay, freezeTimer, doubleScoreTimer;
    /**
     * Zero-based wave number of the current stage; the board shows it plus 1.
     */
    private int waveIndex;
    /**
     * Zero-based stage within worldIndex.
     */
    private int stageIndex;
    /**
     * spawnPattern picks spawnFruit's timing, spawnQuota is the number of normal launches that
     * ends a wave, and waveCount the number of waves in the stage.
     */
    private int spawnPattern, spawnQuota, waveCount;
    /**
     * stageCount is the number of stages in the world, bombLimit the bombs allowed in the current
     * wave from wave 4 on, and waveLaunches the launches made in waveMode.
     */
    private int stageCount, bombLimit, waveLaunches;
    /**
     * Static, so shared by every instance. baseWaveCount is set to 10 on each scene 3 load and to
     * 0 when scene 3 is released. A stage's waveCount is built from it.
     */
    private static int baseWaveCount, waveCountStep = 2;
    /**
     * A launch tries to be a bomb when a Util.random(100) roll is below this value.
     */
    private static int bombChance = 20;
    /**
     * A single key press must cut more than this many fruit to count as a combo.
     */
    private static byte comboMin = 1;
    /**
     * Pixel offset added to most of the board while it shakes, set to +2 or -2 and back to 0.
     */
    private int shakeX, shakeY;
    private Fruit[] fruitRowTop, fruitRowBottom, fruitRowMid;
    /**
     * World 0 to 3, changed on the level grid with keys 7 and 9.
     */
    private int worldIndex;
    /**
     * True while the main menu shows its three-mode list instead of the rotating entry.
     */
    private boolean inModeMenu;
    /**
     * menuChoice is the play mode, 0 for staged play and 1 or 2 for the timed modes; countdown is
     * the timed modes' clock in ticks.
     */
    private int menuChoice, countdown;

    /**
     * Shop (scene 20) images; daojuNumImage and shopFrameImage are loaded with the board because
     * the board draws the item counters.
     */
    private Image shopImage, daojuImage, daojuCraImage, daojuFroImage,
            daojuDoubleImage, shopArrowImage;
    private Image shopFrameImage, daojuNumImage;

    /**
     * Wipe type 1 to 6, whether a wipe is running, and whether it is uncovering the screen
     * (reverse) rather than covering it.
     */
    private byte transitionType;
    private boolean transitionActive, transitionReverse;
    /**
     * transitionSteps is the wipe length in ticks, cellWidth and cellHeight the band pitch, stepX
     * and stepY the growth per tick, and transitionTick the current tick.
     */
    private int transitionSteps, cellWidth, cellHeight, stepX, stepY,
            cellPhase, transitionTick;

    /**
     * Input stored by the canvas until handleInput consumes it; 0 means nothing pending.
     */
    private int keyCode, actionCode, pointerX, pointerY;
    /**
     * While true update does nothing, paint shows only the resume prompt, and handleInput waits
     * for a resume key.
     */
    public boolean pausedForKeys;
    /**
     * True while the main menu asks whether to exit.
     */
    private boolean showingExit;
    /**
     * The message box rectangle and the index of the wrapped line on show.
     */
    private int messageX, messageY, messageWidth, messageHeight, messageLine;
    /**
     * Scroll offset of the text page in pixels; reset to 0 when the page changes.
     */
    public int listOffset;

    public GameScreen() {
        messageX = 25;
        messageY = 270;
        // Leaves equal 25-px margins: 240 - 2 * 25 = 190 px of text width, which drawMessage wraps
        // to.
        messageWidth = 240 - (messageX << 1);
        messageHeight = 30;
    }

    /**
     * Binds the canvas, gives it an empty 7-slot Player array, and opens scene 0, which loads the
     * logos and sounds 5, 1 and 7; call it once before handleInput, update or paint.
     */
    public final void attach(GameCanvas game) {
        this.game = game;
        this.game.players = new Player[7];

        switchScene((byte) 0);
    }

    /**
     * Schedules a scene instead of switching now: update reads nextScene once the forward wipe has
     * covered the screen, calls switchScene then, and plays the same wipe in reverse to uncover
     * it. The wipe type is Util.random(5) + 1.
     */
    public final void enterRandomScene(byte scene) {
        GameCanvas.nextScene = scene;

        startTransition(Util.random(5) + 1, false);
    }

    /**
     * Moves to scene in three steps whose order matters: decide whether to free the old scene's
     * assets, decide whether the new scene needs loading, then call game.setScene. Both decisions
     * read GameCanvas.currentScene, which still names the old scene until the last step. Pairs
     * that share assets skip the work: the main menu stays loaded under settings, help, text and
     * high score pages (9, 10, 11, 13), and the board stays loaded under the pause menu and the
     * first purchase screen.
     */
    public final void switchScene(byte scene) {
        boolean releaseCurrent = true;
        boolean loadAssets = true;

        switch (GameCanvas.currentScene) {
            case 2:
                if (scene == 11 || scene == 10 || scene == 9 || scene == 13) {
                    releaseCurrent = false;
                }

                break;

            case 3:
                // Purchase type 0 is set only by the win panel of the board, so the board must
                // survive for the return; the other purchase types are opened from the pause menu
                // or shop, where the scene 8 rule has already kept it.
                if (scene == 8 || (scene == 21 && game.purchaseType == 0)) {
                    releaseCurrent = false;
                }

                break;

            case 8:
                // Leaving the pause menu for the main menu ends the stage, so the board kept since
                // scene 3 is freed here; releaseScene(8) still follows because releaseCurrent
                // stays true.
                if (scene == 2) {
                    releaseScene((byte) 3);
                }

                break;

            case 10:
                // Leaving 10, 11, 20 or 21 always releases the canvas text pages.
                game.releaseText();
                break;

            case 11:
                game.releaseText();
                break;

            case 20:
            case 21:
                game.releaseText();
                break;
        }

        if (releaseCurrent) {
            releaseScene(GameCanvas.currentScene);
        }

        // The return half of the keep rules: coming back from a scene that kept the assets must
        // not load them again, since the scene 3 load would reset score, waves and fruit to a new
        // stage.
        switch (scene) {
            case 2:
                if (GameCanvas.currentScene == 11 || GameCanvas.currentScene == 10
                        || GameCanvas.currentScene == 9 || GameCanvas.currentScene == 13) {
                    loadAssets = false;
                }

                break;

            case 3:
                // The shop is opened from the pause menu, which already kept the board, so
                // returning from it needs no reload either.
                if (GameCanvas.currentScene == 8 || GameCanvas.currentScene == 21
                        || GameCanvas.currentScene == 20) {
                    loadAssets = false;
                }

                break;

            case 10:
                // Scene 10 gets text set 1, scene 11 set 2 and scene 21 set 3; paint reads them
                // back from game.textPages.
                game.loadText((byte) 1);
                break;

            case 11:
                game.loadText((byte) 2);
                break;

            case 21:
                game.loadText((byte) 3);
                break;
        }

        // Scenes with no case in loadSceneResources, such as 1, 11, 13 and 21, still go through it
        // and only trigger System.gc.
        if (loadAssets) {
            loadSceneResources(scene);
        }

        // Must come last, because both switches above compare against the old currentScene.
        game.setScene(scene);
    }

    /**
     * Loads what paint needs for scene and resets that scene's state. It runs after releaseScene
     * has dropped the old scene's references, and System.gc runs first so that memory can be
     * collected before the new images load.
     */
    private void loadSceneResources(byte scene) {
        System.gc();

        switch (scene) {
            case 0:
                logoMain = Util.loadImage("logo/logo_m");
                Util.loadImage("logo/logo_s");
                logoCenter = Util.loadImage("logo/logo_c");
                yesNoImage = Util.loadImage("image/yesno");
                askSoundImage = Util.loadImage("image/asksound");
                scrollArrow = Util.loadImage("image/jiantou");
                game.loadSound((byte) 5);
                game.loadSound((byte) 1);
                game.loadSound((byte) 7);
                break;

            case 2:
                // Each main menu load starts on the rotating entry list, not the mode list, with
                // mode 0 chosen.
                inModeMenu = false;
                menuChoice = 0;
                coverBackground = Util.loadImage("image/cover_background");
                // gameBacks and coverWords are allocated only here, and scenes 3, 9, 11, 13 and 14
                // index into them, so the main menu has to load once before any of those.
                gameBacks = new Image[4];
                // Only the menu background slot is filled; slot 0 waits for scene 3 and all four
                // for scene 14.
                gameBacks[1] = Util.loadImage("image/gameback1");
                coverWords = new Image[7];

                for (int i = 0; i < coverWords.length; i++) {
                    coverWords[i] = Util.loadImage("image/coverword" + (i + 1));
                }

                keyImage = Util.loadImage("image/key");
                arrowImage = Util.loadImage("image/arrow");
                // In this scene tick and phase are frame counts for the pressed left and right
                // arrows, set to 3 by the arrow keys and counted down in paint.
                tick = 0;
                phase = 0;
                mode1Image = Util.loadImage("image/mode1");
                mode2Image = Util.loadImage("image/mode2");
                mode3Image = Util.loadImage("image/mode3");
                mode2LockedImage = Util.loadImage("image/mode22");
                mode3LockedImage = Util.loadImage("image/mode33");
                break;

            case 3:
                int i;

                // Splits row 0 of targetTable, 29 columns, into the four worlds: columns 0-4,
                // 5-11, 12-19 and 20-28, matching the stage counts 5, 7, 8 and 9 set below.
                // Example: world 2 stage 3 reads column 12 + 3 = 15.
                for (i = 0; i < 5; i++) {
                    this.stageTargets[0][i] = GameMidlet.data.targetTable.get(0, i);
                }

                for (i = 5; i < 12; i++) {
                    this.stageTargets[1][i - 5] = GameMidlet.data.targetTable.get(0, i);
                }

                for (i = 12; i < 20; i++) {
                    this.stageTargets[2][i - 12] = GameMidlet.data.targetTable.get(0, i);
                }

                for (i = 20; i < 29; i++) {
                    this.stageTargets[3][i - 20] = GameMidlet.data.targetTable.get(0, i);
                }

                // Staged play opens with a message; the timed modes get 900 ticks, shown as
                // countdown / 10, so their clock starts at 90.
                switch (menuChoice) {
                    case 0:
                        messageShowing = true;
                        break;

                    case 1:
                        countdown = 900;
                        break;

                    case 2:
                        countdown = 900;
                        break;
                }

                for (i = 0; i < levelsCleared.length; i++) {
                    levelsCleared[i] = false;
                }

                // Board sounds: 4 plays on each launch and item use, 6 on each cut slot, 3 on a
                // combo and 7 on cutting an action-20 fruit; releaseScene(3) frees 2, 3, 4 and 6.
                game.loadSound((byte) 2);
                game.loadSound((byte) 3);
                game.loadSound((byte) 6);
                game.loadSound((byte) 4);
                characterImage = Util.loadImage("image/MM");
                characterFrame = Util.loadImage("image/mmkuang");
                fruitImage = Util.loadImage("image/fruit");
                // worldIndex chooses the board background, so the world must be set before this
                // load; the file names count worlds from 1.
                gameBacks[0] = Util.loadImage("image/gameback" + (worldIndex + 1));
                groundTile = Util.loadImage("image/chendi");
                groundNumber = Util.loadImage("image/chendinum");
                leftMenu = Util.loadImage("image/leftmenu");
                anyKeyImage = Util.loadImage("image/anykey");
                scoreTitle = Util.loadImage("image/scoretitle");
                crazyImage = Util.loadImage("image/crazyeff");
                comboImage = Util.loadImage("image/lianji");
                comboNumber = Util.loadImage("image/lianjinum");
                targetScoreImage = Util.loadImage("image/targescore");
                currentScoreImage = Util.loadImage("image/currentscore");
                timeImage = Util.loadImage("image/time");
                levelClearImage = Util.loadImage("image/guoguan");
                gameOverImage = Util.loadImage("image/over");
                wavesImage = Util.loadImage("image/boshu");
                digitImage = Util.loadImage("image/numberOra");
                Util.loadImage("image/lianjieff");
                Util.loadImage("image/frozeneff");
                nextLevelImage = Util.loadImage("image/nextlevel");
                keyImage = Util.loadImage("image/key");
                key5Image = Util.loadImage("image/5");
                tenImage = Util.loadImage("image/10");
                daojuNumImage = Util.loadImage("image/daojunum");
                shopFrameImage = Util.loadImage("image/shopkuang");
                // key5Anim waits at (120, 312) below the message box and is painted only by
                // drawMessage.
                key5Sprite = new SpriteData("/sprite/5.sprite", key5Image);
                fruitSprite = new SpriteData("/sprite/fruit.sprite", fruitImage);
                crazySprite = new SpriteData("/sprite/crazyeff.sprite", crazyImage);
                key5Anim = new AnimSprite(key5Sprite);
                key5Anim.setAction(0);
                key5Anim.setPosition(120, 312);
                // Two effect sprites, hidden until collectFruit cuts an action-18 fruit and places
                // them at the left and right edges.
                crazyAnims = new AnimSprite[2];

                for (i = 0; i < crazyAnims.length; i++) {
                    crazyAnims[i] = new AnimSprite(crazySprite);
                    crazyAnims[i].setVisible(false);
                }

                // Hidden until an action-17 fruit is cut; paintGameBoard hides it again when
                // double scoring runs out.
                doubleScoreAnim = new AnimSprite(fruitSprite);
                doubleScoreAnim.setVisible(false);
                doubleScoreAnim.setPosition(120, 290);
                // Pools of reusable fruit: 5 top-row slots launched by spawnFruit, 6 wave-row
                // slots launched by spawnWave and 3 bottom slots launched by the item keys. Top,
                // mid, bottom is also the order of cellHit's 14 columns.
                fruitRowTop = new Fruit[5];

                for (i = 0; i < fruitRowTop.length; i++) {
                    fruitRowTop[i] = new Fruit(fruitSprite);
                }

                fruitRowBottom = new Fruit[3];

                for (i = 0; i < fruitRowBottom.length; i++) {
                    fruitRowBottom[i] = new Fruit(fruitSprite);
                }

                fruitRowMid = new Fruit[6];

                for (i = 0; i < fruitRowMid.length; i++) {
                    fruitRowMid[i] = new Fruit(fruitSprite);
                }

                cellDone = new boolean[9];

                for (i = 0; i < cellDone.length; i++) {
                    cellDone[i] = false;
                }

                // 9 cells by 14 fruit slots, one flag for each pair.
                cellHit = new boolean[9][14];
                // Everything from here returns the board to the start of a stage: no popups or
                // panels, no flash or shake, no effect timers, and spawn and wave counters at
                // zero.
                showBuyPrompt = false;
                outOfStock = false;
                levelWon = false;
                flashActive = false;
                shakeX = 0;
                shakeY = 0;
                flashPhase = 0;
                tick = 10;
                phase = 0;
                bombCount = 0;
                launchCount = 0;
                bombLimit = 0;
                waveIndex = 0;
                comboTimer = 0;
                // With spawnDelay 5 the first wave begins after a short pause without advancing
                // waveIndex. Only the 40-tick delay of resetSpawnPattern passes through 5.
                spawnDelay = 5;
                score = 0;
                doubleScoreTimer = 0;
                freezeTimer = 0;
                waveMode = false;
                idleTimer = 0;
                // The buy prompt first appears after idleLimit play ticks; update draws a fresh
                // limit each time it shows.
                idleLimit = Util.random(300) + 500;
                // 5, 7, 8 and 9 stages per world, the same counts as the targetTable column ranges
                // above and the level grid in paint.
                switch (worldIndex) {
                    case 0:
                        stageCount = 5;
                        break;

                    case 1:
                        stageCount = 7;
                        break;

                    case 2:
                        stageCount = 8;
                        break;

                    case 3:
                        stageCount = 9;
                        break;
                }

                baseWaveCount = 10;
                // The stage picked on the level grid becomes the first stage; later stages follow
                // in handleBoardKey without reloading.
                stageIndex = selectedCell;
                // The first wave of each stage needs 5 normal launches; resetSpawnPattern adds one
                // per wave.
                spawnQuota = 5;
                // Example: stage 3 gets 10 + 3 * 2 = 16 waves.
                waveCount = baseWaveCount + stageIndex * waveCountStep;

                // When staged play shows its opening message, only world 0 stage 0 uses the
                // greeting in messages[2]; every other stage gets the target sentence.
                if (worldIndex == 0 && selectedCell == 0) {
                    messageIndex = 5;
                } else {
                    messageIndex = 0;
                }

                break;

            case 8:
                // Each pause menu load starts on the list, not the return-to-menu question.
                confirmingMainMenu = false;
                menuItems = new Image[6];

                for (i = 0; i < menuItems.length; i++) {
                    menuItems[i] = Util.loadImage("image/menu" + i);
                }

                menuArrow = Util.loadImage("image/menuarrow");
                break;

            case 9:
                // Settings can be opened from the pause menu, after the main menu's images were
                // released, so these two entries are reloaded only when missing. From the main menu
                // they are still alive.
                if (gameBacks[1] == null) {
                    gameBacks[1] = Util.loadImage("image/gameback1");
                }

                if (coverWords[2] == null) {
                    coverWords[2] = Util.loadImage("image/coverword3");
                }

                // The soft-key label for toggling sound.
                changeImage = Util.loadImage("image/change");
                break;

            case 10:
                // Help always opens on its first page.
                teachPage = 0;
                teachImage = Util.loadImage("image/teach");
                itemIntroImage = Util.loadImage("image/daojujieshao");

                // Opened from the pause menu, the menu's arrow image has been released, so it is
                // loaded again here.
                if (arrowImage == null) {
                    arrowImage = Util.loadImage("image/arrow");
                }

                break;

            case 12:
                loadingBarImage = Util.loadImage("image/loadingtiao");
                loadingWordImage = Util.loadImage("image/loadingword");
                loadBombImage = Util.loadImage("image/loadbomb");
                // The sprite data shares loadBombImage; update switches the animation to action 1
                // at loading frame 10.
                loadBombSprite = new SpriteData("/sprite/loadbomb.sprite",
                        loadBombImage);
                loadBombAnim = new AnimSprite(loadBombSprite);
                loadBombAnim.setAction(0);
                loadBombAnim.setPosition(120, 161);
                break;

            case 14:
                // All four world backgrounds are loaded so paint can show gameBacks[worldIndex] as
                // keys 7 and 9 change the world.
                for (i = 0; i < gameBacks.length; i++) {
                    gameBacks[i] = Util.loadImage("image/gameback" + (i + 1));
                }

                keyImage = Util.loadImage("image/key");
                arrowImage = Util.loadImage("image/arrow");
                lockImage = Util.loadImage("image/lock");
                guanWordImage = Util.loadImage("image/guanword");
                numberYellowImage = Util.loadImage("image/numberyellow");
                numberWhiteImage = Util.loadImage("image/numberwhite");
                keys79Image = Util.loadImage("image/79");
                selectFrameImage = Util.loadImage("image/selectkuang");

                // Every level starts locked before the records are read.
                for (i = 0; i < levelUnlocked.length; i++) {
                    for (int j = 0; j < this.levelUnlocked[i].length; j++) {
                        this.levelUnlocked[i][j] = false;
                    }
                }

                // Stage 0 of world 0 is always open; the two loadRecord calls run after this
                // reset, so whatever they write into these arrays replaces it.
                this.levelUnlocked[0][0] = true;
                game.loadRecord((byte) 1);
                game.loadRecord((byte) 3);
                unlockShown = new boolean[4];

                // A world's unlock message counts as shown once the world is cleared. Entry 3
                // follows modeUnlocked[0].
                for (i = 0; i < 3; i++) {
                    unlockShown[i] = levelsCleared[i];
                }

                unlockShown[3] = modeUnlocked[0];
                break;

            case 15:
                teachImage = Util.loadImage("image/teach");
                goImage = Util.loadImage("image/GO");
                break;

            case 16:
                copyrightImage = Util.loadImage("image/copyright18");
                break;

            case 20:
                shopImage = Util.loadImage("image/shop");
                daojuImage = Util.loadImage("image/daoju");
                daojuCraImage = Util.loadImage("image/daojucra");
                daojuFroImage = Util.loadImage("image/daojufro");
                daojuDoubleImage = Util.loadImage("image/daojudouble");
                shopArrowImage = Util.loadImage("image/jiantoushop");
                break;
        }
    }

    /**
     * Frees what loadSceneResources created for scene by dropping the references, then asks for a
     * collection. For the board it also releases its four sounds and zeroes every stage counter.
     */
    private void releaseScene(byte scene) {
        switch (scene) {
            case 0:
                logoMain = null;
                logoCenter = null;
                yesNoImage = null;
                askSoundImage = null;
                break;

            case 3:
                game.releaseSound((byte) 2);
                game.releaseSound((byte) 3);
                game.releaseSound((byte) 6);
                game.releaseSound((byte) 4);
                characterImage = null;
                characterFrame = null;
                tenImage = null;

                int i;

                // The top and mid pools keep their arrays but lose each Fruit, and the bottom pool
                // loses its array; the next scene 3 load builds all three again.
                for (i = 0; i < this.fruitRowTop.length; i++) {
                    this.fruitRowTop[i].sprite = null;
                }

                for (i = 0; i < this.fruitRowMid.length; i++) {
                    this.fruitRowMid[i].sprite = null;
                }

                this.doubleScoreAnim = null;
                this.fruitRowBottom = null;

                for (i = 0; i < this.fruitRowTop.length; i++) {
                    this.fruitRowTop[i] = null;
                }

                for (i = 0; i < this.fruitRowMid.length; i++) {
                    this.fruitRowMid[i] = null;
                }

                this.crazyAnims = null;
                this.fruitSprite = null;
                this.crazySprite = null;
                this.fruitImage = null;
                // Only the board's background slot is freed; slot 1 belongs to the menu.
                this.gameBacks[0] = null;
                this.groundTile = null;
                this.groundNumber = null;
                this.leftMenu = null;
                this.scoreTitle = null;
                this.crazyImage = null;
                this.comboImage = null;
                this.comboNumber = null;
                this.targetScoreImage = null;
                this.wavesImage = null;
                this.currentScoreImage = null;
                this.timeImage = null;
                this.levelClearImage = null;
                this.gameOverImage = null;
                this.digitImage = null;
                this.nextLevelImage = null;
                this.keyImage = null;
                this.daojuNumImage = null;
                this.shopFrameImage = null;
                this.cellDone = new boolean[9];

                for (i = 0; i < this.cellDone.length; i++) {
                    this.cellDone[i] = false;
                }

                levelWon = false;
                flashActive = false;
                shakeX = 0;
                shakeY = 0;
                phase = 0;
                tick = 0;
                bombCount = 0;
                launchCount = 0;
                // worldIndex returns to 0, so the level grid opens on the first world whenever the
                // board has been released.
                worldIndex = 0;
                waveIndex = 0;
                // baseWaveCount is static, so this reset is shared with every instance.
                baseWaveCount = 0;
                stageCount = 0;
                spawnQuota = 0;
                waveCount = 0;
                bombLimit = 0;
                comboTimer = 0;
                break;

            case 2:
                coverBackground = null;
                // coverWords keeps its 7 slots and only drops the images, so scene 9 can test
                // single entries for null.
                gameBacks[1] = null;

                for (i = 0; i < this.coverWords.length; i++) {
                    this.coverWords[i] = null;
                }

                this.arrowImage = null;
                this.mode1Image = null;
                this.mode2Image = null;
                this.mode3Image = null;
                this.mode2LockedImage = null;
                this.mode3LockedImage = null;
                break;

            case 8:
                // gameBacks[1] may have been loaded again by settings opened from this menu.
                if (gameBacks[1] != null) {
                    gameBacks[1] = null;
                }

                if (coverWords[1] != null) {
                    coverWords[1] = null;
                }

                if (coverWords[3] != null) {
                    coverWords[3] = null;
                }

                for (i = 0; i < menuItems.length; i++) {
                    menuItems[i] = null;
                }

                menuArrow = null;
                break;

            case 9:
                changeImage = null;
                break;

            case 10:
                teachImage = null;
                itemIntroImage = null;
                break;

            // doubleScoreAnim and fruitSprite are dropped here too. When switching 12 to 3, the
            // release runs first and scene 3's load recreates them.
            case 12:
                doubleScoreAnim = null;
                fruitSprite = null;
                loadBombAnim = null;
                loadBombSprite = null;
                loadBombImage = null;
                loadingBarImage = null;
                loadingWordImage = null;
                break;

            case 14:
                for (i = 0; i < gameBacks.length; i++) {
                    gameBacks[i] = null;
                }

                keyImage = null;
                arrowImage = null;
                lockImage = null;
                guanWordImage = null;
                numberYellowImage = null;
                numberWhiteImage = null;
                keys79Image = null;
                selectFrameImage = null;
                break;

            case 15:
                teachImage = null;
                goImage = null;
                break;

            case 16:
                copyrightImage = null;
                break;

            case 20:
                shopImage = null;
                daojuImage = null;
                daojuCraImage = null;
                daojuFroImage = null;
                daojuDoubleImage = null;
                shopArrowImage = null;
                break;
        }

        // Runs after every release, including scenes with no case.
        System.gc();
    }

    /**
     * Draws the running wipe in black over the finished frame, from transitionTick and the sizes
     * set by startTransition. Forward wipes grow from nothing until the screen is black; reverse
     * wipes start black and shrink, uncovering the scene underneath. update adds one to
     * transitionTick per call and ends or reverses the wipe once it passes transitionSteps.
     */
    private void paintTransition() {
        if (!transitionActive) {
            return;
        }

        switch (transitionType) {
            case 1:
                int bands;
                int size;
                // Reverse shrinks each band from the full 16 px: tick 3 leaves 16 - 3 * 2 = 10 px.
                if (transitionReverse) {
                    size = cellHeight - this.transitionTick * this.stepY;
                } else {
                    size = this.transitionTick * this.stepY;
                }

                // 320 / 16 = 20 bands, all growing together and full at tick 8.
                bands = 320 / this.cellHeight;

                for (int i = 0; i < bands; i++) {
                    Draw.fillRect(graphics, 0, i * this.cellHeight, 240, size, 0);
                }

                break;

            // Type 1 turned sideways: 240 / 16 = 15 vertical strips growing 2 px per tick.
            case 2:
                if (transitionReverse) {
                    size = this.cellWidth - this.transitionTick * this.stepX;
                } else {
                    size = this.transitionTick * this.stepX;
                }

                bands = 240 / this.cellWidth;

                for (int i = 0; i < bands; i++) {
                    Draw.fillRect(graphics, i * this.cellWidth, 0, size, 320, 0);
                }

                break;

            case 3:
                int firstSize;
                int centre;
                // Reverse: band i is centred at 16 + 32 * i and starts 32 + 8 * i px tall, so the
                // top band clears first; at tick 13 the bottom band (i = 9) reaches 32 - 104 + 72
                // = 0.
                if (transitionReverse) {
                    firstSize = this.cellHeight - this.transitionTick * this.stepY;
                    centre = this.cellHeight >> 1;
                    bands = 320 / this.cellHeight;

                    for (int i = 0; i < bands; i++) {
                        size = firstSize + i * this.stepY;
                        Draw.fillRect(graphics, 0, centre + i * this.cellHeight - size / 2,
                            240, size, 0);
                    }
                } else {
                    // Forward: the bottom band is centred at y 304 and the wipe climbs upward.
                    // size is zero or negative for bands that haven't started yet. At tick 13 the
                    // top band (i = 9) reaches 104 - 72 = 32 and the screen is covered.
                    firstSize = this.transitionTick * this.stepY;
                    centre = 320 - (this.cellHeight >> 1);
                    bands = 320 / this.cellHeight;

                    for (int i = 0; i < bands; i++) {
                        size = firstSize - i * this.stepY;
                        Draw.fillRect(graphics, 0, centre - i * this.cellHeight - (size / 2),
                            240, size, 0);
                    }
                }

                break;

            case 4:
                // 竖条按列错开展开
                if (transitionReverse) {
                    // Reverse: column i is centred at 15 + 30 * i with width 30 - 6 * tick + 6 *
                    // i, so the left column clears first and column 7 reaches 0 at tick 12.
                    firstSize = this.cellWidth - this.transitionTick * this.stepX;
                    centre = this.cellWidth >> 1;
                    bands = 240 / this.cellWidth;

                    for (int i = 0; i < bands; i++) {
                        size = firstSize + i * this.stepX;
                        Draw.fillRect(graphics, centre + i * this.cellWidth - size / 2, 0, size,
                            320, 0);
                    }
                } else {
                    // Forward: column i is centred at 225 - 30 * i and starts 6 * i px behind; the
                    // leftmost column (i = 7) reaches 72 - 42 = 30 px at tick 12, which covers the
                    // screen.
                    firstSize = this.transitionTick * this.stepX;
                    centre = 240 - (this.cellWidth >> 1);
                    bands = 240 / this.cellWidth;

                    for (int i = 0; i < bands; i++) {
                        size = firstSize - i * this.stepX;
                        Draw.fillRect(graphics, centre - i * this.cellWidth - size / 2, 0, size,
                            320, 0);
                    }
                }

                break;

            case 5:
                // 井字形展开
                int columnWidth;
                int rowHeight;
                // Grows lines on the cell borders, 3 px per tick across and 4 px down, so they
                // reach the 24 by 32 cell size at tick 8 and the screen stays black through tick
                // 10.
                if (transitionReverse) {
                    columnWidth = this.cellWidth - this.transitionTick * this.stepX;
                    rowHeight = this.cellHeight - this.transitionTick * this.stepY;
                } else {
                    columnWidth = this.transitionTick * this.stepX;
                    rowHeight = this.transitionTick * this.stepY;
                }

                // 竖条
                bands = 240 / this.cellWidth;

                for (int i = 0; i < bands + 1; i++) {
                    // Each line is centred on its border less 1 px, spreading half its width to
                    // each side; bands + 1 lines include the borders at 240 and 320.
                    Draw.fillRect(graphics, i * this.cellWidth - 1 - columnWidth / 2, 0,
                        columnWidth, 320, 0);
                }

                // 横条
                bands = 320 / this.cellHeight;

                for (int i = 0; i < bands + 1; i++) {
                    Draw.fillRect(graphics, 0, i * this.cellHeight - 1 - rowHeight / 2, 240,
                        rowHeight, 0);
                }

                break;

            // Fades by 255 / 15 = 17 per tick: forward tick 5 gives 85, reverse tick 5 gives (15 -
            // 5) * 17 = 170. The clamps matter on the extra tick update allows past
            // transitionSteps, where forward gives 272 and reverse -17.
            case 6:
                int alpha;
                if (transitionReverse) {
                    alpha = (this.transitionSteps - this.transitionTick)
                             * (255 / this.transitionSteps);
                } else {
                    alpha = this.transitionTick * (255 / this.transitionSteps);
                }

                if (alpha < 0) {
                    alpha = 0;
                }

                if (alpha > 255) {
                    alpha = 255;
                }

                Draw.fillTranslucent(graphics, 0, 0, 240, 320, alpha << 24, 0);
        }
    }

    // 游戏主画面
    private void paintGameBoard() {  // 绘制游戏画面的函数
        // Draws the board from back to front: background, the nine cells, effect timers, score and
        // item counters, effect sprites, wave counter, fruit, combo, soft-key label, flash, result
        // panels, the bottom item legend, popups and the message box. Most layers are moved by
        // shakeX and shakeY. It also changes state: it ends expired freeze and double-score
        // effects, refreshes levelTarget, counts comboTimer down and sets the shake offsets from
        // flashPhase.
        Draw.drawImage(graphics, gameBacks[0], 120 + shakeX, 160 + this.shakeY // 游戏背景
                , Graphics.HCENTER | Graphics.VCENTER);
        // Cell i uses the left half of groundTile and the first row of groundNumber, a strip of
        // 28-px squares where cell i starts at x i * 28.
        for (int i = 0; i < this.cellPositions.length; i++) {
            // 绘制每个单元格
            Draw.drawRegion(graphics, groundTile, cellPositions[i][0] + shakeX, // 绘制草地
                cellPositions[i][1] + shakeY, 0, 0, // 坐标 起始点
                groundTile.getWidth() >> 1, groundTile.getHeight(),
                20);
            // 绘制地面编号
            Draw.drawRegion(graphics, groundNumber, cellPositions[i][0] + 40 + shakeX, // 绘制数字
                cellPositions[i][1] + 45 + shakeY, i * 28, 0, 28, 28,
                3);
            // 绘制完成的单元格
            if (this.cellDone[i]) { // 如果单元格完成
                // 绘制完成的地面
                Draw.drawRegion(graphics, groundTile, cellPositions[i][0] + shakeX,
                    cellPositions[i][1] + shakeY, 80, 0,
                    groundTile.getWidth() >> 1, groundTile.getHeight(),
                    20);
                // 绘制完成的编号
                Draw.drawRegion(graphics, groundNumber, cellPositions[i][0] + 40 + shakeX,
                    cellPositions[i][1] + 45 + shakeY, i * 28, 28, 28, 28,
                    3);
            }
        }

        // Timer expiry is applied here, in paint. timeFrozen clears, and doubleScoreAnim hides, on
        // the first painted frame after freezeTimer or doubleScoreTimer has reached 0 in update.
        if (!this.levelLost && !this.levelWon) { // 游戏逻辑处理
            // While freezeTimer runs, a black box with a white border holds the label left of
            // centre at the bottom; its size follows the label's stringWidth and the font's line
            // height.
            if (this.timeFrozen) {
                if (this.freezeTimer > 0) {
                    String s = "冻结时间";
                    Draw.fillRect(graphics, 120 - FontInfo.font.stringWidth(s) - 9,
                        320 - FontInfo.lineHeight - 5 - 4,
                        FontInfo.font.stringWidth(s) + 8, FontInfo.lineHeight + 8, 0);
                    Draw.drawRect(graphics, 120 - FontInfo.font.stringWidth(s) - 7,
                        320 - FontInfo.lineHeight - 5 - 2,
                        FontInfo.font.stringWidth(s) + 4, FontInfo.lineHeight + 4, 0xffffff);
                    Draw.drawString(graphics, s, 120 - FontInfo.font.stringWidth(s) - 5,
                        320 - FontInfo.lineHeight - 5, 0xffffff, 20);
                } else {
                    this.timeFrozen = false;
                    this.freezeTimer = 0;
                }
            }
            // The screen is dimmed for as long as double scoring (doubleScoreTimer) lasts.
            if (this.doubleScoreTimer > 0) {
                Draw.fillTranslucent(graphics, 0, 0, 240, 320, 0, 85);
            } else {
                this.doubleScoreAnim.setVisible(false);
                this.doubleScoreTimer = 0;
            }

            // Refreshed from the table on each painted frame of play and kept while a result panel
            // is up; the win panel and the opening message read it.
            this.levelTarget = this.stageTargets[this.worldIndex][this.stageIndex];
        }

        // 其他UI
        Draw.drawImage(graphics, this.scoreTitle, 5 + this.shakeX, 13 + this.shakeY, // 画左上角积分标志
            6);
        Draw.drawNumber(graphics, this.digitImage, this.score, 25 + this.shakeX,      // 画当前积分
            13 + this.shakeY, 12, 12, 0, false, 6);

        // Staged play shows the stage target; the timed modes show countdown / 10, so 455 ticks
        // left shows 45.
        if (menuChoice == 0) {
            Draw.drawImage(graphics, this.targetScoreImage, 90 + this.shakeX,        // 画目标积分标志
                13 + this.shakeY, 3);
            Draw.drawNumber(graphics, this.digitImage, this.levelTarget,              // 画目标积分
                130 + this.shakeX, 13 + this.shakeY, 12, 12, 0, false,
                6);
        } else {
            Draw.drawImage(graphics, this.timeImage, 110 + this.shakeX,              // 画时间标志
                13 + this.shakeY, 3);
            Draw.drawNumber(graphics, this.digitImage, this.countdown / 10,           // 画剩余时间
                130 + this.shakeX, 13 + this.shakeY, 12, 12, 0, false,
                6);
        }

        // 绘制道具数量框
        Draw.drawRegion(graphics, this.shopFrameImage, 240 - this.shopFrameImage.getWidth(),
            this.shopFrameImage.getHeight(), this.shopFrameImage.getWidth() / 3, 0,
            this.shopFrameImage.getWidth() / 3, this.shopFrameImage.getHeight(), 36);

        // The three item slots in the top-right corner are thirds of shopFrameImage, each W / 3
        // wide where W is its width: the middle third at x 240 - W, the first third at 240 - 2W /
        // 3 and the last at 240 - W / 3, all with their bottom edge at the image height so they
        // touch the top of the screen.
        Draw.drawRegion(graphics, this.shopFrameImage, 240 - (this.shopFrameImage.getWidth() / 3 << 1),
            this.shopFrameImage.getHeight(), 0, 0,
            this.shopFrameImage.getWidth() / 3, this.shopFrameImage.getHeight(), 36);

        Draw.drawRegion(graphics, this.shopFrameImage, 240 - this.shopFrameImage.getWidth() / 3,
            this.shopFrameImage.getHeight(), this.shopFrameImage.getWidth() / 3 << 1, 0,

            this.shopFrameImage.getWidth() / 3, this.shopFrameImage.getHeight(),
            36);

        // 绘制道具数量
        Draw.drawNumber(graphics, this.daojuNumImage, this.game.itemCounts[0], 240 - this.shopFrameImage.getWidth() + 10,
                this.shopFrameImage.getHeight() - 2, this.daojuNumImage.getWidth() / 12,
                this.daojuNumImage.getHeight(), 0, false, 36);

        // daojuNumImage is a 12-cell strip. itemCounts 0, 1 and 2 fill the slots left to right and
        // are spent by the keys '*', '0' and '#' in handleBoardKey.
        Draw.drawNumber(graphics, this.daojuNumImage, this.game.itemCounts[1],
                240 - (this.shopFrameImage.getWidth() / 3 << 1) + 10,
                this.shopFrameImage.getHeight() - 2,
                this.daojuNumImage.getWidth() / 12,
                this.daojuNumImage.getHeight(), 0, false, 36);

        Draw.drawNumber(graphics, this.daojuNumImage, this.game.itemCounts[2],
                240 - this.shopFrameImage.getWidth() / 3 + 10,
                this.shopFrameImage.getHeight() - 2,
                this.daojuNumImage.getWidth() / 12,
                this.daojuNumImage.getHeight(), 0, false, 36);



        // 绘制道具特效
        if (this.doubleScoreAnim.isVisible()) {
            this.doubleScoreAnim.paint(graphics);
            this.doubleScoreAnim.setOffset(shakeX, shakeY);
        }
        // The wave-mode effect sprites are painted while visible; spawnWave hides them after its
        // 30th launch.
        for (int i = 0; i < crazyAnims.length; i++) {
            if (crazyAnims[i].isVisible()) {
                crazyAnims[i].paint(graphics);
            }
        }

        // 绘制波数
        if (!this.levelWon) {
            // Mode 0 shows the wave counter as current/waveCount. waveIndex counts from 0,
            // hence the +1.
            if (this.menuChoice == 0) {
                Draw.drawImage(graphics, this.wavesImage, 160 + this.shakeX,
                    305 + this.shakeY, 3);
                Draw.drawNumber(graphics, this.digitImage,
                    this.waveIndex + 1, 202 + shakeX, 305 + shakeY,
                    12, 12, 0, false, 10);
                Draw.drawRegion(graphics, this.digitImage, 205 + shakeX, // “/”符号
                    305 + this.shakeY, 120, 0, 12, 12, 3);
                Draw.drawNumber(graphics, this.digitImage, this.waveCount,
                    208 + shakeX, 305 + shakeY, 12, 12,
                    0, false, 6);
            } else {
                Draw.drawImage(graphics, this.wavesImage, 185 + this.shakeX,
                    305 + this.shakeY, 3);
                Draw.drawNumber(graphics, this.digitImage, this.waveIndex + 1,
                    217 + shakeX, 305 + shakeY, 12, 12, 0, false,
                    3);
            }
        }



        // 绘制水果
        for (int i = 0; i < fruitRowBottom.length; i++) {
            // Bottom item fruit are painted first, under the top row and the wave row.
            fruitRowBottom[i].sprite.paint(graphics);
        }

        for (int i = 0; i < fruitRowTop.length; i++) {
            this.fruitRowTop[i].sprite.paint(graphics);
            fruitRowTop[i].sprite.setOffset(shakeX, shakeY);
        }

        for (int i = 0; i < fruitRowMid.length; i++) {
            this.fruitRowMid[i].sprite.paint(graphics);
            fruitRowMid[i].sprite.setOffset(shakeX, shakeY);
        }

        // 绘制连击
        if (this.comboCount > comboMin && this.comboTimer > 0) {
            this.comboTimer--;
            Draw.drawImage(graphics, this.comboImage,
                240 + this.shakeX >> 1, 320 + this.shakeY >> 1,
                3);
            Draw.drawNumber(graphics, this.comboNumber, this.comboCount,
                240 + this.shakeX >> 1, 320 + this.shakeY >> 1, 25, 24, 0,
                false, 10);
            // The second count is drawn 20 px right and down of centre: (240 + shakeX + 40) >> 1 =
            // 140 + shakeX / 2.
            Draw.drawNumber(graphics, this.comboNumber, this.comboCount,
                240 + (this.shakeX + 40) >> 1, 320 + (this.shakeY + 40) >> 1,
                25, 24, 0, true, 3);
        }

        // The left soft-key label shows only during play, since the result panels use the soft
        // keys for their own choices.
        if (!this.levelWon && !this.levelLost) {
            Draw.drawImage(graphics, this.leftMenu, 5 + shakeX, 317 + shakeY,
                Graphics.BOTTOM | Graphics.LEFT);
        }

        if (flashActive) {// 绘制闪白和颤抖
            switch (flashPhase) {
                case 0:
                    // Phase 0 fades to white: before frame 7 the level is 155 + 16 * frame, 155 at
                    // frame 0 and 251 at frame 6, then full white; update counts game.frame during
                    // the flash.
                    if (game.frame > 6) {
                        Draw.fillTranslucent(graphics, 0, 0, 240, 320, 0xffffff, 0xffffff);
                    } else {
                        Draw.fillTranslucent(graphics, 0, 0, 240, 320, 0xffffff, 155 + 16 * game.frame);
                    }
                    // tenImage appears only in mode 2, the mode where collectFruit takes 10 points
                    // for cutting an action-20 fruit.
                    if (menuChoice == 2) {
                        Draw.drawImage(graphics, tenImage, 120, 160, 3);
                    }
                    break;
                case 1:
                    // update alternates phases 1 and 2 each frame, so the board jumps between +2
                    // and -2 px in both axes; update zeroes the offsets when the flash ends.
                    shakeX = 2;
                    shakeY = 2;
                    break;
                case 2:
                    shakeX = -2;
                    shakeY = -2;
                    break;
            }
        }

        // 绘制胜利结算
        if (this.levelWon) {
            // The win panel lists the stage target and the score reached, with the next-stage
            // label at the bottom left and the lower half of keyImage at the bottom right, over
            // the -6 and -7 soft keys handleBoardKey reads.
            Draw.fillTranslucent(graphics, 50, 80, 140, 160, 0, 136);
            Draw.drawRect(graphics, 52, 82, 136, 156, 0xffffff);
            Draw.drawImage(graphics, this.levelClearImage, 120, 120, 3);
            Draw.drawImage(graphics, this.targetScoreImage, 95, 162, 3);
            Draw.drawImage(graphics, this.currentScoreImage, 95, 192, 3);
            Draw.drawNumber(graphics, this.digitImage, this.levelTarget, 150, 162, 12, 12,
                0, false, 3);
            Draw.drawNumber(graphics, this.digitImage, this.score, 150, 192, 12, 12, 0,
                false, 3);
            Draw.drawImage(graphics, this.nextLevelImage, 5, 315, 36);
            Draw.drawRegion(graphics, this.keyImage, 235, 315, 0, (this.keyImage.getHeight() >> 1),
                this.keyImage.getWidth(), (this.keyImage.getHeight() >> 1), 40);

            // 绘制失败结算
        } else if (this.levelLost) {
            Draw.fillTranslucent(graphics, 50, 80, 140, 160, 0, 136);
            Draw.drawRect(graphics, 52, 82, 136, 156, 0xffffff);
            Draw.drawImage(graphics, this.gameOverImage, 120, 120, 3);
            Draw.drawImage(graphics, this.currentScoreImage, 95, 170, 3);
            Draw.drawNumber(graphics, this.digitImage, this.score, 150, 170, 12, 12, 0,
                    false, 3);
            // The press-any-key image is hidden when game.frame % 5 is 1, one frame in five;
            // update cycles game.frame through 0 to 100 while this panel shows.
            if (game.frame % 5 != 1) {
                Draw.drawImage(graphics, anyKeyImage, 120, 270,
                        3);
            }
        }

        // A second copy of the three item slots along the bottom edge at x 59, 83 and 107 carries
        // cells 10, 0 and 11 of daojuNumImage, in the same left-to-right order as the item counts
        // at the top.
        Draw.drawRegion(graphics, shopFrameImage,
            59, 320,
            shopFrameImage.getWidth() / 3, 0,
            shopFrameImage.getWidth() / 3, shopFrameImage.getHeight(),
            36);

        Draw.drawRegion(graphics, shopFrameImage,
            83, 320,
            0, 0,
            shopFrameImage.getWidth() / 3, shopFrameImage.getHeight(),
            36);

        Draw.drawRegion(graphics, shopFrameImage,
            107, 320,
            shopFrameImage.getWidth() / 3 << 1, 0,
            shopFrameImage.getWidth() / 3, shopFrameImage.getHeight(),
            36);

        Draw.drawRegion(graphics, this.daojuNumImage, 74, 315, this.daojuNumImage.getWidth() / 12 * 10, 0,
                this.daojuNumImage.getWidth() / 12,
                this.daojuNumImage.getHeight(),
                36);

        Draw.drawRegion(graphics, this.daojuNumImage, 98, 315, 0, 0,
                this.daojuNumImage.getWidth() / 12,
                this.daojuNumImage.getHeight(),
                36);

        Draw.drawRegion(graphics, this.daojuNumImage, 122, 315, this.daojuNumImage.getWidth() / 12 * 11, 0,
                this.daojuNumImage.getWidth() / 12,
                this.daojuNumImage.getHeight(),
                36);

        // Raised when an item key is pressed with a zero count; -6 or -5 clears it in
        // handleBoardKey.
        if (this.outOfStock) {
            Draw.fillRect(graphics, 60, 160 - FontInfo.lineHeight - 5, 120, (FontInfo.lineHeight << 1) + 15, 0);
            Draw.drawRect(graphics, 60, 160 - FontInfo.lineHeight - 5, 120, (FontInfo.lineHeight << 1) + 15, 0xffffff);
            Draw.drawString(graphics, "数量不足", 120, 160 - FontInfo.lineHeight, 0xffffff,
                Graphics.TOP | Graphics.HCENTER);
            Draw.drawString(graphics, "请去商店购买", 120, 165, 0xffffff,
                Graphics.TOP | Graphics.HCENTER);
        }

        // 空闲时的购买提示
        if (this.showBuyPrompt) {
            // Reuses the message frame and character with a blank line, then writes its own two
            // lines from the box's corner.
            drawMessage("                       ");
            Draw.drawString(graphics, "您可以通过购买超值大礼包来更", messageX, messageY, 0,
                    20);
            Draw.drawString(graphics, "轻松的过关，让游戏更有乐趣", messageX, messageY + 15,
                    0, 20);
        }

        // 提示信息
        if (!this.messageShowing) {
            return;
        }
        // 0 is the target sentence built around levelTarget, 5 the first-stage greeting, and 1 to
        // 3 the unlock notes set by handleBoardKey for worlds 0 to 2.
        if (this.messageIndex == 0) {
            drawMessage(this.messages[0] + this.levelTarget + this.messages[1]);
        } else if (this.messageIndex == 1) {
            drawMessage(this.messages[3]);
        } else if (this.messageIndex == 2) {
            drawMessage(this.messages[4]);
        } else if (this.messageIndex == 3) {
            drawMessage(this.messages[5] + this.messages[7]);
        } else if (this.messageIndex == 4) {
            drawMessage(this.messages[6]);
        } else if (this.messageIndex == 5) {
            drawMessage(this.messages[2]);
        }
    }
    // 游戏主画面到此为止

    // 文本页面（可翻页、滚动）
    private void paintTextPages() {

        // Draws page game.pageIndex of game.textPages inside the canvas clip box, moved up by
        // listOffset pixels, with up and down arrows shown only when there is more text above or
        // below. The clip is restored to the whole screen before the soft-key image is drawn.
        Draw.drawImage(graphics, gameBacks[1], 120, 160,
            Graphics.HCENTER | Graphics.VCENTER);
        Draw.drawImage(graphics, this.coverWords[5], 120, 40,
            Graphics.TOP | Graphics.HCENTER);

        Draw.fillTranslucent(graphics, 50, 80, 140, 160, 0, 136);
        Draw.drawRect(graphics, 52, 82, 136, 156, 0xffffff);

        // The arrows move 2 px on one frame in five; update adds 1 to game.frame on each tick in
        // scene 11.
        int bob = game.frame % 5 == 0 ? 2 : 0;
        if (listOffset != 0) {
            Draw.drawImageTransformed(graphics, scrollArrow, 90, 275 - bob,
                (byte) 5, 24);
        }

        // The down arrow's limit is the text height less the box height: 20 lines of 16 px in a
        // 160-px box allow listOffset up to 320 - 160 = 160.
        if (listOffset < game.textPages[game.pageIndex].length * FontInfo.lineHeight - game.clipHeight) {
            Draw.drawImageTransformed(graphics, scrollArrow, 160, 275 + bob,
                (byte) 7, 24);
        }

        graphics.setClip(game.clipX, game.clipY, game.clipWidth, game.clipHeight);
        // A line is skipped if its top lies above the box or its bottom would pass the box's lower
        // edge, so only whole lines are drawn.
        for (int i = 0; i < game.textPages[game.pageIndex].length; i++) {
            int y = game.textY + FontInfo.lineHeight * i - listOffset;
            if (y < game.clipY || y > game.clipY + game.clipHeight - FontInfo.lineHeight) {
                continue;
            }
            Draw.drawOutlinedString(graphics, game.textPages[game.pageIndex][i], game.textX, y,
                0xFFFFFF, 0, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        Draw.drawRegion(graphics, keyImage, 235, 315, 0, (keyImage.getHeight() >> 1),
            keyImage.getWidth(), (keyImage.getHeight() >> 1), 40);
    }

    /**
     * Starts a wipe of the given type at tick 0 and sets its length and band sizes;
     * paintTransition draws it and update advances it. Types 1 to 5 are black band wipes and 6 is
     * a fade. Fields a type doesn't use keep their last values until update zeroes them at the end
     * of a reverse wipe. With reverse true the screen starts covered, which is how callers fade in
     * a scene they have just switched to.
     */
    private void startTransition(int type, boolean reverse) {
        this.transitionType = (byte) type;
        this.transitionReverse = reverse;
        this.transitionActive = true;
        this.transitionTick = 0;

        switch (type) {
            case 1:
                // 8 ticks of 2 px fill each 16-px band.
                this.transitionSteps = 8;
                this.cellHeight = 16;
                this.stepY = 2;
                this.cellPhase = 0;
                break;

            case 2:
                this.transitionSteps = 8;
                this.cellWidth = 16;
                this.stepX = 2;
                this.cellPhase = 0;
                break;

            case 3:
                // 32-px bands growing 8 px a tick; 13 steps let the last of 10 bands, starting 9
                // ticks late, reach full height.
                this.transitionSteps = 13;
                this.cellHeight = 32;
                this.stepY = 8;
                this.cellPhase = 0;
                break;

            case 4:
                // 竖条展开
                this.transitionSteps = 12;
                // 30-px columns growing 6 px a tick; column 7 starts 7 ticks late and is full at 7
                // + 5 = 12.
                this.cellWidth = 30;
                this.stepX = 6;
                this.cellPhase = 0;
                break;

            case 5:
                // 井字形展开
                this.transitionSteps = 10;
                // 24 by 32 cells with lines growing 3 and 4 px a tick, meeting at tick 8 of 10.
                this.cellWidth = 24;
                this.stepX = 3;
                this.cellHeight = 32;
                this.stepY = 4;
                this.cellPhase = 0;
                break;

            case 6:
                // 15 steps of 255 / 15 = 17 alpha each.
                this.transitionSteps = 15;
                this.cellPhase = 0;
        }
    }

    /**
     * Draws one frame: clears to black, shows only the resume prompt while pausedForKeys,
     * otherwise draws GameCanvas.currentScene and then the wipe. Some branches also change state:
     * scene 2 counts down its arrow timers, and scenes 3 and 8 run paintGameBoard's timer and
     * combo updates.
     */
    public final void paint(Graphics g) {
        this.graphics = g;

        // Every text width below is measured with FontInfo.font, so the graphics font is set to it
        // whenever it differs.
        if (this.graphics.getFont() != FontInfo.font) {
            this.graphics.setFont(FontInfo.font);
        }

        Draw.fillRect(this.graphics, 0, 0, 240, 320, 0);

        // handleInput clears this on any tap or on -6, -5 or the 5 key; update does nothing
        // meanwhile, and the wipe isn't drawn.
        if (this.pausedForKeys) {
            Draw.fillRect(this.graphics, 0, 0, 240, 320, 0);
            Draw.drawFramedString(this.graphics, "5键继续游戏",
                120, 320 - FontInfo.lineHeight >> 1, 0, 0, 15856442, 8599592,
                17);
            return;
        }

        switch (GameCanvas.currentScene) {
            case 0:
                // In scene 0 game.selection is a stage counter: update moves it from 0 to 1 to 2
                // every 20 frames, showing the two logos, and stops at 2, the sound question whose
                // soft keys handleInput reads.
                switch (game.selection) {
                    case 0:
                        Draw.fillRect(this.graphics, 0, 0, 240, 320, 0xffffff);
                        Draw.drawImage(this.graphics, this.logoMain, 120, 160,
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;

                    case 1:
                        Draw.fillRect(this.graphics, 0, 0, 240, 320, 0xffffff);
                        Draw.drawImage(this.graphics, this.logoCenter, 120, 160,
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;

                    case 2:
                        Draw.fillRect(this.graphics, 0, 0, 240, 320, 0);
                        Draw.drawImage(this.graphics, this.askSoundImage, 120, 160,
                            33);
                        // yesNoImage holds two 13 by 14 marks side by side, placed over the left
                        // and right soft keys.
                        Draw.drawRegion(this.graphics, this.yesNoImage, 5, 317, 0, 0, 13, 14,
                            36);
                        Draw.drawRegion(this.graphics, this.yesNoImage, 235, 317, 14, 0, 13,
                            14, 40);
                        break;
                    default:
                        break;
                }
                break;
            case 1: // 动画界面

                Draw.fillRect(this.graphics, 0, 0, 240, 320, 0xffffff);
                Draw.drawOutlinedString(this.graphics, "动画中，按键跳过",
                    120, 320 - FontInfo.lineHeight >> 1, 15856442, 8599592,
                    17);
                // Counts 3, 2, 1 as game.frame runs 0-9, 10-19 and 20-29; update leaves for the
                // main menu at frame 30.
                Draw.drawOutlinedString(this.graphics, String.valueOf(3 - game.frame / 10),
                    120, 320 - FontInfo.lineHeight, 15856442,
                    8599592, 17);
                break;

            case 2: // 游戏主菜单
                // The mode list covers modes 2 and 3 with their locked images while modeUnlocked
                // is false and puts arrows on both sides of row 120 + 40 * menuChoice.
                if (this.inModeMenu) {
                    Draw.drawImage(this.graphics, this.mode1Image, 120, 120,
                        3);
                    Draw.drawImage(this.graphics, this.mode2Image, 120, 160,
                        3);
                    Draw.drawImage(this.graphics, this.mode3Image, 120, 200,
                        3);

                    if (!this.modeUnlocked[0]) {
                        Draw.drawImage(this.graphics, this.mode2LockedImage, 120, 160,
                            3);
                    }

                    if (!this.modeUnlocked[1]) {
                        Draw.drawImage(this.graphics, this.mode3LockedImage, 120, 200,
                            3);
                    }

                    Draw.drawRegionTransformed(this.graphics, this.arrowImage, 192, 120 + 40 * this.menuChoice,
                        0, 0, 25, 23, (byte) 4, 10);
                    Draw.drawRegion(this.graphics, this.arrowImage, 48, 120 + 40 * this.menuChoice,
                        0, 0, 25, 23, 6);
                    Draw.drawRegion(this.graphics, this.keyImage, 5, 315, 0, 0, keyImage.getWidth(),
                        keyImage.getHeight() >> 1, 36);
                    Draw.drawRegion(this.graphics, this.keyImage, 235, 315, 0,
                            keyImage.getHeight() >> 1,
                            keyImage.getWidth(), keyImage.getHeight() >> 1, 40);
                } else if (this.showingExit) {
                    // The exit question raised by main menu entry 1; its soft keys are read in
                    // handleInput.
                    Draw.drawString(this.graphics, "是否退出游戏并激活网络？", 120, 160,
                        0xffffff, 33);
                    Draw.drawString(this.graphics, "确定", 2, 318, 0xffffff, 36);
                    Draw.drawString(this.graphics, "返回", 238, 318, 0xffffff, 40);
                } else {
                    // 背景与当前菜单项
                    Draw.drawImage(this.graphics, this.coverBackground, 120, 160,
                        Graphics.HCENTER | Graphics.VCENTER);
                    // coverWords[game.selection] is the current main menu entry; the left and
                    // right keys cycle game.selection through game.menuSize entries.
                    Draw.drawImage(this.graphics, this.coverWords[this.game.selection], 120, 300,
                        3);

                    int bob = this.game.frame % 5 == 0 ? 2 : 0;

                    Draw.drawRegionTransformed(this.graphics, this.arrowImage, 68 - bob, 300, 0, 23,
                        25, 23, (byte) 4, 10);
                    Draw.drawRegion(this.graphics, this.arrowImage, 172 + bob, 300, 0, 23,
                        25, 23, 6);

                    // Set to 3 by the left and right keys, tick and phase draw the pressed arrow
                    // from source row 0 instead of 23 for 3 painted frames each.
                    if (this.tick > 0) {
                        this.tick--;
                        Draw.drawRegionTransformed(this.graphics, this.arrowImage, 68 - bob, 300, 0,
                            0, 25, 23, (byte) 4, 10);
                    }

                    if (this.phase > 0) {
                        this.phase--;
                        Draw.drawRegion(this.graphics, this.arrowImage, 172 + bob,
                            300, 0, 0, 25, 23, 6);
                    }
                }
                break;
            case 3:
                paintGameBoard();// 绘制游戏画面
                break;
            case 8:
                // The pause menu sits over a still board, because update pauses every sprite while
                // scene 8 is current.
                paintGameBoard();// 绘制游戏画面
                if (this.confirmingMainMenu) {
                    Draw.fillTranslucent(this.graphics, 50, 80, 140, 160, 0, 136);
                    Draw.drawRect(this.graphics, 52, 82, 136, 156, 0xffffff);
                    Draw.drawOutlinedString(this.graphics, "是否返回主菜单？", 120, 125, 0xffffff, 0,
                        17);
                    Draw.drawOutlinedString(this.graphics, "是", 60, 215, 0xffffff, 0,
                        20);
                    Draw.drawOutlinedString(this.graphics, "否", 180, 215, 0xffffff, 0,
                        24);
                } else {
                    // 游戏中的暂停菜单
                    Draw.fillTranslucent(this.graphics, 50, 70, 140, 180, 0, 136);
                    Draw.drawRect(this.graphics, 52, 72, 136, 176, 0xffffff);
                    // Entry 0 is drawn 10 px higher than the 5-px-spaced list; the arrow sits at x
                    // 188 beside it and at 173 beside the others.
                    for (int i = 0; i < this.menuItems.length; i++) {
                        if (i == 0) {
                            Draw.drawImage(this.graphics, this.menuItems[i], 120, 90 + i * (this.menuItems[i].getHeight() + 5) - 10,
                                3);
                        } else {
                            Draw.drawImage(this.graphics, this.menuItems[i], 120, 90 + i * (this.menuItems[i].getHeight() + 5),
                                3);
                        }
                    }
                    if (this.game.selection == 0) {
                        Draw.drawImage(this.graphics, this.menuArrow,
                            188, 90 - (this.menuItems[this.game.selection].getHeight()
                            >> 1) + this.game.selection * (this.menuItems[this.
                            game.selection].getHeight() + 5), 3);
                    } else {
                        Draw.drawImage(this.graphics, this.menuArrow,
                            173, 90 - (this.menuItems[this.game.selection].getHeight()
                            >> 1) + this.game.selection * (this.menuItems[this.
                            game.selection].getHeight() + 5), 3);
                    }
                }
                break;

            case 9:
                Draw.drawImage(this.graphics, this.gameBacks[1],
                    120, 160, Graphics.HCENTER | Graphics.VCENTER);
                Draw.drawImage(this.graphics, this.coverWords[2], 120, 40,
                    Graphics.TOP | Graphics.HCENTER);
                Draw.fillTranslucent(this.graphics, 50, 80, 140, 160, 0, 136);
                Draw.drawRect(this.graphics, 52, 82, 136, 156, 0xffffff);

                // Centres one text line: with lineHeight 16, y = ((320 - 21) >> 1) + 5 = 149 + 5 =
                // 154.
                int y = (320 - (FontInfo.lineHeight + 5) >> 1) + 5;
                String s = "关闭";
                if (this.game.soundOn) {
                    s = "开启";
                }

                Draw.drawOutlinedString(this.graphics, this.game.soundLabel, 100, y,
                    0xffffff, 0, 24);
                Draw.drawOutlinedString(this.graphics, s, 140, y,
                    0xffffff, 0, 0);
                Draw.drawImage(this.graphics, this.changeImage, 5, 315,
                    Graphics.BOTTOM | Graphics.LEFT);
                Draw.drawRegion(this.graphics, this.keyImage, 235, 315, 0, keyImage.getHeight() >> 1,
                    this.keyImage.getWidth(), keyImage.getHeight() >> 1, 40);
                break;

            case 10:
                // The arrows at both sides page between the two help images through the left and
                // right keys.
                if (teachPage == 0) {
                    Draw.drawImage(this.graphics, this.teachImage, 120, 160,
                        Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    Draw.drawImage(this.graphics, this.itemIntroImage, 120, 160,
                        Graphics.HCENTER | Graphics.VCENTER);
                }

                int bob = this.game.frame % 5 == 0 ? 2 : 0;
                Draw.drawRegionTransformed(this.graphics, this.arrowImage, 25 + bob, 160, 0, 23, 25,
                    23, (byte) 4, 10);
                Draw.drawRegion(this.graphics, this.arrowImage, 215 - bob, 160, 0, 23, 25,
                    23, 6);
                Draw.drawRegion(this.graphics, this.keyImage, 235, 315, 0, keyImage.getHeight() >> 1,
                        this.keyImage.getWidth(), keyImage.getHeight() >> 1, 40);
                break;

            case 11:
                paintTextPages();
                break;

            case 12:
                Draw.drawImage(this.graphics, this.loadingBarImage, 120, 160,
                    Graphics.HCENTER | Graphics.VCENTER);
                this.graphics.setColor(0);

                // The black arc over the loading bar shrinks by 18 degrees per frame from a full
                // circle and is gone at frame 20; frames 20 to 26 fade to white, from 27 the
                // screen is white, and update enters the board at frame 30.
                if (this.game.frame < 20) {
                    this.graphics.fillArc(76, 116, 88, 88, -225,
                        360 - this.game.frame * 18);
                }

                Draw.drawImage(this.graphics, this.loadingWordImage, 120, 220,
                        Graphics.HCENTER | Graphics.VCENTER);
                this.loadBombAnim.paint(this.graphics);

                if (this.game.frame >= 20 && this.game.frame < 27) {
                    Draw.fillTranslucent(this.graphics, 0, 0, 240, 320, 0xffffff,
                        155 + 16 * (this.game.frame - 20));
                } else if (this.game.frame >= 27) {
                    Draw.fillTranslucent(this.graphics, 0, 0, 240, 320, 0xffffff, 0xffffff);
                }

                break;

            case 13:
                Draw.drawImage(this.graphics, this.gameBacks[1],
                    120, 160, Graphics.HCENTER | Graphics.VCENTER);
                Draw.drawImage(this.graphics, this.coverWords[3], 120, 40,
                    Graphics.TOP | Graphics.HCENTER);
                Draw.fillTranslucent(this.graphics, 50, 80, 140, 160, 0, 136);
                Draw.drawRect(this.graphics, 52, 82, 136, 156, 0xffffff);
                Draw.drawOutlinedString(this.graphics, "排名", 90, 100, 0xffffff,
                    0, Graphics.TOP | Graphics.HCENTER);
                Draw.drawOutlinedString(this.graphics, "分数", 150, 100, 0xffffff,
                    0, Graphics.TOP | Graphics.HCENTER);

                // One row per game.highScores entry, 20 px apart from y 130, with ranks counted
                // from 1.
                for (int i = 0; i < this.game.highScores.length; i++) {
                    Draw.drawOutlinedString(this.graphics, String.valueOf(i + 1),
                        90, 130 + i * 20, 0xffffff, 0,
                        Graphics.HCENTER | Graphics.TOP);
                    Draw.drawOutlinedString(this.graphics, String.valueOf(this.game.highScores[i]),
                        150, 130 + i * 20, 0xffffff, 0,
                        Graphics.HCENTER | Graphics.TOP);
                }

                Draw.drawRegion(this.graphics, this.keyImage, 235, 315, 0, keyImage.getHeight() >> 1,
                    this.keyImage.getWidth(), keyImage.getHeight() >> 1, Graphics.BOTTOM | Graphics.RIGHT);
                break;

            case 14:
                // Shows the current world's background, its number as cell worldIndex of
                // numberYellowImage (26 px per cell), and the 7 and 9 key hints beside the arrows
                // that change worlds.
                Draw.drawImage(this.graphics, this.gameBacks[this.worldIndex],
                    120, 160, Graphics.HCENTER | Graphics.VCENTER);
                Draw.drawImage(this.graphics, this.guanWordImage, 120, 30,
                    3);
                Draw.drawRegion(this.graphics, this.numberYellowImage, 147, 30,
                    this.worldIndex * 26, 0, 26, 24, 3);
                Draw.drawRegionTransformed(this.graphics, this.arrowImage, 65, 30, 0, 23, 25, 23,
                    (byte) 4, 10);
                Draw.drawRegion(this.graphics, this.arrowImage, 175, 30, 0, 23, 25, 23,
                    6);
                Draw.drawRegion(this.graphics, this.keys79Image, 50, 30, 0, 0, 7, 8,
                    3);
                Draw.drawRegion(this.graphics, this.keys79Image, 190, 30, 7, 0, 7, 8,
                    3);

                // The same per-world stage counts as stageCount in the board load.
                int levelCount = 0;
                switch (this.worldIndex) {
                    case 0:
                        levelCount = 5;
                        break;

                    case 1:
                        levelCount = 7;
                        break;

                    case 2:
                        levelCount = 8;
                        break;

                    case 3:
                        levelCount = 9;
                        break;
                }

                int count = 0;

                // First pass: a locked tile (the right half, from x 50) for each level of the
                // world, row by row at a 70-px pitch; break only leaves the inner loop, and later
                // rows draw nothing because count keeps rising past levelCount.
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        if (++count > levelCount) {
                            break;
                        }

                        Draw.drawRegion(this.graphics, this.lockImage,
                            25 + j * 70, 80 + i * 70, 50, 0, 50, 50, 0);
                    }
                }

                // Second pass: open levels get the 50 by 64 open tile from the left half and their
                // index from numberWhiteImage. The selection frame marks the cursor cell at its
                // top right and at its bottom left, 15 px lower on an open tile because that tile
                // is taller.
                for (int i = 0; i < levelCount; i++) {
                    if (this.levelUnlocked[this.worldIndex][i]) {
                        Draw.drawRegion(this.graphics, this.lockImage, 25 + 70 * (i % 3), 80 + 70 * (i / 3),
                            0, 0, 50, 64, 0);
                        Draw.drawNumber(this.graphics, this.numberWhiteImage, i,
                            37 + 70 * (i % 3), 95 + 70 * (i / 3),
                            25, 23, 0, false, 0);
                    }

                    if (i == this.selectedCell) {
                        Draw.drawImage(this.graphics, this.selectFrameImage, 85 + 70 * (i % 3),
                            70 + 70 * (i / 3), 24);

                        if (this.levelUnlocked[this.worldIndex][i]) {
                            Draw.drawImageTransformed(this.graphics, this.selectFrameImage,
                                15 + 70 * (i % 3), 130 + 70 * (i / 3),
                                (byte) 2, 20);
                        } else {
                            Draw.drawImageTransformed(this.graphics, this.selectFrameImage,
                                15 + 70 * (i % 3), 115 + 70 * (i / 3),
                                (byte) 2, 20);
                        }
                    }
                }

                Draw.drawRegion(this.graphics, this.keyImage, 5, 315, 0, 0,
                        this.keyImage.getWidth(), keyImage.getHeight() >> 1, 36);
                Draw.drawRegion(this.graphics, this.keyImage, 235, 315, 0,
                        keyImage.getHeight() >> 1,
                        this.keyImage.getWidth(), keyImage.getHeight() >> 1, 40);
                break;

            case 15:
                Draw.drawImage(this.graphics, this.teachImage, 120, 160,
                    Graphics.HCENTER | Graphics.VCENTER);
                bob = 0;

                if (this.game.frame % 5 == 0) {
                    bob = 3;
                }

                Draw.drawImage(this.graphics, this.goImage, 237, 320 - bob - 3,
                    40);
                break;

            case 16:
                Draw.drawImage(this.graphics, this.copyrightImage, 0, 0, 0);
                break;

            case 20:
                // The shop lists three items at y 90, 170 and 250 with its arrow on row 90 + 80 *
                // game.selection; handleInput turns the selection into purchase types 2 to 4.
                Draw.drawImage(this.graphics, this.gameBacks[0],
                    120, 160, Graphics.HCENTER | Graphics.VCENTER);
                Draw.drawImage(this.graphics, this.shopImage, 120, 5,
                    Graphics.TOP | Graphics.HCENTER);
                Draw.drawImage(this.graphics, this.daojuImage, 60, 50,
                    Graphics.TOP | Graphics.HCENTER);
                Draw.drawImage(this.graphics, this.daojuDoubleImage, 160, 90, 3);
                Draw.drawImage(this.graphics, this.daojuCraImage, 160, 170, 3);
                Draw.drawImage(this.graphics, this.daojuFroImage, 160, 250, 3);
                Draw.drawImage(this.graphics, this.shopArrowImage, 20, 90 + (this.game.selection * 80), 3);

                switch (GameCanvas.currentScene) {
                    case 0:
                        Draw.drawOutlinedString(this.graphics, "开启", 2, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 0);
                        Draw.drawOutlinedString(this.graphics, "关闭", 238, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 24);
                        break;

                    case 3:
                        Draw.drawOutlinedString(this.graphics, "菜单", 2, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 0);
                        Draw.drawOutlinedString(this.graphics, "购买", 238, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 24);
                        break;

                    case 8:
                        Draw.drawOutlinedString(this.graphics, "返回", 238, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 24);
                        break;

                    case 9:
                        Draw.drawOutlinedString(this.graphics, "更改", 2, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 0);
                        Draw.drawOutlinedString(this.graphics, "返回", 238, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 24);
                        break;

                    case 10:
                    case 11:
                        Draw.drawOutlinedString(this.graphics,
                            (this.game.pageIndex + 1) + "/" + this.game.pageCount,
                            2, 320 - FontInfo.lineHeight - 2, 15856442, 8599592,
                            0);
                        Draw.drawOutlinedString(this.graphics, "返回", 238, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 24);
                        break;

                    case 20:
                        Draw.drawOutlinedString(this.graphics, "确定", 2, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 0);
                        Draw.drawOutlinedString(this.graphics, "返回", 238, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 24);
                        break;

                    case 21:
                        Draw.drawOutlinedString(this.graphics, "确定", 2, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 0);
                        Draw.drawOutlinedString(this.graphics, "返回", 238, 320 - FontInfo.lineHeight - 2,
                            15856442, 8599592, 24);
                        break;
                }

                break;

            // The purchase screen shows the page of text set 3 for game.purchaseType.
            case 21:
                Draw.fillTranslucent(this.graphics, 50, 80, 140, 160, 0, 136);
                Draw.drawRect(this.graphics, 52, 82, 136, 156, 0xffffff);

                for (int i = 0; i < this.game.textPages[this.game.purchaseType].length; i++) {
                    Draw.drawOutlinedString(this.graphics, this.game.textPages[this.game.purchaseType][i],
                        this.game.textX, this.game.textY + i * FontInfo.lineHeight, 0xffffff, 0, 0);
                }

                Draw.drawString(this.graphics, "确定", 2, 318, 0xffffff, 36);
                Draw.drawString(this.graphics, "返回", 238, 318, 0xffffff, 40);
                break;
        }

        // Drawn last so the wipe covers the whole scene.
        paintTransition();
    }

    /**
     * Acts on keyCode for the board. One layer takes the key, in this order: message box, win
     * panel, loss panel, out-of-stock popup, buy prompt, then play keys; each earlier layer
     * returns so the key can't also cut a cell. Play keys are -6 to pause, '*', '0' and '#' for
     * the three items, and '1' to '9' for the cells in cellPositions order.
     */
    private void handleBoardKey() {
        if (messageShowing) {
            switch (keyCode) {
                // Fire and the 5 key step to the next wrapped line; drawMessage rebuilds
                // messageLines each frame, so its length is the line count of the text on show.
                case -5:
                case 53:
                    this.messageLine++;
                    if (this.messageLine >= this.messageLines.length) {
                        this.messageIndex = 0;
                        this.messageLine = 0;
                        // A pending note was raised by winning a world's last stage, so closing it
                        // leaves for the level grid with a fade-in instead of starting another
                        // stage.
                        if (pendingUnlock) {
                            pendingUnlock = false;
                            levelWon = false;
                            outOfStock = false;
                            showBuyPrompt = false;
                            idleTimer = 0;
                            stageIndex = 0;
                            messageShowing = false;
                            switchScene((byte) 14);
                            startTransition(6, true);
                        } else {
                            messageShowing = false;
                        }
                    }
                    // Each step restarts the short pre-spawn delay, so fruit don't launch on the
                    // tick the box closes.
                    spawnDelay = 5;
                    break;
            }
            return;
        }
        if (levelWon) {
                // 胜利
            switch (keyCode) {
                // -7 leaves the board through a random wipe: to the purchase screen with type 0
                // until the game is bought, otherwise to the main menu.
                case -7:
                    if (!game.purchased) {
                        game.purchaseType = 0;
                        enterRandomScene((byte) 21);
                    } else {
                        enterRandomScene((byte) 2);
                    }
                    break;
                case -6:
                    // -6 continues; an unbought game goes to the purchase screen first, and the
                    // type 0 rule in switchScene keeps the board for the return.
                    if (!game.purchased) {
                        game.purchaseType = 0;
                        enterRandomScene((byte) 21);
                        return;
                    }
                    // The first win of a world's last stage shows that world's unlock message
                    // once. unlockShown marks that it has been shown.
                    if ((stageIndex + 1 == stageCount) && (worldIndex == 0) && !unlockShown[0]) {
                        pendingUnlock = true;
                        messageShowing = true;
                        unlockShown[0] = true;
                        messageIndex = 1;
                    } else if ((stageIndex + 1 == stageCount) && (worldIndex == 1) && !unlockShown[1]) {
                        pendingUnlock = true;
                        messageShowing = true;
                        unlockShown[1] = true;
                        messageIndex = 2;
                    } else if ((stageIndex + 1 == stageCount) && (worldIndex == 2) && !unlockShown[2]) {
                        pendingUnlock = true;
                        messageShowing = true;
                        unlockShown[2] = true;
                        messageIndex = 3;
                    } else if (stageIndex + 1 < stageCount) {
                        // The next stage of the same world is set up in place without reloading
                        // scene 3: panels and flash clear, score and waves restart, the quota
                        // returns to 5 and waveCount is recomputed, so stage 2 gets 10 + 2 * 2 =
                        // 14 waves. Top-row fruit move to (1000, 1000), where spawnFruit's y > 320
                        // test treats them as free.
                        levelWon = false;
                        flashActive = false;
                        outOfStock = false;
                        showBuyPrompt = false;
                        idleTimer = 0;
                        shakeX = 0;
                        shakeY = 0;
                        flashPhase = 0;
                        waveIndex = 0;
                        spawnQuota = 5;
                        spawnDelay = 5;
                        score = 0;
                        stageIndex++;
                        if (menuChoice == 0) {
                            messageShowing = true;
                        }
                        waveCount = baseWaveCount + stageIndex * waveCountStep;
                        for (int k = 0; k < fruitRowTop.length; k++) {
                            fruitRowTop[k].sprite.setPosition(1000, 1000);
                        }
                    } else {
                        // After a world's last stage whose note was already shown, or world 3
                        // which has none, play returns to the level grid.
                        outOfStock = false;
                        showBuyPrompt = false;
                        idleTimer = 0;
                        levelWon = false;
                        stageIndex = 0;
                        switchScene((byte) 14);
                        startTransition(6, true);
                    }
                    break;
            }
            return;
        }

        if (levelLost) {
            // 失败
            switch (menuChoice) {
            case 0:
                switchScene((byte) 14);
                startTransition(6, true);
                break;
            case 1:
            case 2:
                switchScene((byte) 2);
                startTransition(6, true);
                break;
            }
            levelLost = false;
            outOfStock = false;
            showBuyPrompt = false;
            idleTimer = 0;
            return;
        }

        // Only -6 or -5 dismiss the popup; other keys are swallowed.
        if (outOfStock) {
        //  库存不足
            switch (keyCode) {
                case -6:
                case -5:
                    outOfStock = false;
                    break;
            }
            return;
        }

        // Fire or 5 leaves for the pause menu, with the board kept.
        if (showBuyPrompt) {
            // 购买提示
            switch (keyCode) {
                case -5:
                case 53:
                    showBuyPrompt = false;
                    switchScene((byte) 8);
                    break;
            }
            return;
        }
        switch (keyCode) {
            // Every sprite is paused so the board stands still under the pause menu; after
            // returning, update unpauses them on the first play tick with no popup.
            case -6:
                for (int k = 0; k < fruitRowTop.length; k++) {
                    if (fruitRowTop[k].sprite != null) {
                        if (!fruitRowTop[k].sprite.isPaused()) {
                            fruitRowTop[k].sprite.setPaused(true);
                        }
                    }
                }
                for (int k = 0; k < fruitRowMid.length; k++) {
                    if (fruitRowMid[k].sprite != null) {
                        if (!fruitRowMid[k].sprite.isPaused()) {
                            fruitRowMid[k].sprite.setPaused(true);
                        }
                    }
                }
                for (int k = 0; k < crazyAnims.length; k++) {
                    if (crazyAnims[k] != null) {
                        if (!crazyAnims[k].isPaused()) {
                            crazyAnims[k].setPaused(true);
                        }
                    }
                }
                for (int k = 0; k < fruitRowBottom.length; k++) {
                    if (fruitRowBottom[k].sprite != null) {
                        if (!fruitRowBottom[k].sprite.isPaused()) {
                            fruitRowBottom[k].sprite.setPaused(true);
                        }
                    }
                }
                switchScene((byte) 8);
                startTransition(6, true);
                break;
            case 35: // #键使用第三种道具
                // Each item key uses its own bottom-row Fruit and acts only while that Fruit is
                // below the screen (y > 320), so a press during its flight does nothing and costs
                // nothing. A use takes one from the count and saves record 3.
                if (game.itemCounts[2] > 0) {
                    if (fruitRowBottom[2].sprite.getY()>320) {
                        fruitRowBottom[2].launchThirdItem();
                        game.itemCounts[2]--;
                        game.playSound((byte) 4);
                        game.saveRecord((byte) 3);
                    }
                } else {
                    outOfStock = true;
                }
                break;
            case 42:
                if (game.itemCounts[0] > 0) {
                    if (fruitRowBottom[0].sprite.getY()>320) {
                        fruitRowBottom[0].launchFirstItem();
                        game.itemCounts[0]--;
                        game.playSound((byte) 4);
                        game.saveRecord((byte) 3);
                    }
                } else {
                    outOfStock = true;
                }
                break;
            case 48:
                if (game.itemCounts[1] > 0) {
                    if (fruitRowBottom[1].sprite.getY()>320) {
                        fruitRowBottom[1].launchSecondItem();
                        game.itemCounts[1]--;
                        game.playSound((byte) 4);
                        game.saveRecord((byte) 3);
                    }
                } else {
                    outOfStock = true;
                }
                break;
            // Keys '1' to '9' (codes 49 to 57) cut cells 0 to 8, row by row from the top left.
            case 49:
                collectFruit(0);
                break;
            case 50:
                collectFruit(1);
                break;
            case 51:
                collectFruit(2);
                break;
            case 52:
                collectFruit(3);
                break;
            case 53:
                collectFruit(4);
                break;
            case 54:
                collectFruit(5);
                break;
            case 55:
                collectFruit(6);
                break;
            case 56:
                collectFruit(7);
                break;
            case 57:
                collectFruit(8);
                break;
        }
    }

    /**
     * Stores a key for the next handleInput call; an unconsumed key is overwritten.
     */
    public final void setKeyCode(int code) {
        keyCode = code;
    }

    /**
     * Stores an action for handleInput, which uses it only on the board.
     */
    public final void setActionCode(int code) {
        actionCode = code;
    }

    /**
     * Stores a tap; handleInput reads it only when both coordinates are non-zero and then sets
     * both back to 0.
     */
    public final void setPointer(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    /**
     * Cancels a stored tap by making both coordinates 0.
     */
    public final void clearPointer() {
        pointerY = 0;
        pointerX = 0;
    }

    /**
     * Consumes the stored key, action and tap. While a wipe runs all three are dropped; while
     * pausedForKeys only a resume is accepted. Otherwise a tap first becomes the key code its hit
     * box stands for, or sets a menu selection directly; then keyCode is acted on for
     * GameCanvas.currentScene and cleared, and last actionCode is handled and cleared.
     */
    public final void handleInput() {
        // The pausedForKeys check wins over the wipe, so the resume prompt can still be dismissed
        // during one.
        if (transitionActive && !pausedForKeys) {
            keyCode = 0;
            actionCode = 0;
            pointerX = 0;
            pointerY = 0;
            return;
        }
        if (pausedForKeys) {
            // Any tap inside the 240 by 320 screen counts as fire.
            if ((pointerX != 0) && (pointerY != 0)) {
                if (Util.hitTest(pointerX, pointerY, 0, 0, 240, 320)) {
                    keyCode = -5;
                }
                pointerX = 0;
                pointerY = 0;
            }
            // Only -6, -5 and the 5 key resume; any other key is dropped and actionCode is left
            // waiting.
            if (keyCode != 0) {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        pausedForKeys = false;
                        break;
                }
                keyCode = 0;
                return;
            }
        } else {
            // Hit boxes follow the drawn layout; in most scenes the 40 by 35 corners at the bottom
            // left and right stand for the -6 and -7 soft keys.
            if ((pointerX != 0) && (pointerY != 0)) {
                switch (GameCanvas.currentScene) {
                    case 0:
                        if (Util.hitTest(pointerX, pointerY, 0, 295, 40, 35)) { // 左侧软键
                            keyCode = -6;
                        }else if (Util.hitTest(pointerX, pointerY, 200, 295, 40, 35)) { // 右侧软键
                            keyCode = -7;
                        }
                        break;
                    case 1:
                        if (Util.hitTest(pointerX, pointerY, 0, 0, 240, 320)) {
                            keyCode = -5;
                        }
                        break;
                    case 2:
                        if (inModeMenu) {   // 模式菜单的点击事件
                            if (Util.hitTest(pointerX, pointerY, 0, 295, 40, 35)) {      //左侧软键
                                keyCode = -6;
                            } else if (Util.hitTest(pointerX, pointerY, 200, 295, 40, 35)) { //右侧软键
                                keyCode = -7;
                            } else if (Util.hitTest(pointerX, pointerY, 48, 100, 145, 35)) { //关卡模式
                                menuChoice = 0;
                            } else if (Util.hitTest(pointerX, pointerY, 48, 143, 145, 35)) { //练习模式
                                menuChoice = 1;
                            } else if (Util.hitTest(pointerX, pointerY, 48, 182, 145, 35)) {//挑战模式
                                menuChoice = 2;
                            }
                        } else {            // 主菜单
                            // The bottom strip splits into left arrow (-3), the entry itself (-5)
                            // and right arrow (-4), matching the arrows drawn at x 68 and 172
                            // around the title at y 300.
                            if (Util.hitTest(pointerX, pointerY, 30, 270, 45, 50)) {
                                keyCode = -3;
                            }else if (Util.hitTest(pointerX, pointerY, 75, 270, 90, 50)) {
                                keyCode = -5;
                            } else if (Util.hitTest(pointerX, pointerY, 170, 270, 45, 50)) {
                                keyCode = -4;
                            }
                        }
                        break;
                    case 3:
                        //游戏界面的点击事件
                        if (messageShowing) {
                            // A tap on the message box area advances it like fire.
                            if (Util.hitTest(pointerX, pointerY, 14, 260, 210, 60)) {
                                keyCode = -5;
                            }
                        } else if (levelWon) {
                            if (Util.hitTest(pointerX, pointerY, 0, 295, 40, 35)) {
                                keyCode = -6;
                            } else if (Util.hitTest(pointerX, pointerY, 200, 295, 40, 35)) {
                                keyCode = -7;
                            }
                        } else if (levelLost) {
                            if (Util.hitTest(pointerX, pointerY, 0, 0, 240, 320)) {
                                keyCode = -5;
                            }
                        } else {
                            // In play each 80 by 88 box equals a cell of cellPositions and gives
                            // that cell's number key, so taps reach collectFruit the same way keys
                            // do.
                            if (Util.hitTest(pointerX, pointerY, 0, 295, 40, 35)) {
                                keyCode = -6;
                            } else if (Util.hitTest(pointerX, pointerY, 0, 25, 80, 88)) {
                                keyCode = 49;
                            } else if (Util.hitTest(pointerX, pointerY, 80, 25, 80, 88)) {
                                keyCode = 50;
                            } else if (Util.hitTest(pointerX, pointerY, 160, 25, 80, 88)) {
                                keyCode = 51;
                            } else if (Util.hitTest(pointerX, pointerY, 0, 113, 80, 88)) {
                                keyCode = 52;
                            } else if (Util.hitTest(pointerX, pointerY, 80, 113, 80, 88)) {
                                keyCode = 53;
                            } else if (Util.hitTest(pointerX, pointerY, 160, 113, 80, 88)) {
                                keyCode = 54;
                            } else if (Util.hitTest(pointerX, pointerY, 0, 201, 80, 88)) {
                                keyCode = 55;
                            } else if (Util.hitTest(pointerX, pointerY, 80, 201, 80, 88)) {
                                keyCode = 56;
                            } else if (Util.hitTest(pointerX, pointerY, 160, 201, 80, 88)) {
                                keyCode = 57;
                            }
                        }
                        break;
                    case 8:
                        if (confirmingMainMenu) {
                            // The yes and no boxes lie around the labels drawn at x 60 and 180, y
                            // 215.
                            if (Util.hitTest(pointerX, pointerY, 45, 200, 50, 45)) {
                                keyCode = -6;
                            } else if (Util.hitTest(pointerX, pointerY, 145, 200, 50, 45)) {
                                keyCode = -7;
                            }
                        } else {
                            if (Util.hitTest(pointerX, pointerY, 0, 295, 40, 35)) {
                                keyCode = -6;
                            } else if (Util.hitTest(pointerX, pointerY, 64, 104, 110, 30)) {
                                game.selection = 0;
                            } else if (Util.hitTest(pointerX, pointerY, 64, 134, 110, 30)) {
                                game.selection = 1;
                            } else if (Util.hitTest(pointerX, pointerY, 64, 164, 110, 30)) {
                                game.selection = 2;
                            } else if (Util.hitTest(pointerX, pointerY, 64, 194, 110, 30)) {
                                game.selection = 3;
                            }
                        }
                        break;
                    case 9:
                        if (Util.hitTest(pointerX, pointerY, 190, 285, 50, 35)) {
                            keyCode = -7;
                        } else if (Util.hitTest(pointerX, pointerY, 0, 285, 50, 35)) {
                            keyCode = -6;
                        }
                        break;
                    case 10:
                        if (Util.hitTest(pointerX, pointerY, 190, 285, 50, 35)) {
                            keyCode = -7;
                        } else if (Util.hitTest(pointerX, pointerY, 0, 120, 46, 75)) {
                            keyCode =  -3;
                        } else if (Util.hitTest(pointerX, pointerY, 194, 120, 46, 75)) {
                            keyCode = -4;
                        }
                        break;
                    case 11:
                        // Taps under the arrows at y 275 scroll up and down; the -7 test is
                        // separate and wins if both boxes match.
                        if (Util.hitTest(pointerX, pointerY, 60, 260, 40, 40)) {
                            keyCode =  -1;
                        } else if (Util.hitTest(pointerX, pointerY, 130, 260, 40, 40)) {
                            keyCode =  -2;
                        }
                        if (Util.hitTest(pointerX, pointerY, 190, 285, 50, 35)) {
                            keyCode = -7;
                        }
                        break;
                    case 13:
                        if (Util.hitTest(pointerX, pointerY, 190, 285, 50, 35)) {
                            keyCode = -7;
                        }
                        break;
                    case 14:
                        // The boxes at the top corners stand for keys 7 and 9, which change world;
                        // the grid boxes set selectedCell directly, but only for cells that exist
                        // in the current world of 5, 7, 8 or 9 levels.
                        if (Util.hitTest(pointerX, pointerY, 0, 295, 40, 35)) {
                            keyCode = -6;
                        } else if (Util.hitTest(pointerX, pointerY, 200, 295, 40, 35)) {
                            keyCode = -7;
                        } else if (Util.hitTest(pointerX, pointerY, 14, 0, 60, 55)) {
                            keyCode =  55;
                        } else if (Util.hitTest(pointerX, pointerY, 166, 0, 60, 55)) {
                            keyCode =  57;
                        } else if (Util.hitTest(pointerX, pointerY, 15, 73, 66, 66)) {
                            selectedCell = 0;
                        } else if (Util.hitTest(pointerX, pointerY, 86, 73, 66, 66)) {
                            selectedCell = 1;
                        } else if (Util.hitTest(pointerX, pointerY, 157, 73, 66, 66)) {
                            selectedCell = 2;
                        } else if (Util.hitTest(pointerX, pointerY, 15, 142, 66, 66)) {
                            selectedCell = 3;
                        } else if (Util.hitTest(pointerX, pointerY, 86, 142, 66, 66)) {
                            selectedCell = 4;
                        } else if (Util.hitTest(pointerX, pointerY, 157, 142, 66, 66)) {
                            if (worldIndex != 0) {
                                selectedCell = 5;
                            }
                        } else if (Util.hitTest(pointerX, pointerY, 15, 210, 66, 66)) {
                            if (worldIndex != 0) {
                                selectedCell = 6;
                            }
                        } else if (Util.hitTest(pointerX, pointerY, 86, 210, 66, 66)) {
                            if (worldIndex != 0 && worldIndex != 1) {
                                selectedCell = 7;
                            }
                        } else if (Util.hitTest(pointerX, pointerY, 157, 210, 66, 66)) {
                            if (worldIndex == 3) {
                                selectedCell = 8;
                            }
                        }
                        break;
                    case 15:
                        if (Util.hitTest(pointerX, pointerY, 200, 295, 40, 35)) {
                            keyCode = -7;
                        }
                        break;
                    case 20:
                        if (Util.hitTest(pointerX, pointerY, 0, 295, 40, 35)) {
                            keyCode = -6;
                        } else if (Util.hitTest(pointerX, pointerY, 200, 295, 40, 35)) {
                            keyCode = -7;
                        }
                        break;
                    case 21:
                        if (Util.hitTest(pointerX, pointerY, 0, 295, 40, 35)) {
                            keyCode = -6;
                        } else if (Util.hitTest(pointerX, pointerY, 200, 295, 40, 35)) {
                            keyCode = -7;
                        }
                        break;
                }
                // The tap is spent even when it hit no box.
                pointerX = 0;
                pointerY = 0;
            }
            if (keyCode != 0) {
                switch (GameCanvas.currentScene) {
                    case 0:
                        // -6 answers yes to sound and -7 no, both fading into the main menu; keys
                        // during the two logos (selection 0 or 1) are ignored.
                        if (game.selection == 2) {
                            switch (keyCode) {
                                case -7:
                                    game.soundOn = false;
                                    switchScene((byte) 2);
                                    startTransition(6, true);
                                    break;
                                case -6:
                                    game.soundOn = true;
                                    switchScene((byte) 2);
                                    startTransition(6, true);
                                    break;
                            }
                        }
                        break;
                    case 1:
                        // Any key skips the intro to the main menu, the same route update takes at
                        // frame 30.
                        enterRandomScene((byte) 2);
                        break;
                    case 2:
                        if (inModeMenu) {
                            switch (keyCode) {
                                // Up and down stop at modes 0 and 2 instead of wrapping.
                                case -1:
                                case 50:
                                    if (menuChoice > 0) {
                                        menuChoice--;
                                    }
                                    break;
                                case -2:
                                case 56:
                                    if (menuChoice < 2) {
                                        menuChoice++;
                                    }
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                    // Staged play goes to the level grid; the timed modes need
                                    // their modeUnlocked flag and go straight to the loading
                                    // screen, so the board then loads with whatever worldIndex and
                                    // selectedCell hold. A locked mode ignores the key.
                                    switch (menuChoice) {
                                        case 0:
                                            switchScene((byte) 14);
                                            startTransition(6, true);
                                            break;
                                        case 1:
                                            if (this.modeUnlocked[0]) {
                                                switchScene((byte) 12);
                                                startTransition(6, true);
                                                game.playSound((byte) 1);
                                            }
                                            break;
                                        case 2:
                                            if (this.modeUnlocked[1]) {
                                                switchScene((byte) 12);
                                                startTransition(6, true);
                                                game.playSound((byte) 1);
                                            }
                                            break;
                                    }

                                    break;
                                case -7:
                                    inModeMenu = false;
                                    break;
                            }
                        } else if (showingExit) {
                            switch (keyCode) {
                                case -7:
                                    // -7 dismisses the question; switchScene(2) from scene 2
                                    // releases and reloads the menu assets and resets the mode
                                    // list state.
                                    showingExit = false;
                                    switchScene((byte) 2);
                                    break;
                                case -6:
                                    showingExit = false;
                                    // -6 asks GameCanvas.openUrl to open a web page and then quits
                                    // the MIDlet.
                                    GameCanvas.openUrl(
                                        "http://wap.game-portal.example");
                                    GameMidlet.quit();
                                    break;
                            }
                        } else {
                            switch (keyCode) {
                                case -3:
                                case 52:
                                    // Left and right wrap through game.menuSize entries: left from
                                    // 0 lands on menuSize - 1, right from the last lands on 0.
                                    if (game.selection > 0) {
                                        game.selection--;
                                    } else {
                                        game.selection = (byte) (game.menuSize - 1);
                                    }
                                    tick = 3;
                                    break;
                                case -4:
                                case 54:
                                    if (game.selection < game.menuSize - 1) {
                                        game.selection++;
                                    } else {
                                        game.selection = 0;
                                    }
                                    phase = 3;
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                    // savedSelection lets scenes 9, 10, 11 and 13 put the cursor
                                    // back when they return.
                                    game.savedSelection = game.selection;
                                    switch (game.selection) {
                                        case 0:
                                            // Entry 0 reloads record 1 before showing the mode
                                            // list, which reads modeUnlocked.
                                            inModeMenu = true;
                                            game.loadRecord((byte) 1);
                                            game.playSound((byte) 1);
                                            break;
                                        case 1:
                                            showingExit = true;
                                            break;
                                        case 2:
                                            // The sub-screens keep the menu loaded through the
                                            // switchScene rules and return through
                                            // GameCanvas.previousScene.
                                            switchScene((byte) 9);
                                            break;
                                        case 3:
                                            switchScene((byte) 13);
                                            break;
                                        case 4:
                                            switchScene((byte) 10);
                                            break;
                                        case 5:
                                            switchScene((byte) 11);
                                            break;
                                        case 6:
                                            GameMidlet.quit();
                                            break;
                                    }
                                    break;
                            }
                        }
                        break;

                    case 3:
                        handleBoardKey();
                        break;

                    case 8:
                        if (confirmingMainMenu) {
                            switch (keyCode) {
                                case -7:
                                    confirmingMainMenu = false;
                                    break;
                                case -6:
                                    // Returning to the main menu makes switchScene free the board
                                    // kept under the pause menu.
                                    switchScene((byte) 2);
                                    startTransition(6, true);
                                    break;
                            }
                        } else {
                            switch (keyCode) {
                                case -1:
                                case 50:
                                    // Up and down wrap through game.menuSize pause menu entries.
                                    if (game.selection > 0) {
                                        game.selection--;
                                    } else {
                                        game.selection = (byte) (game.menuSize - 1);
                                    }
                                    break;
                                case -2:
                                case 56:
                                    if (game.selection < game.menuSize - 1) {
                                        game.selection++;
                                    } else {
                                        game.selection = 0;
                                    }
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                    // Entry 0 offers the full game as purchase type 1, 1 resumes
                                    // the kept board, 2 opens the shop, 3 settings, 4 help, and 5
                                    // asks before leaving for the main menu.
                                    game.savedSelection = game.selection;
                                    switch (game.selection) {
                                        case 0:
                                            game.purchaseType = 1;
                                            game.loadRecord((byte) 1);
                                            game.loadRecord((byte) 3);
                                            switchScene((byte) 21);
                                            break;
                                        case 1:
                                            // switchScene(3) from scene 8 doesn't reload, so the
                                            // stage carries on where it paused.
                                            switchScene((byte) 3);
                                            break;
                                        case 2:
                                            switchScene((byte) 20);
                                            break;
                                        case 3:
                                            switchScene((byte) 9);
                                            break;
                                        case 4:
                                            switchScene((byte) 10);
                                            break;
                                        case 5:
                                            confirmingMainMenu = true;
                                            break;
                                    }
                                    break;
                            }
                        }
                        break;
                    case 9:
                        switch (keyCode) {
                            case -7:
                                // Returns to whichever scene opened settings and restores that
                                // scene's cursor from savedSelection.
                                switchScene(GameCanvas.previousScene);
                                game.selection = game.savedSelection;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                // Any confirm key toggles sound; paint shows the new state at
                                // once.
                                game.soundOn = !game.soundOn;
                                break;
                        }
                        break;
                    case 10:
                        switch (keyCode) {
                            case -3:
                            case 52:
                                if (teachPage > 0) {
                                    teachPage--;
                                }
                                break;
                            case -4:
                            case 54:
                                // teachPage only goes from 0 to 1 and back to 0.
                                if (teachPage <= 0) {
                                    teachPage++;
                                }
                                break;
                            case -7:
                                switchScene(GameCanvas.previousScene);
                                game.selection = game.savedSelection;
                                break;
                        }
                        break;
                    case 11:
                        switch (keyCode) {
                            case -3:
                            case 52:
                                if (game.pageIndex > 0) {
                                    game.pageIndex--;
                                    listOffset = 0;
                                }
                                break;

                            case -4:
                            case 54:
                                if (game.pageIndex < game.pageCount - 1) {
                                    game.pageIndex++;
                                    listOffset = 0;
                                }
                                break;

                            case -1:
                            case 50:
                                if (listOffset > 0) {
                                    // Scrolls one box height less one line, so the last line of
                                    // the old view stays on screen: 160 - 16 = 144 px for a 160-px
                                    // box and 16-px lines.
                                    listOffset -= game.clipHeight - FontInfo.lineHeight;
                                }
                                break;
                            case -2:
                            case 56:
                                if (listOffset < game.textPages[game.pageIndex].length * FontInfo.lineHeight - game.clipHeight) {
                                    listOffset += game.clipHeight - FontInfo.lineHeight;
                                }
                                break;
                            case -7:
                                switchScene(GameCanvas.previousScene);
                                game.selection = game.savedSelection;
                                break;
                        }
                        break;
                    case 13:
                        switch (keyCode) {
                            case -7:
                                switchScene(GameCanvas.previousScene);
                                game.selection = game.savedSelection;
                                break;
                        }
                        break;
                    case 14:
                        switch (keyCode) {
                            case -6:
                            case -5:
                            case 53:
                                // A locked cell ignores the key. The first open level confirmed
                                // plays the tutorial (scene 15), sets tutorialShown and saves
                                // record 1; later ones go straight to loading.
                                if (levelUnlocked[worldIndex][selectedCell]) {
                                    if (!tutorialShown) {
                                        switchScene((byte) 15);
                                        startTransition(6, true);
                                        tutorialShown = true;
                                        game.saveRecord((byte) 1);
                                    } else {
                                        switchScene((byte) 12);
                                        startTransition(6, true);
                                    }
                                    game.playSound((byte) 1);
                                }
                                break;
                            case -1:
                            case 50:
                                // Up moves one row (3 cells) unless the cursor is already in the
                                // top row.
                                if (selectedCell > 2) {
                                    selectedCell -= 3;
                                }
                                break;
                            case -2:
                            case 56:
                            {
                                int levelCount = 0;
                                switch (worldIndex) {
                                    case 0:
                                        levelCount = 5;
                                        break;

                                    case 1:
                                        levelCount = 7;
                                        break;

                                    case 2:
                                        levelCount = 8;
                                        break;

                                    case 3:
                                        levelCount = 9;
                                        break;
                                }

                                // Down needs a cell three further on to exist: in world 0 (5
                                // levels) cell 1 can move to 4 but cell 2 can't, since 2 < 5 - 3
                                // fails.
                                if (selectedCell < levelCount - 3) {
                                    selectedCell += 3;
                                }
                                break;
                            }
                            case -3:
                            case 52:
                                if (selectedCell > 0) {
                                    selectedCell--;
                                }
                                break;
                            case 54:
                            case -4:
                            {
                                int levelCount = 0;
                                switch (worldIndex) {
                                    case 0:
                                        levelCount = 5;
                                        break;

                                    case 1:
                                        levelCount = 7;
                                        break;

                                    case 2:
                                        levelCount = 8;
                                        break;

                                    case 3:
                                        levelCount = 9;
                                        break;
                                }

                                // Right stops at the last level of the world, left at cell 0;
                                // neither wraps to another row's end.
                                if (selectedCell < levelCount - 1) {
                                    selectedCell++;
                                }
                                break;
                            }

                            // Keys 7 and 9 step through worlds 0 to 3 and put the cursor back on
                            // the first cell; gameBacks already holds all four backgrounds.
                            case 55:
                                if (worldIndex > 0) {
                                    worldIndex--;
                                    selectedCell = 0;
                                }
                                break;
                            case 57:
                                if (worldIndex < 3) {
                                    worldIndex++;
                                    selectedCell = 0;
                                }
                                break;

                            case -7:
                                switchScene((byte) 2);
                                startTransition(6, true);
                                break;
                        }
                        break;
                    case 15:
                        switch (keyCode) {
                            case -7:
                                // Leaving the tutorial goes to the loading screen, which enters
                                // the board.
                                switchScene((byte) 12);
                                startTransition(6, true);
                                break;
                        }
                        break;
                    case 16:
                        switch (keyCode) {
                            case -7:
                                GameMidlet.quit();
                                break;
                            case -6:
                                switchScene((byte) 0);
                                break;
                        }
                        break;
                    case 20:
                        switch (keyCode) {
                            case -7:
                                switchScene((byte) 8);
                                break;
                            case -6:
                            case -5:
                            case 53:
                                // Shop rows 0, 1 and 2 become purchase types 2, 3 and 4, which the
                                // purchase screen turns into 5 more of itemCounts 0, 1 and 2;
                                // records 1 and 3 are reloaded first.
                                switch (game.selection) {
                                    case 0:
                                        game.purchaseType = 2;
                                        game.loadRecord((byte) 1);
                                        game.loadRecord((byte) 3);
                                        switchScene((byte) 21);
                                        break;
                                    case 1:
                                        game.purchaseType = 3;
                                        game.loadRecord((byte) 1);
                                        game.loadRecord((byte) 3);
                                        switchScene((byte) 21);
                                        break;
                                    case 2:
                                        game.purchaseType = 4;
                                        game.loadRecord((byte) 1);
                                        game.loadRecord((byte) 3);
                                        switchScene((byte) 21);
                                        break;
                                }
                                break;
                            case -2:
                            case 56:
                                // Up and down wrap over the three shop rows.
                                if (game.selection < 2) {
                                    game.selection++;
                                } else {
                                    game.selection = 0;
                                }
                                break;
                            case -1:
                            case 50:
                                if (game.selection > 0) {
                                    game.selection--;
                                } else {
                                    game.selection = 2;
                                }
                                break;
                        }
                        break;
                    case 21:
                        switch (keyCode) {
                            case -6:
                                // Types 0 and 1 buy the full game, which opens practice mode.
                                // Types 2..4 add items to itemCounts 0..2.
                                if (Billing.service.pay(game.purchaseType)) {
                                    if (game.purchaseType < 2) {
                                        game.purchased = true;
                                        modeUnlocked[0] = true;
                                        game.saveRecord((byte) 1);
                                    } else {
                                        // Example: type 4 adds 5 to itemCounts[2], the item used
                                        // with '#'.
                                        game.itemCounts[game.purchaseType - 2] += 5;
                                        game.saveRecord((byte) 3);
                                    }
                                }
                                // Both answers return to the scene that opened the purchase
                                // screen; the payment result only decides whether anything is
                                // granted.
                                switchScene(GameCanvas.previousScene);
                                break;
                            case -7:
                                switchScene(GameCanvas.previousScene);
                                break;
                        }
                        break;
                }

                keyCode = 0;
            }

            // Only scene 3 uses actionCode. It reruns handleBoardKey with keyCode already 0, so
            // in play it can only end the lost panel, which exits on any input.
            if (actionCode != 0) {
                switch (GameCanvas.currentScene) {
                    case 3:
                        handleBoardKey();
                        break;
                }

                actionCode = 0;
            }
        }
    }

    /**
     * Advances one tick. The first call only sets GameCanvas.started, and nothing moves while
     * pausedForKeys. Scene logic runs only when no wipe is active, so play, timers and menus stand
     * still during a wipe; the wipe itself advances after the scene logic, and a forward wipe that
     * has covered the screen switches to GameCanvas.nextScene and turns into its reverse.
     */
    public final void update() {
        if (GameCanvas.started) {
            if (pausedForKeys) {
                return;
            }
            if (!transitionActive) {
                switch (GameCanvas.currentScene) {
                    case 0:
                        // Shows each logo for 20 frames and then stays on the sound question at
                        // selection 2.
                        if (game.selection < 2) {
                            game.frame++;
                            if (game.frame == 20) {
                                game.selection++;
                                game.frame = 0;
                            }
                        }
                        break;
                    case 1:
                        // The intro lasts 30 frames before a random wipe into the main menu.
                        if (game.frame < 30) {
                            game.frame++;
                        } else {
                            enterRandomScene((byte) 2);
                        }

                        break;
                    case 2:
                        game.frame++;
                        break;
                    case 3: // 游戏计时
                        gameTick:
                        {
                        // The labelled block is left early for the message box and both result
                        // panels, and those exits still reach the unpause step after it; the popup
                        // exit doesn't, since that step needs no popup showing.
                        if (messageShowing) {
                            break gameTick;
                        }
                        if (levelWon) {
                            break gameTick;
                        }
                        if (levelLost) {
                            // game.frame loops 0 to 100 on the loss panel, driving the blinking
                            // prompt in paint.
                            if (game.frame < 100) {
                                game.frame++;
                            } else {
                                game.frame = 0;
                            }

                            break gameTick;
                        }
                        if (outOfStock || showBuyPrompt) {
                            // 弹出提示时暂停所有动画
                            for (int i = 0; i < fruitRowTop.length; i++) {
                                if (fruitRowTop[i].sprite != null) {
                                    if (!fruitRowTop[i].sprite.isPaused()) {
                                        fruitRowTop[i].sprite.setPaused(true);
                                    }
                                }
                            }
                            for (int i = 0; i < fruitRowMid.length; i++) {
                                if (fruitRowMid[i].sprite != null) {
                                    if (!fruitRowMid[i].sprite.isPaused()) {
                                        fruitRowMid[i].sprite.setPaused(true);
                                    }
                                }
                            }
                            for (int i = 0; i < crazyAnims.length; i++) {
                                if (crazyAnims[i] != null) {
                                    if (!crazyAnims[i].isPaused()) {
                                        crazyAnims[i].setPaused(true);
                                    }
                                }
                            }
                            for (int i = 0; i < fruitRowBottom.length; i++) {
                                if (fruitRowBottom[i].sprite != null) {
                                    if (!fruitRowBottom[i].sprite.isPaused()) {
                                        fruitRowBottom[i].sprite.setPaused(true);
                                    }
                                }
                            }
                            break gameTick;
                        }
                        // Between waves spawnDelay counts down and the wave number advances as it
                        // passes 5, so after resetSpawnPattern's 40 the new wave shows 35 ticks in
                        // and launching resumes 5 ticks later. From waveIndex 4 on each new wave
                        // rolls its own bombLimit.
                        if (spawnDelay > 0) {
                            spawnDelay--; // 出水果前的延迟
                            if (spawnDelay == 5) {
                                waveIndex++;           // 进入下一波
                                if (waveIndex > 3) {
                                    bombLimit = Util.random(4) + 1;
                                }
                            }
                        } else {
                            // tick counts only ticks after the delay and drives the spawn timing
                            // patterns.
                            tick++;
                            if (!flashActive) {

                                // No launches happen while any top-row fruit is in action 21, nor
                                // while a flash runs.
                                int count = 0;
                                for (int i = 0; i < fruitRowTop.length; i++) {
                                    if(fruitRowTop[i].sprite.getAction() == 21){
                                        count++;
                                    }
                                }
                                if(count == 0){
                                    // waveMode replaces top-row spawning with the wave row, so
                                    // launchCount and the wave number stand still until
                                    // spawnWave's 30 launches end it.
                                    if (waveMode) {
                                        spawnWave();
                                    } else { // 生成上排水果逻辑（不同的生成样式）
                                        spawnFruit(spawnPattern);
                                    }
                                }


                            }
                        }
                        // 关卡胜利判断
                        switch (menuChoice) {
                            case 0: // 游戏过关结算
                                // The stage ends once waveIndex reaches waveCount. The
                                // decrement keeps the counter on the last wave, so 10 waves show
                                // as 10/10.
                                if (this.waveIndex >= waveCount) {
                                    // The test first passes 35 ticks after the last wave's quota
                                    // launched, when waveIndex would move past it; fruit still
                                    // flying are parked and no longer score. A win clears every
                                    // cell, ends double score, freeze and waveMode, and parks all
                                    // fruit at (1000, 1000).
                                    if (this.score
                                            >= stageTargets[worldIndex][stageIndex]) {
                                        this.levelWon = true;
                                        for (int i = 0; i < cellPositions.length; i++) {    // 重置格子与道具状态
                                            this.cellDone[i] = false;
                                            this.doubleScoreTimer = 0;
                                            this.freezeTimer = 0;
                                            this.waveMode = false;
                                        }
                                        for (int k = 0; k < fruitRowTop.length; k++) {
                                            if (fruitRowTop[k].sprite != null) {
                                                fruitRowTop[k].sprite.setPosition(1000, 1000);
                                            }
                                        }
                                        for (int k = 0; k < fruitRowMid.length; k++) {
                                            if (fruitRowMid[k].sprite != null) {
                                                fruitRowMid[k].sprite.setPosition(1000, 1000);
                                            }
                                        }
                                        for (int k = 0; k < fruitRowBottom.length; k++) {
                                            if (fruitRowBottom[k].sprite != null) {
                                                fruitRowBottom[k].sprite.setPosition(1000, 1000);
                                            }
                                        }
                                        // Progress is kept only for a bought game: the next stage
                                        // opens, or after a world's last stage the first stage of
                                        // the next world. Clearing world 2 also sets
                                        // modeUnlocked[1], which opens menuChoice 2. Example:
                                        // stage 6 of world 1 (stageCount 7) is the last, so
                                        // levelUnlocked[2][0] is set.
                                        if (game.purchased) {
                                            if (this.stageIndex + 1 < this.stageCount) {
                                                levelUnlocked[worldIndex][stageIndex + 1] = true;
                                                game.saveRecord((byte) 1);
                                            } else {
                                                // World 3's last stage has no next world to open.
                                                if (worldIndex < 3) {
                                                    levelUnlocked[worldIndex + 1][0] = true;
                                                }
                                                switch (worldIndex) {
                                                    case 0:
                                                        this.levelsCleared[0] = true;
                                                        break;
                                                    case 1:
                                                        this.levelsCleared[1] = true;
                                                        break;
                                                    case 2:
                                                        this.levelsCleared[2] = true;
                                                        this.modeUnlocked[1] = true;
                                                        break;
                                                }
                                                game.saveRecord((byte) 1);
                                            }

                                        }
                                    } else { // 游戏失败结算
                                        // Missing the target ends the stage the same way but
                                        // raises the loss panel and restarts game.frame for its
                                        // blinking prompt.
                                        this.levelLost = true;
                                        this.game.frame = 0;
                                        this.outOfStock = false;
                                        this.showBuyPrompt = false;
                                        this.idleTimer = 0;
                                        for (int i = 0; i < cellPositions.length; i++) {    // 重置格子与道具状态
                                            this.cellDone[i] = false;
                                            this.doubleScoreTimer = 0;
                                            this.freezeTimer = 0;
                                            this.waveMode = false;
                                        }
                                        for (int k = 0; k < fruitRowTop.length; k++) {
                                            if (fruitRowTop[k].sprite != null) {
                                                fruitRowTop[k].sprite.setPosition(1000, 1000);
                                            }
                                        }
                                        for (int k = 0; k < fruitRowMid.length; k++) {
                                            if (fruitRowMid[k].sprite != null) {
                                                fruitRowMid[k].sprite.setPosition(1000, 1000);
                                            }
                                        }
                                        for (int k = 0; k < fruitRowBottom.length; k++) {
                                            if (fruitRowBottom[k].sprite != null) {
                                                fruitRowBottom[k].sprite.setPosition(1000, 1000);
                                            }
                                        }
                                    }

                                    waveIndex--;
                                }
                                break;
                            case 1: // 限时结束
                                // The timed modes check before they decrement: countdown falls
                                // from 900 to -1 over 901 ticks and the next tick raises the loss
                                // panel; mode 2 also submits the score.
                                if (countdown < 0) {
                                    levelLost = true;
                                    game.frame = 0;
                                    this.outOfStock = false;
                                    this.showBuyPrompt = false;
                                    this.idleTimer = 0;
                                    break;
                                }
                                countdown--;
                                break;
                            case 2:
                                if (countdown < 0) {
                                    levelLost = true;
                                    game.submitScore(score);
                                    game.frame = 0;
                                    this.outOfStock = false;
                                    this.showBuyPrompt = false;
                                    this.idleTimer = 0;
                                    break;
                                }
                                countdown--;
                                break;
                        }

                        // 对每个水果的状态信息进行细分，然后进行不同的移动处理
                        for (int i = 0; i < fruitRowTop.length; i++) {
                            // Only top-row fruit in flight, actions 10 to 20, move; cut animations
                            // (0 to 9) and action 21 stay where they are.
                            for (int j = 10; j < 21; j++) {
                                if(fruitRowTop[i].sprite.getAction() == j) {
                                    if (timeFrozen) {
                                        fruitRowTop[i].moveFrozen();
                                    } else {
                                        fruitRowTop[i].move();
                                    }
                                }
                            }
                        }

                        // Bottom fruit are moved every tick whatever their action; an idle one is
                        // the parked Fruit the item keys wait for.
                        if (timeFrozen) {
                            for (int i = 0; i < fruitRowBottom.length; i++) {
                                fruitRowBottom[i].moveFrozen();
                            }
                        } else {
                            for (int i = 0; i < fruitRowBottom.length; i++) {
                                fruitRowBottom[i].move(); // 处理下方水果移动
                            }
                        }

                        // Wave-row fruit use their own wave motion, also only while in actions 10
                        // to 20.
                        for (int i = 0; i < fruitRowMid.length; i++) {
                            for (int j = 10; j < 21; j++) {
                                if(fruitRowMid[i].sprite.getAction() == j){
                                    if (timeFrozen) {
                                        fruitRowMid[i].moveWaveFrozen();
                                    } else {
                                        fruitRowMid[i].moveWave();
                                    }
                                }
                            }
                        }

                        // 收集水果坐标，检测
                        int fruits[][] = new int[][] {
                                { fruitRowTop[0].sprite.getX(), fruitRowTop[0].sprite.getY() },
                                { fruitRowTop[1].sprite.getX(), fruitRowTop[1].sprite.getY() },
                                { fruitRowTop[2].sprite.getX(), fruitRowTop[2].sprite.getY() },
                                { fruitRowTop[3].sprite.getX(), fruitRowTop[3].sprite.getY() },
                                { fruitRowTop[4].sprite.getX(), fruitRowTop[4].sprite.getY() },
                                { fruitRowMid[0].sprite.getX(), fruitRowMid[0].sprite.getY() },
                                { fruitRowMid[1].sprite.getX(), fruitRowMid[1].sprite.getY() },
                                { fruitRowMid[2].sprite.getX(), fruitRowMid[2].sprite.getY() },
                                { fruitRowMid[3].sprite.getX(), fruitRowMid[3].sprite.getY() },
                                { fruitRowMid[4].sprite.getX(), fruitRowMid[4].sprite.getY() },
                                { fruitRowMid[5].sprite.getX(), fruitRowMid[5].sprite.getY() },
                                { fruitRowBottom[0].sprite.getX(), fruitRowBottom[0].sprite.getY() },
                                { fruitRowBottom[1].sprite.getX(), fruitRowBottom[1].sprite.getY() },
                                { fruitRowBottom[2].sprite.getX(), fruitRowBottom[2].sprite.getY() } };
                        // Rebuilds cellDone and cellHit on every tick from the 14 slot positions,
                        // in cellHit's column order: top 0-4, mid 5-10, bottom 11-13. A slot
                        // counts for cell i when its sprite point is in the closed box x to x +
                        // 80, y to y + 88 and its action is above 9; a point on a shared edge,
                        // such as x 80, counts for both neighbouring cells.
                        for (int i = 0; i < cellPositions.length; i++) {    // 检测每个格子里的水果
                            int misses = 0;
                            for (int j = 0; j < fruits.length; j++) {
                                if (!(fruits[j][0] >= cellPositions[i][0]
                                                      && fruits[j][0] <= (cellPositions[i][0] + 80)
                                                      && fruits[j][1] >= cellPositions[i][1]
                                                      && fruits[j][1] <= (cellPositions[i][1] + 88))) {
                                    // misses counts the slots that don't make this cell
                                    // cuttable: outside it, or inside but already cut (action 9 or
                                    // less).
                                    cellHit[i][j] = false;
                                    misses++;
                                } else {
                                    int action=0;
                                    if (j < 5) {
                                        action = fruitRowTop[j].sprite.getAction();
                                        if(action>9){
                                            cellHit[i][j] = true;
                                        }else{
                                            cellHit[i][j] = false;
                                            misses++;
                                        }
                                    } else if (j >= 5 && j < (fruits.length - 3)) {
                                        action = fruitRowMid[j - 5].sprite.getAction();
                                        if(action>9){
                                            cellHit[i][j] = true;
                                        }else{
                                            cellHit[i][j] = false;
                                            misses++;
                                        }
                                    } else {
                                        action = fruitRowBottom[j - 11].sprite.getAction();
                                        if(action>9){
                                            cellHit[i][j] = true;
                                        }else{
                                            cellHit[i][j] = false;
                                            misses++;
                                        }
                                    }
                                }
                            }
                            // A cell is cuttable when at least one slot hit it: one live fruit
                            // inside leaves misses at 13, which passes, while 14 misses fail.
                            if (misses <= fruits.length - 1) {
                                cellDone[i] = true;
                            } else {
                                cellDone[i] = false;
                            }
                        }

                        // Finished cut animations (actions 0 to 9) are parked at (1000, 1000),
                        // which frees the slot for a later launch.
                        for (int i = 0; i < fruitRowTop.length; i++) {
                            for (int j = 0; j < 10; j++) {
                                if (fruitRowTop[i].sprite.getAction() == j) {
                                    if (fruitRowTop[i].sprite.isActionDone()) {
                                        fruitRowTop[i].sprite.setPosition(1000, 1000);
                                    }
                                }
                            }
                            // A finished action 21 starts the flash: the sprite switches to action
                            // 23 and is parked, and the flash code below runs on the following
                            // ticks.
                            if (fruitRowTop[i].sprite.getAction() == 21) {
                                if (fruitRowTop[i].sprite.isActionDone()) {
                                    flashActive = true;
                                    flashPhase = 0;
                                    fruitRowTop[i].sprite.setAction(23);
                                    fruitRowTop[i].sprite.setPosition(1000,1000);
                                }
                            }
                        }
                        for (int i = 0; i < fruitRowBottom.length; i++) {
                            for (int j = 0; j < 10; j++) {
                                if (fruitRowBottom[i].sprite.getAction() == j) {
                                    if (fruitRowBottom[i].sprite.isActionDone()) {
                                        fruitRowBottom[i].sprite.setPosition(1000, 1000);
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < fruitRowMid.length; i++) {
                            for (int j = 0; j < 10; j++) {
                                if (fruitRowMid[i].sprite.getAction() == j) {
                                    if (fruitRowMid[i].sprite.isActionDone()) {
                                        fruitRowMid[i].sprite.setPosition(1000, 1000);
                                    }
                                }
                            }
                        }
                        // The flash runs on game.frame: frames 0 to 12 hold phase 0, the white
                        // fade in paint, frame 12 presets the shake, then phases alternate between
                        // 2 and 1 from frame 13 until game.frame passes 21. Staged play then ends
                        // with the loss panel; the timed modes play on.
                        if (flashActive) {
                            if (game.frame < 13) {
                                flashPhase = 0;
                                if (game.frame == 12) {
                                    shakeX = -2;
                                    shakeY = -2;
                                }
                            } else {
                                switch (game.frame % 2) {
                                    case 0:
                                        flashPhase = 1;
                                        break;
                                    case 1:
                                        flashPhase = 2;
                                        break;
                                }
                            }
                            game.frame++;
                            if (game.frame > 21) {
                                game.frame = 0;
                                flashActive = false;
                                outOfStock = false;
                                showBuyPrompt = false;
                                idleTimer = 0;
                                if (menuChoice == 0) {
                                    levelLost = true;
                                }
                                flashPhase = 0;
                                shakeX = 0;
                                shakeY = 0;
                            }
                        }
                        // Both effects last 100 ticks from the cut that started them.
                        if (freezeTimer > 0) {
                            freezeTimer--;
                        }

                        if (doubleScoreTimer > 0) {
                            doubleScoreTimer--;
                        }

                        // 空闲一段时间后显示购买提示
                        idleTimer++;
                        // idleTimer counts every play tick whether keys were pressed or not, so
                        // the prompt returns every idleLimit ticks; each showing draws a new limit
                        // and restarts the count.
                        if (idleTimer > idleLimit) {
                            showBuyPrompt = true;
                            idleLimit = Util.random(300) + 500;
                            idleTimer = 0;
                        }
                        }
                        // Undoes the sprite pause set by the popups and by the -6 key once no
                        // popup shows, including after early exits from the block above.
                        if (!outOfStock && !showBuyPrompt) {
                            for (int i = 0; i < fruitRowTop.length; i++) {
                                if (fruitRowTop[i].sprite != null) {
                                    if (fruitRowTop[i].sprite.isPaused()) {
                                        fruitRowTop[i].sprite.setPaused(false);
                                    }
                                }
                            }
                            for (int i = 0; i < fruitRowMid.length; i++) {
                                if (fruitRowMid[i].sprite != null) {
                                    if (fruitRowMid[i].sprite.isPaused()) {
                                        fruitRowMid[i].sprite.setPaused(false);
                                    }
                                }
                            }
                            for (int i = 0; i < crazyAnims.length; i++) {
                                if (crazyAnims[i] != null) {
                                    if (crazyAnims[i].isPaused()) {
                                        crazyAnims[i].setPaused(false);
                                    }
                                }
                            }
                            for (int i = 0; i < fruitRowBottom.length; i++) {
                                if (fruitRowBottom[i].sprite != null) {
                                    if (fruitRowBottom[i].sprite.isPaused()) {
                                        fruitRowBottom[i].sprite.setPaused(false);
                                    }
                                }
                            }
                        }
                        break;

                    case 8:
                        // Scenes 8 and 21 keep the board's sprites paused while they sit on top of
                        // it.
                        for (int i = 0; i < fruitRowTop.length; i++) {
                            if (fruitRowTop[i].sprite != null) {
                                if (!fruitRowTop[i].sprite.isPaused()) {
                                    fruitRowTop[i].sprite.setPaused(true);
                                }
                            }
                        }
                        for (int i = 0; i < fruitRowMid.length; i++) {
                            if (fruitRowMid[i].sprite != null) {
                                if (!fruitRowMid[i].sprite.isPaused()) {
                                    fruitRowMid[i].sprite.setPaused(true);
                                }
                            }
                        }
                        for (int i = 0; i < crazyAnims.length; i++) {
                            if (crazyAnims[i] != null) {
                                if (!crazyAnims[i].isPaused()) {
                                    crazyAnims[i].setPaused(true);
                                }
                            }
                        }
                        for (int i = 0; i < fruitRowBottom.length; i++) {
                            if (fruitRowBottom[i].sprite != null) {
                                if (!fruitRowBottom[i].sprite.isPaused()) {
                                    fruitRowBottom[i].sprite.setPaused(true);
                                }
                            }
                        }
                        break;

                    // Help and text pages count frames only to move their arrows.
                    case 10:
                        game.frame++;
                        break;

                    case 11:
                        game.frame++;
                        break;

                    case 12:
                        // Frame 10 starts the bomb's second action and frame 16 plays sound 7; at
                        // frame 30 the board loads and fades in.
                        if (game.frame < 30) {
                            switch (game.frame) {
                            case 10:
                                loadBombAnim.setAction(1);
                                break;

                            case 16:
                                game.playSound((byte) 7);
                                break;
                            }

                            game.frame++;
                        } else {
                            switchScene((byte) 3);
                            startTransition(6, true);
                        }

                        break;

                    case 15:
                        game.frame++;
                        break;

                    case 21:
                        for (int i = 0; i < fruitRowTop.length; i++) {
                            if (fruitRowTop[i].sprite != null) {
                                if (!fruitRowTop[i].sprite.isPaused()) {
                                    fruitRowTop[i].sprite.setPaused(true);
                                }
                            }
                        }
                        for (int i = 0; i < fruitRowMid.length; i++) {
                            if (fruitRowMid[i].sprite != null) {
                                if (!fruitRowMid[i].sprite.isPaused()) {
                                    fruitRowMid[i].sprite.setPaused(true);
                                }
                            }
                        }
                        for (int i = 0; i < crazyAnims.length; i++) {
                            if (crazyAnims[i] != null) {
                                if (!crazyAnims[i].isPaused()) {
                                    crazyAnims[i].setPaused(true);
                                }
                            }
                        }
                        for (int i = 0; i < fruitRowBottom.length; i++) {
                            if (fruitRowBottom[i].sprite != null) {
                                if (!fruitRowBottom[i].sprite.isPaused()) {
                                    fruitRowBottom[i].sprite.setPaused(true);
                                }
                            }
                        }
                        break;
                } // 游戏计时switch到此
            }
            // Each update adds 1 until transitionTick passes transitionSteps, so a type 6 fade
            // counts 0 to 16 before it turns. A finished forward wipe loads nextScene unless it is
            // -1 and restarts as the reverse of the same type; a finished reverse wipe stops and
            // zeroes its sizes.
            if (transitionActive) {
                if (transitionReverse) {
                    if (transitionTick > transitionSteps) {
                        transitionActive = false;
                        transitionTick = 0;
                        transitionSteps = 0;
                        cellWidth = 0;
                        cellHeight = 0;
                        stepX = 0;
                        stepY = 0;
                        cellPhase = 0;
                    } else {
                        transitionTick++;
                    }
                } else {
                    if (transitionTick > transitionSteps) {
                        if (GameCanvas.nextScene != -1) {
                            switchScene(GameCanvas.nextScene);
                        }
                        startTransition(transitionType, true);
                    } else {
                        transitionTick++;
                    }
                }
            }
        } else {
            // The very first update only raises this flag.
            GameCanvas.started = true;
        }
    }

    /**
     * Cuts cell i. Each live fruit in the cell scores 1, or 2 while doubleScoreTimer runs. Cutting
     * 2 or more fruit at once adds the fruit count again, so 3 fruit score 3 + 3 = 6 normally and
     * 6 + 3 = 9 while doubled.
     */
    private void collectFruit(int i) {		// 收集水果逻辑
        // comboCount restarts on each key press, even when the cell has nothing to cut.
        comboCount = 0;
        // Nothing happens unless update marked the cell on its last tick; each hit slot is cleared
        // once handled, and the cell is cleared at the end.
        if (cellDone[i]) {
            for (int j = 0; j < cellHit[i].length; j++) {
                if (cellHit[i][j]) {
                    if (j < 5) {
                        // Top-row fruit score in actions 10 to 19; 17 starts 100 ticks of double
                        // score, 19 a 100-tick freeze and 18 wave mode. Subtracting 10 switches to
                        // the matching cut animation, so 17 becomes 7, which update parks when it
                        // ends.
                        if (fruitRowTop[j].sprite.getAction() > 9 && fruitRowTop[j].sprite.getAction() < 21 && fruitRowTop[j].sprite.getAction() != 20) {
                            if (doubleScoreTimer > 0) {
                                score = score + 2;
                            } else {
                                score = score + 1;
                            }
                            comboCount++;
                            if (fruitRowTop[j].sprite.getAction() == 17) {
                                doubleScoreAnim.setVisible(true);
                                doubleScoreAnim.setAction(23);
                                doubleScoreAnim.setPosition(120, 305);
                                doubleScoreTimer = 100;
                            } else if (fruitRowTop[j].sprite.getAction() == 19) {
                                timeFrozen = true;
                                freezeTimer = 100;
                            } else if (fruitRowTop[j].sprite.getAction() == 18) {
                                waveMode = true;
                                for (int k = 0; k < crazyAnims.length; k++) {
                                    crazyAnims[k].setVisible(true);
                                    crazyAnims[k].setAction(0);
                                }
                                crazyAnims[0].setPosition(0, 160);
                                crazyAnims[1].setPosition(240, 160);
                            }
                            fruitRowTop[j].sprite.setAction(fruitRowTop[j].sprite.getAction()-10);
                        }else if(fruitRowTop[j].sprite.getAction() == 20){
                            fruitRowTop[j].sprite.setAction(21);
                            if(this.menuChoice == 2){
                                if(score >= 10 ){
                                    score -= 10;
                                }else{
                                    score = 0;
                                }
                            }
                            game.playSound((byte) 7);
                        }
                        game.playSound((byte) 6);
                    } else if (j >= 5 && j < (cellHit[i].length - 3)) {
                        // Wave-row fruit only score and switch to their cut animation; they carry
                        // no effects.
                        if (fruitRowMid[j - 5].sprite.getAction() > 9) {
                            fruitRowMid[j - 5].sprite.setAction(fruitRowMid[j - 5].sprite.getAction() - 10);
                            if (doubleScoreTimer > 0) {
                                score = score + 2;
                            } else {
                                score = score + 1;
                            }
                            comboCount++;
                        }
                        game.playSound((byte) 6);
                    } else {
                        // Bottom item fruit score without an action check here, since update marks
                        // only slots above action 9; their effects use the same codes 17, 18 and
                        // 19.
                        if (doubleScoreTimer > 0) {
                            score = score + 2;
                        } else {
                            score = score + 1;
                        }
                        comboCount++;
                        if (fruitRowBottom[j - 11].sprite.getAction() == 17) {
                            doubleScoreAnim.setVisible(true);
                            doubleScoreAnim.setAction(23);
                            doubleScoreAnim.setPosition(120, 305);
                            doubleScoreTimer = 100;
                        } else if (fruitRowBottom[j - 11].sprite.getAction() == 19) {
                            timeFrozen = true;
                            freezeTimer = 100;
                        } else if (fruitRowBottom[j - 11].sprite.getAction() == 18) {
                            waveMode = true;
                            for (int k = 0; k < crazyAnims.length; k++) {
                                crazyAnims[k].setVisible(true);
                                crazyAnims[k].setAction(0);
                            }
                            crazyAnims[0].setPosition(0, 160);
                            crazyAnims[1].setPosition(240, 160);
                        }
                        fruitRowBottom[j - 11].sprite.setAction(fruitRowBottom[j - 11].sprite.getAction()-10);
                        game.playSound((byte) 6);
                    }
                    cellHit[i][j] = false;
                }
            }
            // A combo of 2 fruit adds 2 more points and shows the count for 5 painted frames; a
            // single fruit adds nothing.
            if (comboCount > comboMin) {
                score = score + comboCount;
                comboTimer = 5;
                game.playSound((byte) 3);
            }
            cellDone[i] = false;
        }
    }

    /**
     * Launches top-row fruit on a timing pattern driven by tick and counts normal launches in
     * launchCount; when the count reaches spawnQuota the wave is over and resetSpawnPattern picks
     * the next pattern and starts the pause between waves. A slot is reused only while its sprite
     * is below the screen (y > 320), so a pattern whose slots are busy waits.
     */
    private void spawnFruit(int pattern) {			// 生成上排水果逻辑（不同的生成样式）
        spawnPattern = pattern;
        switch (spawnPattern){
            case 0:
                // Pattern 0: one fruit every 8 ticks into slot 0, or slot 1 if slot 0 is busy;
                // phase becomes 1 at the first multiple of 8 and stays 1.
                if (tick % 8 == 0) {
                    phase++;
                    if (phase == 2) {
                        phase = 1;
                    }
                    if (phase == 1) {
                        if (fruitRowTop[0].sprite.getY() > 320) {
                            if (waveIndex > 3 && menuChoice != 1) {    // 第4波起可能出现炸弹
                                // bombChance 为 20 时有 20% 的机率尝试出炸弹
                                int roll = Util.random(100);
                                // Bombs don't count toward launchCount, so they never bring the
                                // wave closer to its quota. Once bombLimit is used up, a winning
                                // roll launches a normal fruit instead.
                                if (roll < bombChance) {
                                    if (bombCount < bombLimit) {     // 每波炸弹数量上限
                                        fruitRowTop[0].launchBomb();
                                        bombCount++;
                                        game.playSound((byte) 4);
                                    } else {
                                        fruitRowTop[0].launch();
                                        launchCount++;
                                        game.playSound((byte) 4);
                                        if (launchCount == spawnQuota) {
                                            resetSpawnPattern();    // 本波数量已满，换下一种样式
                                        }
                                    }
                                } else {
                                    fruitRowTop[0].launch();
                                    launchCount++;
                                    game.playSound((byte) 4);
                                    if (launchCount == spawnQuota) {
                                        resetSpawnPattern();
                                    }
                                }
                            } else {
                                fruitRowTop[0].launch();
                                launchCount++;
                                game.playSound((byte) 4);
                                if (launchCount == spawnQuota) {
                                    resetSpawnPattern();
                                }
                            }
                        } else if (fruitRowTop[1].sprite.getY() > 320) {
                            if (waveIndex > 3 && menuChoice != 1) {    // 第4波起可能出现炸弹
                                // 炸弹随机
                                int roll = Util.random(100);
                                if (roll < bombChance) {
                                    if (bombCount < bombLimit) {     // 每波炸弹数量上限
                                        fruitRowTop[1].launchBomb();
                                        bombCount++;
                                        game.playSound((byte) 4);
                                    } else {
                                        fruitRowTop[1].launch();
                                        launchCount++;
                                        game.playSound((byte) 4);
                                        if (launchCount == spawnQuota) {
                                            resetSpawnPattern();
                                        }
                                    }
                                } else {
                                    fruitRowTop[1].launch();
                                    launchCount++;
                                    game.playSound((byte) 4);
                                    if (launchCount == spawnQuota) {
                                        resetSpawnPattern();
                                    }
                                }
                            } else {
                                fruitRowTop[1].launch();
                                launchCount++;
                                game.playSound((byte) 4);
                                if (launchCount == spawnQuota) {
                                    resetSpawnPattern();
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                // Pattern 1: slot k launches on ticks where tick % 30 equals k, for k below
                // Util.random(2) + 3; the bound is evaluated again on each pass of the loop, so
                // the number of slots tried can vary within one call.
                for (int k = 0; k < Util.random(2) + 3; k++) {
                    if ((tick % 30) == k) {
                        if (fruitRowTop[k].sprite.getY() > 320) {
                            fruitRowTop[k].launch();
                            launchCount++;
                            game.playSound((byte) 4);
                            if (launchCount == spawnQuota) {
                                resetSpawnPattern();
                                return;
                            }
                        }
                    }
                }
                break;
            case 2:
                // Pattern 2: after the first multiple of 15, slots 0 and 1 launch at tick % 30 of
                // 0 and 1, and at 15 and 16 slots 2 and 3 launch together with slot 4. Example: at
                // tick 16, 16 % 30 is 16, not 1, but 16 % 15 is 1, so slots 3 and 4 go.
                if ((tick % 15) == 0) {
                    phase++;
                    if (phase == 2) {
                        phase = 1;
                    }
                }
                if (phase == 1) {
                    for (int k = 0; k < 2; k++) {
                        if ((tick % 30) == k) {
                            if (fruitRowTop[k].sprite.getY() > 320) {
                                fruitRowTop[k].launch();
                                launchCount++;
                                game.playSound((byte) 4);
                                if (launchCount == spawnQuota) {
                                    resetSpawnPattern();
                                    return;
                                }
                            }
                        } else if ((tick % 15) == k) {
                            if (fruitRowTop[k + 2].sprite.getY() > 320) {
                                fruitRowTop[k + 2].launch();
                                launchCount++;
                                game.playSound((byte) 4);
                                if (launchCount == spawnQuota) {
                                    resetSpawnPattern();
                                    return;
                                }
                            }
                            if (fruitRowTop[4].sprite.getY() > 320) {
                                fruitRowTop[4].launch();
                                launchCount++;
                                game.playSound((byte) 4);
                                if (launchCount == spawnQuota) {
                                    resetSpawnPattern();
                                    return;
                                }
                            }
                        }
                    }
                }
                break;
        }

    }

    /**
     * Launches the six wave-row slots with pattern 2's timing: slots 0 to 2 at tick % 30 of 0 to
     * 2, slots 3 to 5 at tick % 15 of 0 to 2 otherwise. These launches don't count toward
     * spawnQuota; waveLaunches ends the mode instead.
     */
    private void spawnWave() {
        if ((tick % 15) == 0) {
            phase++;
            if (phase == 2) {
                phase = 1;
            }
        }
        if (phase == 1) {
            for (int k = 0; k < 3; k++) {
                if ((tick % 30) == k) {
                    if (fruitRowMid[k].sprite.getY() > 320) {
                        fruitRowMid[k].launchWave();
                        waveLaunches++;
                        game.playSound((byte) 4);
                        // waveLaunches keeps counting across calls. The 30th launch ends the mode,
                        // hides its effect sprites and leaves the launch loop.
                        if (waveLaunches >= 30) {
                            waveLaunches = 0;
                            waveMode = false;
                            for (int i = 0; i < crazyAnims.length; i++) {
                                crazyAnims[i].setVisible(false);
                            }
                            break;
                        }
                    }
                } else if ((tick % 15) == k) {
                    if (fruitRowMid[k + 3].sprite.getY() > 320) {
                        fruitRowMid[k + 3].launchWave();
                        waveLaunches++;
                        game.playSound((byte) 4);
                        if (waveLaunches >= 30) {
                            waveLaunches = 0;
                            waveMode = false;
                            for (int i = 0; i < crazyAnims.length; i++) {
                                crazyAnims[i].setVisible(false);
                            }
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Ends a wave: picks the next pattern with Util.random(3), zeroes the per-wave counters, sets
     * the 40-tick pause that update counts down, advancing waveIndex at 5, and raises the quota,
     * so a stage starting at 5 needs 7 launches in its third wave.
     */
    private void resetSpawnPattern() {
        spawnPattern = Util.random(3);
        launchCount = 0;
        tick = 0;
        phase = 0;
        bombCount = 0;
        spawnDelay = 40;
        spawnQuota++;
    }

    /**
     * Called from paint. It re-wraps the text to the 190-px box on every frame and fills
     * messageLines, which handleBoardKey checks to find the last line.
     */
    private void drawMessage(String text) {
        messageLines = Util.splitText(text, FontInfo.font, messageWidth);
        // The character is anchored bottom-right at x 248, partly past the right edge, and four
        // copies of characterFrame sit at (2, 250), (238, 250), (238, 285) and (2, 285) with
        // different transforms.
        Draw.drawImage(graphics, characterImage, 248, 260, 40);
        Draw.drawImage(graphics, characterFrame, 2, 250, 0);
        Draw.drawImageTransformed(graphics, characterFrame, 238, 250, (byte) 4, 24);
        Draw.drawImageTransformed(graphics, characterFrame, 238, 285, (byte) 2, 24);
        Draw.drawImageTransformed(graphics, characterFrame, 2, 285, (byte) 6, 20);
        // Clipped to the 190 by 30 box so only the current line shows; the clip returns to the
        // whole screen right after.
        graphics.setClip(messageX, messageY, messageWidth, messageHeight);
        // messageLine must be below messageLines.length. handleBoardKey sets it back to 0 after
        // the last line.
        Draw.drawString(graphics, messageLines[messageLine], messageX, messageY,
            0, 0);
        graphics.setClip(0, 0, 240, 320);
        // key5Anim sits at (120, 312) below the box.
        key5Anim.paint(graphics);
    }
}
