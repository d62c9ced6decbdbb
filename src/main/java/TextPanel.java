import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws the game's words with its bitmap fonts. A font image holds the glyphs of printable ASCII
 * (32..126) in one row of 95 equal cells, and a character is drawn as its cell of the image.
 */
public final class TextPanel {
	public int scrollOffset;
	private int width;
	private String title = "";
	private String[] lines = new String[0];

	public TextPanel(int width, int height) {
		this.width = width;
	}

	/**
	 * Keeps the title and wraps the text at spaces into lines of at most maxChars characters. A
	 * word longer than that stands alone on its line.
	 */
	public final void setContent(String title, String text, int maxChars) {
		this.title = title;
		Vector wrapped = new Vector();
		String line = "";
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(' ', start);
			if (end == -1)
				end = text.length();
			String word = text.substring(start, end);
			if (line.length() == 0)
				line = word;
			else if (line.length() + 1 + word.length() <= maxChars)
				line = line + " " + word;
			else {
				wrapped.addElement(line);
				line = word;
			}
			start = end + 1;
		}
		if (line.length() > 0)
			wrapped.addElement(line);
		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
	}

	/**
	 * Draws the title, when not empty, centred at y with titleFont, then the wrapped lines with
	 * textFont from x, spacing pixels apart.
	 */
	public final void drawContent(Graphics g, int y, int x, int spacing, Image titleFont, Image textFont) {
		if (title.length() > 0) {
			drawText(g, title, width / 2, y, titleFont);
			y += 2 * spacing;
		}
		for (int i = 0; i < lines.length; i++)
			drawLine(g, lines[i], x, y + i * spacing, textFont);
	}

	/**
	 * Fills the box behind the wrapped lines with the colour and draws them lowered by
	 * -scrollOffset pixels. Each call raises scrollOffset by one until it is 0.
	 */
	public final void drawContentOnColor(Graphics g, int y, int x, int spacing, int color, Image textFont) {
		y -= scrollOffset;
		g.setColor(color);
		g.fillRect(x, y, width - 2 * x, lines.length * spacing);
		for (int i = 0; i < lines.length; i++)
			drawLine(g, lines[i], x, y + i * spacing, textFont);
		if (scrollOffset < 0)
			scrollOffset++;
	}

	/**
	 * Draws text centred on x, top at y.
	 */
	public static void drawText(Graphics g, String text, int x, int y, Image font) {
		drawLine(g, text, x - text.length() * (font.getWidth() / 95) / 2, y, font);
	}

	public static void drawSoftKey(Graphics g, String label, int x, int y, Image font) {
		drawText(g, label, x, y, font);
	}

	private static void drawLine(Graphics g, String text, int x, int y, Image font) {
		int cell = font.getWidth() / 95;
		for (int i = 0; i < text.length(); i++) {
			int glyph = text.charAt(i) - 32;
			if (glyph >= 0 && glyph < 95)
				g.drawRegion(font, glyph * cell, 0, cell, font.getHeight(), Sprite.TRANS_NONE,
						x + i * cell, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
