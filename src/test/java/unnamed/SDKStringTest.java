/*
 * Tests SDKString in its narrow (encoding 1) and wide (encoding 0) forms: building, placeholder
 * replacement, concatenation, substrings, comparison, and the charmap that one-byte codes above
 * ASCII go through.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InMidlet.class)
public class SDKStringTest
{
	private static SDKString wide(String s)
	{
		// Built from a char array, the string is wide, encoding 0, as the asserts below show.
		return new SDKString(s.toCharArray(), 0, s.length());
	}

	@Test
	public void stringsBuildReplaceConcatCutAndCompare() throws Exception
	{
		SDKString narrow = new SDKString("Score \\0 of \\1");
		assertEquals(1, narrow.getEncoding());
		// \0 and \1 are replaced by the array's elements 0 and 1; fromInt fills \0 with the
		// number.
		assertEquals("Score 7 of 9", narrow.replace(new SDKString[] { new SDKString("7"), new SDKString("9") }).toString());
		assertEquals("Score 42", new SDKString("Score \\0").fromInt(42).toString());

		SDKString both = new SDKString("Caf").concat(wide("\u00e9 \u0142"));
		// Joining a narrow and a wide string gives a wide one.
		assertEquals(0, both.getEncoding());
		assertEquals("Caf\u00e9 \u0142", both.toString());
		assertEquals("Caf\u00e9!", wide("Caf\u00e9").concat("!").toString());

		// substring takes a begin and an end index, the end excluded: 1 to 4 of "Café ł" is "afé".
		SDKString cut = both.substring(1, 4);
		assertEquals("af\u00e9", cut.toString());
		assertEquals('\u00e9', cut.charAt(2));
		assertEquals(0, cut.compareTo(wide("af\u00e9")));
		assertTrue(new SDKString("abc").compareTo(new SDKString("abd")) < 0);
		// A string compares greater than its own prefix.
		assertTrue(new SDKString("abc").compareTo(new SDKString("ab")) > 0);
	}

	@Test
	public void aCharArrayIsReadFromItsStartIndex()
	{
		assertEquals("cde", new SDKString("abcdef".toCharArray(), 2, 3).toString());
	}

	@Test
	public void replaceKeepsEscapedAndUnknownBackslashesAndWidensForATwoByteReplacement()
	{
		SDKString text = new SDKString("a\\\\0 \\z \\0");
		// The literal holds a, two backslashes and 0: the escaped backslash becomes one and its 0
		// stays, the unknown \z is kept, and only the last \0 is replaced.
		assertEquals("a\\0 \\z b", text.replace(new SDKString[] { new SDKString("b") }).toString());
		// A wide replacement widens the narrow result to encoding 0.
		SDKString widened = text.replace(new SDKString[] { wide("\u0142") });
		assertEquals(0, widened.getEncoding());
		assertEquals("a\\0 \\z \u0142", widened.toString());
		assertEquals("x\u0142y", wide("x\\0y").replace(new SDKString[] { wide("\u0142") }).toString());
	}

	@Test
	public void eightBitCodesAboveAsciiGoThroughTheCharmap() throws Exception
	{
		TextManager.resourcePrefix = "text0/";
		TextManager.loadTextHeader(TextData.write(TextManager.resourcePrefix, 0));
		TextManager.setCurrentLanguage(0);
		// Selecting language 2 makes its charmap apply to narrow strings.
		TextManager.setCurrentLanguage(2);
		SDKString polish = new SDKString("Mi\u00b3o");
		assertEquals('\u0142', polish.charAt(2));
		// charAt maps 0xB3 through the charmap to ł, while charCodeAt returns the stored byte.
		assertEquals(0xB3, polish.charCodeAt(2));
		assertEquals("Mi\u0142o", polish.toString());
		// Concatenating onto a wide string carries over the narrow string's mapped characters.
		assertEquals("Mi\u0142o!", wide("").concat(polish).concat("!").toString());
	}
}
