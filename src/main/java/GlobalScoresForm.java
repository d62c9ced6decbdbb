/*
 * Downloads the top ten global scores over HTTP and lists them on a form. fetchScores reads the
 * whole response into rawData, then showScores splits it on "~~" into name/score rows of
 * scoreTable and replaces the wait message with ten ranked lines. On a failure the form is emptied
 * and an error alert is shown over the main canvas. Back returns to the main canvas and empties
 * the form again.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class GlobalScoresForm extends Form implements CommandListener{
	private String[][] scoreTable;
	private String rawData;
	private Command backCommand;
	private Alert errorAlert;
	HttpConnection connection;
	ShaoLinMonks_M2 app;

	
	public GlobalScoresForm(ShaoLinMonks_M2 game) {
		super("Global Scorecard");
		app=game;
		backCommand = new Command("Back", Command.BACK, 1);
		errorAlert = new Alert("Connection Error");
		errorAlert.setString("Couldn't retrieve data from the server.");
		errorAlert.setType(AlertType.ERROR);
		errorAlert.setTimeout(3000);
		setCommandListener(this);
	}

	public final void fetchScores()	{
		append("Please wait while retrieving online scores...");
		InputStream stream = null;
		try {
			// Rows 0 to 9 are shown; row 10 takes a row the parser opens after the tenth pair.
			scoreTable = new String[11][2];
			rawData = "";
			String link = "http://scores.example/backend/globalhighscore.asp?" +
						  "game=ShaoLinMonks&series=M2&country=southafrica&top=10";
			
			connection = (HttpConnection) Connector.open(link);
			stream = connection.openInputStream();
			// getLength gives -1 when the server sends no length, which leads to the byte-by-byte
			// branch below.
			int length = (int) connection.getLength();
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			if (length > 0) {
				// The buffer is capped at 256 bytes, so a longer body is read in several passes.
				byte[] incomingData = new byte[Math.min(length, 256)];
				// read() may return fewer bytes than requested
				int remaining = length;
				while (remaining > 0) {
					int n = stream.read(incomingData, 0, Math.min(remaining, incomingData.length));
					if (n == -1)
						break;
					for(int i=0; i < n; i++){
						// Each byte becomes one char; no charset decoding is done.
						rawData = rawData + ((char) incomingData[i]);
					}
					remaining -= n;
				}
			} else
			{
				int ch;
				while ((ch = stream.read()) != -1)
					rawData = rawData + (char) ch;
			}
			showScores();
		} catch (Exception e)
		{
				app.resetView();
				Display.getDisplay(app).setCurrent(errorAlert, app.mainCanvas);
				// Removes items from the end until the form is empty, so a later fetch starts with
				// only its wait message.
				while(size()>0){
					delete(size()-1);
				}
				e.printStackTrace();
		} finally {
			try {
				connection.close();
				if (stream != null)
					stream.close();
				connection = null;
				System.gc();
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}
	}


	/**
	 * Parses rawData ("~~"-separated name/score pairs) and lists the top 10.
	 */
	private void showScores(){
		// process data
		try {
			int column = 0;
			int row = 0;
			// Removes the wait message appended by fetchScores.
			delete(0);
			scoreTable[row][column] = "";
			for (int i = 0; i < rawData.length(); i++){
			    // A "~~" pair ends the current field: after a name it moves to the score column,
			    // after a score to the next row's name, and i++ skips the second '~'. E.g.
			    // "Ann~~50~~Bo~~40" gives rows {Ann, 50} and {Bo, 40}.
			    if(rawData.charAt(i) == '~' && rawData.charAt(i+1) == '~'){
			        if(column==1){
					row++;
					column=0;
				}else
					column++;
				scoreTable[row][column] = "";
				i++;
			    }
			    else
			        scoreTable[row][column] += rawData.charAt(i);
			}
			while (size() > 0) {
				delete(size() - 1);
			}
			append("Top 10 scores"+"\n");
			for(int i=0; i<10; i++){
				// Rows the parser never reached hold null, and the text "null" counts as empty
				// too; both give a "No player played" line.
				if(scoreTable[i][0] != null && scoreTable[i][0].length()!=0 && !scoreTable[i][0].equals("null")){
					append(i+1 + ". " + scoreTable[i][0] +" - "+scoreTable[i][1]+"\n");
				} else {
					append("No player played");
				}
			}
		} catch (Exception i){
			i.printStackTrace();
		}
		// Back is added even when parsing throws, so the list can still be left.
		addCommand(backCommand);
	}
	
	public final void commandAction(Command c, Displayable d) {
		if(c== backCommand) {
			try{	
				System.gc();
			}catch(Exception i){
				i.printStackTrace();
			}
			// Resets the main canvas state before showing it, then empties the form and removes
			// Back, which showScores adds again next time.
			app.resetView();
			Display.getDisplay(app).setCurrent(app.mainCanvas);
			while(size()>0){
				delete(size()-1);
			}
			removeCommand(backCommand);

		}
	}
}
