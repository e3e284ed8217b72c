/*
 * Walks a freshly launched game through the splash and into a quick match using the phone test
 * helper, then checks the state the menu and match are left in. Assertions cover the screen
 * number, menu page, selected row, match settings and the menu's private image slots, which are
 * read reflectively.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashLeadsToMainMenuAndQuickMatchIsPlayedAtOnce() throws Exception
	{
		Game game = Phone.launch();
		assertEquals(-1, game.currentScreen);
		Phone.ticks(3);
		// The splash stage is read after three ticks, so the tap's effect is measured against
		// wherever the splash already is.
		int stage = (Integer) Phone.get(game.menu, "splashStage");
		Phone.tap(game, Phone.SELECT);
		assertEquals(-1, game.currentScreen);
		assertEquals(stage + 1, Phone.get(game.menu, "splashStage"));

		Phone.throughSplash(game);
		assertEquals(MenuScreen.SCREEN_MAIN, game.menu.screenState);
		assertEquals(1, game.menu.selectedIndex);

		// Quick match: one set against random unlocked players, from the mode list at once.
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_MODE, game.menu.screenState);
		// Row 3 of the mode list starts the match at once, with no player or venue page, so
		// currentScreen becomes 0 after a single tap.
		Phone.select(game, 3);
		Phone.tap(game, Phone.SELECT);

		assertEquals(0, game.currentScreen);
		assertTrue(game.inMatch);
		assertEquals(MenuScreen.MODE_QUICK_MATCH, game.match.gameMode);
		assertEquals(0, game.match.difficulty);
		// The opponent differs from the player and must be unlocked.
		assertNotEquals(game.match.charIndex[0], game.match.charIndex[1]);
		assertTrue(game.menu.slotUnlocked[game.match.charIndex[1]]);
		// The menu's images are let go while the match holds its own, and come back after it.
		for (Object image : (Object[]) Phone.get(game.menu, "images"))
		{
			assertNull(image);
		}

		Phone.finishMatch(game, false);
		assertFalse(game.inMatch);
		assertEquals(MenuScreen.SCREEN_MAIN, game.menu.screenState);
		assertEquals(1, game.menu.selectedIndex);
		// Only the first image slot is checked once the game is back on the main menu.
		assertNotNull(((Object[]) Phone.get(game.menu, "images"))[0]);
	}
}
