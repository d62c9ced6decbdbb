/*
 * Checks the start-up states, the main menu's wrapping, its sound item and Exit, each on a fresh
 * phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest extends PhoneTest {
	@Test
	public void loadingAndIntroLeadToTheMainMenu() throws Exception {
		phone = Phone.start();
		phone.awaitState(14);
		phone.awaitState(13);
		phone.toMainMenu();
		// Leaving the intro must close its player and clear the field.
		assertNull("the intro music is closed", Phone.field(phone.game.mainCanvas, "player"));
	}

	@Test
	public void mainMenuWrapsAndFlipsTheSoundLabel() throws Exception {
		phone = Phone.start().toMainMenu();
		phone.action(Phone.UP);
		// The menu has seven items: UP from index 0 wraps to 6, and DOWN from 6 wraps back to 0.
		assertEquals(6, Phone.field(phone.game.mainCanvas, "startMenuIndex"));
		phone.action(Phone.DOWN);
		assertEquals(0, Phone.field(phone.game.mainCanvas, "startMenuIndex"));
		phone.action(Phone.DOWN);
		phone.action(Phone.DOWN);
		String[] items = (String[]) Phone.field(phone.game.mainCanvas, "mainMenuItems");
		phone.action(Phone.FIRE);
		// FIRE rewrites mainMenuItems[2] in place, in the array that was read before the press.
		assertEquals("Sound  ON", items[2]);
		phone.action(Phone.FIRE);
		assertEquals("Sound  OFF", items[2]);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		phone = Phone.start().toMainMenu();
		phone.action(Phone.UP);
		phone.action(Phone.FIRE);
		phone.awaitEnd();
	}
}
