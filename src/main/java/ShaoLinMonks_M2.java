import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ShaoLinMonks_M2 extends MIDlet {
	public String playerName, playerEmail, country;
	public static String[] playerNames = new String[] { "A", "B", "C", "D", "E" };
	public static int[] playerScores = new int[] { 0, 0, 0, 0, 0 };
	public GameScreen mainCanvas;
	
	static Hashtable configHashTable = null;
	static boolean isStartInstanceRunning = false;
	
	public ShaoLinMonks_M2() {
		super();	
	}

	protected void pauseMainApp() {		
	}

	/**
	 * @throws javax.microedition.midlet.MIDletStateChangeException
	 */
	protected void startMainApp() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(mainCanvas);
	}

	/**
	 * Shows the exit ad when <code>unconditional</code> is true.
	 * @param unconditional
	 * @throws javax.microedition.midlet.MIDletStateChangeException
	 */
	public void destroyMainApp(boolean unconditional) throws MIDletStateChangeException {
		if(unconditional){
			configHashTable = new Hashtable();
			configHashTable.put("appId","YOUR_APP_ID");
			VservManager vservManager = new VservManager(this,configHashTable);
			vservManager.showAtEnd();
		}
	}	
	
	
	
	/**
	 * Sets <code>mainCanvas</code> back to state 0.
	 * Called from <code>ScoreSubmitForm</code> and <code>GlobalScoresForm</code>.
	 */
	public final void resetView(){
		mainCanvas.setState(0);
	}
	
	/**
	 * Parses the stored high score string into <code>playerNames</code> and <code>playerScores</code>,
	 * and the last player's name, email and country.
	 * @param value :String
	 */
	void loadSettings(String value){
		System.out.println("temp " + value);
		try {
			playerNames[0] = value.substring(0, value.indexOf('@'));		// read player name.
			playerScores[0] = Integer.parseInt(value.substring(value.indexOf('@') + 1,	// read the player score.
					value.indexOf('/')));
			playerNames[1] = value.substring(value.indexOf('/') + 1,		// read the player name.
					value.indexOf('*'));
			playerScores[1] = Integer.parseInt(value.substring(value.indexOf('*') + 1,	// read the player score.
					value.indexOf('~')));
			playerNames[2] = value.substring(value.indexOf('~') + 1,		// read the player name.
					value.indexOf('^'));
			playerScores[2] = Integer.parseInt(value.substring(value.indexOf('^') + 1,	// read the player score.
					value.indexOf('(')));
			playerNames[3] = value.substring(value.indexOf('(') + 1,		// read the player name.
					value.indexOf(')'));
			playerScores[3] = Integer.parseInt(value.substring(value.indexOf(')') + 1,	// read the player score.
					value.indexOf('!')));
			playerNames[4] = value.substring(value.indexOf('!') + 1,		// read the player name.
					value.indexOf('#'));
			playerScores[4] = Integer.parseInt(value.substring(value.indexOf('#') + 1,	// read the player score.
					value.indexOf('%')));
			playerName = value.substring(value.indexOf('%') + 1, value.indexOf('&'));	// read the last player name.
			playerEmail = value.substring(value.indexOf('&') + 1, value.indexOf('$'));	// read the last player email.
			country = value.substring(value.indexOf('$') + 1, value.indexOf('+'));	// read the last country.
		} catch (Exception error) {
			error.printStackTrace();
			System.out.println("Here is an exception in reading Game settings"+error);
		}
	}
	
	/**
	 * Destroys the <code>ShaoLinMonks_M2</code>.
	 * @param unconditional <code>boolean</code>
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		destroyMainApp(unconditional);
	}

	public void constructorMainApp() {
		ScoreSubmitForm.loadScores();
		loadSettings(ScoreSubmitForm.scoreData);
		mainCanvas = new GameScreen(this);
	}

	/**
	 * Starts the game.
	 */
	protected void startApp() throws MIDletStateChangeException {
		if(VservManager.startMainApp == true)
		{	
			startMainApp();
			return;
		}
		if (isStartInstanceRunning)
		{	
			return;
		}
		isStartInstanceRunning = true;
		configHashTable = new Hashtable();
		configHashTable.put("appId","YOUR_APP_ID");
		VservManager vservManager = new VservManager(this,configHashTable);
		vservManager.showAtStart();			
	}

	/**
	 * Pauses the <code>ShaoLinMonks_M2</code>.
	 */
	protected void pauseApp() {
		if( VservManager.startMainApp == false)
		{	
			return;
		}	
		pauseMainApp();
	}
}
