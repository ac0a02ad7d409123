/*
 * Sets vals[42] to a round that does not exist during play, then checks that the caught
 * exception's text is all the screen paints.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class ErrorScreenTest {
	@Test
	public void exceptionInTheLoopIsShownAsText() throws Exception {
		namco_f_7650_en_galaxian_v1_0_0.myCanvas mc = Game.play();
		mc.vals[42] = 99;	// no such round
		Game.waitFor(() -> mc.vals[5] == 1, 1000);
		assertTrue(mc.mes.startsWith("java.lang.ArrayIndexOutOfBoundsException"));
		assertEquals(mc.mes, String.join("", Game.screen()));
	}
}
