import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas that joins the screens: it runs the loop thread, turns the keys into
 * the flags the screens read, and holds the drawing and maths helpers they share.
 */
public class Game extends Canvas implements Runnable
{
	/** Soft-key labels are string ids; -1 draws no label. */
	public static final int SOFTKEY_LEFT = Strings.OK;
	public static final int SOFTKEY_RIGHT = Strings.BACK;
	public static final int SOFTKEY_EXIT = Strings.EXIT;
	public static final int SOFTKEY_CONTINUE = Strings.CONTINUE;
	public static final int SOFTKEY_DELETE = Strings.DELETE;

	/** Soft keys of the pause menu, and the label the left key would have in a running match. */
	public static int pauseLeftLabel = SOFTKEY_LEFT;
	public static int pauseRightLabel = SOFTKEY_RIGHT;
	public static int matchLeftLabel = Strings.PAUSE;

	/** Counts ticks; the screens blink their arrows and labels on its low bits. */
	public static int blinkCounter = 0;

	// Soft-key codes of the phone; its other keys come through getGameAction.
	private static final int KEY_SOFT_LEFT = -6;
	private static final int KEY_SOFT_RIGHT = -7;

	private static final int TICK = 40;
	private static final int MAX_FRAME_TIME = 150;

	/** 1024 * sin over a quarter turn of 64 units. */
	private static final short[] SINE = {
		0, 25, 50, 75, 100, 125, 150, 175, 200, 224, 249, 273, 297, 321, 345, 369,
		392, 415, 438, 460, 483, 505, 526, 548, 569, 590, 610, 630, 650, 669, 688, 706,
		724, 742, 759, 775, 792, 807, 822, 837, 851, 865, 878, 891, 903, 915, 926, 936,
		946, 955, 964, 972, 980, 987, 993, 999, 1004, 1009, 1013, 1016, 1019, 1021, 1023, 1024,
		1024,
	};

	private static final Random random = new Random();

	private final GameMIDlet midlet;
	private volatile boolean running = false;
	private boolean destroyed = false;
	private long lastTick;

	public int screenWidth;
	public int screenHeight;
	public int centerX;
	public int midY;
	public Font font;
	public int unit;
	public int gap;
	public int columnGap = 10;
	public int contentHeight;
	public int contentTop;

	public int frameTime = 0;
	public boolean needsRedraw = true;
	public int tickCounter = 0;
	/** -1 splash, 0 match, 1 menu. */
	public int currentScreen = -1;

	public boolean hasSavedGame = false;
	public boolean inMatch = false;
	public boolean musicPlaying = false;
	public boolean soundOn;
	public boolean vibrateOn = false;
	public boolean skipSplash = false;
	public boolean quitRequested = false;
	public boolean pauseRequested = false;
	public boolean pauseArmed = false;

	/** Held state of the digit keys 0-9. */
	public boolean[] keys = new boolean[10];
	public boolean leftKey = false;
	public boolean rightKey = false;
	public boolean upPressed = false;
	public boolean downPressed = false;
	public boolean leftPressed = false;
	public boolean rightPressed = false;
	public boolean selectPressed = false;
	public boolean backPressed = false;

	public SoundPlayer sound;
	public MenuScreen menu;
	public MatchScreen match;

	public Game(GameMIDlet midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);

		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth >> 1;
		midY = screenHeight >> 1;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		unit = font.getHeight();
		gap = unit;
		// The soft-key labels sit in a band of one text line at the bottom.
		contentHeight = screenHeight - gap - 4;
		contentTop = contentHeight >> 1;

		// Strings.getString throws until a table exists.
		new Strings(System.getProperty("microedition.locale"), null, null);
		sound = new SoundPlayer(this);
		soundOn = sound.isSupported();
		menu = new MenuScreen(this);
		match = new MatchScreen(this);

		menu.loadSettings();
		menu.loadHiscores();
		menu.loadGame();
	}

	public void start()
	{
		running = true;
		lastTick = System.currentTimeMillis();
		new Thread(this).start();
	}

	public void pause()
	{
		sound.stopPlayer();
		if (currentScreen == 0 && inMatch && !match.paused)
		{
			pauseRequested = true;
		}
	}

	public void destroy()
	{
		if (destroyed)
		{
			return;
		}
		destroyed = true;
		running = false;
		sound.stopPlayer();

		// A match left on screen is stored, and the next start offers to resume it.
		synchronized (this)
		{
			if (currentScreen == 0 && inMatch)
			{
				hasSavedGame = true;
			}
			menu.saveGame();
			menu.saveSettings();
			menu.saveHiscores();
		}
	}

	public void run()
	{
		while (running)
		{
			long start = System.currentTimeMillis();
			tick(start);

			if (needsRedraw)
			{
				needsRedraw = false;
				repaint();
				serviceRepaints();
			}

			if (quitRequested)
			{
				midlet.quit();
				return;
			}

			long wait = TICK - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 1 ? wait : 1);
			}
			catch (InterruptedException e) {}
		}
	}

	private synchronized void tick(long now)
	{
		// Clamped so a long load does not jump the timers.
		frameTime = (int) Math.min(now - lastTick, MAX_FRAME_TIME);
		lastTick = now;
		blinkCounter++;

		sound.updateCooldown();

		if (currentScreen == -1)
		{
			menu.advanceSplash();
		}
		else if (currentScreen == 1)
		{
			menu.updateScreen();
		}
		else if (currentScreen == 0)
		{
			match.updateMatch();
			clearPressed();
		}
	}

	public void paint(Graphics g)
	{
		if (currentScreen == -1)
		{
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			menu.paintSplash(g);
		}
		else if (currentScreen == 1)
		{
			menu.paint(g);
		}
		else if (currentScreen == 0)
		{
			match.paint(g);
		}
	}

	protected synchronized void keyPressed(int keyCode)
	{
		tickCounter++;

		// Digits first, so 4 swings without also moving.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
		{
			keys[keyCode - KEY_NUM0] = true;
			if (keyCode == KEY_NUM5)
			{
				selectPressed = true;
			}
			return;
		}

		if (keyCode == KEY_SOFT_LEFT)
		{
			if (currentScreen == 0 && !match.paused)
			{
				pauseArmed = true;
			}
			else
			{
				selectPressed = true;
			}
			return;
		}

		if (keyCode == KEY_SOFT_RIGHT)
		{
			backPressed = true;
			return;
		}

		switch (action(keyCode))
		{
		case UP:
			upPressed = true;
			break;
		case DOWN:
			downPressed = true;
			break;
		case LEFT:
			leftPressed = true;
			leftKey = true;
			break;
		case RIGHT:
			rightPressed = true;
			rightKey = true;
			break;
		case FIRE:
			selectPressed = true;
			break;
		}
	}

	protected synchronized void keyReleased(int keyCode)
	{
		tickCounter++;

		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
		{
			keys[keyCode - KEY_NUM0] = false;
			return;
		}

		// The pause is taken on release, so the press does not reach the pause menu too.
		if (keyCode == KEY_SOFT_LEFT)
		{
			if (pauseArmed && currentScreen == 0 && !match.paused)
			{
				pauseRequested = true;
			}
			pauseArmed = false;
			return;
		}

		int action = action(keyCode);
		if (action == LEFT)
		{
			leftKey = false;
		}
		else if (action == RIGHT)
		{
			rightKey = false;
		}
	}

	/** The game action of a key, or 0 for a key that has none. */
	private int action(int keyCode)
	{
		try
		{
			return getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{
			return 0;
		}
	}

	private void clearPressed()
	{
		upPressed = false;
		downPressed = false;
		leftPressed = false;
		rightPressed = false;
		selectPressed = false;
		backPressed = false;
	}

	private void clearInput()
	{
		clearPressed();
		leftKey = false;
		rightKey = false;
		for (int index = 0; index < keys.length; index++)
		{
			keys[index] = false;
		}
	}

	/** Called once the menu takes over from the splash. */
	public void openMenu()
	{
		clearInput();
		needsRedraw = true;
	}

	/** Starts a new match with the settings the menu handed to it. */
	public void openScreen(int screen)
	{
		currentScreen = screen;
		clearInput();
		pauseRequested = false;
		pauseArmed = false;
		match.resetRound(0);
		match.begin(false);
	}

	/** Goes back into the match stored at the last exit; it was loaded at start-up. */
	public void resumeGame()
	{
		currentScreen = 0;
		inMatch = true;
		clearInput();
		// A resumed match that ends goes to its results like any other.
		hasSavedGame = false;
	}

	public void drawText(Graphics g, String s, int x, int y, int anchor, int color, boolean flag)
	{
		g.setFont(font);
		g.setClip(0, 0, screenWidth, screenHeight);
		if (color != -1)
		{
			g.setColor(color);
		}
		if (s != null)
		{
			g.drawString(s, x, y, anchor);
		}
	}

	public void drawSoftKeys(Graphics g, int left, int right)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, contentHeight, screenWidth, screenHeight - contentHeight);
		if (left != -1)
		{
			drawText(g, Strings.getString(left), 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT, 0xffffff, false);
		}
		if (right != -1)
		{
			drawText(g, Strings.getString(right), screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, 0xffffff, false);
		}
	}

	public void drawPause(Graphics g, int left, int right)
	{
		if (g != null)
		{
			drawSoftKeys(g, left, right);
		}
	}

	public int charWidth(char c)
	{
		return font.charWidth(c);
	}

	public void playClick()
	{
		sound.play(SoundPlayer.SOUND_CLICK, 128, 1);
	}

	public static void setClipRect(Graphics g, int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
	}

	public static String formatScore(int score)
	{
		return Integer.toString(score);
	}

	/** Uniform in [0, n); 0 for n <= 0. */
	public static int randomInt(int n)
	{
		if (n <= 0)
		{
			return 0;
		}
		return (random.nextInt() >>> 1) % n;
	}

	/** 1024 * sin of a, 256 units a turn. */
	private static int sine(int a)
	{
		a &= 255;
		if (a <= 64)
		{
			return SINE[a];
		}
		if (a <= 128)
		{
			return SINE[128 - a];
		}
		if (a <= 192)
		{
			return -SINE[a - 128];
		}
		return -SINE[256 - a];
	}

	/** The depth part of angle a: 0 points down the court. */
	public static int sin(short a)
	{
		return sine(a + 64);
	}

	/** The sideways part of angle a: 64 points to +x. */
	public static int cos(short a)
	{
		return sine(a);
	}

	/** The angle whose cos runs along x and whose sin runs along -y. */
	public static short angle(int x, int y)
	{
		short best = 0;
		long bestDot = Long.MIN_VALUE;
		for (short a = 0; a < 256; a++)
		{
			long dot = (long) x * cos(a) - (long) y * sin(a);
			if (dot > bestDot)
			{
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}
}
