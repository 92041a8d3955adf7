/*
 * Single-method callback that SoundPlayer calls after its player completes.
 */
package com.cydalin.util;

/** 
 * 播放完成后的回调
 */
public interface PlaybackCallback {
	void onPlaybackFinished();
}
