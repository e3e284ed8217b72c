/*
 * Checks each main-menu job with key presses, each from a fresh start. Stored state is read back
 * either from a new Game after Phone.restart or directly from the MIDP record stores that the game
 * writes when it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The menu jobs: main menu, options, help, about, high scores and quit. */
public class MenuJobsTest
{
	@Test
	public void mainMenuMovesThroughVisibleRowsAndDrawsSoftKeys() throws Exception
	{
		Game game = Phone.mainMenu();
		// With no stored match, DOWN runs through rows 2 to 6 and then wraps to row 1.
		int[] rows = { 2, 3, 4, 5, 6, 1 };
		for (int row : rows)
		{
			Phone.tap(game, Phone.DOWN);
			assertEquals(row, game.menu.selectedIndex);
		}
		// RESUME_GAME (row 0) is hidden without a stored match.
		Phone.tap(game, Phone.UP);
		assertEquals(6, game.menu.selectedIndex);

		// drawSoftKeys fills the bottom band black and writes white labels at both edges, so each
		// 60-pixel corner must hold non-black pixels. The band is gap + 4 pixels tall; for
		// example, a 12-pixel font gives 16.
		Phone.ticks(30);
		int[] pixels = Phone.screenshot(game);
		int band = game.screenHeight - game.contentHeight;
		assertTrue(Phone.drawn(game, pixels, 0, game.contentHeight, 60, band, 0) > 0);
		assertTrue(Phone.drawn(game, pixels, game.screenWidth - 60, game.contentHeight, 60, band, 0) > 0);
	}

	@Test
	public void optionsTurnSoundAndHelpOffAndKeepThemAfterRestart() throws Exception
	{
		Game game = Phone.mainMenu();
		// Row 3 opens the settings on row 1, the sound row; the row below toggles help.
		Phone.select(game, 3);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_SETTINGS, game.menu.screenState);
		assertEquals(1, game.menu.selectedIndex);

		Phone.tap(game, Phone.SELECT);
		assertFalse(game.soundOn);
		assertFalse(game.sound.isPlaying());
		Phone.tap(game, Phone.DOWN);
		Phone.tap(game, Phone.SELECT);
		assertFalse(game.menu.helpOn);

		// The ended game's destroy saves the settings, and the new Game's constructor loads them.
		game = Phone.restart();
		assertFalse(game.soundOn);
		assertFalse(game.menu.helpOn);
	}

	@Test
	public void helpPagesScrollAndBackReturnsToTheList() throws Exception
	{
		Game game = Phone.mainMenu();
		Phone.select(game, 4);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_HELP, game.menu.screenState);

		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_HELP_RULES, game.menu.screenState);
		assertTrue(game.menu.pageCount > game.menu.visibleRows);
		// The rules page has more rows than fit, so DOWN scrolls it: two presses give 2, and one
		// UP brings it back to 1.
		Phone.tap(game, Phone.DOWN);
		Phone.tap(game, Phone.DOWN);
		assertEquals(2, game.menu.pageScroll);
		Phone.tap(game, Phone.UP);
		assertEquals(1, game.menu.pageScroll);

		// Back returns to the help list with the cursor on the page just left.
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(MenuScreen.SCREEN_HELP, game.menu.screenState);
		assertEquals(0, game.menu.selectedIndex);
		Phone.tap(game, Phone.DOWN);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_HELP_KEYS, game.menu.screenState);
		assertTrue(game.menu.pageCount > 0);
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(MenuScreen.SCREEN_HELP, game.menu.screenState);
		assertEquals(1, game.menu.selectedIndex);
	}

	@Test
	public void aboutComboUnlocksEverything() throws Exception
	{
		Game game = Phone.mainMenu();
		Phone.select(game, 5);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_ABOUT, game.menu.screenState);
		assertTrue(game.menu.pageCount > 0);
		// Slot 0 starts locked.
		assertFalse(game.menu.slotUnlocked[0]);

		// Entering 8, 6, 2 on the about screen unlocks every slot, level 3 and drill 2, and starts
		// blinkTimer.
		int[] combo = { 8, 6, 2 };
		for (int digit : combo)
		{
			// Each step is one tick of the key held; 8 is held for two.
			game.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM0 + digit);
			Phone.ticks(3);
			game.keyReleased(javax.microedition.lcdui.Canvas.KEY_NUM0 + digit);
			Phone.ticks(2);
		}
		for (int slot = 0; slot < game.menu.slotUnlocked.length; slot++)
		{
			assertTrue(game.menu.slotUnlocked[slot]);
		}
		assertTrue(game.menu.levelUnlocked[3]);
		assertTrue(game.menu.drillUnlocked[2]);
		assertTrue((Integer) Phone.get(game.menu, "blinkTimer") > 0);
	}

	@Test
	public void highScoresAreDeletedOnlyOnYes() throws Exception
	{
		Game game = Phone.mainMenu();
		int[] scores = (int[]) Phone.get(game.menu, "hiscoreScores");
		String[] names = (String[]) Phone.get(game.menu, "hiscoreNames");
		scores[0] = 900;
		names[0] = "ACE";

		Phone.select(game, 2);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_HISCORES, game.menu.screenState);
		// Opened from the menu, the table has no row highlighted.
		assertEquals(-1, game.menu.highlightIndex);

		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_DELETE_HISCORES, game.menu.screenState);
		// The delete prompt opens on row 0, which keeps the scores. Only row 1 clears them,
		// setting score 0 and name XXX.
		assertEquals(0, game.menu.selectedIndex);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_HISCORES, game.menu.screenState);
		assertEquals(900, scores[0]);

		Phone.press(game, Phone.SELECT);
		Phone.tap(game, Phone.DOWN);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_HISCORES, game.menu.screenState);
		assertEquals(0, scores[0]);
		assertEquals("XXX", names[0]);
	}

	@Test
	public void quitAsksFirstThenStoresAndEnds() throws Exception
	{
		Game game = Phone.mainMenu();
		Phone.select(game, 6);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_QUIT_CONFIRM, game.menu.screenState);
		// UP picks the cancel row, and the main menu comes back on row 6.
		Phone.tap(game, Phone.UP);
		Phone.press(game, Phone.SELECT);
		assertEquals(MenuScreen.SCREEN_MAIN, game.menu.screenState);
		assertEquals(6, game.menu.selectedIndex);

		// Set so that the stored settings can be checked for it.
		game.vibrateOn = true;
		// Back on the main menu opens the quit prompt on row 1, which confirms.
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(MenuScreen.SCREEN_QUIT_CONFIRM, game.menu.screenState);
		assertEquals(1, game.menu.selectedIndex);
		Phone.tap(game, Phone.SELECT);

		// After quitting, the counter must stay nearly still while ticks waits out its ten-second
		// limit.
		int tick = Game.blinkCounter;
		Phone.ticks(5);
		assertTrue(Game.blinkCounter - tick < 3);
		RecordStore settings = RecordStore.openRecordStore("Settings", false);
		byte[] record = settings.getRecord(1);
		// hasSavedGame, soundOn, vibrateOn come first.
		assertEquals(1, record[2]);
		// Both other stores hold records too.
		assertTrue(RecordStore.openRecordStore("Hiscores", false).getNumRecords() > 0);
		assertTrue(RecordStore.openRecordStore("SaveGame", false).getNumRecords() > 0);
	}
}
