/*
 * All tests share one Game, started once, and each test begins by calling play. play writes the
 * mode, drill, difficulty and both characters, opens the match and pauses it, all under the game
 * lock, so no tick runs the new match unpaused. The helpers read and write private match fields by
 * reflection and call private methods through Phone.call, which holds the same lock as the loop's
 * tick.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the matches and drills rest on, run through MatchScreen's own methods on a match
 * the game started; the match is held paused so that only the calls below move it.
 */
public class MatchRulesTest
{
	private static Game game;
	private static MatchScreen match;

	@BeforeClass
	public static void start() throws Exception
	{
		game = Phone.mainMenu();
		match = game.match;
	}

	private static void play(int level, int mode, int difficulty) throws Exception
	{
		synchronized (game)
		{
			match.gameMode = level;
			match.drill = mode;
			match.difficulty = difficulty;
			match.charIndex[0] = 0;
			match.charIndex[1] = 11;
			game.openScreen(0);
			match.paused = true;
		}
	}

	private static int[] ints(String name) throws Exception
	{
		return (int[]) Phone.get(match, name);
	}

	private static int value(String name) throws Exception
	{
		return (Integer) Phone.get(match, name);
	}

	private static void set(String name, int value) throws Exception
	{
		Phone.set(match, name, Integer.valueOf(value));
	}

	private static void call(String name, Object... args) throws Exception
	{
		Phone.call(game, match, name, args);
	}

	private static void point(int side) throws Exception
	{
		call("awardPoint", Integer.valueOf(side));
	}

	/**
	 * At three points to none, one more point wins the game.
	 */
	private static void winGame(int side) throws Exception
	{
		match.pointCount[side] = 3;
		match.pointCount[1 - side] = 0;
		point(side);
	}

	/** A ball that falls onto the court at (x, depth) this tick; a message of any priority may show. */
	private static void bounce(int rallyState, int hitter, int bounces, int x, int depth) throws Exception
	{
		synchronized (game)
		{
			set("rallyState", rallyState);
			set("activePlayer", hitter);
			set("bounceCount", bounces);
			Phone.set(match, "ballInPlay", Boolean.TRUE);
			set("ballX", x);
			set("ballDepth", depth);
			set("ballZ", 10);
			set("ballVelY", -100);
			set("ballSpeed", 0);
			set("msgPriority", -1);
		}
		// updateBall judges the landing against the rallyState, hitter and bounce count set above.
		call("updateBall");
	}

	/** The human's stroke of the given kind while the given shot is hinted. */
	private static void stroke(int shot, int hint) throws Exception
	{
		synchronized (game)
		{
			ints("animIndex")[1] = 1;
			ints("frameIndex")[1] = 16;
			ints("shotType")[1] = shot;
			set("hintShot", hint);
			set("activePlayer", 0);
			Phone.set(match, "ballInPlay", Boolean.TRUE);
			set("msgPriority", -1);
		}
		// Judges side 1's stroke against the hinted shot.
		call("playerHit", Integer.valueOf(1));
	}

	@Test
	public void deuceGoesToAdvantageAndBack() throws Exception
	{
		play(3, 0, 0);
		int[] games = ints("gameCount");
		// From 3-3, side 1 goes to 4 (advantage) and side 0 brings it back to 3-3. Side 0 then
		// needs two points in a row, and only the second gives the game.
		match.pointCount[0] = 3;
		match.pointCount[1] = 3;
		point(1);
		assertEquals(4, match.pointCount[1]);
		point(0);
		assertEquals(3, match.pointCount[0]);
		assertEquals(3, match.pointCount[1]);
		point(0);
		assertEquals(0, games[0]);
		point(0);
		assertEquals(1, games[0]);
		assertEquals(0, games[1]);
	}

	@Test
	public void sixAllGoesToATiebreakWonBySevenWithTwoClear() throws Exception
	{
		// The first of two sets; a deciding set plays on to 8-8.
		play(3, 0, 1);
		int[] games = ints("gameCount");
		// From 5-6, side 0 takes a game to make 6-6, which starts a tiebreak but closes no set.
		games[0] = 5;
		games[1] = 6;
		winGame(0);
		assertEquals(6, games[0]);
		assertTrue((Boolean) Phone.get(match, "tiebreak"));
		assertEquals(0, ints("setsWon")[0]);

		call("startGame");
		assertEquals(100, match.pointCount[0]);
		// After six points each, side 1 goes one ahead with no game yet. The next point, two
		// clear, wins the set, recorded as 6-7.
		for (int n = 0; n < 6; n++)
		{
			point(1);
			point(0);
		}
		point(1);
		assertEquals(6, games[1]);
		point(1);
		assertEquals(1, ints("setsWon")[1]);
		assertEquals(6, match.history[0][0]);
		assertEquals(7, match.history[0][1]);
		assertEquals(2, match.phase);
	}

	@Test
	public void setsNeedTwoGamesClearAndTheMatchEndsOnTheLastSet() throws Exception
	{
		play(3, 0, 1);
		int[] games = ints("gameCount");
		int[] sets = ints("setsWon");
		// From 5-5, one game to side 1 makes 6-5 and no set. A second makes 7-5 and wins the set,
		// after which the games reset and phase 2 follows.
		games[0] = 5;
		games[1] = 5;
		winGame(1);
		assertEquals(0, sets[1]);
		winGame(1);
		assertEquals(1, sets[1]);
		assertEquals(5, match.history[0][0]);
		assertEquals(7, match.history[0][1]);
		assertEquals(0, games[1]);
		assertEquals(2, match.phase);
		assertFalse(match.matchWon);

		// From 4-5, the game makes 6-4 and a second set to side 1, which at difficulty 1 wins the
		// match: phase 3.
		games[0] = 4;
		games[1] = 5;
		winGame(1);
		assertEquals(2, sets[1]);
		assertEquals(2, match.setsPlayed);
		assertTrue(match.matchWon);
		assertEquals(3, match.phase);
	}

	@Test
	public void serveOutOfTheBoxIsAFaultTwiceADoubleFaultAndUnreturnedAnAce() throws Exception
	{
		play(3, 0, 0);
		// The human (side 1) serves first, into the box at depth 0..4032, x -2592..0.
		bounce(3, 1, 0, 1000, 2000);
		// x 1000 is outside the box, so the first serve is a fault (serveCount 1) and the second a
		// double fault, a point to side 0.
		assertEquals(1, value("serveCount"));
		assertEquals(Strings.SERVICE_FAULT, value("msgId"));
		assertEquals(0, match.pointCount[0]);
		bounce(3, 1, 0, 1000, 2000);
		assertEquals(Strings.DOUBLE_FAULT, value("msgId"));
		assertEquals(1, match.pointCount[0]);

		// x -1000 lands in the box, so serveCount resets. The same serve's second bounce, at depth
		// 6000, goes unreturned.
		bounce(3, 1, 0, -1000, 2000);
		assertEquals(0, value("serveCount"));
		bounce(3, 1, 1, -1000, 6000);
		assertEquals(Strings.ACE, value("msgId"));
		assertEquals(1, match.pointCount[1]);
		assertEquals(1, match.aceCount[1]);
	}

	@Test
	public void serveScatterFallsOnBothSidesOfTheAim() throws Exception
	{
		play(3, 0, 0);
		int lowest = 256;
		int highest = 0;
		// A hundred serves from the same state; ballAngle must fall on both sides of 118.
		for (int serve = 0; serve < 100; serve++)
		{
			synchronized (game)
			{
				ints("playerState")[1] = 2;
				ints("animIndex")[1] = 4;
				ints("frameIndex")[1] = 60;
				ints("frameStep")[1] = 10;
				ints("cooldown")[1] = 0;
				set("rallyState", 2);
				set("activePlayer", -1);
				Phone.set(match, "ballInPlay", Boolean.TRUE);
				set("serveSide", 1);
				set("hitPower", 50);
			}
			call("updatePlayer", Integer.valueOf(1));
			lowest = Math.min(lowest, value("ballAngle"));
			highest = Math.max(highest, value("ballAngle"));
		}
		assertTrue(lowest < 118);
		assertTrue(highest > 118);
	}

	@Test
	public void sideLimitMirrorsTheBallAcrossTheDepthAxis() throws Exception
	{
		play(3, 0, 0);
		// One angle per quarter turn; for example, 32 becomes 224. In Game's 256-unit turn, 256 -
		// a negates the sideways cos and keeps the depth sin. ballSpeed 0 holds the ball at x
		// -4700.
		int[] angles = { 32, 96, 160, 224 };
		for (int angle : angles)
		{
			synchronized (game)
			{
				set("ballX", -4700);
				set("ballDepth", 0);
				set("ballSpeed", 0);
				set("ballAngle", angle);
			}
			call("moveBall");
			assertEquals(256 - angle, value("ballAngle"));
		}
	}

	@Test
	public void targetDrillScoresByDistanceAndEndsAfterTheLastBall() throws Exception
	{
		play(4, 0, 0);
		int x = value("viewTargetX");
		int depth = value("viewTargetZ");
		// Offsets of 0, 800, 1600 and 2000 along x from the target score 100, 50, 25 and 0.
		int[][] landings = { { 0, 100 }, { 800, 50 }, { 1600, 25 }, { 2000, 0 } };
		for (int[] landing : landings)
		{
			match.pointCount[1] = 0;
			bounce(4, 1, 0, x + landing[0], depth);
			assertEquals(landing[1], match.pointCount[1]);
		}

		synchronized (game)
		{
			set("ballsLeft", 0);
			set("rallyState", 0);
			ints("playerState")[0] = 3;
			match.pointCount[1] = game.menu.stakes[0] + 1;
		}
		// With no balls left and a score one over the stake, the drill ends with a new high score.
		call("updatePlayerServe");
		assertEquals(3, match.phase);
		assertEquals(Strings.NEW_HIGH_SCORE, value("msgId"));
	}

	@Test
	public void clockDrillCountsStrokesUntilTheMinuteRunsOut() throws Exception
	{
		play(4, 1, 0);
		assertEquals(60999, value("matchTimer"));
		// A stroke of the hinted kind scores 5; a stroke of another kind scores 1.
		stroke(1, 1);
		assertEquals(5, match.pointCount[1]);
		stroke(1, 2);
		assertEquals(6, match.pointCount[1]);

		// Unpaused with one left on the timer, the loop's own ticks run the clock out.
		synchronized (game)
		{
			match.phase = 1;
			Phone.set(match, "showingMessage", Boolean.FALSE);
			set("matchTimer", 1);
			match.paused = false;
		}
		Phone.waitFor(() -> match.phase == 3, 5000);
		match.paused = true;
		assertEquals(Strings.WASTED_TIME, value("msgId"));
	}

	@Test
	public void simonSaysEndsOnTheWrongStrokeOrAMissedBall() throws Exception
	{
		play(4, 2, 0);
		// A stroke of the hinted kind scores 5 and play goes on; any other stroke ends the drill
		// as lost.
		stroke(2, 2);
		assertEquals(5, match.pointCount[1]);
		assertEquals(0, match.phase);
		stroke(1, 0);
		assertEquals(3, match.phase);
		assertEquals(Strings.YOU_LOSE, value("msgId"));

		play(4, 2, 0);
		// A second bounce after side 0's hit ends it too.
		bounce(3, 0, 1, 0, -2000);
		assertEquals(3, match.phase);
	}
}
