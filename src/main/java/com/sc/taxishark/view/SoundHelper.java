/*
 * Alerts the user according to the ringer mode: nothing when silent, a 1500 ms vibration in
 * vibrate mode, and in normal mode the vibration plus the raw whistle sound. One MediaPlayer is
 * kept in a static field, created on first use by prepareMediaPlayer and reused by later calls.
 */
package com.sc.taxishark.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.sc.taxishark.R;

public class SoundHelper {
	private static MediaPlayer mPlayer = null;
	private static boolean isPlaying = false;
	
	public static void setSoundTip(Context context) {
		// The flag is cleared again before the method returns, so it guards only this call and not
		// the length of the sound.
		if (!isPlaying) {
			isPlaying = true;
			AudioManager volMgr = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			switch (volMgr.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				VibrateHelper.Vibrate(context, 1500);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				VibrateHelper.Vibrate(context, 1500);
				prepareMediaPlayer(context);
				try {
					// A sound still playing from an earlier call is left running instead of being
					// restarted.
					if (!mPlayer.isPlaying())
						mPlayer.start();
				} catch (IllegalStateException e) {
					// The broken player is released and replaced, but the new one is not started,
					// so this alert stays silent.
					e.printStackTrace();
					if (mPlayer != null) {
						mPlayer.release();
					}
					mPlayer = null;
					prepareMediaPlayer(context);
				}
				break;
			}
			isPlaying = false;
		}
	}
	

	private static void prepareMediaPlayer(Context context) {
		if (mPlayer == null) {

			// MediaPlayer.create returns a player that is already prepared, so setSoundTip can
			// call start directly.
			mPlayer = MediaPlayer.create(context, R.raw.taxi_whistle);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setLooping(false);
		}

	}
}
