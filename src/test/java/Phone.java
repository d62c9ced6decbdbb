import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts ShaoLinMonks_M2 in MicroEmulator's headless device in this JVM and works it as a user
 * does: keys go to the device, and every wait for an outcome is bounded.
 */
final class Phone {
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
	static final int STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

	final ShaoLinMonks_M2 game;

	private Phone(ShaoLinMonks_M2 game) {
		this.game = game;
	}

	/** Boots a new phone: the statics that a new VM would hold, then MicroEmulator's start. */
	static Phone start(String... rms) throws Exception {
		System.setProperty("java.awt.headless", "true");
		VservManager.startMainApp = false;
		ShaoLinMonks_M2.isStartInstanceRunning = false;
		ShaoLinMonks_M2.playerNames = new String[] { "A", "B", "C", "D", "E" };
		ShaoLinMonks_M2.playerScores = new int[5];
		Object before = MIDletBridge.getCurrentMIDlet();
		String[] args = rms.length > 0 ? new String[] { rms[0], rms[1], "--appclassloader", "system", "ShaoLinMonks_M2" }
				: new String[] { "--appclassloader", "system", "ShaoLinMonks_M2" };
		Headless.main(args);
		final Phone phone = new Phone((ShaoLinMonks_M2) waitFor("the game's canvas", new Callable() {
			public Object call() {
				Object m = MIDletBridge.getCurrentMIDlet();
				return m instanceof ShaoLinMonks_M2 && ((ShaoLinMonks_M2) m).mainCanvas != null
						&& display((ShaoLinMonks_M2) m).getCurrent() == ((ShaoLinMonks_M2) m).mainCanvas ? m : null;
			}
		}));
		if (phone.game == before)
			throw new AssertionError("no new MIDlet started");
		return phone;
	}

	/** Waits for the intro and its music, then FIRE leads to the main menu. */
	Phone toMainMenu() throws Exception {
		waitFor("the intro music", new Callable() {
			public Object call() {
				return state() == 13 ? field(game.mainCanvas, "player") : null;
			}
		});
		action(FIRE);
		awaitState(0);
		return this;
	}

	/** From the main menu: Start Game, the tutorial, the level select, and the level's board. */
	Phone toBoard(int level) throws Exception {
		action(FIRE);
		awaitState(7);
		action(FIRE);
		awaitState(21);
		for (int i = 1; i < level; i++)
			action(DOWN);
		if (value("levelNumber") != level)
			throw new AssertionError("level select shows " + value("levelNumber"));
		action(FIRE);
		awaitState(25);
		action(FIRE);
		awaitState(24);
		return this;
	}

	/** Orders the monks that win the board, moving the selection to each as a user does. */
	void winLevel() throws Exception {
		final Object[][] board = (Object[][]) field(game.mainCanvas, "board");
		int[][] presses = Monks.presses(board);
		for (int i = 0; i < presses.length; i++) {
			int[][] steps = Monks.route(board, selection(), presses[i]);
			for (int j = 0; j < steps.length; j++) {
				final int[] step = steps[j];
				action(step[0]);
				waitFor("the selection on " + step[1] + "," + step[2], new Callable() {
					public Object call() {
						int[] at = selection();
						return state() == 24 && at[0] == step[1] && at[1] == step[2] ? Boolean.TRUE : null;
					}
				});
			}
			fire();
		}
	}

	/** FIRE on the board, then waits for the flip to end. */
	void fire() throws Exception {
		final int moves = value("movesMade");
		action(FIRE);
		waitFor("move " + (moves + 1), new Callable() {
			public Object call() {
				return value("movesMade") == moves + 1 && state() != 3 ? Boolean.TRUE : null;
			}
		});
	}

	int[] selection() {
		return ((FlagMarker) field(game.mainCanvas, "selectedMonk")).getGridPosition();
	}

	int value(String intField) {
		return ((Integer) field(game.mainCanvas, intField)).intValue();
	}

	/** Ends the game's refresh timer so that a stopped phone paints no more. */
	void stop() throws Exception {
		((Timer) field(game.mainCanvas, "timer")).cancel();
	}

	static DisplayAccess display(ShaoLinMonks_M2 game) {
		return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
	}

	Displayable current() {
		return display(game).getCurrent();
	}

	/** Waits until the phone shows a screen of this kind, and answers it. */
	Displayable awaitScreen(final Class type) throws Exception {
		return (Displayable) waitFor("a " + type.getName(), new Callable() {
			public Object call() {
				return type.isInstance(current()) ? current() : null;
			}
		});
	}

	/** Waits until the game's MIDlet has ended. */
	void awaitEnd() throws Exception {
		waitFor("the MIDlet to end", new Callable() {
			public Object call() {
				return MIDletBridge.getCurrentMIDlet() != game ? Boolean.TRUE : null;
			}
		});
	}

	/** Presses a game action (UP, DOWN, LEFT, RIGHT, FIRE) as the device's key for it. */
	void action(int gameAction) throws Exception {
		key(game.mainCanvas.getKeyCode(gameAction));
	}

	void key(int keyCode) throws Exception {
		display(game).keyPressed(keyCode);
		Thread.sleep(100);
	}

	/** Chooses the command with this label on the current screen, as its soft key does. */
	void command(String label) throws Exception {
		Displayable d = current();
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : ((java.util.Vector) commands.invoke(d)).toArray())
			if (((Command) c).getLabel().equals(label)) {
				display(game).commandAction((Command) c, d);
				return;
			}
		throw new AssertionError("no command " + label + " on " + d);
	}

	int state() {
		return value("state");
	}

	/** Waits, at most 20 s, until the canvas is in one of the given states. */
	void awaitState(final int... states) throws Exception {
		waitFor("state " + java.util.Arrays.toString(states) + ", last " + state(), new Callable() {
			public Object call() {
				for (int s : states)
					if (state() == s)
						return Boolean.TRUE;
				return null;
			}
		});
	}

	/** Polls until the call answers something other than null or false, at most 20 s. */
	static Object waitFor(String what, Callable condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Object v = condition.call();
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static Object field(Object o, String name) {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + name);
	}
}
