/*
 * Collects the player's name and email and records a score, either on the device only or also
 * through an HTTP request. The local top five live in the static arrays of ShaoLinMonks_M2.
 * insertScore merges the score into them and serialises them, with the last player's details, into
 * scoreData, which saveScore writes to record 1 of the "_ShaoLinMonk" store. loadScores, a static
 * entry point, fills scoreData from that record or writes a default one. setScore is called before
 * each showing to set the score and mode and reset the form.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements CommandListener{
	ShaoLinMonks_M2 app;
	/**
	 * Set per score by setScore: true sends the score to the server before saving it, false saves
	 * it locally at once.
	 */
	boolean submitOnline;
	int score;
	/**
	 * True once saveScore has run for the current score; setScore clears it.
	 */
	boolean scoreSaved;
	HttpConnection connection;
	static RecordStore recordStore;
	/**
	 * Serialised table: each of the five names and scores is followed by its own separator in the
	 * order @ / * ~ ^ ( ) ! # %, then name & email $ country +, the layout
	 * ShaoLinMonks_M2.loadSettings parses.
	 */
	public static String scoreData;
	
	TextField nameField;
	TextField emailField;

	Command cancelCommand;
	Command okCommand;
	
	public ScoreSubmitForm(ShaoLinMonks_M2 game) {
		super("Submit Your Score");
		app=game;
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);

		nameField = new TextField("Your name:", "", 15, 0);
		emailField = new TextField("Email:", "", 30, 0);
		
		nameField.setString(app.playerName);
		emailField.setString(app.playerEmail);

		addCommand(okCommand);
		addCommand(cancelCommand);
		append(nameField);
		append(emailField);
		setCommandListener(this);
	}

	final void setScore(boolean submitOnline,int score) {
		this.submitOnline=submitOnline;
		this.score=score;
		scoreSaved=false;
		// A submission leaves its messages on the form and, after a success, takes OK away, so each
		// score starts again from the two fields and OK.
		deleteAll();
		append(nameField);
		append(emailField);
		addCommand(okCommand);
	}

	public final void commandAction(Command c, Displayable d) {
		if(c== okCommand){
			// Both fields must be non-empty; the alert stands in for the form and returns to it
			// after its timeout.
			if(nameField.getString().length() == 0 || emailField.getString().length() == 0)
			{	
				Alert errorAlert = new Alert("ERROR");
				errorAlert.setString("Name and email can not be null");
				errorAlert.setType(AlertType.ERROR);
				errorAlert.setTimeout(3000);
				Display.getDisplay(app).setCurrent(errorAlert);
			}else{
				app.playerName=nameField.getString();
				app.playerEmail=emailField.getString();
				if(submitOnline){
					app.playerName=nameField.getString();
					app.playerEmail = emailField.getString();
					append("Name:"+app.playerName
								+"\nEmail: "+app.playerEmail
					+"\nContrystr: "+app.country
								+"\nScore: "+score+"\n");
						// The request runs on a thread of its own, so the wait for the server holds up
						// neither the screen nor the keys.
						new Thread(new Runnable() {
							public void run() {
								submitScore();
							}
						}).start();
				}else{
					// Offline, the score is saved at once and the main canvas is shown again.
					saveScore();
					app.resetView();
					Display.getDisplay(app).setCurrent(app.mainCanvas);
				}	
			}	
		}else if(c== cancelCommand) {
			app.resetView();
			Display.getDisplay(app).setCurrent(app.mainCanvas);
		}
	}
	
	private boolean insertScore(){
		boolean insertScores=false;
		int carriedScore=score;
		String carriedName=app.playerName;
		// One pass carries the new score down the table: wherever it beats an entry they swap, and
		// the displaced entry carries on. E.g. {50, 40, 30, 0, 0} with 35 gives {50, 40, 35, 30,
		// 0}, and the last carried entry drops out. A tie does not displace.
		for(int rank=0; rank<5; rank++) {
			if(ShaoLinMonks_M2.playerScores[rank]<carriedScore) {
				insertScores=true;
				int displacedScore=ShaoLinMonks_M2.playerScores[rank];
				ShaoLinMonks_M2.playerScores[rank]=carriedScore;
				carriedScore=displacedScore;
				String displacedName=ShaoLinMonks_M2.playerNames[rank];
				ShaoLinMonks_M2.playerNames[rank]=carriedName;
				carriedName=displacedName;
			}
		}
		scoreData = ShaoLinMonks_M2.playerNames[0]+"@"+ShaoLinMonks_M2.playerScores[0]+"/"+
							ShaoLinMonks_M2.playerNames[1]+"*"+ShaoLinMonks_M2.playerScores[1]+"~"+
							ShaoLinMonks_M2.playerNames[2]+"^"+ShaoLinMonks_M2.playerScores[2]+"("+
							ShaoLinMonks_M2.playerNames[3]+")"+ShaoLinMonks_M2.playerScores[3]+"!"+
							ShaoLinMonks_M2.playerNames[4]+"#"+ShaoLinMonks_M2.playerScores[4]+"%"+
							app.playerName + "&" + app.playerEmail + "$" + app.country+"+";
		// True when the score entered the table.
		return insertScores;
	}

	private void saveScore(){
		// A retried submission saves the score only the first time.
		if(scoreSaved)
			return;
		// The flag is set before writing, so a failed write is not tried a second time.
		scoreSaved=true;
		insertScore();
		byte[] recData=null;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(stream);
			try {
				dataStream.writeUTF(scoreData);
				recData = stream.toByteArray();
				dataStream.close();
			} catch (IOException i) {
				throw new RecordStoreException();
			} 
			recordStore = RecordStore.openRecordStore("_ShaoLinMonk", true);
			// The score table sits in record 1, which loadScores creates on first run.
			recordStore.setRecord(1, recData, 0, recData.length);
			closeRecordStore();
		} catch (RecordStoreException exception) {
			closeRecordStore();
			System.out.println(exception);
		}
	}

	private void submitScore() {
		append("Please wait while retrieving online scores...");
		try {
			// Spaces in the name are replaced by underscores before it goes into the query.
			String link = "http://scores.example/backend/scoresubmission.asp?"+
			              "game=ShaoLinMonks&name="+ app.playerName.replace(' ', '_')+
			              "&score=" + score + "&series=M2" + "&email=" + 
			              app.playerEmail + "&country=" + app.country; 
			connection = (HttpConnection) Connector.open(link);
			// Reading the response code sends the request; any status other than 200 counts as a
			// failure.
			if(connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			while(size()>0){
				delete(size()-1);
			}
			// After a success OK is taken away, so the same score cannot be sent twice; setScore
			// adds it back.
			removeCommand(okCommand);
			app.resetView();
			Display.getDisplay(app).setCurrent(app.mainCanvas);
		} catch (Exception i) {
			i.printStackTrace();
			while(size()>=1){
				delete(size()-1);
			}
			append("Connection Failed\n");
		} finally {
			try {
				if(connection != null)
					connection.close();
			} catch (IOException ignored) { }
			connection = null;
		}
		// Runs after success or failure, so the score reaches the local table either way;
		// scoreSaved keeps a retry from inserting it twice.
		saveScore();
	}
	
	/**
	 * Expects recordStore already opened by loadScores, and adds the default table of five zero
	 * scores with empty last-player fields as the store's first record.
	 */
	private static void writeDefaultRecord(){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream dataStream=new DataOutputStream(stream);
		try {
			byte[] recData = null;
	
			try {
				scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
				dataStream.writeUTF(scoreData);
				recData = stream.toByteArray();
				dataStream.close();
			} catch (IOException i) {
				System.out.println(i);
				throw new RecordStoreException();
			}
	
			recordStore.addRecord(recData, 0, recData.length);
		} catch (RecordStoreException exception) {
			closeRecordStore();
			System.out.println(exception);
		}
	}
	public static void loadScores() {
		try {
			byte[] recData;

			// The store is created if absent; an empty store gets the default record, otherwise
			// record 1 is read back into scoreData.
			recordStore = RecordStore.openRecordStore("_ShaoLinMonk", true);

			if (recordStore.getNumRecords() == 0) {
				writeDefaultRecord();
			} else {
				if ((recData = recordStore.getRecord(1)) != null) {
					try {
						ByteArrayInputStream stream=new ByteArrayInputStream(recData);
						DataInputStream dataStream= new DataInputStream(stream);
						scoreData = dataStream.readUTF();
						dataStream.close();
						
						// An empty stored string becomes the default table, so loadSettings finds
						// all its separators.
						if(scoreData.equals(""))
							scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
					} catch (IOException i) { }
				}
			}
		} catch (RecordStoreException exception) {
			System.out.println(exception);
		}
		closeRecordStore();
	}
	
	/**
	 * The shared handle is set to null even when closing fails, so the next open starts afresh.
	 */
	private static void closeRecordStore() {
		if (recordStore != null)
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException rse) { }
			recordStore=null;
	}
}
