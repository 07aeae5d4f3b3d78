package com.fenrerio.utility;

import android.media.MediaPlayer;

/**
 * The app's one shared MediaPlayer. Each call hands it back reset to the idle state, which also
 * stops whatever was playing through it, so the caller can set a new data source at once.
 */
public class MediaPlayerUtility {

	private static MediaPlayer mediaPlayer;

	public static MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			// The same instance is handed to every caller, so reset also clears the previous
			// user's source and state.
			mediaPlayer.reset();
		}
		return mediaPlayer;
	}
}
