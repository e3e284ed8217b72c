/*
 * Runs the on-court part of a tennis game: the per-update logic for players, ball and score, and
 * all the drawing for full matches, practice and fun-match drills. updateMatch steps a phase
 * machine. During play it calls updatePlayer or updatePlayerServe for each slot, then updateBall
 * and updateTimers. hitBall, playerHit, awardPoint and endPoint change rally and score state, and
 * startGame and startRally set up what comes next. Slots 0 and 1 index every per-player array,
 * while topSide and bottomSide say which slot plays at which end of the court. paint draws back to
 * front by ball depth through projectToScreen, which returns its result in the shared screenX and
 * screenY fields; loadImages must run before any sprite appears, and serialize saves and restores
 * the state in one fixed field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//This class handles the actual gameplay.  None of the menu stuff.
public class MatchScreen
{
	/**
	 * Shared game object: screen size, unit, midY, frameTime in milliseconds, key flags, sound and
	 * the menu this screen hands control back to.
	 */
	private final Game game;

	/**
	 * While true, updateMatch only updates the menu screen, and paint adds the pause panel and
	 * menu on top of the frozen court.
	 */
	public boolean paused = false;
	/**
	 * Set by begin so that phase 1 only runs timers until the READY and START messages have
	 * expired; updateTimers clears it.
	 */
	private boolean showingMessage = false;
	/**
	 * Set only when a non-CPU slot wins the whole match; endPoint uses a local of the same name
	 * that is true for any winner.
	 */
	public boolean matchWon = false;

	/**
	 * Horizontal screen origin that projectToScreen offsets from; copied from the game in the
	 * constructor.
	 */
	private int centerX;
	/**
	 * Vertical term used by projectToScreen. loadImages shifts it by half the spare screen height:
	 * with a 220-pixel screen and a 208-pixel court, -19 + (12 >> 1) = -13.
	 */
	private int baseY;
	/**
	 * Output of projectToScreen. Every call overwrites both values, so callers read them
	 * immediately after the call and before any other projection.
	 */
	private int screenX, screenY;

	/**
	 * Power bar position, written by paintPlayerTop or paintPlayerBottom for the serving slot.
	 * paint resets barY to -1 each frame, so the bar is drawn only after a serving sprite has
	 * placed it.
	 */
	private int barX, barY;

	/**
	 * Frame stepping mode per animation index, read by setPlayerAnim and advanceFrame: 2 bounces
	 * back and forth, 1 runs backward and wraps to the last frame, 0 runs forward and wraps to
	 * frame 0.
	 */
	private static final int[] stepModes =
	{ 2, 0, 0, 0, 0, 0, 0, 0, 1, 0, 2, 0 };
	/**
	 * Serve court code. The top side serves from 1 or 2 and the bottom from 3 or 4. startRally swaps
	 * 1<->2 and 3<->4 between points, and awardPoint mirrors 1<->4 and 2<->3 when the tiebreak
	 * serve changes.
	 */
	private int serveSide = 1;
	/**
	 * 0 waits out serveDelay before play, 1 is live play, 2 holds for rallyTimer after a game is
	 * scored and then starts the next one, 3 holds after the match or drill ends and then calls
	 * onRoundEnd.
	 */
	public int phase = 0;
	/**
	 * Compared with MenuScreen constants; values below MODE_FUN_MATCH are full matches with
	 * scoring, and the rest use the feeding machine and drill or practice rules.
	 */
	public int gameMode = 0;
	public int selectedLevel = 0;

	public int surfaceIndex = 0;

	/**
	 * Fun-match drill number, which also indexes game.menu.stakes. 0 scores bounces near a target
	 * marker with a limited ball count, 1 runs against matchTimer, and 2 ends the drill on the
	 * first shot that does not match the hint.
	 */
	public int drill = 0;
	/**
	 * Practice variant. 0 plays serves between the two live players without the machine; 2 has the
	 * machine feed from lastX toward random x positions.
	 */
	public int practice = 0;

	/**
	 * Per-character stat tables, indexed by charIndex (16 entries each). In playerHit a higher
	 * swingDelays value trades lift for pace: value 7 gives a swing-button shot speed of 145 + 14
	 * = 159 and velY of 240 - 21 = 219.
	 */
	public short[] swingDelays =
	{ 7, 9, 9, 11, 7, 5, 9, 11, 9, 9, 5, 3, 9, 7, 7, 7 };
	/**
	 * strokeSpeeds sets running step d = 96 + value * 4 and the cooldown after a hit, (16 - value)
	 * << 6 for the hitter. Value 11 gives a step of 140 and a base cooldown of 320 ms.
	 */
	public short[] strokeSpeeds =
	{ 11, 9, 7, 5, 11, 9, 9, 5, 7, 7, 7, 9, 5, 3, 7, 5 };
	/**
	 * hitTimes drives CPU serve power, 60 + value * 2 + randomInt(10), and the serve scatter
	 * limit, 4 - (value >> 2). Value 9 gives a base power of 78 and a scatter of 2.
	 */
	public short[] hitTimes =
	{ 9, 7, 11, 7, 5, 5, 7, 9, 9, 9, 7, 5, 7, 5, 7, 5 };
	/**
	 * Saved and restored by serialize together with the other three stat tables, four shorts per
	 * character.
	 */
	public short[] recoverTimes =
	{ 11, 9, 7, 7, 7, 9, 9, 7, 7, 5, 7, 7, 5, 3, 5, 3 };
	/**
	 * Guards loadImages and unloadImages, so a second call in the same state returns without doing
	 * anything.
	 */
	private boolean assetsLoaded = false;
	public Image netImage;
	/**
	 * Screen y of the net image's bottom edge: the projected court origin plus a third of the
	 * image height.
	 */
	private int netY;

	public Image courtImage;
	/**
	 * 208 once the court image has loaded, 0 if it failed. paint fills black bands whenever this
	 * is smaller than the screen height.
	 */
	public int courtHeight;

	/**
	 * Indexed by surfaceIndex to build the court image path. The same index picks the fill colour
	 * in paint and the rebound rule in updateBall.
	 */
	private static final String[] surfaceNames =
	{ "Clay", "Blue", "Grass", "Synth" };

	public Image scoreboardImage; //panel behind the score text

	public Image playerTopImage, playerTopImage2;
	public Image playerBottomImage, playerBottomImage2;

	private Image helpIcons; //where on the court we should hit to make a shot - icons
	/**
	 * HelpIcons.png holds four icons side by side, so each is a quarter of the image width;
	 * hintShot picks the column, and the drill-0 marker uses column 3.
	 */
	private int helpIconW, helpIconH;
	private Image barImage;
	private int barW, barH;
	private int hitPower = 0; //power bar

	private Image umpireImage;
	private int umpireW, umpireH;
	private int umpireX, umpireY;
	private Image ballboyImage;
	private int ballboyW, ballboyH;
	private int ballboyX, ballboyY;

	private Image machineImage;
	private int machineW, machineH;

	public Image ballImage;
	private int ballW, ballH;

	/**
	 * HUD copies of the score, filled by saveScores.
	 */
	private int[] shownPoints =
	{ 0, 0 };
	private int[] shownGames =
	{ 0, 0 };
	private int[] shownSets =
	{ 0, 0 };

	/**
	 * queueMessage accepts a new message only when its priority is at least this value. Clearing
	 * sets it to -1, so any message is accepted after that.
	 */
	private int msgPriority = 0;
	/**
	 * String ids for the message box and its optional second line; -1 means nothing is shown.
	 */
	private int msgId = -1;
	private int msgId2 = -1;
	/**
	 * msgY is the box top; msgTimer counts down in milliseconds in updateTimers.
	 */
	private int msgY = 0;
	private int msgTimer = 0;
	/**
	 * Shot the hint icon suggests, matched against shotType (1 swing, 2 slice, 0 drop); -1 shows
	 * none. hintTimer is its remaining display time in milliseconds.
	 */
	private int hintShot = 0;
	private int hintTimer = 0;

	/**
	 * Panel slide control: 1 moves panelOffset toward -panelHeight, where paintHud stops drawing
	 * the panel, and 0 moves it back to 0, fully visible. The offset changes by 3 pixels per
	 * update.
	 */
	private int panelShown = 0;
	private int panelOffset = 0;
	private int panelHeight;

	/**
	 * serveDelay is the phase 0 wait in milliseconds; rallyTimer is the wait in phases 2 and 3;
	 * countdown is how many celebration loops remain.
	 */
	private int serveDelay = 0;
	private int rallyTimer = 0;
	private int countdown = 0;
	/**
	 * Index into setsToWin, so 0, 1 and 2 need 1, 2 and 3 sets.
	 */
	public int difficulty = 0;
	public int setsPlayed = 0;
	private static final int[] setsToWin =
	{ 1, 2, 3 };
	/**
	 * When set, endPoint lets a set run to 9 games and puts the tiebreak at 8-8 instead of 6-6.
	 */
	private boolean decidingSet = false;
	private boolean tiebreak = false;
	/**
	 * Points left before the tiebreak serve changes: 1 when the tiebreak starts, then 2 after each
	 * change. tiebreakServer is the slot that served when it began; the other slot serves the game
	 * that follows.
	 */
	private int tiebreakCounter = 0;
	private int tiebreakServer = 0;

	/**
	 * Slot at the far (top) end and at the near end of the court; resetRound puts slot 0 at the
	 * top and slot 1 at the bottom.
	 */
	private int topSide = 0;
	private int bottomSide = 0;
	/**
	 * server is the serving slot. serveCount is the number of faults on the current point, so 1
	 * means a second serve is due.
	 */
	private int server = 0;
	private int serveCount = 0;
	/**
	 * Slot that hit the ball last, or -1 during the toss and right after a machine feed. hitBall
	 * rejects a hit from this slot, so nobody can hit twice in a row.
	 */
	private int activePlayer = 0;

	/**
	 * Set by awardPoint and cleared by startRally; saved with the rest of the state.
	 */
	private boolean scoreChanged = false;

	/**
	 * Milliseconds until a waiting server bounces the ball again; restarted at 1500 +
	 * randomInt(2000).
	 */
	private int serveTimer = 0;

	/**
	 * Milliseconds left in drill 1. resetRound sets 60999 so the HUD first reads 1:00; reaching 0
	 * ends the drill through endPoint.
	 */
	private int matchTimer = 0;

	/**
	 * Balls the machine still has to feed in drill 0; resetRound sets 10.
	 */
	private int ballsLeft = 0;

	/**
	 * In drill 0, set once a new target has been picked for the current ball, so the target moves
	 * only once per ball; cleared at the next feed.
	 */
	private boolean serveRequested = false;

	/**
	 * Machine x position in practice 2, following ballX while the ball stays between -3456 and
	 * 3456; also where the machine is drawn.
	 */
	private int lastX;

	/**
	 * Drill 0 target marker. viewX and viewHeight ease a quarter of the way toward viewTargetX and
	 * viewTargetZ each update; scoring measures from the target values.
	 */
	private int viewX = 0;
	private int viewHeight = 0;
	private int viewTargetX = 0;
	private int viewTargetZ = 0;

	/**
	 * Character for each slot: it indexes the stat tables and picks the name shown on the
	 * scoreboard and in messages.
	 */
	public int[] charIndex =
	{ 0, 0 };
	/**
	 * Per-slot state used by updatePlayer: 0 waiting or standing, 1 toss, 2 serve swing, 3
	 * running, 4 swinging, 5 celebrating.
	 */
	private int[] playerState =
	{ 0, 0 };
	private int[] playerPosX =
	{ 0, 0 };
	private int[] playerPosY =
	{ 0, 0 };
	/**
	 * Where updatePlayerInput runs the slot to while the opponent's shot is live; hitBall sets it
	 * from the predicted reach point, 480 beyond it on the side away from the player.
	 */
	private int[] targetX =
	{ 0, 0 };
	private int[] targetY =
	{ 0, 0 };
	/**
	 * Shot chosen for the current swing: 1 from the swing key, 2 from slice, 0 from drop. It picks
	 * the ball parameters in playerHit and the spinTable entry.
	 */
	private int[] shotType =
	{ 0, 0 };
	/**
	 * frameIndex is fixed point with 16 steps per frame, so frameIndex >> 4 is the frame within
	 * animIndex. frameStep is added per update and changes sign for ping-pong animations.
	 */
	private int[] animIndex =
	{ 0, 0 };
	private int[] frameStep =
	{ 0, 0 };
	private int[] frameIndex =
	{ 0, 0 };
	/**
	 * Milliseconds during which updatePlayerInput ignores key and CPU input for the slot; spin
	 * input is read before this check.
	 */
	private int[] cooldown =
	{ 0, 0 };
	/**
	 * Slot 0 starts as CPU and slot 1 as human; resetRound does not change this.
	 */
	private boolean[] isCpu =
	{ true, false };

	/**
	 * Points in the current game. In a tiebreak they start at 100, and the HUD prints values of
	 * 100 or more as value - 100. In the fun-match drills they hold the drill score instead.
	 */
	public int[] pointCount =
	{ 0, 0 };
	/**
	 * Games in the current set and sets won per slot; endPoint updates both.
	 */
	private int[] gameCount =
	{ 0, 0 };
	private int[] setsWon =
	{ 0, 0 };

	/**
	 * Intent flags rebuilt from scratch by updatePlayerInput on every update, then read by
	 * updatePlayer and updateBall in the same update.
	 */
	private boolean[] wantsLeft =
	{ false, false };
	private boolean[] wantsRight =
	{ false, false };
	private boolean[] wantsDown =
	{ false, false };
	private boolean[] wantsUp =
	{ false, false };
	private boolean[] swingPressed =
	{ false, false };
	private boolean[] slicePressed =
	{ false, false };
	private boolean[] dropPressed =
	{ false, false };
	private boolean[] spinLeft =
	{ false, false };
	private boolean[] spinRight =
	{ false, false };
	/**
	 * Locks spin to one direction per shot: -1 after a left press, 1 after a right press, so the
	 * opposite key is ignored until hitBall resets it to 0.
	 */
	private int[] spinCharges =
	{ 0, 0 };
	/**
	 * Spin added per update while spin is held, indexed by the hitter's shotType.
	 */
	private int[] spinTable =
	{ 76, 256, 128, 0, 204 };
	/**
	 * Spin built up on the current shot; hitBall resets it to 0. updateBall turns ballAngle by
	 * spin / 256 and moves the landing target by spin / 2.
	 */
	private int spin;
	/**
	 * Lets a CPU player start one automatic swing. It is cleared when that swing starts and set
	 * again by initRally or by a human's contact.
	 */
	private boolean canHit;

	/**
	 * Per-slot match stats: best displayed serve speed, ace count, and the games of each finished
	 * set (history[set][slot]).
	 */
	public int[] fastestServe =
	{ 0, 0 };
	public int[] aceCount =
	{ 0, 0 };
	public int[][] history = new int[6][2];

	/**
	 * 0 ball dead, 1 in the server's hand, 2 tossed, 3 serve in flight, 4 rally shot in flight. It
	 * drops to 0 when a rolling ball's speed runs out.
	 */
	private int rallyState = 0;
	/**
	 * Shot category passed to hitBall; predictLanding carries the reach point 3 extra steps past
	 * the bounce for 1, 5 for other values, and none for 2.
	 */
	private int shotKind = 0;
	/**
	 * Enables the ball trail in paintBall; set by a strong serve or by a shot that matches the
	 * hint.
	 */
	private boolean spinNext = false;

	/**
	 * Ball position: ballX across the court, ballZ height above ground, ballDepth along the court
	 * with the net at 0 and the top end positive.
	 */
	private int ballX = 0;
	private int ballZ = 0;
	private int ballDepth = 0;
	/**
	 * bounceX and bounceZ hold the first predicted ground contact; targetBounceX and targetBounceZ
	 * hold the later reach point. All four are -1 after initRally.
	 */
	private int bounceX = 0;
	private int bounceZ = 0;
	private int targetBounceX = 0;
	private int targetBounceZ = 0;
	/**
	 * Direction on a 256-step circle (moveBall masks it with & 255); ballSpeed is horizontal
	 * speed, ballVelY vertical speed.
	 */
	private int ballAngle = 0;
	private int ballSpeed = 0;
	private int ballVelY = 0;
	/**
	 * Ground bounces since the last hit; serve and rally rulings in updateBall depend on whether
	 * it is 1 or 2.
	 */
	private int bounceCount = 0;
	/**
	 * Cleared after a fault, net, out or ace, so later bounces of the same ball score nothing.
	 */
	private boolean ballInPlay = false;

	/**
	 * Displayed speed of the last hit: half the ball speed plus randomInt of an eighth of it.
	 */
	public int shotSpeed = 0;

	/**
	 * Ring of 8 screen positions for the ball trail; -1 in trailX marks an empty slot.
	 */
	private int trailIndex;
	private int[] trailX = new int[8];
	private int[] trailY = new int[8];

	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Sprite frames for the top player, one row per frame: source x and y in the sheet, width,
	 * height, drawing x and y offset, and which sheet (0 for the first image, 1 for the second).
	 * It has 42 rows, covering animations 0 to 7.
	 */
	private static final int[][] playerTopFrames =
	{
	{ 0, 0, 16, 47, 11, 0, 0 },
	{ 16, 0, 15, 47, 12, 0, 0 },
	{ 31, 0, 16, 47, 12, 0, 0 },
	{ 47, 0, 19, 47, 8, 0, 0 },
	{ 66, 0, 24, 47, 3, 0, 0 },
	{ 90, 0, 27, 47, 1, 0, 0 },
	{ 117, 0, 23, 47, 5, 0, 0 },
	{ 0, 47, 23, 47, 5, 0, 0 },
	{ 23, 47, 17, 47, 13, 0, 0 },
	{ 40, 47, 16, 47, 12, 0, 0 },
	{ 56, 47, 18, 47, 14, 0, 0 },
	{ 74, 47, 18, 47, 14, 0, 0 },
	{ 92, 47, 23, 47, 14, 0, 0 },
	{ 115, 47, 16, 47, 14, 0, 0 },
	{ 0, 94, 15, 47, 13, 0, 0 },
	{ 15, 94, 18, 47, 11, 0, 0 },
	{ 33, 94, 15, 47, 13, 0, 0 },
	{ 48, 94, 18, 47, 10, 0, 0 },
	{ 66, 94, 18, 47, 10, 0, 0 },
	{ 84, 94, 18, 47, 11, 0, 0 },
	{ 102, 94, 17, 47, 12, 0, 0 },
	{ 119, 94, 14, 47, 14, 0, 0 },
	{ 0, 0, 17, 47, 11, 0, 1 },
	{ 17, 0, 19, 47, 8, 0, 1 },
	{ 36, 0, 25, 47, 3, 0, 1 },
	{ 61, 0, 23, 47, 7, 0, 1 },
	{ 84, 0, 21, 47, 10, 0, 1 },
	{ 105, 0, 15, 47, 13, 0, 1 },
	{ 120, 0, 16, 47, 12, 0, 1 },
	{ 0, 47, 17, 47, 10, 0, 1 },
	{ 17, 47, 24, 47, 10, 0, 1 },
	{ 41, 47, 23, 47, 11, 0, 1 },
	{ 64, 47, 22, 47, 12, 0, 1 },
	{ 86, 47, 23, 47, 10, 0, 1 },
	{ 109, 47, 23, 47, 5, 0, 1 },
	{ 0, 94, 22, 47, 4, 0, 1 },
	{ 22, 94, 23, 47, 4, 0, 1 },
	{ 45, 94, 24, 47, 4, 0, 1 },
	{ 69, 94, 19, 47, 11, 0, 1 },
	{ 88, 94, 19, 47, 13, 0, 1 },
	{ 107, 94, 18, 47, 11, 0, 1 },
	{ 125, 94, 19, 47, 11, 0, 1 }, };
	/**
	 * Same layout as the top table, with 56 rows covering animations 0 to 11.
	 */
	private static final int[][] playerBottomFrames =
	{
	{ 0, 0, 19, 55, 9, 0, 0 },
	{ 19, 0, 17, 55, 11, 0, 0 },
	{ 36, 0, 17, 55, 12, 0, 0 },
	{ 53, 0, 21, 55, 12, 0, 0 },
	{ 74, 0, 27, 55, 12, 0, 0 },
	{ 101, 0, 33, 55, 12, 0, 0 },
	{ 134, 0, 36, 55, 9, 0, 0 },
	{ 170, 0, 25, 55, 6, 0, 0 },
	{ 0, 55, 17, 55, 11, 0, 0 },
	{ 17, 55, 17, 55, 11, 0, 0 },
	{ 34, 55, 20, 55, 5, 0, 0 },
	{ 54, 55, 26, 55, 0, 0, 0 },
	{ 80, 55, 24, 55, 3, 0, 0 },
	{ 104, 55, 16, 55, 11, 0, 0 },
	{ 120, 55, 16, 55, 11, 0, 0 },
	{ 136, 55, 17, 55, 11, 0, 0 },
	{ 153, 55, 21, 55, 10, 0, 0 },
	{ 174, 55, 21, 55, 7, 0, 0 },
	{ 0, 110, 20, 55, 7, 0, 0 },
	{ 20, 110, 23, 55, 6, 0, 0 },
	{ 43, 110, 17, 55, 9, 0, 0 },
	{ 60, 110, 16, 55, 11, 0, 0 },
	{ 76, 110, 16, 55, 12, 0, 0 },
	{ 92, 110, 18, 55, 12, 0, 0 },
	{ 110, 110, 25, 55, 12, 0, 0 },
	{ 135, 110, 22, 55, 8, 0, 0 },
	{ 157, 110, 19, 55, 6, 0, 0 },
	{ 176, 110, 17, 55, 8, 0, 0 },
	{ 193, 110, 16, 55, 12, 0, 0 },
	{ 0, 0, 16, 55, 12, 0, 1 },
	{ 16, 0, 30, 55, 6, 0, 1 },
	{ 46, 0, 27, 55, 8, 0, 1 },
	{ 73, 0, 24, 55, 11, 0, 1 },
	{ 97, 0, 27, 55, 9, 0, 1 },
	{ 124, 0, 30, 55, 9, 0, 1 },
	{ 154, 0, 27, 55, 10, 0, 1 },
	{ 181, 0, 24, 55, 10, 0, 1 },
	{ 0, 55, 27, 55, 9, 0, 1 },
	{ 27, 55, 17, 55, 10, 0, 1 },
	{ 44, 55, 15, 55, 12, 0, 1 },
	{ 59, 55, 16, 55, 12, 0, 1 },
	{ 75, 55, 14, 55, 13, 0, 1 },
	{ 89, 55, 18, 55, 10, 0, 1 },
	{ 107, 55, 19, 55, 9, 0, 1 },
	{ 126, 55, 21, 55, 8, 0, 1 },
	{ 147, 55, 22, 55, 7, 0, 1 },
	{ 169, 55, 24, 55, 12, 0, 1 },
	{ 0, 110, 28, 55, 12, 0, 1 },
	{ 28, 110, 29, 55, 10, 0, 1 },
	{ 57, 110, 28, 55, 11, 0, 1 },
	{ 85, 110, 30, 55, 11, 0, 1 },
	{ 115, 110, 20, 55, 12, 0, 1 },
	{ 135, 110, 18, 55, 12, 0, 1 },
	{ 153, 110, 19, 55, 12, 0, 1 },
	{ 172, 110, 18, 55, 12, 0, 1 },
	{ 190, 110, 18, 55, 12, 0, 1 }, };
	/**
	 * First table row of each animation. Animations 8 and 9 both start at 42 and draw the same
	 * four rows.
	 */
	private static final int[] frameOffsets =
	{ 0, 3, 10, 16, 23, 30, 34, 38, 42, 42, 46, 51 };
	/**
	 * Frames per animation; setPlayerAnim and advanceFrame wrap frameIndex at count << 4.
	 */
	private static final int[] frameCounts =
	{ 3, 7, 6, 7, 7, 4, 4, 4, 4, 4, 5, 5 };
	/**
	 * Amount added to frameIndex per update; at 10 one frame lasts 1.6 updates, and a 7-frame
	 * animation loops in about 11 updates.
	 */
	private static final int[] frameSpeeds =
	{ 4, 10, 9, 10, 10, 10, 10, 10, 10, 10, 5, 5 };

	public MatchScreen(Game game)
	{
		this.game = game;
		centerX = game.centerX;
		baseY = -19;
		// Panel height in pixels: two text units plus 6, so a unit of 12 gives 30.
		panelHeight = (game.unit << 1) + 6;
	}

	/**
	 * Writes when dos is given and reads when dis is given, and does nothing when preserve is
	 * true. Both halves must list the fields in exactly the same order and types; a field added to
	 * one half only shifts every later value when the data is read back.
	 */
	public void serialize(DataInputStream dis, DataOutputStream dos, boolean preserve)
			throws IOException
	{

		if (dos != null && !preserve)
		{

			dos.writeBoolean(matchWon);
			dos.writeInt(serveSide);
			dos.writeInt(phase);
			dos.writeInt(gameMode);
			dos.writeInt(selectedLevel);
			dos.writeInt(surfaceIndex);
			dos.writeInt(drill);
			dos.writeInt(practice);
			// The four stat tables are interleaved per character, four shorts for each of the 16
			// entries.
			for (int x = 0; x < 16; x++)
			{
				dos.writeShort(swingDelays[x]);
				dos.writeShort(strokeSpeeds[x]);
				dos.writeShort(hitTimes[x]);
				dos.writeShort(recoverTimes[x]);
			}
			dos.writeInt(hitPower);
			dos.writeInt(topSide);
			dos.writeInt(bottomSide);
			dos.writeInt(server);
			dos.writeInt(serveCount);
			dos.writeInt(activePlayer);
			dos.writeBoolean(scoreChanged);
			for (int x = 0; x < 2; x++)
			{
				dos.writeInt(shownPoints[x]);
				dos.writeInt(shownGames[x]);
				dos.writeInt(shownSets[x]);
			}

			dos.writeInt(msgId);
			dos.writeInt(msgY);
			dos.writeInt(msgTimer);
			dos.writeInt(hintShot);
			dos.writeInt(hintTimer);
			dos.writeInt(panelShown);
			dos.writeInt(panelOffset);

			dos.writeInt(serveDelay);
			dos.writeInt(rallyTimer);
			dos.writeInt(countdown);
			dos.writeInt(difficulty);
			dos.writeInt(setsPlayed);
			dos.writeBoolean(decidingSet);
			dos.writeBoolean(tiebreak);
			dos.writeInt(tiebreakCounter);
			dos.writeInt(tiebreakServer);
			dos.writeInt(matchTimer);
			dos.writeInt(ballsLeft);
			dos.writeBoolean(serveRequested);

			dos.writeInt(lastX);
			dos.writeInt(viewX);
			dos.writeInt(viewHeight);
			dos.writeInt(viewTargetX);
			dos.writeInt(viewTargetZ);

			// All values for slot 0 come first, then the same sequence for slot 1.
			for (int n = 0; n < 2; n++)
			{
				dos.writeInt(charIndex[n]);
				dos.writeInt(playerState[n]);
				dos.writeInt(playerPosX[n]);
				dos.writeInt(playerPosY[n]);
				dos.writeInt(targetX[n]);
				dos.writeInt(targetY[n]);
				dos.writeInt(shotType[n]);
				dos.writeInt(animIndex[n]);
				dos.writeInt(frameStep[n]);
				dos.writeInt(frameIndex[n]);
				dos.writeInt(cooldown[n]);
				dos.writeBoolean(isCpu[n]);
				dos.writeInt(pointCount[n]);
				dos.writeInt(gameCount[n]);
				dos.writeInt(setsWon[n]);
				dos.writeInt(fastestServe[n]);
				dos.writeInt(aceCount[n]);
			}
			for (int n = 0; n < 6; n++)
			{
				for (int i = 0; i < 2; i++)
					dos.writeInt(history[n][i]);
			}

			dos.writeInt(rallyState);
			dos.writeInt(shotKind);
			dos.writeBoolean(spinNext);

			dos.writeInt(ballX);
			dos.writeInt(ballZ);
			dos.writeInt(ballDepth);
			dos.writeInt(bounceX);
			dos.writeInt(bounceZ);
			dos.writeInt(targetBounceX);
			dos.writeInt(targetBounceZ);
			dos.writeInt(ballAngle);
			dos.writeInt(ballSpeed);
			dos.writeInt(ballVelY);
			dos.writeInt(bounceCount);
			dos.writeBoolean(ballInPlay);
			dos.writeInt(shotSpeed);
		}

		if (dis != null && !preserve)
		{

			matchWon = dis.readBoolean();
			serveSide = dis.readInt();
			phase = dis.readInt();
			gameMode = dis.readInt();
			selectedLevel = dis.readInt();
			surfaceIndex = dis.readInt();
			drill = dis.readInt();
			practice = dis.readInt();
			for (int x = 0; x < 16; x++)
			{
				swingDelays[x] = dis.readShort();
				strokeSpeeds[x] = dis.readShort();
				hitTimes[x] = dis.readShort();
				recoverTimes[x] = dis.readShort();
			}
			hitPower = dis.readInt();
			topSide = dis.readInt();
			bottomSide = dis.readInt();
			server = dis.readInt();
			serveCount = dis.readInt();
			activePlayer = dis.readInt();
			scoreChanged = dis.readBoolean();
			for (int x = 0; x < 2; x++)
			{
				shownPoints[x] = dis.readInt();
				shownGames[x] = dis.readInt();
				shownSets[x] = dis.readInt();
			}

			msgId = dis.readInt();
			msgY = dis.readInt();
			msgTimer = dis.readInt();
			hintShot = dis.readInt();
			hintTimer = dis.readInt();
			panelShown = dis.readInt();
			panelOffset = dis.readInt();

			serveDelay = dis.readInt();
			rallyTimer = dis.readInt();
			countdown = dis.readInt();
			difficulty = dis.readInt();
			setsPlayed = dis.readInt();
			decidingSet = dis.readBoolean();
			tiebreak = dis.readBoolean();
			tiebreakCounter = dis.readInt();
			tiebreakServer = dis.readInt();
			matchTimer = dis.readInt();
			ballsLeft = dis.readInt();
			serveRequested = dis.readBoolean();

			lastX = dis.readInt();
			viewX = dis.readInt();
			viewHeight = dis.readInt();
			viewTargetX = dis.readInt();
			viewTargetZ = dis.readInt();

			for (int n = 0; n < 2; n++)
			{
				charIndex[n] = dis.readInt();
				playerState[n] = dis.readInt();
				playerPosX[n] = dis.readInt();
				playerPosY[n] = dis.readInt();
				targetX[n] = dis.readInt();
				targetY[n] = dis.readInt();
				shotType[n] = dis.readInt();
				animIndex[n] = dis.readInt();
				frameStep[n] = dis.readInt();
				frameIndex[n] = dis.readInt();
				cooldown[n] = dis.readInt();
				isCpu[n] = dis.readBoolean();
				pointCount[n] = dis.readInt();
				gameCount[n] = dis.readInt();
				setsWon[n] = dis.readInt();
				fastestServe[n] = dis.readInt();
				aceCount[n] = dis.readInt();
			}
			for (int n = 0; n < 6; n++)
			{
				for (int i = 0; i < 2; i++)
					history[n][i] = dis.readInt();
			}

			rallyState = dis.readInt();
			shotKind = dis.readInt();
			spinNext = dis.readBoolean();

			ballX = dis.readInt();
			ballZ = dis.readInt();
			ballDepth = dis.readInt();
			bounceX = dis.readInt();
			bounceZ = dis.readInt();
			targetBounceX = dis.readInt();
			targetBounceZ = dis.readInt();
			ballAngle = dis.readInt();
			ballSpeed = dis.readInt();
			ballVelY = dis.readInt();
			bounceCount = dis.readInt();
			ballInPlay = dis.readBoolean();
			shotSpeed = dis.readInt();
		}
	}

	/**
	 * Loads every image the current mode needs, each in its own try block, so one missing file
	 * leaves only that field null and paint skips it or draws a fallback. Calls System.gc and
	 * Thread.yield around the large loads. It must run after gameMode and surfaceIndex are set,
	 * because both choose the files.
	 */
	public void loadImages()
	{
		if (!assetsLoaded)
		{
			assetsLoaded = true;

			System.gc();
			Thread.yield();

			try
			{
				courtImage = Image.createImage("/gfx/" + surfaceNames[surfaceIndex]
						+ ".png");
				courtHeight = 208;
				baseY = -19;
				// Centres the 208-pixel court vertically: baseY moves by half the difference
				// between screen and court height.
				baseY += (game.screenHeight - courtHeight) >> 1;
			} catch (Exception e)
			{
				// With courtHeight 0, the black band fill in paint covers the whole screen.
				courtHeight = 0;
			}

			System.gc();
			Thread.yield();
			try
			{
				playerBottomImage = Image.createImage("/gfx/PlayerBottom1.png");
				System.gc();
				Thread.yield();
				playerBottomImage2 = Image.createImage("/gfx/PlayerBottom2.png");
				System.gc();
				Thread.yield();
				// Top player sprites, scoreboard, umpire and ballboy are used only in matches. The
				// machine is used only in the drills.
				if (gameMode < MenuScreen.MODE_FUN_MATCH)
				{
					playerTopImage = Image.createImage("/gfx/PlayerTop1.png");
					System.gc();
					Thread.yield();
					playerTopImage2 = Image.createImage("/gfx/PlayerTop2.png");
					System.gc();
					Thread.yield();
				}
			} catch (Exception e)
			{
			}

			try
			{
				netImage = Image.createImage("/gfx/Net_176x208.png");
				// Projects the court origin so the net is placed where the net line falls on
				// screen.
				projectToScreen(0, 0, 0);
				netY = screenY + (netImage.getHeight() / 3);
			} catch (Exception e)
			{
			}

			if (gameMode < MenuScreen.MODE_FUN_MATCH)
			{
				try
				{
					scoreboardImage = Image.createImage("/gfx/scoreboard.png");
				} catch (Exception e)
				{
				}

			}

			try
			{
				helpIcons = Image.createImage("/gfx/HelpIcons.png");
				// Only the first quarter of the icon sheet's width is one icon; the height is the
				// full image height.
				helpIconW = helpIcons.getWidth() >> 2;
				helpIconH = helpIcons.getHeight();
			} catch (Exception e)
			{
			}
			try
			{
				barImage = Image.createImage("/gfx/Bar.png");
				barW = barImage.getWidth();
				barH = barImage.getHeight();
			} catch (Exception e)
			{
				// Fallback size when Bar.png is missing: 31 high and 31 / 3 - 2 = 8 wide; paint
				// then draws a red fill instead of the image.
				barH = 31;
				barW = (barH / 3) - 2;
			}

			if (gameMode < MenuScreen.MODE_FUN_MATCH)
			{
				try
				{
					umpireImage = Image.createImage("/gfx/umpire.png");
					umpireW = umpireImage.getWidth();
					umpireH = umpireImage.getHeight();
					// The umpire and ballboy stand at fixed court x positions on either side at
					// depth 0; their screen positions are worked out once here.
					projectToScreen(3840, 0, 0);
					umpireX = screenX;
					umpireY = screenY + (umpireH >> 3);
				} catch (Exception e)
				{
				}

				try
				{
					ballboyImage = Image.createImage("/gfx/ballboy.png");
					ballboyW = ballboyImage.getWidth();
					ballboyH = ballboyImage.getHeight();
					projectToScreen(-3760, 0, 0);
					ballboyX = screenX;
					ballboyY = screenY + (ballboyH / 3);
				} catch (Exception e)
				{
				}
			}

			if (gameMode >= MenuScreen.MODE_FUN_MATCH)
			{
				try
				{
					machineImage = Image.createImage("/gfx/Machine.png");
					machineW = machineImage.getWidth();
					machineH = machineImage.getHeight();
				} catch (Exception e)
				{
				}
			}

			try
			{
				ballImage = Image.createImage("/gfx/Ball.png");
				// The ball sheet is four frames wide and four high, so one frame is a quarter of
				// each dimension; 4 by 4 pixels is the fallback for the drawn circle.
				ballW = ballImage.getWidth() >> 2;
				ballH = ballImage.getHeight() >> 2;
			} catch (Exception e)
			{
				ballW = 4;
				ballH = 4;
			}
			System.gc();
		}
	}

	/**
	 * Releases the image references so the memory can be reclaimed, then yields and sleeps 100 ms;
	 * an interrupt only cuts the sleep short. A later loadImages reloads everything.
	 */
	public void unloadImages()
	{
		if (assetsLoaded)
		{
			assetsLoaded = false;
			System.gc();
			ballImage = null;
			machineImage = null;
			ballboyImage = null;
			umpireImage = null;
			barImage = null;
			helpIcons = null;
			scoreboardImage = null;
			netImage = null;
			playerTopImage2 = null;
			playerTopImage = null;
			playerBottomImage2 = null;
			playerBottomImage = null;
			courtImage = null;
			System.gc();

			Thread.yield();
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
			}

		}
	}

	/**
	 * Starts a new match or drill: clears games, sets, stats and messages, places the sides,
	 * chooses the first server and ends with startGame for the first point. gameMode, drill,
	 * practice, difficulty, charIndex and isCpu must already be set by the caller.
	 */
	public void resetRound(int seed)
	{
		game.inMatch = true;
		showingMessage = false;
		phase = 0;

		serveDelay = 2000;
		matchWon = false;
		paused = false;
		game.frameTime = 0;

		// Only the timed drill uses matchTimer.
		if (gameMode == MenuScreen.MODE_FUN_MATCH && drill == 1)
			matchTimer = 60999;

		ballsLeft = 10;
		serveRequested = false;

		lastX = 0;

		viewX = 0;
		// First drill-0 target: x is -2592 plus randomInt(5184), at depth 5760.
		viewTargetX = -2592 + Game.randomInt(5184);
		viewTargetZ = 5760;
		viewHeight = 5760;

		for (int t = 0; t < 2; t++)
		{
			gameCount[t] = 0;
			setsWon[t] = 0;
			fastestServe[t] = 0;
			aceCount[t] = 0;
			for (int n = 0; n < 6; n++)
				history[n][t] = 0;
		}
		setsPlayed = 0;
		// True from the start when only one set is needed, because setsPlayed 0 + 1 >= 1.
		if ((setsPlayed + 1) >= setsToWin[difficulty])
			decidingSet = true;
		else
			decidingSet = false;
		tiebreak = false;

		topSide = 0;
		bottomSide = 1;

		serveTimer = 1000;

		if (gameMode == MenuScreen.MODE_PRACTICE)
			panelShown = 1;
		else
			panelShown = 0;
		// The panel starts fully hidden and slides in or out as updateTimers decides.
		panelOffset = -panelHeight;

		// The human at the bottom serves first in matches and in practice 0; the top side, the
		// machine in the drills, serves first otherwise.
		if ((gameMode < MenuScreen.MODE_FUN_MATCH)
				|| ((gameMode == MenuScreen.MODE_PRACTICE) && (practice == 0)))
			server = bottomSide;
		else
			server = topSide;

		msgId = -1;
		msgId2 = -1;
		msgTimer = 0;
		msgPriority = 0;

		// startGame resets the point counts and serve side, so resetRound does not clear
		// pointCount itself.
		startGame();
	}

	/**
	 * Shows READY at priority 5 with showingMessage set; updateTimers then swaps it for START at
	 * priority 6, and play begins once that expires.
	 */
	public void begin(boolean needsLoading)
	{
		if (needsLoading)
			loadImages();

		showingMessage = true;
		paused = false;
		queueMessage(Strings.READY, -1, game.midY, 2000, 5);
	}

	private void startGame()
	{
		System.out.println("startGame");

		// Tiebreak points start at 100 so the HUD can tell them from game points and print them as
		// plain numbers.
		int newPointCount = 0;
		if (tiebreak)
			newPointCount = 100;

		for (int n = 0; n < 2; n++)
			pointCount[n] = newPointCount;

		// Side 1 is the first serve position for a top server and 4 for a bottom server.
		// startRally(true) keeps that side for the first point.
		if (server == topSide)
			serveSide = 1;
		else
			serveSide = 4;

		serveCount = 0;
		startRally(true);

		// Clears the message only when the current priority is 0 or lower, so a higher-priority
		// announcement stays up.
		queueMessage(-1, -1, 0, 0, 0);
		setHint(-1, 0);
	}

	public void updateMatch()
	{
		if (paused)
		{
			game.menu.updateScreen();
			return;
		}

		game.needsRedraw = true;

		switch (phase)
		{
		case 0:
			updateTimers();
			serveDelay -= game.frameTime;
			if (serveDelay <= 0)
				phase = 1;
			// Both players hold frame 1 (16 >> 4) of the standing animation during the pre-serve
			// wait.
			setPlayerAnim(0, 0, false);
			frameIndex[0] = 16;
			setPlayerAnim(1, 0, false);
			frameIndex[1] = 16;
			break;
		case 1:
			// While READY or START is up, only timers run, so nobody can move or serve.
			if (showingMessage)
			{
				updateTimers();
				break;
			} else
			{
				if (gameMode < MenuScreen.MODE_FUN_MATCH)
					updatePlayer(0);
				else
					updatePlayerServe();

				updatePlayer(1);
				updateBall();
				updateTimers();
				// A dead ball in a match or in practice 0 starts the next point. serveCount 1
				// means one fault, so the serve side is kept for the second serve; otherwise
				// startRally swaps it.
				if ((rallyState == 0)
						&& ((gameMode < MenuScreen.MODE_FUN_MATCH)
						|| ((gameMode == MenuScreen.MODE_PRACTICE) && (practice == 0))))
					startRally(serveCount == 1);

				if (gameMode == MenuScreen.MODE_FUN_MATCH)
				{
					if (drill == 1)
					{
						matchTimer -= game.frameTime;
						if (matchTimer <= 0)
						{
							matchTimer = 0;
							endPoint();
						}
					} else if (drill == 0)
					{
						// Eases the target marker a quarter of the remaining distance per update:
						// from 0 toward 2000 it reaches 500, then 875, then 1156.
						viewX += (viewTargetX - viewX) >> 2;
						viewHeight += (viewTargetZ - viewHeight) >> 2;
					}
				}
				break;
			}
		case 2:
		case 3:
			if (gameMode < MenuScreen.MODE_FUN_MATCH)
				updatePlayer(0);
			updatePlayer(1);
			updateBall();
			updateTimers();

			rallyTimer -= game.frameTime;
			// Phase 2 means a game was scored: the next one starts when the timer runs out. Phase
			// 3 ends the round.
			if (rallyTimer <= 0)
			{
				if (phase == 2)
				{
					phase = 1;

					if (tiebreak == false)
					{
						// Outside a tiebreak the server alternates every game; queueMessage runs
						// after startGame, because startGame clears lower-priority messages.
						server++;
						server &= 1;

						startGame();
						queueMessage(Strings.SWITCH_SERVE, -1, game.midY, 2000, 3);
					} else
					{
						// Tiebreak counts are 100 or more, so this ends the tiebreak once its
						// deciding game is over.
						if (pointCount[1] >= 100)
							tiebreak = false;

						boolean switchedServe = false;
						// After a tiebreak the slot that did not start it serves. The serve
						// message is shown only if this actually changes the server.
						if (server != ((tiebreakServer + 1) & 1))
							switchedServe = true;

						server = (tiebreakServer + 1) & 1;

						startGame();
						if (switchedServe)
							queueMessage(Strings.SWITCH_SERVE, -1, game.midY, 2000, 3);
					}
				} else
				{
					game.inMatch = false;
					game.menu.onRoundEnd();
				}
			}

			break;
		}

		// The pause request is handled after the update, so the current frame finishes first;
		// enterOptions then shows the menu over the paused court.
		if (game.pauseRequested)
		{
			game.pauseArmed = false;
			game.pauseRequested = false;
			paused = true;
			game.menu.enterOptions();
		}
	}

	/**
	 * Draws one frame back to front. The ball is drawn in the depth band it occupies: beyond the
	 * top player, between the top player and the net, between the net and the bottom player, or in
	 * front of the bottom player. Sprites and the net are drawn between those bands so they cover
	 * the ball correctly.
	 */
	public void paint(Graphics g)
	{
		// Only paintPlayerTop or paintPlayerBottom sets barY for the server; -1 means no bar this
		// frame.
		barY = -1;

		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		if (courtHeight < game.screenHeight)
		{
			int yMargin = game.screenHeight - courtHeight;
			g.setColor(0);
			g.fillRect(0, 0, game.screenWidth, yMargin);
			g.fillRect(0, game.screenHeight - yMargin, game.screenWidth, yMargin);
		}

		//Paint court
		if (courtImage != null)
		{
			// The court fill and lines use fixed 176 by 208 coordinates from y 10. courtImage is
			// drawn over them at the origin.
			g.setClip(0, 10, 176, 208);
			if (surfaceIndex == 0)
				g.setColor(0xdd7733);
			else if (surfaceIndex == 1)
				g.setColor(0x44bbdd);
			else
				g.setColor(0x33bb44);
			g.fillRect(0, 10, 176, 208);

			g.setColor(0xffffff);

			//Court outline
			g.drawLine(30, 65, 145, 65);
			// Lines at fixed pixel positions draw the baselines, sidelines, service lines and
			// centre line.
			g.drawLine(30, 65, 2, 180);
			g.drawLine(2, 180, 174, 180);
			g.drawLine(145, 65, 175, 180);

			//Inner sidelines
			g.drawLine(45, 65, 20, 180);
			g.drawLine(130, 65, 157, 180);

			//Service lines
			g.drawLine(42, 83, 135, 83);
			g.drawLine(28, 143, 148, 143);

			//Centre service line
			g.drawLine(88, 83, 88, 143);

			g.drawImage(courtImage, 0, 0, 0);
		}

		//Target marker in the training drill
		if (gameMode == MenuScreen.MODE_FUN_MATCH && drill == 0 && helpIcons != null)
		{
			// Drill-0 target marker at height 0; the clip plus an x offset of three icon widths
			// shows only the fourth icon.
			projectToScreen(viewX, 0, viewHeight);
			screenX -= (helpIconW >> 1);
			screenY -= (helpIconH >> 1);
			g.setClip(screenX, screenY, helpIconW, helpIconH);
			g.drawImage(helpIcons, screenX - helpIconW * 3, screenY, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
		}

		//Ball shadow
		projectToScreen(ballX, 0, ballDepth);
		// Ball shadow: the ball position projected at height 0, drawn as a half-height black
		// rectangle.
		screenX -= ballW >> 1;
		screenY -= ballH >> 1;
		g.setColor(0);
		g.fillRect(screenX, screenY, ballW, ballH >> 1);

		//Is the ball behind the top player?
		if (ballDepth > playerPosY[topSide])
			paintBall(g);

		// Matches draw the top player; drill modes draw the machine at lastX and depth 7488,
		// except in practice 0, where neither appears.
		if (gameMode < MenuScreen.MODE_FUN_MATCH)
			paintPlayerTop(g);
		else if (((gameMode != MenuScreen.MODE_PRACTICE) || (practice != 0)) && machineImage != null)
		{
			projectToScreen(lastX, 0, 7488);
			screenX -= (machineW >> 1);
			screenY -= machineH;
			g.setClip(screenX, screenY, machineW, machineH);
			g.drawImage(machineImage, screenX, screenY, Graphics.TOP | Graphics.LEFT);
		}

		//Ball between the top player and the net
		if (ballDepth <= playerPosY[topSide] && ballDepth > 0)
			paintBall(g);

		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		if (netImage != null)
			g.drawImage(netImage, game.centerX, netY, Graphics.BOTTOM | Graphics.HCENTER);

		if (gameMode < MenuScreen.MODE_FUN_MATCH)
		{
			if (ballboyImage != null)
				g.drawImage(ballboyImage, ballboyX, ballboyY, Graphics.BOTTOM | Graphics.HCENTER);
			if (umpireImage != null)
				g.drawImage(umpireImage, umpireX, umpireY, Graphics.BOTTOM | Graphics.HCENTER);
		}

		//Ball between the net and the bottom player
		if (ballDepth <= 0 && ballDepth >= playerPosY[bottomSide])
			paintBall(g);

		paintPlayerBottom(g);

		//Ball in front of the bottom player
		if (ballDepth <= playerPosY[bottomSide])
			paintBall(g);

		//Score panel and messages
		paintHud(g);

		// Power bar for a human server during toss or serve swing. Power 50 with a 31-pixel bar
		// fills 50 * 31 / 100 = 15 pixels from the bottom, and anything over 100 is clamped to the
		// full height.
		if (isCpu[server] == false && barY != -1)
		{
			if (hitPower > 0
					&& (playerState[server] == 1 || playerState[server] == 2))
			{
				int powerInPixels = (hitPower * barH) / 100;
				if (powerInPixels > barH)
					powerInPixels = barH;

				g.setClip(0, 0, game.screenWidth, game.screenHeight);
				g.setColor(0);
				g.fillRect(barX, barY, barW, barH);

				if (barImage != null)
				{
					g.setClip(barX, barY + (barH - powerInPixels), barW, powerInPixels);

					g.drawImage(barImage, barX, barY, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, game.screenWidth, game.screenHeight);
				} else
				{
					g.setColor(0xff0000);
					g.fillRect(barX, barY + (barH - powerInPixels), barW, powerInPixels);
				}

				g.setColor(0xffffff);
				g.drawRect(barX, barY, barW, barH);
			}
		}

		if (paused)
		{
			//Draw the pause menu
			g.setClip(0, 0, game.screenWidth, game.screenHeight);

			g.setColor(0x197400);

			// Pause panel: nine units tall, starting five units above the screen's vertical
			// middle, with a 4-pixel side margin.
			g.fillRect(4, (game.screenHeight >> 1) - (game.unit * 5),
					game.screenWidth - (4 << 1), game.unit * 9);
			g.setColor(0xffff00);
			g.drawRect(4, (game.screenHeight >> 1) - (game.unit * 5),
					game.screenWidth - (4 << 1), game.unit * 9);
			g.setColor(0);

			game.menu.paintMenu(g);

			game.drawPause(g, Game.pauseLeftLabel, Game.pauseRightLabel);
		} else
		{
			g.setColor(0);
			game.drawPause(null, Game.matchLeftLabel, -1);
		}
	}

	private void paintPlayerTop(Graphics g)
	{
		if (playerTopImage != null)
		{
			// Table row = first row of the animation plus the frame number. Animation 1 with
			// frameIndex 35 gives 3 + 2 = row 5.
			int imageIndex = frameOffsets[animIndex[topSide]]
					+ (frameIndex[topSide] >> 4);

			//Project the player position to screen coordinates
			projectToScreen(playerPosX[topSide], 0, playerPosY[topSide]);
			// Moves from the foot point to the sprite's top-left; the power bar is anchored here
			// before the per-frame offset is added.
			screenX -= 19;
			screenY -= 43;
			if (topSide == server)
			{
				barX = screenX + 29 - barW;
				barY = screenY - (barH >> 1);
			}
			screenX += playerTopFrames[imageIndex][4];
			screenY += playerTopFrames[imageIndex][5];

			//Only draw it if it's on screen
			if (screenX > -playerTopFrames[imageIndex][2]
					&& screenX < game.screenWidth
					&& screenY > -playerTopFrames[imageIndex][3]
					&& screenY < game.screenHeight)
			{
				// Clipping to the frame rectangle and drawing the sheet shifted by the source x
				// and y shows just that frame.
				g.setClip(screenX, screenY, playerTopFrames[imageIndex][2],
						playerTopFrames[imageIndex][3]);
				if (playerTopFrames[imageIndex][6] == 0)
					g.drawImage(playerTopImage, screenX - playerTopFrames[imageIndex][0],
							screenY - playerTopFrames[imageIndex][1], Graphics.TOP | Graphics.LEFT);
				else if (playerTopImage2 != null)
					g.drawImage(playerTopImage2, screenX
							- playerTopFrames[imageIndex][0], screenY
							- playerTopFrames[imageIndex][1], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	private void paintPlayerBottom(Graphics g)
	{
		if (playerBottomImage != null)
		{
			int imageIndex = frameOffsets[animIndex[bottomSide]]
					+ (frameIndex[bottomSide] >> 4);

			//Project the player position to screen coordinates
			projectToScreen(playerPosX[bottomSide], 0, playerPosY[bottomSide]);
			screenX -= 22;
			screenY -= 51;
			if (bottomSide == server)
			{
				barX = screenX + 40 - barW;
				barY = screenY - (barH >> 1);
			}
			screenX += playerBottomFrames[imageIndex][4];
			screenY += playerBottomFrames[imageIndex][5];

			//Only draw it if it's on screen
			if (screenX > -playerBottomFrames[imageIndex][2]
					&& screenX < game.screenWidth
					&& screenY > -playerBottomFrames[imageIndex][3]
					&& screenY < game.screenHeight)
			{
				g.setClip(screenX, screenY, playerBottomFrames[imageIndex][2],
						playerBottomFrames[imageIndex][3]);
				if (playerBottomFrames[imageIndex][6] == 0)
					g.drawImage(playerBottomImage, screenX
							- playerBottomFrames[imageIndex][0], screenY
							- playerBottomFrames[imageIndex][1], Graphics.TOP | Graphics.LEFT);
				else if (playerBottomImage2 != null)
					g.drawImage(playerBottomImage2, screenX
							- playerBottomFrames[imageIndex][0], screenY
							- playerBottomFrames[imageIndex][1], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	private void paintBall(Graphics g)
	{
		// Projects at the ball's height so the ball appears above its shadow.
		projectToScreen(ballX, ballZ, ballDepth);
		screenX -= ballW >> 1;
		screenY -= ballH;

		if (ballImage != null)
		{
			g.setClip(screenX, screenY, ballW, ballH);
			g.drawImage(ballImage, screenX, screenY, Graphics.TOP | Graphics.LEFT);
		} else
		{
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.setColor(0xffff00);
			g.fillRoundRect(screenX, screenY, ballW, ballH, ballW, ballH);
		}

		//Draw the trail of earlier ball positions
		int n = trailIndex;
		// Walks the ring from trailIndex, forward when the top player hit last and backward
		// otherwise. The current slot is cleared first so the newest entry is skipped.
		int f;

		if (activePlayer == topSide)
			f = 1;
		else
			f = -1;

		trailX[trailIndex] = -1;

		for (int j = 0; j < 8; j++)
		{
			if (n < 0)
				n = 7;
			else if (n >= 8)
				n = 0;
			if (trailX[n] != -1)
			{
				if (ballImage != null)
				{
					g.setClip(trailX[n], trailY[n], ballW, ballH);
					// The clip shows the second frame of the ball sheet, drawn one frame width to
					// the left.
					g.drawImage(ballImage, trailX[n] - ballW, trailY[n], Graphics.TOP | Graphics.LEFT);
				} else
				{
					g.setColor(0xa0a000);
					g.setClip(0, 0, game.screenWidth, game.screenHeight);
					g.fillRoundRect(trailX[n], trailY[n], ballW, ballH, ballW, ballH);
				}
			}
			n += f;
		}
		// This frame's position is recorded only while the trail is enabled and the ball has
		// bounced fewer than twice.
		if (spinNext)
		{
			if (bounceCount < 2)
			{
				trailX[trailIndex] = screenX;
				trailY[trailIndex] = screenY;
			}
		}
		trailIndex++;
		if (trailIndex >= 8)
			trailIndex = 0;
	}

	/**
	 * Sets up one point: swaps the serve side unless sameServe, resets both players and the ball,
	 * snapshots the score for the HUD and, in matches, announces deuce or game, set or match
	 * point.
	 */
	private void startRally(boolean sameServe)
	{
		if (sameServe == false)
		{
			serveCount = 0;
			if (serveSide == 1)
				serveSide = 2;
			else if (serveSide == 2)
				serveSide = 1;
			else if (serveSide == 3)
				serveSide = 4;
			else if (serveSide == 4)
				serveSide = 3;
		}

		scoreChanged = false;
		resetPlayer(0);
		resetPlayer(1);

		initRally();

		saveScores();
		if (gameMode < MenuScreen.MODE_FUN_MATCH)
		{
			// A tie gives index 1, which does no harm here: deuce is checked before the leader is
			// used.
			int winningIndex = 0;
			if (pointCount[0] > pointCount[1])
				winningIndex = 0;
			else
				winningIndex = 1;
			int losingIndex = (winningIndex + 1) & 1;

			boolean gamePoint = false;

			if (tiebreak == false)
			{
				// Game point without a tiebreak: one side on 3 while the other has fewer, or
				// either side on 4 (advantage).
				if (pointCount[0] == 3 && pointCount[1] == 3)
					queueMessage(Strings.DEUCE, -1, game.midY, 2000, 1);
				else if ((pointCount[0] == 3 && pointCount[1] < 3)
						|| (pointCount[1] == 3 && pointCount[0] < 3)
						|| pointCount[0] == 4 || pointCount[1] == 4)
					gamePoint = true;
			} else
			{
				// Tiebreak game point: the leader has at least 6 real points and leads by one or
				// more, so 106 against 105 counts.
				if (pointCount[winningIndex] >= (6 + 100)
						&& pointCount[losingIndex] <= (pointCount[winningIndex] - 1))
					gamePoint = true;
			}

			if (gamePoint)
			{
				boolean setPoint = false;
				if (tiebreak == false)
				{
					if (decidingSet == false)
					{
						// Set point if winning this game wins the set under endPoint's rules: 5
						// games against 4 or fewer, or 6 against 5 or fewer; the deciding set also
						// allows 7 and 8.
						if ((gameCount[winningIndex] == 5 && gameCount[losingIndex] <= 4)
								|| (gameCount[winningIndex] == 6 && gameCount[losingIndex] <= 5))
							setPoint = true;
					} else
					{
						if ((gameCount[winningIndex] == 5 && gameCount[losingIndex] <= 4)
								|| (gameCount[winningIndex] == 6 && gameCount[losingIndex] <= 5)
								|| (gameCount[winningIndex] == 7 && gameCount[losingIndex] <= 6)
								|| (gameCount[winningIndex] == 8 && gameCount[losingIndex] <= 7))
							setPoint = true;
					}
				} else
					setPoint = true;

				if (setPoint)
				{
					// Match point when one more set reaches setsToWin for the leader.
					if (setsWon[winningIndex] + 1 == setsToWin[difficulty])
						queueMessage(Strings.MATCH_POINT, -1, game.midY, 2000, 3);
					else
						queueMessage(Strings.SET_POINT, -1, game.midY, 2000, 3);
				} else
					queueMessage(Strings.GAME_POINT, -1, game.midY, 2000, 3);
			}

			// On screens up to 1140 high the panel is told to slide away at each new point, except
			// during the phase 0 wait.
			if (game.screenHeight <= 1140 && phase != 0)
				panelShown = 1;
		}
	}

	private void resetPlayer(int player)
	{
		playerState[player] = 0;

		if (player == topSide)
		{
			// Start positions: depth 8128 for the top end and -8128 for the bottom, with x at plus
			// or minus 1296 by serve side. Sides 2 and 3 put the top player at +1296, and sides 1
			// and 4 put the bottom player at +1296.
			playerPosY[player] = 8128;
			if ((serveSide == 2) || (serveSide == 3))
				playerPosX[player] = 1296;
			else
				playerPosX[player] = -1296;
		} else
		{
			playerPosY[player] = -8128;
			if ((serveSide == 4) || (serveSide == 1))
				playerPosX[player] = 1296;
			else
				playerPosX[player] = -1296;
		}

		// In drill modes other than practice 0 both slots start centred.
		if ((gameMode >= MenuScreen.MODE_FUN_MATCH)
				&& ((gameMode != MenuScreen.MODE_PRACTICE) || (practice != 0)))
			playerPosX[player] = 0;

		cooldown[player] = 0;
		if (player == server)
		{
			// A CPU server waits 2000 ms before acting; both servers start in the throw animation
			// and others in standing.
			if (isCpu[player])
				cooldown[player] = 2000;
			setPlayerAnim(player, 4, true); // Throw Ball
		} else
		{
			setPlayerAnim(player, 0, true); // Standing
		}
	}

	private void updatePlayer(int player)
	{
		updatePlayerInput(player);
		switch (playerState[player])
		{
		case 0: //Standing
			boolean wantMoveLeft;
			boolean wantMoveRight;
			if (server == player)
			{
				wantMoveLeft = false;
				wantMoveRight = false;
				// The server is player here, so only serveSide counts: for sides 2 and 4 the
				// server may shuffle between 640 and 2336, otherwise between -2336 and -640, 96
				// per update.
				if ((server == player && ((serveSide == 2) || (serveSide == 4))) || ((server != player) && ((serveSide == 1) || (serveSide == 3))))
				{
					if (wantsLeft[player] == true && playerPosX[player] > 640)
						wantMoveLeft = true;
					else if (wantsRight[player] == true && playerPosX[player] < 2336)
						wantMoveRight = true;
				} else
				{
					if (wantsLeft[player] == true && playerPosX[player] > -2336)
						wantMoveLeft = true;
					else if (wantsRight[player] == true
							&& playerPosX[player] < -640)
						wantMoveRight = true;
				}
				if (wantMoveLeft)
				{
					playerPosX[player] -= 96;
					// Only the bottom player has the sidestep animations 8 and 9; setPlayerAnim
					// would ignore them for the top player anyway.
					if (player == bottomSide && frameCounts[8] != 0)
					{
						setPlayerAnim(player, 8, false);
						advanceFrame(player);
					}
				} else if (wantMoveRight)
				{
					playerPosX[player] += 96;
					if (player == bottomSide && frameCounts[9] != 0)
					{
						setPlayerAnim(player, 9, false);
						advanceFrame(player);
					}
				} else
				{
					setPlayerAnim(player, 0, true);
					frameIndex[player] = 16;
				}

				//Ball stays in the server's hand
				if (player == topSide)
				{
					// Keeps the ball 320 out to the side and 64 toward the net from the server so
					// it follows the shuffle.
					ballX = playerPosX[player] + 320;
					ballDepth = playerPosY[player] - 64;
				} else
				{
					ballX = playerPosX[player] - 320;
					ballDepth = playerPosY[player] + 64;
				}

				//Bounce the ball now and then while waiting to serve
				serveTimer -= game.frameTime;
				// When the timer runs out with the ball at hand height, it is dropped with a
				// downward velocity. updateBall moves the ball in state 1 only while it is below
				// 640, so lowering ballZ by 1 is what starts the bounce.
				if (serveTimer < 0 && ballZ == 640)
				{
					serveTimer = 1500 + Game.randomInt(2000);
					ballVelY = -128;
					ballZ--;
				}

				if (swingPressed[player])
				{
					playerState[player] = 1;
					hitPower = 0;
					ballZ = 640;

					// hitBall ignores the slot in activePlayer, so it is cleared before the toss;
					// clearing it again afterwards lets the same server hit the real serve.
					activePlayer = -1;
					// The toss: rallyState 2, shotKind 2, no horizontal speed, upward velocity 240
					// and no landing prediction.
					hitBall(player, 2, 2, 0, 0, 240, false);
					activePlayer = -1;

					setPlayerAnim(player, 4, true);
				}
			} else
			{
				advanceFrame(player);
				if (rallyState == 3)
				{
					playerState[player] = 3;
					setPlayerAnim(player, 0, true);
				}
			}
			break;
		case 1: // Serve toss, charging power
			// Power rises by 16 per update while the ball climbs and falls by 16 while it drops,
			// so pressing near the top of the toss gives the most.
			if (ballVelY > 0)
				hitPower += 16;
			else
				hitPower -= 16;

			advanceFrame(player);
			// The toss pose is held at frame 1 instead of looping.
			if (frameIndex[player] > 16)
				frameIndex[player] = 16;

			// If the ball falls back below 960 before the swing key, the toss is cancelled.
			// rallyState 1 makes updateBall clamp the ball back to 640 in the hand.
			if (ballVelY < 0 && ballZ < 960)
			{ //This cancels
				playerState[player] = 0;
				rallyState = 1;
				setPlayerAnim(player, 0, true);
			} else
			{
				if (swingPressed[player])
					playerState[player] = 2;
			}

			break;
		case 2: // Serve swing
			advanceFrame(player);
			// Contact happens once the swing passes frame 3 (index 48) while the ball is still
			// tossed. hitBall sets rallyState to 3, so it cannot fire twice.
			if (frameIndex[player] > 48 && rallyState == 2)
			{
				if (isCpu[player])
				{
					hitPower = 60 + (hitTimes[charIndex[player]] << 1)
							+ Game.randomInt(10);
				}
				// 100 or more marks the serve for the ball trail. Example hitPower 112: speed = 170
				// + 7 = 177, velY = 134 + 7 = 141.
				if (hitPower >= 100)
					spinNext = true;
				else
					spinNext = false;
				// Power adds to both speed and lift at one sixteenth: power 64 gives speed 174 and
				// velY 138.
				int speed = 170 + (hitPower >> 4);
				int velY = 134 + (hitPower >> 4);
				int serveAngle;

				// Each serve side has a fixed base angle that aims into the diagonal service box.
				if (serveSide == 1)
					serveAngle = 118;
				else if (serveSide == 2)
					serveAngle = 138;
				else if (serveSide == 3)
					serveAngle = 10;
				else
					serveAngle = 246;
				// Scatter shrinks as hitTimes grows: 5 gives 3, 9 and 11 give 2. The random offset
				// gets a random sign before it is added to the angle.
				int scatter = 4 - (hitTimes[charIndex[player]] >> 2);
				int r = Game.randomInt(scatter);
				if (Game.randomInt(2) == 0)
					r = -r;

				serveAngle += r;
				hitBall(player, 3, 3, serveAngle, speed, velY, true);
			}
			// frameIndex returns to exactly 0 only when a forward animation wraps, which marks the
			// end of the swing.
			if (frameIndex[player] == 0)
			{
				playerState[player] = 3;
				setPlayerAnim(player, 0, true);
			}
			break;
		case 3: // Moving to hit the ball
			if (wantsDown[player])
				setPlayerAnim(player, 7, false);
			else if (wantsUp[player])
				setPlayerAnim(player, 7, false);
			else if (wantsLeft[player])
				setPlayerAnim(player, 6, false);
			else if (wantsRight[player])
				setPlayerAnim(player, 5, false);
			else
			{
				setPlayerAnim(player, 0, true);
				frameIndex[player] = 16;
			}
			advanceFrame(player);
			// The forehand or backhand animation is picked by which side of the predicted reach
			// point the player stands, seen from that player's end.
			if (swingPressed[player] || slicePressed[player])
			{
				playerState[player] = 4;

				//Pick the swing by which side of the predicted landing the player is on
				if ((player == topSide && playerPosX[player] > targetBounceX)
						|| ((player != topSide) && playerPosX[player] < targetBounceX))
					setPlayerAnim(player, 1, true);
				else
					setPlayerAnim(player, 2, true);

				if (swingPressed[player])
					shotType[player] = 1;
				else
					shotType[player] = 2;
			} else if (dropPressed[player])
			{
				playerState[player] = 4;
				setPlayerAnim(player, 3, true);
				shotType[player] = 0;
			}
			break;
		case 4: // Swinging
			advanceFrame(player);
			// Contact window: frame 1 onward of a stroke animation, on a live ball the opponent
			// hit. The ball must have reached the player's depth and be within a Manhattan
			// distance of 80 after >> 4; dx 600 and dy 500 give 1100 >> 4 = 68, which is in range.
			if (player != activePlayer && ballInPlay
					&& ((animIndex[player] == 1 && frameIndex[player] >= 16)
					|| (animIndex[player] == 2 && frameIndex[player] >= 16)
					|| (animIndex[player] == 3 && frameIndex[player] >= 16)))
			{
				if ((player == topSide && ballDepth <= playerPosY[player])
						|| (player != topSide && ballDepth >= playerPosY[player]))
				{
					if (!((Math.abs(playerPosX[player] - ballX) + Math
							.abs(playerPosY[player] - ballDepth)) >> 4 >= 80))
					{
						// A human contact re-arms canHit so the CPU can swing at the reply.
						if (!isCpu[player])
							canHit = true;
						playerHit(player);
					}
				}
				// While the window is open the end-of-swing check below is skipped for this
				// update.
				break;
			}
			if (frameIndex[player] == 0)
			{
				playerState[player] = 3;
				setPlayerAnim(player, 0, true);
			}
			break;
		case 5: // Celebration
			advanceFrame(player);
			// Each completed loop uses up one countdown and restarts the celebration until none
			// remain; then the player stands.
			if (frameIndex[player] == 0)
			{
				countdown--;
				if (countdown > 0)
					setPlayerAnim(player, animIndex[player], true);
			}
			if (countdown <= 0)
			{
				setPlayerAnim(player, 0, true);
				frameIndex[player] = 16;
			}
		}
	}

	/**
	 * Aim comes from timing. With (frameIndex - 16) * speed against swingEnd, animation 1 (7 frames,
	 * speed 10) gives swingEnd = 800: contact before 200 sends the ball to one side, 200 to 400 and
	 * 400 to 600 near the middle, and later to the other side. Contact at 800 or later does nothing.
	 */
	private void playerHit(int player)
	{
		int frameNumber;
		int swingEnd;
		if (animIndex[player] == 1)
		{
			frameNumber = (frameIndex[player] - 16) * frameSpeeds[animIndex[player]];
			swingEnd = ((((frameCounts[animIndex[player]] - 1) << 4) - 16) * frameSpeeds[animIndex[player]]);
		} else if (animIndex[player] == 2)
		{
			frameNumber = (frameIndex[player] - 16) * frameSpeeds[animIndex[player]];
			swingEnd = ((((frameCounts[animIndex[player]] - 1) << 4) - 16) * frameSpeeds[animIndex[player]]);
		} else
		{
			frameNumber = (frameIndex[player] - 16) * frameSpeeds[animIndex[player]];
			swingEnd = ((((frameCounts[animIndex[player]] - 1) << 4) - 16) * frameSpeeds[animIndex[player]]);
		}
		// Contact at or after swingEnd does nothing, and the swing plays out without hitting.
		if (frameNumber < swingEnd)
		{
			int aimX;
			// Aim bands mirror by end and by animation: a top player's early animation-1 contact
			// and a bottom player's early animation-2 contact both go to negative x.
			if (player == topSide)
			{
				if (animIndex[player] == 1)
				{
					if (frameNumber < (swingEnd >> 2))
						aimX = -(648 + Game.randomInt(1296));
					else if (frameNumber < (swingEnd >> 1))
						aimX = -648 + Game.randomInt(1296);
					else if (frameNumber < ((swingEnd >> 1) + (swingEnd >> 2)))
						aimX = Game.randomInt(1296);
					else
						aimX = 648 + Game.randomInt(1296);
				} else
				{
					if (frameNumber < (swingEnd >> 2))
						aimX = 648 + Game.randomInt(1296);
					else if (frameNumber < (swingEnd >> 1))
						aimX = -648 + Game.randomInt(1296);
					else if (frameNumber < ((swingEnd >> 1) + (swingEnd >> 2)))
						aimX = -Game.randomInt(1296);
					else
						aimX = -(648 + Game.randomInt(1296));
				}
			} else
			{
				if (animIndex[player] == 1)
				{
					if (frameNumber < (swingEnd >> 2))
						aimX = 648 + Game.randomInt(1296);
					else if (frameNumber < (swingEnd >> 1))
						aimX = -648 + Game.randomInt(1296);
					else if (frameNumber < ((swingEnd >> 1) + (swingEnd >> 2)))
						aimX = -Game.randomInt(1296);
					else
						aimX = -(648 + Game.randomInt(1296));
				} else
				{
					if (frameNumber < (swingEnd >> 2))
						aimX = -(648 + Game.randomInt(1296));
					else if (frameNumber < (swingEnd >> 1))
						aimX = -648 + Game.randomInt(1296);
					else if (frameNumber < ((swingEnd >> 1) + (swingEnd >> 2)))
						aimX = Game.randomInt(1296);
					else
						aimX = 648 + Game.randomInt(1296);
				}
			}
			// Depth target 1872 plus up to 3744 into the far half. It is negated for topSide,
			// which hits toward negative depth.
			int aimDepth = 1872 + Game.randomInt(3744);
			if (player == topSide)
				aimDepth = -aimDepth;
			// Direction from the ball to the aim point, with depth measured from the ball toward
			// the aim.
			short targetAngle = Game.angle(aimX - ballX, ballDepth - aimDepth);
			int speed;
			int velY;
			// Swing shot: speed grows and lift falls with swingDelays. Slice: slow with a high
			// fixed lift of 320. Drop: from height 960, the fastest and flattest of the three.
			if (shotType[player] == 1)
			{
				int targetHorizontalSpeed = 145;
				int targetVerticalSpeed = 240;
				speed = targetHorizontalSpeed + (swingDelays[charIndex[player]] << 1);
				velY = targetVerticalSpeed - ((swingDelays[charIndex[player]] << 1) + swingDelays[charIndex[player]]);
				// A human shot that matches the hint enables the trail when randomInt(32) returns
				// 0; slice and drop use randomInt(3).
				if (!isCpu[player] && hintShot == shotType[player]
						&& Game.randomInt(32) == 0)
					spinNext = true;
				else
					spinNext = false;
			} else if (shotType[player] == 2)
			{
				int slicePower = 320;
				speed = 95 + Game.randomInt(20);
				velY = slicePower;
				if (!isCpu[player] && hintShot == shotType[player]
						&& Game.randomInt(3) == 0)
					spinNext = true;
				else
					spinNext = false;
			} else
			{
				ballZ = 960;
				speed = 220 + Game.randomInt(20);
				velY = 110;
				speed += swingDelays[charIndex[player]] << 1;
				velY -= swingDelays[charIndex[player]] << 1;
				if (!isCpu[player] && hintShot == shotType[player]
						&& Game.randomInt(3) == 0)
					spinNext = true;
				else
					spinNext = false;
			}
			hitBall(player, 1, 4, targetAngle, speed, velY, true);
			// Drill 1 scores 5 for a hinted shot and 1 otherwise; drill 2 scores 5 for a hinted
			// shot and ends the drill on any other.
			if ((gameMode == MenuScreen.MODE_FUN_MATCH))
			{
				if (drill == 1)
				{
					if ((hintShot == shotType[player]))
					{
						pointCount[player] += 5;
					} else
					{
						pointCount[player]++;
					}
				} else if (drill == 2)
				{
					if ((hintShot == shotType[player]))
					{
						pointCount[player] += 5;
					} else
					{
						endPoint();
					}
				}
			}
			// Both slots are locked out after a hit: the hitter for (16 - strokeSpeed) << 6 and
			// the opponent for half that shift, each plus randomInt(200). strokeSpeed 11 gives 320
			// and 160.
			int swingDelay = 16 - strokeSpeeds[charIndex[player]];
			swingDelay <<= 6;
			swingDelay += Game.randomInt(200);
			cooldown[player] = swingDelay;
			player = (player + 1) & 1;
			swingDelay = 16 - strokeSpeeds[charIndex[player]];
			swingDelay <<= 5;
			swingDelay += Game.randomInt(200);
			cooldown[player] = (swingDelay);
		}
	}

	/**
	 * Turns keys or CPU rules into this update's intent flags for one slot. For running states it
	 * also moves the player toward the target directly, so updatePlayer only has to pick the
	 * animation.
	 */
	private void updatePlayerInput(int player)
	{
		wantsLeft[player] = false;
		wantsRight[player] = false;
		wantsDown[player] = false;
		wantsUp[player] = false;
		swingPressed[player] = false;
		slicePressed[player] = false;
		dropPressed[player] = false;
		spinLeft[player] = false;
		spinRight[player] = false;

		// Spin keys are read during flight even while cooldown is active; this makes spin
		// controllable right after the hitter's own swing.
		if (((rallyState == 3) || (rallyState == 4)) && (isCpu[player] == false))
		{
			if ((game.leftKey || game.keys[5]) && spinCharges[player] <= 0)
			{
				spinCharges[player] = -1;
				spinLeft[player] = true;
			} else if ((game.rightKey || game.keys[6]) && spinCharges[player] >= 0)
			{
				spinCharges[player] = 1;
				spinRight[player] = true;
			}
		}

		if (cooldown[player] > 0)
		{
			cooldown[player] -= game.frameTime;
			return;
		}

		switch (playerState[player])
		{
		case 0: //Standing still
			if (isCpu[player] == false)
			{
				if (game.leftKey)
					wantsLeft[player] = true;
				else if (game.rightKey)
					wantsRight[player] = true;
				if (game.keys[4])
				{
					// Keys are consumed by clearing their flags, so a held key triggers once; the
					// 50 ms cooldown keeps the next state from reading input at once.
					game.keys[4] = false;
					swingPressed[player] = true;
					cooldown[player] = 50;
				}
			} else
			{ //CPU starts its serve
				if (server == player)
				{
					swingPressed[player] = true;
					cooldown[player] = 200 + Game.randomInt(200);
				}
			}
			break;
		// A CPU in toss presses swing on its first update, so its serve swing begins right away
		// and hitPower is set in state 2.
		case 1: //Serve toss
			if (isCpu[player] == false)
			{
				if (game.keys[4])
				{
					game.keys[4] = false;
					swingPressed[player] = true;
				}
			} else
				swingPressed[player] = true;
			break;
		case 3: //Moving to hit the ball
		case 4: //Swinging

			// These locals shadow the targetX and targetY fields; this.targetX reads the field.
			int targetX, targetY;

			if (playerState[player] == 3)
			{
				if (isCpu[player] == false)
				{
					if (game.keys[4])
					{
						game.keys[4] = false;
						swingPressed[player] = true;
					} else if (game.keys[7])
					{
						game.keys[7] = false;
						slicePressed[player] = true;
					} else if (game.keys[1])
					{
						game.keys[1] = false;
						dropPressed[player] = true;
					}
				} else
				{
					if (game.keys[3])
					{
						//Debug key: set the game and set count
						gameCount[1] = 5;
						setsWon[1] = 2;
						gameCount[0] = 0;
						setsWon[0] = 0;
						System.out.println("numPressed[3]");
					} else if (game.keys[9])
					{
						//Debug key: set the game and set count
						gameCount[0] = 5;
						setsWon[0] = 2;
						gameCount[1] = 0;
						setsWon[1] = 0;
					} else if (player != activePlayer && ballInPlay && canHit
							&& (Math.abs(playerPosX[player] - ballX) + Math
									.abs(playerPosY[player] - ballDepth)) >> 4 < 200)
					{ // You can hit this ball!
						// The CPU swings automatically when the ball is within 200 after >> 4 (a
						// Manhattan distance under 3200) and canHit allows it.
						swingPressed[player] = true;
						canHit = false;
					}
				}
			}

			//Where to run to

			if (player == activePlayer
					|| (player != activePlayer && bounceCount > 1))
			{
				// After its own shot, or once the opponent's shot has bounced twice, a player
				// heads back to a fixed spot near its own baseline.
				if (player == topSide)
				{
					targetX = 400;
					targetY = 7008;
				} else
				{
					targetX = -400;
					targetY = -7008;
				}
			} else
			{
				targetX = this.targetX[player];
				targetY = this.targetY[player];
			}

			// Moves one step d per update on each axis; if the player is within d of the target on
			// an axis, it does not move on that axis. strokeSpeed 7 gives d = 124.
			int d = 96 + (strokeSpeeds[charIndex[player]] << 2);
			if (playerPosX[player] > targetX + d)
			{
				wantsLeft[player] = true;
				playerPosX[player] -= d;
			} else if (playerPosX[player] < targetX - d)
			{
				wantsRight[player] = true;
				playerPosX[player] += d;
			}

			if (playerPosY[player] > targetY + d)
			{
				wantsDown[player] = true;
				playerPosY[player] -= d;
			} else if (playerPosY[player] < targetY - d)
			{
				wantsUp[player] = true;
				playerPosY[player] += d;
			}
			break;
		default:
			return;
		}
	}

	/**
	 * Switches animation. The frame is reset when doReset is set or when the current frame lies
	 * past the new animation's end. Backward-running animations start on their last frame, so
	 * animation 8 with 4 frames starts at 63. frameStep is always reset to the positive speed.
	 */
	private void setPlayerAnim(int player, int index, boolean doReset)
	{
		// The topSide player uses playerTopFrames, which has 42 rows. frameOffsets[7] +
		// frameCounts[7] = 38 + 4 = 42, so animations above 7 would index past that table.
		if (player == topSide && index > 7)
			return;
		animIndex[player] = index;
		if (doReset || (frameIndex[player] >> 4) >= frameCounts[animIndex[player]])
		{
			if (stepModes[index] == 1)
				frameIndex[player] = (frameCounts[animIndex[player]] << 4) - 1;
			else
				frameIndex[player] = 0;
		}
		frameStep[player] = frameSpeeds[animIndex[player]];
	}

	/**
	 * Steps frameIndex by the animation's mode. Ping-pong: animation 0 (3 frames, speed 4) climbs
	 * to 48, then reverses to 44 and turns again below 0. Backward mode wraps to count * 16 - 1.
	 * Forward mode wraps to exactly 0, which the state machine reads as a finished swing.
	 */
	private void advanceFrame(int player)
	{
		if (stepModes[animIndex[player]] == 2)
		{
			frameIndex[player] += frameStep[player];
			if ((frameStep[player] > 0 && ((frameIndex[player] >> 4) >= frameCounts[animIndex[player]]))
					|| (frameStep[player] < 0 && frameIndex[player] < 0))
			{
				frameStep[player] = -frameStep[player];
				frameIndex[player] += frameStep[player];
			}
		} else if (stepModes[animIndex[player]] == 1)
		{
			frameIndex[player] -= frameStep[player];
			if (frameIndex[player] < 0)
				frameIndex[player] = (frameCounts[animIndex[player]] << 4) - 1;
		} else
		{
			frameIndex[player] += frameStep[player];
			if ((frameIndex[player] >> 4) >= frameCounts[animIndex[player]])
				frameIndex[player] = 0;
		}
	}

	/**
	 * Scores a point in matches only. Without a tiebreak, counts 0 to 3 are the game steps and 4
	 * is advantage: a side on 3 against fewer, or on advantage, wins the game through endPoint
	 * without incrementing. An opponent's advantage drops back to deuce, and otherwise the count
	 * rises.
	 */
	private void awardPoint(int player)
	{
		if (gameMode < MenuScreen.MODE_FUN_MATCH)
		{
			int otherPlayer = (player + 1) & 1;
			scoreChanged = true;

			if (tiebreak == false)
			{
				// Because the winner's count stays ahead, endPoint can pick the winner by
				// comparing counts.
				if (pointCount[player] == 3 && pointCount[otherPlayer] < 3)
					endPoint();
				else if (pointCount[player] == 4)
					endPoint();
				else if (pointCount[otherPlayer] == 4)
					pointCount[otherPlayer]--;
				else
					pointCount[player]++;
			} else
			{
				pointCount[player]++;

				// The tiebreak server changes after the first point, then every two. The serve
				// side is mirrored across the court (1 with 4, 2 with 3) and the next point is set
				// up at once.
				tiebreakCounter--;
				if (tiebreakCounter <= 0)
				{
					server++;
					server &= 1;

					if (serveSide == 1)
						serveSide = 4;
					else if (serveSide == 2)
						serveSide = 3;
					else if (serveSide == 3)
						serveSide = 2;
					else if (serveSide == 4)
						serveSide = 1;

					tiebreakCounter = 2;
					startRally(false);
				}
				// The tiebreak needs 7 real points with a two-point lead: 107 against 105 ends it,
				// 107 against 106 plays on.
				if (pointCount[player] >= (7 + 100)
						&& pointCount[otherPlayer] <= (pointCount[player] - 2))
					endPoint();
			}
		}
	}

	/**
	 * Closes a game in matches or a run in drills. In matches it adds the game, detects tiebreak
	 * or set win, records set history and detects the match win. phase 2 with rallyTimer makes
	 * updateMatch start the next game, and phase 3 ends the round.
	 */
	private void endPoint()
	{
		int winningIndex = 0;
		boolean gameWon = false;
		boolean matchWon = false;

		if (gameMode < MenuScreen.MODE_FUN_MATCH)
		{
			// The game winner is the slot with the higher count, as awardPoint guarantees; a tie
			// would pick slot 1.
			if (pointCount[0] > pointCount[1])
				winningIndex = 0;
			else
				winningIndex = 1;
			int losingIndex = (winningIndex + 1) & 1;
			phase = 2;
			// This local shadows the per-player cooldown field; it only sets the wait and message
			// times.
			int cooldown = 4000;
			rallyTimer = cooldown;

			gameCount[winningIndex]++;
			queueMessage(Strings.LOCATION_1 + charIndex[winningIndex], Strings.WON_MATCH,
					game.midY, 4000, 2);
			if (tiebreak == false)
			{
				if (decidingSet == false)
				{
					// Set rules: 6 games against 4 or fewer, or 7 against 5 or fewer. 6-5 plays on
					// and 6-6 starts a tiebreak. The deciding set runs to 8 or 9 games, with its
					// tiebreak at 8-8. Winning a tiebreak always wins the set.
					if (gameCount[winningIndex] == 6 && gameCount[losingIndex] == 6)
					{
						tiebreak = true;
						tiebreakCounter = 1;
						tiebreakServer = server;
						queueMessage(Strings.TIEBREAK_7, -1, game.midY, 6000, 4);
					} else if ((gameCount[winningIndex] == 6 && gameCount[losingIndex] <= 4)
							|| (gameCount[winningIndex] == 7 && gameCount[losingIndex] <= 5))
						gameWon = true;
				} else
				{
					if (gameCount[winningIndex] == 8 && gameCount[losingIndex] == 8)
					{
						tiebreak = true;
						tiebreakCounter = 1;
						tiebreakServer = server;
						queueMessage(Strings.TIEBREAK_7, -1, game.midY, 6000, 4);
					} else if ((gameCount[winningIndex] == 6 && gameCount[losingIndex] <= 4)
							|| (gameCount[winningIndex] == 7 && gameCount[losingIndex] <= 5)
							|| (gameCount[winningIndex] == 8 && gameCount[losingIndex] <= 6)
							|| (gameCount[winningIndex] == 9 && gameCount[losingIndex] <= 7))
						gameWon = true;
				}
			} else
				gameWon = true;

			if (gameWon)
			{
				cooldown = 6000;
				queueMessage(Strings.LOCATION_1 + charIndex[winningIndex], Strings.VICTORY,
						game.midY, cooldown, 3);

				setsWon[winningIndex]++;
				// setsToWin[difficulty] is compared with setsWon, so it is the number of sets
				// needed to win the match.
				if (setsWon[winningIndex] == setsToWin[difficulty])
				{
					matchWon = true;
					if (isCpu[winningIndex] == false)
						this.matchWon = true;

					queueMessage(Strings.LOCATION_1 + charIndex[winningIndex], Strings.GRAND_SLAM,
							game.midY, cooldown, 3);
					phase = 3;
					rallyTimer = 5000;
				}
				// history has 6 rows. With at most 3 sets needed, a match plays at most 5 sets, so
				// setsPlayed stays below 6 here.
				history[setsPlayed][0] = gameCount[0];
				history[setsPlayed][1] = gameCount[1];
				setsPlayed++;
				// decidingSet is recomputed after each set, so it is true once the next set could
				// decide the match.
				if ((setsPlayed + 1) >= setsToWin[difficulty])
					decidingSet = true;
				else
					decidingSet = false;
				// Games reset for the next set after the set score has been stored in history.
				gameCount[1] = gameCount[0] = 0;
			}
		} else
		{
			winningIndex = topSide;
			rallyTimer = 2000;

			if (gameMode == MenuScreen.MODE_FUN_MATCH)
			{
				// Drill outcome: a score above game.menu.stakes for this drill, the value the HUD
				// shows with the high-score label, counts as a win for the bottom slot.
				if ((pointCount[1] > game.menu.stakes[drill]))
				{
					gameWon = true;
					winningIndex = bottomSide;
					queueMessage(Strings.NEW_HIGH_SCORE, -1, game.midY, 3000, 3);
					rallyTimer = 4000;
				} else
				{
					if (drill == 1)
						queueMessage(Strings.WASTED_TIME, -1, game.midY, 3000, 3);
					else if (drill == 2)
						queueMessage(Strings.YOU_LOSE, -1, game.midY, 3000, 3);
				}
			}
			phase = 3;
		}
		saveScores();
		// Only a bottomSide winner celebrates. The count sets how many animation cycles play.
		if (winningIndex == bottomSide)
		{
			playerState[winningIndex] = 5;
			countdown = 0;
			if (matchWon)
			{
				// A match win in round 3 of grand slam or championship plays animation 10 five
				// times; other match wins play animation 11 three times, and a set win plays it
				// twice.
				if (game.menu.roundIndex == 3
						&& (gameMode == MenuScreen.MODE_GRAND_SLAM
						|| gameMode == MenuScreen.MODE_CHAMPIONSHIP))
				{
					setPlayerAnim(winningIndex, 10, true);
					countdown = 5;
				} else
				{
					setPlayerAnim(winningIndex, 11, true);
					countdown = 3;
				}
			} else if (gameWon)
			{
				setPlayerAnim(winningIndex, 11, true);
				countdown = 2;
			}
		}
	}

	/**
	 * Puts a live ball in the server's hand, at the same offset updatePlayer uses, and clears
	 * prediction targets and the trail for the new point.
	 */
	private void initRally()
	{
		rallyState = 1;
		ballInPlay = true;
		spinNext = false;
		canHit = true;

		if (server == topSide)
		{
			ballX = playerPosX[server] + 320;
			ballDepth = playerPosY[server] - 64;
		} else
		{
			ballX = playerPosX[server] - 320;
			ballDepth = playerPosY[server] + 64;
		}
		ballZ = 640;
		ballAngle = 0;
		ballSpeed = 0;
		ballVelY = 0;
		targetBounceX = -1;
		targetBounceZ = -1;
		bounceX = -1;
		bounceZ = -1;

		trailIndex = 0;
		for (int n = 0; n < 8; n++)
		{
			trailX[n] = -1;
			trailY[n] = -1;
		}
	}

	/**
	 * Advances the ball by rallyState and rules on bounces. In flight it applies spin before the
	 * first bounce, catches net crossings below height 320, and bounces or lets the ball roll to a
	 * stop. Then, if still live, it judges serve and rally bounces and awards points or faults;
	 * drill 0 target scoring comes last.
	 */
	private void updateBall()
	{
		boolean bounce = false;

		switch (rallyState)
		{
		case 1: //Ball in the server's hand
			if (ballZ < 640) //640 is hit height
				moveBall();

			if (ballZ <= 0)
			{ //Ground Level
				// The bounce in the hand mirrors the ball above ground and reverses its velocity;
				// the clamp at 640 stops it back in the hand.
				ballZ = -ballZ;
				ballVelY = -ballVelY;
			}
			if (ballZ > 640)
			{
				ballZ = 640;
				ballVelY = 0;
			}
			break;
		case 2: //Serve toss
			moveBall();
			break;
		case 3: //Serve in flight
		case 4: //Rally shot in flight
			int oldX = ballX;
			int oldZ = ballZ;
			int oldY = ballDepth;
			moveBall();

			// Spin acts only before the first bounce. The old spin's turn and target shift are
			// removed, spin is changed by the shot's table value, and the new effect is applied.
			// From 0, a left press on a swing shot gives spin -256: a one-step turn and a target
			// shift of -128.
			if (bounceCount == 0
					&& (spinLeft[activePlayer] || spinRight[activePlayer]))
			{
				if (activePlayer == bottomSide)
					ballAngle -= (spin / 256);
				else
					ballAngle += (spin / 256);

				targetX[(activePlayer + 1) & 1] -= (spin / 2);
				targetBounceX -= (spin / 2);

				if (spinLeft[activePlayer])
					spin -= spinTable[shotType[activePlayer]];
				else
					spin += spinTable[shotType[activePlayer]];

				if (activePlayer == bottomSide)
					ballAngle += (spin / 256);
				else
					ballAngle -= (spin / 256);

				targetX[(activePlayer + 1) & 1] += (spin / 2);
				targetBounceX += (spin / 2);
			}

			//Crossed the net too low
			if ((oldY > 0 && ballDepth < 0) || (oldY < 0 && ballDepth > 0))
			{
				// A net crossing below 320 stops the ball on its own side and takes it out of
				// play. A match serve counts a fault (a second one awards the point), practice 0
				// marks a fault, and a rally shot gives the point to the other slot.
				if (ballZ < 320)
				{
					ballX = oldX;
					ballZ = oldZ;
					ballDepth = oldY;
					ballSpeed = 0;
					if (ballVelY > 0)
						ballVelY = 0;

					ballInPlay = false;
					if ((gameMode < MenuScreen.MODE_FUN_MATCH)
							|| ((gameMode == MenuScreen.MODE_PRACTICE) && (practice == 0)))
					{
						if (rallyState == 3)
						{
							if (gameMode < MenuScreen.MODE_FUN_MATCH)
							{
								serveCount++;
								if (serveCount > 1)
								{
									awardPoint((server + 1) & 1);
									queueMessage(Strings.DOUBLE_FAULT, -1, game.midY, 2000, 1);
								} else
								{
									queueMessage(Strings.SERVICE_FAULT, -1, game.midY, 2000, 1); //Service fault
								}
							} else
							{
								serveCount = 1;
								queueMessage(Strings.SERVICE_FAULT, -1, game.midY, 2000, 1); //Service fault
							}
						} else
							awardPoint((activePlayer + 1) & 1);
					}
				}
			}
			if (ballZ <= 0)
			{
				// Only impacts faster than 64 downward bounce: horizontal speed halves and height
				// is mirrored. Slower ones settle on the ground and roll.
				if (ballVelY < -64)
				{
					ballSpeed >>= 1;
					ballZ = -ballZ;
					// Rebound depends on the surface from surfaceNames[surfaceIndex]. Example
					// ballVelY -160: index 1 gives 80, index 2 gives 70, others give 100. The
					// shifts round negatives down.
					if (surfaceIndex == 1)
						ballVelY = -(ballVelY >> 1);
					else if (surfaceIndex == 2)
						ballVelY = -((ballVelY >> 1) - (ballVelY >> 4));
					else
						ballVelY = -((ballVelY >> 1) + (ballVelY >> 3));
					bounce = true;
					bounceCount++;
				} else
				{
					ballZ = 0;
					ballVelY = 0;
					// Rolling halves the speed each update until half of it is 0: from 3 it goes
					// to 1, and 1 >> 1 = 0 marks the ball dead.
					ballSpeed >>= 1;
					if ((ballSpeed >> 1) == 0)
						rallyState = 0;
				}
			}
		}

		if (bounce
				&& ballInPlay)
		{
			if (rallyState == 3)
			{
				// A serve's first bounce must land in the service box diagonal to its side. Side 1
				// needs depth from -4032 up to just below 0 and x from 0 to 2592; the other sides
				// mirror this.
				if ((bounceCount == 1))
				{
					boolean out = false;
					switch (serveSide)
					{

					case 1:
						if (ballDepth < -4032 || ballDepth >= 0 || ballX > 2592
								|| ballX < 0)
							out = true;
						break;
					case 2:
						if (ballDepth < -4032 || ballDepth >= 0 || ballX < -2592
								|| ballX > 0)
							out = true;
						break;
					case 3:
						if (ballDepth > 4032 || ballDepth <= 0 || ballX > 2592
								|| ballX < 0)
							out = true;
						break;
					case 4:
						if (ballDepth > 4032 || ballDepth <= 0 || ballX < -2592
								|| ballX > 0)
							out = true;
						break;
					}
					if (out)
					{
						if ((gameMode < MenuScreen.MODE_FUN_MATCH))
						{
							ballInPlay = false;
							serveCount++;
							if (serveCount > 1)
							{
								awardPoint(server + 1 & 1);
								queueMessage(Strings.DOUBLE_FAULT, -1, game.midY, 2000, 1);
							} else
							{
								queueMessage(Strings.SERVICE_FAULT, -1, game.midY, 2000, 1); //Service fault
								game.sound.play(SoundPlayer.SOUND_FAULT, 128, 1);
							}
						} else if ((gameMode == MenuScreen.MODE_PRACTICE) && (practice == 0))
						{
							ballInPlay = false;
							serveCount = 1;
							queueMessage(Strings.SERVICE_FAULT, -1, game.midY, 2000, 1); //Service fault
							game.sound.play(SoundPlayer.SOUND_FAULT, 128, 1);
						}
					} else
						serveCount = 0;
				} else if (bounceCount == 2)
				{ //Ace
					if ((gameMode == MenuScreen.MODE_FUN_MATCH) && (drill == 2))
						endPoint();
					ballInPlay = false;
					if (gameMode < MenuScreen.MODE_FUN_MATCH)
					{
						awardPoint(server);
						aceCount[server]++;
						queueMessage(Strings.ACE, -1, game.midY, 2000, 1);
					}
				}
			} else if (rallyState == 4)
			{
				if (gameMode < MenuScreen.MODE_FUN_MATCH
						|| ((gameMode == MenuScreen.MODE_PRACTICE) && (practice == 0)))
				{
					// A rally shot's first bounce must be in the opponent's half, within 7488 of
					// the net and 2592 of the centre. A second bounce gives the point to the
					// hitter.
					if (bounceCount == 1)
					{
						if (activePlayer == topSide)
						{
							if (ballDepth < -7488 || ballDepth >= 0 || ballX > 2592
									|| ballX < -2592)
							{
								ballInPlay = false;
								awardPoint(bottomSide);
								// The out call is not shown over a let message.
								if (msgId != Strings.LET)
								{
									queueMessage(Strings.OUT, -1, game.midY, 2000, 1); //Out!
									game.sound.play(SoundPlayer.SOUND_FAULT, 128, 1);
								}
							}
						} else
						{
							if (ballDepth > 7488 || ballDepth <= 0 || ballX > 2592
									|| ballX < -2592)
							{
								ballInPlay = false;
								awardPoint(topSide);
								if (msgId != Strings.LET)
								{
									queueMessage(Strings.OUT, -1, game.midY, 2000, 1); //Out!
									game.sound.play(SoundPlayer.SOUND_FAULT, 128, 1);
								}
							}
						}
					} else if (bounceCount > 1)
					{
						ballInPlay = false;
						awardPoint(activePlayer);
					}
				}
			}
		}

		int i;
		// Drill 0 scores a human shot's first bounce by Manhattan distance to the target after >>
		// 4: under 40 earns 100, under 70 earns 50 and under 110 earns 25. A distance of 800 gives
		// 50.
		if (gameMode == MenuScreen.MODE_FUN_MATCH && drill == 0 && activePlayer != -1 && bounce
				&& !isCpu[activePlayer] && (bounceCount == 1))
		{
			short m = 0;
			i = (Math.abs(viewTargetX - ballX) + Math.abs(viewTargetZ - ballDepth)) >> 4;
			if (i < 40)
			{
				pointCount[1] += 100;
				m = Strings.POINTS_100;
			} else if (i < 70)
			{
				pointCount[1] += 50;
				m = Strings.POINTS_50;
			} else if (i < 110)
			{
				pointCount[1] += 25;
				m = Strings.POINTS_25;
			}
			if (m != 0)
				queueMessage(m, -1, game.midY + game.unit, 2000, 1);
		}
	}

	/**
	 * Starts a new flight for player's shot and records its speed, sound and best serve. With
	 * doPredict it sends the opponent to the predicted reach point and sets a shot hint for a
	 * human receiver. A hit from the last hitter, or on a dead ball, is ignored.
	 */
	private void hitBall(int player, int newShotKind, int newRallyState,
			int newBallAngle, int newBallSpeed, int newVelY, boolean doPredict)
	{
		if (ballInPlay && player != activePlayer)
		{
			spinCharges[player] = 0;
			if (newBallSpeed > 0)
				shotSpeed = (newBallSpeed >> 1) + Game.randomInt(newBallSpeed >> 3);
			else
				shotSpeed = 0;

			// The toss (new state 2) is silent; serves and shots play one of three hit sounds at
			// random.
			if (newRallyState != 2)
			{
				game.sound.play((byte) (SoundPlayer.SOUND_HIT_1 + Game.randomInt(3)),
						128, 1);
			}

			if (newRallyState == 3)
			{
				if (shotSpeed > fastestServe[player])
					fastestServe[player] = shotSpeed;
			}

			// Every hit starts at least at height 640, so a low contact cannot begin below the net
			// clearance check.
			if (ballZ < 640)
				ballZ = 640;

			activePlayer = player;
			shotKind = newShotKind;
			rallyState = newRallyState;
			ballAngle = newBallAngle;
			ballSpeed = newBallSpeed;
			ballVelY = newVelY;
			bounceCount = 0;
			spin = 0;
			if (doPredict)
			{
				predictLanding();

				int otherPlayer = (player + 1) & 1;
				targetX[otherPlayer] = targetBounceX;
				targetY[otherPlayer] = targetBounceZ;
				// Sends the receiver 480 beyond the reach point on the far side from where they
				// stand, so they meet the ball from the side.
				if (playerPosX[otherPlayer] < targetX[otherPlayer])
					targetX[otherPlayer] -= 480;
				else
					targetX[otherPlayer] += 480;

				if (!isCpu[otherPlayer])
				{
					if ((gameMode == MenuScreen.MODE_FUN_MATCH && drill == 2))
						setHint(Game.randomInt(3), 1500);
					else
					{
						// The hint comes from how far the first bounce lands from the net on the
						// receiver's side: under 2016 suggests 0 (drop), beyond 5760 suggests 2
						// (slice), otherwise 1. Drill 2 picks one at random.
						if (otherPlayer == topSide)
						{
							if (bounceZ < 2016)
								setHint(0, 1500);
							else if (bounceZ > 5760)
								setHint(2, 1500);
							else
								setHint(1, 1500);
						} else
						{
							if (bounceZ > -2016)
								setHint(0, 1500);
							else if (bounceZ < -5760)
								setHint(2, 1500);
							else
								setHint(1, 1500);
						}
					}
				}
			}
		}
	}

	/**
	 * One physics step: moves along ballAngle by ballSpeed, adds vertical velocity, and applies
	 * gravity of 32 per step while above height 64. The side limits at plus or minus 4624 and the
	 * far limit at depth 12480 reflect the angle. Each reflection halves the speed and adds an
	 * extra step so the ball leaves the limit.
	 */
	private void moveBall()
	{
		boolean bounce = false;

		ballX += (Game.cos((short) ballAngle) * ballSpeed) >> 8;
		ballDepth += (Game.sin((short) ballAngle) * ballSpeed) >> 8;
		ballZ += ballVelY;
		if (ballZ > 64)
			ballVelY -= 32;

		if (ballX < -4624 || ballX > 4624)
		{
			if (ballAngle < 64)
				ballAngle = -ballAngle;
			else if (ballAngle < 128)
				ballAngle = 192 - (ballAngle - 64);
			else if (ballAngle < 192)
				ballAngle = 256 - ballAngle;
			else
				ballAngle = 64 - (ballAngle - 192);
			bounce = true;
		}
		if (ballDepth > 12480)
		{
			if (ballAngle < 64)
				ballAngle = 128 - ballAngle;
			else if (ballAngle < 128)
				ballAngle = 128 - ballAngle;
			else if (ballAngle < 192)
				ballAngle = -(ballAngle - 128);
			else
				ballAngle = 128 + (256 - ballAngle);
			bounce = true;
		}

		if (bounce)
		{
			ballAngle &= 255;
			ballSpeed >>= 1;
			ballX += (Game.cos((short) ballAngle) * ballSpeed) >> 8;
			ballDepth += (Game.sin((short) ballAngle) * ballSpeed) >> 8;
		}
	}

	/**
	 * Simulates the flight with the same step as moveBall, without walls or spin, until height
	 * goes below 0. That point is the bounce. Then it carries on 3 or 5 steps at the same speed,
	 * or none for shotKind 2, to get a reachable point for the receiver.
	 */
	private void predictLanding()
	{
		int predictX = ballX;
		int predictZ = ballZ;
		int predictY = ballDepth;
		int predictVelocityZ = ballVelY;

		int speedChange;

		do
		{
			predictX += (Game.cos((short) ballAngle) * ballSpeed) >> 8;
			predictY += (Game.sin((short) ballAngle) * ballSpeed) >> 8;
			predictZ += predictVelocityZ;
			if (predictZ > 64)
				predictVelocityZ -= 32;
		} while (predictZ >= 0);

		bounceX = predictX;
		bounceZ = predictY;

		if (shotKind != 2)
		{ //Carry on past the bounce to where the ball can be reached
			if (shotKind == 1)
				speedChange = 3;
			else
				speedChange = 5;

			do
			{
				predictX += (Game.cos((short) ballAngle) * ballSpeed) >> 8;
				predictY += (Game.sin((short) ballAngle) * ballSpeed) >> 8;

				speedChange--;
			} while (speedChange > 0);
		}

		targetBounceX = predictX;
		targetBounceZ = predictY;
	}

	/**
	 * Perspective projection: depth and height are offset and rotated by a fixed 256-step angle,
	 * then x and height are divided by the rotated distance s. The result goes into screenX and
	 * screenY, and s is nudged from 0 to 1 so the divisions never divide by zero.
	 */
	private void projectToScreen(int viewX, int viewY, int viewZ)
	{
		int a = 138;
		int n = viewZ + 29884;
		int c = viewY - 16542;
		int s = (((n) * Game.sin((short) a)) - ((c) * Game.cos((short) a))) >> 10;
		int d = (((c) * Game.sin((short) a)) + ((n) * Game.cos((short) a))) >> 10;

		if (s == 0)
			s++;

		screenX = centerX - (((viewX) * 690) / s);
		screenY = baseY - (((d) * 517) / s);
		screenY += ((c + 16542) * 517) / s;
	}

	/**
	 * Replaces the current message only when the new priority is at least the current one. Queuing
	 * id -1 clears the message and sets the priority to -1, so the next message of any priority is
	 * accepted.
	 */
	private void queueMessage(int msgId, int msgId2, int msgY, int msgTimer,
			int msgPriority)
	{
		if (msgPriority >= this.msgPriority)
		{
			this.msgId = msgId;
			this.msgId2 = msgId2;
			this.msgY = msgY;
			this.msgTimer = msgTimer;
			if (msgId == -1)
				this.msgPriority = -1;
			else
				this.msgPriority = msgPriority;
		}
	}

	private void setHint(int hint, int time)
	{
		hintShot = hint;
		hintTimer = time;
	}

	/**
	 * Counts down hint and message timers by frameTime. An expired READY becomes START. In matches
	 * it hides the panel while a serve or shot is in flight before its second bounce (or on small
	 * screens before the bottom player runs) and shows it otherwise, then slides it 3 pixels.
	 */
	private void updateTimers()
	{
		if (hintTimer > 0)
		{
			hintTimer -= game.frameTime;
			if (hintTimer < 0)
				hintTimer = 0;
		}

		if (msgId != -1)
		{
			msgTimer -= game.frameTime;
			if (msgTimer <= 0)
			{
				if (showingMessage && msgId == Strings.READY)
					queueMessage(Strings.START, -1, game.midY, 2000, 6);
				else
				{
					showingMessage = false;
					msgId = -1;
					msgPriority = -1;
				}
			}
		}

		if (gameMode < MenuScreen.MODE_FUN_MATCH)
		{
			if (((bounceCount < 2 && (rallyState == 3 || rallyState == 4))
					|| (game.screenHeight <= 140 && playerState[bottomSide] < 3))
					&& phase != 0)
				panelShown = 1;
			else
				panelShown = 0;
		}

		if (panelShown == 1 && panelOffset > -panelHeight)
			panelOffset -= 3;
		else if (panelShown == 0 && panelOffset < 0)
		{
			panelOffset += 3;
			if (panelOffset > 0)
				panelOffset = 0;
		}
	}

	/**
	 * The HUD shows this snapshot, not live counts, so it changes only at the start of a rally and
	 * at endPoint.
	 */
	private void saveScores()
	{
		for (int n = 0; n < 2; n++)
		{
			shownPoints[n] = pointCount[n];
			shownGames[n] = gameCount[n];
			shownSets[n] = setsWon[n];
		}
	}

	private void paintHud(Graphics g)
	{
		g.setFont(font);

		// x is the row offset for the two score lines, growing by unit + 4 for each slot.
		int dotX = 0, pointsX = 0, gamesX = 0, setsX = 0, dotY = 0, x = 3, y;

		if (panelOffset > -panelHeight)
		{
			g.setClip(0, 0, game.screenWidth, game.screenHeight);

			if (gameMode < MenuScreen.MODE_FUN_MATCH)
			{
				y = panelOffset + panelHeight;
				setsX = game.screenWidth - 11;
				gamesX = game.screenWidth - 23;
				pointsX = game.screenWidth - 44;
				dotX = game.screenWidth - 63;
				dotY = 3;

				if (scoreboardImage != null)
					g.drawImage(scoreboardImage, 0, panelOffset + 10, 0);
				else
				{
					g.setColor(0);
					g.fillRect(0, panelOffset, game.screenWidth, 29);
				}

				for (int n = 0; n < 2; n++)
				{
					game.drawText(
							g,
							Strings.getString(Strings.LOCATION_1 + charIndex[n]),
							2, panelOffset + 10 + x, Graphics.TOP | Graphics.LEFT, -1, false);
					// Counts below 100 are game steps shown through consecutive strings from
					// ZERO_TEXT; tiebreak counts print as count - 100.
					if (shownPoints[n] < 100)
						game.drawText(g, Strings.getString(Strings.ZERO_TEXT + shownPoints[n]), pointsX,
								panelOffset + 10 + x, Graphics.TOP | Graphics.HCENTER, -1, false);
					else
						game.drawText(g, Integer.toString(shownPoints[n] - 100), pointsX,
								panelOffset + 10 + x, Graphics.TOP | Graphics.HCENTER, -1, false);
					game.drawText(g, Integer.toString(shownGames[n]), gamesX,
							panelOffset + 10 + x, Graphics.TOP | Graphics.HCENTER, -1, false);
					game.drawText(g, Integer.toString(shownSets[n]), setsX,
							panelOffset + 10 + x, Graphics.TOP | Graphics.LEFT, -1, false);

					// A 4-pixel red dot marks the serving slot's row.
					if (n == server)
					{
						g.setColor(0xff0000);
						g.setClip(0, 0, game.screenWidth, game.screenHeight);
						g.fillRect(dotX, panelOffset + x + dotY + 10, 4, 4);
					}

					x += 4 + game.unit;
				}
			}
			if (gameMode == MenuScreen.MODE_FUN_MATCH)
			{
				g.setColor(0x808080);
				g.fillRect(0, panelOffset, game.screenWidth - 1, panelHeight + 16);

				g.setColor(0xffffff);
				g.drawRect(0, panelOffset, game.screenWidth - 1, panelHeight + 16);

				x = 3;
				game.drawText(g,
						Strings.getString(Strings.SCORE_LABEL) + Integer.toString(pointCount[1]),
						2, panelOffset + x + 10, Graphics.TOP | Graphics.LEFT, -1, false);

				game.drawText(g, Strings.getString(Strings.HIGH_SCORE_PREFIX)
						+ Integer.toString(game.menu.stakes[drill]), game.screenWidth - 2,
						panelOffset + x + 10, Graphics.TOP | Graphics.RIGHT, -1, false);
				if (drill == 0)
				{
					x += game.unit + 2;
					game.drawText(g,
							Strings.getString(Strings.BALLS_LABEL) + Integer.toString(ballsLeft),
							2, panelOffset + x + 10, Graphics.TOP | Graphics.LEFT, -1, false);
				}
				if (drill == 1)
				{
					// Formats matchTimer as minutes and seconds: 45999 gives 0:45, 5000 gives 0:05
					// and 60000 gives 1:00.
					int totalSeconds = matchTimer / 1000;
					int minutes = totalSeconds / 60;
					int seconds = totalSeconds % 60;
					String timeString;
					if (seconds > 9)
						timeString = minutes + ":" + seconds;
					else if (seconds > 0)
						timeString = minutes + ":0" + seconds;
					else
						timeString = minutes + ":00";
					x += (game.unit + 1);
					game.drawText(g, timeString, game.screenWidth - 2, panelOffset + x + 10,
							Graphics.TOP | Graphics.RIGHT, -1, false);
				}
			}
		}

		//Shot hint icon
		if (((gameMode != MenuScreen.MODE_FUN_MATCH) || (drill != 0))
				&& (game.menu.helpOn || ((gameMode == MenuScreen.MODE_FUN_MATCH) && (drill == 2)))
				&& hintShot != -1 && hintTimer > 0 && helpIcons != null)
		{
			y = game.midY - (helpIconH >> 1);
			g.setClip(4, y, helpIconW, helpIconH);
			// Shifting the sheet left by hintShot icon widths within a one-icon clip shows the
			// hint's column.
			g.drawImage(helpIcons, 4 - (helpIconW * hintShot), y, Graphics.TOP | Graphics.LEFT);
		}

		if (msgId != -1)
		{
			g.setColor(0);
			// The message box is drawn at fixed x 47 and width 82; the second line sits one and a
			// half units lower on its own black box.
			g.fillRect(47, msgY, 82, 22);
			game.drawText(g, Strings.getString(msgId), game.centerX, msgY, Graphics.TOP | Graphics.HCENTER, 0xffffff,
					false);

			if (msgId2 != -1)
			{
				g.setColor(0);
				g.fillRect(47, msgY + 22, 82, 24);
				game.drawText(g, Strings.getString(msgId2), game.centerX, msgY + (game.unit
						+ (game.unit >> 1)), Graphics.TOP | Graphics.HCENTER, 0xffffff, false);
			}
		} else if (rallyState == 3 && isCpu[server] == false && bounceCount < 2)
		{
			// With no message up, a human serve in flight before its second bounce shows its
			// speed.
			String speedText = Integer.toString(shotSpeed) + Strings.getString(Strings.MPH);
			game.drawText(g, speedText, game.centerX, game.midY, Graphics.TOP | Graphics.HCENTER, 0xffffff, false);
		}
	}

	/**
	 * Drives the feeding machine in player slot 0. Practice 0 has two live players, so
	 * nothing is fed there.
	 */
	private void updatePlayerServe()
	{
		if ((gameMode == MenuScreen.MODE_PRACTICE) && (practice == 0))
			return;

		int player = 0;

		switch (playerState[player])
		{
		// Each feed revives the ball in front of the machine at depth 7487 and clears
		// activePlayer, so the receiver's shot is accepted by hitBall.
		case 0: //Machine feeds a ball
			ballInPlay = true;
			activePlayer = -1;
			ballZ = 640;
			ballDepth = 7487;

			if (gameMode == MenuScreen.MODE_PRACTICE && practice == 2)
			{
				// Practice 2 feeds from lastX toward a random x at depth -2016; other drills feed
				// from the centre at a random angle with fixed speed and lift.
				ballX = lastX;

				int targetX = (-1296) + Game.randomInt(2592);
				int targetY = -(1872 + Game.randomInt(3744));

				targetY = -2016;
				int shotStrength = 170 + Game.randomInt(15);
				hitBall(player, 1, 3, Game.angle(targetX - ballX, ballDepth - targetY),
						shotStrength, 200, true);
			} else
			{
				ballX = 0;
				hitBall(player, 3, 3, 118 + Game.randomInt(20), 180, 144, true);
			}
			spinNext = false;
			serveRequested = false;
			// One ball is used per feed; drill 0 ends once none are left and the ball is dead.
			ballsLeft--;
			playerState[player] = 3;
			break;
		case 3: //Waiting for the ball to finish
			if ((gameMode == MenuScreen.MODE_FUN_MATCH) && (drill == 0))
			{
				if (rallyState == 0)
				{
					if (ballsLeft == 0)
						endPoint();
					else
					{
						playerState[player] = 0;
						spinNext = false;
					}
				}
				// The target moves once per ball, after the ball has bounced twice or died and
				// only while balls remain.
				if ((rallyState != 0 && bounceCount <= 1) || serveRequested || ballsLeft <= 0)
					break;
				serveRequested = true;
				viewTargetX = -2592 + Game.randomInt(5184);
				viewTargetZ = 5760;
				break;
			}
			if ((gameMode == MenuScreen.MODE_FUN_MATCH) && (drill == 1))
			{
				// Drill 1 feeds again once the player's return has travelled 1600 past them, or
				// the fed ball has died or bounced twice.
				if ((activePlayer == bottomSide && ballDepth > playerPosY[bottomSide] + 1600)
						|| (activePlayer == topSide && (rallyState == 0 || bounceCount > 1)))
					playerState[player] = 0;
				break;
			}
			if ((gameMode == MenuScreen.MODE_PRACTICE) && (practice == 2))
			{
				// Practice 2 feeds again when a ball on the far half goes past 10688 or bounces
				// twice, or a ball on the near half dies.
				if ((ballDepth > 0 && (ballDepth > 10688 || bounceCount > 1))
						|| (ballDepth < 0 && rallyState == 0))
					playerState[player] = 0;
				if (ballX > -3456 && ballX < 3456)
					lastX = ballX;
				break;
			}
			// Other drills feed again only when the ball is dead.
			if (rallyState == 0)
				playerState[player] = 0;
			break;
		default:
			break;
		}
	}
}
