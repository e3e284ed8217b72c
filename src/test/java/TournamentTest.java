/*
 * Plays each of three tournament modes from a row of the mode list through to the end of its run,
 * using the phone test helper to press keys and finish matches. The grand slam test seeds the high
 * score table, browses a locked player, wins four rounds, spends the stat points earned and then
 * loses, ending in name entry. The championship test unlocks a country by hand and checks each
 * round's page title. The open tournament test plays one match at a chosen venue and set length.
 * The three private helpers read page text, play one round from the draw page, and check the main
 * menu after a run ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Grand slam, championship and open tournament, from the mode list to the end of the run. */
public class TournamentTest
{
	private static String pageLine(Game game, int line) throws Exception
	{
		// The page text lives in private buffers, so it is fetched reflectively and compared
		// against Strings entries.
		return ((StringBuffer[]) Phone.get(game.menu, "pageLines"))[line].toString();
	}

	/** From the draw page: plays its match and leaves the results screen. */
	private static void playRound(Game game, boolean win) throws Exception
	{
		assertEquals(MenuScreen.SCREEN_DRAW, game.menu.screenState);
		// The tap starts the match, and the single press after the results page leaves it, so the
		// caller checks whichever page comes next.
		Phone.tap(game, Phone.SELECT);
		assertEquals(0, game.currentScreen);
		Phone.finishMatch(game, win);
		assertEquals(MenuScreen.SCREEN_ROUND_RESULT, game.menu.screenState);
		assertEquals(win, game.match.matchWon);
		Phone.press(game, Phone.SELECT);
	}

	private static void assertResumeHidden(Game game)
	{
		assertEquals(MenuScreen.SCREEN_MAIN, game.menu.screenState);
		assertFalse(game.menu.challengeActive);
		// With no active challenge, one UP tap from the main menu must land on row 6.
		Phone.tap(game, Phone.UP);
		assertEquals(6, game.menu.selectedIndex);
	}

	@Test
	public void grandSlamRunPaysPrizesUnlocksTheNextCountryAndEntersTheHighScore() throws Exception
	{
		Game game = Phone.modeRow(0);
		int[] scores = (int[]) Phone.get(game.menu, "hiscoreScores");
		// These scores place a 1550 total fourth, at index 3, as asserted after name entry.
		int[] seeded = { 5000, 4000, 3000, 100, 50 };
		System.arraycopy(seeded, 0, scores, 0, 5);

		// Players 0-7 are locked: they can be browsed, with their stat bars, but not chosen.
		assertEquals(MenuScreen.SCREEN_PLAYER, game.menu.screenState);
		assertEquals(8, game.menu.selectedIndex);
		Phone.tap(game, Phone.UP);
		// Twenty ticks let the stat bars settle on locked player 7's values.
		Phone.ticks(20);
		int[] bars = (int[]) Phone.get(game.menu, "displayValues");
		// Bar 0 shows swing delay and bar 3 recovery time.
		assertEquals(game.match.swingDelays[7], bars[0]);
		assertEquals(game.match.recoverTimes[7], bars[3]);
		// Select on a locked player leaves the page unchanged; DOWN returns to player 8, which can
		// be chosen.
		Phone.tap(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_PLAYER, game.menu.screenState);
		Phone.tap(game, Phone.DOWN);
		Phone.press(game, Phone.SELECT);

		assertEquals(Strings.getString(Strings.GRAND_SLAM), pageLine(game, 0));
		for (int round = 0; round < 4; round++)
		{
			playRound(game, true);
		}
		// Four won rounds pay 1550 in total and unlock country 1 together with its drill.
		assertEquals(1550, Phone.get(game.menu, "totalScore"));
		assertTrue(game.menu.levelUnlocked[1]);
		assertTrue(game.menu.drillUnlocked[1]);
		assertEquals(MenuScreen.SCREEN_CHAMPION_RESULTS, game.menu.screenState);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_CHAMP_RANKINGS, game.menu.screenState);
		assertTrue(pageLine(game, 2).endsWith(Strings.getString(Strings.LOCATION_1 + 8)));

		// Three stat points from the rounds, spent on the first bar.
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_ALLOC, game.menu.screenState);
		short power = game.match.swingDelays[8];
		// There are four presses but only three points, so the bar rises by exactly three and the
		// last press moves on to the next draw.
		for (int point = 0; point < 4; point++)
		{
			Phone.press(game, Phone.SELECT);
		}
		assertEquals(power + 3, game.match.swingDelays[8]);

		// The next country's draw; losing there ends the run with 1550 for the high scores.
		assertEquals(1, game.menu.selectedLevel);
		playRound(game, false);
		assertEquals(MenuScreen.SCREEN_NAME_ENTRY, game.menu.screenState);
		Phone.tap(game, Phone.UP);
		Phone.tap(game, Phone.UP);
		for (int letter = 0; letter < 3; letter++)
		{
			Phone.press(game, Phone.SELECT);
		}
		assertEquals(MenuScreen.SCREEN_HISCORES, game.menu.screenState);
		// The new entry is highlighted at its rank.
		assertEquals(3, game.menu.highlightIndex);
		assertEquals(1550, scores[3]);
		assertTrue(((String[]) Phone.get(game.menu, "hiscoreNames"))[3].startsWith("A"));
		// The next name starts on its first letter, and the list keeps its top rows in view.
		assertEquals(0, Phone.get(game.menu, "nameCharIndex"));
		assertEquals(0, game.menu.menuScroll);

		Phone.press(game, Phone.SELECT);
		assertResumeHidden(game);
	}

	@Test
	public void championshipPlaysTheChosenCountryRoundByRound() throws Exception
	{
		Game game = Phone.modeRow(1);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_COUNTRY, game.menu.screenState);

		// A locked country is refused.
		Phone.tap(game, Phone.DOWN);
		Phone.tap(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_COUNTRY, game.menu.screenState);
		game.menu.levelUnlocked[1] = true;
		Phone.press(game, Phone.SELECT);

		assertEquals(Strings.getString(Strings.LOCATION_34), pageLine(game, 0));
		assertEquals(Strings.getString(Strings.FIRST_ROUND), pageLine(game, 1));
		playRound(game, true);
		assertEquals(MenuScreen.MODE_CHAMPIONSHIP, game.match.gameMode);
		// Country 1 plays on surface 1 at difficulty 2.
		assertEquals(1, game.match.surfaceIndex);
		assertEquals(2, game.match.difficulty);
		assertEquals(Strings.getString(Strings.QUARTER_FINAL), pageLine(game, 1));

		for (int round = 1; round < 4; round++)
		{
			playRound(game, true);
		}
		// After the fourth win, one press leads from the results page to the world ranking.
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_CHAMP_RANKINGS, game.menu.screenState);
		assertEquals(Strings.getString(Strings.WORLD_RANKING), pageLine(game, 0));
		Phone.press(game, Phone.SELECT);
		assertResumeHidden(game);
	}

	@Test
	public void openTournamentPlaysOneMatchAtTheChosenVenueAndLength() throws Exception
	{
		Game game = Phone.modeRow(2);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_VENUE, game.menu.screenState);
		// The first venue is accepted, giving surface 0.
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_SETS, game.menu.screenState);
		Phone.tap(game, Phone.DOWN);
		// DOWN picks the second set length, and the tap starts the match directly at difficulty 1.
		Phone.tap(game, Phone.SELECT);

		assertEquals(0, game.currentScreen);
		assertEquals(MenuScreen.MODE_OPEN_TOURNAMENT, game.match.gameMode);
		assertEquals(1, game.match.difficulty);
		assertEquals(0, game.match.surfaceIndex);
		assertNotEquals(game.match.charIndex[0], game.match.charIndex[1]);

		Phone.finishMatch(game, true);
		// Winning an open tournament returns straight to the main menu with no results page.
		assertEquals(MenuScreen.SCREEN_MAIN, game.menu.screenState);
		assertEquals(1, game.menu.selectedIndex);
	}
}
