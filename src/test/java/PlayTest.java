/*
 * Plays level boards through Phone as a user would, then checks the canvas fields and the level
 * record behind them. winLevel wins with Monks. RecordIntStore reads and sets record 2 of
 * _ShaoLinMonk, which holds the highest unlocked level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends PhoneTest {
	@Test
	public void startGameOpensLevelOneAndKeepsLevelTwoLocked() throws Exception {
		phone = Phone.start().toMainMenu();
		phone.action(Phone.FIRE);
		phone.awaitState(7);
		final TextPanel tutorial = (TextPanel) Phone.field(phone.game.mainCanvas, "textPanel");
		// drawContentOnColor raises scrollOffset by one on each paint, so this waits until the
		// tutorial text has scrolled into place before pressing FIRE.
		Phone.waitFor("the tutorial text in place", () -> tutorial.scrollOffset == 0 ? Boolean.TRUE : null);
		phone.action(Phone.FIRE);
		phone.awaitState(21);
		assertEquals(1, phone.value("unlockedLevel"));
		// Level 2 is still locked, so DOWN and FIRE leave the level select open.
		phone.action(Phone.DOWN);
		phone.action(Phone.FIRE);
		Thread.sleep(300);
		assertEquals(21, phone.state());
		phone.action(Phone.UP);
		phone.action(Phone.FIRE);
		phone.awaitState(25);
		phone.action(Phone.FIRE);
		phone.awaitState(17);
		phone.awaitState(15);
		phone.awaitState(24);
		assertEquals(100, phone.value("levelScore"));
		assertEquals(phone.value("offsetX"), ((ScrollViewport) Phone.field(phone.game.mainCanvas, "camera")).getOffsetX());
	}

	@Test
	public void clearingALevelScoresItAndUnlocksTheNext() throws Exception {
		phone = Phone.start().toMainMenu().toBoard(1);
		phone.winLevel();
		// Level 1 is won with one order, so levelScore falls from 100 to 99.
		assertEquals(1, phone.value("movesMade"));
		phone.awaitState(18);
		phone.awaitState(6);
		phone.awaitState(10);
		assertEquals(99, phone.value("levelScore"));
		assertEquals(99, GameScreen.totalScore);
		// Record 2 now holds 2, the next level unlocked.
		assertEquals(2, new RecordIntStore("_ShaoLinMonk", 2).readValue());
		phone.key(Phone.POUND);
		phone.awaitState(25);
		assertEquals(2, phone.value("levelNumber"));
	}

	@Test
	public void replayingAnEarlierLevelKeepsLaterOnesUnlocked() throws Exception {
		phone = Phone.start().toMainMenu();
		new RecordIntStore("_ShaoLinMonk", 2).writeValue(5);
		phone.toBoard(1).winLevel();
		phone.awaitState(10);
		// Winning an earlier level does not lower a higher record.
		assertEquals(5, new RecordIntStore("_ShaoLinMonk", 2).readValue());
	}

	@Test
	public void runningOutOfPointsBreaksTheGame() throws Exception {
		phone = Phone.start().toMainMenu().toBoard(1);
		// Each fire costs one point, so 99 moves take levelScore from 100 to 1.
		for (int i = 0; i < 99; i++)
			phone.fire();
		assertEquals(1, phone.value("levelScore"));
		phone.action(Phone.FIRE);
		phone.awaitState(8);
		// The 100th FIRE breaks the game without counting as a move.
		assertEquals(99, phone.value("movesMade"));
		phone.action(Phone.FIRE);
		phone.awaitState(23);
	}

	@Test
	public void pauseAndThePauseMenu() throws Exception {
		phone = Phone.start().toMainMenu().toBoard(1);
		phone.key(Phone.POUND);
		assertTrue((Boolean) Phone.field(phone.game.mainCanvas, "paused"));
		phone.key(Phone.POUND);
		assertFalse((Boolean) Phone.field(phone.game.mainCanvas, "paused"));
		phone.key(Phone.STAR);
		phone.awaitState(1);
		phone.action(Phone.DOWN);
		phone.action(Phone.FIRE);
		phone.awaitState(24);
		phone.fire();
		phone.key(Phone.STAR);
		phone.awaitState(1);
		phone.action(Phone.UP);
		phone.action(Phone.FIRE);
		phone.awaitState(23);
		phone.key(Phone.POUND);
		phone.command("Cancel");
		phone.awaitState(0);
		phone.toBoard(1).key(Phone.STAR);
		phone.awaitState(1);
		phone.action(Phone.DOWN);
		phone.action(Phone.DOWN);
		// These keys choose other items than the same keys did above, and the test relies on the
		// pause menu keeping its position between openings.
		phone.action(Phone.FIRE);
		phone.awaitState(7);
		phone.action(Phone.FIRE);
		phone.awaitState(21);
		phone.action(Phone.FIRE);
		phone.awaitState(25);
		phone.action(Phone.FIRE);
		phone.awaitState(24);
		phone.key(Phone.STAR);
		phone.awaitState(1);
		phone.action(Phone.DOWN);
		phone.action(Phone.FIRE);
		phone.awaitEnd();
	}

	@Test
	public void clearingLevelFifteenEndsTheGame() throws Exception {
		phone = Phone.start().toMainMenu();
		// Setting record 2 to 15 unlocks the last level, so toBoard can move down 14 times to
		// reach it.
		new RecordIntStore("_ShaoLinMonk", 2).writeValue(15);
		phone.toBoard(15).winLevel();
		phone.awaitState(10);
		phone.key(Phone.POUND);
		phone.awaitState(5);
		phone.action(Phone.FIRE);
		phone.awaitState(23);
	}
}
