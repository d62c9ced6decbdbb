/*
 * Drives online score submission and the global scorecard through HTTP requests. The java.net
 * proxy properties send these requests to a server on this machine. Before each test a ScoreServer
 * becomes the proxy, and After stops it; the slow-server test points the proxy at its own socket
 * instead. The tests also use URL to seed and read the server, then check the game's screens, its
 * local Top 5 and which thread waits on the network.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OnlineScoresTest extends PhoneTest {
	private ScoreServer server;

	@Before
	public void startServer() throws Exception {
		server = new ScoreServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String text(Form form, int i) {
		return ((StringItem) form.get(i)).getText();
	}

	@Test
	public void aScoreIsSubmittedWithTheChosenCountry() throws Exception {
		phone = Phone.start().toMainMenu().toBoard(1);
		phone.winLevel();
		phone.awaitState(10);
		phone.key(Phone.STAR);
		phone.awaitState(23);
		phone.key(Phone.STAR);
		phone.awaitState(26);
		phone.action(Phone.LEFT);
		// These assertions fix countryIndex and countryItemIndex after each move, so a change in
		// how the country choice moves fails here before the chosen name is checked.
		assertEquals(25, phone.value("countryIndex"));
		phone.action(Phone.RIGHT);
		phone.action(Phone.RIGHT);
		phone.action(Phone.UP);
		assertEquals(9, phone.value("countryItemIndex"));
		phone.action(Phone.DOWN);
		phone.action(Phone.DOWN);
		phone.action(Phone.FIRE);
		ScoreSubmitForm form = (ScoreSubmitForm) phone.awaitScreen(ScoreSubmitForm.class);
		assertEquals("Bangladesh", phone.game.country);
		form.nameField.setString("Kwai Chang");
		form.emailField.setString("kc@example.org");
		phone.command("OK");
		phone.awaitScreen(GameScreen.class);
		assertEquals(0, phone.state());
		InputStream in = new URL("http://scores.example/backend/globalhighscore.asp?game=ShaoLinMonks&series=M2&top=1").openStream();
		// The server's answer for the top entry must carry the submitted name, with its space as
		// an underscore, and 99 points.
		assertEquals("Kwai_Chang~~99", new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
		// The local table may change only after the game screen is back, so the test polls for it.
		Phone.waitFor("the local Top 5", () -> ShaoLinMonks_M2.playerScores[0] == 99 ? Boolean.TRUE : null);
		assertEquals("Kwai Chang", ShaoLinMonks_M2.playerNames[0]);
		phone.toBoard(1).key(Phone.STAR);
		phone.awaitState(1);
		phone.action(Phone.FIRE);
		phone.awaitState(23);
		phone.key(Phone.POUND);
		phone.awaitScreen(ScoreSubmitForm.class);
		// A second round that answers POUND at the prompt finds the same form object holding only
		// two items, with the name field first.
		assertEquals(2, form.size());
		assertEquals(form.nameField, form.get(0));
		phone.command("OK");
		phone.awaitScreen(GameScreen.class);
	}

	@Test
	public void theGlobalScorecardListsTheSubmittedScores() throws Exception {
		// Two scores go to the server directly, and the scorecard must rank 80 above 55.
		new URL("http://scores.example/backend/scoresubmission.asp?game=ShaoLinMonks&name=Po&score=55&series=M2&email=p@example.org&country=China").openStream().close();
		new URL("http://scores.example/backend/scoresubmission.asp?game=ShaoLinMonks&name=Ty&score=80&series=M2&email=t@example.org&country=Japan").openStream().close();
		phone = Phone.start().toMainMenu();
		for (int i = 0; i < 4; i++)
			phone.action(Phone.DOWN);
		phone.action(Phone.FIRE);
		phone.awaitState(9);
		phone.key(Phone.POUND);
		// POUND on the notice returns to the menu with index 4 kept, so FIRE opens the notice
		// again and STAR continues past it.
		phone.awaitState(0);
		phone.action(Phone.FIRE);
		phone.awaitState(9);
		phone.key(Phone.STAR);
		final Form form = (Form) phone.awaitScreen(GlobalScoresForm.class);
		// Eleven items are a heading and ten ranks; a rank with no score reads No player played.
		Phone.waitFor("the scores", () -> form.size() == 11 ? Boolean.TRUE : null);
		assertEquals("Top 10 scores\n", text(form, 0));
		assertEquals("1. Ty - 80\n", text(form, 1));
		assertEquals("2. Po - 55\n", text(form, 2));
		assertEquals("No player played", text(form, 10));
		phone.command("Back");
		phone.awaitScreen(GameScreen.class);
		assertEquals(0, phone.state());
	}

	/** From the main menu's first item: up to Global Scorecard, and Continue on its notice. */
	private void openGlobalScorecard() throws Exception {
		// Three UPs wrap from index 0 to 4, the same item that four DOWNs reach.
		phone.action(Phone.UP);
		phone.action(Phone.UP);
		phone.action(Phone.UP);
		phone.action(Phone.FIRE);
		phone.awaitState(9);
		phone.key(Phone.STAR);
	}

	/** From the submit prompt: Yes, the first country, and the form filled in for Po. */
	private ScoreSubmitForm submitFormForPo() throws Exception {
		phone.key(Phone.STAR);
		phone.awaitState(26);
		phone.action(Phone.FIRE);
		ScoreSubmitForm form = (ScoreSubmitForm) phone.awaitScreen(ScoreSubmitForm.class);
		form.nameField.setString("Po");
		form.emailField.setString("p@example.org");
		return form;
	}

	@Test
	public void anUnreachableServerIsReported() throws Exception {
		server.stop();
		phone = Phone.start().toMainMenu();
		openGlobalScorecard();
		assertEquals("Connection Error", ((Alert) phone.awaitScreen(Alert.class)).getTitle());
		phone.awaitScreen(GameScreen.class);
		// Three DOWNs from index 4 wrap to 0, where toBoard expects the menu to be.
		phone.action(Phone.DOWN);
		phone.action(Phone.DOWN);
		phone.action(Phone.DOWN);
		phone.toBoard(1).winLevel();
		phone.awaitState(10);
		phone.key(Phone.STAR);
		phone.awaitState(23);
		final Form form = submitFormForPo();
		// Each OK must end on the same form showing only Connection Failed. After two failures the
		// local table still holds a single 99.
		for (int attempt = 1; attempt <= 2; attempt++) {
			phone.command("OK");
			Phone.waitFor("failure " + attempt, () -> form.size() == 1 && "Connection Failed\n".equals(text(form, 0)) ? Boolean.TRUE : null);
		}
		Thread.sleep(300);
		assertEquals("[99, 0, 0, 0, 0]", java.util.Arrays.toString(ShaoLinMonks_M2.playerScores));
	}

	@Test
	public void aSlowServerHoldsUpNeitherTheScreensNorItsConnection() throws Exception {
		final SlowServer slow = new SlowServer("Ty~~80");
		try {
			phone = Phone.start().toMainMenu();
			openGlobalScorecard();
			final Form form = (Form) phone.awaitScreen(GlobalScoresForm.class);
			Phone.waitFor("the request", () -> slow.asked == 1 ? Boolean.TRUE : null);
			final int[] answeredThen = { -1 };
			// callSerially runs this on the screens' event thread. If that thread were blocked on
			// the request, it would run only after the answer and record 1; 0 shows the request is
			// waited on elsewhere.
			Phone.display(phone.game).getDisplay().callSerially(() -> answeredThen[0] = slow.answered);
			Phone.waitFor("the screens' thread", () -> answeredThen[0] >= 0 ? Boolean.TRUE : null);
			assertEquals(0, answeredThen[0]);
			Phone.waitFor("the scores", () -> form.size() == 11 ? Boolean.TRUE : null);
			assertEquals("1. Ty - 80\n", text(form, 1));
			assertEquals("No player played", text(form, 2));
			phone.command("Back");
			phone.awaitScreen(GameScreen.class);
			phone.action(Phone.DOWN);
			phone.action(Phone.DOWN);
			phone.action(Phone.DOWN);
			phone.toBoard(1).key(Phone.STAR);
			phone.awaitState(1);
			phone.action(Phone.FIRE);
			phone.awaitState(23);
			submitFormForPo();
			phone.command("OK");
			// answered is still 1 right after OK: the submission sits in the server's 2 s hold,
			// and the command returned without waiting for it.
			assertEquals(1, slow.answered);
			phone.awaitScreen(GameScreen.class);
			// closed reaches 2 only after the game has closed both the scorecard's connection and
			// the submission's.
			Phone.waitFor("the game to close the submission's connection", () -> slow.closed == 2 ? Boolean.TRUE : null);
		} finally {
			// Closing the socket makes accept throw, and the empty catch then ends the server
			// thread.
			slow.socket.close();
		}
	}

	/**
	 * A proxy on this machine that holds each request 2 s before it answers with the body, keeps
	 * the connection open for the game to close, and counts requests, answers and closes.
	 */
	private static final class SlowServer extends Thread {
		final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		final String body;
		volatile int asked, answered, closed;

		SlowServer(String body) throws Exception {
			this.body = body;
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				while (true) {
					Socket s = socket.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					while (in.readLine().length() > 0)
						;
					asked++;
					Thread.sleep(2000);
					answered++;
					// Content-Length uses the character count, which equals the byte count for
					// this body in ISO-8859-1.
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes("ISO-8859-1"));
					s.setSoTimeout(5000);
					// Waits up to 5 s for the game to close its end. A read of -1 counts as a
					// close, while a timeout throws and ends the thread.
					if (in.read() == -1)
						closed++;
					s.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
