/*
 * Draws text with platform, image-strip or rectangle fonts, breaks it into lines, loads localized
 * string tables from JAR resources, picks a language, and keeps small byte blocks in a record
 * store, all through static state. setFont loads the glyph tables that drawSubString,
 * getSubStringSize and wrapSubString read, and setGraphics supplies the drawing target. setMidlet
 * must be called before loadTextHeader, and loadTextHeader before chooseLanguage,
 * setCurrentLanguage, loadStringsChunk and getString. setCurrentLanguage reloads the
 * language-specific chunks that are loaded and the character map. saveRecord and loadRecord pack
 * several virtual records into each physical record of one store.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class TextManager
{
	/**
	 * Anchor bits copied from Graphics in the static block; drawSubString and drawWrappedString
	 * test caller anchors against these.
	 */
	public static int ANCHOR_TOP;
 	public static int ANCHOR_BOTTOM;
 	private static int ANCHOR_BASELINE;
 	public static int ANCHOR_HCENTER;
 	public static int ANCHOR_VCENTER;
 	public static int ANCHOR_LEFT;
  	public static int ANCHOR_RIGHT;
  	/**
  	 * Put in front of every log message. It is set only when logging is on, and every message is
  	 * built only when logging is on.
  	 */
  	private static String logPrefix;
  	private static Object font;					//the current font handle
	/**
	 * Element 0 of a custom font array; image fonts pass it to drawRegion as an ImageHolder.
	 */
	private static Object fontHandle;
	/**
	 * Indexes read here: 2 leading (signed), 3 ascent, 4 added to line size, 5 advance of a
	 * missing glyph, 6 extra spacing per character, 7 transform for drawRegion, 8 text direction
	 * (1 +x, 4 -x, 2 +y, 8 -y), 9 line direction, 10 flags (0x4 platform font, 0x2 rectangle font,
	 * top bit packed rectangle sizes), 11 encoding the upper character slots were last mapped for.
	 */
	private static byte [] fontMetrics;			//stores font metrics
    private static short [] upperCharIndex;		//index into glyphIndex for each iso char in the range 128-255
    /**
     * Character codes of the font, sorted ascending as unsigned values; the position binarySearch
     * finds is also the code's slot in glyphIndex.
     */
    private static short [] unicodeKeys;
    /**
     * Per key slot, the start of the glyph's record in glyphData; lookupGlyph treats -1 as no
     * glyph, and a binary-search miss reads the slot at unicodeKeys.length.
     */
    private static short [] glyphIndex;
    /**
     * Glyph records: advance byte, part count byte, then the parts as drawSubString reads them.
     */
    private static byte [] glyphData;
    /**
     * Palette that rectangle parts index by their colour byte.
     */
    private static int [] glyphColors;
    /**
     * 128 Unicode values for the bytes 128 to 255 of the current language's encoding, filled by
     * loadCharMap.
     */
    private static short [] isoToUtf;			//the character map
    /**
     * Shared output buffer for wrapSubString when the caller passes no array; it grows in steps of
     * 50 and is kept between calls.
     */
    private static short [] wrapOffsets;
    /**
     * Per storage group, the raw bytes of the one chunk loaded there; slot 0 holds the header
     * strings of every language back to back.
     */
    private static byte [] [] chunkData;
    /**
     * Per group, start offsets into chunkData, one more than the chunk's string count so each
     * string ends where the next begins; slot 0 holds one such block per language.
     */
    private static short [] [] chunkOffsets;
    /**
     * Per chunk id, the storage group it loads into; chunks sharing a group overwrite each other.
     */
    private static byte [] chunkGroup;
    /**
     * Per chunk, the top two bits of its header byte; 0x40 means the chunk is read from language
     * 0's resource, and any set bit makes getString treat it as encoding 0.
     */
    private static byte [] chunkFlags;
    /**
     * 0 means all chunks of a language sit in one resource, 1 means one resource per chunk.
     */
    private static byte chunkConfig;
    /**
     * Byte size of each chunk's string data, indexed by language then chunk id.
     */
    private static short [] [] chunkSizes;
    /**
     * String count per chunk; index 0 counts header strings, and string ids run consecutively
     * through the chunks in index order.
     */
    private static short [] stringsPerChunk;
    /**
     * Largest data size of any chunk in the group across all languages, so one buffer fits
     * whichever chunk is loaded into it.
     */
    private static short [] groupMaxSize;
    /**
     * Largest offset count (strings plus one) of any chunk in the group.
     */
    private static short [] groupMaxOffsets;
    /**
     * Chunk id last read into each group; isChunkLoaded compares against it.
     */
    private static byte [] groupMap;
    private static byte [] languageEncodings;
    /**
     * Bit i is set when encoding i is present; loadCharMap counts these bits to find its block.
     */
    private static int textEncodings;
    /**
     * Language codes from the header, trimmed from five-byte fields; their order is the language
     * index.
     */
    public static String [] languageCodes;
    private static byte [] fontDifferentiators;
    /**
     * Current language; 0 until setCurrentLanguage changes it.
     */
    private static byte languageIndex;
    /**
     * Pen position (x, y) that drawSubString moves with shiftDrawPosition.
     */
    private static int [] drawPosition;
    /**
     * Four candidate glyph offsets; drawSubString picks one for x and one for y by text and line
     * direction.
     */
    private static int [] glyphOffsets;
    /**
     * Two-byte scratch buffer for reading big-endian shorts from streams.
     */
    private static byte [] readBuffer;
    private static GraphicsWrapper graphics;
    /**
     * Reused buffer for the platform-font text in drawSubString.
     */
    private static StringBuffer textBuffer;
    /**
     * True only while setCurrentLanguage reloads chunks, which makes loadStringsChunk read a chunk
     * again even though it is loaded.
     */
    private static boolean languageChanging;
    public static MIDlet midlet;
    /**
     * Results of the last openRecord: open store, physical record bytes, offset of the matching
     * entry (or the record length when absent), physical id, entry tag and whether the entry
     * exists.
     */
    private static RecordStore recordStore;
    private static byte [] recordData;
    private static int recordOffset;
    private static int physicalRecordId;
    private static int recordTag;
    private static boolean recordFound;
    /**
     * Zero-length payload for placeholder records added by openRecord.
     */
    private static final byte [] EMPTY_BYTES;
    /**
     * Reused buffer holding the level prefix and message.
     */
    private static StringBuffer logBuffer;
    
    static {
    	TextManager.ANCHOR_TOP = Graphics.TOP;
    	TextManager.ANCHOR_BOTTOM = Graphics.BOTTOM;
    	TextManager.ANCHOR_BASELINE = Graphics.BASELINE;
    	TextManager.ANCHOR_HCENTER = Graphics.HCENTER;
    	TextManager.ANCHOR_VCENTER = Graphics.VCENTER;
    	TextManager.ANCHOR_LEFT = Graphics.LEFT;
    	TextManager.ANCHOR_RIGHT = Graphics.RIGHT;
    	TextManager.logPrefix = null;
    	TextManager.languageChanging = false;
    	// Scratch arrays shared by every draw and stream-read call.
    	TextManager.drawPosition = new int [2];
    	TextManager.glyphOffsets = new int [4];
    	TextManager.readBuffer = new byte [2];
    	TextManager.languageIndex = 0;
    	if (Config.isLogging()) {
    		TextManager.logPrefix = "SDKUtils::";
    	}
    	TextManager.recordStore = null;
    	TextManager.recordData = null;
    	// -1 and false mean no record has been opened yet.
    	TextManager.recordOffset = -1;
    	TextManager.physicalRecordId = -1;
    	TextManager.recordTag = -1;
    	TextManager.recordFound = false;
    	EMPTY_BYTES = new byte [0];
    	// Empty prefix places resources at the JAR root, e.g. "/t_" plus the language code.
    	resourcePrefix = "";
    }
    
    /**
     * Loops because one skip may skip fewer bytes than asked. It stops when the count is reached
     * or skip returns 0 or less, and returns the bytes actually skipped. For example, a count of
     * 322 met by skips of 256 and 66 returns 322.
     */
    public static final long skipStream(final InputStream inputStream, final long count) throws IOException {
    	long skipped = 0, n;
    	while (skipped < count && (n = inputStream.skip(count - skipped)) > 0) {
    		skipped += n;
    	}
    	return skipped;
    }
    
    /**
     * Clears every font table first, so null leaves no font. A Font, with platform fonts enabled,
     * gets a 12-byte synthetic metrics array: direction 1, line direction 2, flag 4 for a platform
     * font, transform 0. Any other object is read as an Object array holding the handle, metrics,
     * sorted keys, upper-character slots, glyph index, glyph data and palette at 0 to 6, with an
     * Integer at 7. The arrays are kept by reference, so setCharSpacing and refreshISOOffsets
     * write into the font object's own arrays.
     */
    public static final void setFont(final Object fontObject) {
        TextManager.font = null;
        TextManager.fontMetrics = null;
        TextManager.fontHandle = null;
        TextManager.unicodeKeys = null;
        TextManager.upperCharIndex = null;
        TextManager.glyphIndex = null;
        TextManager.glyphData = null;
        TextManager.glyphColors = null;
        if (fontObject != null) {
            if (fontObject instanceof Font && Config.isSystemFontEnabled()) {
                TextManager.fontMetrics = new byte[12];
                TextManager.fontMetrics[0] = 1;
                TextManager.fontMetrics[1] = 2;
                TextManager.fontMetrics[7] = 0;
                TextManager.fontMetrics[8] = 1;
                TextManager.fontMetrics[9] = 2;
                TextManager.fontMetrics[10] = 4;
                // setGraphics applies the font too, so the two may be called in either order.
                if (TextManager.graphics != null) {
                    setGraphicsFont(TextManager.graphics, fontObject);
                }
            }
            else if (Config.isImageFontEnabled() || Config.isRectFontEnabled()) {
                TextManager.fontMetrics = (byte[])((Object[])fontObject)[1];
                TextManager.fontHandle = ((Object[])fontObject)[0];
                ((Integer)((Object[])fontObject)[7]).intValue();
                TextManager.unicodeKeys = (short[])((Object[])fontObject)[2];
                TextManager.upperCharIndex = (short[])((Object[])fontObject)[3];
                TextManager.glyphIndex = (short[])((Object[])fontObject)[4];
                TextManager.glyphData = (byte[])((Object[])fontObject)[5];
                TextManager.glyphColors = (int[])((Object[])fontObject)[6];
                // Remaps slots 128 to 255 only if the header is loaded, the font was last mapped
                // for another encoding (index 11), and the current encoding uses a character map
                // (above 1).
                if (TextManager.languageEncodings != null && TextManager.fontMetrics[11] != TextManager.languageEncodings[TextManager.languageIndex] && TextManager.languageEncodings[TextManager.languageIndex] > 1) {
                    refreshISOOffsets();
                }
            }
        }
        // Stored last; getFont returns this argument as given.
        TextManager.font = fontObject;
    }
    
    public static final Object getFont() {
        return TextManager.font;
    }
    
    /**
     * Sets the extra pixels getCharAdvance adds after each glyph. It writes into the metrics
     * array, so a font must be set first. The value is cut to a byte and read back unsigned, so -1
     * becomes 255.
     */
    public static final void setCharSpacing(final int spacing) {
        TextManager.fontMetrics[6] = (byte)spacing;
    }
    
    /**
     * Signed leading from metrics index 2; platform fonts get 0 because their synthetic metrics
     * leave it unset.
     */
    public static final int getLeadingSpacing() {
        if (TextManager.font == null && Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "getLeadingSpacing::no font loaded, use setFont(Object)", 4);
        }
        return TextManager.fontMetrics[2];
    }
    
    /**
     * Platform fonts report Font.getHeight. Custom fonts add ascent, index 4 and leading, e.g. 10
     * + 3 + 2 = 15. The result is -1 when neither custom font type is enabled.
     */
    public static final int getLineSize() {
        if (TextManager.font == null && Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "getLineSize::no font loaded, use setFont(Object)", 4);
        }
        if ((TextManager.fontMetrics[10] & 0x4) != 0x0 && Config.isSystemFontEnabled()) {
            return ((Font)TextManager.font).getHeight();
        }
        if (!Config.isImageFontEnabled() && !Config.isRectFontEnabled()) {
            return -1;
        }
        return (TextManager.fontMetrics[3] & 0xFF) + (TextManager.fontMetrics[4] & 0xFF) + TextManager.fontMetrics[2];
    }
    
    /**
     * Draws the whole string; see drawSubString.
     */
    public static final void drawString(final SDKString sdkString, final int x, final int y, final int anchor) {
        drawSubString(sdkString, 0, sdkString.length, x, y, anchor);
    }
    
    /**
     * Moves the pen along the text direction in metrics index 8; a direction other than 1, 4, 2 or
     * 8 leaves it in place.
     */
    private static void shiftDrawPosition(final int[] position, final int amount) {
        if (TextManager.fontMetrics[8] == 1) {
            position[0] += amount;
        }
        else if (TextManager.fontMetrics[8] == 4) {
            position[0] -= amount;
        }
        else if (TextManager.fontMetrics[8] == 2) {
            position[1] += amount;
        }
        else if (TextManager.fontMetrics[8] == 8) {
            position[1] -= amount;
        }
    }
    
    /**
     * Draws length characters from offset at (x, y). Platform fonts go to Graphics.drawString.
     * Custom fonts are placed by hand: only RIGHT or HCENTER and BASELINE or BOTTOM move the
     * start, the shift is turned to the text direction, then each glyph is drawn and the pen
     * advanced. A soft hyphen (173) is drawn only as the last character, so it shows only where a
     * wrapped line ends.
     */
    public static final void drawSubString(final SDKString sdkString, final int offset, final int length, int x, int y, final int anchor) {
        if (Config.isLogging()) {
            if (TextManager.graphics == null) {
                log(String.valueOf(TextManager.logPrefix) + "drawSubString::Graphics are null, use setGraphics(Graphics)", 4);
            }
            if (TextManager.font == null) {
                log(String.valueOf(TextManager.logPrefix) + "drawSubString ::Font is null, use setFont(Object)", 4);
            }
            if (!Config.isSystemFontEnabled() && !Config.isImageFontEnabled() && !Config.isRectFontEnabled()) {
                log(String.valueOf(TextManager.logPrefix) + "drawSubString ::no font support enabled, you must enable at least 1 type of font support in SDKConfig", 4);
            }
        }
        // Flag 0x4 in metrics index 10 is set only on setFont's Font path.
        if ((TextManager.fontMetrics[10] & 0x4) != 0x0 && Config.isSystemFontEnabled()) {
            if (TextManager.textBuffer == null) {
                TextManager.textBuffer = new StringBuffer();
            }
            TextManager.textBuffer.setLength(0);
            for (int i = offset; i < offset + length; ++i) {
                final char ch;
                if ((ch = sdkString.charAt(i)) != '\u00ad' || i == offset + length - 1) {
                    TextManager.textBuffer.append(ch);
                }
            }
            if (TextManager.fontMetrics[7] != 0 && Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "drawSubString ::rendering of system fonts does not support transform: " + TextManager.fontMetrics[7], 4);
            }
            // The anchor goes to the platform unchanged, so its usual anchor rules apply here.
            TextManager.graphics.graphics.drawString(TextManager.textBuffer.toString(), x, y, anchor);
        }
        else if (Config.isImageFontEnabled() || Config.isRectFontEnabled()) {
            final int ascent = TextManager.fontMetrics[3] & 0xFF;
            final int lineSize = getLineSize();
            final byte orientation = TextManager.fontMetrics[8];
            final byte lineDirection = TextManager.fontMetrics[9];
            final boolean rectFont = (TextManager.fontMetrics[10] & 0x2) != 0x0;
            // Tests the top bit of the flags byte; the byte is sign-extended, hence the 0xFFFFFF80
            // mask.
            final boolean packedSize = (TextManager.fontMetrics[10] & 0xFFFFFF80) != 0x0;
            int shiftAlong = 0;
            int shiftAcross = 0;
            // For a width of 40, RIGHT gives shiftAlong -40 and HCENTER gives -20; LEFT keeps 0.
            if ((anchor & TextManager.ANCHOR_RIGHT) != 0x0) {
                shiftAlong = 0 - getSubStringSize(sdkString, offset, length);
            }
            else if ((anchor & TextManager.ANCHOR_HCENTER) != 0x0) {
                shiftAlong = 0 - (getSubStringSize(sdkString, offset, length) >> 1);
            }
            // Glyphs are placed from the top of the line, with the baseline at pen + ascent, so
            // BASELINE moves up by ascent and BOTTOM by a whole line.
            if ((anchor & TextManager.ANCHOR_BASELINE) != 0x0) {
                shiftAcross = 0 - ascent;
            }
            else if ((anchor & TextManager.ANCHOR_BOTTOM) != 0x0) {
                shiftAcross = 0 - lineSize;
            }
            // Turns the along/across shift to screen axes. For direction 2 with shiftAlong -40 and
            // shiftAcross -10, x rises by 10 and y falls by 40.
            if (orientation == 1) {
                x += shiftAlong;
                y += shiftAcross;
            }
            else if (orientation == 4) {
                x -= shiftAlong;
                y -= shiftAcross;
            }
            else if (orientation == 2) {
                x -= shiftAcross;
                y += shiftAlong;
            }
            else if (orientation == 8) {
                x -= shiftAcross;
                y -= shiftAlong;
            }
            TextManager.drawPosition[0] = x;
            TextManager.drawPosition[1] = y;
            int encoding;
            // Only warns; encodings 0 and 1 never trigger it, and lookupGlyph later turns
            // unmatched upper characters into missing glyphs.
            if ((encoding = sdkString.getEncoding()) != 1 && encoding != 0 && encoding != TextManager.languageEncodings[TextManager.languageIndex] && Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "drawSubString::SDKString [" + sdkString.toString() + "] has encoding=" + sdkString.getEncoding() + " but the currently set language has encoding: " + TextManager.languageEncodings[TextManager.languageIndex], 4);
            }
            // Horizontal directions take x index 0 for 1 or 2 (mirrored) for 4; vertical
            // directions derive x from the line direction bits. With direction 1 and line
            // direction 2, x index is 0 and y index is (2&2)+(~2&1) = 3, so a part lands at pen.x
            // + offsetX, pen.y + ascent - offsetY - height.
            final byte xOffsetIndex = (byte)(((orientation & 0x5) != 0x0) ? ((orientation & 0x4) >> 1) : ((lineDirection & 0x1) << 1) + ((~lineDirection & 0x2) >> 1));
            // Vertical directions take y index 0 for 2 or 2 for 8; horizontal ones derive it from
            // the line direction, as traced above.
            final byte yOffsetIndex = (byte)(((orientation & 0xA) != 0x0) ? ((orientation & 0x8) >> 2) : ((lineDirection & 0x2) + (~lineDirection & 0x1)));
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "drawSubString::offset = " + offset + " len = " + length + " \"" + sdkString.toString() + "\"", 1);
                if (rectFont && Config.isRectFontEnabled() && TextManager.fontMetrics[7] != 0) {
                    log(String.valueOf(TextManager.logPrefix) + "drawSubString ::rendering of rectangle fonts does not currently support transform: " + TextManager.fontMetrics[7], 4);
                }
            }
            // The caller's colour is restored after the loop; currentColor skips setColor when
            // consecutive parts share a colour.
            final int savedColor = TextManager.graphics.getColor();
            int currentColor = savedColor;
            for (int i = offset; i < offset + length; ++i) {
                short charCode;
                if ((charCode = sdkString.charCodeAt(i)) != 173 || i == offset + length - 1) {
                    // A -1 glyph takes its advance from metrics index 5 plus spacing.
                    final short glyph = lookupGlyph(charCode, encoding);
                    final int charAdvance = getCharAdvance(glyph);
                    if (glyph == -1) {
                        // A space without a glyph only advances the pen. Any other missing
                        // character gets a rectangle of the advance by the line size in one
                        // colour, crossed by two diagonals in another.
                        if (charCode != 32) {
                            if (Config.isLogging()) {
                                log(String.valueOf(TextManager.logPrefix) + "drawSubString::character not in Font: \\u" + ((encoding != 0 && charCode >= 128) ? isoToUtf(charCode) : charCode), 4);
                            }
                            TextManager.graphics.setColor(65280);
                            TextManager.graphics.fillRect(TextManager.drawPosition[0], TextManager.drawPosition[1], charAdvance, lineSize);
                            TextManager.graphics.setColor(16711680);
                            // Tracked so the next rectangle part resets its own colour.
                            currentColor = 16711680;
                            TextManager.graphics.drawLine(TextManager.drawPosition[0], TextManager.drawPosition[1], TextManager.drawPosition[0] + charAdvance, TextManager.drawPosition[1] + lineSize);
                            TextManager.graphics.drawLine(TextManager.drawPosition[0], TextManager.drawPosition[1] + lineSize, TextManager.drawPosition[0] + charAdvance, TextManager.drawPosition[1]);
                        }
                        shiftDrawPosition(TextManager.drawPosition, charAdvance);
                    }
                    else {
                        // glyph data: advance, part count, then the parts (coloured rectangles or image regions)
                        int pos = (glyph & 0xFFFF) + 1;
                        // Unsigned, so up to 255 parts per glyph.
                        final int partCount = TextManager.glyphData[pos++] & 0xFF;
                        for (int j = 0; j < partCount; ++j) {
                            if (rectFont && Config.isRectFontEnabled()) {
                                final int colorIndex = TextManager.glyphData[pos++] & 0xFF;
                                final byte rectX = TextManager.glyphData[pos++];
                                final byte rectY = TextManager.glyphData[pos++];
                                int rectWidth;
                                int rectHeight;
                                // Packed sizes use one byte, the high nibble for width and the low
                                // for height, so 0x53 is 5 by 3; otherwise two bytes of 0 to 255
                                // each.
                                if (packedSize) {
                                    rectWidth = (TextManager.glyphData[pos] >> 4 & 0xF);
                                    rectHeight = (TextManager.glyphData[pos++] & 0xF);
                                }
                                else {
                                    rectWidth = (TextManager.glyphData[pos++] & 0xFF);
                                    rectHeight = (TextManager.glyphData[pos++] & 0xFF);
                                }
                                if (TextManager.glyphColors[colorIndex] != currentColor) {
                                    TextManager.graphics.setColor(TextManager.glyphColors[colorIndex]);
                                    currentColor = TextManager.glyphColors[colorIndex];
                                }
                                // rectY counts upward from the baseline, so with ascent 10 and
                                // rectY 7 the part's top is 3 pixels below the pen.
                                TextManager.graphics.fillRect(TextManager.drawPosition[0] + rectX, TextManager.drawPosition[1] + ascent - rectY, rectWidth, rectHeight);
                            }
                            // Exclusive with the rectangle branch through rectFont, so each part's
                            // byte count (4 or 5 for rectangles, 6 for image regions) must match
                            // the font kind.
                            if (!rectFont && Config.isImageFontEnabled()) {
                                final int srcX = TextManager.glyphData[pos++] & 0xFF;
                                final int srcY = TextManager.glyphData[pos++] & 0xFF;
                                final byte offsetX = TextManager.glyphData[pos++];
                                final byte offsetY = TextManager.glyphData[pos++];
                                final int width = TextManager.glyphData[pos++] & 0xFF;
                                final int height = TextManager.glyphData[pos++] & 0xFF;
                                // Indexes 0 and 2 are the x candidates for forward and mirrored
                                // drawing, 1 and 3 the y candidates.
                                TextManager.glyphOffsets[0] = offsetX;
                                TextManager.glyphOffsets[1] = offsetY - ascent;
                                TextManager.glyphOffsets[2] = -offsetX - width;
                                TextManager.glyphOffsets[3] = ascent - offsetY - height;
                                final int drawX = TextManager.drawPosition[0] + TextManager.glyphOffsets[xOffsetIndex];
                                final int drawY = TextManager.drawPosition[1] + TextManager.glyphOffsets[yOffsetIndex];
                                // Uses the font transform from metrics index 7 and anchor 0, which
                                // MIDP treats as TOP|LEFT.
                                TextManager.graphics.drawRegion((ImageHolder)TextManager.fontHandle, srcX, srcY, width, height, TextManager.fontMetrics[7], drawX, drawY, 0);
                            }
                        }
                        shiftDrawPosition(TextManager.drawPosition, charAdvance);
                    }
                }
            }
           TextManager.graphics.setColor(savedColor);
        }
    }
    
    /**
     * Draws lineCount lines of a wrapSubString result starting at 1-based startLine, each one line
     * size further along the line direction. A vertical anchor is applied to the whole block of
     * lineOffsets[0] lines and then replaced by TOP for each line; horizontal anchors stay per
     * line.
     */
    public static final void drawWrappedString(final SDKString sdkString, final short[] lineOffsets, final int startLine, final int lineCount, int x, int y, int anchor) {
        if (Config.isLogging() && startLine < 1) {
            log(String.valueOf(TextManager.logPrefix) + "drawWrappedString: WARNING: startLine should be 1 based!", 3);
        }
        if (Config.isLogging()) {
            if (TextManager.graphics == null) {
                log(String.valueOf(TextManager.logPrefix) + "drawWrappedString::Graphics are null, use setGraphics(Graphics)", 4);
            }
            if (TextManager.font == null) {
                log(String.valueOf(TextManager.logPrefix) + "drawWrappedString::Font is null, use setFont(Object)", 4);
            }
        }
        final int lineSize = getLineSize();
        int stepX = 0;
        int stepY = 0;
        int blockShift = 0;
        if ((anchor & TextManager.ANCHOR_VCENTER) != 0x0) {
            // Block height leaves out the last line's leading. With 3 lines, line size 15 and
            // leading 2, VCENTER shifts by (45 - 2) >> 1 = 21 and BOTTOM by 43.
            blockShift = lineOffsets[0] * lineSize - TextManager.fontMetrics[2] >> 1;
            anchor ^= TextManager.ANCHOR_VCENTER;
        }
        else if ((anchor & TextManager.ANCHOR_BOTTOM) != 0x0) {
            blockShift = lineOffsets[0] * lineSize - TextManager.fontMetrics[2];
            anchor ^= TextManager.ANCHOR_BOTTOM;
        }
        // Clearing the vertical bit and adding TOP makes each line start at its own top edge.
        final int lineAnchor = anchor | TextManager.ANCHOR_TOP;
        // Line direction 1 stacks lines toward +x, 4 toward -x, 2 toward +y, and any other value
        // toward -y.
        if (TextManager.fontMetrics[9] == 1) {
            x -= blockShift;
            stepX = lineSize;
        }
        else if (TextManager.fontMetrics[9] == 4) {
            x += blockShift;
            stepX = -lineSize;
        }
        else if (TextManager.fontMetrics[9] == 2) {
            y -= blockShift;
            stepY = lineSize;
        }
        else {
            y += blockShift;
            stepY = -lineSize;
        }
        // In the wrapSubString layout, N = lineOffsets[0] lines, starts at 1 to N, end at N+1 and
        // the separator at N+2.
        final short separator = lineOffsets[(lineOffsets[0] & 0xFFFF) + 2];
        for (int line = startLine; line < startLine + lineCount; ++line) {
            final int lineStart = lineOffsets[line] & 0xFFFF;
            int lineLength = (lineOffsets[line + 1] & 0xFFFF) - lineStart;
            short charCode;
            // A line ending in the separator or a space is drawn one character shorter; a trailing
            // soft hyphen is kept so drawSubString shows it.
            if ((charCode = sdkString.charCodeAt((lineOffsets[line + 1] & 0xFFFF) - 1)) == separator || charCode == 32) {
                --lineLength;
            }
            drawSubString(sdkString, lineStart, lineLength, x, y, lineAnchor);
            x += stepX;
            y += stepY;
        }
    }
    
    /**
     * A glyph's first data byte is its advance; adding spacing 1 to advance 7 gives 8. A missing
     * glyph (-1) uses metrics index 5.
     */
    private static int getCharAdvance(final short glyph) {
        final int spacing = TextManager.fontMetrics[6] & 0xFF;
        if (glyph == -1) {
            return (TextManager.fontMetrics[5] & 0xFF) + spacing;
        }
        return (TextManager.glyphData[glyph & 0xFFFF] & 0xFF) + spacing;
    }
    
    /**
     * Encoding 0 codes are searched in the sorted keys. Byte codes index the upper-character slots
     * directly: codes below 128 always, and 128 and above only when the string's encoding is the
     * current language's, because refreshISOOffsets mapped those slots for that encoding;
     * otherwise -1.
     */
    private static short lookupGlyph(final short charCode, final int encoding) {
        if (encoding == 0) {
            return TextManager.glyphIndex[binarySearch(TextManager.unicodeKeys, charCode, 0, TextManager.unicodeKeys.length - 1)];
        }
        if (charCode >= 128 && encoding != TextManager.languageEncodings[TextManager.languageIndex]) {
            return -1;
        }
        return TextManager.glyphIndex[TextManager.upperCharIndex[charCode] & 0xFFFF];
    }
    
    /**
     * Wraps the whole string; see wrapSubString.
     */
    public static final short[] wrapString(final SDKString sdkString, final short[] offsets, final int maxWidth, final short separator) {
        return wrapSubString(sdkString, 0, sdkString.length, offsets, maxWidth, separator);
    }
    
    /**
     * Returns line starts for text no wider than maxWidth: [0] the line count N, [1..N] line
     * starts, [N+1] the end, [N+2] the separator. A separator always ends a line. An overflowing
     * line breaks after the last space or soft hyphen, or before the overflowing character when
     * there is none. A caller array is filled in place and must be large enough; with null the
     * shared buffer is used and a trimmed copy returned.
     */
    public static final short[] wrapSubString(final SDKString sdkString, final int offset, final int length, short[] offsets, final int maxWidth, final short separator) {
        if (TextManager.font == null && Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "wrapSubString ::Font is null, use setFont(Object)", 4);
        }
        boolean growable = false;
        if (offsets == null) {
            if (TextManager.wrapOffsets == null) {
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "wrapSubString ::allocating initial _wrapOffsets[] with size: " + 50, 1);
                }
                TextManager.wrapOffsets = new short[50];
            }
            offsets = TextManager.wrapOffsets;
            growable = true;
        }
        final int encoding = sdkString.getEncoding();
        int lineWidth = 0;
        int wordWidth = 0;
        int lastBreak = -1;
        offsets[1] = (short)offset;
        int count = 2;
        for (int i = offset; i < length + offset; ++i) {
            final short charCode = sdkString.charCodeAt(i);
            // Keeps room for the next start plus the end and separator written after the loop;
            // only the shared buffer can grow.
            if (count + 3 >= offsets.length && growable) {
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "wrapSubString ::_wrapOffsets[] is growing to size: " + (offsets.length + 50), 1);
                }
                TextManager.wrapOffsets = new short[offsets.length + 50];
                System.arraycopy(offsets, 0, TextManager.wrapOffsets, 0, offsets.length);
                offsets = TextManager.wrapOffsets;
            }
            // The next line starts after the separator, and widths reset.
            if (charCode == separator) {
                offsets[count++] = (short)(i + 1);
                wordWidth = (lineWidth = 0);
                lastBreak = -1;
            }
            else {
                int charWidth = 0;
                if ((TextManager.fontMetrics[10] & 0x4) != 0x0 && Config.isSystemFontEnabled()) {
                    charWidth = ((Font)TextManager.font).charWidth(sdkString.charAt(i));
                }
                else if (Config.isImageFontEnabled() || Config.isRectFontEnabled()) {
                    charWidth = getCharAdvance(lookupGlyph(charCode, encoding));
                }
                lineWidth += charWidth;
                wordWidth += charWidth;
                // With 6-pixel characters and maxWidth 20, "ab cd" marks the space at 2, overflows
                // on c at 24, breaks at 3 and carries c's width 6 into the new line.
                if (lineWidth > maxWidth) {
                    if (lastBreak == -1) {
                        // No break point on this line: the current character starts the next line
                        // and its width becomes the line width.
                        offsets[count++] = (short)i;
                        lineWidth = charWidth;
                        wordWidth = 0;
                    }
                    else {
                        offsets[count++] = (short)(lastBreak + 1);
                        if (charCode == 32 || charCode == 173) {
                            lastBreak = i;
                        }
                        else {
                            lastBreak = -1;
                        }
                        // The new line starts with the characters after the break point, whose
                        // width wordWidth holds.
                        lineWidth = wordWidth;
                        wordWidth = 0;
                    }
                }
                else if (charCode == 32 || charCode == 173) {
                    lastBreak = i;
                    wordWidth = 0;
                }
            }
        }
        // count is one past the last start, so N = count - 1.
        offsets[0] = (short)(count - 1);
        offsets[count] = (short)(length + offset);
        offsets[count + 1] = separator;
        if (Config.isLogging()) {
            for (int j = 0; j <= count + 1; ++j) {
                log(String.valueOf(TextManager.logPrefix) + "wrapSubString::offsets[" + j + "] = " + (offsets[j] & 0xFFFF), 1);
            }
        }
        // The copy lets the caller keep the result while the shared buffer is reused or grows.
        if (growable) {
            final short[] trimmed = new short[count + 2];
            System.arraycopy(offsets, 0, trimmed, 0, trimmed.length);
            offsets = trimmed;
        }
        return offsets;
    }
    
    /**
     * Width of the whole string; see getSubStringSize.
     */
    public static final int getStringSize(final SDKString sdkString) {
        return getSubStringSize(sdkString, 0, sdkString.length);
    }
    
    /**
     * Platform fonts measure through Font.substringWidth on the string's text. Custom fonts sum
     * getCharAdvance of every character, soft hyphens and spaces included. The result is 0 when no
     * font type applies.
     */
    public static final int getSubStringSize(final SDKString sdkString, final int offset, final int length) {
        if (TextManager.font == null && Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "getSubStringSize::no font loaded, use setFont(Object)", 4);
        }
        int width = 0;
        if ((TextManager.fontMetrics[10] & 0x4) != 0x0 && Config.isSystemFontEnabled()) {
            width = ((Font)TextManager.font).substringWidth(sdkString.toString(), offset, length);
        }
        else if (Config.isImageFontEnabled() || Config.isRectFontEnabled()) {
            final int encoding = sdkString.getEncoding();
            for (int i = offset; i < offset + length; ++i) {
                width += getCharAdvance(lookupGlyph(sdkString.charCodeAt(i), encoding));
            }
        }
        return width;
    }
    
    /**
     * True only when the chunk's group has a buffer and the group last read this chunk; freeing
     * the group makes it false.
     */
    public static final boolean isChunkLoaded(final int chunkId) {
        final byte group = TextManager.chunkGroup[chunkId];
        return TextManager.chunkData[group] != null && TextManager.groupMap[group] == chunkId;
    }
    
    /**
     * Reads a chunk's offsets and string data into its group's buffers and returns its string
     * count. A loaded chunk is not read again unless a language change is in progress. The offsets
     * go into a buffer sized for the group's largest chunk, so both buffers are allocated once per
     * group and then reused. The count is returned even when reading fails.
     */
    public static final int loadStringsChunk(final int chunkId) {
        if (Config.isLogging()) {
            if (TextManager.languageIndex == -1) {
                log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::language must be selected first!", 4);
            }
            if (chunkId < 1 || chunkId >= TextManager.chunkGroup.length) {
                log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::chunkID '" + chunkId + "' is out of bounds, valid range is [1," + TextManager.chunkGroup.length + "] inclusive", 4);
            }
            if (TextManager.midlet == null) {
                log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::midlet is null, use setMidlet(MIDlet)", 4);
            }
        }
        if (isChunkLoaded(chunkId) && !TextManager.languageChanging) {
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::chunkID: " + chunkId + " already loaded, it won't be loaded again", 3);
            }
            return TextManager.stringsPerChunk[chunkId];
        }
        InputStream inputStream = null;
        try {
            byte resIndex;
            // Chunks flagged 0x40 come from language 0's resource whatever the current language.
            if ((TextManager.chunkFlags[chunkId] & 0x40) == 0x0) {
            	resIndex = TextManager.languageIndex;
            }
            else {
                resIndex = 0;
            }
            // One resource per language holds every chunk as (string count + 1) big-endian offsets
            // followed by its data. Earlier chunks are skipped, e.g. 10 strings and 300 bytes skip
            // 22 + 300 = 322 bytes. Language 0's file holds all chunks; other files leave out
            // flagged ones.
            if (TextManager.chunkConfig == 0) {
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::chunkID: " + chunkId + " is being loaded using CHUNK_CONFIG_CONCAT for resIndex: " + resIndex, 1);
                }
                inputStream = TextManager.midlet.getClass().getResourceAsStream("/" + resourcePrefix + "t_" + languageCodes[resIndex]);
                for (int i = 1; i < chunkId; ++i) {
                    if ((TextManager.chunkFlags[i] & 0x40) == 0x0 || resIndex == 0) {
                        skipStream(inputStream, (TextManager.stringsPerChunk[i] + 1 << 1) + (TextManager.chunkSizes[resIndex][i] & 0xFFFF));
                    }
                }
            }
            else if (TextManager.chunkConfig == 1) {
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::chunkID: " + chunkId + " is being loaded using CHUNK_CONFIG_SEPARATE for resIndex: " + resIndex, 1);
                }
                // With an empty prefix, chunk 3 of code "en" is read from "/t_en3".
                inputStream = TextManager.midlet.getClass().getResourceAsStream("/" + resourcePrefix + "t_" + languageCodes[resIndex] + chunkId);
            }
            else if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::illegal value of chunk config: " + TextManager.chunkConfig, 4);
            }
            final byte group = TextManager.chunkGroup[chunkId];
            if (TextManager.chunkOffsets[group] == null) {
                TextManager.chunkOffsets[group] = new short[TextManager.groupMaxOffsets[group]];
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::allocating _chunkStringOffsets[" + group + "] to be of size: " + TextManager.groupMaxOffsets[group], 1);
                }
            }
            // Offsets are big-endian shorts, one more than the string count so the last string's
            // end is known.
            for (int j = 0; j < TextManager.stringsPerChunk[chunkId] + 1; ++j) {
                TextManager.readBuffer[0] = (byte)inputStream.read();
                TextManager.readBuffer[1] = (byte)inputStream.read();
                TextManager.chunkOffsets[group][j] = readShort(TextManager.readBuffer, 0);
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::_chunkStringOffsets[" + group + "][" + j + "]: " + (TextManager.chunkOffsets[group][j] & 0xFFFF), 1);
                }
            }
            if (TextManager.chunkData[group] == null) {
                TextManager.chunkData[group] = new byte[TextManager.groupMaxSize[group] & 0xFFFF];
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::allocating _chunkStringData[" + group + "] to be of size: " + (TextManager.groupMaxSize[group] & 0xFFFF), 1);
                }
            }
            // Reads only this chunk's size for this language; the rest of the group buffer keeps
            // older bytes.
            readBytes(inputStream, TextManager.chunkData[group], 0, TextManager.chunkSizes[resIndex][chunkId] & 0xFFFF);
            // Recorded after the data is in, so isChunkLoaded reports the chunk only once its
            // bytes are read.
            TextManager.groupMap[group] = (byte)chunkId;
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::_groupMap[" + group + "]: " + chunkId, 1);
            }
        }
        catch (IOException ex) {
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadStringsChunk::IOException, e.msg: " + ex.getMessage(), 4);
            }
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException closeEx) {
            }
        }
        return TextManager.stringsPerChunk[chunkId];
    }
    
    /**
     * Drops both buffers of the chunk's group, whichever chunk it holds, so the next load
     * allocates them again. Chunk 0 holds the header strings and is refused.
     */
    public static final void freeStringsChunk(final int chunkId) {
        if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "freeStringsChunk::freeing chunkID: " + chunkId, 1);
        }
        if (chunkId > 0) {
            TextManager.chunkData[TextManager.chunkGroup[chunkId]] = null;
            TextManager.chunkOffsets[TextManager.chunkGroup[chunkId]] = null;
        }
        else if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "freeStringsChunk::you are not allowed to free chunkID: " + chunkId, 3);
        }
    }
    
    /**
     * Parses the text header: format byte (only 1 is accepted), chunk config, a 24-bit encoding
     * set, header string count, and language, group and chunk counts. Then, for each language, a
     * 5-byte code, its encoding, a font byte and header string offsets; then the header string
     * data; then, for each chunk, a flags/group byte, a string count and one size per language.
     * Returns the language count, or 0 without a MIDlet or with an unknown format.
     */
    public static final int loadTextHeader(final byte[] header) {
        int pos = 0;
        if (TextManager.midlet == null) {
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::the MIDlet must be set first, use setMidlet(MIDlet)", 4);
            }
            return 0;
        }
        final byte format = header[pos++];
        if (format != 1) {
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::unsupported text header format:" + format, 4);
            }
            return 0;
        }
        TextManager.chunkConfig = header[pos++];
        final byte encodingsHigh = header[pos++];
        final byte encodingsMid = header[pos++];
        // Big-endian 24-bit value of the three bytes.
        TextManager.textEncodings = ((encodingsHigh & 0xFF) << 16 | (encodingsMid & 0xFF) << 8 | (header[pos++] & 0xFF));
        final short numHeaderStrings = readShort(header, pos);
        pos += 2;
        final byte numLangs = header[pos++];
        final byte numGroups = header[pos++];
        final byte numChunks = header[pos++];
        // +1 because index 0 is the header chunk and its group.
        final int numStorageChunks = numGroups + 1;
        final int numActualChunks = numChunks + 1;
        if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::_chunkConfig = " + TextManager.chunkConfig, 1);
            log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::_textEncodings = " + TextManager.textEncodings, 1);
            log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::numHeaderStrings = " + numHeaderStrings, 1);
            log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::numLangs = " + numLangs, 1);
            log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::numGroups = " + numGroups, 1);
            log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::numChunks = " + numChunks, 1);
            log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::numStorageChunks = " + numStorageChunks, 1);
            log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::numActualChunks = " + numActualChunks, 1);
        }
        // Arrays are replaced, so a second call discards every loaded chunk.
        TextManager.languageEncodings = new byte[numLangs];
        TextManager.languageCodes = new String[numLangs];
        TextManager.fontDifferentiators = new byte[numLangs];
        TextManager.stringsPerChunk = new short[numActualChunks];
        TextManager.chunkFlags = new byte[numActualChunks];
        TextManager.chunkGroup = new byte[numActualChunks];
        TextManager.chunkSizes = new short[numLangs][numActualChunks];
        TextManager.groupMaxSize = new short[numActualChunks];
        TextManager.groupMaxOffsets = new short[numActualChunks];
        TextManager.groupMap = new byte[numActualChunks];
        TextManager.chunkData = new byte[numStorageChunks][];
        TextManager.chunkOffsets = new short[numStorageChunks][];
        TextManager.stringsPerChunk[0] = numHeaderStrings;
        // Each language's header block has one more offset than strings, the last marking its end.
        final short offsetsPerLang = (short)(numHeaderStrings + 1);
        for (int i = 0; i < numLangs; ++i) {
            // Five bytes decoded with the platform's default charset and trimmed.
            TextManager.languageCodes[i] = new String(header, pos, 5).trim();
            pos += 5;
            TextManager.languageEncodings[i] = header[pos++];
            TextManager.fontDifferentiators[i] = header[pos++];
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::_languageISOCodes[" + i + "]: " + TextManager.languageCodes[i], 1);
                log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::_languageEncodings[" + i + "]: " + TextManager.languageEncodings[i], 1);
                log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::_languageFontDifferentiator[" + i + "]: " + TextManager.fontDifferentiators[i], 1);
            }
            if (numHeaderStrings > 0) {
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::reading header string offsets for lang: " + i, 1);
                }
                if (TextManager.chunkOffsets[0] == null) {
                    // Allocated once, on the first language, and holds one block per language.
                    TextManager.chunkOffsets[0] = new short[numLangs * offsetsPerLang];
                }
                for (int j = 0; j < offsetsPerLang; ++j) {
                    TextManager.chunkOffsets[0][i * offsetsPerLang + j] = readShort(header, pos);
                    if (Config.isLogging()) {
                        log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::_chunkStringOffsets[HEADER_CHUNK_INDEX][" + (i * offsetsPerLang + j) + "]: " + (TextManager.chunkOffsets[0][i * offsetsPerLang + j] & 0xFFFF), 1);
                    }
                    pos += 2;
                }
            }
        }
        if (numHeaderStrings > 0) {
            // The last offset of the last language is where the combined header data ends, so it
            // gives its length; with 2 languages and 3 strings it is entry 7. The offsets point
            // into this one buffer.
            final short headerChunkLen = TextManager.chunkOffsets[0][numLangs * offsetsPerLang - 1];
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::headerChunkLen = " + headerChunkLen, 1);
            }
            TextManager.chunkData[0] = new byte[headerChunkLen];
            System.arraycopy(header, pos, TextManager.chunkData[0], 0, headerChunkLen);
            pos += headerChunkLen;
        }
        else if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::skipping allocation and reading of header " + "string offsets and data because numHeaderStrings == 0", 1);
        }
        for (int k = 1; k < numActualChunks; ++k) {
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::reading data for chunk: " + k, 1);
            }
            // The top two bits are flags, and the low six give the group, 0 to 63.
            TextManager.chunkFlags[k] = (byte)(header[pos] & 0xFFFFFFC0);
            TextManager.chunkGroup[k] = (byte)(header[pos] & 0x3F);
            ++pos;
            TextManager.stringsPerChunk[k] = readShort(header, pos);
            pos += 2;
            if (TextManager.stringsPerChunk[k] + 1 > TextManager.groupMaxOffsets[TextManager.chunkGroup[k]]) {
                TextManager.groupMaxOffsets[TextManager.chunkGroup[k]] = (short)(TextManager.stringsPerChunk[k] + 1);
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::setting _groupMaxNumOffsets[" + TextManager.chunkGroup[k] + "]: " + TextManager.groupMaxOffsets[TextManager.chunkGroup[k]], 1);
                }
            }
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::_chunkFlags[" + k + "]: " + TextManager.chunkFlags[k], 1);
                log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::_chunkGroup[" + k + "]: " + TextManager.chunkGroup[k], 1);
                log(String.valueOf(TextManager.logPrefix) + "loadTextHeader:: _numStringsPerChunk[" + k + "]: " + TextManager.stringsPerChunk[k], 1);
            }
            for (int l = 0; l < numLangs; ++l) {
                (TextManager.chunkSizes[l])[k] = readShort(header, pos);
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::chunkSize[" + l + "][" + k + "]: " + ((TextManager.chunkSizes[l])[k] & 0xFFFF), 1);
                }
                // Compared unsigned so sizes above 32767 are measured correctly.
                if (((TextManager.chunkSizes[l])[k] & 0xFFFF) > (TextManager.groupMaxSize[TextManager.chunkGroup[k]] & 0xFFFF)) {
                    TextManager.groupMaxSize[TextManager.chunkGroup[k]] = (TextManager.chunkSizes[l])[k];
                    if (Config.isLogging()) {
                        log(String.valueOf(TextManager.logPrefix) + "loadTextHeader::setting _groupMaxSize[" + TextManager.chunkGroup[k] + "]: " + (TextManager.groupMaxSize[TextManager.chunkGroup[k]] & 0xFFFF), 1);
                    }
                }
                pos += 2;
            }
        }
        // Loads the character map for the language current at this point when it needs one.
        if (TextManager.languageEncodings[TextManager.languageIndex] > 1) {
            loadCharMap(TextManager.languageEncodings[TextManager.languageIndex]);
        }
        return numLangs;
    }
    
    /**
     * Returns a header string of any language without changing the current one, filling sdkString
     * or a new one. The slot is stringId + (header count + 1) × language, e.g. 3 header strings,
     * language 1 and id 2 give 6. Header strings are encoding 0, two bytes per character, so the
     * length is half the byte span.
     */
    public static final SDKString getHeaderString(final int language, final int stringId, SDKString sdkString) {
        if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "getHeaderString::getting stringID: " + stringId + " for language: " + language, 1);
            if (stringId >= TextManager.stringsPerChunk[0]) {
                log(String.valueOf(TextManager.logPrefix) + "getHeaderString::stringID: " + stringId + " is not in the header strings chunk, use getString(int,SDKString)", 4);
            }
        }
        final int index = stringId + (TextManager.stringsPerChunk[0] + 1) * language;
        if (sdkString == null) {
            sdkString = new SDKString();
        }
        sdkString.data = TextManager.chunkData[0];
        sdkString.offset = TextManager.chunkOffsets[0][index];
        sdkString.length = (short)(TextManager.chunkOffsets[0][index + 1] - TextManager.chunkOffsets[0][index] >> 1);
        sdkString.encoding = 0;
        if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "getHeaderString::string.toString(): " + sdkString.toString(), 1);
            log(String.valueOf(TextManager.logPrefix) + "getHeaderString::string.off: " + sdkString.offset, 1);
            log(String.valueOf(TextManager.logPrefix) + "getHeaderString::string.len: " + sdkString.length, 1);
            log(String.valueOf(TextManager.logPrefix) + "getHeaderString::string.encoding: " + sdkString.encoding, 1);
        }
        return sdkString;
    }
    
    /**
     * Finds the chunk holding a string id by summing string counts; with counts {5, 10, 8}, id 12
     * passes 5 and stops at 15 in chunk 1 at position 12 - 5 = 7. The chunk must already be
     * loaded. The result points into the group buffer, so it reads other bytes once another chunk
     * of that group is loaded.
     */
    public static final SDKString getString(final int stringId, SDKString sdkString) {
        if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "getString::getting stringID: " + stringId, 1);
            if (TextManager.languageIndex == -1) {
                log(String.valueOf(TextManager.logPrefix) + "getString::language must be selected first!", 4);
            }
        }
        int chunkId = -1;
        int total = 0;
        for (int i = 0; i < TextManager.stringsPerChunk.length; ++i) {
            total += TextManager.stringsPerChunk[i];
            if (stringId < total) {
                chunkId = i;
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "getString::found stringID: " + stringId + " in chunkID: " + chunkId, 1);
                }
                break;
            }
        }
        if (Config.isLogging()) {
            if (chunkId == -1) {
                log(String.valueOf(TextManager.logPrefix) + "getString::failed to get the chunkID for stringID: " + stringId, 4);
            }
            else if (chunkId == 0) {
                log(String.valueOf(TextManager.logPrefix) + "getString::use getHeaderString(int,int,SDKString) to load stringID: " + stringId, 4);
            }
        }
        final int chunkOffset = stringId - (total - TextManager.stringsPerChunk[chunkId]);
        final byte group = TextManager.chunkGroup[chunkId];
        if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "getString::calculated first stringID for this chunk as: " + (total - TextManager.stringsPerChunk[chunkId]), 1);
            log(String.valueOf(TextManager.logPrefix) + "getString::chunkOffset: " + chunkOffset, 1);
            log(String.valueOf(TextManager.logPrefix) + "getString::groupID: " + group, 1);
            if (TextManager.chunkData[group] == null) {
                log(String.valueOf(TextManager.logPrefix) + "getString::first load chunkID: " + chunkId + " before you can get stringID: " + stringId, 4);
            }
        }
        if (sdkString == null) {
            sdkString = new SDKString();
        }
        sdkString.data = TextManager.chunkData[group];
        sdkString.offset = (TextManager.chunkOffsets[group][chunkOffset] & 0xFFFF);
        sdkString.length = (short)((TextManager.chunkOffsets[group][chunkOffset + 1] & 0xFFFF) - (TextManager.chunkOffsets[group][chunkOffset] & 0xFFFF));
        // The language's encoding applies unless the chunk has flag bits; encoding 0 uses two
        // bytes per character, so the length is halved.
        byte encoding = TextManager.languageEncodings[TextManager.languageIndex];
        if ((TextManager.chunkFlags[chunkId] & 0xFFFFFFC0) != 0x0) {
            encoding = 0;
        }
        if (encoding == 0) {
            sdkString.length >>= 1;
        }
        sdkString.encoding = encoding;
        if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "getString::string.toString(): " + sdkString.toString(), 1);
            log(String.valueOf(TextManager.logPrefix) + "getString::string.off: " + sdkString.offset, 1);
            log(String.valueOf(TextManager.logPrefix) + "getString::string.len: " + sdkString.length, 1);
            log(String.valueOf(TextManager.logPrefix) + "getString::string.encoding: " + sdkString.encoding, 1);
        }
        return sdkString;
    }
    
    public static final int getLanguageIndex() {
        return TextManager.languageIndex;
    }
    
    /**
     * Switches language, reloading every loaded chunk that is language-specific and the character
     * map when the new encoding differs and needs one. An invalid index leaves the language
     * unchanged. Returns true only when the requested index is now current.
     */
    public static final boolean setCurrentLanguage(final int languageIndex) {
        final byte previousIndex = TextManager.languageIndex;
        if (TextManager.languageCodes != null && languageIndex >= 0 && languageIndex < TextManager.languageCodes.length) {
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "setCurrentLanguage::setting _langIndex: " + languageIndex, 1);
            }
            TextManager.languageIndex = (byte)languageIndex;
        }
        else if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "setCurrentLanguage::invalid index: " + languageIndex, 4);
        }
        // Nothing is reloaded when the language stays the same.
        if (TextManager.languageIndex != previousIndex) {
            TextManager.languageChanging = true;
            for (int i = 1; i < TextManager.chunkGroup.length; ++i) {
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "setCurrentLanguage::checking storage for chunkID: " + i + " ,groupID: " + TextManager.chunkGroup[i], 1);
                }
                // reload language-specific chunks that are currently loaded
                if (isChunkLoaded(i) && (TextManager.chunkFlags[i] & 0x40) == 0x0) {
                    loadStringsChunk(i);
                }
            }
            TextManager.languageChanging = false;
            if (TextManager.languageEncodings[TextManager.languageIndex] != TextManager.languageEncodings[previousIndex] && TextManager.languageEncodings[TextManager.languageIndex] > 1) {
                loadCharMap(TextManager.languageEncodings[TextManager.languageIndex]);
            }
        }
        return TextManager.languageIndex == languageIndex;
    }
    
    /**
     * Needed for resource loading, the locale property, alerts and platform requests.
     */
    public static final void setMidlet(final MIDlet midlet) {
        TextManager.midlet = midlet;
    }
    
    /**
     * An index other than -1 is returned as given; a single language always gives 0. The
     * Force-Locale application property decides the search: absent or shorter than 2 uses the
     * device locale; "menu" uses it too but returns a found index i as -1 - i; "auto-xx" tries the
     * device locale, then xx; any other value tries itself, then the device locale. The result is
     * -1 when nothing matches.
     */
    public static final int chooseLanguage(int index) {
        if (TextManager.midlet == null && Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "chooseLanguage::midlet instance not set. Call setMidlet() first!", 4);
        }
        if (TextManager.languageCodes.length == 1) {
            return 0;
        }
        final String appProperty = TextManager.midlet.getAppProperty("Force-Locale");
        // A copy, so shortening below leaves languageCodes intact.
        final String[] codes = new String[TextManager.languageCodes.length];
        System.arraycopy(TextManager.languageCodes, 0, codes, 0, codes.length);
        if (index == -1) {
            int mode = 0;
            String locale = appProperty;
            if (appProperty == null) {
                mode = 2;
            }
            else {
                locale = appProperty.toLowerCase().trim();
                if (locale.length() < 2) {
                    mode = 2;
                }
                else if (locale.equals("menu")) {
                    mode = 1;
                }
                else if (locale.startsWith("auto-")) {
                    mode = 3;
                    locale = locale.substring(5);
                }
                else {
                    mode = 4;
                }
            }
            // shorten codes to their two-letter prefix where that prefix is unambiguous
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() > 2) {
                    final String prefix = codes[i].substring(0, 2);
                    boolean unique = true;
                    int other = 0;
                    while (other < codes.length) {
                        if (i != other && codes[other].startsWith(prefix)) {
                            unique = false;
                            break;
                        }
                        ++other;
                    }
                    if (unique) {
                        codes[i] = prefix;
                    }
                }
            }
            // Device locale first for modes 1, 2 and 3.
            if (mode == 2 || mode == 3 || mode == 1) {
                index = findLocale(codes);
                if (mode == 1 && index > -1) {
                    index = -1 - index;
                }
            }
            // Prefix match of the property value against the possibly shortened codes, in code
            // order.
            if (mode == 4 || (mode == 3 && index == -1)) {
                for (int i = 0; i < codes.length; ++i) {
                    if (locale.startsWith(codes[i])) {
                        index = i;
                        break;
                    }
                }
            }
            if (mode == 4 && index == -1) {
                index = findLocale(codes);
            }
        }
        return index;
    }
    
    /**
     * Also sets a platform font on the new target, as setFont does when graphics were set first.
     */
    public static final void setGraphics(final GraphicsWrapper graphics) {
        TextManager.graphics = graphics;
        if (TextManager.font != null && (TextManager.fontMetrics[10] & 0x4) != 0x0 && Config.isSystemFontEnabled()) {
            setGraphicsFont(TextManager.graphics, TextManager.font);
        }
    }
    
    /**
     * Writes data as the virtual record's entry in its physical record, inside [tag, size high,
     * size low, data] entries. A record without data gets a single entry. An equal size overwrites
     * in place; a smaller one rewrites the size, moves the following entries down and writes the
     * shortened length; a larger or absent entry builds a new array. Sizes are 16-bit. Errors are
     * logged and the store is closed in every case.
     */
    public static final void saveRecord(final int virtualId, final byte[] data) {
        if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "saveRecord::saving '" + data.length + "' bytes to virtualId: " + virtualId, 1);
        }
        try {
            openRecord(virtualId, true);
            if (TextManager.recordData == null) {
                if (Config.isLogging()) {
                    if (data.length + 3 > TextManager.recordStore.getSizeAvailable()) {
                        log(String.valueOf(TextManager.logPrefix) + "saveRecord::Not enough free space to create the new record!", 4);
                    }
                    else {
                        log(String.valueOf(TextManager.logPrefix) + "saveRecord::creating physical record " + TextManager.physicalRecordId, 1);
                    }
                }
                // getRecord gives null for a record with no bytes, like the empty ones openRecord
                // adds, so the new record holds just this entry.
                TextManager.recordData = new byte[data.length + 3];
                TextManager.recordData[0] = (byte)TextManager.recordTag;
                TextManager.recordData[1] = (byte)(data.length >> 8);
                TextManager.recordData[2] = (byte)data.length;
                System.arraycopy(data, 0, TextManager.recordData, 3, data.length);
                writeRecord(TextManager.physicalRecordId, TextManager.recordData, 0, TextManager.recordData.length);
            }
            else {
                int oldSize = 0;
                // Only a found entry has a size; when the scan ran to the end, oldSize stays 0.
                if (TextManager.recordOffset < TextManager.recordData.length) {
                    oldSize = (TextManager.recordData[TextManager.recordOffset + 1] & 0xFF) << 8 | (TextManager.recordData[TextManager.recordOffset + 2] & 0xFF);
                }
                if (oldSize == data.length) {
                    if (Config.isLogging()) {
                        log(String.valueOf(TextManager.logPrefix) + "saveRecord::old record has the same size as new record. Overwriting...", 1);
                    }
                    TextManager.recordOffset += 3;
                    System.arraycopy(data, 0, TextManager.recordData, TextManager.recordOffset, data.length);
                    writeRecord(TextManager.physicalRecordId, TextManager.recordData, 0, TextManager.recordData.length);
                }
                else if (oldSize > data.length) {
                    if (Config.isLogging()) {
                        log(String.valueOf(TextManager.logPrefix) + "saveRecord::new records is smaller than old record.", 1);
                    }
                    ++TextManager.recordOffset;
                    TextManager.recordData[TextManager.recordOffset++] = (byte)(data.length >> 8);
                    TextManager.recordData[TextManager.recordOffset++] = (byte)data.length;
                    System.arraycopy(data, 0, TextManager.recordData, TextManager.recordOffset, data.length);
                    System.arraycopy(TextManager.recordData, TextManager.recordOffset + oldSize, TextManager.recordData, TextManager.recordOffset + data.length, TextManager.recordData.length - TextManager.recordOffset - oldSize);
                    // The array keeps its length, but only the shortened prefix is written back.
                    writeRecord(TextManager.physicalRecordId, TextManager.recordData, 0, TextManager.recordData.length - oldSize + data.length);
                }
                else {
                    if (Config.isLogging()) {
                        if (oldSize == 0) {
                            log(String.valueOf(TextManager.logPrefix) + "saveRecord::The physical records exists, but the virtual record does not. Creating...", 1);
                        }
                        else {
                            log(String.valueOf(TextManager.logPrefix) + "saveRecord::The virtual record exists but it's smaller than the new one. Growing the record...", 1);
                        }
                    }
                    // With a 20-byte record and a 5-byte entry grown to 9 bytes, the new size is
                    // 24; a new entry adds 3 header bytes.
                    int newSize = TextManager.recordData.length + data.length - oldSize;
                    if (oldSize == 0) {
                        newSize += 3;
                    }
                    if (Config.isLogging() && newSize - TextManager.recordData.length > TextManager.recordStore.getSizeAvailable()) {
                        log(String.valueOf(TextManager.logPrefix) + "saveRecord::Not enough free space to create the new record!", 4);
                    }
                    final byte[] grown = new byte[newSize];
                    System.arraycopy(TextManager.recordData, 0, grown, 0, TextManager.recordOffset);
                    grown[TextManager.recordOffset++] = (byte)TextManager.recordTag;
                    grown[TextManager.recordOffset++] = (byte)(data.length >> 8);
                    grown[TextManager.recordOffset++] = (byte)data.length;
                    System.arraycopy(data, 0, grown, TextManager.recordOffset, data.length);
                    if (oldSize != 0) {
                        // Copies the entries after the old one behind the new data; a new entry is
                        // appended, so nothing follows it.
                        System.arraycopy(TextManager.recordData, TextManager.recordOffset + oldSize, grown, TextManager.recordOffset + data.length, TextManager.recordData.length - (TextManager.recordOffset + oldSize));
                    }
                    writeRecord(TextManager.physicalRecordId, grown, 0, grown.length);
                }
            }
        }
        catch (Exception ex) {
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "saveRecord::Exception, e.msg: " + ex.getMessage(), 4);
            }
        }
        finally {
            try {
                TextManager.recordStore.closeRecordStore();
            }
            catch (Exception closeEx) {
            }
        }
    }
    
    /**
     * Returns a copy of the virtual record's bytes, or null when it is absent or reading fails;
     * the store is closed afterwards.
     */
    public static final byte[] loadRecord(final int virtualId) {
        if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "loadRecord::loading virtualId: " + virtualId, 1);
        }
        try {
            openRecord(virtualId, false);
            if (TextManager.recordFound) {
                if (Config.isLogging()) {
                    log(String.valueOf(TextManager.logPrefix) + "loadRecord::record found at physical ID: " + TextManager.physicalRecordId, 1);
                }
                final byte[] data = new byte[(TextManager.recordData[TextManager.recordOffset + 1] & 0xFF) << 8 | (TextManager.recordData[TextManager.recordOffset + 2] & 0xFF)];
                System.arraycopy(TextManager.recordData, TextManager.recordOffset + 3, data, 0, data.length);
                return data;
            }
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadRecord::record not found.", 1);
            }
        }
        catch (Exception ex) {
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadRecord::Exception, e.msg: " + ex.getMessage(), 4);
            }
        }
        finally {
            try {
                TextManager.recordStore.closeRecordStore();
            }
            catch (Exception closeEx) {
            }
        }
        return null;
    }
    
    /**
     * Maps the virtual id to a physical record and tag. With 4 physical records, id 9 gives record
     * 2 and tag 2. It opens or creates the store "sdk" and scans entries for the tag. With create,
     * empty records are added until the physical id exists. recordOffset ends at the matching
     * entry or at the record length.
     */
    private static void openRecord(final int virtualId, final boolean create) throws RecordStoreException {
        TextManager.recordFound = true;
        TextManager.physicalRecordId = virtualId % GameConstants.getPhysicalRecordCount() + 1;
        // The tag is cut to a byte, and stored tag bytes are compared with it as signed bytes.
        TextManager.recordTag = (byte)(virtualId / GameConstants.getPhysicalRecordCount());
        TextManager.recordStore = RecordStore.openRecordStore("sdk", true);
        TextManager.recordOffset = 0;
        if (create) {
            for (int i = TextManager.recordStore.getNumRecords() + 1; i <= TextManager.physicalRecordId; ++i) {
                TextManager.recordStore.addRecord(TextManager.EMPTY_BYTES, 0, 0);
            }
        }
        else if (TextManager.recordStore.getNumRecords() < TextManager.physicalRecordId) {
            TextManager.recordFound = false;
            return;
        }
        if ((TextManager.recordData = TextManager.recordStore.getRecord(TextManager.physicalRecordId)) == null) {
            TextManager.recordFound = false;
            return;
        }
        // entries are stored as [tag, size high, size low, data...]
        while (TextManager.recordOffset < TextManager.recordData.length && TextManager.recordData[TextManager.recordOffset] != TextManager.recordTag) {
            TextManager.recordOffset += ((TextManager.recordData[TextManager.recordOffset + 1] & 0xFF) << 8 | (TextManager.recordData[TextManager.recordOffset + 2] & 0xFF)) + 3;
        }
        TextManager.recordFound = (TextManager.recordOffset < TextManager.recordData.length);
    }
    
    /**
     * Replaces the physical record's contents with the first length bytes of data.
     */
    private static void writeRecord(final int recordId, final byte[] data, final int dataOffset, final int length) throws RecordStoreException {
        TextManager.recordStore.setRecord(recordId, data, 0, length);
    }
    
    /**
     * Prints the message with a level prefix (1 I, 2 S, 3 W, 4 E) when logging is on and the level
     * reaches the configured minimum. Warnings and errors also show a modal alert with the message
     * when a MIDlet is set, replacing the current screen.
     */
    public static final void log(final String message, final int level) {
        if (level >= Config.getMinLogLevel() && Config.isLogging()) {
            if (TextManager.logBuffer == null) {
                TextManager.logBuffer = new StringBuffer();
            }
            TextManager.logBuffer.setLength(0);
            switch (level) {
                case 1:
                    TextManager.logBuffer.append("I:");
                    break;
                case 2:
                    TextManager.logBuffer.append("S:");
                    break;
                case 3:
                    TextManager.logBuffer.append("W:");
                    break;
                case 4:
                    TextManager.logBuffer.append("E:");
                    break;
            }
            if (level >= 3 && TextManager.midlet != null) {
                final Alert alert = new Alert("", message, null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(TextManager.midlet).setCurrent(alert);
            }
            TextManager.logBuffer.append(message);
            System.out.println(TextManager.logBuffer.toString());
        }
    }
    
    /**
     * Big-endian signed short; bytes 0x01 and 0x2C give 300.
     */
    public static final short readShort(final byte[] data, final int offset) {
        return (short)((data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF));
    }
    
    /**
     * Unicode value for a byte code from 128 to 255 in the current encoding, read from the loaded
     * map at charCode - 128.
     */
    public static final short isoToUtf(final short charCode) {
        if ((charCode < 128 || charCode > 255) && Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "iso2utf::character code: " + charCode + " is out of bounds for this method (must be in the range 128-255)", 4);
        }
        return TextManager.isoToUtf[charCode - 128];
    }
    
    /**
     * Returns the first code the lowercased device locale starts with. It returns -1 when there is
     * no such code, the locale is shorter than 2 characters or absent, or a code met earlier is
     * longer and starts with the locale; for example, locale "fr" with code "fr_ca" gives -1.
     */
    private static byte findLocale(final String[] codes) {
        byte result = -1;
        final String property = System.getProperty("microedition.locale");
        if (property != null) {
            final String locale = property.toLowerCase().trim();
            final int length;
            if ((length = locale.length()) < 2) {
                return -1;
            }
            for (int i = 0; i < codes.length; ++i) {
                if (codes[i].length() > length && codes[i].startsWith(locale)) {
                    return -1;
                }
                if (locale.startsWith(codes[i])) {
                    result = (byte)i;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Recursive search over unsigned keys; the key is taken as unsigned too, so callers may pass a
     * sign-extended short. A miss returns keys.length.
     */
    private static int binarySearch(final short[] keys, final int key, final int low, final int high) {
        if (low > high) {
            return keys.length;
        }
        final int mid;
        final int value;
        // The midpoint is (low + high) >> 1; searching 97 in {32, 65, 97} meets 65 at 1, then
        // finds 97 at 2.
        if ((key & 0xFFFF) == (value = (keys[mid = low + high >> 1] & 0xFFFF))) {
            return mid;
        }
        if ((key & 0xFFFF) < value) {
            return binarySearch(keys, key, low, mid - 1);
        }
        return binarySearch(keys, key, mid + 1, high);
    }
    
    /**
     * The charmap resource holds one 256-byte block (128 shorts) per set encoding bit from bit 1
     * up. The block for an encoding follows one block per set bit below it: with bits 1, 2 and 4
     * set, encoding 4 skips 512 bytes. A loaded custom font is then remapped.
     */
    private static void loadCharMap(final byte encoding) {
        if (Config.isLogging()) {
            if (encoding < 2) {
                log(String.valueOf(TextManager.logPrefix) + "loadCharMap::encoding: " + encoding + " should not be searched in the charmap binary!", 4);
            }
            else {
                log(String.valueOf(TextManager.logPrefix) + "loadCharMap::loading charmap for encoding: " + encoding, 1);
            }
        }
        int skipBlocks = 0;
        for (int i = 1; i < encoding; ++i) {
            if ((TextManager.textEncodings & 1 << i) != 0x0) {
                ++skipBlocks;
            }
        }
        if (TextManager.isoToUtf == null) {
            // Allocated once and overwritten on each load.
            TextManager.isoToUtf = new short[128];
        }
        InputStream resourceAsStream = null;
        try {
            resourceAsStream = TextManager.midlet.getClass().getResourceAsStream("/" + resourcePrefix + "charmap");
            skipStream(resourceAsStream, skipBlocks << 8);
            for (short i = 0; i < 128; ++i) {
                TextManager.readBuffer[0] = (byte)resourceAsStream.read();
                TextManager.readBuffer[1] = (byte)resourceAsStream.read();
                TextManager.isoToUtf[i] = readShort(TextManager.readBuffer, 0);
            }
        }
        catch (IOException ex) {
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "loadCharMap::IOException, e.msg: " + ex.getMessage(), 4);
            }
        }
        finally {
            try {
                resourceAsStream.close();
            }
            catch (IOException closeEx) {
            }
        }
        if (TextManager.font != null && (TextManager.fontMetrics[10] & 0x4) == 0x0 && (Config.isImageFontEnabled() || Config.isRectFontEnabled())) {
            refreshISOOffsets();
        }
    }
    
    /**
     * Points slots 128 to 255 of the font's upper-character table at the glyph-index slot of each
     * byte's Unicode value, or at unicodeKeys.length when the font lacks it. It then records the
     * encoding in metrics index 11, so setFont can skip a repeat.
     */
    private static void refreshISOOffsets() {
        if (Config.isLogging()) {
            log(String.valueOf(TextManager.logPrefix) + "refreshISOOffsets::mapping offsets for encoding: " + TextManager.languageEncodings[TextManager.languageIndex], 1);
        }
        for (short ch = 128; ch < 256; ++ch) {
            TextManager.upperCharIndex[ch] = (short)binarySearch(TextManager.unicodeKeys, isoToUtf(ch), 0, TextManager.unicodeKeys.length - 1);
        }
        TextManager.fontMetrics[11] = TextManager.languageEncodings[TextManager.languageIndex];
    }
    
    /**
     * Wraps a new mutable image of the given size.
     */
    public static final ImageHolder createImage(final int width, final int height) {
        final ImageHolder imageHolder = new ImageHolder();
        imageHolder.setImage(Image.createImage(width, height));
        return imageHolder;
    }
    
    /**
     * Wraps an image decoded from the given bytes.
     */
    public static final ImageHolder createImageFromBytes(final byte[] data, final int offset, final int length) {
        final ImageHolder imageHolder = new ImageHolder();
        imageHolder.setImage(Image.createImage(data, offset, length));
        return imageHolder;
    }
    
    /**
     * Wraps an image loaded from a resource path.
     */
    public static final ImageHolder createImageFromPath(final String path) throws IOException {
        final ImageHolder imageHolder = new ImageHolder();
        imageHolder.setImage(Image.createImage(path));
        return imageHolder;
    }
    
    /**
     * Returns a new wrapper; the target Graphics inside it is set elsewhere.
     */
    public static final GraphicsWrapper createGraphics() {
        return new GraphicsWrapper();
    }
    
    /**
     * Only platform fonts reach this, so the cast holds on the setFont and setGraphics paths.
     */
    private static void setGraphicsFont(final GraphicsWrapper graphicsWrapper, final Object fontObject) {
        graphicsWrapper.graphics.setFont((Font)fontObject);
    }
    
    /**
     * Reads until length bytes arrive or read returns 0 or less, since one read may return fewer;
     * returns the count read.
     */
    public static final int readBytes(final InputStream inputStream, final byte[] buffer, final int offset, final int length) throws IOException {
        int total = 0, n;
        while (total < length && (n = inputStream.read(buffer, offset + total, length - total)) > 0) {
            total += n;
        }
        return total;
    }
    
    /**
     * All members are static; the private constructor blocks instances.
     */
    private TextManager() {
    }
    /**
     * Hands the URL to the platform, then stops the loop and destroys the MIDlet whether or not
     * the request succeeded; errors from each step are only logged.
     */
    public static final void platformRequest(final String url) {
        if (Config.isLogging() && TextManager.midlet == null) {
            log(String.valueOf(TextManager.logPrefix) + "platformRequestImpl::called without setting the midlet first", 4);
        }
        try {
            TextManager.midlet.platformRequest(url);
        }
        catch (Exception ex) {
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "platformRequestImpl::'" + ex.getMessage() + "' received while doing native platformRequest", 4);
            }
        }
        try {
            SDKMIDlet.stopLoop();
            TextManager.midlet.notifyDestroyed();
        }
        catch (Exception ex2) {
            if (Config.isLogging()) {
                log(String.valueOf(TextManager.logPrefix) + "platformRequestImpl::'" + ex2.getMessage() + "' received while doing native platformRequest", 4);
            }
        }
    }
    /**
     * Path segment placed after "/" for the text chunk and charmap resources.
     */
    public static String resourcePrefix;
   
}
