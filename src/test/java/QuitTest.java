/*
 * Presses the left soft key on the title, then checks that the paint count in vals[37] stops
 * changing and that the midlet's private alive flag is false.
 */
import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.*;

public class QuitTest {
	@Test
	public void leftSoftKeyEndsTheMidlet() throws Exception {
		namco_f_7650_en_galaxian_v1_0_0.myCanvas mc = Game.title();
		Game.press(Game.SOFT_LEFT);
		Thread.sleep(500);
		int paints = mc.vals[37];
		Thread.sleep(300);
		assertEquals("the game loop has ended", paints, mc.vals[37]);
		Field alive = mc.midlet.getClass().getDeclaredField("alive");
		alive.setAccessible(true);
		assertFalse("destroyApp was called", alive.getBoolean(mc.midlet));
	}
}
