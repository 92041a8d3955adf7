/*
 * Wraps one MediaPlayer at a time. playResource or playUri first releases any current player, then
 * creates a new one for the given sound and registers this object for its completion and error
 * events; prepareAndPlay then starts it. Completion or an error releases the player, and
 * completion also notifies the callback if one is set.
 */
package com.cydalin.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/** 
 * 对MediaPlayer的封装
 */
public class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public SoundPlayer(Context context) {
		this.context = context;
	}

	public void playResource(int resId) {
		release();

		if (this.resId != resId) {
			player = MediaPlayer.create(context, resId);

			if (player != null) {
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
				this.resId = resId;
			}
		}
	}

	public void playUri(String uri) {
		release();

		if (this.uri == null || !this.uri.equals(uri)) {
			Uri u = Uri.parse(uri);
			player = MediaPlayer.create(context, u);

			if (player != null) {
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
				this.uri = uri;
			}
		}
	}

	public void release() {
		// Clearing resId and uri resets the record of what was loaded, even when no player exists.
		resId = 0;
		uri = null;

		if (player != null) {
			player.release();
			player = null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// OnCompletionListener
	//
	// ////////////////////////////////////////////////////////////////////////
	public void onCompletion(MediaPlayer mp) {
		release();

		if (listener != null) {
			listener.onPlaybackFinished();
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// OnErrorListener
	//
	// ////////////////////////////////////////////////////////////////////////
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		return false;
	}

	public void prepareAndPlay() {
		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.stop();
				}
				player.prepare();
			} catch (Exception ex) {
			}
			try {
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				// Sound starts only in normal ringer mode, so silent or vibrate mode keeps it
				// quiet; exceptions here and from prepare are ignored.
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					player.start();
				}
			} catch (Exception ex) {
			}
		}
	}

	protected Context context = null;
	protected MediaPlayer player = null;
	protected int resId = 0;
	protected String uri;

	private PlaybackCallback listener;
}
