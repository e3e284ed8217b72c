/*
 * Drives two drills through Phone's key helpers, each from a fresh start. The target drill is
 * entered from the fun-match list and ended by forcing its last ball. Serve practice is left
 * through the pause options. Phone.press also waits out the menu slide before the next key, while
 * Phone.tap waits only on loop ticks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Fun match and practice, from the mode list into the drill and back to the menu. */
public class DrillsTest
{
	@Test
	public void firstTargetRecordBecomesTheStakeAndGivesAStatPoint() throws Exception
	{
		Game game = Phone.modeRow(4);
		assertEquals(MenuScreen.SCREEN_FUN_MATCH, game.menu.screenState);
		// Clock training is locked; Simon says is the third drill.
		Phone.tap(game, Phone.DOWN);
		// Selecting the locked row leaves the screen where it is.
		Phone.tap(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_FUN_MATCH, game.menu.screenState);
		Phone.tap(game, Phone.DOWN);
		assertEquals(2, game.menu.selectedIndex);
		// DOWN from row 2 wraps to row 0, the target drill.
		Phone.tap(game, Phone.DOWN);
		assertEquals(0, game.menu.selectedIndex);

		Phone.press(game, Phone.SELECT);
		Phone.tap(game, Phone.SELECT);
		assertEquals(0, game.currentScreen);
		assertEquals(MenuScreen.MODE_FUN_MATCH, game.match.gameMode);
		assertEquals(0, game.match.drill);

		// The last of the ten balls, with a score over the stake of 250.
		synchronized (game)
		{
			// Both values are set under the game lock, so the synchronized tick sees them
			// together.
			Phone.set(game.match, "ballsLeft", Integer.valueOf(1));
			game.match.pointCount[1] = 300;
		}
		// The drill ends by itself, and the score of 300 then replaces the stake.
		Phone.waitFor(() -> game.currentScreen == 1);
		Phone.settle(game);
		assertEquals(300, game.menu.stakes[0]);
		assertEquals(MenuScreen.SCREEN_ALLOC, game.menu.screenState);
		assertEquals(1, Phone.get(game.menu, "pointsToSpend"));
		Phone.press(game, Phone.SELECT);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_MAIN, game.menu.screenState);
	}

	@Test
	public void servePracticeIsLeftThroughThePauseMenu() throws Exception
	{
		Game game = Phone.modeRow(5);
		assertEquals(MenuScreen.SCREEN_PRACTICE, game.menu.screenState);
		Phone.tap(game, Phone.SELECT);
		assertEquals(0, game.currentScreen);
		assertEquals(MenuScreen.MODE_PRACTICE, game.match.gameMode);
		assertEquals(0, game.match.practice);

		// It is a tap, so the release turns the armed pause into pauseRequested.
		Phone.tap(game, Phone.SOFT_LEFT);
		assertEquals(true, game.match.paused);
		assertEquals(MenuScreen.SCREEN_MATCH_OPTIONS, game.menu.screenState);
		Phone.select(game, 4);
		Phone.tap(game, Phone.SELECT);
		Phone.settle(game);
		assertEquals(1, game.currentScreen);
		assertEquals(MenuScreen.SCREEN_MAIN, game.menu.screenState);
		// A practice left this way is not stored for resume.
		assertFalse(game.hasSavedGame);
	}
}
