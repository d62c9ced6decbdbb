/*
 * Tracks a marker's cell on a 5x5 grid and maps it to the screen with a fixed projection from
 * origin (98, 50): each column step moves 26 right and 9 down, each row step 26 left and 23 down.
 * move also keeps how far the marker shifted on screen, which getPixelPosition reports.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class FlagMarker {
	private Image image = null;
	private int col, row;
	private int pixelX, pixelY;
	
	public FlagMarker(int c, int r) {
		col = c;
		row = r;
		try {
			image = Image.createImage("/graphics/flag.png");
		} catch (IOException i) {
			i.printStackTrace();
		}
	}
	
	// Moves within the 5x5 grid and keeps the pixel delta of the move.
	public final void move(int dc, int dr) {
		// The old screen position is taken first, so the subtraction below leaves old minus new;
		// e.g. col 1, row 0 moved by (1, 0) gives (124, 59) − (150, 68) = (−26, −9), and a move
		// off the grid leaves (0, 0).
		pixelX = 98 + col * 26 - row * 26;
		pixelY = 50 + row * 23 + col * 9;
		if ((col + dc < 5) & (col + dc >= 0)
		  & (row + dr < 5) & (row + dr >= 0)) {
			col += dc;
			row += dr;
		}
		pixelX -= 98 + col * 26 - row * 26;
		pixelY -= 50 + row * 23 + col * 9;
	}

	public final int[] getGridPosition() {
		int[] position = new int[2];
		position[0] = col;
		position[1] = row;
		return position;
	}
	
	public final int[] getPixelPosition(){
		int[] position = new int[2];
		position[0] = pixelX;
		position[1] = pixelY;
		return position;
	}

	public final Image getImage() {
		return image;
	}
		
	public final int[] getScreenPosition(){
		int[] position = new int[2];
		position[0] = 98 + col * 26 - row * 26;
		position[1] = 50+ row * 23 + col * 9;
		return position;
	}
}
