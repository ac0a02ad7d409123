import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class QuitTest {
	@Test
	public void leftSoftKeyEndsTheMidlet() throws Exception {
		namco_f_7650_en_galaxian_v1_0_0.myCanvas mc = Game.title();
		Game.press(Game.SOFT_LEFT);
		Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() == null, 2000);
		Thread.sleep(100);
		int paints = mc.vals[37];
		Thread.sleep(200);
		assertEquals("the loop has ended", paints, mc.vals[37]);
	}
}
