/*
 * Checks the title screen and its keys. It covers the loading screen with the # version line, the
 * blinking start prompt, the sound toggle, help scrolling, the key queue and silence when sound is
 * off. Tests that change vals[5] or the sound setting put them back, because every test class
 * shares one running game per JVM.
 */
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class TitleTest {
	@Test
	public void loadsSoundsAndImagesThenShowsTheTitle() throws Exception {
		namco_f_7650_en_galaxian_v1_0_0.myCanvas mc = Game.title();
		assertEquals(97, mc.vals[21]);
		for (int i = 0; i < 3; i++) assertTrue(mc.wavflg[i] && mc.melody[i].length > 0);
		assertNotNull(mc.imgClip);
		assertNotNull(mc.img[3]);
		mc.vals[5] = 2;	// the loading screen again, to hold # on it
		try {
			List<String> loading = Game.screen();
			assertTrue(loading.containsAll(Arrays.asList("Loading", "(C)1979,2003", "NAMCO LTD.", "ALL RIGHTS RESERVED")));
			assertFalse(loading.contains("v1.00"));
			mc.keyPressed(Game.HASH);
			assertTrue(Game.screen().contains("v1.00"));
			mc.keyReleased(Game.HASH);
			assertFalse(Game.screen().contains("v1.00"));
		} finally {
			// vals[5] returns to 10, the value Game.title() waits for, so later tests still find
			// the title.
			mc.vals[5] = 10;
		}
	}

	@Test
	public void titleShowsSoundScoresAndBlinkingStart() throws Exception {
		Game.title();
		List<String> title = Game.screen();
		assertTrue(title.containsAll(Arrays.asList("[*]SOUND (ON)", "LAST SCORE 0", "HI SCORE 0", "Quit", "Help")));
		boolean shown = false, hidden = false;
		// Twenty paints must include at least one with the start prompt and one without it.
		for (int i = 0; i < 20; i++) {
			if (Game.screen().contains("Press [OK] to start")) shown = true;
			else hidden = true;
		}
		assertTrue(shown && hidden);
	}

	@Test
	public void starTogglesTheSound() throws Exception {
		namco_f_7650_en_galaxian_v1_0_0.myCanvas mc = Game.title();
		Game.press(Game.STAR);
		// Each STAR press flips vals[27] between 1 and 0; the second press turns sound back on for
		// later tests.
		assertEquals(0, mc.vals[27]);
		assertTrue(Game.screen().contains("[*]SOUND (OFF)"));
		Game.press(Game.STAR);
		assertEquals(1, mc.vals[27]);
	}

	@Test
	public void helpScrollsWithinItsTextAndGoesBack() throws Exception {
		namco_f_7650_en_galaxian_v1_0_0.myCanvas mc = Game.title();
		Game.press(Game.SOFT_RIGHT);
		assertEquals(5, mc.vals[5]);
		assertTrue(Game.screen().containsAll(Arrays.asList("How to play", "Back")));
		Game.press(Game.UP);	// already at the top
		Thread.sleep(100);
		assertEquals(0, mc.vals[58]);
		// helpMaxl + 3 DOWN presses go past the end. Each press waits for helpCursolFlag to clear,
		// so that no press is lost during a scroll.
		for (int i = 0; i < mc.helpMaxl + 3; i++) {
			Game.press(Game.DOWN);
			Game.waitFor(() -> mc.helpCursolFlag == 0, 1000);
		}
		// 220 / 15 is 14 in integer division, so with 40 help lines the top line stops at 26.
		assertEquals(mc.help_msg.length - 220 / 15, mc.vals[58]);
		assertTrue(Game.screen().contains(mc.help_msg[mc.help_msg.length - 2]));
		Game.press(Game.UP);
		Game.waitFor(() -> mc.helpCursolFlag == 0, 1000);
		// One UP from the end must give helpMaxl - 1; the right soft key then returns to the title
		// with vals[58] reset to 0.
		assertEquals(mc.helpMaxl - 1, mc.vals[58]);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(10, mc.vals[5]);
		assertEquals(0, mc.vals[58]);
	}

	@Test
	public void keyQueueKeepsOrderAndDropsWhenFull() throws Exception {
		namco_f_7650_en_galaxian_v1_0_0.myCanvas mc = Game.title();
		// The test queues a press as a positive code and a release as a negative one; each
		// keyProcess takes one entry, so k_left reads 1 and then 0.
		mc.keyEvent(2);
		mc.keyEvent(-2);
		mc.keyProcess();
		assertEquals(1, mc.k_left);
		mc.keyProcess();
		assertEquals(0, mc.k_left);
		// Sixteen alternating presses and releases fill the queue, and the seventeenth must be
		// dropped without overwriting, so the sixteen reads alternate 1 and 0 from the first.
		for (int i = 0; i < 16; i++) mc.keyEvent(i % 2 == 0 ? 1 : -1);
		mc.keyEvent(-1);	// one more than it holds
		for (int i = 0; i < 16; i++) {
			mc.keyProcess();
			assertEquals("the 17th was dropped", i % 2 == 0 ? 1 : 0, mc.k_right);
		}
	}

	@Test
	public void noSoundIsPlayedWhenTheSoundIsOff() throws Exception {
		namco_f_7650_en_galaxian_v1_0_0.myCanvas mc = Game.title();
		Game.press(Game.STAR);
		mc.audio = null;
		// With sound off and no player, sndreq(0) must leave ReqNo at priority.length and audio
		// still null; the last STAR turns sound back on.
		mc.nowSound = mc.priority.length;
		mc.sndreq(0);
		Thread.sleep(200);
		assertEquals(mc.priority.length, mc.ReqNo);	// asked for and passed over
		assertNull(mc.audio);
		Game.press(Game.STAR);
	}
}
