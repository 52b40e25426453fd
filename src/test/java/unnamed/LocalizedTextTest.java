/*
 * Tests TextManager's localized text on resources that TextData writes under a prefix for each
 * layout: the header and its language names, loading and freeing string chunks, switching
 * language, and choosing a language from the descriptor's Force-Locale or the device locale. Each
 * test first loads the header through load, since TextManager's state is static and shared.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.ea.sdk.SDKMIDlet;

@RunWith(InMidlet.class)
public class LocalizedTextTest
{
	public LocalizedTextTest() throws Exception
	{
		// Pauses the game after its first screen so the running loop leaves TextManager alone
		// while the tests change it.
		Host.idle();
	}

	/** Loads the header of the given layout and selects English. */
	private static void load(int chunkConfig) throws Exception
	{
		// The prefix tells both TextData.write and TextManager's later chunk loads where the files
		// lie.
		TextManager.resourcePrefix = "text" + chunkConfig + "/";
		// loadTextHeader gives 3 here, matching the languages 0 to 2 that the tests select;
		// setCurrentLanguage(3) is refused further down.
		assertEquals(3, TextManager.loadTextHeader(TextData.write(TextManager.resourcePrefix, chunkConfig)));
		TextManager.setCurrentLanguage(0);
	}

	@Test
	public void headerAndChunksGiveEachLanguagesStrings() throws Exception
	{
		load(0);
		// Header strings hold each language's own name and can be read before any chunk is loaded.
		assertEquals("Fran\u00e7ais", TextManager.getHeaderString(1, 0, null).toString());
		assertEquals("Polski", TextManager.getHeaderString(2, 0, null).toString());

		// Chunk 1 reports 2 and holds ids 1 and 2.
		assertEquals(2, TextManager.loadStringsChunk(1));
		assertTrue(TextManager.isChunkLoaded(1));
		assertEquals("Hello", TextManager.getString(1, null).toString());
		assertEquals("World", TextManager.getString(2, null).toString());

		assertTrue(TextManager.setCurrentLanguage(1));
		assertEquals("Caf\u00e9", TextManager.getString(2, null).toString());
		// The French string reports encoding 2, unlike the encoding 0 of the language-independent
		// string in chunk 3.
		assertEquals(2, TextManager.getString(2, null).getEncoding());
	}

	@Test
	public void loadTextHeaderRefusesAnotherFormatAndAnUnsetMidlet() throws Exception
	{
		byte[] header = TextData.write("text0/", 0);
		// With no MIDlet set, loadTextHeader gives 0; the finally restores the MIDlet because
		// later tests in this JVM share the static.
		TextManager.setMidlet(null);
		try
		{
			assertEquals(0, TextManager.loadTextHeader(header));
		}
		finally
		{
			TextManager.setMidlet(SDKMIDlet.instance);
		}
		// A changed first byte makes the header another format, which is also refused with 0.
		header[0] = 2;
		assertEquals(0, TextManager.loadTextHeader(header));
	}

	@Test
	public void bothLayoutsReadLaterChunksAndTheLanguageIndependentOneFromLanguageZero() throws Exception
	{
		for (int config = 0; config <= 1; config++)
		{
			load(config);
			// Language 2 is selected, so the common string of chunk 3 must still come from
			// language zero.
			TextManager.setCurrentLanguage(2);
			assertEquals(1, TextManager.loadStringsChunk(2));
			assertEquals("Pa", TextManager.getString(3, null).toString());
			assertEquals(1, TextManager.loadStringsChunk(3));
			SDKString common = TextManager.getString(4, null);
			assertEquals(TextData.COMMON, common.toString());
			assertEquals(0, common.getEncoding());
		}
	}

	@Test
	public void aGroupHoldsOneChunkAtATimeAndFreeingEmptiesIt() throws Exception
	{
		load(1);
		TextManager.loadStringsChunk(1);
		TextManager.loadStringsChunk(3);
		TextManager.loadStringsChunk(2);
		// In layout 1, loading chunk 2 unloaded chunk 1 but not chunk 3, so chunks 1 and 2 share a
		// group that holds one chunk at a time.
		assertFalse(TextManager.isChunkLoaded(1));
		assertTrue(TextManager.isChunkLoaded(2));
		assertTrue(TextManager.isChunkLoaded(3));
		assertEquals("Bye", TextManager.getString(3, null).toString());

		// Freeing chunk 2 empties its group without touching chunk 3.
		TextManager.freeStringsChunk(2);
		assertFalse(TextManager.isChunkLoaded(2));
		assertTrue(TextManager.isChunkLoaded(3));
	}

	@Test
	public void setCurrentLanguageReloadsLoadedChunksWithTheirCharmapAndKeepsTheOldOnABadIndex() throws Exception
	{
		load(0);
		TextManager.loadStringsChunk(1);
		TextManager.loadStringsChunk(3);

		// Switching language reloads the loaded chunks 1 and 3 in the new language, so string 2
		// changes without another loadStringsChunk call.
		assertTrue(TextManager.setCurrentLanguage(1));
		assertEquals("Caf\u00e9", TextManager.getString(2, null).toString());
		assertTrue(TextManager.setCurrentLanguage(2));
		assertEquals("Mi\u0142o", TextManager.getString(2, null).toString());
		assertEquals(TextData.COMMON, TextManager.getString(4, null).toString());

		// Out-of-range indexes give false and leave language 2 and its loaded strings in place.
		assertFalse(TextManager.setCurrentLanguage(3));
		assertFalse(TextManager.setCurrentLanguage(-1));
		assertEquals(2, TextManager.getLanguageIndex());
		assertEquals("Mi\u0142o", TextManager.getString(2, null).toString());
	}

	@Test
	public void chooseLanguageFollowsForceLocaleThenTheDeviceLocale() throws Exception
	{
		load(0);
		Host.setLocale("fr-FR");
		try
		{
			Host.setAppProperty("Force-Locale", null);
			// Without Force-Locale the fr-FR device locale selects French, 1; a non-negative
			// argument, here 2, comes back as given.
			assertEquals(1, TextManager.chooseLanguage(-1));
			assertEquals(2, TextManager.chooseLanguage(2));

			Host.setAppProperty("Force-Locale", "menu");
			// The value menu gives -2.
			assertEquals(-2, TextManager.chooseLanguage(-1));

			Host.setAppProperty("Force-Locale", "auto-pl");
			// auto-pl follows the device locale when it matches a language, French here, and falls
			// back to Polish, 2, for de-DE.
			assertEquals(1, TextManager.chooseLanguage(-1));
			Host.setLocale("de-DE");
			assertEquals(2, TextManager.chooseLanguage(-1));

			// A plain language code selects that language whatever the locale; with the unknown xx
			// and locale en the result is 0.
			Host.setAppProperty("Force-Locale", "PL");
			assertEquals(2, TextManager.chooseLanguage(-1));
			Host.setAppProperty("Force-Locale", "xx");
			Host.setLocale("en");
			assertEquals(0, TextManager.chooseLanguage(-1));
		}
		finally
		{
			// Removed again so that other tests see a descriptor without Force-Locale.
			Host.setAppProperty("Force-Locale", null);
		}
	}
}
