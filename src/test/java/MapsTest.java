/*
 * Loads all fifteen levels into one canvas and plays each to a win with Monks. The phone is
 * stopped first, so its timer no longer repaints. From then on only this test calls keyPressed and
 * the private loadLevel and checkLevelComplete, which it reaches through reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;

import org.junit.Test;

/**
 * Every shipped map is won under the game's own rules: its board comes from loadLevel, the
 * selection moves and the monks flip through keyPressed, and checkLevelComplete judges it.
 */
public class MapsTest {
	@Test
	public void everyMapIsWinnableAndNoTwoAreAlike() throws Exception {
		Phone phone = Phone.start();
		phone.stop();
		GameScreen screen = phone.game.mainCanvas;
		HashSet shapes = new HashSet();
		for (int level = 1; level <= 15; level++) {
			set(screen, "levelNumber", level);
			set(screen, "levelScore", 100);
			call(screen, "loadLevel");
			ToggleFlags[][] board = (ToggleFlags[][]) Phone.field(screen, "board");
			String shape = "";
			for (int c = 0; c < 5; c++)
				for (int r = 0; r < 5; r++)
					shape += board[c][r] == null ? '0' : '1';
			assertTrue("level " + level + " is like another", shapes.add(shape));
			assertNotEquals("level " + level + " has monks", "0000000000000000000000000", shape);
			int[][] presses = Monks.presses(board);
			for (int i = 0; i < presses.length; i++) {
				int[][] steps = Monks.route(board, phone.selection(), presses[i]);
				for (int j = 0; j < steps.length; j++) {
					set(screen, "state", 24);
					screen.keyPressed(screen.getKeyCode(steps[j][0]));
					assertEquals(steps[j][1], phone.selection()[0]);
					assertEquals(steps[j][2], phone.selection()[1]);
				}
				set(screen, "state", 24);
				screen.keyPressed(screen.getKeyCode(Phone.FIRE));
				assertEquals("level " + level + " breaks", 3, phone.state());
			}
			call(screen, "checkLevelComplete");
			assertEquals("level " + level + " is won", 15, phone.state());
		}
	}

	/**
	 * set and call find private members of GameScreen by name; a wrong name throws
	 * NoSuchFieldException or NoSuchMethodException.
	 */
	private static void set(Object o, String name, int value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(o, value);
	}

	private static void call(Object o, String name) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(o);
	}
}
