import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's headless host and presses its keys, as a player would.
 */
public class Phone
{
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int SELECT = -5;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	public interface Condition
	{
		boolean holds();
	}

	private static GameMIDlet midlet;

	/** A new start with empty record stores: the last game is ended in the old ones. */
	public static Game launch() throws Exception
	{
		if (midlet != null)
		{
			midlet.destroyApp(true);
		}
		return restart();
	}

	/** Starts the MIDlet again; the host ends the running one first, so it stores into the new start's records. */
	public static Game restart() throws Exception
	{
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		return midlet.game;
	}

	public static GameMIDlet midlet()
	{
		return midlet;
	}

	/** Launches and presses select through the splash until the main menu is up. */
	public static Game mainMenu() throws Exception
	{
		Game game = launch();
		waitFor(() ->
		{
			if (game.currentScreen == -1)
			{
				tap(game, SELECT);
			}
			return game.currentScreen == 1;
		});
		settle(game);
		return game;
	}

	public static void ticks(int count)
	{
		int start = Game.hudFlags;
		long end = System.currentTimeMillis() + 10000;
		while (Game.hudFlags - start < count && System.currentTimeMillis() < end)
		{
			sleep(5);
		}
	}

	/** One press and release, each seen by the loop. */
	public static void tap(Game game, int key)
	{
		game.keyPressed(key);
		ticks(2);
		game.keyReleased(key);
		ticks(2);
	}

	public static void digit(Game game, int digit)
	{
		tap(game, Canvas.KEY_NUM0 + digit);
	}

	/** Presses a key and waits until the menu has moved to its next screen. */
	public static void press(Game game, int key)
	{
		tap(game, key);
		settle(game);
	}

	/** Waits out a menu slide, so the next key reaches the screen that shows. */
	public static void settle(Game game)
	{
		waitFor(() -> game.menu.pendingState == -1);
	}

	/** Moves the menu cursor down until the row is selected. */
	public static void select(Game game, int row)
	{
		for (int tries = 0; game.menu.selectedIndex != row && tries < 30; tries++)
		{
			tap(game, DOWN);
		}
		if (game.menu.selectedIndex != row)
		{
			throw new AssertionError("row " + row + " not reached");
		}
	}

	public static void waitFor(Condition condition)
	{
		waitFor(condition, 60000);
	}

	public static void waitFor(Condition condition, long timeout)
	{
		long end = System.currentTimeMillis() + timeout;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			sleep(20);
		}
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
