/*
 * Tests TextManager's record storage, where several virtual ids share one physical record of the
 * record store named sdk.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InMidlet.class)
public class RecordTest
{
	private static byte[] bytes(int length, int value)
	{
		// Bytes value, value + 1 and so on, so that each payload's content and length can be told
		// apart.
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++)
			data[i] = (byte)(value + i);
		return data;
	}

	@Test
	public void aSavedRecordLoadsBack()
	{
		TextManager.saveRecord(1, bytes(5, 1));
		assertArrayEquals(bytes(5, 1), TextManager.loadRecord(1));
	}

	@Test
	public void entriesSharingAPhysicalRecordKeepEachOtherAcrossEveryResize() throws Exception
	{
		// Virtual ids 3, 13 and 23 share physical record 4 under tags 0, 1 and 2.
		TextManager.saveRecord(3, bytes(4, 10));
		TextManager.saveRecord(13, bytes(6, 20));
		TextManager.saveRecord(23, bytes(2, 30));
		// Id 13 starts at 6 bytes, then shrinks, grows, shrinks and keeps its size, and each
		// rewrite is checked against both neighbours.
		int[] sizes = { 4, 7, 2, 2 };
		for (int i = 0; i < sizes.length; i++)
		{
			TextManager.saveRecord(13, bytes(sizes[i], 40 + i));
			assertArrayEquals(bytes(sizes[i], 40 + i), TextManager.loadRecord(13));
			assertArrayEquals(bytes(4, 10), TextManager.loadRecord(3));
			assertArrayEquals(bytes(2, 30), TextManager.loadRecord(23));
		}
		RecordStore store = RecordStore.openRecordStore("sdk", false);
		// 17 bytes: three bytes for each of the three entries, plus payloads of 4, 2 (13's last
		// size) and 2.
		assertEquals(3 * 3 + 4 + 2 + 2, store.getRecord(4).length);
		store.closeRecordStore();
	}

	@Test
	public void anUnknownIdGivesNull()
	{
		TextManager.saveRecord(5, bytes(3, 0));
		// 15 is ten above the saved 5, as 13 is above 3, yet it was never saved and gives null; 9
		// was never saved either.
		assertNull(TextManager.loadRecord(15));
		assertNull(TextManager.loadRecord(9));
	}
}
