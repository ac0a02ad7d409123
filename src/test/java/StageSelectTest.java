/*
 * A digit key on the title picks a round, shown as ROUND followed by the digit and 1; pressing it
 * again cancels the choice. Starting round 31 must give a score of 15000 and four ships.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class StageSelectTest {
	@Test
	public void threeStartsAtRound31WithBonusAndAnotherShip() throws Exception {
		namco_f_7650_en_galaxian_v1_0_0.myCanvas mc = Game.title();
		Game.press('1');
		assertTrue(Game.screen().contains("ROUND11"));
		Game.press('1');	// pressed again it is off
		assertFalse(Game.screen().contains("ROUND11"));
		Game.press('3');
		assertTrue(Game.screen().contains("ROUND31"));
		Game.waitFor(() -> mc.startGame, 2000);
		Game.press(Game.OK);
		assertEquals(31, mc.vals[1]);
		assertEquals(15000, mc.vals[3]);
		assertEquals(4, mc.vals[2]);
	}
}
