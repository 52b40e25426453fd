package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The text tests' own data, in the formats TextManager reads: a text header, t_<lang> chunk files
 * in both layouts, and a charmap. Three languages: en (UTF-16), fr (8-bit, encoding 2: ISO-8859-1)
 * and pl (8-bit, encoding 3: ISO-8859-2). One header string a language; chunks 1 and 2 share group
 * 1; chunk 3 (group 2) is language-independent and stored as UTF-16. String ids: 0 the header
 * string, 1 and 2 in chunk 1, 3 in chunk 2, 4 in chunk 3.
 */
public final class TextData
{
	public static final String[]	CODES		= { "en", "fr", "pl" };
	private static final byte[]		ENCODINGS	= { 0, 2, 3 };
	private static final String[]	CHARSETS	= { "UTF-16BE", "ISO-8859-1", "ISO-8859-2" };
	public static final String[]	NAMES		= { "English", "Fran\u00e7ais", "Polski" };
	public static final String[][][] CHUNKS		= { { { "Hello", "World" }, { "Bye" } }, { { "Bonjour", "Caf\u00e9" }, { "Salut" } }, { { "Witaj", "Mi\u0142o" }, { "Pa" } } };
	public static final String		COMMON		= "OK!";

	/**
	 * Writes the chunk files of the given layout (0: one t_<lang> file, 1: one t_<lang><chunk> file a
	 * chunk) and the charmap under target/test-classes/<prefix>, and returns the header.
	 */
	public static byte[] write(String prefix, int chunkConfig) throws IOException
	{
		File dir = new File("target/test-classes/" + prefix);
		dir.mkdirs();
		ByteArrayOutputStream charmap = new ByteArrayOutputStream();
		// Only the two 8-bit languages get a table: 128 entries of 2 big-endian bytes for bytes
		// 128–255, fr's first, so the charmap is 2 × 256 = 512 bytes.
		for (int l = 1; l < CHARSETS.length; l++)
			for (int c = 128; c < 256; c++)
			{
				char unicode = new String(new byte[] { (byte)c }, CHARSETS[l]).charAt(0);
				charmap.write(unicode >> 8);
				charmap.write(unicode);
			}
		write(new File(dir, "charmap"), charmap.toByteArray());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(bytes);
		header.writeByte(1);
		header.writeByte(chunkConfig);
		header.write(new byte[] { 0, 0, 1 | 1 << 2 | 1 << 3 });
		header.writeShort(1);
		header.write(new byte[] { 3, 2, 3 });
		int offset = 0;
		for (int l = 0; l < CODES.length; l++)
		{
			// Each code goes into a 5-byte field, e.g. "en   ".
			header.write((CODES[l] + "   ").getBytes("US-ASCII"));
			header.write(new byte[] { ENCODINGS[l], 0 });
			header.writeShort(offset);
			offset += NAMES[l].length() * 2;
			header.writeShort(offset);
		}
		for (int l = 0; l < CODES.length; l++)
			header.write(NAMES[l].getBytes("UTF-16BE"));

		byte[][][] chunks = new byte[CODES.length][4][];
		for (int l = 0; l < CODES.length; l++)
		{
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (int k = 1; k <= 3; k++)
			{
				// Chunk 3 is built only for en, so layout 0 puts it in t_en alone and layout 1
				// writes only t_en3.
				if (k == 3 && l > 0)
					continue;
				chunks[l][k] = k < 3 ? chunk(CHUNKS[l][k - 1], CHARSETS[l]) : chunk(new String[] { COMMON }, "UTF-16BE");
				all.write(chunks[l][k]);
				if (chunkConfig == 1)
					write(new File(dir, "t_" + CODES[l] + k), chunks[l][k]);
			}
			if (chunkConfig == 0)
				write(new File(dir, "t_" + CODES[l]), all.toByteArray());
		}
		for (int k = 1; k <= 3; k++)
		{
			int strings = k == 1 ? 2 : 1;
			// Chunks 1 and 2 are group 1; chunk 3 is group 2 with 0x40 set beside it.
			header.writeByte(k < 3 ? 1 : 0x40 | 2);
			header.writeShort(strings);
			for (int l = 0; l < CODES.length; l++)
				header.writeShort(chunks[k < 3 ? l : 0][k].length - (strings + 1) * 2);
		}
		return bytes.toByteArray();
	}

	/** A chunk: the offsets of its strings (count + 1 big-endian shorts), then their bytes. */
	private static byte[] chunk(String[] strings, String charset) throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Offsets run from 0 to the end of each string, e.g. "Hello", "World" in UTF-16BE give 0,
		// 10, 20.
		out.writeShort(0);
		for (int i = 0; i < strings.length; i++)
		{
			data.write(strings[i].getBytes(charset));
			out.writeShort(data.size());
		}
		// The offset table comes before the string bytes, which the header's size sum relies on.
		data.writeTo(out);
		return bytes.toByteArray();
	}

	private static void write(File file, byte[] data) throws IOException
	{
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}
}
