import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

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
		return throughSplash(launch());
	}

	/** From a new start: NEW_GAME, then the given row of the mode list. */
	public static Game modeRow(int row) throws Exception
	{
		Game game = mainMenu();
		press(game, SELECT);
		select(game, row);
		press(game, SELECT);
		return game;
	}

	public static Game throughSplash(Game game)
	{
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
		int start = Game.blinkCounter;
		long end = System.currentTimeMillis() + 10000;
		while (Game.blinkCounter - start < count && System.currentTimeMillis() < end)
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

	/**
	 * Brings the running match to its last point and awards that point, so the match's own
	 * rules end it; then waits until the menu has taken over.
	 */
	public static void finishMatch(Game game, boolean humanWins) throws Exception
	{
		MatchScreen match = game.match;
		int side = humanWins ? 1 : 0;
		synchronized (game)
		{
			int[] setsToWin = (int[]) get(match, "setsToWin");
			int[] setsWon = (int[]) get(match, "setsWon");
			int[] gameCount = (int[]) get(match, "gameCount");
			set(match, "tiebreak", Boolean.FALSE);
			setsWon[side] = setsToWin[match.difficulty] - 1;
			setsWon[1 - side] = 0;
			gameCount[side] = 5;
			gameCount[1 - side] = 0;
			match.pointCount[side] = 3;
			match.pointCount[1 - side] = 0;
		}
		call(game, match, "awardPoint", side);
		waitFor(() -> game.currentScreen == 1);
		settle(game);
	}

	/** Paints the current screen into an image, as the phone would show it. */
	public static int[] screenshot(Game game)
	{
		Image image = Image.createImage(game.screenWidth, game.screenHeight);
		synchronized (game)
		{
			game.paint(image.getGraphics());
		}
		int[] pixels = new int[game.screenWidth * game.screenHeight];
		image.getRGB(pixels, 0, game.screenWidth, 0, 0, game.screenWidth, game.screenHeight);
		return pixels;
	}

	/** Counts the pixels of a rectangle of a screenshot that differ from its background colour. */
	public static int drawn(Game game, int[] pixels, int x, int y, int w, int h, int rgb)
	{
		int found = 0;
		for (int row = y; row < y + h; row++)
		{
			for (int col = x; col < x + w; col++)
			{
				if ((pixels[row * game.screenWidth + col] & 0xffffff) != rgb)
				{
					found++;
				}
			}
		}
		return found;
	}

	/** Reads a field the screens keep to themselves. */
	public static Object get(Object owner, String name)
	{
		try
		{
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void set(Object owner, String name, Object value) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	/** Calls one of the screens' own methods, between two ticks of the loop. */
	public static Object call(Game game, Object owner, String name, Object... args) throws Exception
	{
		for (Method method : owner.getClass().getDeclaredMethods())
		{
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length)
			{
				method.setAccessible(true);
				synchronized (game)
				{
					return method.invoke(owner, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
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
