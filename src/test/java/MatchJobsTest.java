/*
 * Plays quick matches with key presses and checks pausing, storing and resuming across restarts,
 * the menu music and the host's pause. quickMatch opens NEW_GAME and then row 3 of the mode list.
 * playStarts polls private match fields until the opening messages are gone, so that key input
 * moves the players. Phone.restart ends the running game first, so whatever that game stores is
 * read by the next start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Playing, pausing, storing and resuming a match, the music, and the host's pause. */
public class MatchJobsTest
{
	private static Game quickMatch(Game game) throws Exception
	{
		Phone.press(game, Phone.SELECT);
		Phone.select(game, 3);
		Phone.tap(game, Phone.SELECT);
		assertEquals(0, game.currentScreen);
		return game;
	}

	/** Waits out the READY and START messages, until the players may move. */
	private static void playStarts(Game game)
	{
		Phone.waitFor(() -> game.match.phase == 1 && game.match.setsPlayed == 0 && !(Boolean) Phone.get(game.match, "showingMessage"));
	}


	@Test
	public void serverMovesTossesAndServesAndThePointIsScored() throws Exception
	{
		Game game = quickMatch(Phone.mainMenu());
		playStarts(game);
		// This is the match's own array, so later reads see the live positions.
		int[] x = (int[]) Phone.get(game.match, "playerPosX");
		int start = x[1];
		// keyPressed sets rightKey until keyReleased clears it; holding it for five ticks must
		// move side 1 to the right.
		game.keyPressed(Phone.RIGHT);
		Phone.ticks(5);
		game.keyReleased(Phone.RIGHT);
		assertTrue(x[1] > start);

		// Digit 4 only sets keys[4] and returns, so no direction flag changes. The first tap puts
		// side 1 into state 1, and the second must take it out of that state within five seconds.
		Phone.digit(game, 4);
		int[] state = (int[]) Phone.get(game.match, "playerState");
		assertEquals(1, state[1]);
		Phone.ticks(2);
		assertTrue((Integer) Phone.get(game.match, "hitPower") > 0);
		Phone.digit(game, 4);
		Phone.waitFor(() -> state[1] != 1, 5000);

		// The serve is scored: a point, or a fault that leaves a second serve.
		Phone.waitFor(() -> game.match.pointCount[0] + game.match.pointCount[1] > 0 || (Integer) Phone.get(game.match, "serveCount") == 1, 20000);

		Phone.finishMatch(game, true);
		assertTrue(game.match.matchWon);
		assertEquals(MenuScreen.SCREEN_MAIN, game.menu.screenState);
	}

	@Test
	public void leftSoftKeyOpensThePauseOptions() throws Exception
	{
		Game game = quickMatch(Phone.mainMenu());
		Phone.tap(game, Phone.SOFT_LEFT);
		assertTrue(game.match.paused);
		assertEquals(MenuScreen.SCREEN_MATCH_OPTIONS, game.menu.screenState);
		assertEquals(0, game.menu.selectedIndex);

		// Rows 2 and 3 toggle sound and help while the match stays paused.
		Phone.select(game, 2);
		Phone.tap(game, Phone.SELECT);
		assertFalse(game.soundOn);
		Phone.select(game, 3);
		Phone.tap(game, Phone.SELECT);
		assertFalse(game.menu.helpOn);

		Phone.tap(game, Phone.UP);
		Phone.tap(game, Phone.UP);
		assertEquals(0, game.menu.selectedIndex);
		Phone.tap(game, Phone.SELECT);
		assertFalse(game.match.paused);
		assertEquals(0, game.currentScreen);
	}

	@Test
	public void leavingDuringAMatchStoresItForResumeOrNewGame() throws Exception
	{
		Game game = quickMatch(Phone.mainMenu());
		int rival = game.match.charIndex[0];
		int player = game.match.charIndex[1];

		// Game.destroy on the ended game stores the match left on screen, so the new start opens
		// on RESUME_GAME, row 0.
		game = Phone.throughSplash(Phone.restart());
		assertTrue(game.hasSavedGame);
		assertEquals(0, game.menu.selectedIndex);
		Phone.tap(game, Phone.SELECT);
		assertEquals(0, game.currentScreen);
		// resumeGame clears the flag, so a resumed match is offered again only if it is left
		// again.
		assertFalse(game.hasSavedGame);
		assertEquals(MenuScreen.MODE_QUICK_MATCH, game.match.gameMode);
		assertEquals(rival, game.match.charIndex[0]);
		assertEquals(player, game.match.charIndex[1]);
		playStarts(game);

		// Left again: NEW_GAME now warns, and yes drops the stored match.
		game = Phone.throughSplash(Phone.restart());
		assertEquals(0, game.menu.selectedIndex);
		Phone.tap(game, Phone.DOWN);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_NEW_GAME_WARNING, game.menu.screenState);
		assertEquals(1, game.menu.selectedIndex);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_MODE, game.menu.screenState);
		assertFalse(game.hasSavedGame);
		// Back on the main menu with no stored match, UP wraps to row 6.
		Phone.press(game, Phone.SOFT_RIGHT);
		Phone.tap(game, Phone.UP);
		assertEquals(6, game.menu.selectedIndex);
	}

	@Test
	public void mainThemePlaysInTheMenusWhileSoundIsOn() throws Exception
	{
		Game game = Phone.mainMenu();
		Phone.waitFor(() -> game.sound.isPlaying(), 5000);

		// The settings open on the sound row, so one SELECT stops the theme and the next starts it
		// again.
		Phone.select(game, 3);
		Phone.press(game, Phone.SELECT);
		Phone.tap(game, Phone.SELECT);
		assertFalse(game.sound.isPlaying());
		Phone.tap(game, Phone.SELECT);
		Phone.waitFor(() -> game.sound.isPlaying(), 5000);
	}

	@Test
	public void hostPausePausesTheMatchAndStartAppDoesNotRestart() throws Exception
	{
		Game game = quickMatch(Phone.mainMenu());
		GameMIDlet midlet = Phone.midlet();
		midlet.pauseApp();
		Phone.ticks(2);
		assertTrue(game.match.paused);
		assertEquals(MenuScreen.SCREEN_MATCH_OPTIONS, game.menu.screenState);

		// The same Game carries on, and the match stays paused on screen.
		midlet.startApp();
		Phone.ticks(10);
		assertSame(game, midlet.game);
		assertEquals(0, game.currentScreen);
		assertTrue(game.match.paused);
		assertNotEquals(-1, game.menu.screenState);
	}
}
