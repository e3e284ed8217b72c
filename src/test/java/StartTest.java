import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashLeadsToMainMenuAndQuickMatchStarts() throws Exception
	{
		Game game = Phone.mainMenu();
		assertEquals(MenuScreen.SCREEN_MAIN, game.menu.screenState);
		assertEquals(1, game.menu.selectedIndex);

		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_MODE, game.menu.screenState);
		Phone.select(game, 3);
		Phone.tap(game, Phone.SELECT);

		assertEquals(0, game.currentScreen);
		assertTrue(game.inMatch);
		assertEquals(MenuScreen.MODE_GRAND_SLAM, game.match.level);
	}
}
