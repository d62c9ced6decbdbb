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

	private void openTopScore() throws Exception {
		phone.action(Phone.UP);
		phone.action(Phone.UP);
		phone.action(Phone.UP);
		phone.action(Phone.UP);
		phone.action(Phone.FIRE);
		phone.awaitState(11);
	}

	@Test
	public void aSavedScoreStandsInTheTopFiveAfterARestart() throws Exception {
		phone = Phone.start("--rms", "file");
		try {
			ScoreSubmitForm form = submitFormAfterLevelOne();
			form.nameField.setString("Kwai Chang");
			form.emailField.setString("kc@example.org");
			phone.command("OK");
			phone.awaitScreen(GameScreen.class);
			assertEquals(0, phone.state());
			openTopScore();
			assertEquals("Kwai Chang", ShaoLinMonks_M2.playerNames[0]);
			assertEquals(99, ShaoLinMonks_M2.playerScores[0]);
			assertEquals("B", ShaoLinMonks_M2.playerNames[1]);
			phone.stop();

			phone = Phone.start("--rms", "file").toMainMenu();
			openTopScore();
			assertEquals("Kwai Chang", ShaoLinMonks_M2.playerNames[0]);
			assertEquals(99, ShaoLinMonks_M2.playerScores[0]);
			assertEquals("B", ShaoLinMonks_M2.playerNames[1]);
			ScoreSubmitForm form2 = (ScoreSubmitForm) Phone.field(phone.game.mainCanvas, "optionsScreen");
			assertEquals("Kwai Chang", form2.nameField.getString());
			assertEquals("kc@example.org", form2.emailField.getString());
			phone.action(Phone.FIRE);
			phone.awaitState(0);
		} finally {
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
		assertEquals(0, ShaoLinMonks_M2.playerScores[0]);
		phone.awaitScreen(ScoreSubmitForm.class);
		phone.command("Cancel");
		phone.awaitScreen(GameScreen.class);
		assertEquals(0, phone.state());
		assertEquals("A@0/B*0~C^0(D)0!E#0%&$+", ScoreSubmitForm.scoreData);
	}
}
