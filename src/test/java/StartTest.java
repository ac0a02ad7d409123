/*
 * Resets titleTimerS so that OK is ignored until startGame turns true. OK then starts round 1 at
 * score 0 and plays the start sound. The test waits for vals[0] to reach 8 and checks that the
 * ROUND 1 banner shows, the first three aliens are live and two ships are left.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {
	@Test
	public void okStartsRoundOneOnceTheTitleHasShownForASecond() throws Exception {
		namco_f_7650_en_galaxian_v1_0_0.myCanvas mc = Game.title();
		mc.titleTimerS = System.currentTimeMillis();	// the title has just shown
		mc.startGame = false;
		Game.press(Game.OK);
		Thread.sleep(100);
		assertEquals("too early: still the title", 2, mc.vals[0]);
		Game.waitFor(() -> mc.startGame, 2000);
		Game.press(Game.OK);
		assertEquals(3, mc.vals[0]);
		assertEquals(1, mc.vals[1]);
		assertEquals(0, mc.vals[3]);
		Game.waitFor(() -> mc.nowSound == 0, 1000);	// the start sound plays
		assertNotNull(mc.audio);
		Game.waitFor(() -> mc.vals[0] == 8, 10000);
		assertTrue(Game.screen().contains("ROUND 1"));
		for (int lu = 0; lu < 3; lu++) assertNotEquals(0, mc.alnstate[lu]);
		assertEquals("one of three ships flies", 2, mc.vals[2]);
	}

}
