import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	public Game game = null;
    
	// Constructor
	public GameMIDlet() {
		game = new Game(this);
	}

	// This method is called by the application management software
	// to indicate that the MIDlet is about to enter the Active state.
	public void startApp() {
		// Display the game on the screen.
		if (Display.getDisplay(this).getCurrent() == null){
			// Runs only on the first start. After a pause the display already holds the game, so
			// it is not set again and start() is not called a second time.
			Display.getDisplay(this).setCurrent(game);
			game.start();
		}
	}

	// This method is called by the application management software
	// to indicate that the MIDlet is about to enter the Paused state.
	public void pauseApp() {
		if (game != null)
			game.pause();
		notifyPaused();
	}

	// This method is called by the application management software
	// to indicate that the MIDlet is about to be destroyed.
	public void destroyApp(boolean unconditional) {
		if (game != null)
			game.destroy();
	}
	
	// The MIDlet quits.
	void quit() {
		destroyApp(false);
		// notifyDestroyed does not call destroyApp, so cleanup has to run first.
		notifyDestroyed();
	}
	
}
