/*
 * Stand-in for the Vserv ad SDK, which cannot be had here. It shows no ad: showAtStart hands over
 * to the game as the SDK does after its opening ad, and showAtEnd ends the MIDlet.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class VservManager {
	public static boolean startMainApp = false;
	private MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() throws MIDletStateChangeException {
		startMainApp = true;
		ShaoLinMonks_M2 game = (ShaoLinMonks_M2) midlet;
		game.constructorMainApp();
		game.startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
