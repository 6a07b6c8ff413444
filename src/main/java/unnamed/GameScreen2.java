/*
 * Drives the game's whole front end on one full-screen Canvas: splash pages, menus, the story map,
 * the eight-slot cup bracket, dialogue scenes, staged loading screens and the reward screen, while
 * GameScreen runs the matches themselves. The static pair state/subState picks the screen.
 * setScene prepares a screen's fields and must run before changeState when the screen needs a
 * fresh start; changeState keeps prevSubState, which the loading routes and back keys use to
 * choose where to go. The UI thread queues key events into keyTypes/keyCodes, and the game thread
 * in run drains them into keyState, runs the current screen's input, then its per-tick animation
 * or loading step, then repaints about every 50 ms. A separate instance built with a MIDlet first
 * shows a loading image unpacked from the /_bb resource with RC4 and a SHA-1 check, and raises the
 * shared loadState before handing over through startGame.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import sdk.loader.LoaderThread;
import sdk.loader.PageLoader;

public final class GameScreen2 extends Canvas implements Runnable {
  /**
   * The one input value the screens read, where 0 means nothing is pending. A press stores its bit
   * only when keyState is 0, and a release of that same bit turns it into its complement, so
   * releases are negative (releasing 5, bit 16, gives -17). The soft keys set 8192 (confirm) and
   * 4096 (back) outright. Most screens clear it after one tick; the match screen keeps held keys.
   */
  private static int keyState;
  /**
   * A fixed queue of 20 key events, written by the UI thread through queueKey and read by run.
   * keyTypes holds 0 for a press, 1 for a release, 2 for a repeat or 3 for a soft-key command, and
   * -1 marks a free slot. Slots start at 0 rather than -1, so the first drain reads each as a
   * press of code 0, which maps to no bit, and frees it; until then queueKey finds no free slot.
   */
  private static int[] keyTypes = new int[20];
  private static int[] keyCodes = new int[20];
  /**
   * Logical screen size used for all layout in the game path, which draws to these 128x160 bounds
   * rather than getWidth/getHeight. The private constructor sets centerX and centerY to their
   * halves, 64 and 80.
   */
  public static int screenWidth = 128;
  public static int screenHeight = 160;
  public static int centerX = 0;
  public static int centerY = 0;
  /**
   * Current screen: state is the main screen number and subState the page inside states 7 and 16,
   * with -1 meaning none. Only changeState writes them.
   */
  private static int state = -1;
  private static int subState = -1;
  /**
   * subState as it was before the last changeState. The loading routes of 7/10 and 16/21, the back
   * keys of pages 11, 12 and 13 and the confirm page 14 branch on it, so no other changeState may
   * run between entering such a page and leaving it.
   */
  private static int prevSubState = -1;
  /**
   * Paint count for the splash states 0 to 2; each advances on the 71st paint and resets it to 0
   * for the next.
   */
  private int frameCounter = 0;
  private int fadeAlpha = 0;
  private Image introImage = null;
  private Image splashImage = null;
  private Image menuBackground = null;
  private Image[] spriteImages = null;
  private static Sprite[] players = null;
  private Image bannerImage = null;
  private Image altImage = null;
  private Image playerImage = null;
  private Image hudImage = null;
  private Image tileImage = null;
  private Image iconImage = null;
  private int rowY = 0;
  private Image shadowImage = null;
  private Image titleImage = null;
  private int titleW = 0;
  private int titleH = 0;
  private Image puzzleTextImage = null;
  private int puzzleW = 0;
  private int puzzleH = 0;
  private Image smallTextBox = null;
  private Image extraImage = null;
  private Image extraImage2 = null;
  private PageLoader loader;
  /**
   * How many puzzle rows are unlocked and selectable on page 15, from 2 up to 8; rows at or past
   * it draw as locked. bumpCursor raises it and the reset-data confirm puts it back to 2.
   */
  static int cursorLimit = 0;
  /**
   * Selected puzzle row, 0-based, kept below cursorLimit by the wrap-around in the page 15 input
   * and by bumpCursor.
   */
  private static byte cursorIndex = 0;
  /**
   * The game instance, made lazily by getInstance. An instance built through GameScreen2(MIDlet)
   * for loading is not stored here.
   */
  private static GameScreen2 instance = null;
  /**
   * The player's skill list for the current match, taken from players[0] in loadBattleImages.
   * Using a skill on page 30 removes its entry, so skillIndex there counts only skills still
   * unused.
   */
  private int[] skillSlots;
  private Image mapImage;
  private Button arrowSprite;
  private int textY = 0;
  private int stepIndex = 0;
  /**
   * Set by hideNotify. While true, paint covers every screen with the splash and a blinking prompt
   * and run skips input and updates; the next key press clears it and is not queued as input.
   */
  private static boolean paused = false;
  private Image blurImage;
  private Graphics blurGraphics;
  private int blurRadius;
  private int[] blurPixels;
  private boolean running;
  private long lastFrameTime = 0L;
  private long frameEnd = 0L;
  private long elapsed = 0L;
  /**
   * One cleared flag per story stage. The story victory sets the flag at index countUnlocked(), so
   * the count also serves as the index of the next stage to play.
   */
  public static boolean[] unlocked;
  private static int stageIndex;
  /**
   * Opponent sprite index for each of the ten story stages; stage 0 faces sprite 4 and stage 1
   * sprite 10.
   */
  private int[] stageOpponents = {4, 10, 1, 7, 3, 5, 8, 10, 9, 2};
  /**
   * Matches to win in each story stage, for example 3 in stage 2 and 5 in the last two. The story
   * victory compares stageProgress with the entry for countUnlocked().
   */
  public static int[] stageSizes = {1, 2, 3, 3, 3, 3, 4, 4, 5, 5};
  /**
   * Matches won so far in the current story stage; reset to 0 on entering the map and after a
   * stage clear.
   */
  public static int stageProgress = 0;
  /**
   * Map coordinates of the arrow for each stage. The x value also picks the stage name in the map
   * tick, so stages sharing an x, such as 5, 6 and 7 at 105, show the same name.
   */
  private int[][] stagePositions = {{71, 83}, {34, 75}, {70, 60}, {104, 49}, {38, 24}, {105, 25}, {105, 25}, {105, 25}, {65, 42}, {71, 83}};
  private boolean resumeToMap;
  /**
   * Where the pause menu's resume goes: 0 back to the event dialogue (page 19), 1 back to the
   * story dialogue (page 32), and -1 to the map when resumeToMap is true or into the match
   * otherwise.
   */
  private int resumeState = -1;
  private boolean showReset;
  private int scrollX;
  private int nameIndex = 0;
  private Image playerSkillTitle;
  /**
   * Skills the player has used in the current match. loadBattleImages zeroes it; page 30 subtracts
   * it from the learned count to bound the selection and uses it to pick the counter frame.
   */
  public static int rewardCount = 0;
  /**
   * True once a skill has been chosen on page 30. It blocks further choices and makes the next
   * tick apply the skill and go back to the match. setScene(16, 20) clears it when a match starts.
   */
  public static boolean rewardClaimed = false;
  // True while screen 16/30 shows the opponent's skill, false for the player's own (key 1).
  public static boolean opponentSkill;
  private static int skillIndex = 0;
  /**
   * Top-left corners of the eight bracket slots, filled by setScene(16, 18) from the name frame
   * size.
   */
  private int[] menuX;
  private int[] menuY;
  /**
   * Index of the player's sprite (0) in slotValues. initRandomOrder sets it, and each folded cup
   * round moves it to the player's index in the halved list.
   */
  public static int playerBracketSlot;
  /**
   * Cup round, 0 at a fresh draw. At 3 or more the bracket is finished: the bracket page then
   * hides its play key and back starts a fresh draw. In this class only initRandomOrder and
   * setStage write it.
   */
  public static int stage;
  /**
   * First-round winners as slot indices 0..7 of the original eight, -1 until known. Written when a
   * round is folded while stage is 1, and drawn as red stubs on the bracket.
   */
  public static int[] slotOrderA;
  /**
   * Second-round winners as indices 0..3 into the four first-round winners, -1 until known,
   * written while stage is 2. Entry 0 is 0 or 1 (top pairs) and entry 1 is 2 or 3 (bottom pairs).
   */
  public static int[] slotOrderB;
  /**
   * The original eight-sprite draw, copied from slotValues by initRandomOrder and never halved, so
   * each bracket slot keeps its name frame.
   */
  public static int[] slotOrder;
  /**
   * Sprite indices still in the cup, paired as (0,1), (2,3) and so on; each won round replaces it
   * with a list half as long holding the pair winners.
   */
  public static int[] slotValues;
  /**
   * One row per stage and one entry per dialogue line of GameText.storyDialogues. 0 means the
   * player speaks. A non-zero value is the sprite index of the right-hand speaker, and a change of
   * that value slides the sprites. Each row must be at least as long as its dialogue list.
   */
  private int[][] stageFlags = {{6, 0, 6, 0, 6, 0, 6, 4}, {0, 6, 10, 0, 10}, {0, 10, 6, 1}, {0, 6, 7, 6, 0, 7}, {0, 6, 0, 3}, {0, 6, 0, 6, 5, 0}, {0, 6, 8, 6, 8}, {2, 0, 6, 2, 6, 2, 6, 10, 0}, {9, 0, 6, 9}, {0, 6, 2, 6, 2, 0}};
  /**
   * Story speaker swap: pendingScroll asks the tick to slide the right-hand sprite out and back
   * in, dialogIndex is the current line of GameText.storyDialogues for the stage, and
   * scrollingBack marks the return half of the slide.
   */
  private boolean pendingScroll;
  private int dialogIndex;
  /**
   * targetRow is the sprite the right-hand side should show and currentRow the one drawn now; the
   * slide copies targetRow into currentRow while the sprite is off screen.
   */
  private int targetRow = -1;
  private int currentRow = -1;
  private boolean scrollingBack;
  /**
   * x positions of the player's sprite, drawn right-anchored at leftX, and the other speaker,
   * drawn left-anchored at rightX. Both start off screen at 0 and screenWidth and slide 18 px per
   * step.
   */
  private int leftX;
  private int rightX;
  /**
   * Full size of the dialogue box, set to 100 by 50 by resetBattleState; drawSelector and
   * drawTextBox lay out from them.
   */
  public static int boxWidth;
  public static int boxHeight;
  /**
   * Counts every second tick after a dialogue ends and drives the move into the match: a red flash
   * at 6, stripes closing over 12..19, black at 20..21, stripes opening over the arena at 22..29,
   * and the match starting at 41.
   */
  private int phaseTick;
  private int stripeWidth;
  /**
   * Sprite index of the current opponent, 1..10, since 0 is the player.
   */
  public static int selectedPlayer;
  /**
   * Set to centerX when a dialogue scene starts and raised by 25 per step from phaseTick 30,
   * capped at 500.
   */
  private int boostValue = 0;
  /**
   * Text rows shown per dialogue box and rows advanced per confirm; the private constructor fixes
   * it at 2.
   */
  private int stepSize;
  /**
   * First wrapped row shown of the current text in help, about and the dialogue scenes; reset to 0
   * whenever a new text starts.
   */
  private int progressOffset;
  /**
   * Last result of ImageLoader.drawWrappedText. The screens treat true as the end of the text
   * being on screen: help stops scrolling down, and the dialogue scenes take the next confirm as a
   * move to the next line.
   */
  private boolean textDone;
  /**
   * Grow stage of the dialogue box. A new line sets -2 and each tick step adds one: the box is
   * hidden at -2 and -1, half size at 0 and full size at 1, where growth stops.
   */
  private int pointerOffset = -1;
  /**
   * True while the box grows. drawTextBox skips the text and page 32 ignores confirm until the
   * tick reaches pointerOffset 1 and clears it.
   */
  private boolean phaseBusy = false;
  /**
   * Set once the last line has been confirmed; the scene then draws the transition instead of the
   * box, and back no longer opens the pause menu.
   */
  private boolean phaseDone = false;
  /**
   * 2 when the player speaks the current line and 3 otherwise, following stageFlags in the story
   * scene and alternating in the event scene.
   */
  private int phaseKind;
  /**
   * Row of GameText.eventDialogues for this opponent, selectedPlayer - 1.
   */
  private int groupIndex;
  private int currentSide;
  /**
   * sideCounts[s][0] is how many lines side s (0 the first speaker, 1 the second) has finished in
   * the event dialogue; currentSide is the side speaking now.
   */
  private int[][] sideCounts;
  private Image victoryImage = null;
  private Image clearanceImage = null;
  private Image menuExtra = null;
  private Image[] skillBacks = null;
  private Image menuTextBox = null;
  /**
   * Soft-key sheet of six equal frames in a row, shared by drawNavButtons and drawArrowPair. It is
   * static and releaseMenuImages does not drop it, so soft keys draw on every screen once
   * loadMenuImages has run.
   */
  private static Image softImage = null;
  private static int softWidth;
  private static int softHeight;
  private Image cupImage = null;
  private Image rotationImage;
  private int panelHeight = 0;
  private int skillBackWidth = 0;
  private int menuIndex = 0;
  private int optionRow = 0;
  /**
   * Back-stack for help and about: back pops menuStack into savedIndex while stackDepth stays at 0
   * or above. setScene sets stackDepth to 0, so the first back there takes it to -1 and leaves by
   * prevSubState.
   */
  private int savedIndex;
  private int savedY;
  private int stackDepth = 0;
  private int[] menuStack = new int[20];
  private int textScroll;
  /**
   * Frame counter of the current animated scene (intro, reward screen, dialogue scenes), reset by
   * setScene.
   */
  private int introFrame = 0;
  /**
   * Sub-tick counter shared by several screens: the pause prompt, key repeat on help and about,
   * and dialogue pacing. Entry points set it to -1 so the first pre-increment yields 0.
   */
  private static int blinkTick = 0;
  /**
   * Intro layers: column 0 is a position and column 4 its step per tick. Rows 1 and 3 move right
   * until introFrame 128; row 2 moves left and snaps back to 0 once it has moved by its column 5
   * value. screenWidth and screenHeight are read when the instance is built.
   */
  private int[][] sceneTable = {{0, 0, 0, 0, 0, 0, 0}, {-46, 0, 20, 52, 1, 288, 320}, {0, screenHeight, 36, 52, 20, 240, 59}, {-20, 0, 17, 52, 5, 118, 118}};
  /**
   * Intro particles: columns 0 and 1 are x and y, and column 4 is an animation step, with -1
   * meaning not started. Each started particle adds its animTable offsets for steps 0..9 and stops
   * moving after step 9.
   */
  private int[][] particleTable = {{screenWidth, 10, 61, 84, -1}, {-88, 150, 88, 115, -1}, {screenWidth, 40, 107, 130, -1}, {-100, 160, 100, 115, -1}, {screenWidth, 60, 147, 122, -1}, {-93, 120, 93, 114, -1}, {screenWidth, 15, 87, 103, -1}, {-84, 170, 84, 116, -1}, {screenWidth, 40, 127, 174, -1}, {55, 77, 163, 141, -1}, {screenWidth, 150, 88, 115, -1}, {107, 138, 30, 5, -1}, {-88, 150, 88, 115, -1}, {screenWidth >> 1, 20, 203, 127, -1}};
  /**
   * Per particle, ten x offsets then ten y offsets, indexed by the particle's step in
   * particleTable column 4.
   */
  private int[][][] animTable = {{{-40, -40, -30, -20, -10, -10, -20, -40, -60, -60}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{60, 30, 26, 9, 8, 10, 20, 40, 56, 80}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{-36, -20, -2, 0, -6, -37, -50, -65, -79, -88}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{68, 43, 20, 5, 0, 5, 23, 39, 58, 110}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{-60, -30, -26, -9, -8, -10, -36, -50, -66, -100}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{60, 30, 19, 9, 5, 10, 20, 40, 56, 90}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{-60, -38, -26, -9, -8, -10, -20, -40, -56, -66}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{60, 30, 26, 9, 8, 10, 20, 40, 56, 66}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{-70, -30, -26, -9, -8, -10, -20, -40, -66, -90}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{60, 30, 26, 9, 8, 10, 20, 40, 56, 80}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{-60, -30, -16, -8, -2, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{60, 30, 26, 9, 8, 10, 20, 40, 56, 80}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{60, 30, 16, 8, 2, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}, {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {50, 30, 20, 10, -15, 12, -7, 4, -1, 0}}};
  private int panelX;
  private int panelY;
  private Image rotationImage2;
  private Image[] skillBacks2;
  private int tipIndex;
  /**
   * Level of each sprite by index, used when the sprites are built. levelValues[0] is the player's
   * level and rises by one per story stage cleared, up to 10.
   */
  public static byte[] levelValues = {1, 2, 3, 4, 4, 5, 6, 7, 8, 8, 9};
  /**
   * True on handsets where key code -6 reports game action DOWN; mapKey then passes -6 on
   * unchanged instead of treating it as the left soft key.
   */
  private boolean minusSixIsDown;
  /**
   * Twenty values unpacked from the loading resource as decimal strings, then each rewritten once
   * by decodeString during the loading paints; checkKey0..2 hash them.
   */
  private static String[] strings = new String[20];
  /**
   * Raw bytes of the /_bb resource, read once when the class loads. decodeImageData replaces them
   * with the decrypted payload and then drops them.
   */
  private static byte[] data = new byte[1946];
  private int stringDecodeCount = 0;
  /**
   * Loading pace for the MIDlet-built instance: one frame per 64 ms until elapsedMs reaches 2048,
   * which is 32 counted frames.
   */
  private int frameInterval;
  private long frameLimit;
  /**
   * Sum of frameInterval over the shown loading frames, so 2048 once loading ends; checkKey0..2
   * subtract it.
   */
  private static long elapsedMs;
  private static MIDlet midlet;
  private Image loadedImage;
  /**
   * The first byte decryptData requires on the packed resource.
   */
  private byte archiveFlag = 2;
  /**
   * RC4 state: the 256-byte permutation and the two indices, kept between applyCipher calls so a
   * stream can be deciphered in pieces.
   */
  private final byte[] rc4Box = new byte[256];
  private int rc4I;
  private int rc4J;
  /**
   * SHA-1 working state: five chaining words, the bit count of whole blocks processed, the fill of
   * the 64-byte buffer, and the 80-word schedule reused for each block.
   */
  private int digestH0;
  private int digestH1;
  private int digestH2;
  private int digestH3;
  private int digestH4;
  private long digestLength;
  private int digestPos;
  private byte[] digestBuffer;
  private int[] digestWords;
  /**
   * Shared by all instances: 0 while loading, 1 after markStarted, 2 after the next hideNotify.
   * Below 1, paint shows only the loading image, and currentTime, openResource and
   * currentDisplayable return 0 or null.
   */
  private static int loadState;
  /**
   * Constants that checkKey0..2 compare with hashes of entries of strings.
   */
  private static int checkValue0 = 466683098;
  private static long checkValue1 = 1779230842L;
  private static int checkValue2 = -1357843586;
  private static long checkValue3 = -667551207L;
  private static int checkValue4 = 3172464;
  private static long checkValue5 = -1597584946L;
  private static int checkValue6 = 466683098;
  private static long checkValue7 = -441173578L;
  private static int checkValue8 = 773088728;
  private static long checkValue9 = 19526L;
  private static int checkValue10 = 1477760699;
  private static long checkValue11 = -302347280L;
  private static int checkValue12 = -126577053;
  private static long checkValue13 = -1634563036L;
  private static int checkValue14 = -1867857405;
  private static long checkValue15 = -1464659359L;
  private static int checkValue16 = -126577053;
  private static long checkValue17 = -1786851430L;
  private static int checkValue18 = -369586752;
  private static long checkValue19 = 15484806L;

  static {
    // String.class resolves the absolute path. A single read may return fewer bytes than the
    // 1946-byte buffer holds, leaving the rest zero, and any failure here leaves data zero-filled,
    // which decryptData then rejects on its first byte.
    try {
      InputStream in = "".getClass().getResourceAsStream("/_bb");
      in.read(data);
      in.close();
    }
    catch (Exception e) {
    }
  }

  /**
   * Builds the game instance; within this class only getInstance calls it. It sets layout centres
   * and defaults, creates the bracket, unlock flags and sprites, lets ImageLoader.loadProgress
   * overwrite them from saved data, shows the first splash and starts its own game thread.
   * loadState must already be 1 or more, or that thread takes the loading branch of run.
   */
  private GameScreen2() {
    setFullScreenMode(true);
    centerX = screenWidth >> 1;
    centerY = screenHeight >> 1;
    this.showReset = true;
    ImageLoader.soundOn = true;
    this.stepSize = 2;
    this.progressOffset = 0;
    this.stepIndex = 0;
    cursorLimit = 2;
    // Unlock flags and sprites must exist before loadProgress, which runs afterwards.
    initRandomOrder();
    resetUnlocks();
    initPlayers();
    try {
      // Probes how this handset maps key code -6; some report it as DOWN. getGameAction throws for
      // codes the device does not know, and that is ignored.
      if (super.getGameAction(-6) == DOWN) {
        this.minusSixIsDown = true;
      }
    }
    catch (Exception e) {
    }
    ImageLoader.loadProgress();
    // Runs only if loadProgress left stage at 0, so a saved bracket is not redrawn.
    if (stage == 0) {
      initRandomOrder();
    }
    // Kept for state 2, whose setScene reuses it as introImage.
    this.splashImage = loadImage("/splash");
    // The loader page is kept only while unfinished; the mode-select confirm then shows it once
    // before any mode starts.
    if (this.loader == null) {
      this.loader = new PageLoader(false);
    }
    if ((this.loader != null) && (this.loader.isFinished())) {
      this.loader = null;
    }
    // Starts at state 1, so the state 0 page is not shown; the chain then runs 1, 2, the loading
    // screen 6 and the main menu.
    setScene(1, -1);
    changeState(1, -1);
    // From here the game thread runs the main loop of run.
    new Thread(this).start();
  }

  /**
   * Moves the puzzle cursor to the next row and unlocks another row when it passes the last
   * unlocked one. Example: cursorLimit 2 and cursorIndex 1 give index 2 and limit 3. At 8 rows the
   * limit stays 8 and the cursor is held on row 7.
   */
  public static void bumpCursor() {
    cursorIndex = (byte)(cursorIndex + 1);

    if (cursorIndex >= cursorLimit) {
      cursorLimit++;

      if (cursorLimit > 8) {
        cursorLimit = 8;
        cursorIndex = 7;
      }
    }
  }

  /**
   * Lazily creates the single game instance, which also starts its thread.
   */
  public static GameScreen2 getInstance() {
    if (instance == null) {
      instance = new GameScreen2();
    }

    return instance;
  }

  private static Image loadImage(String path) {
    return ImageLoader.load(path);
  }

  /**
   * Drops the battle-only images (text box, skill panel pieces, victory and clearance banners,
   * rotation art, title and shadow) on the way back to the menus.
   */
  private void releaseBattleImages() {
    if (this.menuTextBox != null) {
      this.menuTextBox = null;
    }

    this.skillBacks = null;

    if (this.victoryImage != null) {
      this.victoryImage = null;
    }

    if (this.clearanceImage != null) {
      this.clearanceImage = null;
    }

    this.rotationImage = null;

    if (this.titleImage != null) {
      this.titleImage = null;
    }

    if (this.shadowImage != null) {
      this.shadowImage = null;
    }
  }

  /**
   * Battle images for loading step 2. It must follow releaseMenuImages: that empties titleImage,
   * so this loads the battle title into it and sets titleW to its full width rather than the
   * bracket sheet's 1/11 frame.
   */
  private void loadBattleImages() {
    if (this.skillSlots == null) {
      this.skillSlots = new int[11];
    }

    // The freshly allocated array is replaced at once by the player's skill list.
    this.skillSlots = players[0].getSkills();

    if (this.menuTextBox == null) {
      this.menuTextBox = loadImage("/menu/menuTextBox");
    }

    if (this.titleImage == null) {
      this.titleImage = loadImage("/hud/gamePlayerTitle");
      this.titleW = this.titleImage.getWidth();
      this.titleH = this.titleImage.getHeight();
    }

    if (this.skillBacks == null) {
      this.skillBacks = new Image[3];
    }

    // Panel pieces 0 (top), 1 (middle, tiled) and 2 (bottom) for the reward screen.
    for (int i = 0; i < this.skillBacks.length; i++) {
      if (this.skillBacks[i] == null) {
        this.skillBacks[i] = loadImage("/skill/skillBack" + i);
      }
    }

    this.skillBackWidth = this.skillBacks[0].getWidth();

    // The clearance banner is for the last match of the game: nine stages cleared and
    // stageProgress on the last match of stage 9 (stageSizes[9] - 1 = 4). The count check runs
    // first, so stageSizes is never indexed with 10 here.
    if ((countUnlocked() == 9) && (stageProgress == stageSizes[countUnlocked()] - 1)) {
      if (this.clearanceImage == null) {
        this.clearanceImage = loadImage("/menu/clearance");
      }
    }
    else {
      if (this.victoryImage == null) {
        this.victoryImage = loadImage("/menu/victory");
      }
    }

    if (this.rotationImage == null) {
      this.rotationImage = loadImage("/skill/rotation");
    }

    // Each loaded match starts with no skills used.
    rewardCount = 0;
  }

  private void releaseMapAndArrow() {
    this.mapImage = null;
    this.arrowSprite = null;
  }

  /**
   * Map picture and the looping arrow sprite for the story map, loaded once and kept until
   * releaseMapAndArrow.
   */
  private void loadMapAndArrow() {
    if (this.mapImage == null) {
      this.mapImage = loadImage("/menu/map");
    }

    if (this.arrowSprite == null) {
      this.arrowSprite = new Button("/menu/arrow.sprite", "/menu/arrow.png");
      this.arrowSprite.setLoop(true);
    }
  }

  /**
   * Resets only the player and the current opponent.
   */
  private void resetPlayers() {
    players[0].reset();
    players[selectedPlayer].reset();
  }

  /**
   * Sets the dialogue box size and loads the two fighters' images for the dialogue scene that
   * follows.
   */
  private void resetBattleState() {
    boxWidth = 100;
    boxHeight = 50;
    players[0].loadImage();
    players[selectedPlayer].loadImage();
  }

  /**
   * Creates the 11 sprites on first use, keeping existing ones, then on every call clears each
   * sprite's skills to four empty (-1) slots and puts the player back to level 1, in
   * levelValues[0] too. The reset-data confirm relies on this; at start-up loadProgress runs
   * afterwards and restores saved values.
   */
  private static void initPlayers() {
    if (players == null) {
      players = new Sprite[11];
    }

    for (int i = 0; i < 11; i++) {
      if (players[i] == null)
        players[i] = new Sprite(GameText.npcImagePaths[i], GameText.characterNames[i], levelValues[i]);
    }
    Sprite temp;
    for(int i = 0;i<11;i=i+1){
    	temp=players[i];
    	temp.skills=new int[4];
        for (int j= 0; j < temp.skills.length; j=j+1){
            temp.skills[j] = -1;
        }
    }
    // Level 1 goes into both the player sprite and levelValues[0]; the story victory later
    // increments the array and copies it back to the sprite.
    players[0].level = levelValues[0] = 1;
    for(int z= 0;z<4;z=z+1){
    	temp=players[0];
    	temp.skills[z]=-1;
    }
  }

  /**
   * Drops menu art before a match loads and lets ImageLoader release its shared images; softImage
   * and smallTextBox are kept.
   */
  private void releaseMenuImages() {
    if (this.menuBackground != null) {
      this.menuBackground = null;
    }

    if (this.menuTextBox != null) {
      this.menuTextBox = null;
    }

    if (this.puzzleTextImage != null) {
      this.puzzleTextImage = null;
    }

    if (this.shadowImage != null) {
      this.shadowImage = null;
    }

    if (this.titleImage != null) {
      this.titleImage = null;
    }

    if (this.cupImage != null) {
      this.cupImage = null;
    }

    ImageLoader.releaseCommon();
  }

  private void loadMenuImages() {
    // Reloaded on every call, unlike the others, which load only when missing.
    this.menuBackground = loadImage("/menu/background");

    if (this.cupImage == null) {
      this.cupImage = loadImage("/menu/cup");
    }

    if (this.shadowImage == null) {
      this.shadowImage = loadImage("/hud/shadow");
    }

    if (this.puzzleTextImage == null) {
      this.puzzleTextImage = loadImage("/menu/puzzleText");
      // The puzzle sheet is handled as cells of half its width and height; page 15 later forces
      // puzzleH to 11.
      this.puzzleW = (this.puzzleTextImage.getWidth() >> 1);
      this.puzzleH = (this.puzzleTextImage.getHeight() >> 1);
    }

    if (this.smallTextBox == null) {
      this.smallTextBox = loadImage("/menu/smallMenuTextBox");
    }

    if (softImage == null) {
      softImage = loadImage("/menu/soft");
      // Width of one of the six soft-key frames; a 96 px sheet, for example, gives 16.
      softWidth = (softImage.getWidth() / 6);
      softHeight = softImage.getHeight();
    }

    if (this.menuTextBox == null) {
      this.menuTextBox = loadImage("/menu/menuTextBox");
    }

    ImageLoader.loadCommon();
  }

  /**
   * Prepares a screen before changeState shows it: it drops introImage, then loads or resets what
   * screen (main, sub) needs. Screens entered by changeState alone keep their fields, which is how
   * resume keeps dialogue progress and returning to mode select keeps the chosen item.
   */
  private void setScene(int main, int sub) {
    if (this.introImage != null) {
      this.introImage = null;
    }

    switch (main) {
    case 6:
      // The loading screen shows one random tip.
      this.tipIndex = Geometry.random(GameText.tips.length);

      return;
    case 0:
      this.introImage = loadImage("/monternet");
      return;
    case 1:
      this.introImage = loadImage("/sp");
      return;
    case 2:
      this.introImage = this.splashImage;
      return;
    case 3:
      return;
    case 5:
      // Intro start: the panel begins 20 px right of and above the screen.
      this.introFrame = 0;
      blinkTick = -1;
      this.panelX = (screenWidth + 20);
      this.panelY = -20;

      return;
    case 7:
      // On leaving the loading screen its panel and rotation art are dropped; drawProgress reloads
      // them the next time it runs.
      clearCache();
      switch (sub)
      {
      case 8:
        // Main menu on its first item, with scrollX parked off the right edge.
        this.menuIndex = 0;
        this.scrollX = (screenWidth + 10);

        return;
      case 9:
        this.menuIndex = 0;
        this.textScroll = 0;

        return;
      case 10:
        // Loading screen: ready false keeps the match from drawing until loading ends, and
        // stepIndex restarts the step count.
        this.tipIndex = Geometry.random(GameText.tips.length);
        GameScreen.ready = false;
        this.stepIndex = 0;

        break;
      case 11:
        this.optionRow = 0;
        return;
      case 12:
      case 13:
        // Help and about start at the top of the text with an empty back stack; blinkTick -1 makes
        // the first held-key tick scroll at once.
        this.savedIndex = 0;
        this.savedY = 0;
        this.stackDepth = 0;
        blinkTick = -1;
        this.progressOffset = 0;

        return;
      case 15:
        cursorIndex = 0;
        return;
      }
      break;

    case 16:
      clearCache();
      switch (sub)
      {
      case 17:
        // Entering the map restarts the stage's match count and points at the next uncleared
        // stage; resumeToMap makes the pause menu return here.
        this.scrollX = (screenWidth + 10);
        this.resumeToMap = true;
        stageProgress = 0;
        stageIndex = countUnlocked();

        break;
      case 18:
        // Bracket layout; selectedPlayer is cleared until a bracket match is chosen.
        selectedPlayer = 0;

        if (this.menuX == null) {
          this.menuX = new int[8];
        }

        if (this.menuY == null) {
          this.menuY = new int[8];
        }

        if (this.titleImage == null) {
          // The bracket sheet holds eleven name frames, one per sprite index, so titleW is 1/11 of
          // its width.
          this.titleImage = loadImage("/hud/gameTitle");
          this.titleW = (this.titleImage.getWidth() / 11);
          this.titleH = this.titleImage.getHeight();
        }

        // Slots 0, 1, 4 and 5 form the top row, and 2, 3, 6 and 7 the row below, titleH + 10 px
        // lower.
        this.menuY[0] = (ImageLoader.font.getHeight() + 5);
        this.menuY[1] = this.menuY[0];
        this.menuY[2] = (ImageLoader.font.getHeight() + 5 + this.titleH + 10);
        this.menuY[3] = this.menuY[2];
        this.menuY[4] = this.menuY[0];
        this.menuY[5] = this.menuY[0];
        this.menuY[6] = this.menuY[2];
        this.menuY[7] = this.menuY[2];

        // Pairs sit side by side 20 px apart: 0/1 and 2/3 on the left, 4/5 and 6/7 on the right.
        // With titleW 20 and screenWidth 128 the x values are 5, 45, 5, 45, 63, 103, 63, 103.
        this.menuX[0] = 5;
        this.menuX[1] = (25 + this.titleW);
        this.menuX[2] = 5;
        this.menuX[3] = (25 + this.titleW);
        this.menuX[4] = (screenWidth - (this.titleW << 1) - 5 - 20);
        this.menuX[5] = (screenWidth - this.titleW - 5);
        this.menuX[6] = (screenWidth - (this.titleW << 1) - 5 - 20);
        this.menuX[7] = (screenWidth - this.titleW - 5);

        break;
      case 19:
        // Event dialogue start: sprites off screen, box about to grow, the first side speaking,
        // and no lines counted on either side.
        this.leftX = 0;
        this.rightX = screenWidth;
        this.resumeState = 0;
        this.progressOffset = 0;
        this.introFrame = 0;
        blinkTick = -1;
        this.pointerOffset = -1;
        this.phaseTick = 0;
        this.stripeWidth = 0;
        this.phaseBusy = true;
        this.phaseDone = false;
        this.phaseKind = 3;
        // Uses selectedPlayer, so the opponent (1..10) must be chosen before this scene is
        // prepared.
        this.groupIndex = (selectedPlayer - 1);
        this.currentSide = 0;

        this.sideCounts = new int[2][1];
        this.sideCounts[0][0] = 0;
        this.sideCounts[1][0] = 0;

        this.boostValue = centerX;

        break;
      case 20:
        // Match start: all sprites reset, the map is not resumed, and the reward screen starts on
        // its first skill with nothing claimed. The pause menu's resume runs this again.
        this.playerImage = null;
        resetPlayers();

        for (int i = 0; i < 11; i++) {
          players[i].reset();
        }
        this.resumeToMap = false;
        this.introFrame = 0;
        blinkTick = -1;
        this.scrollX = screenWidth;
        skillIndex = 0;
        rewardClaimed = false;

        break;
      case 21:
        // Loading screen for a retry, the next story match or a puzzle.
        GameScreen.ready = false;
        this.stepIndex = 0;

        break;
      case 22:
        this.menuIndex = 0;
        skillIndex = 0;

        break;
      case 32:
        this.introFrame = 0;
        blinkTick = -1;

        this.resumeState = 1;
        this.progressOffset = 0;
        this.leftX = 0;
        this.rightX = screenWidth;

        this.boostValue = centerX;
        this.pointerOffset = -1;
        this.phaseTick = 0;
        this.stripeWidth = 0;
        this.phaseBusy = true;
        this.phaseDone = false;
        this.scrollingBack = false;
        // The first speaker decides phaseKind: flag 0 means the player.
        this.phaseKind = (this.stageFlags[stageIndex][0] == 0 ? 2 : 3);
        this.dialogIndex = 0;

        // The right-hand sprite starts as the first non-zero speaker of this stage, so it is on
        // screen before its first line; every row holds one.
        for (int i = 0; i < this.stageFlags[stageIndex].length; i++) {
          if (this.stageFlags[stageIndex][i] != 0) {
            this.targetRow = this.stageFlags[stageIndex][i];
            this.currentRow = this.stageFlags[stageIndex][i];

            break;
          }
        }

        this.pendingScroll = false;

        break;
      case 33:
        // Level-up page: loads the skill title strip once.
        if (this.playerSkillTitle == null) {
          this.playerSkillTitle = loadImage("/hud/playerSkillTitle");
        }

        break;
      }
      return;
    }
  }

  /**
   * Switches screens without preparing them (see setScene); prevSubState records the page being
   * left.
   */
  public static void changeState(int main, int sub)
  {
    prevSubState = subState;

    state = main;
    subState = sub;
  }

  /**
   * Draws the current screen. It changes screen only in the timed splash states 0 to 2, and an
   * exception ends only that frame's drawing.
   */
  protected final void paint(Graphics g)
  {
    // Loading instance: one entry of strings is decoded per paint, 20 in all, and the unpacked
    // image is drawn centred on black.
    if (loadState < 1) {
      if (this.stringDecodeCount < 20)
      {
        strings[this.stringDecodeCount] = decodeString(strings[this.stringDecodeCount]);
        this.stringDecodeCount = (this.stringDecodeCount + 1);
      }

      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(16777215);

      if (this.loadedImage != null) {
        g.drawImage(this.loadedImage, getWidth() / 2, getHeight() / 2, 3);
      }

      return;
    }
    try
    {
      g.setFont(ImageLoader.font);

      // The pause cover is drawn before the state switch, so it replaces every screen; when
      // introImage is empty it loads the splash.
      if (paused)
      {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        if (this.introImage == null) {
          this.introImage = loadImage("/splash");
        }
        if (this.introImage != null) {
          g.drawImage(this.introImage, centerX, centerY, 3);
        }

        // blinkTick cycles through 0..24: the prompt is hidden for 0..8 and shown for 9..24, then
        // it starts again from -1.
        blinkTick += 1;
        if (blinkTick > 8) {
          if (blinkTick >= 24) {
            blinkTick = -1;
          }

          g.setColor(8322816);
          g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", centerX, screenHeight - 10, 33);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return;
      }

      switch (state) {
      case 0:
        // Splash pages 0, 1 and 2 each stay for 70 paints and advance on the 71st: 0 to 1, 1 to 2,
        // and 2 to the loading screen 6.
        this.frameCounter += 1;

        if (this.frameCounter > 70) {
          setScene(1, -1);
          changeState(1, -1);
          this.frameCounter = 0;
        } else {
          drawSplash(g);
        }

        return;
      case 1:
        this.frameCounter += 1;

        if (this.frameCounter > 70) {
          setScene(2, -1);
          changeState(2, -1);
          this.frameCounter = 0;
        } else {
          drawSplash(g);
        }

        return;
      case 2:
        this.frameCounter += 1;

        if (this.frameCounter > 70) {
          setScene(6, -1);
          changeState(6, -1);
          this.frameCounter = 0;
        } else {
          drawSplash(g);
        }

        return;
      case 3:
        return;
      case 4: {
        // Sound question with yes and no soft keys (drawNavButtons 4 and 5, frames 0 and 3).
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(16772847);
        g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3?", centerX, centerY, 17);
        drawNavButtons(g, 4, 5, 0);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return;
      }
      case 5: {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // State 5 only saves and restores the clip; nothing is drawn.
        g.setClip(clipX, clipY, clipWidth, clipHeight);

        return;
      }
      case 6:
        // The first loading screen; the run tick loads menu art over its 20 steps.
        drawProgress(g);

        return;
      case 7:
        switch (subState) {
        case 8: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          int clipX2 = g.getClipX();

          int clipY2 = g.getClipY();

          int clipWidth2 = g.getClipWidth();

          int clipHeight2 = g.getClipHeight();

          // Main menu: the background, then one menu item between up and down triangles, picked by
          // menuIndex.
          g.drawImage(this.menuBackground, 0, 0, 20);

          g.setClip(clipX2, clipY2, clipWidth2, clipHeight2);

          this.rowY = 55;

          g.setColor(15313921);

          g.drawString(GameText.mainMenuItems[this.menuIndex], centerX, this.rowY + 10 + 10, 17);
          ImageLoader.drawTriangle(g, centerX, this.rowY + 10, 6, 0, 15313921);
          ImageLoader.drawTriangle(g, centerX, this.rowY + 10 + 33, 6, 1, 15313921);
          drawNavButtons(g, 0, -1, 0);

          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 9: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          int rowY = ImageLoader.font.getHeight() + 6;

          int rowY2 = rowY + 19;

          // Mode select: title, description between arrows, and the mode label, whose clip width
          // is textScroll.
          drawTitleBar(g, GameText.modeNames[this.menuIndex], true);

          drawButtons(g, 0, centerY + 25 - 2, screenWidth, ImageLoader.font.getHeight() + 6);

          g.setColor(16772847);
          g.drawString(GameText.modeDescriptions[this.menuIndex], centerX, rowY2, 17);
          ImageLoader.drawTriangle(g, centerX, rowY2 - 10, 6, 0, 16772847);
          ImageLoader.drawTriangle(g, centerX, rowY2 + 23, 6, 1, 16772847);

          g.setColor(5031887);

          // The clip width grows by textScroll each tick, so the mode label appears from left to
          // right.
          g.setClip(centerX - (GameText.gameModes[this.menuIndex].length() >> 1) * ImageLoader.charWidth - 10, centerY + 25, this.textScroll, ImageLoader.font.getHeight() + 1);
          g.drawString(GameText.gameModes[this.menuIndex], centerX, centerY + 25, 17);

          drawNavButtons(g, 0, 1, 0);
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 10:
          drawProgress(g);

          return;
        case 11: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          int rowY = ImageLoader.font.getHeight() + 10;

          g.setClip(0, 0, screenWidth, screenHeight);

          drawTitleBar(g, "\u6e38\u620f\u9009\u9879", true);

          drawButtons(g, 0, centerY + 15, screenWidth, ImageLoader.font.getHeight() + 6);

          // optionRow 0 highlights the sound line. Entry from the main menu sets it to 1, which
          // highlights the reset line and scrolls the warning.
          if (this.optionRow == 0)
          {
            g.setColor(15597568);
            g.drawString("\u58f0\u97f3:", centerX - (centerX >> 1) - 15, rowY + 2, 20);

            if (ImageLoader.soundOn) {
              g.drawString("\u5f00", centerX - 15 + (centerX >> 1) + (ImageLoader.charWidth >> 1), rowY + 2, 20);
            }
            else {
              g.drawString("\u5173", centerX - 15 + (centerX >> 1) + (ImageLoader.charWidth >> 1), rowY + 2, 20);
            }

            ImageLoader.drawTriangle(g, centerX + (centerX >> 1) - 15, rowY + 5, 5, 2, 15597568);
            ImageLoader.drawTriangle(g, centerX - 15 + (centerX >> 1) + (ImageLoader.charWidth << 1), rowY + 5, 5, 3, 15597568);

            if (this.showReset)
            {
              g.setColor(16772847);
              g.drawString("\u91cd\u7f6e\u6570\u636e", centerX - (centerX >> 1) - 15, rowY + ImageLoader.font.getHeight() + 5, 20);
            }

            drawNavButtons(g, -1, 1, 0);
          }
          else
          {
            if (this.showReset)
            {
              g.setColor(15597568);
              g.drawString("\u91cd\u7f6e\u6570\u636e", centerX - (centerX >> 1) - 15, rowY + ImageLoader.font.getHeight() + 5, 20);
            }

            g.setClip(0, 0, screenWidth, screenHeight);

            g.setColor(5031887);
            // The warning text sits at scrollX, which the run tick moves left 2 px per tick.
            g.drawString("\u91cd\u7f6e\u6e38\u620f\u5c06\u5220\u9664\u6240\u6709\u6a21\u5f0f\u4ee5\u53ca\u73a9\u5bb6\u7684\u5b58\u6863\uff01", this.scrollX, centerY + 15 + 2, 20);

            drawNavButtons(g, 0, 1, 0);
          }

          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 12: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          int rowY = ImageLoader.font.getHeight() + 10;

          int colorTitle = 16772847;
          int colorNormal = 10918025;
          g.setClip(0, 0, screenWidth, screenHeight);

          drawTitleBar(g, "\u5e2e\u52a9", true);

          // Up arrow while scrolled away from the top, down arrow while more text remains; at the
          // end only the up arrow.
          if (!this.textDone)
          {
            if (this.progressOffset != 0) {
              drawArrowPair(g, 0, centerX - softWidth - 5, screenHeight - softHeight - 2);
            }

            drawArrowPair(g, 1, centerX + 5, screenHeight - softHeight - 2);
          }
          else {
            drawArrowPair(g, 0, centerX - softWidth - 5, screenHeight - softHeight - 2);
          }

          // textDone decides, on the next down key, whether scrolling may continue.
          this.textDone = ImageLoader.drawWrappedText(g, GameText.helpText, centerX, rowY + 8, 17, colorTitle, colorNormal, 3, this.progressOffset, 2, false);

          drawNavButtons(g, -1, 1, 0);
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 13: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          int colorDesc = 16772847;
          int colorText = 10918025;
          g.setClip(0, 0, screenWidth, screenHeight);

          drawTitleBar(g, "\u5173\u4e8e", true);


          int rowY = ImageLoader.font.getHeight() + 10;

          if (!this.textDone)
          {
            if (this.progressOffset != 0) {
              drawArrowPair(g, 0, centerX - softWidth - 5, screenHeight - softHeight - 2);
            }

            drawArrowPair(g, 1, centerX + 5, screenHeight - softHeight - 2);
          }
          else {
            drawArrowPair(g, 0, centerX - softWidth - 5, screenHeight - softHeight - 2);
          }

          this.textDone = ImageLoader.drawWrappedText(g, GameText.aboutInfo, centerX, rowY + 8, 17, colorDesc, colorText, 3, this.progressOffset, 2, false);
          drawNavButtons(g, -1, 1, 0);
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 14: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          g.setClip(0, 0, screenWidth, screenHeight);

          // One confirm page serves two questions, told apart by the page it came from: exit from
          // the main menu (8) or reset from options (11). Any other prevSubState shows just the
          // soft keys.
          if (prevSubState == 8)
          {
            drawTitleBar(g, "\u9000\u51fa", true);
            g.setColor(16772847);
            g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f?", centerX, centerY - 30, 17);
          }
          else if (prevSubState == 11)
          {
            drawTitleBar(g, "\u91cd\u7f6e\u6570\u636e", true);
            g.setColor(16772847);
            g.drawString("\u786e\u5b9a\u91cd\u7f6e\u6570\u636e?", centerX, centerY - 30, 17);
          }

          drawNavButtons(g, 4, 5, 0);
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 15: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          // Row pitch is fixed at 14 px (11 + 3) whatever the sheet size: row i sits at y = 2 + 14
          // * i, so row 3 is at 44.
          this.puzzleH = 11;
          g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(3354168);
          g.fillRect(0, 0, screenWidth, screenHeight);
          g.setColor(9047310);
          // Highlight bar behind the selected row, spanning the screen minus the same margin on
          // both sides.
          g.fillRect(centerX - (this.puzzleW >> 1) - 5, 2 + cursorIndex * (this.puzzleH + 3) - 1, screenWidth - (centerX - (this.puzzleW >> 1) - 5 << 1), this.puzzleH + 2);

          for (int i = 0; i < 8; i++) {
            // Inside each row's clip, locked rows show the cell one puzzleW right and puzzleH down
            // in the sheet, the selected row its top-left cell and other unlocked rows its
            // top-right cell; only unlocked rows get a number.
            if (i >= cursorLimit) {
              g.setClip(centerX - (this.puzzleW >> 1), 2 + i * (this.puzzleH + 3), this.puzzleW, this.puzzleH);

              g.drawImage(this.puzzleTextImage, centerX - (this.puzzleW >> 1) - this.puzzleW, 2 + i * (this.puzzleH + 3) - this.puzzleH, 20);
            }
            else {
              if (i == cursorIndex) {
                g.setClip(centerX - (this.puzzleW >> 1), 2 + i * (this.puzzleH + 3), this.puzzleW, this.puzzleH);

                g.drawImage(this.puzzleTextImage, centerX - (this.puzzleW >> 1), 2 + i * (this.puzzleH + 3), 20);
              }
              else {
                g.setClip(centerX - (this.puzzleW >> 1), 2 + i * (this.puzzleH + 3), this.puzzleW, this.puzzleH);

                g.drawImage(this.puzzleTextImage, centerX - (this.puzzleW >> 1) - this.puzzleW, 2 + i * (this.puzzleH + 3), 20);
              }

              // Puzzles are numbered from 1.
              ImageLoader.drawNumber(g, i + 1, centerX + 5, 2 + i * (this.puzzleH + 3) + 1);
            }
          }

          drawNavButtons(g, 0, 1, 0);
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        default:
          return;
        }
      case 16:
        switch (subState)
        {
        case 17: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          g.setClip(0, 0, screenWidth, screenHeight);

          g.setColor(3354168);
          g.fillRect(0, 0, screenWidth, screenHeight);

          // Map page: the map under a top strip where the story text scrolls, the arrow on the
          // next stage, and its name at the bottom right.
          g.drawImage(this.mapImage, centerX, ImageLoader.font.getHeight() + 6, 17);

          g.setColor(5031887);
          // The story text is clipped to the strip above the map.
          g.setClip(0, 0, screenWidth, ImageLoader.font.getHeight() + 6);
          g.drawString("\u50f5\u5c38\u738b\u4e3a\u5973\u513f\u9009\u5973\u5a7f\u7684\u6d88\u606f\u5728\u4e09\u754c\u4f20\u904d\u3002\u8272\u800c\u4e0d\u6deb\u3001\u9ad8\u98ce\u4eae\u8282\u7684\u4eba\u7c7b\u5c0f\u5b69\u8def\u98de\u521a\u521a\u6210\u5e74\u3002\u4ed6\u51b3\u5fc3\u53c2\u52a0\u50f5\u5c38\u738b\u7684\u9009\u5a7f\u6bd4\u8d5b\uff0c\u4ed6\u4e0d\u662f\u4e3a\u4e86\u7f8e\u8272\uff0c\u53ea\u662f\u4e3a\u4e86\u5bc2\u5bde......", this.scrollX, 2, 20);

          g.setClip(0, 0, screenWidth, screenHeight);

          // stagePositions has ten rows, so stageIndex must be 0..9 while this page shows.
          this.arrowSprite.setPosition(this.stagePositions[stageIndex][0], this.stagePositions[stageIndex][1]);
          this.arrowSprite.setAction(0);
          this.arrowSprite.update();
          this.arrowSprite.draw(g);

          this.textY = 147;

          g.setColor(15313921);
          g.drawString(GameText.stageNames[this.nameIndex], screenWidth - 3, ImageLoader.font.getHeight() + this.textY - 8, 40);

          // With all ten stages cleared the left soft key is hidden.
          if (countUnlocked() == 10)
            drawNavButtons(g, -1, 2, 0);
          else {
            drawNavButtons(g, 0, 2, 0);
          }
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 18:
          drawStageMap(g);

          return;
        case 19: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          // The player is right-anchored at leftX and the opponent left-anchored at rightX, so
          // both slide in from the edges.
          players[0].draw(g, this.leftX, centerY + 53, 40);
          players[selectedPlayer].draw(g, this.rightX, centerY + 53, 36);

          // The box, text and transition appear once the slide-in has finished (introFrame 3).
          if (this.introFrame >= 3)
          {
            g.setClip(0, 0, screenWidth, screenHeight);

            if (!this.phaseDone) {
              drawSelector(g, this.pointerOffset);

              // The side speaking now shows its next unfinished line.
              drawTextBox(g, GameText.eventDialogues[this.groupIndex][this.currentSide][this.sideCounts[this.currentSide][0]], this.stepSize, this.progressOffset, this.stepSize);

              drawNavButtons(g, 0, 2, 0);
            }
            else
            {
              drawMatchTransition(g);
            }
          }
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 20:
          // The match draws only after loading has set GameScreen.ready.
          if (GameScreen.ready) {
            GameScreen.render(g, null, null, this.titleImage);
          }

          return;
        case 21:
          drawProgress(g);

          return;
        case 22: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          int rowY = ImageLoader.font.getHeight() + 6;

          g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(3354168);
          g.fillRect(0, 0, screenWidth, screenHeight);

          drawTitleBar(g, "\u6682\u505c\u83dc\u5355", true);

          this.rowY = 127;

          int rowY2 = rowY + 29;
          g.setColor(16772847);
          // Pause menu: one of four items between arrows.
          g.drawString(GameText.pauseMenuItems[this.menuIndex], centerX, rowY2, 17);
          ImageLoader.drawTriangle(g, centerX, rowY2 - 10, 6, 0, 16772847);
          ImageLoader.drawTriangle(g, centerX, rowY2 + 23, 6, 1, 16772847);
          drawNavButtons(g, 0, -1, 0);

          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 25:
          return;
        case 26: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          g.setClip(0, 0, screenWidth, screenHeight);

          // After the last match of the game a congratulation text on black replaces the victory
          // image.
          if ((countUnlocked() == 9) && (stageProgress == stageSizes[countUnlocked()] - 1))
          {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(16776960);
            g.drawString("\u606d\u559c\u901a\u5173", centerX, 50, 17);
          }
          else
          {
            g.drawImage(this.victoryImage, centerX, centerY, 33);
          }

          drawNavButtons(g, 0, -1, 0);
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 29: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(3354168);
          g.fillRect(0, 0, screenWidth, screenHeight);

          drawTitleBar(g, null, false);

          g.setColor(16772847);
          // Player info: name, level and the skill at skillIndex with its wrapped description;
          // arrows only with more than one skill.
          g.drawString(GameText.characterNames[0], 3, 3, 20);
          g.setColor(16762369);
          g.drawString("\u7b49\u7ea7: " + players[0].level + "\u7ea7", screenWidth - 3, 3, 24);
          g.drawString("\u6280\u80fd\uff1a", 3, 29, 20);

          if (players[0].getSkills()[skillIndex] != -1) {
            g.drawString(GameText.skillNames[players[0].getSkills()[skillIndex]], screenWidth - 3, 29, 24);

            if (players[0].getSkillCount() > 1) {
              drawArrowPair(g, 2, centerX - 20, screenHeight - softHeight - 3);
              drawArrowPair(g, 3, centerX, screenHeight - softHeight);
            }

            ImageLoader.drawWrappedText(g, GameText.skillDescriptions[players[0].getSkills()[skillIndex]], screenWidth - 20, 10, 29 + ImageLoader.font.getHeight() + 3, 20, 16772847, 2830655, 5, 0, true);
          }
          else {
            ImageLoader.drawWrappedText(g, "\u76ee\u524d\u6ca1\u6709\u4efb\u4f55\u6280\u80fd\uff0c\u8bf7\u7ee7\u7eed\u52aa\u529b\u3002", screenWidth - 20, 10, 29 + ImageLoader.font.getHeight() + 3, 20, 16772847, 2830655, 5, 0, true);
          }

          drawNavButtons(g, -1, 1, 0);
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 30:
          if (GameScreen.ready) {
            drawRewardScreen(g);
          }

          return;
        case 31: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(0);

          // Defeat page; the left retry key is hidden in story (1) and cup (4) modes, where
          // confirm does nothing.
          ImageLoader.drawWrappedText(g, "\u5f88\u9057\u61be\uff0c\u6e38\u620f\u5931\u8d25\uff01", screenWidth - 30, centerX, centerY - 60, 17, 3481118, 10918025, 5, 0, true);

          if ((GameScreen.getPlayMode() == 4) || (GameScreen.getPlayMode() == 1))
            drawNavButtons(g, -1, 1, 0);
          else {
            drawNavButtons(g, 9, 1, 0);
          }
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 32: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          // currentRow changes during the scene, so its sprite's image is loaded on first use.
          if (players[this.currentRow].image == null)
            players[this.currentRow].loadImage();
          players[0].draw(g, this.leftX, centerY + 53, 40);
          players[this.currentRow].draw(g, this.rightX, centerY + 53, 36);

          if (this.introFrame >= 3)
          {
            g.setClip(0, 0, screenWidth, screenHeight);

            if (!this.phaseDone) {
              drawSelector(g, this.pointerOffset);

              // Shows the current story line from progressOffset.
              drawTextBox(g, GameText.storyDialogues[stageIndex][this.dialogIndex], this.stepSize, this.progressOffset, this.stepSize);
              drawNavButtons(g, 0, 2, 0);
            }
            else
            {
              drawMatchTransition(g);
            }
          }
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        case 33: {
          int clipX = g.getClipX();

          int clipY = g.getClipY();

          int clipWidth = g.getClipWidth();

          int clipHeight = g.getClipHeight();

          int rowStart = ImageLoader.font.getHeight() + 5;
          g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(3354168);
          g.fillRect(0, 0, screenWidth, screenHeight);

          drawTitleBar(g, null, false);

          g.setColor(16772847);
          g.drawString("\u664b\u7ea7", 18, rowStart, 20);
          g.drawString("\u76ee\u524d\u7b49\u7ea7\u4e3a:  " + levelValues[0] + "\u7ea7", 18, rowStart + ImageLoader.font.getHeight() + 40, 20);

          // Level-up page: rows below the header use players[6]'s image height when loaded,
          // otherwise a fixed offset.
          if (players[6].image != null) {
            drawButtons(g, 8, rowStart + players[6].image.getHeight() + 35, screenWidth - 16, this.playerSkillTitle.getHeight() + 6);
          }

          if (players[6].image != null)
            g.drawString("\u83b7\u5f97\u6280\u80fd\uff1a", 18, rowStart + players[6].image.getHeight() + 37, 20);
          else {
            g.drawString("\u83b7\u5f97\u6280\u80fd\uff1a", 18, rowStart + 37, 20);
          }

          // The skill learned at this clear count: 1, 3, 5 and 7 stages cleared give skills 5, 4,
          // 7 and 2, the same values the story victory writes into the player's skill slots;
          // stripeIndex picks the matching quarter of playerSkillTitle.
          int newSkill = 0; int stripeIndex = 0;
          if (countUnlocked() == 1)
          {
            newSkill = 5; stripeIndex = 0;
          }
          else if (countUnlocked() == 3)
          {
            newSkill = 4; stripeIndex = 1;
          }
          else if (countUnlocked() == 5)
          {
            newSkill = 7; stripeIndex = 2;
          }
          else if (countUnlocked() == 7) {
            newSkill = 2; stripeIndex = 3;
          }

          if (players[6].image != null) {
            g.drawString(GameText.skillNames[newSkill], 18 + this.playerSkillTitle.getWidth() + 20, rowStart + players[6].image.getHeight() + 37, 20);

            // Clips to one quarter-width frame at x 96 and shifts the strip left by stripeIndex
            // frames.
            g.setClip(96, rowStart + players[6].image.getHeight() + 37, this.playerSkillTitle.getWidth() / 4, this.playerSkillTitle.getHeight());
            g.drawImage(this.playerSkillTitle, 96 - stripeIndex * (this.playerSkillTitle.getWidth() / 4), rowStart + players[6].image.getHeight() + 37, 20);
          }
          else {
            g.drawString(GameText.skillNames[newSkill], 18 + this.playerSkillTitle.getWidth() + 20, rowStart + 37, 20);
          }

          drawNavButtons(g, 0, -1, 0);
          g.setClip(clipX, clipY, clipWidth, clipHeight);

          return;
        }
        }
        return;
      }
    } catch (Exception ex) {
      // A failure ends only this frame's drawing.
      ex.printStackTrace();
    }
  }

  protected final void showNotify()
  {
  }

  /**
   * Pauses the game whenever the canvas is hidden, except in state 100. With loadState at exactly
   * 1 a hide instead moves it to 2 and does not pause; loadState is static, so this holds for
   * whichever instance is hidden.
   */
  protected final void hideNotify() {
    if (loadState == 1) {
      loadState += 1;
    }
    else if (state != 100) {
      paused = true;
      GameScreen.exiting = true;
      blinkTick = -1;
    }
  }

  /**
   * Game thread. The branch is chosen once, from loadState at start. Below 1 it runs the loading
   * timer and then startGame; an instance whose frameLimit is 0, such as the one getInstance
   * builds, skips the timer and calls startGame at once, so that thread must start after loading.
   * Otherwise the main loop runs until running is cleared or an exception escapes.
   */
  public final void run() {
    if (loadState < 1) {
      // Loading timer: each shown frame counts a fixed 64 ms toward the 2048 ms limit whatever its
      // real length; while hidden, nothing is counted.
      while (elapsedMs < this.frameLimit)
      {
        if (isShown()) {
          long start = System.currentTimeMillis();
          tickHook();
          repaint();
          serviceRepaints();
          int t = (int)(System.currentTimeMillis() - start);

          if (t < this.frameInterval) {
            try {
              Thread.sleep(this.frameInterval - t);
            }
            catch (Exception e1)
            {
            }
          }

          elapsedMs += this.frameInterval;
        }
      }
      // loadState becomes 1 before startGame, so the game-time helpers and the next paint take the
      // game path.
      markStarted();

      try {
        // startGame needs the MIDlet to be a TestMidlet; a failure here is ignored and the thread
        // ends.
        startGame();
      }
      catch (Exception e2) {
      }
      return;
    }
    try {
      // Main loop: drain keys, run input for the screen, run its tick, repaint, then sleep toward
      // a 50 ms tick.
      this.running = true;
      this.lastFrameTime = System.currentTimeMillis();

      while (this.running) {
        // While paused the key queue is left alone and screens do not advance; only the repaint
        // below runs.
        if (!paused) {
          // Drains all 20 slots each tick in slot order, freeing each after use.
          for (int slot = 0; slot < keyTypes.length; slot++)
          {
            if (keyTypes[slot] != -1)
            {
              int keyCode = keyCodes[slot];
              int keyAction = keyTypes[slot];

              if ((keyAction == 0) || (keyAction == 1))
              {
                // Digits, * and # pass through; directions and fire come back as the digit codes
                // for 2, 4, 6, 8 and 5.
                int key = mapGameAction(keyCode);
                int keyBit = 0;
                // Turns the key into one bit: 4 (left) is 1, 6 (right) 2, 2 (up) 4, 8 (down) 8, 5
                // (fire) 16, 0 is 32, 1 is 128, 3 is 256, 7 is 512, 9 is 1024, # 2048 and * 16384;
                // anything else is 0.
                switch (key) {
                case 48:
                  keyBit = 32; break;
                case 49:
                  keyBit = 128; break;
                case 50:
                  keyBit = 4; break;
                case 51:
                  keyBit = 256; break;
                case 52:
                  keyBit = 1; break;
                case 53:
                  keyBit = 16; break;
                case 54:
                  keyBit = 2; break;
                case 55:
                  keyBit = 512; break;
                case 56:
                  keyBit = 8; break;
                case 57:
                  keyBit = 1024; break;
                case 42:
                  keyBit = 16384; break;
                case 35:
                  keyBit = 2048;
                }

                // A press waits until the previous input is consumed; a key pressed while keyState
                // is set is lost.
                if (keyAction == 0)
                {
                  if (keyState == 0) {
                    keyState = keyBit;
                  }
                }
                else if (keyState == keyBit) {
                  // A release counts only while the released key is still the pending one.
                  // Example: down (bit 8) held and then released gives -9, which help and about
                  // treat as key-up.
                  keyState = 0xFFFFFFFF ^ keyBit;
                }

              }
              else if (keyAction == 3)
              {
                // Soft keys replace keyState outright: right soft (101) becomes back, 4096, and
                // left soft (100) becomes confirm, 8192.
                if (keyCode == 101)
                {
                  keyState = 4096;
                }
                else if (keyCode == 100)
                {
                  keyState = 8192;
                }
              }

              // Every handled slot is freed, including repeats (type 2), which have no effect.
              keyTypes[slot] = -1;
            }
          }

          switch (state) {
          case 4:
            // Sound question: confirm turns sound on and back turns it off, and both go on to the
            // intro.
            switch (keyState)
            {
            case 16:
            case 8192:
              ImageLoader.soundOn = true;
              setScene(5, -1);
              changeState(5, -1);

              break;
            case 4096:
              ImageLoader.soundOn = false;
              setScene(5, -1);
              changeState(5, -1);
            }

            keyState = 0;

            break;
          case 5:
            // Intro: confirm up to frame 166 skips ahead to frame 171; after that any key press
            // goes to the main menu.
            if (this.introFrame <= 166)
            {
              switch (keyState) {
              case 16:
              case 8192:
                this.introFrame = 171;
                keyState = 0;
              }
            }
            else if (keyState > 0) {
              setScene(7, 8);
              changeState(7, 8);
            }

            keyState = 0;

            break;
          case 7:
            switch (subState) {
            case 8:
              switch (keyState) {
              case 4:
                // Up and down wrap through the five items: from item 0, up gives (5 + 0 - 1) % 5 =
                // 4.
                this.menuIndex = ((5 + this.menuIndex - 1) % 5);
                break;
              case 8:
                this.menuIndex = ((5 + this.menuIndex + 1) % 5);
                break;
              case 16:
              case 8192:
                // Confirm opens mode select, options, help, about or the exit question.
                switch (this.menuIndex) {
                case 0:
                  setScene(7, 9);
                  changeState(7, 9);
                  break;
                case 1:
                  this.showReset = true;
                  setScene(7, 11);
                  changeState(7, 11);
                  // Set after setScene, which resets it to 0, so the options page opens on the
                  // reset line.
                  this.optionRow = 1;
                  break;
                case 2:
                  setScene(7, 12);
                  changeState(7, 12);
                  break;
                case 3:
                  setScene(7, 13);
                  changeState(7, 13);
                  break;
                case 4:
                  changeState(7, 14);
                }
              }

              keyState = 0;

              break;
            case 9:
              switch (keyState) {
              case 4:
                this.menuIndex = ((5 + this.menuIndex - 1) % 5);
                this.textScroll = 0;
                break;
              case 8:
                this.menuIndex = ((5 + this.menuIndex + 1) % 5);
                this.textScroll = 0;
                break;
              case 16:
              case 8192:
                // While the loader page exists, the first confirm either shows it (when
                // unfinished) or starts the mode (when finished), and both paths then drop the
                // loader, so later confirms start modes directly.
                if (this.loader != null) {
                  if (!this.loader.isFinished()) {
                    this.loader.screen.image = loadImage("/splash");

                    PageLoader temp = this.loader;
                    // Hands the loader this MIDlet and canvas, makes its screen current and starts
                    // it on its own thread; this confirm does not start the chosen mode.
                    if (!temp.isFinished() && !temp.started) {
                      temp.midlet = TestMidlet.instance;
                      temp.owner = this;
                      temp.started = true;

                      if (temp.display == null) {
                        temp.display = Display.getDisplay(temp.midlet);
                      }

                      temp.display.setCurrent(temp.screen);

                      temp.closed = false;

                      if (temp.mode == 0) {
                        temp.sendEvent((byte)1, null);
                        temp.begin();
                      }
                      else {
                        temp.startTime = System.currentTimeMillis();
                      }

                      new LoaderThread(temp).start();
                    }
                  }
                  else {
                    switch (this.menuIndex) {
                    case 0:
                      // Quick match: a random opponent, where a draw of 0 (the player's own
                      // sprite) becomes 1.
                      selectedPlayer = Geometry.random(11);
                      if (selectedPlayer == 0) {
                        selectedPlayer += 1;
                      }
                      GameScreen.configure(1, 0, 1, 0, 2, selectedPlayer - 10, players[selectedPlayer].level);

                      setScene(7, 10);
                      changeState(7, 10);

                      break;
                    case 1:
                      // Story mode with every stage cleared starts over from stage 0.
                      if (countUnlocked() == 10) {
                        resetUnlocks();
                      }
                      setScene(16, 17);
                      changeState(16, 17);
                      break;
                    case 2:
                      setScene(7, 15);
                      changeState(7, 15);
                      break;
                    case 3:
                      GameScreen.configure(1, 0, 1, 3, 3, -4, players[6].level);

                      setScene(7, 10);
                      changeState(7, 10);

                      break;
                    case 4:
                      // setScene runs only for a fresh bracket or one restored without its
                      // layout, so an ongoing one keeps its layout.
                      if (stage == 0 || this.menuX == null) {
                        setScene(16, 18);
                      }
                      changeState(16, 18);
                      break;
                    }
                  }
                  this.loader = null;

                  break;
                }
                switch (this.menuIndex) {
                case 0:
                  selectedPlayer = Geometry.random(11);
                  if (selectedPlayer == 0) {
                    selectedPlayer += 1;
                  }
                  GameScreen.configure(1, 0, 1, 0, 2, selectedPlayer - 10, players[selectedPlayer].level);

                  setScene(7, 10);
                  changeState(7, 10);

                  break;
                case 1:
                  if (countUnlocked() == 10) {
                    resetUnlocks();
                  }
                  setScene(16, 17);
                  changeState(16, 17);
                  break;
                case 2:
                  setScene(7, 15);
                  changeState(7, 15);
                  break;
                case 3:
                  GameScreen.configure(1, 0, 1, 3, 3, -4, players[6].level);

                  setScene(7, 10);
                  changeState(7, 10);

                  break;
                case 4:
                  if (stage == 0 || this.menuX == null) {
                    setScene(16, 18);
                  }
                  changeState(16, 18);
                }

                break;
              // Back returns to the main menu.
              case 4096:
                setScene(7, 8);
                changeState(7, 8);
              }

              keyState = 0;

              break;
            case 10:
              // Input is ignored while loading; the tick drives the steps.
              keyState = 0;

              break;
            case 11:
              switch (keyState) {
              case 16:
              case 8192:
                // Confirm acts only on the reset line, opening the confirm page.
                if (this.optionRow == 1)
                {
                  changeState(7, 14);
                }

                break;
              case 4096:
                // Back returns to the page options came from; after the confirm page (14) that is
                // the main menu.
                switch (prevSubState)
                {
                case 8:
                case 14:
                  changeState(7, 8);

                  break;
                case 22:
                  changeState(16, 22);
                }
              }
              keyState = 0;

              break;
            case 12:
            case 13:
              switch (keyState) {
              case 8:
                // Held down scrolls one row at once and then one more every fifth tick, since
                // keyState is not cleared here; the release (-9) resets the counter so the next
                // press scrolls at once again.
                if ((++blinkTick % 5 == 0) && (!this.textDone)) {
                  this.progressOffset += 1;
                }
                break;
              case 4:
                // Held up does the same in the other direction, stopping at row 0.
                if (++blinkTick % 5 == 0) {
                  this.progressOffset -= 1;

                  if (this.progressOffset < 0) {
                    this.progressOffset = 0;
                  }
                }
                break;
              // Any other key, or a release with no bit such as a soft key's (-1), is dropped.
              default:
              case 16:
              case 8192:
                keyState = 0;
                break;
              case -5:
              case -9:
                blinkTick = -1;
                keyState = 0;
                break;
              case 4096:
                blinkTick = -1;
                // Back pops the stack while entries remain, otherwise leaves for the main menu or,
                // when help came from it, the pause menu.
                this.stackDepth -= 1; if (this.stackDepth >= 0) {
                  this.savedIndex = this.menuStack[this.stackDepth];
                } else {
                  switch (prevSubState) {
                  case 8:
                    changeState(7, 8);

                    break;
                  case 22:
                    changeState(16, 22);
                  }
                }
                keyState = 0;

                break;
              }

              break;
            case 14:
              switch (keyState) {
              case 16:
              case 8192:
                // Exit stops the main loop and asks the MIDlet to exit.
                if (prevSubState == 8) {
                  this.running = false;
                  TestMidlet.instance.exit();
                }
                else if (prevSubState == 11) {
                  // Reset clears the stages, the cup draw and the sprites' skills and levels
                  // before saving.
                  resetUnlocks();
                  initRandomOrder();
                  initPlayers();
                  // Reset data also relocks the puzzles and overwrites the saved progress.
                  cursorLimit = 2;
                  ImageLoader.saveProgress();
                  changeState(7, 8);
                }

                break;
              case 4096:
                if (prevSubState == 8)
                  changeState(7, 8);
                else if (prevSubState == 11) {
                  changeState(7, 11);
                }
              }
              keyState = 0;

              break;
            case 15:
              switch (keyState) {
              case 4:
                // Wraps inside the unlocked rows only: with cursorLimit 3, up from row 0 gives (3
                // + 0 - 1) % 3 = 2.
                cursorIndex = (byte)((cursorLimit + cursorIndex - 1) % cursorLimit);

                break;
              case 8:
                cursorIndex = (byte)((cursorLimit + cursorIndex + 1) % cursorLimit);

                break;
              case 16:
              case 8192:
                // Starts the chosen puzzle through the match loading page.
                GameScreen.configure(2, 0, cursorIndex, 2, 2, 0, 0);
                setScene(16, 21);
                changeState(16, 21);

                break;
              case 4096:
                // Back returns to mode select without setScene, keeping the puzzle item selected.
                changeState(7, 9);
              }

              keyState = 0;
            }

            break;
          case 16:
            switch (subState) {
            case 17:
              switch (keyState) {
              case 4096:
                // Back from the map opens the pause menu, set to return to the map.
                this.resumeToMap = true;
                this.resumeState = -1;
                setScene(16, 22);
                changeState(16, 22);
                break;
              case 16:
              case 8192:
                // Confirm plays the next uncleared stage against its listed opponent; with all ten
                // cleared nothing happens.
                stageIndex = countUnlocked();

                if (stageIndex < 10) {
                  selectedPlayer = this.stageOpponents[stageIndex];
                  GameScreen.configure(1, 0, 1, 1, 2, selectedPlayer - 10, players[selectedPlayer].level);

                  setScene(7, 10);
                  changeState(7, 10);
                }
              }

              keyState = 0;

              break;
            case 18:
              switch (keyState) {
              case 4096:
                // Back leaves the bracket; a finished bracket is redrawn first so the next visit
                // starts fresh.
                if (stage >= 3) {
                  stage = 0;
                  initRandomOrder();
                }
                changeState(7, 9);
                break;
              case 16:
              case 8192:
                // A bracket match is offered only while the cup is unfinished.
                if (stage < 3) {
                  // Even slots pair with the next slot and odd slots with the previous. For
                  // example, with the player at playerBracketSlot 5, the opponent is slotValues[4].
                  selectedPlayer = playerBracketSlot % 2 == 0 ? slotValues[playerBracketSlot + 1] : slotValues[playerBracketSlot - 1];
                  GameScreen.configure(1, 0, 1, 4, 2, selectedPlayer - 10, players[selectedPlayer].level);

                  setScene(7, 10);
                  changeState(7, 10);
                }

                break;
              }
              keyState = 0;

              break;
            case 30: {
              // Counts the player's learned skills over the four slots.
              int known = 0;

              for (int i = 0; i < 4; i++) {
                if (players[0].getSkills()[i] != -1) {
                  known++;
                }
              }
              // Skills still usable this match; selection cycles over these.
              int adjustedKnown = known - rewardCount;

              switch (keyState) {
              case 1:
                if (!rewardClaimed && adjustedKnown > 0) {
                  // The modulus counts only unclaimed skills; with none (the opponent's screen)
                  // there is nothing to choose.
                  skillIndex = (adjustedKnown + skillIndex - 1) % adjustedKnown;

                  this.scrollX = screenWidth;
                }

                break;
              case 2:
                if (!rewardClaimed && adjustedKnown > 0) {
                  skillIndex = (adjustedKnown + skillIndex + 1) % adjustedKnown;

                  this.scrollX = screenWidth;
                }

                break;
              case 16:
              case 8192:
                if (!rewardClaimed) {
                  // Only the player's own use counts; the opponent's screen (opponentSkill) uses none.
                  rewardCount += opponentSkill ? 0 : 1;
                  rewardClaimed = true;
                }

                break;
              case 4096:
                // Back closes the reward screen and returns to the match.
                GameScreen.exiting = false;
                setScene(16, 20);
                changeState(16, 20);
              }
              keyState = 0;

              break;
            }
            case 29: {
              // Info page: left and right cycle the learned skills; with none, skillIndex stays
              // put.
              int known = 0;

              for (int i = 0; i < 4; i++) {
                if (players[0].getSkills()[i] != -1) {
                  known++;
                }
              }
              switch (keyState) {
              case 1:
                if (known != 0) {
                  skillIndex = (known + skillIndex - 1) % known;
                }
                break;
              case 2:
                if (known != 0) {
                  skillIndex = (known + skillIndex + 1) % known;
                }
                break;
              case 4096:
                changeState(16, 22);
              }
              keyState = 0;

              break;
            }
            case 19:
              switch (keyState) {
              case 16:
              case 8192:
                // Confirm on a fully shown line starts the next one: the box regrows, the other
                // side speaks and the line just shown counts for its side. On a partly shown line
                // it scrolls stepSize rows.
                if (this.textDone) {
                  if (!this.phaseBusy) {
                    this.pointerOffset = -2;
                    blinkTick = -1;
                    this.phaseBusy = true;
                    // The next speaker's line starts at its first row.
                    this.progressOffset = 0;

                    if (this.phaseKind == 2)
                      this.phaseKind = 3;
                    else {
                      this.phaseKind = 2;
                    }
                    if (this.currentSide == 0)
                    {
                      this.sideCounts[0][0] += 1;
                      this.currentSide = 1;
                    }
                    else
                    {
                      this.sideCounts[1][0] += 1;
                      this.currentSide = 0;
                    }

                    // The scene ends when the side with more lines has said them all; ties use
                    // side 1. Example: 3 lines for side 0 and 2 for side 1 give sideIndex 0, so
                    // the scene ends after side 0's third line.
                    int lengthDiff = GameText.eventDialogues[this.groupIndex][0].length - GameText.eventDialogues[this.groupIndex][1].length;

                    int sideIndex = lengthDiff > 0 ? 0 : 1;

                    if (GameText.eventDialogues[this.groupIndex][sideIndex].length == this.sideCounts[sideIndex][0]) {
                      this.progressOffset = 0;
                      this.phaseDone = true;
                    }
                  }
                }
                else {
                  this.progressOffset += this.stepSize;
                }

                break;
              case 4096:
                // Back opens the pause menu set to return to this scene, unless the dialogue has
                // ended.
                if (!this.phaseDone) {
                  this.resumeState = 0;
                  setScene(16, 22);
                  changeState(16, 22);
                }
              }
              keyState = 0;

              break;
            case 20:
              switch (keyState) {
              case 4096:
                // Back in the match opens the pause menu.
                GameScreen.exiting = true;
                // Clearing resumeToMap and resumeState makes the pause menu resume this match.
                this.resumeToMap = false;
                this.resumeState = -1;
                setScene(16, 22);
                changeState(16, 22);
              }

              break;
            case 21:
              keyState = 0;

              break;
            case 26:
              switch (keyState) {
              case 16:
              case 8192:
                // Story victory counts one match won. If the stage needs more, the next match
                // loads at once; otherwise the stage is marked cleared, the player gains a level
                // and perhaps a skill, and the count resets. Example: stage 0 needs 1 win, so its
                // first victory clears it.
                if (GameScreen.getPlayMode() == 1) {
                  if (++stageProgress != stageSizes[countUnlocked()]) {
                    setScene(16, 21);
                    changeState(16, 21);

                    break;
                  }
                  unlocked[stageIndex] = true;

                  // Levels stop at 10.
                  if (levelValues[0] < 10) {
                    players[0].level = ++levelValues[0];
                  }
                  // Clear counts 1, 3, 5 and 7 teach skills 5, 4, 7 and 2 into slots 0..3.
                  if (countUnlocked() == 1) {
                    players[0].skills[0] = 5;
                  }
                  else if (countUnlocked() == 3) {
                    players[0].skills[1] = 4;
                  }
                  else if (countUnlocked() == 5) {
                    players[0].skills[2] = 7;
                  }
                  else if (countUnlocked() == 7) {
                    players[0].skills[3] = 2;
                  }
                  stageProgress = 0;
                }
                // Non-story victories and stage clears return through the loading route for page
                // 26.
                setScene(7, 10);
                changeState(7, 10);
              }
              keyState = 0;

              break;
            case 31:
              switch (keyState) {
              case 16:
              case 8192:
                // Retry is offered only outside story and cup modes.
                if ((GameScreen.getPlayMode() != 4) && (GameScreen.getPlayMode() != 1)) {
                  setScene(16, 21);
                  changeState(16, 21);
                }

                break;
              // Back returns through the loading route for page 31.
              case 4096:
                setScene(7, 10);
                changeState(7, 10);
              }
              keyState = 0;

              break;
            case 32:
              switch (keyState) {
              case 16:
              case 8192:
                // Confirm is taken only while the box is idle and the scene not over. It scrolls
                // the line, and if the line had been fully shown it moves on to the next line from
                // its first row.
                if ((!this.phaseBusy) && (!this.phaseDone)) {
                  this.progressOffset += this.stepSize;

                  if (this.textDone) {
                    this.dialogIndex += 1;
                    this.progressOffset = 0;
                  }

                  // Past the last line the scene switches to the match transition.
                  if (this.dialogIndex == GameText.storyDialogues[stageIndex].length) {
                    this.phaseDone = true;
                  }
                  else
                  {
                    // A non-zero flag naming a sprite other than the target starts a slide that
                    // swaps the right-hand speaker.
                    if ((this.stageFlags[stageIndex][this.dialogIndex] != 0) && (this.targetRow != this.stageFlags[stageIndex][this.dialogIndex]))
                    {
                      this.targetRow = this.stageFlags[stageIndex][this.dialogIndex];

                      this.pendingScroll = true;
                    }

                    // A new line regrows the box, and phaseKind follows whether the player speaks
                    // it.
                    if (this.textDone) {
                      this.pointerOffset = -2;
                      blinkTick = -1;
                      this.phaseBusy = true;

                      this.phaseKind = (this.stageFlags[stageIndex][this.dialogIndex] == 0 ? 2 : 3);
                    }
                  }
                }
                break;
              case 4096:
                if (!this.phaseDone) {
                  this.resumeState = 1;
                  setScene(16, 22);
                  changeState(16, 22);
                }
              }
              keyState = 0;

              break;
            case 33:
              switch (keyState) {
              case 16:
              case 8192:
                // The level-up page closes to the map.
                setScene(16, 17);
                changeState(16, 17);
              }

              keyState = 0;

              break;
            case 22:
              switch (keyState) {
              case 4:
                // The four items wrap like the main menu's.
                this.menuIndex = (4 + this.menuIndex - 1) % 4;

                break;
              case 8:
                this.menuIndex = (4 + this.menuIndex + 1) % 4;

                break;
              case 16:
              case 8192:
                switch (this.menuIndex) {
                case 0:
                  // Resume goes back to an interrupted dialogue without setScene, keeping its
                  // progress; otherwise it goes to the map or into the match.
                  if (this.resumeState == 0) {
                    this.resumeState = -1;
                    changeState(16, 19);
                  }
                  else if (this.resumeState == 1) {
                    this.resumeState = -1;
                    changeState(16, 32);
                  }
                  else if (this.resumeToMap) {
                    setScene(16, 17);
                    changeState(16, 17);
                  }
                  else {
                    GameScreen.exiting = false;
                    setScene(16, 20);
                    changeState(16, 20);
                  }

                  break;
                case 1:
                  // The info page opens without setScene, keeping skillIndex.
                  changeState(16, 29);
                  break;
                case 2:
                  // Help returns here on back through prevSubState 22.
                  setScene(7, 12);
                  changeState(7, 12);
                  break;
                case 3:
                  // Quit runs the loading route for page 22, which ends at the main menu.
                  setScene(7, 10);
                  changeState(7, 10);
                }
              }
              keyState = 0;
            }
          }

          // Per-tick animation and loading steps, after input.
          switch (state) {
          case 5:
            // The intro advances one frame every third tick.
            if (++blinkTick % 3 == 0) {
              // The intro layer and its pixel buffer are never allocated and stay null.
              int[] introPixels = null;
              Image introLayer = null;
              this.introFrame += 1;

              if (this.introFrame < 149)
              {
                if ((this.introFrame > 3) && (this.introFrame <= 21))
                {
                  this.fadeAlpha += 15;

                  if (this.fadeAlpha >= 255) {
                    this.fadeAlpha = 255;
                  }
                  else {
                    for (int i = 0; i < introPixels.length; i++) {
                      if ((introPixels[i] | 0xFFFFFF) != 16777215)
                      {
                        introPixels[i] = (this.fadeAlpha << 24 | introPixels[i] & 0xFFFFFF);
                      }
                    }
                  }
                }
                else if ((this.introFrame > 23) && (this.introFrame <= 43))
                {
                  this.fadeAlpha -= 15;

                  if (this.fadeAlpha <= 0) {
                    this.fadeAlpha = 0;
                  }
                  else {
                    for (int i = 0; i < introPixels.length; i++) {
                      if ((introPixels[i] | 0xFFFFFF) != 16777215)
                      {
                        introPixels[i] = (this.fadeAlpha << 24 | introPixels[i] & 0xFFFFFF);
                      }
                    }
                  }
                }
                else if ((this.introFrame > 52) && (this.introFrame <= 75))
                {
                  // Frames 53..75 move the panel one pixel per frame toward the top-right corner,
                  // clamped at x = screenWidth and y = 0.
                  this.panelX -= 1;
                  if (this.panelX <= screenWidth) {
                    this.panelX = screenWidth;
                  }
                  this.panelY += 1;
                  if (this.panelY >= 0) {
                    this.panelY = 0;
                  }
                  if ((this.introFrame > 60) && (this.introFrame <= 75))
                  {
                    if ((this.introFrame > 60) && (this.introFrame <= 67)) {
                      if ((this.introFrame > 60) && (this.introFrame <= 61)) {
                        this.fadeAlpha = 30;
                      } else if ((this.introFrame > 61) && (this.introFrame <= 62)) {
                        this.fadeAlpha = 90;
                      } else if ((this.introFrame > 62) && (this.introFrame <= 63)) {
                        this.fadeAlpha = 150;
                      } else if ((this.introFrame > 63) && (this.introFrame <= 64)) {
                        this.fadeAlpha = 255;
                      } else if ((this.introFrame > 64) && (this.introFrame <= 65)) {
                        this.fadeAlpha = 150;
                      } else if ((this.introFrame > 65) && (this.introFrame <= 66)) {
                        this.fadeAlpha = 90;
                      } else if ((this.introFrame > 66) && (this.introFrame <= 67)) {
                        this.fadeAlpha = 30;
                        introLayer.getHeight();
                      }
                      for (int i = 0; i < introPixels.length; i++) {
                        if ((introPixels[i] | 0xFFFFFF) != 16777215)
                        {
                          introPixels[i] = (this.fadeAlpha << 24 | introPixels[i] & 0xFFFFFF);
                        }
                      }
                    } else if ((this.introFrame > 67) && (this.introFrame <= 68)) {
                      introLayer.getHeight();
                    } else if ((this.introFrame > 70) && (this.introFrame <= 71)) {
                      introLayer.getHeight();
                    } else if ((this.introFrame > 71) && (this.introFrame <= 72)) {
                      introLayer.getHeight();
                    }
                  }
                }

                // From frame 75 the layers move: rows 1 and 3 until frame 128, row 2 throughout
                // with wrap-around. Example: row 2 moves 20 px per frame and wraps after 240 px,
                // so every 12 frames.
                if (this.introFrame >= 75) {
                  if (this.introFrame == 75) {
                    this.fadeAlpha = 1;
                  }
                  if (this.introFrame < 128)
                  {
                    this.sceneTable[3][0] += this.sceneTable[3][4];
                    this.sceneTable[1][0] += this.sceneTable[1][4];
                  }
                  this.sceneTable[2][0] -= this.sceneTable[2][4];
                  if (this.sceneTable[2][0] <= -this.sceneTable[2][5])
                  {
                    this.sceneTable[2][0] = 0;
                  }
                }
                // From frame 77 particle 0 steps each frame, and each later particle starts once
                // the one before reaches a set step (7, 5, 6 and so on); particle 9 starts
                // particles 10 and 12 together.
                if (this.introFrame >= 77) {
                  this.particleTable[0][4] += 1;

                  if (this.particleTable[0][4] >= 7)
                  {
                    this.particleTable[1][4] += 1;
                  }
                  if (this.particleTable[1][4] >= 5)
                  {
                    this.particleTable[2][4] += 1;
                  }
                  if (this.particleTable[2][4] >= 6)
                  {
                    this.particleTable[3][4] += 1;
                  }
                  if (this.particleTable[3][4] >= 6)
                  {
                    this.particleTable[4][4] += 1;
                  }
                  if (this.particleTable[4][4] >= 7)
                  {
                    this.particleTable[5][4] += 1;
                  }
                  if (this.particleTable[5][4] >= 5)
                  {
                    this.particleTable[6][4] += 1;
                  }
                  if (this.particleTable[6][4] >= 6)
                  {
                    this.particleTable[7][4] += 1;
                  }
                  if (this.particleTable[7][4] >= 5)
                  {
                    this.particleTable[8][4] += 1;
                  }
                  if (this.particleTable[8][4] >= 8)
                  {
                    this.particleTable[9][4] += 1;
                  }
                  if (this.particleTable[9][4] >= 5)
                  {
                    this.particleTable[10][4] += 1;
                    this.particleTable[12][4] += 1;
                  }
                }
                // Particles 0..8 move by their current step's offsets; 10 and 12 move from frame
                // 132.
                for (int i = 0; i < 9; i++) {
                  if ((this.particleTable[i][4] > -1) && (this.particleTable[i][4] < 10))
                  {
                    this.particleTable[i][0] += this.animTable[i][0][this.particleTable[i][4]];
                    this.particleTable[i][1] += this.animTable[i][1][this.particleTable[i][4]];
                  }
                }
                // From frame 132 the fade rises again by 15 per frame, capped at 255.
                if (this.introFrame >= 132) {
                  this.fadeAlpha += 15;

                  if ((this.particleTable[10][4] > -1) && (this.particleTable[10][4] < 10))
                  {
                    this.particleTable[10][0] += this.animTable[10][0][this.particleTable[10][4]];
                    this.particleTable[12][0] += this.animTable[12][0][this.particleTable[12][4]];
                  }
                  if (this.fadeAlpha >= 255) {
                    this.fadeAlpha = 255;
                  }
                  else {
                    for (int i = 0; i < introPixels.length; i++)
                      if ((introPixels[i] | 0xFFFFFF) != 16777215)
                      {
                        introPixels[i] = (this.fadeAlpha << 24 | introPixels[i] & 0xFFFFFF);
                      }
                  }
                }
              }
              else if (this.introFrame > 149) {
                // Past frame 149 only particle 13 moves, vertically, its steps starting at frame
                // 152.
                if (this.introFrame >= 152) {
                  this.particleTable[13][4] += 1;
                }
                if ((this.particleTable[13][4] > -1) && (this.particleTable[13][4] < 10))
                {
                  this.particleTable[13][1] += this.animTable[13][1][this.particleTable[13][4]];
                }
              }
            }

            break;
          case 6:
            // First loading screen: step 2 loads menu art and step 5 the map; after 20 steps the
            // main menu opens without setScene.
            if (this.stepIndex < 20) {
              if (this.stepIndex != 0) {
                if (this.stepIndex == 2)
                  loadMenuImages();
                else if (this.stepIndex == 5) {
                  loadMapAndArrow();
                }
              }
              this.stepIndex += 1;
            }
            else {
              this.stepIndex = 0;
              changeState(7, 8);
            }

            break;
          case 7:
            switch (subState) {
            case 9:
              // The mode label is revealed 10 px per tick up to its width plus 20.
              this.textScroll += 10;

              if (this.textScroll >= GameText.gameModes[this.menuIndex].length() * ImageLoader.charWidth + 20)
              {
                this.textScroll = (GameText.gameModes[this.menuIndex].length() * ImageLoader.charWidth + 20);
              }
              break;
            case 10:
              // Loading routes, chosen by the page that opened the loading screen. Each counts
              // stepIndex up, releasing the old art at step 1 and loading the new at step 2, then
              // opens the next screen.
              switch (prevSubState) {
              case 9:
                switch (this.menuIndex) {
                case 0:
                  // Step 1 frees the menu and step 2 loads the battle. GameScreen gets every
                  // step so it can load its own parts.
                  if (this.stepIndex < GameScreen.getLoadSteps()) {
                    if (this.stepIndex != 0) {
                      if (this.stepIndex == 1) {
                        releaseMenuImages();
                        releaseMapAndArrow();
                      }
                      else if (this.stepIndex == 2) {
                        resetBattleState();
                        loadBattleImages();
                      }
                    }
                    GameScreen.enterPhase(this.stepIndex);

                    this.stepIndex += 1;
                  }
                  else {
                    this.stepIndex = 0;

                    GameScreen.ready = true;
                    GameScreen.exiting = false;
                    setScene(16, 19);
                    changeState(16, 19);
                  }

                  break;
                case 3:
                  // Mode 3 goes straight to the match, without the dialogue box setup.
                  if (this.stepIndex < GameScreen.getLoadSteps()) {
                    if (this.stepIndex != 0) {
                      if (this.stepIndex == 1) {
                        releaseMenuImages();
                        releaseMapAndArrow();
                      }
                      else if (this.stepIndex == 2) {
                        loadBattleImages();
                      }
                    }
                    GameScreen.enterPhase(this.stepIndex);

                    this.stepIndex += 1;
                  }
                  else {
                    this.stepIndex = 0;

                    GameScreen.ready = true;
                    GameScreen.exiting = false;
                    setScene(16, 20);
                    changeState(16, 20);
                  }
                }

                break;
              case 17:
                // Story match: after loading, the story dialogue plays first.
                if (this.stepIndex < GameScreen.getLoadSteps()) {
                  if (this.stepIndex != 0) {
                    if (this.stepIndex == 1) {
                      releaseMenuImages();
                      releaseMapAndArrow();
                    }
                    else if (this.stepIndex == 2) {
                      resetBattleState();
                      loadBattleImages();
                    }
                  }
                  GameScreen.enterPhase(this.stepIndex);

                  this.stepIndex += 1;
                }
                else {
                  this.stepIndex = 0;

                  GameScreen.ready = true;
                  GameScreen.exiting = false;
                  setScene(16, 32);
                  changeState(16, 32);
                }

                break;
              case 18:
                // Cup match: after loading, the event dialogue plays first.
                if (this.stepIndex < GameScreen.getLoadSteps()) {
                  if (this.stepIndex != 0) {
                    if (this.stepIndex == 1) {
                      releaseMenuImages();
                      releaseMapAndArrow();
                    }
                    else if (this.stepIndex == 2) {
                      resetBattleState();
                      loadBattleImages();
                    }
                  }
                  GameScreen.enterPhase(this.stepIndex);

                  this.stepIndex += 1;
                }
                else {
                  this.stepIndex = 0;

                  GameScreen.ready = true;
                  GameScreen.exiting = false;
                  setScene(16, 19);
                  changeState(16, 19);
                }

                break;
              case 22:
                // Quit from pause: step 1 ends the match state and frees battle art, step 2
                // reloads menu art, and the main menu opens after 20 steps.
                if (this.stepIndex < 20) {
                  if (this.stepIndex != 0) {
                    if (this.stepIndex == 1) {
                      GameScreen.reset();
                      releaseBattleImages();
                      resetPlayers();
                    }
                    else if (this.stepIndex == 2) {
                      loadMenuImages();
                      loadMapAndArrow();
                    }
                  }
                  this.stepIndex += 1;
                }
                else {
                  this.stepIndex = 0;
                  setScene(7, 8);
                  changeState(7, 8);
                }

                break;
              case 31:
                if (this.stepIndex < 20) {
                  if (this.stepIndex != 0) {
                    if (this.stepIndex == 1) {
                      GameScreen.reset();
                      releaseBattleImages();
                      resetPlayers();
                    }
                    else if (this.stepIndex == 2) {
                      loadMenuImages();
                      loadMapAndArrow();
                    }
                  }
                  this.stepIndex += 1;
                }
                else {
                  this.stepIndex = 0;

                  // After a defeat, play mode picks the destination: 0 the main menu, 2 the puzzle
                  // list, 3 and 4 mode select on their own item (the cup with a fresh draw), 1 the
                  // map.
                  if (GameScreen.getPlayMode() == 0) {
                    setScene(7, 8);
                    changeState(7, 8);
                  }
                  else if (GameScreen.getPlayMode() == 2) {
                    changeState(7, 15);
                  }
                  else if (GameScreen.getPlayMode() == 3) {
                    this.menuIndex = 3;
                    changeState(7, 9);
                  }
                  else if (GameScreen.getPlayMode() == 4) {
                    this.menuIndex = 4;
                    initRandomOrder();
                    changeState(7, 9);
                  }
                  else if (GameScreen.getPlayMode() == 1) {
                    setScene(16, 17);
                    changeState(16, 17);
                  }
                }break;
              case 26:
                // Victory route; in story mode it follows only a stage clear, since other story
                // wins reload the next match through 16/21.
                if (this.stepIndex < 20) {
                  if (this.stepIndex != 0) {
                    if (this.stepIndex == 1) {
                      GameScreen.reset();
                      releaseBattleImages();
                      resetPlayers();
                    }
                    else if (this.stepIndex == 2) {
                      loadMenuImages();
                      loadMapAndArrow();
                    }
                  }
                  this.stepIndex += 1;
                }
                else {
                  this.stepIndex = 0;

                  if (GameScreen.getPlayMode() == 0) {
                    setScene(7, 8);
                    changeState(7, 8);
                  }
                  else if (GameScreen.getPlayMode() == 1) {
                    // Story: the level-up page after clears that taught a skill, mode select when
                    // all ten are cleared, the map otherwise.
                    if ((countUnlocked() == 1) || (countUnlocked() == 3) || (countUnlocked() == 5) || (countUnlocked() == 7))
                    {
                      setScene(16, 33);
                      changeState(16, 33);
                    }
                    else if (countUnlocked() == 10) {
                      setScene(7, 9);
                      changeState(7, 9);
                    }
                    else
                    {
                      setScene(16, 17);
                      changeState(16, 17);
                    }
                  }
                  else if (GameScreen.getPlayMode() == 2) {
                    changeState(7, 15);
                  }
                  else if (GameScreen.getPlayMode() == 3) {
                    this.menuIndex = 3;
                    changeState(7, 9);
                  }
                  else if (GameScreen.getPlayMode() == 4) {
                    // Cup: folds the finished round into the next. Each pair yields one winner:
                    // the player advances from their own pair, otherwise the higher level wins and
                    // a tie is a coin flip. The winner's index in the old list goes into
                    // slotOrderA in round 1 or slotOrderB in round 2.
                    if (stage < 3)
                    {
                      int[] copyValues = new int[slotValues.length >> 1];
                      int j = 0;
                      for (int i = 0; i < slotValues.length; i += 2)
                      {
                        if ((slotValues[i] == 0) || (slotValues[(i + 1)] == 0))
                        {
                          if (slotValues[i] == 0)
                          {
                            copyValues[j] = slotValues[i];
                            if (stage == 1)
                              slotOrderA[j] = i;
                            if (stage == 2) {
                              slotOrderB[j] = i;
                            }
                          }
                          else
                          {
                            copyValues[j] = slotValues[(i + 1)];
                            if (stage == 1)
                              slotOrderA[j] = (i + 1);
                            if (stage == 2) {
                              slotOrderB[j] = (i + 1);
                            }
                          }
                        } else {
                          // Example: sprites 7 and 5 with levels 7 and 5 send sprite 7 on.
                          Sprite a = players[slotValues[i]];
                          Sprite b = players[slotValues[(i + 1)]];

                          if (a.level > b.level)
                          {
                            copyValues[j] = slotValues[i];
                            if (stage == 1)
                              slotOrderA[j] = i;
                            if (stage == 2)
                              slotOrderB[j] = i;
                          }
                          else if (a.level < b.level)
                          {
                            copyValues[j] = slotValues[(i + 1)];
                            if (stage == 1)
                              slotOrderA[j] = (i + 1);
                            if (stage == 2)
                              slotOrderB[j] = (i + 1);
                          }
                          else
                          {

                            if (Geometry.random(2) == 0)
                            {
                              copyValues[j] = slotValues[i];
                              if (stage == 1)
                                slotOrderA[j] = i;
                              if (stage == 2)
                                slotOrderB[j] = i;
                            }
                            else
                            {
                              copyValues[j] = slotValues[(i + 1)];
                              if (stage == 1)
                                slotOrderA[j] = (i + 1);
                              if (stage == 2)
                                slotOrderB[j] = (i + 1);
                            }
                          }
                        }if (copyValues[j] == 0)
                        {
                          // The player's new index in the halved list.
                          playerBracketSlot = j;
                        }
                        j++;
                      }
                      // The halved list replaces slotValues.
                      slotValues = null;
                      slotValues = new int[copyValues.length];

                      slotValues = copyValues;
                    }
                    else {
                      this.fadeAlpha = 1;
                    }
                    changeState(16, 18);
                  }
                }break;
              }

              break;
            case 11:
              // The reset warning scrolls left 2 px per tick and restarts 10 px past the right
              // edge once wholly off the left.
              if (this.optionRow == 1) {
                this.scrollX -= 2;
                if (this.scrollX + "\u91cd\u7f6e\u6e38\u620f\u5c06\u5220\u9664\u6240\u6709\u6a21\u5f0f\u4ee5\u53ca\u73a9\u5bb6\u7684\u5b58\u6863\uff01".length() * ImageLoader.charWidth + 10 < 0)
                {
                  this.scrollX = (screenWidth + 10);
                }
              }
            }

            break;
          case 16:
            switch (subState)
            {
            case 17:
              // Stage name index from the arrow's x: 71 gives 1, 34 gives 2, 70 gives 5, 104 gives
              // 4, 38 gives 3, 105 gives 0 and 65 gives 6.
              if (this.stagePositions[stageIndex][0] == 71) {
                this.nameIndex = 1;
              } else if (this.stagePositions[stageIndex][0] == 34) {
                this.nameIndex = 2;
              } else if (this.stagePositions[stageIndex][0] == 70) {
                this.nameIndex = 5;
              } else if (this.stagePositions[stageIndex][0] == 104) {
                this.nameIndex = 4;
              } else if (this.stagePositions[stageIndex][0] == 38) {
                this.nameIndex = 3;
              } else if (this.stagePositions[stageIndex][0] == 105) {
                this.nameIndex = 0;
              } else if (this.stagePositions[stageIndex][0] == 65) {
                this.nameIndex = 6;
              }
              // The story text scrolls 2 px per tick and restarts off the right edge once wholly
              // off the left.
              this.scrollX -= 2;
              if (this.scrollX + "\u50f5\u5c38\u738b\u4e3a\u5973\u513f\u9009\u5973\u5a7f\u7684\u6d88\u606f\u5728\u4e09\u754c\u4f20\u904d\u3002\u8272\u800c\u4e0d\u6deb\u3001\u9ad8\u98ce\u4eae\u8282\u7684\u4eba\u7c7b\u5c0f\u5b69\u8def\u98de\u521a\u521a\u6210\u5e74\u3002\u4ed6\u51b3\u5fc3\u53c2\u52a0\u50f5\u5c38\u738b\u7684\u9009\u5a7f\u6bd4\u8d5b\uff0c\u4ed6\u4e0d\u662f\u4e3a\u4e86\u7f8e\u8272\uff0c\u53ea\u662f\u4e3a\u4e86\u5bc2\u5bde......".length() * ImageLoader.charWidth + 10 < 0)
              {
                this.scrollX = (screenWidth + 10);
              }

              break;
            case 30:
              // After a claim, the skill is applied and the match resumes within this tick.
              if (rewardClaimed) {
                // introFrame is set to 51, so among the branches below the one for frame 51 is
                // taken.
                this.introFrame = 51;
                if (this.introFrame != 1) {
                  if (this.introFrame == 2) {
                    this.blurRadius = 10;
                  }
                  else if (this.introFrame == 3) {
                    this.blurImage = Image.createImage(160, 160);
                    this.blurPixels = new int[160 * 160];
                    this.blurGraphics = this.blurImage.getGraphics();
                  }
                  else if ((this.introFrame > 27) && (this.introFrame <= 35))
                  {
                    this.blurRadius += 9;
                    if (this.blurRadius >= 80) {
                      this.blurRadius = 80;
                    }
                    this.blurGraphics.setColor(0);
                    this.blurGraphics.fillRect(0, 0, 160, 160);
                    this.blurGraphics.setColor(16777215);
                    this.blurGraphics.fillArc(80 - this.blurRadius, 80 - this.blurRadius, this.blurRadius << 1, this.blurRadius << 1, 0, 360);
                    this.blurImage.getRGB(this.blurPixels, 0, 160, 0, 0, 160, 160);

                    for (int i = 0; i < this.blurPixels.length; i++) {
                      if ((this.blurPixels[i] | 0xFF000000) == -16777216) {
                        this.blurPixels[i] = 0;
                      }
                      else if (this.introFrame == 28)
                        this.blurPixels[i] = 1023410175;
                      else if (this.introFrame == 29)
                        this.blurPixels[i] = 1392508927;
                      else if (this.introFrame == 30)
                        this.blurPixels[i] = 1761607679;
                      else if (this.introFrame == 31)
                        this.blurPixels[i] = 2130706431;
                      else if (this.introFrame == 32)
                        this.blurPixels[i] = -1795162113;
                      else if (this.introFrame == 33)
                        this.blurPixels[i] = -1426063361;
                      else if (this.introFrame == 34)
                        this.blurPixels[i] = -1056964609;
                      else if (this.introFrame == 35) {
                        this.blurPixels[i] = -419430401;
                      }
                    }
                  }
                  else if ((this.introFrame > 50) && (this.introFrame <= 51))
                  {
                    // Opponent's screen: the first pending opponent effect becomes active, checked
                    // in the order power shot, aim guide, mist, ghost.
                    if (opponentSkill) {
                      if (GameScreen.powerShotPending)
                      {
                        GameScreen.powerShotPending = false;
                        GameScreen.powerShotActive = true;
                      }
                      else if (GameScreen.aimGuidePending)
                      {
                        GameScreen.aimGuidePending = false;
                        GameScreen.aimGuideActive = true;
                      }
                      else if (GameScreen.mistPending)
                      {
                        GameScreen.mistPending = false;
                        GameScreen.mistActive = true;
                      }
                      else if (GameScreen.ghostPending)
                      {
                        GameScreen.ghostPending = false;
                        GameScreen.ghostActive = true;
                      }
                    }
                    else {
                      // Player's screen: the chosen skill's trigger is set, and events 0..3 are
                      // queued for skills 5, 4, 7 and 2 whose triggers are set.
                      GameScreen.triggers[this.skillSlots[skillIndex]] = true;

                      if (GameScreen.triggers[5]) {
                        GameScreen.queuedEvents[0] = 0;
                      }
                      if (GameScreen.triggers[4]) {
                        GameScreen.queuedEvents[1] = 1;
                      }
                      if (GameScreen.triggers[7]) {
                        GameScreen.queuedEvents[2] = 2;
                      }
                      if (GameScreen.triggers[2]) {
                        GameScreen.queuedEvents[3] = 3;
                      }
                      // The used skill is removed: its entry becomes -1 and the others are packed
                      // into an array one shorter.
                      this.skillSlots[skillIndex] = -1;

                      int[] remainingSkills = new int[this.skillSlots.length - 1];

                      int j = 0;
                      for (int i = 0; i < this.skillSlots.length; i++) {
                        if (this.skillSlots[i] != -1) {
                          remainingSkills[j] = this.skillSlots[i];
                          j++;
                        }
                      }
                      this.skillSlots = null;
                      this.skillSlots = new int[remainingSkills.length];
                      System.arraycopy(remainingSkills, 0, this.skillSlots, 0, this.skillSlots.length);

                      this.blurImage = null;
                      this.blurPixels = null;
                      this.blurGraphics = null;
                    }

                    // Then back to the match.
                    System.gc();
                    GameScreen.exiting = false;
                    setScene(16, 20);
                    changeState(16, 20);
                  }
                }
                break;
              }
              // Unclaimed: the description scrolls 2 px per tick and restarts at the right edge
              // once past the left; with no skill in the slot it is not reset.
              this.scrollX -= 2;

              if (this.skillSlots[skillIndex] != -1 && this.scrollX + GameText.skillDescriptions[this.skillSlots[skillIndex]].length() * ImageLoader.charWidth + 10 < 0)
              {
                this.scrollX = screenWidth;
              }

              break;
            case 20:
              // Held directions stay in keyState and reach GameScreen every tick. Commands, 0 (the
              // free-look switch) and negative releases are passed once and then cleared.
              GameScreen.update(keyState);

              // A screen change requested by GameScreen is applied right after its update.
              if (GameScreen.nextState != -1) {
                GameScreen.applyNextState();
              }
              if ((keyState >= 0) && (keyState != 8192) && (keyState != 4096) && (keyState != 32))
              {
                break;
              }
              keyState = 0;

              break;
            case 21:
              // Loading for a retry (31), the next story match (26) or a puzzle (15): battle art
              // only, then the match.
              switch (prevSubState) {
              case 26:
              case 31:
              case 15:
                if (this.stepIndex < GameScreen.getLoadSteps()) {
                  if (this.stepIndex != 0) {
                    if (this.stepIndex == 1) {
                      releaseMenuImages();
                      releaseMapAndArrow();
                    }
                    else if (this.stepIndex == 2) {
                      loadBattleImages();
                    }
                  }
                  GameScreen.enterPhase(this.stepIndex);

                  this.stepIndex += 1;
                }
                else {
                  this.stepIndex = 0;

                  GameScreen.ready = true;
                  GameScreen.exiting = false;
                  setScene(16, 20);
                  changeState(16, 20);
                }

              }

              break;
            case 32:
              // Story scene, on every second tick: slide-in, then speaker swaps, box growth and
              // the transition.
              if (++blinkTick % 2 == 0) {
                this.introFrame += 1;

                // Frames 1..3 move each sprite 18 px inward: rightX goes 128, 110, 92, 74 and
                // leftX 0, 18, 36, 54.
                if ((this.introFrame > 0) && (this.introFrame <= 3))
                {
                  this.rightX -= 18;
                  this.leftX += 18;
                }
                if (this.introFrame >= 3) {
                  // A swap slides the right sprite out 18 px a step until it reaches screenWidth,
                  // switches currentRow while it is off screen, then slides back until screenWidth
                  // - 54 (74).
                  if (this.pendingScroll) {
                    if (!this.scrollingBack) {
                      this.rightX += 18;

                      if (this.rightX >= screenWidth)
                      {
                        this.currentRow = this.targetRow;

                        this.scrollingBack = true;
                      }
                    }
                    else
                    {
                      this.rightX -= 18;

                      if (this.rightX <= screenWidth - 54)
                      {
                        this.pendingScroll = false;

                        this.scrollingBack = false;
                      }
                    }
                  }
                  else if (this.phaseBusy) {
                    // The box grows one stage per step; at 1 it is full and input resumes.
                    this.pointerOffset += 1;
                    if (this.pointerOffset > 1) {
                      this.pointerOffset = 1;
                      this.phaseBusy = false;
                    }
                  }

                  if (this.phaseDone) {
                    this.phaseTick += 1;

                    // Stripes widen 3 px per step over phaseTick 12..19 up to 20, covering each 20
                    // px column, and narrow again over 22..29.
                    if ((this.phaseTick >= 12) && (this.phaseTick < 20))
                    {
                      this.stripeWidth += 3;
                      if (this.stripeWidth > 20)
                        this.stripeWidth = 20;
                    }
                    else if ((this.phaseTick >= 22) && (this.phaseTick < 30))
                    {
                      this.stripeWidth -= 3;
                      if (this.stripeWidth < 0) {
                        this.stripeWidth = 0;
                      }
                    }
                    if (this.phaseTick >= 30) {
                      this.boostValue += 25;
                      if (this.boostValue > 500) {
                        this.boostValue = 500;
                      }
                    }
                    // At phaseTick 41 the sprites go back to the edges and the match starts.
                    if (this.phaseTick >= 41) {
                      this.leftX = 0;
                      this.rightX = screenWidth;
                      setScene(16, 20);
                      changeState(16, 20);
                    }
                  }

                }

                // introFrame wraps back to 3 so the scene stays past its slide-in.
                if (this.introFrame > 100)
                  this.introFrame = 3;
              } break;
            case 19:
              // Event scene: the same timeline without speaker swaps.
              if (++blinkTick % 2 == 0)
              {
                this.introFrame += 1;

                if ((this.introFrame >= 1) && (this.introFrame <= 3))
                {
                  this.rightX -= 18;
                  this.leftX += 18;
                }
                if (this.introFrame >= 3) {
                  if (this.phaseBusy) {
                    this.pointerOffset += 1;
                    if (this.pointerOffset > 1) {
                      this.pointerOffset = 1;
                      this.phaseBusy = false;
                    }
                  }

                  if (this.phaseDone) {
                    this.phaseTick += 1;

                    if ((this.phaseTick >= 12) && (this.phaseTick < 20))
                    {
                      this.stripeWidth += 3;
                      if (this.stripeWidth > 20)
                        this.stripeWidth = 20;
                    }
                    else if ((this.phaseTick >= 22) && (this.phaseTick < 30))
                    {
                      this.stripeWidth -= 3;
                      if (this.stripeWidth < 0) {
                        this.stripeWidth = 0;
                      }
                    }
                    if (this.phaseTick >= 30) {
                      this.boostValue += 25;
                      if (this.boostValue > 500) {
                        this.boostValue = 500;
                      }
                    }
                    if (this.phaseTick >= 41) {
                      this.leftX = 0;
                      this.rightX = screenWidth;
                      setScene(16, 20);
                      changeState(16, 20);
                    }
                  }

                }

                // Here introFrame is capped at 100 instead.
                if (this.introFrame > 100)
                  this.introFrame = 100;
              }
            }

            break;
          }
        }
        // Repaints every tick, paused or not.
        repaint();
        serviceRepaints();
        this.frameEnd = System.currentTimeMillis();
        // elapsed runs from the previous frameEnd, so it includes the last sleep as well as this
        // tick's work. Under 50 ms the thread sleeps the rest; otherwise it sleeps 10 ms.
        this.elapsed = (this.frameEnd - this.lastFrameTime);
        try
        {
          if (this.elapsed < 50L) {
            Thread.sleep(50L - this.elapsed);
          } else {
            Thread.sleep(10L);
          }
        }
        catch (InterruptedException ignored)
        {
        }
        this.lastFrameTime = this.frameEnd;
      }
    }
    catch (Exception ex) {
      // An escaping exception ends the loop and the thread.
      ex.printStackTrace();
    }
  }

  /**
   * Stages cleared so far, 0..10.
   */
  public static int countUnlocked()
  {
    int count = 0;
    for (int i = 0; i < unlocked.length; i++) {
      if (unlocked[i]) {
        count++;
      }
    }
    return count;
  }

  /**
   * Clears all ten stage flags and points stageIndex at stage 0.
   */
  private static void resetUnlocks() {
    unlocked = null;
    unlocked = new boolean[10];
    for (int i = 0; i < unlocked.length; i++) {
      unlocked[i] = false;
    }
    stageIndex = countUnlocked();
  }

  /**
   * Saves the clip, sets the given box and restores the old clip; nothing is drawn, so the frame
   * is unchanged.
   */
  public static void drawButtons(Graphics g, int x, int y, int width, int height)
  {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();

    g.setClip(x, y, width, height);
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Returns the player's sprite for any index.
   */
  public static Sprite getPlayer(int index) {
    return players[0];
  }

  /**
   * Reward screen, shown after a win when GameScreen is ready.
   */
  private void drawRewardScreen(Graphics g) {
    int clipX = g.getClipX();

    int clipY = g.getClipY();

    int clipWidth = g.getClipWidth();

    int clipHeight = g.getClipHeight();

    g.setClip(0, 0, screenWidth, screenHeight);

    if (rewardClaimed)
    {
      // Claimed: frames 0..35 show the panel and rotation art, with the blur overlay on 28..35,
      // frames 36..37 a framed white flash, and 38..50 black.
      if ((this.introFrame > -1) && (this.introFrame <= 35))
      {
        g.drawImage(this.skillBacks[0], centerX, 10, 17);

        for (int i = 0; i < 5; i++) {
          g.drawImage(this.skillBacks[1], centerX, 10 + this.skillBacks[0].getHeight() + i * this.skillBacks[1].getHeight(), 17);
        }

        g.drawImage(this.skillBacks[2], centerX, 10 + this.skillBacks[0].getHeight() + this.skillBacks[1].getHeight() * 5, 17);
      }

      if ((this.introFrame > -1) && (this.introFrame <= 35)) {
        g.drawImage(this.rotationImage, centerX, 39, 3);

        // The blur overlay is 160 px square, centred on x and 41 px above the top.
        if ((this.introFrame > 27) && (this.introFrame <= 35))
          g.drawRGB(this.blurPixels, 0, 160, centerX - 80, -41, 160, 160, true);
      }
      else if ((this.introFrame > 35) && (this.introFrame <= 37)) {
        // A border of two 4 px bands, orange then yellow, around a white screen.
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16751616);
        g.fillRect(0, 0, screenWidth, 4);
        g.fillRect(screenWidth - 4, 0, 4, screenHeight);
        g.fillRect(0, screenHeight - 4, screenWidth, 4);
        g.fillRect(0, 0, 4, screenHeight);
        g.setColor(16770048);
        g.fillRect(4, 4, screenWidth, 4);
        g.fillRect(screenWidth - 4 - 4, 4, 4, screenHeight);
        g.fillRect(4, screenHeight - 4 - 4, screenWidth, 4);
        g.fillRect(4, 4, 4, screenHeight);
      }
      else if ((this.introFrame > 37) && (this.introFrame <= 50))
      {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        if ((this.introFrame > 37) && (this.introFrame <= 40)) {
        }
      }
    }
    else
    {
      // Unclaimed: the skill panel, a two-cell counter, the current skill's name and its scrolling
      // description.
      this.panelHeight = 170;
      g.drawImage(this.skillBacks[0], centerX, 10, 17);

      for (int i = 0; i < 5; i++) {
        g.drawImage(this.skillBacks[1], centerX, 10 + this.skillBacks[0].getHeight() + i * this.skillBacks[1].getHeight(), 17);
      }

      g.drawImage(this.skillBacks[2], centerX, 10 + this.skillBacks[0].getHeight() + this.skillBacks[1].getHeight() * 5, 17);

      // The counter is two 9x9 cells cut from GameScreen.getSkillNumImage; the left cell shows the
      // sheet's first frame.
      g.setClip(centerX - 12, 47, 9, 9);
      g.drawImage(GameScreen.getSkillNumImage(), centerX - 12, 47, 20);
      g.setClip(centerX + 6, 47, 9, 9);

      // The right cell is right-anchored, so it shows the frame k cells in from the sheet's right
      // end (k = 0 being the last): k = rewardCount + 2 with one skill, rewardCount + 1 with two,
      // rewardCount with three or more, and 3 with none.
      if (players[0].hasSkills())
      {
        if (players[0].getSkillCount() == 1) {
          g.drawImage(GameScreen.getSkillNumImage(), centerX + 15 + (rewardCount + 2) * 9, 47, 24);
        }
        else if (players[0].getSkillCount() == 2) {
          g.drawImage(GameScreen.getSkillNumImage(), centerX + 15 + (rewardCount + 1) * 9, 47, 24);
        }
        else {
          g.drawImage(GameScreen.getSkillNumImage(), centerX + 15 + rewardCount * 9, 47, 24);
        }

      }
      else g.drawImage(GameScreen.getSkillNumImage(), centerX + 15 + 27, 47, 24);

      g.setClip(0, 0, screenWidth, screenHeight);

      g.setColor(16711680);
      // skillIndex must index the current skillSlots.
      // A player holding no skill (the opponent's screen) has no name or description to show.
      if (this.skillSlots[skillIndex] != -1) g.drawString(GameText.skillNames[this.skillSlots[skillIndex]], centerX, 24, 17);

      g.setColor(16772847);
      // Left and right arrows when the player has more than one skill, inset 11 px from the panel
      // edges.
      if (players[0].getSkillCount() > 1) {
        drawArrowPair(g, 2, centerX - (skillBackWidth >> 1) + 11, 27);

        drawArrowPair(g, 3, centerX + (skillBackWidth >> 1) - 11 - softWidth, 27);
      }

      drawButtons(g, centerX - (this.skillBackWidth >> 1) + 10, centerY - 30 + (this.panelHeight >> 1) - ImageLoader.font.getHeight() - 38, this.skillBackWidth - 20, ImageLoader.font.getHeight() + 6);

      // The description scrolls at scrollX inside the panel's inner strip.
      g.setClip(centerX - (this.skillBackWidth >> 1) + 10, centerY - 30 + (this.panelHeight >> 1) - ImageLoader.font.getHeight() - 38, this.skillBackWidth - 20, ImageLoader.font.getHeight() + 6);

      g.setColor(5031887);
      if (this.skillSlots[skillIndex] != -1) g.drawString(GameText.skillDescriptions[this.skillSlots[skillIndex]], this.scrollX, centerY - 30 + (this.panelHeight >> 1) - ImageLoader.font.getHeight() - 36, 20);

      g.setClip(0, 0, screenWidth, screenHeight);
      drawNavButtons(g, 0, 1, 1);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public static int getStage()
  {
    return stage;
  }

  public static void setStage(int stageNum) {
    stage = stageNum;
  }

  /**
   * Bracket page: second-round connectors, the eight name slots with their first-round stubs, the
   * final bar to the cup, and the soft keys. Winners' lines are red and others pale.
   */
  private void drawStageMap(Graphics g) {
    int clipX = g.getClipX();

    int clipY = g.getClipY();

    int clipWidth = g.getClipWidth();

    int clipHeight = g.getClipHeight();
    g.setClip(0, 0, screenWidth, screenHeight);

    int rowStart = ImageLoader.font.getHeight() + 5;

    g.setColor(3354168);
    g.fillRect(0, 0, screenWidth, screenHeight);
    drawTitleBar(g, "\u50f5\u5c38\u738b\u676f", true);

    // Before round 2 both second-round connectors are pale; afterwards slotOrderB colours red the
    // half whose pair winner advanced.
    if (stage < 2)
    {
      g.setColor(16772847);

      g.fillRect(this.menuX[0] + this.titleW + ((this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1), 4, (this.titleH >> 1) + 5);

      g.fillRect(this.menuX[4] + this.titleW + ((this.menuX[5] - (this.menuX[4] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1), 4, (this.titleH >> 1) + 5);

      g.fillRect(this.menuX[0] + this.titleW + ((this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5), 4, (this.titleH >> 1) + 5);

      g.fillRect(this.menuX[4] + this.titleW + ((this.menuX[5] - (this.menuX[4] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5), 4, (this.titleH >> 1) + 5);
    }
    else
    {
      if (slotOrderB[0] == 0)
      {
        g.setColor(16711680);
        g.fillRect(this.menuX[0] + this.titleW + ((this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1), 4, (this.titleH >> 1) + 5);

        g.setColor(16772847);
        g.fillRect(this.menuX[0] + this.titleW + ((this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5), 4, (this.titleH >> 1) + 5);

      }
      else if (slotOrderB[0] == 1)
      {
        g.setColor(16772847);
        g.fillRect(this.menuX[0] + this.titleW + ((this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1), 4, (this.titleH >> 1) + 5);

        g.setColor(16711680);
        g.fillRect(this.menuX[0] + this.titleW + ((this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5), 4, (this.titleH >> 1) + 5);

      }

      if (slotOrderB[1] == 2)
      {
        g.setColor(16711680);
        g.fillRect(this.menuX[4] + this.titleW + ((this.menuX[5] - (this.menuX[4] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1), 4, (this.titleH >> 1) + 5);

        g.setColor(16772847);
        g.fillRect(this.menuX[4] + this.titleW + ((this.menuX[5] - (this.menuX[4] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5), 4, (this.titleH >> 1) + 5);

      }
      else if (slotOrderB[1] == 3)
      {
        g.setColor(16772847);
        g.fillRect(this.menuX[4] + this.titleW + ((this.menuX[5] - (this.menuX[4] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1), 4, (this.titleH >> 1) + 5);

        g.setColor(16711680);
        g.fillRect(this.menuX[4] + this.titleW + ((this.menuX[5] - (this.menuX[4] + this.titleW) >> 1) - 2), rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5), 4, (this.titleH >> 1) + 5);
      }

    }

    // Each slot: shadow, its sprite's name frame from the original draw, and a 10 px stub toward
    // its partner, right for even slots and left for odd.
    for (int i = 0; i < 8; i++) {
      int slotX = this.menuX[i];
      int slotY = this.menuY[i];
      int slotFrame = slotOrder[i];
      int slotClipX = g.getClipX();
      int slotClipY = g.getClipY();
      int slotClipWidth = g.getClipWidth();
      int slotClipHeight = g.getClipHeight();
      g.setClip(0, 0, screenWidth, screenHeight);

      // After a match, releaseBattleImages has emptied titleImage and shadowImage, so they are
      // reloaded here and titleW is recomputed for the 11-frame sheet.
      if (this.titleImage == null) {
        this.titleImage = loadImage("/hud/gameTitle");
        this.titleW = (this.titleImage.getWidth() / 11);
        this.titleH = this.titleImage.getHeight();
      }

      if (this.shadowImage == null) {
        this.shadowImage = loadImage("/hud/shadow");
      }

      g.drawImage(this.shadowImage, slotX + 3, slotY + 3, 20);
      g.setClip(slotX, slotY, this.titleW, this.titleH);
      g.drawImage(this.titleImage, slotX - slotFrame * this.titleW, slotY, 20);
      g.setClip(slotClipX, slotClipY, slotClipWidth, slotClipHeight);

      // Stubs are pale before round 1 ends; afterwards a slot listed in slotOrderA draws red.
      if (stage < 1) {
        g.setColor(16772847);
        if (i % 2 == 0)
          g.fillRect(this.menuX[i] + this.titleW, this.menuY[i] + (this.titleH >> 1) - 2, 10, 4);
        else
          g.fillRect(this.menuX[i] - 10, this.menuY[i] + (this.titleH >> 1) - 2, 10, 4);
      }
      else if (i % 2 == 0)
      {
        if ((slotOrderA[0] == i) || (slotOrderA[1] == i) || (slotOrderA[2] == i) || (slotOrderA[3] == i))
          g.setColor(16711680);
        else {
          g.setColor(16772847);
        }
        g.fillRect(this.menuX[i] + this.titleW, this.menuY[i] + (this.titleH >> 1) - 2, 10, 4);
      }
      else
      {
        if ((slotOrderA[0] == i) || (slotOrderA[1] == i) || (slotOrderA[2] == i) || (slotOrderA[3] == i))
          g.setColor(16711680);
        else {
          g.setColor(16772847);
        }
        g.fillRect(this.menuX[i] - 10, this.menuY[i] + (this.titleH >> 1) - 2, 10, 4);
      }

    }

    // Final bar from the left gap to the cup and on to the right: pale before round 3, then red on
    // the left half when playerBracketSlot is below 4 and on the right half otherwise.
    if (stage < 3) {
      g.setColor(16772847);
      g.fillRect(this.menuX[0] + this.titleW + (this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) + 2, rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5) - 2, centerX - (this.menuX[0] + this.titleW + (this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) + 2), 4);

      g.fillRect(centerX, rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5) - 2, centerX - (this.menuX[0] + this.titleW + (this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) + 2), 4);
    }
    else if (playerBracketSlot < 4)
    {
      g.setColor(16711680);
      g.fillRect(this.menuX[0] + this.titleW + (this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) + 2, rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5) - 2, centerX - (this.menuX[0] + this.titleW + (this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) + 2), 4);

      g.setColor(16772847);
      g.fillRect(centerX, rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5) - 2, centerX - (this.menuX[0] + this.titleW + (this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) + 2), 4);
    }
    else
    {
      g.setColor(16772847);
      g.fillRect(this.menuX[0] + this.titleW + (this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) + 2, rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5) - 2, centerX - (this.menuX[0] + this.titleW + (this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) + 2), 4);

      g.setColor(16711680);
      g.fillRect(centerX, rowStart + (this.titleH >> 1) + ((this.titleH >> 1) + 5) - 2, centerX - (this.menuX[0] + this.titleW + (this.menuX[1] - (this.menuX[0] + this.titleW) >> 1) + 2), 4);
    }

    g.drawImage(this.cupImage, centerX, centerY, 3);

    // The play key shows only while the cup is unfinished.
    if (stage < 3)
      drawNavButtons(g, 0, 1, 0);
    else {
      drawNavButtons(g, -1, 1, 0);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Transition between a dialogue and its match, keyed to phaseTick: from 22 the arena (Map and
   * unfinished balls) is drawn underneath, 6 is a red flash, 12..19 and 22..29 draw black stripes
   * of width stripeWidth every 20 px, and 20..21 are black.
   */
  private void drawMatchTransition(Graphics g) {
    int clipX = g.getClipX();

    int clipY = g.getClipY();

    int clipWidth = g.getClipWidth();

    int clipHeight = g.getClipHeight();

    if (this.phaseTick >= 22) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);

      Map.draw(g);

      int i = GameScreen.balls.length; while (--i >= 0) {
        if (!GameScreen.balls[i].finished) {
          g.setClip(0, 0, screenWidth, screenHeight);
          GameScreen.balls[i].draw(g);
        }
      }g.setClip(0, 0, screenWidth, screenHeight);
    }

    if ((this.phaseTick >= 6) && (this.phaseTick < 7)) {
      g.setColor(9175040);
      g.fillRect(0, 0, screenWidth, screenHeight);
    }
    else if ((this.phaseTick >= 12) && (this.phaseTick < 20))
    {
      g.setColor(0);

      // screenWidth / 20 + 1 stripes, 7 on a 128 px screen, so the last one reaches the edge.
      for (int i = 0; i < screenWidth / 20 + 1; i++) {
        g.fillRect(i * 20, 0, this.stripeWidth, screenHeight);
      }
    } else {
      if ((this.phaseTick >= 20) && (this.phaseTick < 22)) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
      }
      else {
        if ((this.phaseTick >= 22) && (this.phaseTick < 30))
        {
          g.setColor(0);

          for (int i = 0; i < screenWidth / 20 + 1; i++) {
            g.fillRect(i * 20, 0, this.stripeWidth, screenHeight);
          }
        }
      }
    }g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Draws lineCount rows of text from firstLine inside the dialogue box, only once the box has
   * finished growing, and records in textDone whether the end is shown. With boxWidth 100 and
   * boxHeight 50 the text is 50 px wide at y 19.
   */
  private void drawTextBox(Graphics g, String text, int lineCount, int firstLine, int param3)
  {
    int clipX = g.getClipX();

    int clipY = g.getClipY();

    int clipWidth = g.getClipWidth();

    int clipHeight = g.getClipHeight();

    int rowY = centerY - boxHeight;

    if (!this.phaseBusy) {
      this.textDone = ImageLoader.drawWrappedText(g, text, boxWidth - 50, centerX, rowY - 11, 17, 3481118, 10918025, lineCount, firstLine, true);
    }

    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Draws the dialogue box at one of two sizes: boxStage 0 half size, 1 full size, anything else
   * nothing. For a 100x50 box that is 50x25 at x 39 or 100x50 at x 14, both at y 17.
   */
  private static void drawSelector(Graphics g, int boxStage) {
    int colorSelect = 8089179; int colorFill = 14209722;

    int clipX = g.getClipX();

    int clipY = g.getClipY();

    int clipWidth = g.getClipWidth();

    int clipHeight = g.getClipHeight();

    int rowY = centerY - boxHeight - 13;

    if ((boxStage > -1) && (boxStage <= 1)) {
      g.setClip(0, 0, screenWidth, screenHeight);
      if (boxStage == 0) {
        g.setColor(colorSelect);
        g.drawRect(centerX - (boxWidth >> 1 >> 1), rowY, boxWidth >> 1, boxHeight >> 1);
        g.setColor(colorFill);
        g.fillRect(centerX - (boxWidth >> 1 >> 1) + 1, rowY + 1, (boxWidth >> 1) - 1, (boxHeight >> 1) - 1);
      }
      else if (boxStage == 1) {
        g.setColor(colorSelect);
        g.drawRect(centerX - (boxWidth >> 1), rowY, boxWidth, boxHeight);
        g.setColor(colorFill);
        g.fillRect(centerX - (boxWidth >> 1) + 1, rowY + 1, boxWidth - 1, boxHeight - 1);
      }
    }

    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Fills the whole screen with the background colour, then draws text at the top left (x 10) or
   * top right (x screenWidth - 10); null text leaves just the fill. Callers draw their page after
   * it.
   */
  private static void drawTitleBar(Graphics g, String text, boolean leftAligned) {
    int colorText = 16776960; int colorBg = 3354168;

    int clipX = g.getClipX();

	  int clipY = g.getClipY();
	
	  int clipWidth = g.getClipWidth();

    int clipHeight = g.getClipHeight();


    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(colorBg);
    g.fillRect(0, 0, screenWidth, screenHeight);

    if (text != null) {
      g.setColor(colorText);
      if (leftAligned)
        g.drawString(text, 10, 3, 20);
      else {
        g.drawString(text, screenWidth - 10, 3, 24);
      }
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Drops the loading screen art.
   */
  private void clearCache() {
    this.skillBacks2 = null;
    this.rotationImage2 = null;
  }

  /**
   * Loading screen: panel, tip, and a bar filled by stepIndex. With centerX 64 the bar sits at x
   * 35 and is 59 px wide; each step fills (59 - 1) / 20 = 2 px, so 20 steps fill 40 px.
   */
  private void drawProgress(Graphics g)
  {
    int clipX = g.getClipX();

    int clipY = g.getClipY();

    int clipWidth = g.getClipWidth();

    int clipHeight = g.getClipHeight();

    if (this.rotationImage2 == null) {
      this.rotationImage2 = loadImage("/skill/rotation");
    }

    if (this.skillBacks2 == null) {
      this.skillBacks2 = new Image[3];
    }

    for (int i = 0; i < this.skillBacks2.length; i++) {
      if (this.skillBacks2[i] == null) {
        this.skillBacks2[i] = loadImage("/skill/skillBack" + i);
      }

    }

    g.setClip(0, 0, screenWidth, screenHeight);

    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);

    int barX = centerX - 54 + 25; int barY = centerY + (ImageLoader.font.getHeight() << 1);

    int barWidth = 109 - (centerX - 54 + 40);
    int tipColor = 16776960; int barFillColor = 13041664;

    int fillW = this.stepIndex * ((barWidth - 1) / 20);

    g.drawImage(this.skillBacks2[0], centerX, 10, 17);

    for (int i = 0; i < 8; i++) {
      g.drawImage(this.skillBacks2[1], centerX, 10 + this.skillBacks2[0].getHeight() + i * this.skillBacks2[1].getHeight(), 17);

    }

    g.drawImage(this.skillBacks2[2], centerX, 10 + this.skillBacks2[0].getHeight() + (this.skillBacks2[1].getHeight() << 3), 17);

    g.setColor(tipColor);
    ImageLoader.drawWrappedText(g, GameText.tips[this.tipIndex], 83, centerX, centerY - 40, 17, tipColor, 3354168, 2, 0, false);

    g.setColor(13948116);
    g.drawRect(barX, barY, barWidth, 7);
    g.setColor(16776960);
    g.fillRect(barX + 1, barY + 1, barWidth - 1, 6);
    g.setColor(barFillColor);
    g.fillRect(barX + 1, barY + 1, fillW, 6);

    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Draws one soft-key frame at (posX, posY): direction 0 shows frame 5, 1 frame 4, and 2 and 3
   * frame 4 rotated by 90 and 270 degrees (Sprite transforms 5 and 6).
   */
  private static void drawArrowPair(Graphics g, int direction, int posX, int posY) {
    int clipX = g.getClipX();

    int clipY = g.getClipY();

    int clipWidth = g.getClipWidth();

    int clipHeight = g.getClipHeight();

    g.setClip(posX, posY, softWidth, softHeight);
    switch (direction) {
    case 0:
      g.drawImage(softImage, posX - 5 * softWidth, posY, 20);

      break;
    case 1:
      g.drawImage(softImage, posX - 4 * softWidth, posY, 20);

      break;
    case 2:
      g.drawRegion(softImage, 4 * softWidth, 0, softWidth, softHeight, 5, posX, posY, 20);

      break;
    case 3:
      g.drawRegion(softImage, 4 * softWidth, 0, softWidth, softHeight, 6, posX, posY, 20);
    }

    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Draws up to two soft-key icons. leftCmd 0, 3, 4 or 9 uses frame 0 and 8 uses frame 8; rightCmd
   * 1, 2 and 5 use frames 1, 2 and 3; -1 hides a side. Style 1 lifts both 20 px and insets them 12
   * px; other styles sit 3 px in at the bottom.
   */
  public static void drawNavButtons(Graphics g, int leftCmd, int rightCmd, int style)
  {
    int clipX = g.getClipX();

    int clipY = g.getClipY();

    int clipWidth = g.getClipWidth();

    int clipHeight = g.getClipHeight();
    g.setClip(0, 0, screenWidth, screenHeight);

    int leftType = -1; int rightType = -1;
    int startX; int endX; int clipY1; if (style == 0)
    {
      startX = 3;

      endX = screenWidth - 3;
      clipY1 = screenHeight - 1 - softHeight;
    }
    else if (style == 1)
    {
      startX = 12;

      endX = screenWidth - 12;
      clipY1 = screenHeight - 20 - softHeight;
    }
    else
    {
      startX = 3;

      endX = screenWidth - 3;
      clipY1 = screenHeight - 1 - softHeight;
    }

    if ((leftCmd == 0) || (leftCmd == 3) || (leftCmd == 4) || (leftCmd == 9))
      leftType = 0;
    else if (leftCmd == 8) {
      leftType = 8;
    }
    if (rightCmd == 1)
      rightType = 1;
    else if (rightCmd == 2)
      rightType = 2;
    else if (rightCmd == 5) {
      rightType = 3;
    }
    if (leftCmd != -1) {
      g.setClip(startX, clipY1, softWidth, softHeight);

      g.drawImage(softImage, startX - leftType * softWidth, clipY1, 20);
    }

    if (rightCmd != -1) {
      g.setClip(endX - softWidth, clipY1, softWidth, softHeight);

      g.drawImage(softImage, endX - softWidth - rightType * softWidth, clipY1, 20);
    }

    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * White background with introImage centred.
   */
  private void drawSplash(Graphics g) {
    g.setColor(16777215);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.drawImage(this.introImage, centerX, centerY, 3);
  }

  /**
   * New cup draw: clears round results and stage, fills eight slots with distinct sprite indices
   * by redrawing duplicates, and puts the player into slot 0 when not drawn.
   */
  private static void initRandomOrder() {
    slotValues = null;
    slotOrder = null;
    stage = 0;
    slotOrderA = null;
    slotOrderB = null;
    slotOrderA = new int[4];
    slotOrderA[0] = (slotOrderA[1] = slotOrderA[2] = slotOrderA[3] = -1);
    slotOrderB = new int[2];
    slotOrderB[0] = (slotOrderB[1] = -1);
    slotValues = new int[8];
    slotOrder = new int[8];
    boolean playerDrawn = false;
    for (int i = 0; i < 8; i++) {
      slotValues[i] = -1;
    }
    for(int i=0;i<8;i++){
    	boolean isUnique=false;
        while (!isUnique){
        	int a=Geometry.random(11);
        	// The candidate is checked against slots 0..i, including slot i's own previous value,
        	// and redrawn on any match.
        	for(int j=0;j<1+i;j++){
        		if(a==slotValues[j]){
        			isUnique=false;
        			break;
        		}else isUnique=true;
        	}
        	slotValues[i]=a;
        }
        if (slotValues[i] == 0) {
            playerBracketSlot = i;
            playerDrawn = true;
          }
    }
    // Without the player, slot 0's sprite gives way to the player.
    if (!playerDrawn) {
      slotValues[0] = 0;
      playerBracketSlot = 0;
    }
    // slotOrder keeps this first draw for the name frames.
    System.arraycopy(slotValues, 0, slotOrder, 0, slotOrder.length);
  }

  /**
   * Returns digit, * and # codes unchanged and maps the game actions FIRE, UP, DOWN, LEFT and
   * RIGHT to the codes for 5, 2, 8, 4 and 6; anything else gives 0.
   */
  private int mapGameAction(int keyCode)
  {
    int map = 0;

    if (((keyCode >= 48) && (keyCode <= 57)) || (keyCode == 42) || (keyCode == 35)) {
      return keyCode;
    }
    try
    {
      // getGameAction throws for codes unknown to the device; map then stays 0.
      map = super.getGameAction(keyCode);
    }
    catch (Exception e)
    {
    }

    if (map == 0) return 0;

    int result = 0;

    if (map == 8)
      result = 53;
    else if (map == 1)
      result = 50;
    else if (map == 6)
      result = 56;
    else if (map == 2)
      result = 52;
    else if (map == 5)
      result = 54;

    return result;
  }

  /**
   * Stores the event in the first free slot; with all 20 busy the event is dropped.
   */
  private static void queueKey(int keyCode, int eventType) {
    for (int i = 0; i < 20; i++)
      if (keyTypes[i] == -1) {
        // The code is written first, so the game thread never reads a type without its code.
        keyCodes[i] = keyCode;
        keyTypes[i] = eventType;
        return;
      }
  }

  /**
   * Normalises soft-key codes from different handsets: left soft to 100, right soft to 101, 102
   * for the other listed keys; all other codes pass through.
   */
  private int mapKey(int keyCode) {
    switch (keyCode) {
    case 48:
    case 49:
    case 50:
    case 51:
    case 52:
    case 53:
    case 54:
    case 55:
    case 56:
    case 57:
    case 2048:
    case 16384:
      return keyCode;
    case -6:
      if (this.minusSixIsDown) return -6;
      return 100;
    case 101:
    case 22:
    case -7:
    case -22:
      return 101;
    case 100:
    case 21:
    case -21:
      return 100;
    case 102:
    case -8:
    case -11:
      return 102;
    }
    return keyCode;
  }

  /**
   * A press while paused only unpauses and is not queued. Otherwise soft keys are queued as
   * commands (type 3) and other keys as presses.
   */
  protected final void keyPressed(int keyCode) {
    if (paused){
      paused = false;
      GameScreen.exiting = false;
      this.introImage = null;
      blinkTick = -1;
      return;
    }
    int caught = mapKey(keyCode);

    if ((caught == 100) || (caught == 101))
      queueKey(caught, 3);
    else
      queueKey(caught, 0);
  }

  /**
   * Releases are queued even while paused.
   */
  protected final void keyReleased(int keyCode)
  {
    int caught = mapKey(keyCode);

    queueKey(caught, 1);
  }

  /**
   * Repeats are queued, but run only frees them.
   */
  protected final void keyRepeated(int keyCode)
  {
    int caught = mapKey(keyCode);

    queueKey(caught, 2);
  }

  // RC4 key schedule.
  private void initCipherKey(byte[] key)
  {
    // Starts from the identity permutation, then swaps each entry with one chosen by the running
    // sum of entries and key bytes, repeating the key cyclically.
    for (int i = 0; i < 256; i++) {
      this.rc4Box[i] = (byte)i;
    }
    int k = 0;

    for (int i = 0; i < 256; i++) {
      // Sum mod 256: + binds tighter than &, and signed bytes give the same low 8 bits as unsigned
      // ones.
      k = k + this.rc4Box[i] + key[(i % key.length)] & 0xFF;

      byte tmp = this.rc4Box[i];
      this.rc4Box[i] = this.rc4Box[k];
      this.rc4Box[k] = tmp;
    }
    this.rc4J = (this.rc4I = 0);
  }

  /**
   * Hash over the string's bytes from last to first: start at 147, then hash = hash * 147 ^ byte,
   * wrapping in int. Example: the one-byte string "1" (49) gives 21609 ^ 49 = 21592. Bytes above
   * 127 are sign-extended before the xor.
   */
  private static final int hashString(String s) {
    byte[] t = s.getBytes();
    int hash = 147;
    try {
      int i = t.length;
      while (i > 0) {
        i--;
        hash = hash * 147 ^ t[i];
      }

      return hash;
    }
    catch (Exception e) {
    }
    return hash;
  }

  /**
   * Game time in ms, or 0 before loading has finished.
   */
  public static long currentTime() {
    if (loadState >= 1) {
      return System.currentTimeMillis();
    }
    return 0L;
  }

  /**
   * Opens a resource once loading has finished, else returns null. With a caller class, that
   * class's lookup is used as given; otherwise the path is made absolute, since a relative name
   * would resolve against this class's package.
   */
  public static InputStream openResource(Class caller, String path)
  {
    if (loadState >= 1) {
      if (caller != null) {
        return caller.getResourceAsStream(path);
      }

      if (!path.startsWith("/"))
      {
        path = new StringBuffer().append("/").append(path).toString();
      }

      return GameScreen2.class.getResourceAsStream(path);
    }

    return null;
  }

  /**
   * Each char becomes (char - 1) xor its position. Example: "AB" gives '@' (64 ^ 0) and '@' (65 ^
   * 1 = 64).
   */
  private String decodeString(String input) {
    char[] chars = new char[input.length()];

    input.getChars(0, input.length(), chars, 0);

    int k = 0;

    for (int i = 0; i < chars.length; i++)
    {
      char val = chars[i];

      chars[i] = ((char)(val - 1 ^ k++));
    }

    return new String(chars);
  }

  /**
   * RC4 output: continues from the saved indices and xors len keystream bytes over in into out,
   * saving the indices for the next call.
   */
  private void applyCipher(byte[] in, int inOffset, byte[] out, int outOffset, int len)
  {
    int i = this.rc4I; int k = this.rc4J;

    for (int p = 0; p < len; p++) {
      i = i + 1 & 0xFF;

      k = k + this.rc4Box[i] & 0xFF;

      byte tmp = this.rc4Box[i];
      this.rc4Box[i] = this.rc4Box[k];
      this.rc4Box[k] = tmp;

      // Keystream index: the sum of the two swapped entries mod 256.
      int m = this.rc4Box[i] + (int)this.rc4Box[k] & 0xFF;

      out[(outOffset + p)] = ((byte)(in[(inOffset + p)] ^ this.rc4Box[m]));
    }

    this.rc4I = i;
    this.rc4J = k;
  }

  // SHA-1 initial state.
  private final void resetDigest()
  {
    this.digestH0 = 1732584193;
    this.digestH1 = -271733879;
    this.digestH2 = -1732584194;
    this.digestH3 = 271733878;
    this.digestH4 = 0;

    this.digestLength = 0L;
    this.digestPos = 0;
    this.digestH4 = -1009589776;

    // Each reset allocates a new buffer and schedule, which finishDigest drops again.
    this.digestBuffer = new byte[64];
    this.digestWords = new int[80];
  }

  /**
   * Big-endian: most significant byte first.
   */
  private static void writeInt(byte[] buf, int offset, int value)
  {
    buf[offset] = ((byte)(value >>> 24));
    buf[(offset + 1)] = ((byte)(value >>> 16));
    buf[(offset + 2)] = ((byte)(value >>> 8));
    buf[(offset + 3)] = ((byte)value);
  }

  /**
   * SHA-1 compression of the 64-byte block at offset into the chaining words.
   */
  private void digestBlock(byte[] block, int offset)
  {
    int i;
    int[] w = this.digestWords;

    for (i = 0; i < 16; i++)
    {
      // Big-endian word; the top byte needs no mask because shifting it by 24 pushes its sign bits
      // out of the int.
      w[i] = (block[offset] << 24 | (block[(offset + 1)] & 0xFF) << 16 | (block[(offset + 2)] & 0xFF) << 8 | block[(offset + 3)] & 0xFF);

      offset += 4;
    }

    // Schedule words 16..79: the xor of four earlier words, rotated left by 1.
    for (i = 16; i < 80; i++) {
      int t = w[(i - 3)] ^ w[(i - 8)] ^ w[(i - 14)] ^ w[(i - 16)];

      w[i] = (t << 1 | t >>> 31);
    } int a = this.digestH0; int b = this.digestH1; int c = this.digestH2; int d = this.digestH3; int e = this.digestH4;

    // Rounds 0..19 choose bits of c or d by b; 20..39 and 60..79 use parity; 40..59 use majority.
    // Each group has its own constant.
    for (i = 0; i < 20; i++) {
      int f = b & c | (b ^ 0xFFFFFFFF) & d;

      int k = 1518500249;

      int t = (a << 5 | a >>> 27) + f + e + k + w[i];

      e = d;
      d = c;
      c = (b << 30 | b >>> 2);
      b = a;
      a = t;
    }

    for (i = 20; i < 40; i++) {
      int f = b ^ c ^ d;

      int k = 1859775393;

      int t = (a << 5 | a >>> 27) + f + e + k + w[i];

      e = d;
      d = c;
      c = (b << 30 | b >>> 2);
      b = a;
      a = t;
    }

    for (i = 40; i < 60; i++) {
      int f = b & c | b & d | c & d;

      int k = -1894007588;

      int t = (a << 5 | a >>> 27) + f + e + k + w[i];

      e = d;
      d = c;
      c = (b << 30 | b >>> 2);
      b = a;
      a = t;
    }

    for (i = 60; i < 80; i++) {
      int f = b ^ c ^ d;

      int k = -899497514;

      int t = (a << 5 | a >>> 27) + f + e + k + w[i];

      e = d;
      d = c;
      c = (b << 30 | b >>> 2);
      b = a;
      a = t;
    }

    // The block's result is added into the chaining words, wrapping in int.
    this.digestH0 += a;

    this.digestH1 += b;

    this.digestH2 += c;

    this.digestH3 += d;

    this.digestH4 += e;

    // Counts the bits of whole blocks, padding blocks included.
    this.digestLength += 512L;
  }

  /**
   * Pads and finishes the digest, writing 20 bytes at outOffset. The buffer is dropped afterwards,
   * so a second call only writes the finished words again.
   */
  private final void finishDigest(byte[] out, int outOffset)
  {
    byte[] buf = this.digestBuffer;
    if (buf != null) {
      int n = this.digestPos;
      // Message length in bits, taken before padding because digestBlock also counts padding
      // blocks. Example: 23 bytes buffered and no whole block give 184.
      long bitLen = this.digestLength + (n << 3);

      buf[(n++)] = -128;

      // A marker past byte 55 leaves no room for the 8-byte length, so that block is finished and
      // a zeroed one follows. Example: 60 bytes buffered put the marker at 60 and n becomes 61.
      if (n > 56) {
        while (n < 64) {
          buf[(n++)] = 0;
        }
        digestBlock(buf, 0);

        n = 0;
      }

      while (n < 56) {
        buf[(n++)] = 0;
      }
      // 64-bit big-endian bit count in the last 8 bytes.
      writeInt(buf, 56, (int)(bitLen >> 32));
      writeInt(buf, 60, (int)bitLen);

      digestBlock(buf, 0);

      this.digestBuffer = null;
      this.digestWords = null;
    }
    writeInt(out, outOffset, this.digestH0);

    writeInt(out, outOffset + 4, this.digestH1);

    writeInt(out, outOffset + 8, this.digestH2);

    writeInt(out, outOffset + 12, this.digestH3);

    writeInt(out, outOffset + 16, this.digestH4);
  }

  private final byte[] digestBytes()
  {
    byte[] out = new byte[20];
    finishDigest(out, 0);
    return out;
  }

  private final void updateDigest(byte[] data, int offset, int len) {
    if (this.digestPos > 0) {
      int fill = 64 - this.digestPos;

      if (len >= fill) {
        System.arraycopy(data, offset, this.digestBuffer, this.digestPos, fill);

        digestBlock(this.digestBuffer, 0);

        this.digestPos = 0;
        offset += fill;
        len -= fill;
      }
    }

    while (len >= 64) {
      digestBlock(data, offset);

      offset += 64;
      len -= 64;
    }

    System.arraycopy(data, offset, this.digestBuffer, this.digestPos, len);

    this.digestPos += len;
  }

  public static Displayable currentDisplayable()
  {
    if (Display.getDisplay(midlet).getCurrent() == null) return null;

    if (loadState < 1) {
      return null;
    }

    return Display.getDisplay(midlet).getCurrent();
  }

  private void markStarted() {
    loadState += 1;
  }

  private static int readInt(byte[] buf, int offset) {
    return (buf[offset] & 0xFF) << 24 | (buf[(offset + 1)] & 0xFF) << 16 | (buf[(offset + 2)] & 0xFF) << 8 | buf[(offset + 3)] & 0xFF;
  }

  // Decrypts the packed resource with RC4 and checks its SHA-1 digest before returning the payload.
  private byte[] decryptData(byte[] key, byte[] src)
  {
    int length = src.length;

    if ((length < 36) || (src[0] != this.archiveFlag))
    {
      throw new IllegalArgumentException();
    }

    resetDigest();
    updateDigest(src, 1, 7);
    updateDigest(key, 0, key.length);
    byte[] hashKey = digestBytes();

    initCipherKey(hashKey);
    byte[] plainData = new byte[length - 8];
    applyCipher(src, 8, plainData, 0, length - 8);

    resetDigest();
    updateDigest(src, 0, 8);
    updateDigest(plainData, 0, length - 28);

    byte[] digest = digestBytes();

    for (int i = 0; i < 20; i++) {
      if (digest[i] != plainData[(length - 28 + i)])
        throw new IllegalArgumentException();
    }
    int payloadLength = readInt(plainData, 0);
    int signature = readInt(plainData, 4);
    byte[] payload = new byte[payloadLength];
    if (signature == -1) {
      System.arraycopy(plainData, 8, payload, 0, length - 36);
      return payload;
    }

    throw new IllegalArgumentException();
  }

  private byte[] loadEncryptedData() {
    try {
      byte[] keyData = new byte[16];

      System.arraycopy(decodeString("6eg44513").getBytes(),
        0, keyData, 0, 8);

      System.arraycopy(decodeString("b378a638").getBytes(),
        0, keyData, 8, 8);

      return decryptData(keyData, data);
    } catch (Exception e) {
    }
    return null;
  }

  private void decodeImageData() {
    try {
      data = loadEncryptedData();

      int offset = 0;
      for (int i = 0; i < strings.length; i++) {
        int value = (data[offset] & 0xFF) << 24 
          | (data[(offset + 1)] & 0xFF) << 16 
          | (data[(offset + 2)] & 0xFF) << 8 
          | data[(offset + 3)] & 0xFF;

        strings[i] = ("" + value);
        offset += 4;
      }

      this.loadedImage = Image.createImage(data, 80, data.length - 80);

      data = null;

      if (this.loadedImage == null)
        midlet.notifyDestroyed();
    }
    catch (Exception e)
    {
      data = null;
      midlet.notifyDestroyed();
    }
  }

  private static final void drawOutlinedText(Graphics g, String text, int x, int y)
  {
    g.setColor(0);
    g.drawString(text, x, y - 1, 20);
    g.drawString(text, x - 1, y, 20);
    g.drawString(text, x + 1, y, 20);
    g.drawString(text, x, y + 1, 20);
    g.setColor(16777215);
    g.drawString(text, x, y, 20);
  }

  public void startGame() throws Exception
  {
    ((TestMidlet)midlet).prepare();
    ((TestMidlet)midlet).launch();
  }

  private void tickHook()
  {
  }

  public GameScreen2(MIDlet midlet) { this.frameInterval = 64;
    this.frameLimit = 2048L;
    elapsedMs = 0L;

    GameScreen2.midlet = midlet;
    decodeImageData();
    setFullScreenMode(true);
    Display.getDisplay(GameScreen2.midlet).setCurrent(this);
  }

  public void startThread() {
    new Thread(this).start();
  }

  public static boolean checkKey0(){
      return checkValue3!=(GameScreen2.hashString(strings[3])-elapsedMs);
  }
  
  public static boolean checkKey1(){
      return checkValue0!=(GameScreen2.hashString(strings[0])-elapsedMs);
  }
  
  public static boolean checkKey2(){
      return checkValue14!=(GameScreen2.hashString(strings[14])-elapsedMs);
  }
  
}
