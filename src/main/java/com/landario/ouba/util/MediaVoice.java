/*
 * Shared player for short sounds: each playRing call creates its own MediaPlayer from a raw
 * resource, starts it and releases it on completion.
 */
package com.landario.ouba.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放提示音
 */
public class MediaVoice {

	private static final String TAG = "MediaVoice";
	private static MediaVoice instance;

	public static synchronized MediaVoice getInstance() {
		if (instance == null)
			instance = new MediaVoice();
		return instance;
	}

	public void playRing(Context context, int rawId) {
		try {
			MediaPlayer player = MediaPlayer.create(context, rawId);
			// create returns null when the resource cannot be prepared, and nothing plays then.
			// Other errors are logged, not thrown.
			if (player == null)
				return;
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}
}
