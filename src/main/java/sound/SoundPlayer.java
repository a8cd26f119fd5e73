/*
 * Wraps one media Player loaded from a classpath resource. Loading picks a MIME type from the file
 * extension, then realizes and prefetches the player so it can start quickly. Play, stop and
 * loop-count calls check the player's state first. Close releases the player and clears it, so the
 * other calls do nothing until load runs again. Errors are printed rather than thrown, and stop
 * ignores them.
 */
package sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {

	private Player player;

	public final void load(String fileName) {
		try {
			InputStream is = getClass().getResourceAsStream(fileName);
			// Stays null when the name matches none of the listed extensions.
			String type = null;
			if ((fileName.indexOf(".mid") != -1)
					|| (fileName.indexOf(".MID") != -1)) {
				type = "audio/midi";
			} else if ((fileName.indexOf(".wav") != -1)
					|| (fileName.indexOf(".WAV") != -1)) {
				type = "audio/x-wav";
			} else if ((fileName.indexOf(".mp3") != -1)
					|| (fileName.indexOf(".MP3") != -1)) {
				type = "audio/mpeg";
			}
			player = Manager.createPlayer(is, type);
			player.realize();
			player.prefetch();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setLoopCount(int i) {
		// Player rejects a loop-count change while started, so it is applied only when stopped or
		// not yet started.
		if ((player != null)
				&& (player.getState() != Player.CLOSED && player.getState() != Player.STARTED)) {
			player.setLoopCount(i);
		}
	}

	public final void play() {
		try {

			if (player != null && player.getState() != Player.STARTED) {
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isPlaying() {
		return (player != null && player.getState() == Player.STARTED);
	}

	public final void stop() {
		try {

			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}

	public final void close() {
		try {
			if (player != null) {
				if (player.getState() == Player.STARTED) {
					player.stop();
				}
				// Deallocate and close free the player's resources, and clearing the reference
				// makes later calls do nothing.
				player.deallocate();
				player.close();
				player = null;
			}
		} catch (Exception e) {
			System.out.println("sound close Exception!");
			e.printStackTrace();
		}
	}
}
