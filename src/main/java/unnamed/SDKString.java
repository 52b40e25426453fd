/*
 * Holds text as bytes in one of two encodings: 0 stores two big-endian bytes per character and 1
 * stores one byte per character. The text is read through an offset in bytes and a length in
 * characters. charAt and toString map one-byte codes above 0x7F through TextManager.isoToUtf,
 * while charCodeAt and compareTo use raw codes. concat and replace build new strings through
 * convertBytes, which widens one-byte input when the result is two-byte; substring shares the data
 * array instead of copying it. The encoding byte is read with its top bit masked off.
 */
package unnamed;

public final class SDKString
{
	private static String	logPrefix	= null;
	public short			length;
	public int				offset;
	public byte				data[];
	// 0: two bytes per character, 1: one byte per character
	public byte				encoding;


	static
	{
		if (Config.isLogging())
		{
			logPrefix = "SDKString::";
		}
	}

	public SDKString()
	{
	
	}

	/**
	 * Writes len characters and returns the number of bytes written: len for one-byte output,
	 * 2*len for two-byte output. Equal encodings are a plain copy. The widening loop turns each
	 * byte into a two-byte code, e.g. 0x41 becomes 0x00 0x41, and maps bytes above 0x7F through
	 * isoToUtf first.
	 */
	private static int convertBytes(byte src[], int srcOffset, byte dest[], int destOffset, short len, int srcEncoding, int destEncoding)
	{
		if (Config.isLogging() && srcEncoding != destEncoding && srcEncoding != 1 && destEncoding != 0)
		{
			TextManager.log(logPrefix + "convertBytes::method does not support copy from encoding: " + srcEncoding + " to encoding: " + destEncoding + "; please contact the SDK team as this scenario should be protected in all public methods!", 4);
		}

		int byteCount = destEncoding == 0 ? len << 1 : len;

		if (srcEncoding != destEncoding && (srcEncoding != 1 || destEncoding == 0))
		{
			for (int i = srcOffset; i < srcOffset + len; i++)
			{
				short c = (short)(src[i] & 0xFF);

				if (c > 0x7F)
					c = TextManager.isoToUtf(c);

				dest[destOffset++] = (byte)(c >> 8);
				dest[destOffset++] = (byte)(c);
			}
		}
		else
		{
			System.arraycopy(src, srcOffset, dest, destOffset, byteCount);
		}

		return byteCount;
	}

	/**
	 * Keeps only the low byte of each char, e.g. "ab" becomes {0x61, 0x62} with length 2.
	 */
	public SDKString(String source)
	{
		encoding	 = 1;
		offset		 = 0;
		length		 = (short)source.length();
		this.data	 = new byte[length];

		for (int i = 0; i < length; i++)
		{
			this.data[i] = (byte)source.charAt(i);

			if (source.charAt(i) > 0x7F && Config.isLogging())
			{
				TextManager.log(logPrefix + "constructor::char: " + source.charAt(i) + " at index: " + i + " of String: " + source + " is above ASCII range, it's representation is undefined!", 3);
			}
		}
	}

	public SDKString(char value[], int startIndex, int len)
	{
		encoding	 = 0;
		offset		 = 0;
		length		 = (short)len;
		this.data	 = new byte[len << 1];

		// Copies len chars from startIndex, two bytes each.
		for (int i = 0; i < len; i++)
		{
			int curIndex = i << 1;

			// High byte first, so 'A' (0x0041) is stored as 0x00, 0x41.
			this.data[curIndex]		 = (byte)(value[startIndex + i] >> 8);
			this.data[curIndex + 1] = (byte)value[startIndex + i];
		}
	}

	public final char charAt(int index)
	{
		short ccode;

		if ((ccode = charCodeAt(index)) > 0x7F && getEncoding() != 0)
		{
			return (char)TextManager.isoToUtf(ccode);
		}
		else
		{
			return (char)ccode;
		}
	}

	public final short charCodeAt(int index)
	{
		short ccode;

		if (getEncoding() == 0)
		{
			// offset counts bytes and index counts characters, so index 3 of a two-byte string at
			// offset 4 reads bytes 10 and 11.
			index = offset + (index << 1);
			ccode = (short)(((data[index] & 0xFF) << 8) | (data[index + 1] & 0xFF));
		}
		else
		{
			ccode = (short)(data[offset + index] & 0xFF);
		}

		return ccode;
	}

	public final SDKString replace(SDKString r[])
	{
		byte enc = (byte)(this.encoding & 0x7F);

		SDKString newString = new SDKString();

		newString.encoding	 = enc;

		newString.offset	 = 0;

		// Each placeholder is two characters, so a replacement grows the text by its length minus
		// 2. This sizes the buffer for one use of each replacement; the buffer is grown below and
		// trimmed at the end when that guess is off.
		int extra = 0;

		for (int i = 0; i < r.length; i++)
		{
			if (r[i] == null)
				continue;

			extra += r[i].length - 2;

			byte encReplacement;

			// The result becomes two-byte when this string is one-byte and any non-null
			// replacement is two-byte.
			if ((encReplacement = (byte)(r[i].encoding & 0x7F)) != newString.encoding && encReplacement != 1)
				newString.encoding = 0;
		}

		int n = (newString.encoding == 0) ? 1 : 0;

		newString.data = new byte[(((extra < 0) ? 0 : extra) + this.length) << n];

		int curNew	 = 0;
		int curOld	 = 0;

		// n and x are shifts that turn character counts into byte counts, n for the output and x
		// for this string.
		int x		 = (enc == 0) ? 1 : 0;

		for (int i = 0; i < this.length; i++)
		{
			int pos = this.offset + (i << x);

			short c;

			if (enc == 0)
			{
				c = (short)(((this.data[pos] & 0xFF) << 8) | (this.data[pos + 1] & 0xFF));
			}
			else
			{
				c = (short)(this.data[pos] & 0xFF);
			}

			if (c == '\\')
			{
				// We have found a formatting character, so copy everything up to it.

				short tmpLen = (short)(i - curOld);

				if (curNew + (tmpLen << n) > newString.data.length)
				{
					byte tmp[] = new byte[curNew + (tmpLen << n)];

					System.arraycopy(newString.data, 0, tmp, 0, curNew);
					newString.data = tmp;
				}

				curNew += convertBytes(this.data, this.offset + (curOld << x), newString.data, curNew, tmpLen, enc, newString.encoding);
				// curOld now points at the backslash, and i moves to the character after it, which
				// the for loop's own increment then passes over.
				curOld = i++;

				if (i < this.length)
				{
					pos = pos + (1 << x);

					if (enc == 0)
					{
						c = (short)(((this.data[pos] & 0xFF) << 8) | (this.data[pos + 1] & 0xFF));
					}
					else
					{
						c = (short)(this.data[pos] & 0xFF);
					}

					// For a doubled backslash, curOld moves to the second one, so a single
					// backslash is copied with the next chunk. A backslash before any other
					// character leaves curOld on it, so both characters are copied unchanged.
					if (c == '\\')
					{
						// This is the escape of \

						curOld = i;
					}
					else if (c >= '0' && c <= 'Z')
					{
						// We need to do the swap

						int repIndex = c - '0';

						// The index is c - '0', so \0 to \9 select entries 0 to 9. A missing or
						// null entry is logged when logging is on, and the access below then
						// throws.
						if (Config.isLogging() && (repIndex < 0 || repIndex >= r.length || r[repIndex] == null))
						{
							TextManager.log(logPrefix + "replace::replacement string missing: SDKString repl[" + repIndex + "]; it is needed to replace: " + this.toString(), 4);
						}

						if (curNew + (r[repIndex].length << n) > newString.data.length)
						{
							byte tmp[] = new byte[curNew + (r[repIndex].length << n)];

							System.arraycopy(newString.data, 0, tmp, 0, curNew);
							newString.data = tmp;
						}

						curNew += convertBytes(r[repIndex].data, r[repIndex].offset, newString.data, curNew, r[repIndex].length, (byte)(r[repIndex].encoding & 0x7F), newString.encoding);
						curOld = i + 1;
					}
				}
			}
		}

		// Copy the remaining characters

		short tmpLen = (short)(this.length - curOld);

		if (curNew + (tmpLen << n) > newString.data.length)
		{
			byte tmp[] = new byte[curNew + (tmpLen << n)];

			System.arraycopy(newString.data, 0, tmp, 0, curNew);
			newString.data = tmp;
		}

		curNew += convertBytes(this.data, this.offset + (curOld << x), newString.data, curNew, tmpLen, enc, newString.encoding);

		// Set the native data to the exact size according to the actual replacement.

		if (curNew < newString.data.length)
		{
			byte tmp[] = new byte[curNew];

			System.arraycopy(newString.data, 0, tmp, 0, curNew);
			newString.data = tmp;
		}

		// Example: "Score \0" with {"42"} copies "Score ", then "42", and nothing after it, so the
		// length is 8.
		newString.length = (short)(curNew >> n);

		return(newString);
	}

	public final SDKString fromInt(int value)
	{
		// Fills placeholder \0 with the decimal text of value.
		return(replace(new SDKString[] { new SDKString(value + "") }));
	}

	public final SDKString concat(SDKString o)
	{
		if (Config.isLogging())
		{
			TextManager.log(logPrefix + "concat::concatenating '" + o.toString() + "' onto '" + this.toString() + "'", 1);
		}

		byte instEncoding	 = (byte)getEncoding();
		byte strEncoding	 = (byte)o.getEncoding();

		SDKString newString	 = new SDKString();

		newString.length	 = (short)(this.length + o.length);
		newString.offset	 = 0;

		// The result is two-byte when either side is, e.g. a one-byte "ab" plus a two-byte "c"
		// gives 3 characters in 6 bytes.
		if (instEncoding == strEncoding || strEncoding == 1)
		{
			newString.encoding = instEncoding;
		}
		else
		{
			newString.encoding = 0;
		}

		newString.data = new byte[(newString.encoding == 0) ? newString.length << 1 : newString.length];

		// startIndex is the byte count of the first part, which is where the second part starts.
		int startIndex = convertBytes(this.data, this.offset, newString.data, 0, this.length, instEncoding, newString.encoding);

		convertBytes(o.data, o.offset, newString.data, startIndex, o.length, strEncoding, newString.encoding);

		return(newString);
	}

	public final String toString()
	{
		StringBuffer str = new StringBuffer(this.length);

		for (int i = 0; i < this.length; i++)
		{
			str.append(charAt(i));
		}

		return(str.toString());
	}

	public final int getEncoding()
	{
		return(encoding & 0x7F);
	}

	public final SDKString substring(int startIndex, int endIndex)
	{
		if (Config.isLogging() && (startIndex < 0 || endIndex < startIndex || endIndex > this.length))
		{
			TextManager.log(logPrefix + "substring::1 or both indeces out of bounds, startIndex: " + startIndex + " ," + "endIndex: " + endIndex + " for string: " + this.toString(), 4);
		}

		SDKString newStr	 = new SDKString();

		newStr.encoding		 = (byte)getEncoding();

		int bytesPerChar	 = (newStr.encoding == 0) ? 2 : 1;

		newStr.length		 = (short)(endIndex - startIndex);
		// No copy is made: the new string reuses data with a byte offset, e.g. substring(2, 5) of
		// a two-byte string at offset 0 gets offset 4 and length 3. Out-of-range indices are only
		// logged.
		newStr.offset		 = this.offset + (startIndex * bytesPerChar);
		newStr.data			 = this.data;

		return(newStr);
	}

	public final SDKString concat(String str)
	{
		return concat(new SDKString(str));
	}

	public final int compareTo(SDKString str)
	{
		if (Config.isLogging())
		{
			TextManager.log(logPrefix + "compareTo::comparing SDKString str: '" + str.toString() + "' to this SDKString: '" + this.toString() + "'", 1);

			if (this.getEncoding() != str.getEncoding() && str.getEncoding() != 1 && this.getEncoding() != 1)
			{
				TextManager.log(logPrefix + "compareTo::called on strings with incomaptible encodings." + " str.getEncoding(): " + str.getEncoding() + ", this.getEncoding(): " + this.getEncoding(), 3);
			}
		}

		// Compares raw codes up to the shorter length and returns the first difference, or else
		// the length difference: "abc" vs "abd" gives -1, and "ab" vs "abc" gives -1.
		int smallestLen = (this.length < str.length) ? this.length : str.length;

		for (int i = 0; i < smallestLen; i++)
		{
			if (charCodeAt(i) != str.charCodeAt(i))
			{
				if (Config.isLogging())
				{
					TextManager.log(logPrefix + "compareTo::miscompare this.charCodeAt(" + i + "): " + charCodeAt(i) + " ," + "str.charCodeAt(" + i + "): " + str.charCodeAt(i), 1);
				}

				return(charCodeAt(i) - str.charCodeAt(i));
			}
		}

		if (this.length != str.length)
		{
			if (Config.isLogging())
			{
				TextManager.log(logPrefix + "compareTo::length mismatch this.length(): " + this.length + " ," + "str.length(): " + str.length, 1);
			}

			return(this.length - str.length);
		}

		return(0);
	}

}
