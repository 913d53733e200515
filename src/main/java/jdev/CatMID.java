package jdev;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.LanguageMenu;

public class CatMID extends MIDlet {

	
    /**
     * Set by the constructor; other classes reach this MIDlet's app properties and its Display
     * through it.
     */
    public static CatMID instance;  // This MIDlet
    /**
     * Stays null until a language is opened, which is why destroyApp checks it first.
     */
    public static GameScreen gameCanvas;
    
    
    public CatMID() {
        instance = this;
	}
    
	/**
	 * Start the application.
	 * 
	 * It creates the language menu, loads the language list and shows the menu, unless a
	 * single language has opened the game.
	 */
   
	public final void startApp() {
		// Display the menu.
			LanguageMenu m = new LanguageMenu();
			m.loadLanguages();
			// With a single language loadLanguages has already shown the game.
			if (gameCanvas == null) Display.getDisplay(this).setCurrent(m);

	}

	
	public final void pauseApp() {
	}

	
	public final boolean isSoundOn() {
		String value = getAppProperty("Default-Sound");
		if (value == null) return false;
		else if (value.compareTo("ON") == 0) return true;
		else return false;
	}
	
	/**
	 * Unlike isSoundOn, a missing property enables cheats; otherwise only the exact,
	 * case-sensitive value "ON" does.
	 */
	public final boolean isCheatEnabled() {
		String value = getAppProperty("Default-Cheat");
		if (value == null) return true;
		else if (value.compareTo("ON") == 0) return true;
		else return false;
	}

	public final String getVersion() {
		return getAppProperty("MIDlet-Version");
	}

	public final void destroyApp(boolean unconditional) {
		if (gameCanvas != null && gameCanvas.state != null) {
			gameCanvas.state.stopAll();
			gameCanvas.state.close();
		}
	}
	
	public static final void exitApp() {
		try {
			if (gameCanvas != null && gameCanvas.state != null) {
				gameCanvas.state.stopAll();
				gameCanvas.state.close();
			}
			instance.destroyApp(true);
			instance.notifyDestroyed();
			instance = null;
		}
		catch (Exception e) {
			// Ignore any exception.
		}
	}

}
