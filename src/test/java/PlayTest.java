/*
 * Tests single rules of play. Most tests pause first so that the game loop leaves the fields
 * alone. Then they set up aliens, shots or the beam by hand and run one job() or calc_score
 * through reflection. The move and pause tests are the exception: they let the loop run and watch
 * fields change over time.
 */
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

public class PlayTest {
	namco_f_7650_en_galaxian_v1_0_0.myCanvas mc;

	@Test
	public void shipMovesAndFiresOneBeamAtATime() throws Exception {
		mc = Game.play();
		int x = mc.vals[49];
		mc.keyPressed(Game.RIGHT);
		Thread.sleep(300);
		mc.keyReleased(Game.RIGHT);
		assertTrue(mc.vals[49] > x);
		x = mc.vals[49];
		mc.keyPressed('4');
		Thread.sleep(300);
		mc.keyReleased('4');
		assertTrue(mc.vals[49] < x);
		Game.press('0');
		Game.waitFor(() -> mc.vals[56] == 1, 1000);
		// Because the beam is still flying, this press must leave kFire[0] at 0.
		Game.press(Game.OK);	// the beam is still flying
		assertEquals(0, mc.kFire[0]);
		Game.waitFor(() -> mc.vals[56] == 0, 2000);
	}

	@Test
	public void pauseStopsPlayUntilOk() throws Exception {
		mc = Game.play();
		Game.pause();
		assertEquals(1, mc.vals[33]);
		assertTrue(Game.screen().containsAll(Arrays.asList("PAUSE", "Play")));
		// The alien rows and vals[22] are read while play is paused and must not change over 200
		// ms; after OK, vals[22] must change within a second.
		int[] aliens = mc.alny.clone();
		final int formation = mc.vals[22];
		Thread.sleep(200);
		assertArrayEquals(aliens, mc.alny);
		assertEquals(formation, mc.vals[22]);
		Game.press(Game.OK);
		assertEquals(0, mc.vals[33]);
		Game.waitFor(() -> mc.vals[22] != formation, 1000);
		// The midlet's pauseApp must also set vals[33] to 1, just as the soft key did.
		mc.midlet.pauseApp();
		assertEquals(1, mc.vals[33]);
	}

	@Test
	public void hitAlienScoresByKindAndAttack() throws Exception {
		mc = Game.play();
		Game.pause();
		mc.vals[44] = 0;
		assertEquals(30, score(0, 0, 2));	// green in formation
		assertEquals(100, score(0, 2, 5));	// red, attacking: doubled
		mc.alngoeicnt[0] = 0;
		assertEquals(150, score(0, 3, 5));	// boss alone
		mc.alngoeicnt[0] = 1;
		assertEquals(200, score(0, 3, 5));	// boss with one escort
		mc.alngoeicnt[0] = 2;
		mc.alngoeihit[0] = 1;
		assertEquals(300, score(0, 3, 5));	// one escort left
		mc.alngoeihit[0] = 0;
		// Escorts 1 and 2 are scored as attacking reds with alnmyboss set to 0, so boss 0 then
		// scores 800.
		for (int lu = 1; lu < 3; lu++) {	// both escorts down first
			mc.alngoei[lu] = 1;
			mc.alnmyboss[lu] = 0;
			score(lu, 2, 5);
		}
		assertEquals(800, score(0, 3, 5));
	}

	/**
	 * Gives alien lu a kind and state and returns the private calc_score result. Callers use kind
	 * 0 green, 2 red, 3 boss, and state 2 in formation, 5 attacking.
	 */
	int score(int lu, int type, int state) throws Exception {
		mc.alntype[lu] = type;
		mc.alnstate[lu] = state;
		return (Integer) Game.call("calc_score", lu);
	}

	@Test
	public void extraShipAt2000AndEachMultipleOf5000() throws Exception {
		mc = Game.play();
		Game.pause();
		int ships = mc.vals[2];
		// 1990 + 30 = 2020 passes 2000, which gives one ship. 2100 + 30 = 2130 passes nothing.
		// 9990 + 30 = 10020 passes 10000, a multiple of 5000, which gives a second ship.
		assertEquals(2020, shootFormationAlien(1990));
		assertEquals(ships + 1, mc.vals[2]);
		assertEquals(2130, shootFormationAlien(2100));
		assertEquals(ships + 1, mc.vals[2]);
		assertEquals(10020, shootFormationAlien(9990));
		assertEquals(ships + 2, mc.vals[2]);
	}

	// A green alien in formation meets the beam in the next job().
	int shootFormationAlien(int score) throws Exception {
		mc.vals[3] = score;
		clearScreen();
		mc.alnstate[0] = 2;
		mc.alntype[0] = 0;
		mc.alntimer[0] = 100;
		mc.alnx[0] = 800;
		mc.alny[0] = 320;
		// The beam is placed 160 right of the alien and 160 + 120 below it, where the next job()
		// counts a hit; vals[56] = 1 marks the beam as flying.
		mc.vals[54] = 800 + 160;
		mc.vals[55] = 320 + 160 + 120;
		mc.vals[56] = 1;
		Game.call("job");
		return mc.vals[3];
	}

	/**
	 * Empties aliens, enemy shots, conv, vals[41] and the beam, so job() meets only what the test
	 * sets up next.
	 */
	void clearScreen() {
		Arrays.fill(mc.alnstate, 0);
		Arrays.fill(mc.tama, 0);
		Arrays.fill(mc.conv, 0);
		mc.vals[41] = 0;
		mc.vals[56] = 0;
	}

	@Test
	public void enemyShotCostsAShipAndAsksForTheMissSound() throws Exception {
		mc = Game.play();
		Game.pause();
		clearScreen();
		int ships = mc.vals[2];
		// priority.length is past every sound index, so the wait below passes only once nowSound
		// becomes 1.
		mc.nowSound = mc.priority.length;
		Game.shootShip();
		assertEquals(ships - 1, mc.vals[2]);
		// vals[51] changes from 1, the value play() waits for, to 2.
		assertEquals(2, mc.vals[51]);
		Game.waitFor(() -> mc.nowSound == 1, 3000);	// after the sound before it has stopped
	}

	@Test
	public void alienDivingToTheShipsHeightKeepsPlaying() throws Exception {
		mc = Game.play();
		Game.pause();
		clearScreen();
		mc.alnstate[0] = 5;
		mc.alnconv[0] = 0;
		mc.conv[0] = 1;
		mc.alnc[0] = 20;
		mc.alnSIN[0] = 0;
		mc.alnCOS[0] = 0;
		mc.alngoei[0] = 0;
		// The alien starts 32 short of ship_y << 4, and one job() must bring it to exactly that
		// value.
		mc.alny[0] = (mc.ship_y << 4) - 32;
		Game.call("job");
		assertEquals(mc.ship_y << 4, mc.alny[0]);
	}

	@Test
	public void clearedRoundNineStartsBonusRoundTen() throws Exception {
		mc = Game.play();
		Game.pause();
		mc.vals[1] = 9;
		Thread.sleep(100);
		clearScreen();
		// Copying vals[39] into vals[30] on an emptied screen and then pressing OK must lead to
		// round 10 with vals[44] at 1 and vals[45] at 3.
		mc.vals[30] = mc.vals[39];
		Game.press(Game.OK);
		Game.waitFor(() -> mc.vals[1] == 10 && mc.vals[0] == 6, 5000);
		assertEquals(1, mc.vals[44]);
		assertEquals(3, mc.vals[45]);
	}
}
