/*
 * Checks the local Top 5 and the ScoreSubmitForm that saves to it. One test uses a record store
 * kept in a file, so the table outlives a restart. Each path wins level 1 and answers POUND at the
 * submit prompt, then reads the table from the statics that ShaoLinMonks_M2 keeps it in.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LocalScoresTest extends PhoneTest {
	/** Clears level 1 (99 points) and answers No at the submit prompt: the local form. */
	private ScoreSubmitForm submitFormAfterLevelOne() throws Exception {
		phone.toMainMenu().toBoard(1).winLevel();
		phone.awaitState(10);
		phone.key(Phone.STAR);
		phone.awaitState(23);
		phone.key(Phone.POUND);
		return (ScoreSubmitForm) phone.awaitScreen(ScoreSubmitForm.class);
	}

	/**
	 * The seven main menu items wrap, so four UPs from index 0 land on index 3, which opens state
	 * 11.
	 */
	private void openTopScore() throws Exception {
		phone.action(Phone.UP);
		phone.action(Phone.UP);
		phone.action(Phone.UP);
		phone.action(Phone.UP);
		phone.action(Phone.FIRE);
		phone.awaitState(11);
	}

	private static void assertTopFive(String names, String scores) {
		assertEquals(names, String.join(",", ShaoLinMonks_M2.playerNames));
		assertEquals(scores, java.util.Arrays.toString(ShaoLinMonks_M2.playerScores));
	}

	@Test
	public void aSavedScoreTakesItsPlaceInTheTopFiveAndKeepsItAfterARestart() throws Exception {
		phone = Phone.start("--rms", "file");
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			// The record holds five name and score pairs, then a saved name and email. Phone.start
			// resets the statics, so the next start can only get them from here.
			new java.io.DataOutputStream(bytes).writeUTF("Hi@200/Mid*150~Lo^50(X)20!Y#10%Po&po@example.org$China+");
			RecordStore store = RecordStore.openRecordStore("_ShaoLinMonk", true);
			store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
			store.closeRecordStore();
			phone.stop();

			// This start has to read a record that the game did not write.
			phone = Phone.start("--rms", "file");
			ScoreSubmitForm form = submitFormAfterLevelOne();
			assertEquals("Po", form.nameField.getString());
			assertEquals("po@example.org", form.emailField.getString());
			form.nameField.setString("Kwai Chang");
			form.emailField.setString("kc@example.org");
			phone.command("OK");
			phone.awaitScreen(GameScreen.class);
			assertEquals(0, phone.state());
			openTopScore();
			// 99 ranks between 150 and 50, so Lo and X move down one place and the last pair, Y
			// with 10, drops out.
			assertTopFive("Hi,Mid,Kwai Chang,Lo,X", "[200, 150, 99, 50, 20]");
			phone.stop();

			// A third start resets the statics again and must rebuild the same table and the same
			// prefilled form from the file.
			phone = Phone.start("--rms", "file").toMainMenu();
			openTopScore();
			assertTopFive("Hi,Mid,Kwai Chang,Lo,X", "[200, 150, 99, 50, 20]");
			ScoreSubmitForm form2 = (ScoreSubmitForm) Phone.field(phone.game.mainCanvas, "submitScreen");
			assertEquals("Kwai Chang", form2.nameField.getString());
			assertEquals("kc@example.org", form2.emailField.getString());
			phone.action(Phone.FIRE);
			phone.awaitState(0);
		} finally {
			// Deleting the store keeps the seeded file out of later tests.
			RecordStore.deleteRecordStore("_ShaoLinMonk");
		}
	}

	@Test
	public void anEmptyNameIsRefusedAndCancelReturnsToTheMenu() throws Exception {
		phone = Phone.start();
		ScoreSubmitForm form = submitFormAfterLevelOne();
		form.nameField.setString("");
		form.emailField.setString("kc@example.org");
		phone.command("OK");
		assertEquals("Name and email can not be null", ((Alert) phone.awaitScreen(Alert.class)).getString());
		// The refused entry leaves the table untouched.
		assertEquals(0, ShaoLinMonks_M2.playerScores[0]);
		phone.awaitScreen(ScoreSubmitForm.class);
		phone.command("Cancel");
		phone.awaitScreen(GameScreen.class);
		assertEquals(0, phone.state());
		// With nothing saved, scoreData holds the reset names A to E with zero scores, in the same
		// layout as the seeded record, with nothing in the name and email places.
		assertEquals("A@0/B*0~C^0(D)0!E#0%&$+", ScoreSubmitForm.scoreData);
	}
}
