/*
 * Exercises the started program through its statics: the start sequence and the drawn screen, key
 * translation and locking, pause and resume by canvas visibility or pauseApp, and descriptor
 * properties. The InMidlet runner gives this class its own JVM, with the emulator's screen at 240
 * by 320.
 */
package com.ea.sdk;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Battlefield;
import unnamed.Bootstrap;
import unnamed.GameCanvas;
import unnamed.GameImpl;
import unnamed.Host;
import unnamed.InMidlet;
import unnamed.SoundRegistry;
import unnamed.SplashCanvas;
import unnamed.TextManager;

@RunWith(InMidlet.class)
public class GameLoopTest
{
	@Test
	public void startShowsBothLogosThenTheGameDrawingTheTwoTexts() throws Exception
	{
		Host.awaitDrawn();
		SDKMIDlet midlet = SDKMIDlet.instance;

		assertSame(Host.currentMidlet(), midlet);
		// Exactly one startApp has run the start sequence.
		assertEquals(1, SDKMIDlet.startCount);
		assertSame(midlet, TextManager.midlet);
		assertEquals(2, SplashCanvas.logoIndex);
		assertFalse(SplashCanvas.visible);
		assertSame(Battlefield.canvas, Display.getDisplay(midlet).getCurrent());
		assertTrue(TextManager.getFont() instanceof Font);

		assertEquals("First text of the game, wrapped to the width of the screen.", GameImpl.primaryReader.toString());
		assertEquals("Second text of the game.", GameImpl.secondaryReader.toString());
		// The primary text's lines, then the secondary's one line, hold ink on the black screen;
		// nothing lies below them.
		int lineSize = TextManager.getLineSize();
		// The primary text's wrapped line count, which wrapString gives in element 0, plus one for
		// the secondary text's single line.
		int lines = TextManager.wrapString(GameImpl.primaryReader, null, 240, (short)'\n')[0] + 1;
		int[] screen = Host.screen();
		// Each band of lineSize rows before band number lines must hold ink and that band must
		// not: for 3 primary lines, lines is 4, bands 0 to 3 have ink and band 4 is black.
		for (int line = 0; line <= lines; line++)
			assertEquals("line " + line, line < lines, hasInk(screen, line * lineSize, (line + 1) * lineSize));
		// The rows below that band, down to the screen's height of 320, must stay black as well.
		assertFalse(hasInk(screen, (lines + 1) * lineSize, 320));
	}

	private static boolean hasInk(int[] screen, int fromRow, int toRow)
	{
		// Rows are 240 pixels wide; the alpha byte is masked off, so only a colour other than
		// black counts as ink.
		for (int i = fromRow * 240; i < toRow * 240; i++)
			if ((screen[i] & 0xFFFFFF) != 0)
				return true;
		return false;
	}

	@Test
	public void keyIsQueuedTranslatedAndClearedOnRelease() throws Exception
	{
		Host.awaitDrawn();
		GameCanvas canvas = Battlefield.canvas;

		// Each press is awaited before its release, because the loop hands the translated code to
		// Bootstrap.currentKey on its own thread.
		canvas.keyPressed(-3);
		assertEquals(4, Host.awaitKey(4));
		canvas.keyReleased(-3);
		assertEquals(0, Host.awaitKey(0));

		canvas.keyPressed('5');
		assertEquals(4096, Host.awaitKey(4096));
		canvas.keyReleased('5');
		assertEquals(0, Host.awaitKey(0));
	}

	@Test
	public void keyCodesTranslateByTheFirstMatchingRule() throws Exception
	{
		Host.awaitDrawn();
		GameCanvas canvas = Battlefield.canvas;
		int[][] codes = { { -11, 524288 }, { -1024, 128 }, { -8, 524288 }, { '*', 131072 }, { '#', 262144 }, { '0', 128 }, { 'a', 0 } };

		for (int i = 0; i < codes.length; i++)
		{
			// Holding '9' first makes currentKey 65536, so waiting for an expected 0, as for 'a',
			// only passes once the new press has been translated.
			canvas.keyPressed('9');
			assertEquals(65536, Host.awaitKey(65536));
			canvas.keyPressed(codes[i][0]);
			assertEquals("code " + codes[i][0], codes[i][1], Host.awaitKey(codes[i][1]));
			canvas.keyReleased(codes[i][0]);
			// Both keys are released so that each round starts again from 0.
			canvas.keyReleased('9');
			assertEquals(0, Host.awaitKey(0));
		}
	}

	@Test
	public void keysAreDroppedWhileInputIsLocked() throws Exception
	{
		Host.awaitDrawn();
		GameCanvas canvas = Battlefield.canvas;

		// A 1000 ms lock outlasts the 300 ms wait, so '1' must be dropped; lockInput(0) then lifts
		// the lock.
		GameCanvas.lockInput(1000);
		canvas.keyPressed('1');
		Thread.sleep(300);
		assertEquals(0, Bootstrap.currentKey);

		GameCanvas.lockInput(0);
		canvas.keyPressed('1');
		assertEquals(256, Host.awaitKey(256));
		canvas.keyReleased('1');
		assertEquals(0, Host.awaitKey(0));
	}

	@Test
	public void hideNotifyPausesAndShowNotifyResumesLeavingPausedTimeOut() throws Exception
	{
		Host.awaitDrawn();
		SDKMIDlet midlet = SDKMIDlet.instance;
		GameCanvas canvas = Battlefield.canvas;
		// One sound flagged as playing lets the test see that hiding the canvas stops sounds.
		SoundRegistry.init(1);
		SoundRegistry.playingFlags[0] = true;
		canvas.keyPressed('2');
		assertEquals(512, Host.awaitKey(512));
		long pausedBefore = midlet.pausedTotal;

		canvas.hideNotify();
		assertTrue(midlet.paused);
		assertEquals(0, Bootstrap.currentKey);
		assertFalse(SoundRegistry.playingFlags[0]);
		assertTrue(Bootstrap.needsRepaint);

		// The loop stands still while paused, and resume drops the keys queued meanwhile.
		canvas.keyPressed('3');
		// pausedTotal must grow by at least this 600 ms once showNotify resumes.
		Thread.sleep(600);
		assertEquals(0, Bootstrap.currentKey);
		canvas.showNotify();
		assertFalse(midlet.paused);
		assertTrue(midlet.pausedTotal - pausedBefore >= 600);
		// After the resumed loop has drawn, the '3' pressed while paused has still not arrived.
		Host.awaitDrawn();
		assertEquals(0, Bootstrap.currentKey);
	}

	@Test
	public void pauseAppPausesAndALaterStartAppResumes() throws Exception
	{
		Host.awaitDrawn();
		SDKMIDlet midlet = SDKMIDlet.instance;
		long pausedBefore = midlet.pausedTotal;

		midlet.pauseApp();
		assertTrue(midlet.paused);
		Thread.sleep(300);
		// A startApp after pauseApp resumes instead of starting again, so startCount stays 1.
		midlet.startApp();
		assertFalse(midlet.paused);
		assertEquals(1, SDKMIDlet.startCount);
		assertTrue(midlet.pausedTotal - pausedBefore >= 300);
	}

	@Test
	public void getPropertyReadsTheSuitesDescriptor()
	{
		// Values come from the test.jad that InMidlet hands the emulator; an absent attribute
		// gives null.
		assertEquals("3", SDKMIDlet.getProperty("Start-Level"));
		assertNull(SDKMIDlet.getProperty("No-Such-Attribute"));
	}
}
