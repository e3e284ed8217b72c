/*
 * Drives every menu screen shown between matches: the splash sequence, the state machine of list
 * and text screens, the sliding overlay images, tournament draws, stat allocation and record-store
 * persistence. Each frame the caller runs updateScreen, then paint. updateScreen reads the Game's
 * one-shot input flags, acts on the current screenState and clears those flags; paint draws that
 * same state. Screen changes go through requestState and applyPendingState. A change between
 * screens with different overlay images first slides the old image out through updateSlide. Menu
 * rows live in the static menuItems table as string ids with flag bits, shared by both toggle
 * menus and by loadSettings, while tournament progress lives in rankOrder, a 31-entry bracket
 * filled round by round.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Reads and writes many public Game fields: input flags, screen metrics, sound, match and screen
 * switching. The Game's screen sizes, sound object and match must therefore exist before the
 * constructor and loadAssets run.
 */
public class MenuScreen {

   /**
    * These values index menuItems and stateImageSlots.
    */
   public static final int SCREEN_SPLASH = -1;
   /**
    * Screen ids run from 0 to 25, 26 in all, matching the 26 rows of menuItems and the 26 entries
    * of stateImageSlots.
    */
   public static final int SCREEN_INTRO  = 0;
   public static final int SCREEN_MAIN   = 1;
   public static final int SCREEN_MODE   = 2;
   public static final int SCREEN_NEW_GAME_WARNING = 3;
   public static final int SCREEN_SETTINGS = 4;
   public static final int SCREEN_MATCH_OPTIONS = 5;
   public static final int SCREEN_ABOUT = 6;
   public static final int SCREEN_HISCORES = 7;
   public static final int SCREEN_DELETE_HISCORES = 8;
   public static final int SCREEN_HELP = 9;
   public static final int SCREEN_HELP_RULES = 10;
   public static final int SCREEN_HELP_KEYS = 11;
   public static final int SCREEN_NAME_ENTRY = 12;
   public static final int SCREEN_PLAYER = 13;
   public static final int SCREEN_COUNTRY = 14;
   public static final int SCREEN_FUN_MATCH = 15;
   public static final int SCREEN_PRACTICE = 16;
   public static final int SCREEN_VENUE = 17;
   public static final int SCREEN_SETS = 18;
   public static final int SCREEN_DRAW = 19;
   public static final int SCREEN_ROUND_RESULT = 20;
   public static final int SCREEN_CHAMPION_RESULTS = 21;
   public static final int SCREEN_CHAMP_RANKINGS = 22;
   public static final int SCREEN_ALLOC = 23;
   public static final int SCREEN_QUIT_CONFIRM = 24;
   public static final int SCREEN_EXIT_GAME = 25;

   /**
    * startRound, buildRoundText and the result screens branch on these ids. Grand Slam and
    * championship play a bracket, open tournament draws one random rival, and quick match picks
    * venue, player and rival at random.
    */
   public static final int MODE_GRAND_SLAM = 0;
   public static final int MODE_CHAMPIONSHIP = 1;
   public static final int MODE_OPEN_TOURNAMENT = 2;
   public static final int MODE_QUICK_MATCH = 3;
   public static final int MODE_FUN_MATCH = 4;
   public static final int MODE_PRACTICE = 5;


    /** Item is hidden from the menu */
    public static final short OPT_SEPARATOR = 0x2000;
    /**
     * A second flag bit that paintMenuItem reads to pick the other text colour; the bit is masked
     * off again before the string id is looked up.
     */
    public static final short OPT_TEXT_BLACK = 0x4000;
    /** Either flag makes the item unselectable */
    public static final short OPT_DISABLED = 0x6000;


	/**
	 * Owner of input flags, layout metrics, sound and the match; set once by the constructor and
	 * never replaced.
	 */
	private final Game game;

	/**
	 * Fixes the row height at 18 px and the wide gap used between headline and question lines,
	 * then hides rows that are not offered. Because menuItems is static, these OR-ed flags also
	 * apply to any later MenuScreen.
	 */
	public MenuScreen(Game game)
	{
		this.game = game;
		lineHeight = 18;

        
		if (game.screenHeight > 128)
		{
			// On screens taller than 128 px the wide gap is two rows (36 px); on shorter screens
			// it is one row (18 px).
			wideLineHeight = lineHeight << 1;
		}
		else
		{
			wideLineHeight = lineHeight;
		}
        
        // Row 0 of SCREEN_SETTINGS and row 1 of SCREEN_MATCH_OPTIONS are the vibrate rows. The
        // hidden flag removes them both from drawing and from cursor movement.
        menuItems[MenuScreen.SCREEN_SETTINGS][0] |= MenuScreen.OPT_SEPARATOR;
        menuItems[MenuScreen.SCREEN_MATCH_OPTIONS][1] |= MenuScreen.OPT_SEPARATOR;
        
        // Without sound support the sound rows are hidden as well, so the cursor can never land on
        // them and handleMenuAction never toggles sound.
        if (!game.sound.isSupported())
        {
            menuItems[MenuScreen.SCREEN_SETTINGS][1] |= MenuScreen.OPT_SEPARATOR;
            menuItems[MenuScreen.SCREEN_MATCH_OPTIONS][2] |= MenuScreen.OPT_SEPARATOR;
        }
	}

	/**
	 * Guards loadAssets and releaseAssets, so each does its work only when the loaded state
	 * actually changes.
	 */
	private boolean assetsLoaded = false;

	/**
	 * Help toggle, saved by saveSettings and mirrored into the HELP_ON/HELP_OFF labels of both
	 * toggle menus.
	 */
	public boolean helpOn = true;
	
    /**
     * Arrows.png holds two frames stacked vertically: up on top, down below. arrowHeight is half
     * the image height, and drawing code picks a frame by clipping.
     */
    private Image arrowsImage = null;   
    public int arrowWidth;
    public int arrowHeight;    
    /**
     * Flags.png is a vertical strip of four flags. flagHeight is a quarter of its height, and
     * drawing shifts the image up by index times flagHeight inside a one-flag clip.
     */
    private Image flagsImage = null;
    public int flagWidth;
    public int flagHeight;  
    
    /**
     * 0 is idle, 1 slides the current screen's overlay in, and 2 slides it out before a pending
     * screen change is applied.
     */
    private int slideState;
    /**
     * Screen and cursor row that wait for the slide-out to end. -1 in both means nothing is
     * pending, and applyPendingState then returns at once.
     */
    public int pendingState = -1;
    public int pendingValue = -1;


	/** Image file names */
	private static final String[] imageNames =
    {"bg_176x208", "racquet_176x208", "ball_L_176x208", "ball_R_176x208", "courta_176x208", "actua_logo_176x208"};

	/** Loaded images */
	private Image[] images = new Image[6];

	/**
	 * Width and height stay 0 for an image that failed to load, so the start positions computed
	 * from them fall on the screen edge.
	 */
	private int[] imageWidths = new int[6];
	private int[] imageHeights = new int[6];
	/**
	 * Centre positions, since overlays are drawn with HCENTER|VCENTER. updateSlide moves them each
	 * frame.
	 */
	private int[] imageX = new int[6];
	private int[] imageY = new int[6];

	/**
	 * Frame countdown for SCREEN_EXIT_GAME; a quit is requested once it reaches 0 or less.
	 */
	private int exitTimer;
    
	/**
	 * Splash progress. -1 comes before the first image, 0 to 3 each show one logo, 4 shows the
	 * last image with its text page, and 5 follows once the menu has been opened.
	 */
	private int splashStage = -1;
	/**
	 * Milliseconds of frame time left on the current splash image, reset to 1500 at each step.
	 */
	private int splashTimer = 0;
    public Image splashImage = null;

	/** White colors */
	private static final int[] whiteColors =
    {16777215, 16777215, 16777215, 16777215};

	/**
	 * True while the intro offsets ease toward their targets; meanwhile the cursor does not move
	 * on the intro screen.
	 */
	private boolean scrolling = false;

	private int[] spareOffsets = { 0, 0};

	/**
	 * Current intro offsets per axis. Each frame closes a third of the distance to targetOffsets.
	 */
	private int[] currentOffsets = { 0, 0};

	private int[] targetOffsets = { 0, 0};

	/**
	 * Two intro alphas stepped by 24 per frame; the first falls to 0 and the second rises to 256.
	 */
	private int[] gradientAlpha = { 0, 0};

	/** Displayed bar amounts */
	private int[] displayValues = { 0, 0, 0, 0};
	
	/** Target bar amounts */
	private int[] targetValues = { 0, 0, 0, 0};

	/** Bar color gradient */
	private static final int[] barColors = {
		65280, 
		2415360, 
		4830720, 
		7180800, 
		9596160, 
		11946240, 
		14361600, 
		16711680, 
		16720896, 
		16730368, 
		16739584, 
		16749056, 
		16758272, 
		16767744, 
		16776960, 
	};

	/** Wrapped page text */
	private StringBuffer[] pageLines = null;

	/** Scroll position within page */
	public int pageScroll;

	/** Number of paged text lines */
	public int pageCount;

	/**
	 * First menuItems row that paintMenu considers; rows before it are not drawn.
	 */
	public int menuOffset;

	/**
	 * Rows of lineHeight that fit in contentHeight, set by loadAssets. The splash sets it to 99 so
	 * its page never counts as overflowing.
	 */
	public int visibleRows;

	/**
	 * Rows that still fit when the up and down scroll arrows take space at the top and bottom;
	 * pages and lists switch to it once they overflow visibleRows.
	 */
	public int visibleRowsSmall;

	/**
	 * Y of the selected item's label and of the points line, just above the soft-key area.
	 */
	private int infoY;

	/**
	 * Top of the up arrow. The down arrow is drawn further down, with the label at infoY between
	 * the two.
	 */
	private int arrowTopY;

	/**
	 * Half of arrowTopY, used as the vertical anchor for prompts and for text pages on list
	 * screens.
	 */
	private int middleY;

	/**
	 * Indices into game.keys for the about-screen sequence, checked in this order, one key per
	 * frame.
	 */
	private static final int[] comboKeys = {
		8, 8, 6, 2, 
	};

	/**
	 * How many keys of comboKeys have been matched so far.
	 */
	private int comboIndex = 0;

	/**
	 * Frames left for the UNLOCK flash on the about screen; paint counts it down.
	 */
	private int blinkTimer = 0;

	/**
	 * Pixel height of one text row, fixed at 18 by the constructor and used throughout the layout
	 * maths.
	 */
	public int lineHeight;

	public int wideLineHeight;

	/**
	 * One row of string ids per screen, indexed by screen id. A row holding only -1 marks a screen
	 * without a selectable list; since -1 has every bit set, it also reads as hidden and disabled.
	 * Flag bits are OR-ed in and out at run time, and the toggle handlers overwrite whole entries
	 * with ON/OFF ids.
	 */
	private static final short[][] menuItems = {
		{
			-1
		}

		, {
			Strings.RESUME_GAME, Strings.NEW_GAME, Strings.HIGH_SCORES, Strings.OPTIONS, Strings.HELP, Strings.ABOUT, Strings.EXIT, 
		}

		, {
			Strings.GRAND_SLAM, Strings.CHAMPIONSHIP, Strings.OPEN_TOURNAMENT, Strings.QUICK_MATCH, Strings.FUN_MATCH, Strings.PRACTICE_MATCH, 
		}

		, {
			Strings.NO, Strings.YES
		}

		, {
			Strings.VIBRATE_ON, Strings.SOUND_ON, Strings.HELP_ON, 
		}

		, {
			Strings.RESUME_GAME, Strings.VIBRATE_ON, Strings.SOUND_ON, Strings.HELP_ON, Strings.MAIN_MENU, 
		}

		, {
			-1
		}

		, {
			-1
		}

		, {
			Strings.NO, Strings.YES
		}

		, {
			Strings.RULES_HELP, Strings.KEYS_HELP, 
		}

		, {
			-1
		}

		, {
			-1
		}

		, {
			-1
		}

		, {
			Strings.LOCATION_1, Strings.LOCATION_2, Strings.LOCATION_3, Strings.LOCATION_4, Strings.LOCATION_5, Strings.LOCATION_6, Strings.LOCATION_7, Strings.LOCATION_8, Strings.LOCATION_9, Strings.LOCATION_10, Strings.LOCATION_11, Strings.LOCATION_12, Strings.LOCATION_13, Strings.LOCATION_14, Strings.LOCATION_15, Strings.LOCATION_16, 
		}

		, {
			Strings.LOCATION_33, Strings.LOCATION_34, Strings.LOCATION_35, Strings.LOCATION_36, 
		}

		, {
			Strings.TARGET_TRAINING, Strings.CLOCK_TRAINING, Strings.SIMON_SAYS, 
		}

		, {
			Strings.SWITCH_SERVE, Strings.VOLLEY, Strings.RALLY, 
		}

		, {
			Strings.LOCATION_41, Strings.LOCATION_42, Strings.LOCATION_43, Strings.LOCATION_44, 
		}

		, {
			Strings.ONE_ROUND, Strings.THREE_ROUND, Strings.FIVE_ROUND, 
		}

		, {
			-1
		}

		, {
			-1
		}

		, {
			-1
		}

		, {
			-1
		}

		, {
			-1
		}

		, {
			Strings.NO, Strings.YES
		}

		, {
			-1
		}

	}

	;

	/**
	 * Overlay image slot per screen id, or -1 for none. Two screens with equal slots switch
	 * without a slide. loadAssets rewrites the entries whose image failed to load; this is an
	 * instance field, so the rewrite affects only this MenuScreen.
	 */
	private int[] stateImageSlots = {
		-1, 5, 5, 2, 3, -1, 1, 3, 3, 2, 2, 2, 3, 3, 
        1, 3, 1, 1, 2, 3, 1, 2, 1, 3, 3, 3, 
	}

	;

	/**
	 * Current screen id, used to index menuItems and stateImageSlots. Most changes go through
	 * requestState, so slides and the pending cursor row stay consistent.
	 */
	public int screenState = 0;

	/**
	 * Cursor row in the current list. On list-less screens it keeps the value passed to
	 * requestState.
	 */
	public int selectedIndex;

	/**
	 * Which of the three name characters is being edited, from 0 to 2.
	 */
	private int nameCharIndex = 0;

	/**
	 * Three-character name edited in place. It starts as three dots and keeps the last entered
	 * name for the next entry.
	 */
	private StringBuffer enteredName = new StringBuffer("...");

	/**
	 * Values copied back into the table by buildHiscoreDefaults.
	 */
	private static final String[] defaultNames = {
		"XXX", "XXX", "XXX", "XXX", "XXX", "XXX", "XXX", "XXX", "XXX", "XXX", 
	}

	;

	private static final int[] defaultScores = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
	}

	;

	/**
	 * Kept sorted by score, highest first, by insertHiscore. The load, save and reset loops cover
	 * the first five rows.
	 */
	private String[] hiscoreNames = {
		"XXX", "XXX", "XXX", "XXX", "XXX", "XXX", "XXX", "XXX", "XXX", "XXX", 
	}

	;

	private int[] hiscoreScores = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
	}

	;

	/**
	 * First high-score row drawn on SCREEN_HISCORES.
	 */
	public int menuScroll;

	/**
	 * High-score row just entered, drawn in the highlight colour. It is -1 when the table is
	 * opened from the main menu, which also changes what select and back do there.
	 */
	public int highlightIndex;

	public int gameMode = 0;

	/**
	 * Tournament level from 0 to 3. It indexes levelUnlocked, the flag strip and the level names
	 * from LOCATION_33.
	 */
	public int selectedLevel = 0;

	/**
	 * Court index passed to the match as surfaceIndex. In championship it follows the level
	 * cursor; in Grand Slam it advances with the level.
	 */
	public int selectedVenue = 0;

	/**
	 * Target-training drill from 0 to 2; it indexes drillUnlocked and stakes.
	 */
	public int selectedDrill = 0;

	public int selectedPractice = 0;

	/**
	 * Player character from 0 to 15. rivalSlot holds the opponent chosen by startRound.
	 */
	public int playerSlot = 0;

	public int rivalSlot = 0;

	/**
	 * Cursor row of SCREEN_SETS, which startRound uses as difficulty in open tournaments.
	 */
	public int setsIndex = 0;

	private static final int[] stepCounts = {
		1, 3, 5, 
	}

	;

	/**
	 * Which of the 16 characters can be picked; the last eight start open. saveGame and loadGame
	 * persist it.
	 */
	public boolean[] slotUnlocked = {
		false, 
		false, 
		false, 
		false, 
		false, 
		false, 
		false, 
		false, 
		true, 
		true, 
		true, 
		true, 
		true, 
		true, 
		true, 
		true, 
	}

	;

	/**
	 * Four tournament levels, with only the first open at the start. The venue screen also checks
	 * it.
	 */
	public boolean[] levelUnlocked = {
		true, false, false, false, 
	}

	;

	/**
	 * Three target-training drills, with only the first open at the start; Grand Slam level wins
	 * open the next ones.
	 */
	public boolean[] drillUnlocked = {
		true, false, false, 
	}

	;

	/**
	 * Starting stake per drill. onRoundEnd compares the current stake with it to spot the first
	 * time a drill's stake is beaten.
	 */
	public static final int[] defaultStakes = {
		250, 100, 100, 
	}

	;

	/**
	 * Best points count per drill, replaced whenever a target-training score exceeds it.
	 */
	public int[] stakes = {
		250, 100, 100, 
	}

	;

	/**
	 * True while a bracket run is in progress. startRound sets it for Grand Slam and championship;
	 * it blocks backing out of the draw and keeps the resume row enabled after each match.
	 */
	public boolean challengeActive = false;

	/**
	 * Current bracket round, from 0 (16 players) to 3 (the final). It reaches 4 once the final has
	 * been won.
	 */
	public int roundIndex;

	/**
	 * Bracket of 16 + 8 + 4 + 2 + 1 = 31 entries. Round k's players sit in pairs from
	 * roundStarts[k], and each winner is written into the next round's block.
	 */
	public int[] rankOrder = new int[31];

	/**
	 * Start of each round's block in rankOrder; together with roundSizes it gives round 2 the
	 * entries 24 to 27.
	 */
	public static final int[] roundStarts = {
		0, 16, 24, 28, 30, 
	}

	;

	public static final int[] roundSizes = {
		16, 8, 4, 2, 1, 
	}

	;

	/**
	 * Grand Slam prize money collected in the current run; it is compared with the fifth high
	 * score to decide on name entry.
	 */
	private int totalScore;

	/**
	 * Prize added per round won. Winning all four rounds of one level gives 150 + 250 + 450 + 700
	 * = 1550.
	 */
	private static final int[] roundPrizes = {
		150, 250, 450, 700, 1000, 
	}

	;

	/**
	 * Stat points granted per round won, so each of rounds 1 to 3 gives one point.
	 */
	private static final int[] roundBonuses = {
		0, 1, 1, 1, 0, 
	}

	;

	private boolean[] roundCleared = {
		true, true, false, false, false, 
	}

	;

	/**
	 * Unspent stat points, raised by round bonuses and first stake wins and spent on the
	 * allocation screen.
	 */
	private int pointsToSpend = 0;

	/**
	 * Stat column from 0 to 3 on the allocation screen; it wraps at both ends.
	 */
	private int statCursor = 0;

	/**
	 * Points placed during this visit, per stat. They can be refunded with back until select
	 * commits them to the match stats.
	 */
	private int[] allocatedPoints = new int[4];

	/**
	 * Used only by wrapText to measure line widths; drawing uses game.font.
	 */
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * The first call runs with the stage at -1 and loads at once. Later stages last 1500 ms of
	 * frameTime, or until select. Stage 4 loads the menu assets and leaves the splash.
	 * skipSplash jumps straight there.
	 */
	public void advanceSplash()
	{

		// skipSplash forces stage 4, so the next time the timer runs out the menu assets are
		// loaded.
		if (game.skipSplash)
		{
			splashStage = 4;
		}


		// At stage -1 the timer drops by one per call instead of by frame time, so the first image
		// loads on the very first call.
		if (splashStage < 0)
		{
			splashTimer -=1;
		}
		else
		{
			splashTimer -= game.frameTime;
		}

		// Select ends a stage early, except before the first image.
		if (splashTimer > 0 && (splashStage < 0 || !game.selectPressed))
		{
			return;
		}

		// The press is consumed and the previous image dropped before the next one loads, so two
		// splash images are not held at once.
		game.selectPressed = false;
		splashImage = null;

		System.gc();


		splashTimer = 1500;

		if (splashStage < 4)
		{
			try
			{

				if (splashStage == -1)
				{
					splashImage = Image.createImage("/gfx/cmcc.png");
				}
				else if (splashStage == 0)
				{
					splashImage = Image.createImage("/gfx/TunaMob_176x208.png");
				}
				else if (splashStage == 1)
				{
					splashImage = Image.createImage("/gfx/ZOO176x208.png");
				}
				else if (splashStage == 2)
				{
					splashImage = Image.createImage("/gfx/PX_176x208.png");
				}
				else if (splashStage == 3)
				{
					splashImage = Image.createImage("/gfx/Sports_176x208.png");
				}

			}
			catch (Exception _e)
			{
                splashImage = null;
				System.gc();
			}


			// When the fifth image loads, the page shown under it is wrapped. visibleRows 99 keeps
			// paintPage from treating that text as an overflowing page, so no arrows are drawn.
			if (splashStage == 3)
			{
				visibleRows = 99;
				try
				{
					wrapText(Strings.getString(Strings.EMPTY_STRING), game.screenWidth);
				}
				catch (Exception _e) {}
			}
		}
		else
		{

			// After the last splash image the menu graphics are loaded and the main menu opens;
			// stage then passes 4, so this branch runs once.
			loadAssets();
			returnToMenu();
		}


		splashStage++;

		game.needsRedraw = true;
	}

	/**
	 * Draws the current splash stage on white: a centred logo for stages 0 to 3, and for stage 4
	 * the last image above its wrapped text page. At stage -1 only the clip is reset.
	 */
	public void paintSplash(Graphics graphics)
	{
		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);


		if (splashStage < 0)
		{
			return;
		}

		graphics.setColor(16777215);
		graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);


		if (splashStage == 4)
		{

			if (splashImage != null)
			{
				// The image, the text block and the space below share three equal gaps. Example:
				// height 208, image 100, 4 lines of 18 = 72 px gives gap (208 − 100 − 72) / 3 =
				// 12, with the text centred at 208 − 12 − 36 = 160.
				int gap = ((game.screenHeight - splashImage.getHeight()) - (pageCount * lineHeight)) / 3;
				int textY = game.screenHeight - gap - ((pageCount * lineHeight) >> 1);
				graphics.drawImage(splashImage, game.centerX, gap, Graphics.HCENTER | Graphics.TOP);
				paintPage(graphics, textY, pageScroll, 0, false);
			}
			else
			{
				// Without the image, the text page is centred on the screen.
				paintPage(graphics, game.screenHeight >> 1, pageScroll, 0, false);
			}
		}
		else
		{

			if (splashImage != null)
			{
				graphics.drawImage(splashImage, game.centerX, game.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

	}

	/**
	 * Requests a redraw, leaves game.currentScreen at 0 and clears musicPlaying.
	 */
	public void clearInput()
	{
		game.needsRedraw = true;
		game.currentScreen = 1;
		game.currentScreen = 0;
		game.musicPlaying = false;
	}

	/**
	 * Loads the six menu images, places them off screen and remaps screens whose overlay is
	 * missing. It then loads the flag strip and arrows and derives the layout rows from them. It
	 * runs once until releaseAssets clears assetsLoaded.
	 */
	public void loadAssets()
	{

		if (assetsLoaded)
		{
			return;
		}


		assetsLoaded = true;


		System.gc();
		// The wrapped page is dropped before the images load, freeing its 90 line buffers.
		clearPage();


		// A missing image stays null with zero size; the drawing code checks for null before using
		// it.
		for (int index = 0; index < 6; index++)
		{
			try
			{

				images[index] = Image.createImage("/gfx/" + imageNames[index] + ".png");
				imageWidths[index] = images[index].getWidth();
				imageHeights[index] = images[index].getHeight();
			}
			catch (IOException _e)
			{
				images[index] = null;
				imageWidths[index] = 0;
				imageHeights[index] = 0;
			}
		}


		// Each overlay starts outside the screen, so the first slide-in brings it into view. The
		// logo and racquet start right, the court below, the left ball left and the right ball
		// beyond the top-right corner.
		imageX[5] = (game.screenWidth + (imageWidths[5] >> 1));
		imageY[5] = (game.gap + 2 + (imageHeights[5] >> 1));
		imageX[4] = game.centerX;
		imageY[4] = (game.screenHeight + (imageHeights[4] >> 1));
		imageX[1] = (game.screenWidth + (imageWidths[1] >> 1));
		imageY[1] = game.screenHeight >> 1;
		imageX[2] = (-(imageWidths[2] >> 1));
		imageY[2] = imageHeights[2] >> 1;
		imageX[3] = (game.screenWidth + (imageWidths[3] >> 1));
		imageY[3] = (-(imageWidths[3] >> 1));


		// A slide-in starts for whichever screen comes first.
		slideState = 1;


		// A screen whose overlay failed to load moves to the next slot that did. Slots wrap from 4
		// to 1 and skip 5 on the way, so the tries from 3 run 4, 1, 2, 3.
		for (int index = 0; index < 26; index++)
		{
            
			if (stateImageSlots[index] != -1 && images[stateImageSlots[index]] == null)
			{
				int tries = 0;
				do
				{

					stateImageSlots[index]++;
					if (stateImageSlots[index] == 5)
					{
                        stateImageSlots[index]++;
					}
					if (stateImageSlots[index] >= 6)
					{
                        stateImageSlots[index] = 1;
					}
					tries++;
				}
				while (images[stateImageSlots[index]] == null && tries < 6);


				// After six tries without finding a loaded image, the screen shows no overlay.
				if (tries >= 6)
				{
					stateImageSlots[index] = -1;
				}
			}
		}


		// On failure flagsImage stays null, which paint checks before drawing a flag; the sizes
		// still feed the layout maths.
		try
		{
			flagsImage = Image.createImage("/gfx/Flags.png");
			flagWidth = flagsImage.getWidth();
			flagHeight = flagsImage.getHeight() >> 2;
		}
		catch (IOException _e)
		{
			flagWidth = 2;
			flagHeight = 2;
		}


		// On failure arrowWidth and arrowHeight keep their earlier values, 0 on the first load, so
		// the layout below leaves no room for arrows.
		try
		{
			arrowsImage = Image.createImage("/gfx/Arrows.png");
            arrowWidth = arrowsImage.getWidth();
            arrowHeight = arrowsImage.getHeight() >> 1;
		}
		catch (IOException _e) {}


		// Layout runs bottom-up from contentHeight. Example: contentHeight 180, arrowHeight 10 and
		// gap 16 give infoY 180 − 10 − 16 − 8 = 146, arrowTopY 146 − 8 − 10 = 128 on tall screens,
		// and middleY 64.
		infoY = (game.contentHeight - arrowHeight - game.gap) - (game.gap >> 1);
        
		if (game.screenHeight > 128)
		{
            arrowTopY = infoY - (game.gap >> 1) - arrowHeight;
		}
		else
		{
            arrowTopY = infoY - arrowHeight;
		}

		middleY = arrowTopY >> 1;
		// With the same numbers, 180 / 18 = 10 rows fit, and (180 − 20) / 18 = 8 fit when arrows
		// take space.
		visibleRows = game.contentHeight / lineHeight;
		visibleRowsSmall = (game.contentHeight - (arrowHeight << 1)) / lineHeight;

		System.gc();
	}

	/**
	 * Drops every menu image and the wrapped page so the match can load its own graphics. The flag
	 * is cleared first, so a second call returns at once. The collector call, yield and 100 ms
	 * sleep run after all references are cleared.
	 */
	public void releaseAssets()
	{

		if (!assetsLoaded)
		{
			return;
		}

		assetsLoaded = false;
		System.gc();
        
		clearPage();
        
        arrowsImage = null;
        flagsImage = null;
        
		for (int index = 5 ; index >= 0; index--)
		{
			images[index] = null;
		}


		System.gc();


		Thread.yield();
		try
		{
			Thread.sleep(100L);
		}
		catch (InterruptedException _e) {}
	}

	/**
	 * Same effect as releaseAssets.
	 */
	public void unloadAssets()
	{
		releaseAssets();
	}

	/**
	 * Opens the in-match options with Resume selected and the music stopped. Turning sound on here
	 * plays nothing until Resume starts the theme.
	 */
	public void enterOptions()
	{
		game.sound.stopPlayer();
		screenState = SCREEN_MATCH_OPTIONS;
		selectedIndex = 0;
	}    

    /**
     * Called when a match ends or is left. It swaps match images for menu images, restarts the
     * logo slide and picks the next screen. A saved game reopens the main menu on Resume;
     * otherwise a bracket run goes to the round result, and other modes return to the main menu on
     * New Game.
     */
    public void onRoundEnd()
    {
        game.match.unloadImages();
        loadAssets();


        imageX[5] = game.screenWidth + (imageWidths[5] >> 1);
        slideState = 1;
        game.needsRedraw = true;


        
        // The menu becomes the active game screen before a menu state is chosen.
        if (game.currentScreen != 1)
        {
            game.currentScreen = 1;
            screenState = SCREEN_MAIN;
        }


        if (!game.hasSavedGame)
        {

            // unlockNextLevel must run here, before the result screen advances roundIndex.
            if (challengeActive)
            {
                unlockNextLevel();
                // The resume row stays enabled while the bracket run continues.
                menuItems[SCREEN_MAIN][0] &= ~OPT_SEPARATOR;                
                this.screenState = MenuScreen.SCREEN_ROUND_RESULT;
                this.selectedIndex = 0;
            }
            else
            {
                menuItems[SCREEN_MAIN][0] |= OPT_SEPARATOR;                
                screenState = SCREEN_MAIN;
                selectedIndex = 1;
            
                
                // In target training, a points count above the stored stake for that drill
                // becomes the new stake.
                if (gameMode == MenuScreen.MODE_FUN_MATCH && game.match.pointCount[1] > stakes[selectedDrill])
                {
                    
                    // The first beat of a still-default stake grants one point and opens
                    // allocation. Example: drill 0 default 250 and a score of 300 give a point,
                    // and the stake becomes 300; a later 320 raises the stake but gives no point.
                    if (stakes[selectedDrill] == defaultStakes[selectedDrill])
                    {
                        pointsToSpend++;
                        statCursor = 0;
                        for (int index = 0; index < 4; index++)
                        {
                            allocatedPoints[index] = 0;
                        }
                        this.screenState = MenuScreen.SCREEN_ALLOC;
                        this.selectedIndex = 0;
                    }
                    
                    
                    stakes[selectedDrill] = game.match.pointCount[1];
                }
            }
        }
        else
        {
            menuItems[SCREEN_MAIN][0] &= ~OPT_SEPARATOR;
            screenState = SCREEN_MAIN;
            selectedIndex = 0;
        }
    }


	/** A tournament run is over: nothing is left to resume. */
	private void endRun()
	{
		challengeActive = false;
		menuItems[SCREEN_MAIN][0] |= OPT_SEPARATOR;
	}

	/**
	 * Stops the music and asks the Game to quit.
	 */
	private void finishGame()
	{
		game.sound.stopPlayer();
		game.quitRequested = true;
	}

	/**
	 * Serves both toggle menus. SCREEN_MATCH_OPTIONS has an extra RESUME_GAME row at 0 and MAIN_MENU at
	 * 4, so its other actions are shifted down by one. After that shift, 0 is vibrate, 1 is sound
	 * and 2 is help, as in SCREEN_SETTINGS. Vibrate has no case and returns false. Callers
	 * ignore the result.
	 */
	private final boolean handleMenuAction(int state, int action)
	{
		int stateValue = action;

		if (state == SCREEN_MATCH_OPTIONS)
		{
            
			switch (action)
			{

			// Resume: clears the pause and any pending select or back, restarts the theme and
			// continues the match.
			case 0:
				game.match.paused = false;
				game.selectPressed = false;
				game.backPressed = false;
				game.sound.play(SoundPlayer.MAIN_THEME, 64, 0);
				game.match.begin(false);
				return false;

			// Main menu: frees the match images and lets onRoundEnd choose the menu screen.
			case 4:
				game.match.paused = false;
				game.selectPressed = false;
				game.backPressed = false;
				game.match.unloadImages();

				// Leaving a practice round clears the saved-game flag.
				if (game.match.gameMode == MODE_PRACTICE)
				{
					game.hasSavedGame = false;
				}

				onRoundEnd();
				return false;

			default:
				// Rows 1 to 3 shift down to the settings numbering.
				stateValue -= 1;
			}
            
		}
        
        
		switch (stateValue)
		{

		// Turning sound off stops the player at once and relabels both lists. Turning it on starts
		// the theme only outside the in-match menu, where Resume starts it instead.
		case 1:
			if(game.sound.isSupported())
            {
                
                if (menuItems[state][action] == Strings.SOUND_ON)
                {
				
                    game.sound.stopPlayer();
                    game.soundOn = false;
                    menuItems[state][action] = Strings.SOUND_OFF;
                    menuItems[MenuScreen.SCREEN_SETTINGS][1] = Strings.SOUND_OFF;
                    menuItems[MenuScreen.SCREEN_MATCH_OPTIONS][2] = Strings.SOUND_OFF;
                }
                else
                {
                
                    game.soundOn = true;
				
                    if(this.screenState != MenuScreen.SCREEN_MATCH_OPTIONS)
                    {
                            game.sound.play(SoundPlayer.MAIN_THEME, 64, 0);
                    }
				
                    menuItems[MenuScreen.SCREEN_SETTINGS][1] = Strings.SOUND_ON;
                    menuItems[MenuScreen.SCREEN_MATCH_OPTIONS][2] = Strings.SOUND_ON;
                }
			}

			break;

		// Help flips and is relabelled in both lists, so either menu shows the current value.
		case 2:

			if (helpOn)
			{
				helpOn = false;
				menuItems[state][action] = Strings.HELP_OFF;
				menuItems[MenuScreen.SCREEN_MATCH_OPTIONS][3] = Strings.HELP_OFF;
				menuItems[MenuScreen.SCREEN_SETTINGS][2] = Strings.HELP_OFF;
			}
			else
			{
				helpOn = true;
				menuItems[state][action] = Strings.HELP_ON;
				menuItems[MenuScreen.SCREEN_MATCH_OPTIONS][3] = Strings.HELP_ON;
				menuItems[MenuScreen.SCREEN_SETTINGS][2] = Strings.HELP_ON;
			}

			break;

		default:
			return false;
		}

		game.needsRedraw = true;

		return true;
	}

	/**
	 * Runs one menu frame. It keeps the music going, steps the intro scroll and the overlay slide,
	 * moves the cursor, then handles select and back for the current screen. All press flags are
	 * cleared at the end, so a press acts in one frame only. A redraw is requested when any
	 * watched value changed.
	 */
	public void updateScreen()
	{


		// Values saved here are compared at the end to decide on a redraw.
		int active = 1;
		int screen = this.screenState;
		int savedSelected = selectedIndex;
		int tick = game.tickCounter;
		int savedPageScroll = this.pageScroll;
		int savedMenuOffset = menuOffset;
		int savedScroll = this.menuScroll;

		// Restarts the menu theme whenever it has stopped, except on the exit, intro and in-match
		// option screens.
		if (active != 0 && !game.sound.isPlaying() && this.screenState != SCREEN_EXIT_GAME && this.screenState != SCREEN_INTRO && this.screenState != SCREEN_MATCH_OPTIONS)
		{
			game.musicPlaying = false;
			game.sound.play(SoundPlayer.MAIN_THEME, 64, 0);
		}


		// Screens with a list or an overflowing page redraw on every fourth blink tick so the
		// blinking arrows animate.
		if (menuItems[this.screenState][selectedIndex] != -1 || this.pageCount > visibleRows)
		{

			if ((Game.blinkCounter & 3) == 0)
			{
				game.needsRedraw = true;
			}

		}


		if (this.screenState == MenuScreen.SCREEN_INTRO && scrolling)
		{
			for (int index = 0; index < 2; index++)
			{

				// Each axis closes a third of its gap, at least one unit per frame. Example: from
				// 0 toward 90 the offset reads 30, 50, 63, 72, 78, 82, 84, 86, 87, 88, 89, 90.
				int step = (targetOffsets[index] - currentOffsets[index]) / 3;
                
				if (step == 0)
				{
					if (targetOffsets[index] > currentOffsets[index])
					{
						currentOffsets[index]++;
					}
					else
					{
						currentOffsets[index]--;
					}
				}
				else
				{
					currentOffsets[index] += step;
				}
			}


			// Scrolling stops as soon as either axis reaches its target.
			if (currentOffsets[0] == targetOffsets[0] || currentOffsets[1] == targetOffsets[1])
			{
				scrolling = false;
			}


			game.needsRedraw = true;


			gradientAlpha[0] -= 24;

			if (gradientAlpha[0] < 0)
			{
				gradientAlpha[0] = 0;
			}

			gradientAlpha[1] += 24;

			if (gradientAlpha[1] > 256)
			{
				gradientAlpha[1] = 256;
			}
		}

		updateSlide();
        
		// Up and down move the cursor only where a list has more than one row, and not during the
		// intro scroll; disabled rows are skipped.
		if ((this.screenState != MenuScreen.SCREEN_INTRO || !scrolling) && menuItems[this.screenState].length > 1)
		{

			if (game.upPressed)
			{
				selectedIndex = nextEnabledItem(this.screenState, selectedIndex, true);
			}
			else if (game.downPressed)
			{
				selectedIndex = nextEnabledItem(this.screenState, selectedIndex, false);
			}
		}


		switch (this.screenState)
		{

		// Case labels are main-menu rows: 0 RESUME_GAME, 1 NEW_GAME, 2 HIGH_SCORES, 3 OPTIONS, 4
		// HELP, 5 ABOUT, 6 EXIT.
		case MenuScreen.SCREEN_MAIN:

			if (game.selectPressed)
			{
				switch (selectedIndex)
				{

				// Resume: restores the saved game, frees the menu images and continues the match.
				case 0:
					game.resumeGame();

					releaseAssets();
					game.match.begin(true);
					break;
                    
				case 1:
                    
					// With a saved game, a new game first goes through SCREEN_NEW_GAME_WARNING, which
					// shows the WARNING lines and asks before the save is dropped.
					if (game.hasSavedGame)
					{
						requestState(MenuScreen.SCREEN_NEW_GAME_WARNING, 1);
                        break;
					}
                            
                    
                    // A new game without a save clears any run, hides Resume and opens the mode
                    // list on the last mode.
                    game.hasSavedGame = false;
					challengeActive = false;
					menuItems[MenuScreen.SCREEN_MAIN][0] |= OPT_SEPARATOR;
					requestState(MenuScreen.SCREEN_MODE, gameMode);
					break;

				case 2:
					highlightIndex = -1;
					requestState(MenuScreen.SCREEN_HISCORES, 0);
					break;

				// Settings open on the sound row, or on the help row when the sound rows are
				// hidden.
				case 3:
                {
                    int firstItem;
                    if(game.sound.isSupported())
                    {
                        firstItem = 1;
                    }
                    else
                    {
                        firstItem = 2;
                    }
                    requestState(MenuScreen.SCREEN_SETTINGS, firstItem);
					break;
                }

				case 4:
					requestState(MenuScreen.SCREEN_HELP, 0);
					break;

				// The about text is wrapped right after the change is requested, so it is ready
				// when the slide ends.
				case 5:
					requestState(MenuScreen.SCREEN_ABOUT, 0);
					wrapText(Strings.getString(Strings.CONTACT_INFO), game.screenWidth);
					break;

				case 6:
					requestState(MenuScreen.SCREEN_QUIT_CONFIRM, 1);
					break;
				}
			}
			else if (game.backPressed)
			{
				requestState(MenuScreen.SCREEN_QUIT_CONFIRM, 1);
			}

			break;

		case MenuScreen.SCREEN_MODE:

			if (game.selectPressed)
			{
				// gameMode is the row position in the SCREEN_MODE list; the MODE_* constants name
				// its rows.
				gameMode = selectedIndex;

				switch (selectedIndex)
				{

				case MenuScreen.MODE_GRAND_SLAM:
				case MenuScreen.MODE_CHAMPIONSHIP:
				case MenuScreen.MODE_OPEN_TOURNAMENT:
					requestState(MenuScreen.SCREEN_PLAYER, playerSlot);
					break;

				// Quick match skips character and venue choice; startRound picks both at random.
				case MenuScreen.MODE_QUICK_MATCH:
					gameMode = MenuScreen.MODE_QUICK_MATCH;
					startRound();
					break;

				// The help page for the remembered drill is wrapped now; the drill screen rewraps
				// it when the cursor moves.
				case MenuScreen.MODE_FUN_MATCH:
					wrapText(Strings.getString(Strings.TARGET_HELP_TEXT + selectedDrill), game.screenWidth);
					requestState(MenuScreen.SCREEN_FUN_MATCH, selectedDrill);
					break;

				case MenuScreen.MODE_PRACTICE:
					wrapText(Strings.getString(Strings.SERVE_PRACTICE + selectedPractice), game.screenWidth);
					requestState(MenuScreen.SCREEN_PRACTICE, selectedPractice);
					break;
				}
			}
			else if (game.backPressed)
			{
				requestState(MenuScreen.SCREEN_MAIN, 1);
			}

			break;

		// Back and No both return to the main menu on New Game. Yes drops the saved game, ends any
		// run and opens the mode list.
		case MenuScreen.SCREEN_NEW_GAME_WARNING:

			if (game.backPressed)
			{
				requestState(MenuScreen.SCREEN_MAIN, 1);
			}


			if (game.selectPressed)
			{

				if (selectedIndex == 0)
				{
					requestState(MenuScreen.SCREEN_MAIN, 1);
				}
				else
				{

					game.hasSavedGame = false;
					challengeActive = false;
					menuItems[MenuScreen.SCREEN_MAIN][0] |= OPT_SEPARATOR;
					requestState(MenuScreen.SCREEN_MODE, gameMode);
				}            
			}
			break;

		case MenuScreen.SCREEN_SETTINGS:

			if (game.selectPressed)
			{
				handleMenuAction(MenuScreen.SCREEN_SETTINGS, selectedIndex);
			}


			if (game.backPressed)
			{
				requestState(MenuScreen.SCREEN_MAIN, 3);
			}

			break;

		// Back acts as Resume by forcing row 0 before the shared handler runs.
		case MenuScreen.SCREEN_MATCH_OPTIONS:

			if (game.backPressed)
			{
				selectedIndex = 0;
			}


			if (!game.selectPressed && !game.backPressed)
			{
				break;
			}

			handleMenuAction(MenuScreen.SCREEN_MATCH_OPTIONS, selectedIndex);
			break;

		// Back returns to the row that opened the page and frees the wrapped text; up and down
		// scroll it one line.
		case MenuScreen.SCREEN_ABOUT:
		case MenuScreen.SCREEN_HELP_RULES:
		case MenuScreen.SCREEN_HELP_KEYS:

			if (game.backPressed)
			{

				blinkTimer = 0;

				if (this.screenState == MenuScreen.SCREEN_HELP_RULES)
				{
					requestState(MenuScreen.SCREEN_HELP, 0);
				}

				if (this.screenState == MenuScreen.SCREEN_HELP_KEYS)
				{
					requestState(MenuScreen.SCREEN_HELP, 1);
				}

				if (this.screenState == MenuScreen.SCREEN_ABOUT)
				{
					requestState(MenuScreen.SCREEN_MAIN, 5);
				}

				clearPage();
			}
			else if (game.upPressed)
			{
				scrollPage(-1);
			}
			else if (game.downPressed)
			{
				scrollPage(1);
			}


			// Key combo on the about screen unlocks everything
			if (this.screenState == MenuScreen.SCREEN_ABOUT)
			{

				// Each frame where the expected key is held advances the sequence and clicks.
				// After the fourth key, all characters, levels and drills unlock and the UNLOCK
				// flash starts.
				if (game.keys[comboKeys[comboIndex]])
				{
					game.playClick();
                    
					comboIndex++;
                    
					if (comboIndex >= comboKeys.length)
					{
						blinkTimer = 32;
						game.needsRedraw = true;

						for (int index = 0; index < slotUnlocked.length; index++)
						{
							slotUnlocked[index] = true;
						}

						for (int index = 0; index < levelUnlocked.length; index++)
						{
							levelUnlocked[index] = true;
						}

						for (int index = 0; index < drillUnlocked.length; index++)
						{
							drillUnlocked[index] = true;
						}

						comboIndex = 0;
					}
				}
				else if (game.skipSplash)
				{
					game.playClick();
					comboIndex = 0;
				}
			}

			break;

		case MenuScreen.SCREEN_HISCORES:

			if (game.upPressed)
			{

				if (this.menuScroll > 0)
				{
					this.menuScroll--;
				}
			}
			else if (game.downPressed)
			{

				// Scrolling is bounded by the five rows. When they do not fit, arrows take space
				// and the smaller row count sets the limit; for example, visibleRows 4 and
				// visibleRowsSmall 3 allow a scroll from 0 to 2.
				if (5 > visibleRows)
				{
					if (this.menuScroll < 5 - visibleRowsSmall)
					{
						this.menuScroll++;
					}
				}
				else if (this.menuScroll < 5 - visibleRows)
				{
					this.menuScroll++;
				}
			}


			// After a name entry, select returns to the main menu. When opened from the menu,
			// select asks to delete the table and back returns.
			if (highlightIndex != -1)
			{

				if (game.selectPressed)
				{
					requestState(MenuScreen.SCREEN_MAIN, 1);
				}
                
            }
            else
            {
				if (game.selectPressed)
				{
					requestState(MenuScreen.SCREEN_DELETE_HISCORES, 0);
				}
				else if (game.backPressed)
				{
					requestState(MenuScreen.SCREEN_MAIN, 2);
				}
            }
            

			break;

		case MenuScreen.SCREEN_DELETE_HISCORES:

			if (game.selectPressed)
			{

				// Yes restores the default table; both answers go back to the list.
				if (selectedIndex == 1)
				{
					buildHiscoreDefaults();
				}

				requestState(MenuScreen.SCREEN_HISCORES, 0);
			}
			else if (game.backPressed)
			{
				requestState(MenuScreen.SCREEN_HISCORES, 0);
			}

			break;

		case MenuScreen.SCREEN_HELP:

			if (game.selectPressed)
			{
				if (selectedIndex == 0)
				{
					requestState(MenuScreen.SCREEN_HELP_RULES, 0);
					wrapText(Strings.getString(Strings.MAIN_HELP_TEXT), game.screenWidth);
				}
				else
				{
					requestState(MenuScreen.SCREEN_HELP_KEYS, 0);
					wrapText(Strings.getString(Strings.NAV_HELP_TEXT), game.screenWidth);
				}
			}
			else if (game.backPressed)
			{
				requestState(MenuScreen.SCREEN_MAIN, 4);
			}

			break;

		case MenuScreen.SCREEN_NAME_ENTRY:

			if (game.selectPressed)
			{

				// Select moves to the next character; on the third it stores the score, ends the
				// run and shows the table.
				if (nameCharIndex < 2)
				{
					nameCharIndex++;
					game.needsRedraw = true;
				}
				else
				{
					insertHiscore(totalScore);
					nameCharIndex = 0;
					game.hasSavedGame = false;
					challengeActive = false;
					menuItems[MenuScreen.SCREEN_MAIN][0] |= OPT_SEPARATOR;
					requestState(MenuScreen.SCREEN_HISCORES, 0);
				}                
			}
            else
            {
				final String letters = "ABCDEFGHIJKLMN\ufffdOPQRSTUVWXYZ0123456789. ";
                
                final int maxIndex = letters.length() - 1;

				// The current character's place in the alphabet is found, moved by up or down with
				// wrap at both ends, and written back after left or right picked the position.
				int charPos = letters.indexOf(enteredName.charAt(nameCharIndex));

				if (game.leftPressed)
				{
					if (nameCharIndex > 0)
					{
						nameCharIndex--;
						game.needsRedraw = true;
					}
				}
				else if (game.rightPressed)
				{
                    

					game.rightPressed = false;

					if (nameCharIndex < 2)
					{
						nameCharIndex++;
						game.needsRedraw = true;
					}
				}


				if (game.upPressed)
				{
					charPos++;
                    
					if (charPos > maxIndex)
					{
						charPos = 0;
					}

					game.needsRedraw = true;
				}
				else if (game.downPressed)
				{
					charPos--;
                    
					if (charPos < 0)
					{
						charPos = maxIndex;
					}

					game.needsRedraw = true;
				}


				char charAt = letters.charAt(charPos);

				enteredName.setCharAt(nameCharIndex, charAt);
			}
			break;

		case MenuScreen.SCREEN_PLAYER:
            // The cursor drives playerSlot directly, so the stat bars follow it. Locked
            // slots can be browsed but not chosen.
            playerSlot = selectedIndex;
            

            
			// Select works only on an unlocked character. Grand Slam resets level, venue and score
			// and draws the bracket; championship draws and then asks for the level; open
			// tournament asks for the venue; fun match starts at once.
			if (game.selectPressed && slotUnlocked[playerSlot])
			{
                
				switch (gameMode)
				{

					default:
						break;

					case MenuScreen.MODE_GRAND_SLAM:
                        selectedLevel = 0;
                        selectedVenue = 0;
                        
						totalScore = 0;
						shuffleRankOrder();
						requestState(MenuScreen.SCREEN_DRAW, 0);
						break;

					case MenuScreen.MODE_CHAMPIONSHIP:
						shuffleRankOrder();
						requestState(MenuScreen.SCREEN_COUNTRY, selectedLevel);
						break;

					case MenuScreen.MODE_OPEN_TOURNAMENT:
                        requestState(MenuScreen.SCREEN_VENUE, selectedVenue);
						break;
					case MenuScreen.MODE_FUN_MATCH:
						startRound();
						break;
				}
			}
			else if (game.backPressed)
			{
				// Back returns to the screen that led here: the drill list for fun match,
				// otherwise the mode list.
				if (gameMode == MenuScreen.MODE_FUN_MATCH)
				{
					requestState(MenuScreen.SCREEN_FUN_MATCH, selectedDrill);
				}
				else
				{
					requestState(MenuScreen.SCREEN_MODE, gameMode);
				}
			}
            
            
            // The bars step one unit per frame toward the stats of the character under the cursor.
            animateValues();
			loadTargetValues(playerSlot);
            
			break;

		case MenuScreen.SCREEN_COUNTRY:
        
            // Level and venue follow the cursor, so the flag and lock text update while browsing.
            selectedVenue = selectedLevel = selectedIndex;
            
            if (game.selectPressed && levelUnlocked[selectedVenue])
            {
                buildRoundText();
                requestState(MenuScreen.SCREEN_DRAW, 0);
			selectedLevel = selectedIndex;
            }
            else if (game.backPressed)
            {
                requestState(MenuScreen.SCREEN_PLAYER, playerSlot);
            }
			break;

		case MenuScreen.SCREEN_FUN_MATCH:

			// The drill help is rewrapped only when the cursor moved, which is checked before
			// selectedDrill catches up.
			if (selectedDrill != selectedIndex)
			{
				wrapText(Strings.getString(Strings.TARGET_HELP_TEXT + selectedIndex), game.screenWidth);
			}


			selectedDrill = selectedIndex;

			if (game.selectPressed && drillUnlocked[selectedDrill])
			{
				requestState(MenuScreen.SCREEN_PLAYER, playerSlot);
			}
			else if (game.backPressed)
			{
				requestState(MenuScreen.SCREEN_MODE, gameMode);
			}

			break;

		case MenuScreen.SCREEN_PRACTICE:

			if (selectedPractice != selectedIndex)
			{
				wrapText(Strings.getString(Strings.SERVE_PRACTICE + selectedIndex), game.screenWidth);
			}


			selectedPractice = selectedIndex;

			if (game.selectPressed)
			{
				startRound();
			}
			else if (game.backPressed)
			{
				requestState(MenuScreen.SCREEN_MODE, gameMode);
			}

			break;

		case MenuScreen.SCREEN_VENUE:
			selectedVenue = selectedIndex;

			// A locked venue ignores select. Open tournament then asks for the number of sets;
			// other modes start at once.
			if (game.selectPressed)
			{
                if (levelUnlocked[selectedVenue])
                {
				if (gameMode == MenuScreen.MODE_OPEN_TOURNAMENT)
				{
					requestState(MenuScreen.SCREEN_SETS, setsIndex);
				}
				else
				{
					startRound();
				}
                }
			}
			else if (game.backPressed)
			{
				requestState(MenuScreen.SCREEN_PLAYER, playerSlot);
			}

			break;

		case MenuScreen.SCREEN_SETS:
			setsIndex = selectedIndex;

			if (game.selectPressed)
			{
				startRound();
			}
			else if (game.backPressed)
			{
				if (gameMode == MenuScreen.MODE_CHAMPIONSHIP)
				{
					requestState(MenuScreen.SCREEN_COUNTRY, selectedLevel);
				}
				else if (gameMode == MenuScreen.MODE_OPEN_TOURNAMENT)
				{
					requestState(MenuScreen.SCREEN_VENUE, selectedVenue);
				}
			}

			break;

		// Select starts the bracket match, up and down scroll the draw, and back leaves it only
		// before the run has begun.
		case MenuScreen.SCREEN_DRAW:

			if (game.selectPressed)
			{
				startRound();
			}
			else if (game.upPressed)
			{
				scrollPage(-1);
			}
			else if (game.downPressed)
			{
				scrollPage(1);
			}
			else if (game.backPressed)
			{

				if (!challengeActive)
				{

					if (gameMode == MenuScreen.MODE_GRAND_SLAM)
					{
						requestState(MenuScreen.SCREEN_PLAYER, playerSlot);
					}
					else
					{
						requestState(MenuScreen.SCREEN_COUNTRY, 0);
					}
				}
			}

			break;

		case MenuScreen.SCREEN_ROUND_RESULT:

			if (game.selectPressed)
			{

				// A win advances the bracket by one round, and in Grand Slam adds that round's
				// prize and bonus points. Example: winning round 1 adds 250 to totalScore and one
				// point to pointsToSpend.
				if (game.match.matchWon)
				{
					applyRoundResults();

					if (gameMode == MenuScreen.MODE_GRAND_SLAM)
					{
						totalScore += roundPrizes[roundIndex];
						roundCleared[roundIndex] = true;
						pointsToSpend += roundBonuses[roundIndex];
					}

					roundIndex++;

					// Rounds 0 to 3 make a level; after the fourth win the title screen follows.
					if (roundIndex != 4)
					{
						buildRoundText();
						requestState(MenuScreen.SCREEN_DRAW, 0);
					}
					else
					{
						requestState(MenuScreen.SCREEN_CHAMPION_RESULTS, 0);
					}                    
                }
                else
                {
					// A loss ends the run. Grand Slam then offers unspent points first, then name
					// entry if the score beats the fifth row, and otherwise returns to the main
					// menu.
					endRun();

					if (gameMode == MenuScreen.MODE_GRAND_SLAM && pointsToSpend > 0)
					{
						statCursor = 0;
						for (int index = 0; index < 4; index++)
						{
							allocatedPoints[index] = 0;
						}
						requestState(MenuScreen.SCREEN_ALLOC, 0);
					}
					else if (gameMode == MenuScreen.MODE_GRAND_SLAM && totalScore > hiscoreScores[4])
					{
						requestState(MenuScreen.SCREEN_NAME_ENTRY, 0);
					}
					else
					{
						requestState(MenuScreen.SCREEN_MAIN, 1);
					}
				}
			}
			break;

		case MenuScreen.SCREEN_CHAMPION_RESULTS:

			if (game.selectPressed)
			{
				// The final standings are built from the finished bracket before the rankings
				// screen opens.
				showRankings();
				requestState(MenuScreen.SCREEN_CHAMP_RANKINGS, 0);
			}

			break;

		case MenuScreen.SCREEN_CHAMP_RANKINGS:

			if (game.upPressed)
			{
				scrollPage(-1);
			}
			else if (game.downPressed)
			{
				scrollPage(1);
			}
			else if (game.selectPressed)
			{
				// After a Grand Slam title, unspent points come first. Then the next level is
				// drawn while levels remain, then name entry for a high score, otherwise the run
				// ends.
				if (gameMode == MenuScreen.MODE_GRAND_SLAM)
				{
					if (pointsToSpend > 0)
					{
						statCursor = 0;
						for (int index = 0; index < 4; index++)
						{
							allocatedPoints[index] = 0;
						}
						requestState(MenuScreen.SCREEN_ALLOC, 0);
					}
					else if (challengeActive && selectedLevel < 3)
					{
						// The next level uses the next venue and a fresh bracket, and roundIndex
						// restarts at 0.
						selectedVenue++;
						selectedLevel++;
						shuffleRankOrder();
						requestState(MenuScreen.SCREEN_DRAW, 0);
					}
					else if (totalScore > hiscoreScores[4])
					{
						requestState(MenuScreen.SCREEN_NAME_ENTRY, 0);
					}
					else
					{
						endRun();
						requestState(MenuScreen.SCREEN_MAIN, 1);
					}
                }
                else
                {
					endRun();
					requestState(MenuScreen.SCREEN_MAIN, 1);
				}
            }
			break;

		// Allocation: left and right pick a stat; select places a point, or commits once all are
		// placed; back refunds this visit's points.
		case MenuScreen.SCREEN_ALLOC:
			game.needsRedraw = true;
			animateValues();
			loadTargetValues(playerSlot);

			if (game.leftPressed)
			{
				statCursor--;
                
				if (statCursor < 0)
				{
					statCursor = 3;
				}

			}
			else if (game.rightPressed)
			{
				statCursor++;
                
				if (statCursor >= 4)
				{
					statCursor = 0;
				}

			}
			else if (game.selectPressed && pointsToSpend > 0)
			{
                
				game.keys[5] = false;

				// A stat holds at most 15 cells counting pending points. Example: a displayed 13
				// with 1 pending allows one more, after which the stat is full.
				if (pointsToSpend > 0 && displayValues[statCursor] + allocatedPoints[statCursor] < 15)
				{
					allocatedPoints[statCursor]++;
					pointsToSpend--;
				}
			}
			else if (game.selectPressed && pointsToSpend <= 0)
			{
				// Committing adds each pending amount to the character's four match stats, in bar
				// order.
				game.match.swingDelays[playerSlot] += allocatedPoints[0];
				game.match.strokeSpeeds[playerSlot] += allocatedPoints[1];
				game.match.hitTimes[playerSlot] += allocatedPoints[2];
				game.match.recoverTimes[playerSlot] += allocatedPoints[3];
				// Committed once: a select during the slide-out must not add them again.
				for (int index = 0; index < 4; index++)
				{
					allocatedPoints[index] = 0;
				}
                
				// After committing, Grand Slam continues like the rankings screen: next level,
				// high-score entry or end of run; other modes return to the main menu.
				if (gameMode == MenuScreen.MODE_GRAND_SLAM)
				{
					if (challengeActive && selectedLevel < 3)
					{
						selectedVenue++;
						selectedLevel++;
						shuffleRankOrder();
						requestState(MenuScreen.SCREEN_DRAW, 0);
					}
					else if (totalScore > hiscoreScores[4])
					{
						requestState(MenuScreen.SCREEN_NAME_ENTRY, 0);
					}
					else
					{
						endRun();
						requestState(MenuScreen.SCREEN_MAIN, 1);
					}
                }
                else
                {
					requestState(MenuScreen.SCREEN_MAIN, 1);
				}
			}
			else if (game.backPressed)
			{
				// Back moves every pending point back to pointsToSpend.
				for (int index = 0; index < 4; index++)
				{
					pointsToSpend += allocatedPoints[index];
					allocatedPoints[index] = 0;
				}
			}
			break;

		// Back and No return to the Exit row; Yes stops the music and quits.
		case MenuScreen.SCREEN_QUIT_CONFIRM:

			if (game.backPressed)
			{
				requestState(MenuScreen.SCREEN_MAIN, 6);
			}
			else if (game.selectPressed)
			{
				if (selectedIndex == 0)
				{
					requestState(MenuScreen.SCREEN_MAIN, 6);
				}
				else
				{
					finishGame();
				}
			}

			break;

		case MenuScreen.SCREEN_EXIT_GAME:

			game.needsRedraw = true;
            exitTimer--;

			if (exitTimer <= 0)
			{
				game.quitRequested = true;
			}

			break;
		}

		// Every press flag is cleared, so a press the current screen ignored does not act on the
		// next frame either.
		if (game.selectPressed)
		{
			game.selectPressed = false;
		}

		if (game.backPressed)
		{
			game.backPressed = false;
		}

		if (game.upPressed)
		{
			game.upPressed = false;
		}

		if (game.downPressed)
		{
			game.downPressed = false;
		}

		if (game.leftPressed)
		{
			game.leftPressed = false;
		}

		if (game.rightPressed)
		{
			game.rightPressed = false;
		}


		// A redraw follows any change of screen, cursor, tick, page or list scroll, or while the
		// menu is not the active game screen or the unlock flash runs.
		if (screen != this.screenState || savedSelected != selectedIndex || tick != game.tickCounter || savedPageScroll != this.pageScroll || savedScroll != this.menuScroll || savedMenuOffset != menuOffset || game.currentScreen != 1 || blinkTimer > 0)
		{
			game.needsRedraw = true;
		}
	}


	/**
	 * Queues a screen change. When both screens use the same overlay slot it applies at once;
	 * otherwise slideState 2 slides the old overlay out, and updateSlide applies the change once
	 * the slide ends. value becomes the new selectedIndex.
	 */
	private void requestState(int state, int value)
	{

		pendingState = state;
		pendingValue = value;


		if (stateImageSlots[screenState] != stateImageSlots[state])
		{
			slideState = 2;
		}
		else
		{
			applyPendingState();
		}
	}

	private void applyPendingState()
	{

		if (pendingState == -1 && pendingValue == -1)
		{
			return;
		}


		// A different overlay puts the logo back past the right edge and starts the slide-in of
		// the new screen.
		if (stateImageSlots[screenState] != stateImageSlots[pendingState])
		{

			imageX[5] = game.screenWidth + (imageWidths[5] >> 1);
			slideState = 1;
		}


		game.needsRedraw = true;
		screenState = pendingState;
		pendingState = -1;

		if (pendingValue != -1)
		{
			selectedIndex = pendingValue;
			pendingValue = -1;
		}


		switch (screenState)
		{

		case MenuScreen.SCREEN_PLAYER:

			// The player list never opens on a locked character: the cursor moves forward,
			// wrapping, to an unlocked one.
			while (!slotUnlocked[selectedIndex])
			{

				selectedIndex++;
                
				if (selectedIndex > 16)
				{
					selectedIndex = 0;
				}
			}


			// The bars restart from zero so they grow to the new character's stats.
			clearDisplayValues();
			break;
		}
	}

	/**
	 * Moves the cursor one step up (backward) or down with wrap, repeating past disabled rows for
	 * at most as many steps as there are rows. Example: settings with vibrate hidden, going up
	 * from row 1 skips row 0 and wraps to row 2.
	 */
	private int nextEnabledItem(int state, int index, boolean backward)
	{
        
		final int itemCount = menuItems[state].length;
		int tries = itemCount;


		do
		{

			if (backward)
			{

				if (index > 0)
				{
					index--;
				}
				else
				{
					index = itemCount - 1;
				}
			}
			else if (index < itemCount - 1)
			{
				index++;
			}
			else
			{
				index = 0;
			}


			if ((menuItems[state][index] & OPT_DISABLED) == 0)
			{
                break;
			}
		}
		while (--tries != 0);


		// When every row is disabled the steps run out and -1 is returned.
		if (tries == 0)
		{
			index = -1;
		}

		return index;
	}

	/**
	 * Draws the visible rows of the current list, centred vertically. Example: two visible rows
	 * with contentHeight 180 start at (180 − 36) / 2 = 72.
	 */
	public void paintMenu(Graphics graphics)
	{

		int count = 0;

		for (int index = 0; index < menuItems[screenState].length; index++)
		{

			if ((menuItems[screenState][index] & OPT_SEPARATOR) == 0)
			{
				count++;
			}
		}

		int y = (game.contentHeight - lineHeight * Math.min(count, visibleRows)) >> 1;

		// Hidden rows are skipped without using a row position or counting as shown.
		for (int shown = 0, item = menuOffset; shown < Math.min(count, visibleRows); item++)
		{

			if ((menuItems[screenState][item] & OPT_SEPARATOR) == 0)
			{
				paintMenuItem(graphics, menuItems[screenState][item], y, selectedIndex == item);
				y += lineHeight;
				shown++;
			}
		}
	}

	public void paintMenuItem(Graphics graphics, int item, int y, boolean selected)
	{

		// Flag bits are removed before the string lookup.
		String label = Strings.getString(item & ~OPT_DISABLED);

		if (selected)
		{
            int inset = 4;
			graphics.setColor(16164864);
			// The highlight bar is inset 4 px at each side, one gap tall, with rounded corners.
			graphics.fillRoundRect(inset, y, game.screenWidth - (inset << 1), game.gap, game.gap, game.gap);
		}

		// Rows carrying OPT_TEXT_BLACK use the other text colour.
		game.drawText(graphics, label, game.centerX, y, Graphics.HCENTER | Graphics.TOP, (item & OPT_TEXT_BLACK) != 0 ? 14500896 : 0, false);

		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * Draws the up and down arrows around the selected label, hidden while bit 2 of the blink
	 * counter is set so they blink.
	 */
	private void paintArrows(Graphics graphics)
	{

		if ((Game.blinkCounter & 4) == 0)
		{
			int x;
			int y;

			x = game.centerX - (arrowWidth >> 1);
			y = arrowTopY;
			Game.setClipRect(graphics, x, y, arrowWidth, arrowHeight);
			graphics.drawImage(arrowsImage, x, y, Graphics.TOP | Graphics.LEFT);

			if (game.screenHeight > 128)
			{
				y += arrowHeight + (game.gap << 1);
			}
			else
			{
				y += arrowHeight + game.gap;
			}
			Game.setClipRect(graphics, x, y, arrowWidth, arrowHeight);
			// Drawing the image one frame higher shows its lower frame through the clip.
			graphics.drawImage(arrowsImage, x, y - arrowHeight, Graphics.TOP | Graphics.LEFT);

			Game.setClipRect(graphics, 0, 0, game.screenWidth, game.screenHeight);
		}
	}

	/**
	 * Draws the selected row's label between the arrows at infoY for screens that show one item at
	 * a time; it does nothing on list-less screens.
	 */
	private void paintSelected(Graphics graphics)
	{

        if (menuItems[screenState][selectedIndex] == -1) 
		{
            return;
        }
		paintArrows(graphics);
        
		game.drawText(graphics, Strings.getString(menuItems[screenState][selectedIndex]), game.centerX, infoY, Graphics.HCENTER | Graphics.TOP, 0, false);
	}

	/**
	 * Splits text into rows no wider than maxWidth minus a 6 px margin, breaking at newlines or at
	 * the first character that would not fit. It resets the scroll and fills at most 90 rows.
	 */
	public void wrapText(String text, int maxWidth)
	{
		int lineCount = 0;

		pageScroll = 0;
		this.pageCount = 0;


		if (text == null || text.length() == 0)
		{
			return;
		}


		// The 90 row buffers are allocated on first use; clearPage drops them again.
		if (pageLines == null)
		{
			pageLines = new StringBuffer[90];
			for (int index = 0; index < 90; index++)
			{
				pageLines[index] = new StringBuffer();
			}
		}


		final int margin = 6;
		int pos = 0;
		char ch;

		do
		{

			StringBuffer line = new StringBuffer();
			do
			{

				ch = text.charAt(pos);

				if (ch == '\n')
				{
					pos++;
					break;
				}


				// Example: with maxWidth 176, a row takes characters while the row plus the next
				// one stays under 170 px wide.
				if (font.stringWidth(line.toString() + ch) >= maxWidth - margin)
				{
					break;
				}

				line.append(ch);
				pos++;
			}
			while (true);


			pageLines[this.pageCount] = line;
			this.pageCount++;
		}
		while ((ch != '\n' || pos + 1 < text.length()) && this.pageCount < 90);
	}

	/**
	 * Moves the page by one row. Up stops at 0. Down stops at pageCount minus visibleRowsSmall
	 * when the page overflows and arrows take space; for example, 12 rows with visibleRows 10 and
	 * visibleRowsSmall 8 stop at 4.
	 */
	public void scrollPage(int direction)
	{

		if (direction < 0)
		{

			if (pageScroll > 0)
			{
				pageScroll--;
			}

		}
		else if (pageCount > visibleRows)
		{
			if (pageScroll < pageCount - visibleRowsSmall)
			{
				pageScroll++;
			}
		}
		else if (pageScroll < pageCount - visibleRows)
		{
			pageScroll++;
		}
	}

	/**
	 * Draws the wrapped rows from firstLine, centred on centerY, and the blinking scroll arrows
	 * when the page overflows.
	 */
	public void paintPage(Graphics graphics, int centerY, int firstLine, int color, boolean highlight)
	{

		if (pageCount == 0 || pageLines == null)
		{
			return;
		}


		int shown = Math.min(visibleRows, pageCount);
		int y = centerY - ((lineHeight * shown) >> 1);


		// An overflowing page moves down by one arrow height and shows fewer rows, leaving room
		// for the arrows.
		if (pageCount > visibleRows)
		{
			y += arrowHeight;
			shown = Math.min(visibleRowsSmall, pageCount);
		}


		if (color != -1)
		{
			graphics.setColor(color);
		}


		// A start row past the end is pulled back to the last row.
		if (firstLine >= pageCount)
		{
			firstLine = pageCount - 1;
		}


		if (pageCount > 0)
		{

			for (int index = 0; index < Math.min(shown, pageCount); index++)
			{
				game.drawText(graphics, pageLines[firstLine].toString(), game.centerX, y, Graphics.HCENTER | Graphics.TOP, 0, highlight);
				y += lineHeight;
				firstLine++;
			}
		}


		if (pageCount > visibleRows)
		{
			if ((Game.blinkCounter & 4) == 0)
			{
                int x = game.centerX - (arrowWidth >> 1);

                // The up arrow shows once the page has scrolled; the down arrow shows while rows
                // remain below.
                if (pageScroll != 0)
                {
					Game.setClipRect(graphics, x, 0, arrowWidth, arrowHeight);
                    graphics.drawImage(arrowsImage, x, 0, Graphics.TOP | Graphics.LEFT);
                }


                if (pageScroll + shown < pageCount)
                {
                    y = game.contentHeight - arrowHeight;
					Game.setClipRect(graphics, x, y, arrowWidth, arrowHeight);
                    graphics.drawImage(arrowsImage, x, y - arrowHeight, Graphics.TOP | Graphics.LEFT);
                }
                
				Game.setClipRect(graphics, 0, 0, game.screenWidth, game.screenHeight);
            }
		}

	}

	/**
	 * Frees the wrapped rows. It does nothing when no rows are held, so the buffers survive an
	 * empty wrap.
	 */
	public void clearPage()
	{

		if (pageCount > 0)
		{


			for (int index = 0; index < 90; index++)
			{

				pageLines[index] = null;
			}


			pageLines = null;
			pageCount = 0;
		}
	}

	/**
	 * Draws the background and overlay, then the current screen. While a slide runs only the
	 * background and blank soft keys appear, and before assets load only the intro screen is
	 * painted.
	 */
	public void paint(Graphics graphics)
	{

		if (!assetsLoaded && screenState != MenuScreen.SCREEN_INTRO )
		{
			return;
		}

		paintBackground(graphics);


		graphics.setColor(0);
		graphics.setFont(game.font);


		if (slideState != 0)
		{
			game.drawSoftKeys(graphics, -1, -1);
			return;
		}

		int y;


		switch (screenState)
		{

			default:
				break;

			case MenuScreen.SCREEN_MAIN:
				paintSelected(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_EXIT);
				break;

			case MenuScreen.SCREEN_MODE:
				paintSelected(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
				break;

			case MenuScreen.SCREEN_NEW_GAME_WARNING:

				// Four WARNING lines start one row above middleY; the gap after the third line is
				// the wide one.
				y = middleY - lineHeight;

				for (int index = 0; index < 4; index++)
				{
					game.drawText(graphics, Strings.getString(Strings.WARNING + index), game.centerX, y, Graphics.HCENTER | Graphics.TOP, 0, false);

                    if (index < 2)
                    {
						y += lineHeight;
                    }
                    else
                    {
						y += wideLineHeight;
					}
                }
				paintSelected(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
				break;

			case MenuScreen.SCREEN_SETTINGS:
				paintMenu(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
				break;

			case MenuScreen.SCREEN_ABOUT:
				// With blinkTimer at 32, UNLOCK shows while bit 1 of the count is clear, so it is
				// on for two frames and off for two, for 32 frames.
				if (blinkTimer > 0)
				{
					blinkTimer--;

					if ((blinkTimer & 2) == 0)
					{
						game.drawText(graphics, Strings.getString(Strings.UNLOCK), game.centerX, game.contentTop, Graphics.HCENTER | Graphics.TOP, -1, false);
					}
				}
				else
				{
					paintPage(graphics, (game.contentHeight >> 1), pageScroll, 0, false);
				}
				game.drawSoftKeys(graphics, -1, Game.SOFTKEY_RIGHT);
				break;

			case MenuScreen.SCREEN_HISCORES:
			{
				// Rows are centred like a page. When the five rows do not fit, they move below the
				// top arrow and fewer are shown.
				int shown = Math.min(visibleRows, 5);
				y = (game.contentHeight - (lineHeight * shown)) >> 1;


				if (5 > visibleRows)
				{
					y += arrowHeight;
					shown = Math.min(visibleRowsSmall, 5);
				}


				for (int row = this.menuScroll; row < this.menuScroll + shown; row++)
				{

					// The row just entered is drawn in a different colour from the others.
					if (row == highlightIndex)
					{
						graphics.setColor(255);
					}
					else
					{
						graphics.setColor(0);
					}

					game.drawText(graphics, hiscoreNames[row], 8, y, Graphics.TOP | Graphics.LEFT, -1, false);
					game.drawText(graphics, Game.formatScore(hiscoreScores[row]), game.screenWidth - 8, y, Graphics.TOP | Graphics.RIGHT, -1, false);
					y += lineHeight;
				}


				if (5 > visibleRows)
				{

					if ((Game.blinkCounter & 4) == 0)
					{
                        int top;
                        int bottom;
                        
						final int x = game.centerX - (arrowWidth >> 1);
						
						if (this.menuScroll != 0)
						{
							top = 0;
							Game.setClipRect(graphics, x, top, arrowWidth, arrowHeight);
							graphics.drawImage(arrowsImage, x, top, Graphics.TOP | Graphics.LEFT);
						}


						final int total = 5;
						if (this.menuScroll + shown < total)
						{
							bottom = game.contentHeight - arrowHeight;
							Game.setClipRect(graphics, x, bottom, arrowWidth, arrowHeight);
							graphics.drawImage(arrowsImage, x, bottom - arrowHeight, Graphics.TOP | Graphics.LEFT);
						}


						Game.setClipRect(graphics, 0, 0, game.screenWidth, game.screenHeight);
					}
				}


				// After a name entry only Continue is offered; otherwise the left key deletes the
				// table.
				if (highlightIndex != -1)
				{
					game.drawSoftKeys(graphics, Game.SOFTKEY_CONTINUE, -1);
				}
                else
                {
					game.drawSoftKeys(graphics, Game.SOFTKEY_DELETE, Game.SOFTKEY_RIGHT);
				}
				break;
			}

			case MenuScreen.SCREEN_DELETE_HISCORES:
                
				y = middleY - lineHeight;
				game.drawText(graphics, Strings.getString(Strings.DELETE_RANKING), game.centerX, y, Graphics.HCENTER | Graphics.TOP, 0, false);
				y += wideLineHeight;
				game.drawText(graphics, Strings.getString(Strings.CONFIRM_QUESTION), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				paintSelected(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
				break;


			case MenuScreen.SCREEN_HELP:
				paintSelected(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
				break;


			case MenuScreen.SCREEN_HELP_RULES:
			case MenuScreen.SCREEN_HELP_KEYS:
				paintPage(graphics, (game.contentHeight >> 1), pageScroll, 0, false);
				game.drawSoftKeys(graphics, -1, Game.SOFTKEY_RIGHT);
				break;


			case MenuScreen.SCREEN_NAME_ENTRY:
			{
				// The prompt sits three rows above contentTop, clamped to the screen top on short
				// displays.
				y = game.contentTop - (lineHeight * 3);


				if (y < 0)
				{
					y = 0;
				}


				graphics.setColor(16776960);
				game.drawText(graphics, Strings.getString(Strings.ENTER_NAME_PROMPT), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				y += lineHeight;
				game.drawText(graphics, Strings.getString(Strings.CURSOR_KEYS_HINT), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);


				// Boxes are one 'W' wide and 1.5 'W' apart, starting two widths left of centre.
				// Example: a width of 10 puts the boxes at centre −20, −5 and +10.
				int charWidth = game.charWidth('W');
				int x = game.centerX - (charWidth << 1);

				int boxY = game.contentTop + 2 + (lineHeight >> 1) + (lineHeight >> 1);

				for (int index = 0; index < 3; index++)
				{

					if (index == nameCharIndex)
					{
						graphics.setColor(255);
						graphics.fillRect(x, boxY, charWidth, game.gap + 1);
					}
                    
					graphics.setColor(0);
					char charAt = enteredName.charAt(index);
					String text = String.valueOf(charAt);
					game.drawText(graphics, text, x + (charWidth >> 1), boxY, Graphics.HCENTER | Graphics.TOP, -1, false);
					x += charWidth + (charWidth >> 1);
				}

				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, -1);
				break;
			}


			case MenuScreen.SCREEN_PLAYER:
				if (slotUnlocked[playerSlot])
				{
					paintStats(graphics, playerSlot);
				}
				else
				{
					game.drawText(graphics, Strings.getString(Strings.LOCK), game.centerX, middleY, Graphics.HCENTER | Graphics.TOP, 0, false);
				}
				paintSelected(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
				break;


			case MenuScreen.SCREEN_COUNTRY:
			case MenuScreen.SCREEN_VENUE:
				y = game.gap;

				if (flagsImage != null)
				{

					// The clip shows one flag of the strip, chosen by shifting the image up by the
					// index times flagHeight.
					Game.setClipRect(graphics, game.centerX - (flagWidth >> 1), y, flagWidth, flagHeight);
					if (this.screenState == MenuScreen.SCREEN_COUNTRY)
					{
						graphics.drawImage(flagsImage, game.centerX - (flagWidth >> 1), y - this.selectedLevel * flagHeight, Graphics.TOP | Graphics.LEFT);
					}
                    else
                    {
						graphics.drawImage(flagsImage, game.centerX - (flagWidth >> 1), y - this.selectedVenue * flagHeight, Graphics.TOP | Graphics.LEFT);
					}
					Game.setClipRect(graphics, 0, 0, game.screenWidth, game.screenHeight);
				}


				// Short screens show only a name: the level name on the country screen, a
				// LOCATION_37 name on the venue screen. Taller screens show the court label with
				// the surface name for either.
				if (game.screenHeight < 150)
				{
					y += game.gap + flagHeight;
					int slot;
					if (this.screenState == MenuScreen.SCREEN_COUNTRY)
					{
						slot = this.selectedLevel;
					}
					else
					{
                        slot = this.selectedVenue;
                    }
                    
					if (!levelUnlocked[slot])
					{
						game.drawText(graphics, Strings.getString(Strings.LOCK), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
					}
                    else if (this.screenState == MenuScreen.SCREEN_COUNTRY)
                    {
						game.drawText(graphics, Strings.getString(Strings.LOCATION_41 + this.selectedLevel), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
					}
                    else
                    {
						game.drawText(graphics, Strings.getString(Strings.LOCATION_37 + selectedVenue), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
					}

				}
                else
                {
					y += game.gap + flagHeight;
					int slot;
					if (this.screenState == MenuScreen.SCREEN_COUNTRY)
					{
						slot = this.selectedLevel;
					}
					else
					{
                        slot = this.selectedVenue;
                    }
                    
					if (!levelUnlocked[slot])
					{
						game.drawText(graphics, Strings.getString(Strings.LOCK), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
					}
                    else
                    {
						game.drawText(graphics, Strings.getString(Strings.COURT_LABEL)
                                + Strings.getString(Strings.CLAY_COURT + this.selectedVenue),
                                      game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
					}
                }
                
				paintSelected(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
				break;


			case MenuScreen.SCREEN_FUN_MATCH:
				// A locked drill shows the lock text instead of its help page.
				y = middleY;

				if (drillUnlocked[selectedDrill])
				{
					paintPage(graphics, y, 0, 0, false);
				}
				else
				{
					game.drawText(graphics, Strings.getString(Strings.LOCK), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				}

				paintSelected(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
				break;


			case MenuScreen.SCREEN_PRACTICE:
				paintPage(graphics, middleY, 0, 0, false);
				paintSelected(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
				break;


			case MenuScreen.SCREEN_QUIT_CONFIRM:
				y = middleY;
				game.drawText(graphics, Strings.getString(Strings.MAIN_MENU), game.centerX, y, Graphics.HCENTER | Graphics.TOP, 0, false);
				y += wideLineHeight;
				game.drawText(graphics, Strings.getString(Strings.CONFIRM_QUESTION), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				paintSelected(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
				break;


			case MenuScreen.SCREEN_EXIT_GAME:
				y = game.contentTop - lineHeight;
				game.drawText(graphics, Strings.getString(Strings.PLEASE_WAIT), game.centerX, y, Graphics.HCENTER | Graphics.TOP, 0, false);
				y += lineHeight<<1;
				game.drawText(graphics, Strings.getString(Strings.SAVING_DATA), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				game.drawSoftKeys(graphics, -1, -1);
				break;


			case MenuScreen.SCREEN_ROUND_RESULT:
			{
				// The score block starts three rows above contentTop: player name, then set
				// history rows 1 and 0, then the rival name, then the winner line.
				y = game.contentTop - (lineHeight * 3);

				game.drawText(graphics, Strings.getString(Strings.LOCATION_1 + this.playerSlot), game.centerX, y, Graphics.HCENTER | Graphics.TOP, 0, false);
				y += lineHeight;

				for (int row = 1; row >= 0; row--)
				{

					// Columns are 2·columnGap apart and centred. Example: three sets put them at
					// centre −2g, centre and centre +2g.
					int totalWidth = (game.match.setsPlayed - 1) * game.columnGap;
					int colX = game.centerX - totalWidth;
					for (int col = 0; col < game.match.setsPlayed; col++)
					{

						game.drawText(graphics, Integer.toString(game.match.history[col][row]), colX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
						colX += game.columnGap << 1;
					}

					y += lineHeight;
				}


				game.drawText(graphics, Strings.getString(Strings.LOCATION_1 + rivalSlot), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				y += lineHeight << 1;

				int shownIndex;

				// The winner line names the player after a win and the rival after a loss.
				if (game.match.matchWon)
				{
					shownIndex = playerSlot;
				}
				else
				{
					shownIndex = rivalSlot;
				}

				game.drawText(graphics, 
                        Strings.getString(Strings.LOCATION_1 + shownIndex) + " " + Strings.getString(Strings.VICTORY),
                                game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				game.drawSoftKeys(graphics, Game.SOFTKEY_CONTINUE, -1);
				break;
			}

			case MenuScreen.SCREEN_DRAW:
				paintPage(graphics, (game.contentHeight >> 1), pageScroll, 0, false);

				// During a run the draw offers no back key.
				if (!challengeActive)
                {
                    game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
                }
                else
                {
                    game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, -1);
                }
				break;

			case MenuScreen.SCREEN_CHAMPION_RESULTS:
				// The flag and six rows are centred on contentTop. When that would start at or
				// above the top, the flag is left out and only the rows are centred.
				y = game.contentTop - ((flagHeight + lineHeight * 6) >> 1);


				if (y > 0)
				{
					int flagX = game.centerX - (flagWidth >> 1);
					if (flagsImage != null)
					{
						Game.setClipRect(graphics, flagX, y, flagWidth, flagHeight);
						graphics.drawImage(flagsImage, flagX, y - (this.selectedLevel * flagHeight), Graphics.TOP | Graphics.LEFT);
					}
					y += flagHeight + lineHeight;
				}
				else
				{
					y = game.contentTop - ((lineHeight * 6) >> 1);
				}

				game.drawText(graphics, Strings.getString(Strings.LOCATION_33 + this.selectedLevel), game.centerX, y, Graphics.HCENTER | Graphics.TOP, 0, false);
				y += lineHeight << 1;
				game.drawText(graphics, Strings.getString(Strings.CONGRATULATIONS), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				y += lineHeight << 1;
				game.drawText(graphics, Strings.getString(Strings.YOU_WIN), game.centerX, y, Graphics.HCENTER | Graphics.TOP, -1, false);
				game.drawSoftKeys(graphics, Game.SOFTKEY_CONTINUE, -1);
				break;


			case MenuScreen.SCREEN_SETS:
				paintMenu(graphics);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, Game.SOFTKEY_RIGHT);
				break;


			case MenuScreen.SCREEN_CHAMP_RANKINGS:
				paintPage(graphics, (game.contentHeight >> 1), pageScroll, 0, false);
				game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, -1);
				break;


			case MenuScreen.SCREEN_ALLOC:
				paintStats(graphics, playerSlot);
				// The points left are shown under the bars; Continue appears once all have been
				// placed.
				game.drawText(graphics, Strings.getString(Strings.SCORE_LABEL) + pointsToSpend, game.centerX, infoY, Graphics.HCENTER | Graphics.TOP, -1, false);


				if (pointsToSpend != 0)
                {
					game.drawSoftKeys(graphics, Game.SOFTKEY_LEFT, -1);
                }
                else
                {
                    game.drawSoftKeys(graphics, Game.SOFTKEY_CONTINUE, -1);
                }
				break;
		}
	}
    
	/**
	 * Restores the five shown rows to the defaults.
	 */
	private void buildHiscoreDefaults()
	{
		for (int index = 0; index < 5; index++)
		{
			hiscoreNames[index] = defaultNames[index];
			hiscoreScores[index] = defaultScores[index];
		}
	}

	/**
	 * Puts the new score into the last row, bubble-sorts the table by score, highest first, moving
	 * names with scores, then highlights and scrolls to the new row. It is called only when the
	 * score beats the fifth row.
	 */
	private void insertHiscore(int score)
	{

		hiscoreScores[4] = score;
		hiscoreNames[4] = enteredName.toString();


		boolean swapped;
		do
		{
			swapped = false;


			for (int index = 0; index < 4; index++)
			{

				if (hiscoreScores[index] < hiscoreScores[index + 1])
				{

					int tempScore = hiscoreScores[index];
					hiscoreScores[index] = hiscoreScores[index + 1];
					hiscoreScores[index + 1] = tempScore;

					String tempName = hiscoreNames[index];
					hiscoreNames[index] = hiscoreNames[index + 1];
					hiscoreNames[index + 1] = tempName;

					swapped = true;
				}
			}
		}
		while (swapped);


		// The search goes up from the bottom and finds the lowest row holding the score. Swaps
		// happen only on a strictly smaller score, so a tie leaves the new entry below the older
		// ones.
		for (highlightIndex = 4; hiscoreScores[highlightIndex] != score; highlightIndex--) {}

		// Scroll shows the new row but stays within range. Example: highlight 4 with
		// visibleRowsSmall 3 on a short screen clamps to 5 − 3 = 2.
		menuScroll = Math.max(0, Math.min(highlightIndex, 5 > visibleRows ? 5 - visibleRowsSmall : 5 - visibleRows));
	}

	/**
	 * Opens the main menu after the splash. With a saved game Resume is enabled and selected;
	 * otherwise it is hidden and New Game is selected. applyPendingState runs directly, which
	 * turns the queued slide-out into a slide-in of the logo.
	 */
	private void returnToMenu()
	{

		if (!game.hasSavedGame)
		{
			menuItems[MenuScreen.SCREEN_MAIN][0] |= OPT_SEPARATOR;
			requestState(MenuScreen.SCREEN_MAIN, 1);
		}
		else
		{
			menuItems[MenuScreen.SCREEN_MAIN][0] &= ~OPT_SEPARATOR;
			requestState(MenuScreen.SCREEN_MAIN, 0);
		}


		applyPendingState();
		game.currentScreen = 1;


		game.openMenu();
	}

	private void clearDisplayValues()
	{
		displayValues[0] = 0;
		displayValues[1] = 0;
		displayValues[2] = 0;
		displayValues[3] = 0;
	}

	/**
	 * Bar targets are the four match stats of the given character, in the order of the bars and of
	 * the allocation.
	 */
	private void loadTargetValues(int index)
	{
		targetValues[0] = game.match.swingDelays[index];
		targetValues[1] = game.match.strokeSpeeds[index];
		targetValues[2] = game.match.hitTimes[index];
		targetValues[3] = game.match.recoverTimes[index];
	}

	/**
	 * Each bar moves one unit per frame toward its target. Example: from 0 to 7 takes seven
	 * frames.
	 */
	private void animateValues()
	{

		for (int index = 0; index < 4; index++)
		{

			if (displayValues[index] < targetValues[index])
			{
				displayValues[index]++;
				game.needsRedraw = true;
			}
			else if (displayValues[index] > targetValues[index])
			{
				displayValues[index]--;
				game.needsRedraw = true;
			}
		}
	}

	/**
	 * Stacks cells upward from bottomY: first the filled cells in the gradient colours, then
	 * pending cells in one colour, at most 15 in all. Example: 6 filled and 2 pending draw 8
	 * cells.
	 */
	private void paintBar(Graphics graphics, int x, int bottomY, int width, int height, int filled, int pending)
	{

		int maxCells = filled + pending;

        final int maxIndex = 15;

		if (maxCells > maxIndex)
		{
			maxCells = maxIndex;
		}


		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);


		int y = bottomY - height;

		for (int cell = 0; cell < maxCells; cell++)
		{

			if (cell >= filled)
			{
				graphics.setColor(255);
			}
			else
			{
				graphics.setColor(barColors[cell]);
			}


			graphics.fillRect(x, y, width, height);
			graphics.setColor(0);
			graphics.drawRect(x, y, width, height);


			y -= height;
		}

	}

	/**
	 * Draws four bars, each a fifth of the screen wide, starting half a bar in, with labels
	 * underneath. Example: width 176 gives bars 35 wide at x 17, 52, 87 and 122; barBottom 96 with
	 * gap 16 gives cells (96 − 16) / 15 = 5 px tall.
	 */
	private void paintStats(Graphics graphics, int slot)
	{

		int barWidth = game.screenWidth / 5;
		int x = barWidth >> 1;

		int barBottom = arrowTopY - (game.gap << 1);
		int labelY = barBottom + (game.gap >> 1);
        
        final int maxIndex = 15;

		int cellHeight = (barBottom - game.gap) / maxIndex;


		for (int index = 0; index < 4; index++)
		{

			// Outside the allocation screen, pending points are zeroed as the bars are drawn.
			if(this.screenState != MenuScreen.SCREEN_ALLOC)
			{
				allocatedPoints[index] = 0;
			}

			paintBar(graphics, x, barBottom, barWidth, cellHeight, displayValues[index], allocatedPoints[index]);


			if (this.screenState == MenuScreen.SCREEN_ALLOC && statCursor == index)
			{

				// The selected stat's label is hidden while Game.blinkCounter bit 1 is set.
				if (statCursor == index && (Game.blinkCounter & 2) == 0)
				{
					game.drawText(graphics, Strings.getString(Strings.POWER + index), x + (barWidth >> 1), labelY, Graphics.HCENTER | Graphics.TOP, 0, false);
				}

			}
            else
            {
                game.drawText(graphics, Strings.getString(Strings.POWER + index), x + (barWidth >> 1), labelY, Graphics.HCENTER | Graphics.TOP, 0, false);
			}


			x += barWidth;
		}

	}

	/**
	 * Advances the slide one frame. State 1 moves the current overlay toward its resting place,
	 * and state 2 moves it out, then applies the pending screen. Slot 5 and slot 4 also move the
	 * court image and end when the court arrives.
	 */
	private void updateSlide()
	{

		// The intro screen skips slides and applies any pending change at once.
		if (screenState == MenuScreen.SCREEN_INTRO && slideState != 0)
		{
			slideState = 0;
			applyPendingState();
			return;
		}

		boolean done = false;
		int slot;

		switch (slideState)
		{

		case 1:
			game.needsRedraw = true;
			slot = stateImageSlots[screenState];

			slideIn:
			{
				if (slot != -1 && images[slot] != null)
				{
					switch (slot)
					{

					// Example: the racquet starts at screenWidth plus half its width and moves 20
					// px per frame until it passes centerX, where it is clamped.
					case 1:
						imageX[1] -= 20;
						if (imageX[1] < game.centerX)
						{
							imageX[1] = game.centerX;
							done = true;
						}
						break slideIn;

					case 2:
						imageX[2] += 20;
						if (imageX[2] > imageWidths[2] >> 1)
						{
							imageX[2] = imageWidths[2] >> 1;
							done = true;
						}
						break slideIn;

					case 3:
						imageX[3] -= 20;
						imageY[3] += 20;
						if (imageX[3] < game.screenWidth - (imageWidths[3] >> 1))
						{
							imageX[3] = game.screenWidth - (imageWidths[3] >> 1);
							imageY[3] = imageWidths[3] >> 1;
							done = true;
						}
						break slideIn;

					case 4:
						break;

					// The logo moves 16 px per frame and is clamped at centre; the court block
					// below then decides when the slide ends.
					case 5:
						imageX[5] -= 16;
						if (imageX[5] < game.centerX)
						{
							imageX[5] = game.centerX;
						}
						break;

					default:
						break slideIn;
					}


					// the court image rises together with the logo
					if (images[4] != null)
					{
						// Example: height 208 and a court 100 tall give a resting centre of 26 +
						// 50 = 76.
						int courtY = (game.screenHeight >> 3) + (imageHeights[4] >> 1);
						imageY[4] -= 16;
						if (imageY[4] < courtY)
						{
							imageY[4] = courtY;
							done = true;
						}
					}
					else if (imageX[5] == game.centerX)
					{
						done = true;
					}
				}
				else
				{
					done = true;
				}
			}

			// Slide-in ends without changing the screen.
			if (done)
			{
				slideState = 0;
			}
			break;

		case 2:
			game.needsRedraw = true;
			slot = stateImageSlots[screenState];

			slideOut:
			{
				if (slot != -1 && images[slot] != null)
				{
					switch (slot)
					{

					case 1:
						imageX[1] += 20;
						if (imageX[1] > game.screenWidth + (imageWidths[1] >> 1))
						{
							imageX[1] = game.screenWidth + (imageWidths[1] >> 1);
							done = true;
						}
						break slideOut;

					case 2:
						imageX[2] -= 20;
						if (imageX[2] < -(imageWidths[2] >> 1))
						{
							imageX[2] = -(imageWidths[2] >> 1);
							done = true;
						}
						break slideOut;

					case 3:
						imageX[3] += 20;
						imageY[3] -= 20;
						if (imageX[3] > game.screenWidth + (imageWidths[3] >> 1))
						{
							imageX[3] = game.screenWidth + (imageWidths[3] >> 1);
							imageY[3] = -(imageWidths[3] >> 1);
							done = true;
						}
						break slideOut;

					case 4:
						break;

					case 5:
						imageX[5] -= 20;
						if (imageX[5] < -(imageWidths[5] >> 1))
						{
							imageX[5] = -(imageWidths[5] >> 1);
						}
						break;

					default:
						break slideOut;
					}


					if (images[4] != null)
					{
						// The court leaves below the screen at 20 px per frame.
						int courtY = game.screenHeight + (imageWidths[4] >> 1);
						imageY[4] += 20;
						if (imageY[4] > courtY)
						{
							imageY[4] = courtY;
							done = true;
						}
					}
					else if (imageX[5] == -(imageWidths[5] >> 1))
					{
						done = true;
					}
				}
				else
				{
					done = true;
				}
			}

			// Only when the slide-out ends is the pending screen applied, which may start the next
			// slide-in.
			if (done)
			{
				slideState = 0;
				applyPendingState();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Fills the background, then draws the current screen's overlay at its animated position.
	 */
	private void paintBackground(Graphics graphics)
	{

		graphics.setClip(0, 0, game.screenWidth, game.screenHeight);


		if (this.screenState == MenuScreen.SCREEN_INTRO)
		{

			graphics.setColor(80);
			graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
		}
		else if (images[0] != null)
		{

			// A background shorter than the screen gets equal bars at top and bottom. Example: a
			// 208 px screen and 180 px image get 14 px bars.
			if (imageHeights[0] < game.screenHeight)
			{

				int bar = (game.screenHeight - imageHeights[0]) >> 1;
				graphics.setColor(15658734);
				graphics.fillRect(0, 0, game.screenWidth, bar);
				graphics.fillRect(0, game.screenHeight - bar, game.screenWidth, bar);
			}

			graphics.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		}
        else
        {
			graphics.setColor(15658734);
			graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
		}


		if (stateImageSlots[screenState] != -1)
		{

			int slot = stateImageSlots[screenState];

			if (slot != -1)
			{

				// state-specific image overlay
				if (slot == 5 && images[4] != null)
				{
					// On logo screens the court is drawn first, so it sits under the logo.
					graphics.drawImage(images[4], imageX[4], imageY[4], Graphics.HCENTER | Graphics.VCENTER);
				}

				if (images[slot] != null)
				{
					graphics.drawImage(images[slot], imageX[slot], imageY[slot], Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}        
	}

	/**
	 * Resets any run, picks the rival for the chosen mode and hands all choices to the match. The
	 * menu images are released before the match loads its own.
	 */
	public void startRound()
	{

		challengeActive = false;
		game.match.difficulty = 0;

		switch (gameMode)
		{

			default:
				break;
            
			case MODE_GRAND_SLAM:

				challengeActive = true;
				game.match.difficulty = 2;
				// The player sits at the even position of the current round's pair, so the entry
				// after the player's latest bracket position is this round's opponent.
				rivalSlot = rankOrder[findRankIndex(playerSlot) + 1];
				break;
                

			case MODE_CHAMPIONSHIP:

				challengeActive = true;
				game.match.difficulty = 2;
				rivalSlot = rankOrder[findRankIndex(playerSlot) + 1];
                break;                

			case MODE_OPEN_TOURNAMENT:

				// setsIndex is the SCREEN_SETS row 0..2, used as difficulty.
				game.match.difficulty = setsIndex;

				// Open tournament draws any other character, locked or not.
				do
				{
                    
					rivalSlot = Game.randomInt(16);
				}
				while (rivalSlot == playerSlot);
                break;                

			case MODE_QUICK_MATCH:

				// Quick match draws an unlocked venue, an unlocked player and a distinct unlocked
				// rival.
				do
				{
                    
					selectedVenue = Game.randomInt(4);
				}
				while (!levelUnlocked[selectedVenue]);

				do
				{
                    
					playerSlot = Game.randomInt(16);
				}
				while (!slotUnlocked[playerSlot]);

				do
				{
                    
					rivalSlot = Game.randomInt(16);
				}
				while (rivalSlot == playerSlot || !slotUnlocked[rivalSlot]);

				break;
		}

		game.match.gameMode = gameMode;
		game.match.selectedLevel = selectedLevel;
		game.match.surfaceIndex = selectedVenue;
		game.match.drill = selectedDrill;
		game.match.practice = selectedPractice;

		// Entry 0 is the rival and entry 1 is the player.
		game.match.charIndex[0] = rivalSlot;
		game.match.charIndex[1] = playerSlot;

		// The game screen switches before the menu releases its images and the match loads its
		// own.
		game.openScreen(0);
		releaseAssets();
		game.match.loadImages();
	}


	/**
	 * Builds a fresh bracket: clears all 31 entries, places characters 0 to 15 in random order in
	 * the first round, moves the player into the first match as the first entry, resets roundIndex
	 * and wraps the draw text.
	 */
	private void shuffleRankOrder()
	{

		roundIndex = 0;

		for (int index = 0; index < 31; index++)
		{
			rankOrder[index] = -1;
		}

		for (int index = 0; index < 16; index++)
		{

			// Each character takes a random free place, probing forward with wrap from a taken
			// one, so entries 0 to 15 form a permutation.
			int slot = Game.randomInt(16);

			while (rankOrder[slot] != -1)
			{

				slot++;
				if (slot >= 16)
				{
					slot = 0;
				}                
			}
			rankOrder[slot] = index;
		}


		int found = 0;

		for (int index = 0; index < 16; index++)
		{

			if (rankOrder[index] == playerSlot)
			{
				found = index;
			}
		}


		// The player's pair swaps with pair 0, then the two entries swap if the player was second.
		// Example: player at 5 means pair 4–5 swaps with 0–1, leaving the player at 1, then 0 and
		// 1 swap.
		if (found > 0)
		{
			int pairStart = found & 0xFE;

			if (pairStart >= 2)
			{


				int tempA = rankOrder[pairStart];
				rankOrder[pairStart] = rankOrder[0];
				rankOrder[0] = tempA;


				int tempB = rankOrder[pairStart + 1];
				rankOrder[pairStart + 1] = rankOrder[1];
				rankOrder[1] = tempB;
			}


			if (pairStart != found)
			{

				int temp = rankOrder[1];
				rankOrder[1] = rankOrder[0];
				rankOrder[0] = temp;
			}
		}


		buildRoundText();
	}

	/**
	 * Builds the draw text for the current round: an optional Grand Slam title, the level and
	 * round names, then each pair as three lines with a blank line between pairs. Example: round 0
	 * lists eight pairs from entries 0 to 15.
	 */
	private void buildRoundText()
	{

		int start = roundStarts[roundIndex];
		int count = roundSizes[roundIndex];

		StringBuffer buffer = new StringBuffer();

		if (gameMode == MODE_GRAND_SLAM)
		{
			buffer.append(Strings.getString(Strings.GRAND_SLAM) + "\n");
		}

		buffer.append(Strings.getString(Strings.LOCATION_33 + selectedLevel) + "\n");
		buffer.append(Strings.getString(Strings.FIRST_ROUND + roundIndex) + "\n\n");

		for (int index = start; index < start + count; index += 2)
		{
			buffer.append(Strings.getString(Strings.LOCATION_1 + rankOrder[index]) + "\n");
			buffer.append(Strings.getString(Strings.PAIR_SEPARATOR) + "\n");
			buffer.append(Strings.getString(Strings.LOCATION_1 + rankOrder[index + 1]) + "\n");

			if (index + 2 < start + count)
			{
				buffer.append("\n");
			}
		}

		wrapText(buffer.toString(), game.screenWidth);
	}

	/**
	 * Returns the latest bracket position of a character by searching from the final down, or 0
	 * when absent.
	 */
	private int findRankIndex(int id)
	{
        
		for (int index = 30; index >= 0; index--)
		{

			if (rankOrder[index] == id)
			{
				return index;
			}
		}

		return 0;
	}

	/**
	 * Fills the next round's block with one winner per pair. The player's pair always goes to the
	 * player, since this runs only after a win. Other pairs are decided by scoreOf, and a tie goes
	 * to the second entry.
	 */
	private void applyRoundResults()
	{

		int start = roundStarts[roundIndex];
		int next = roundStarts[roundIndex + 1];
		int count = roundSizes[roundIndex];

		for (int index = start; index < start + count; index += 2)
		{

			int winner;

			if (playerSlot == rankOrder[index] || playerSlot == rankOrder[index + 1])
			{
				winner = playerSlot;
			}
			else if (scoreOf(rankOrder[index]) > scoreOf(rankOrder[index + 1]))
			{
				winner = rankOrder[index];
			}
			else
			{
				winner = rankOrder[index + 1];
			}

			rankOrder[next] = winner;
			next++;
		}

	}

	/**
	 * Weighted stat sum with four Game.randomInt(5) terms added. swingDelays and strokeSpeeds
	 * count twice, hitTimes once and recoverTimes four times.
	 */
	private int scoreOf(int player)
	{

		return (game.match.swingDelays[player] << 1) 
                + Game.randomInt(5)
                + ((game.match.strokeSpeeds[player] << 1) + Game.randomInt(5))
                + (game.match.hitTimes[player] + Game.randomInt(5))
                + ((game.match.recoverTimes[player] << 2) + Game.randomInt(5));
	}

	/**
	 * Lists all 16 characters by how far they got, reading the bracket from the champion at 30
	 * back to 0 and keeping each id the first time it appears. Unfilled -1 entries match the -1
	 * start values of seen and are skipped.
	 */
	private void showRankings()
	{

		int[] seen = new int[16];

		for (int index = 0; index < 16; index++)
		{
			seen[index] = -1;
		}

		int seenCount = 0;

		for (int index = 30; index >= 0; index--)
		{

			boolean isSeen = false;

			for (int j = 0; j < 16; j++)
			{

				if (rankOrder[index] == seen[j])
				{
					isSeen = true;
				}
			}


			if (!isSeen)
			{
				seen[seenCount] = rankOrder[index];
				seenCount++;
			}
		}

		StringBuffer buffer = new StringBuffer();

		buffer.append(Strings.getString(Strings.WORLD_RANKING) + "\n\n");

		for (int index = 0; index < 16; index++)
		{
			buffer.append((index + 1) + "  " + Strings.getString(Strings.LOCATION_1 + seen[index]) + "\n");
		}

		wrapText(buffer.toString(), game.screenWidth);
	}

	public void unlockNextLevel()
	{
		// Runs before the result screen advances roundIndex, so 3 means the final was won. Levels
		// 0..2 unlock the next level and drill. Winning level 3 unlocks every player.
		if (gameMode == MODE_GRAND_SLAM && game.match.matchWon&& roundIndex == 3)
        {
                
			int next = selectedLevel + 1;
                
			if (selectedLevel < 3)
			{
				levelUnlocked[selectedLevel + 1] = true;

				// Drills number three, so wins at levels 0 and 1 open drills 1 and 2, while levels
				// 2 and 3 open none.
				if (next < drillUnlocked.length)
				{
					drillUnlocked[next] = true;
				}
			}
			else
			{        
				for (int index = 0; index < slotUnlocked.length; index++)
				{
					slotUnlocked[index] = true;
				}

				if (next < drillUnlocked.length)
				{
					drillUnlocked[next] = true;
				}
            }
		}
	}

	/**
	 * Writes the toggles, challengeActive and match data with the third argument true into store
	 * "Settings". The store is deleted first, so the data is normally added as record 1; if the
	 * delete fails, record 1 is overwritten. Any failure is ignored, and the store is always
	 * closed.
	 */
	public void saveSettings()
	{


		RecordStore store = null;

		try
		{
			RecordStore.deleteRecordStore("Settings");
		}
		catch (Exception _e) {}

		try
		{
			store = RecordStore.openRecordStore("Settings", true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);

            output.writeBoolean(game.hasSavedGame);
            output.writeBoolean(game.soundOn);
            output.writeBoolean(game.vibrateOn);
            output.writeBoolean(helpOn);
            output.writeBoolean(challengeActive);
			game.match.serialize(null, output, true);

			output.close();
			output = null;
            
            byte[] data = bytes.toByteArray();

			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
		}
		catch (Exception _e) {}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception _e) {}
			}
		}
	}

	/**
	 * Reads record 1 of "Settings" in the order saveSettings writes it. On any failure the
	 * saved-game flag clears, sound follows device support and vibrate turns off, while helpOn and
	 * challengeActive keep their values. The menu labels are then synced with the result.
	 */
	public void loadSettings()
	{


		RecordStore store = null;

		try
		{
			store = RecordStore.openRecordStore("Settings", false);

			byte[] record = store.getRecord(1);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
            game.hasSavedGame = input.readBoolean();
			game.soundOn = input.readBoolean();
			game.vibrateOn = input.readBoolean();
            helpOn = input.readBoolean();
            challengeActive = input.readBoolean();
			game.match.serialize(input, null, true);
			input.close();
            input = null;
		}
		catch (Exception _e)
		{
			game.hasSavedGame = false;
            
			if (game.sound.isSupported())
			{
				game.soundOn = true;
			}
            else
            {
				game.soundOn = false;
			}
			game.vibrateOn = false;
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception _e) {}
			}
		}

		// Sound labels are set only where sound rows are offered.
		if(game.sound.isSupported())
        {
            menuItems[MenuScreen.SCREEN_SETTINGS][1] = game.soundOn ? Strings.SOUND_ON : Strings.SOUND_OFF;
            menuItems[MenuScreen.SCREEN_MATCH_OPTIONS][2] = game.soundOn ? Strings.SOUND_ON : Strings.SOUND_OFF;
        }
		menuItems[MenuScreen.SCREEN_SETTINGS][2] = helpOn ? Strings.HELP_ON : Strings.HELP_OFF;
		menuItems[MenuScreen.SCREEN_MATCH_OPTIONS][3] = helpOn ? Strings.HELP_ON : Strings.HELP_OFF;
	}

	/**
	 * Writes five name and score pairs as UTF and int into record 1 of a recreated "Hiscores"
	 * store; failures are ignored.
	 */
	public void saveHiscores()
	{
		RecordStore store = null;

		try
		{
			RecordStore.deleteRecordStore("Hiscores");
		}
		catch (Exception _e) {}

		try
		{
			store = RecordStore.openRecordStore("Hiscores", true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);

			try
			{
				for (int index = 0; index < 5; index++)
				{
					output.writeUTF(hiscoreNames[index]);
					output.writeInt(hiscoreScores[index]);
				}
			}
			catch (IOException _e) {}


			output.close();
			output = null;
			byte[] data = bytes.toByteArray();

			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
		}
		catch (Exception _e) {}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception _e) {}
			}
		}
	}

	/**
	 * Reads the five pairs back in the same order. On failure the table keeps its current rows,
	 * though pairs read before the failure keep their new values.
	 */
	public void loadHiscores()
	{

		RecordStore store = null;

		try
		{
			store = RecordStore.openRecordStore("Hiscores", false);
			byte[] record = store.getRecord(1);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));


			for (int index = 0; index < 5; index++)
			{
				hiscoreNames[index] = input.readUTF();
				hiscoreScores[index] = input.readInt();
			}

			input.close();
			input = null;
		}
		catch (Exception _e) {}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception _e) {}
			}
		}
	}

	/**
	 * Writes menu choices, unlock tables, stakes, bracket, score, round flags, points and pending
	 * allocation, then the match data with the third argument false, into record 1 of a recreated
	 * "SaveGame" store. loadGame must read every field in this exact order.
	 */
	public void saveGame()
	{

		RecordStore store = null;

		try
		{
			RecordStore.deleteRecordStore("SaveGame");
		}
		catch (Exception _e) {}

		try
		{
			store = RecordStore.openRecordStore("SaveGame", true);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);


			output.writeInt(selectedIndex);

			output.writeInt(gameMode);
			output.writeInt(selectedLevel);
			output.writeInt(selectedVenue);
			output.writeInt(selectedDrill);
			output.writeInt(selectedPractice);
			output.writeInt(playerSlot);
			output.writeInt(rivalSlot);
			output.writeInt(setsIndex);

            
			for (int index = 0; index < slotUnlocked.length; index++)
			{
				output.writeBoolean(slotUnlocked[index]);
			}

			for (int index = 0; index < levelUnlocked.length; index++)
			{
				output.writeBoolean(levelUnlocked[index]);
			}

			for (int index = 0; index < drillUnlocked.length; index++)
			{
				output.writeBoolean(drillUnlocked[index]);
			}

			for (int index = 0; index < stakes.length; index++)
			{
				output.writeInt(stakes[index]);
			}

			output.writeInt(pointsToSpend);
			output.writeInt(roundIndex);

			for (int index = 0; index < rankOrder.length; index++)
			{
				output.writeInt(rankOrder[index]);
			}

			output.writeInt(totalScore);

			for (int index = 0; index < roundCleared.length; index++)
			{
				output.writeBoolean(roundCleared[index]);
			}

			output.writeInt(pointsToSpend);
            
			for (int index = 0; index < allocatedPoints.length; index++)
			{
				output.writeInt(allocatedPoints[index]);
			}


			game.match.serialize(null, output, false);

			output.close();
			output = null;
			byte[] data = bytes.toByteArray();

			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
		}
		catch (Exception _e) {}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception _e) {}
			}
		}
	}

	/**
	 * Reads record 1 of "SaveGame" in exactly the order saveGame writes it, including
	 * pointsToSpend at both of its positions. Any failure clears hasSavedGame, and fields read
	 * before the failure keep their new values.
	 */
	public void loadGame()
	{

		RecordStore store = null;

		try
		{
			store = RecordStore.openRecordStore("SaveGame", false);
			DataInputStream input = null;
			int attempts = 8;
            
            System.gc();
			byte[] record = store.getRecord(1);
            
			do
			{                                    
				input = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
                
				if (input == null)
				{
					attempts--;
					if (attempts > 0)
					{
						continue;
					}
				}
   
				break;
			}
			while (true);

			if(input==null)
			{
					game.hasSavedGame = false;
			}
                        
			if (input == null)
			{
				return;
			}
            
			selectedIndex = input.readInt();
			gameMode = input.readInt();
			selectedLevel = input.readInt();
			selectedVenue = input.readInt();
			selectedDrill = input.readInt();
			selectedPractice = input.readInt();
			playerSlot = input.readInt();
			rivalSlot = input.readInt();
			setsIndex = input.readInt();

			for (int index = 0; index < slotUnlocked.length; index++)
			{
				slotUnlocked[index] = input.readBoolean();
			}

			for (int index = 0; index < levelUnlocked.length; index++)
			{
				levelUnlocked[index] = input.readBoolean();
			}

			for (int index = 0; index < drillUnlocked.length; index++)
			{
				drillUnlocked[index] = input.readBoolean();
			}

			for (int index = 0; index < stakes.length; index++)
			{
				stakes[index] = input.readInt();
			}

			pointsToSpend = input.readInt();
			roundIndex = input.readInt();

			for (int index = 0; index < rankOrder.length; index++)
			{
				rankOrder[index] = input.readInt();
			}

			totalScore = input.readInt();

			for (int index = 0; index < roundCleared.length; index++)
			{
				roundCleared[index] = input.readBoolean();
			}

			pointsToSpend = input.readInt();

			for (int index = 0; index < allocatedPoints.length; index++)
			{
				allocatedPoints[index] = input.readInt();
			}

			game.match.serialize(input, null, false);
            input.close();
            input = null;
		}
		catch (Exception _e)
		{
			game.hasSavedGame = false;
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception _e) {}
			}
		}
	}

}
