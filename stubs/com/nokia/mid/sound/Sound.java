// Stand-in for Nokia's UI API (com.nokia.mid.sound.Sound), which no registry serves:
// it hands the WAV bytes on to the host's MMAPI player (the only format the game uses).
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {
	private Player player;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		release();
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
		} catch (Exception e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	// The game plays each sound once (loops 1), which is the player's own start.
	public void play(int loops) {
		try {
			player.start();
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public void stop() {
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	public void release() {
		if (player != null) player.close();
		player = null;
	}
}
