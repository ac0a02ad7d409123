import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertTrue;

// Runs the MIDlet in MicroEmulator's headless mode, once a JVM (Surefire forks one a test class).
class Game {
	/**
	 * The soft and arrow keys use negative codes; STAR and HASH are the character codes of '*' and
	 * '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42, HASH = 35;
	static namco_f_7650_en_galaxian_v1_0_0.myCanvas mc;

	static namco_f_7650_en_galaxian_v1_0_0.myCanvas title() throws Exception {
		// Only the first call starts the emulator, so all tests in one JVM share one game and find
		// it as earlier tests left it.
		if (mc == null) {
			// Started on its own thread so the test goes on while the emulator runs.
			new Thread(() -> org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "namco_f_7650_en_galaxian_v1_0_0"})).start();
			waitFor(() -> namco_f_7650_en_galaxian_v1_0_0.mc != null, 10000);
			mc = namco_f_7650_en_galaxian_v1_0_0.mc;
		}
		// Called again, this waits for the title to come back, as after a game over.
		waitFor(() -> mc.vals[0] == 2 && mc.vals[5] == 10, 60000);
		return mc;
	}

	/**
	 * The key is released at once, so nothing stays held for the next frame.
	 */
	static void press(int key) {
		mc.keyPressed(key);
		mc.keyReleased(key);
	}

	static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			// The condition is checked before the clock, so one that already holds passes even
			// with no time left.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	// Play with the ship flying: a game starts from the title where none runs.
	static namco_f_7650_en_galaxian_v1_0_0.myCanvas play() throws Exception {
		if (mc == null) title();
		// vals[33] is set while paused, and OK resumes.
		if (mc.vals[33] != 0) press(OK);
		waitFor(() -> mc.vals[0] == 2 || mc.vals[0] == 6 && mc.vals[51] == 1, 60000);
		if (mc.vals[0] == 2) {
			// OK is ignored on the title until startGame turns true.
			waitFor(() -> mc.startGame, 2000);
			press(OK);
			waitFor(() -> mc.vals[0] == 6 && mc.vals[51] == 1, 20000);
		}
		return mc;
	}

	// Pauses play with the right soft key, so that the game loop leaves its state alone.
	static void pause() throws Exception {
		press(SOFT_RIGHT);
		// Gives the loop time to take the key before the test changes state.
		Thread.sleep(100);
	}

	// An enemy shot meets the ship in the next job(), with play paused.
	static void shootShip() throws Exception {
		// Only this one shot is live, so no other shot can hit first.
		Arrays.fill(mc.tama, 0);
		mc.tama[0] = 1;
		// Shot coordinates carry a +160 offset on the ship's position; a ship at x 100 puts the
		// shot at 260.
		mc.tama[1] = mc.vals[49] + 160;
		mc.tama[2] = mc.vals[50] + 6 + 160 - 60;
		call("job");
	}

	static Object call(String name, Object... args) throws Exception {
		// The first declared method of that name is called, private or not, whatever its parameter
		// types.
		for (Method m : mc.getClass().getDeclaredMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				// An exception thrown by the method arrives wrapped in InvocationTargetException.
				return m.invoke(mc, args);
			}
		throw new NoSuchMethodException(name);
	}

	// The texts that one paint draws.
	static List<String> screen() {
		List<String> texts = new ArrayList<>();
		// Only drawn text is recorded; other drawing does nothing.
		mc.paint(new Graphics() {
			public void drawString(String s, int x, int y, int a) { texts.add(s); }
			public void drawChars(char[] c, int o, int n, int x, int y, int a) { texts.add(new String(c, o, n)); }
			public void setFont(Font f) {}
			public void setColor(int c) {}
			public void setClip(int x, int y, int w, int h) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void drawRect(int x, int y, int w, int h) {}
			public void drawLine(int x, int y, int x2, int y2) {}
			public void drawImage(Image i, int x, int y, int a) {}
		});
		return texts;
	}
}
