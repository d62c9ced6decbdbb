/*
 * Checks that two text screens open from the main menu and that FIRE returns from each, and that
 * TextPanel wraps text at word boundaries and centres it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextPanelTest extends PhoneTest {
	@Test
	public void instructionsAndAboutOpenFromTheMenuAndFireReturns() throws Exception {
		phone = Phone.start().toMainMenu();
		phone.action(Phone.DOWN);
		phone.action(Phone.FIRE);
		phone.awaitState(12);
		phone.action(Phone.FIRE);
		phone.awaitState(0);
		for (int i = 0; i < 4; i++)
			phone.action(Phone.DOWN);
		phone.action(Phone.FIRE);
		// From index 1, four DOWNs reach index 5.
		phone.awaitState(2);
		phone.action(Phone.FIRE);
		phone.awaitState(0);
	}

	@Test
	public void wrappingKeepsEveryWordWholeWithinTheLimit() {
		TextPanel panel = new TextPanel(176, 208);
		String text = "Did you know that Fugu is a fatal delicacy? An-unbreakably-long-word-of-thirty-one fits alone.";
		// At 25 characters, "Did you know that Fugu is" fills exactly 25 and "a fatal delicacy?"
		// takes 17. The 38-character word then stands alone as lines[2], and "fits alone." ends
		// the text.
		panel.setContent("", text, 25);
		String[] lines = (String[]) Phone.field(panel, "lines");
		String joined = "";
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], lines[i].length() <= 25 || lines[i].indexOf(' ') < 0);
			if (i > 0)
				assertTrue("line " + i + " could hold more", lines[i - 1].length() + 1 + lines[i].split(" ")[0].length() > 25);
			joined += (i > 0 ? " " : "") + lines[i];
		}
		assertEquals(text, joined);
		assertEquals("An-unbreakably-long-word-of-thirty-one", lines[2]);
	}

	@Test
	public void textIsCentredOnX() throws Exception {
		phone = Phone.start();
		Image font = Image.createImage("/text/blackMenu.png");
		Image screen = Image.createImage(176, 20);
		TextPanel.drawText(screen.getGraphics(), "Start Game", 88, 5, font);
		int[] row = new int[176];
		// Row 9 of the mutable image, which is white until drawn on, crosses the glyphs drawn from
		// y 5, so a pixel whose RGB is 0 is black ink.
		screen.getRGB(row, 0, 176, 0, 9, 176, 1);
		int first = -1, last = -1;
		for (int x = 0; x < 176; x++)
			if ((row[x] & 0xffffff) == 0) {
				if (first < 0)
					first = x;
				last = x;
			}
		// 63 and 112 lie 25 columns left and 24 columns right of 88, the pixel span of a 50-pixel
		// line centred there.
		assertEquals(63, first);
		assertEquals(112, last);
	}
}
