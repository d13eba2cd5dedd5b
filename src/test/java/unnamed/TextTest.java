/*
 * Tests how wire fields are picked out of a message, how lines are wrapped and how smiley codes
 * are split from text. The wrapper and smiley tests take their smileys from the phone's canvas, so
 * one phone is started once for the whole class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The wire fields, line wrapping and smileys. */
public class TextTest {
	@BeforeClass
	public static void phone() throws Exception {
		Phones.start();
	}

	@Test
	public void fieldIsTheTextAfterItsFirstMarker() {
		// "to:" appears twice, so the field comes from the first one and is "1". "msg:" is
		// followed directly by the separator, so its field is "".
		String m = "from:A|user:B|to:1|to:2|msg:|";
		assertEquals("B", MessageParser.extractField(m, "user:", '|'));
		assertEquals("1", MessageParser.extractField(m, "to:", '|'));
		assertEquals("", MessageParser.extractField(m, "msg:", '|'));
	}

	@Test
	public void wrapperBreaksAtTheWidthAndAtTheBreakToken() {
		TextWrapper wrapper = new TextWrapper(Phones.canvas(), Phones.canvas().getSmileys());
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The width is exactly that of "aaa bbb", so those two words fill the first line, which
		// trim() allows to carry a trailing space, and "ccc" wraps onto the second.
		Vector lines = wrapper.wrap(font, font.stringWidth("aaa bbb"), "aaa bbb ccc");
		assertEquals(2, lines.size());
		assertEquals("aaa bbb", ((String) lines.elementAt(0)).trim());
		assertEquals("ccc", lines.elementAt(1));
		// At width 500 the whole text fits on one line, so the second line can only come from the
		// <n> token.
		lines = wrapper.wrap(font, 500, "aaa <n> bbb");
		assertEquals(2, lines.size());
		assertEquals("bbb", lines.elementAt(1));
	}

	@Test
	public void smileyCodesBecomeImages() {
		// The spaces around each code are not kept as parts, which leaves four: two words and two
		// images.
		Vector parts = Phones.canvas().getSmileys().parseSmileys("hi :-) there x-D");
		assertEquals(4, parts.size());
		assertEquals("hi", parts.elementAt(0));
		assertTrue(parts.elementAt(1) instanceof Image);
		assertEquals("there", parts.elementAt(2));
		assertTrue(parts.elementAt(3) instanceof Image);
	}
}
