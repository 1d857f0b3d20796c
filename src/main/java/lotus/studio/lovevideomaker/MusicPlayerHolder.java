/*
 * A lazily made singleton whose public mediaPlayer field the screens set and clear directly.
 */
package lotus.studio.lovevideomaker;

import android.media.MediaPlayer;

/**
 * Holds the one player that the screens share; null until a track is first played.
 */
public class MusicPlayerHolder {
	private static MusicPlayerHolder instance;
	public MediaPlayer mediaPlayer;

	/**
	 * synchronized so that two threads cannot each make an instance.
	 */
	public static synchronized MusicPlayerHolder getInstance() {
		if (instance == null) {
			instance = new MusicPlayerHolder();
		}
		return instance;
	}
}
