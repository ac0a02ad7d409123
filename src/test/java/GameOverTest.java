/*
 * Plays until the ship count runs out, then checks the last and hi scores three ways: on the
 * title, in the Galaxian record store, and in a second canvas built on the same midlet.
 */
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

public class GameOverTest {
	namco_f_7650_en_galaxian_v1_0_0.myCanvas mc;

	@Test
	public void lastShipLostWritesLastAndHigherHiScore() throws Exception {
		mc = Game.play();
		loseLastShip(1230);
		assertEquals(1230, mc.vals[59]);
		assertEquals(1230, mc.vals[32]);
		assertTrue(Game.screen().containsAll(Arrays.asList("LAST SCORE 1230", "HI SCORE 1230")));
		RecordStore rs = RecordStore.openRecordStore("Galaxian", false);
		assertEquals(1230, Game.call("b2int", rs.getRecord(2), 0));
		assertEquals(1230, Game.call("b2int", rs.getRecord(3), 0));
		rs.closeRecordStore();

		Game.play();
		loseLastShip(500);	// lower: the hi score stays
		// The second canvas must show the last score 500 while keeping the hi score 1230 from the
		// first game.
		namco_f_7650_en_galaxian_v1_0_0.myCanvas restarted = new namco_f_7650_en_galaxian_v1_0_0.myCanvas(mc.midlet);
		assertEquals(500, restarted.vals[59]);
		assertEquals(1230, restarted.vals[32]);
	}

	void loseLastShip(int score) throws Exception {
		Game.pause();
		mc.vals[2] = 0;
		mc.vals[3] = score;
		Game.shootShip();
		// vals[2] starts at 0, so the hit must take it to -1 before OK leads to game over.
		assertEquals(-1, mc.vals[2]);
		Game.press(Game.OK);
		Game.waitFor(() -> mc.vals[0] == 4, 30000);	// GAME OVER
		Game.title();
	}
}
