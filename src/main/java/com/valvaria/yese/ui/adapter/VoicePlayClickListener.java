/*
 * Each bubble gets its own listener, but the static isPlaying and currentPlayListener make
 * playback global. A tap stops whatever is playing; a second tap on the playing file only stops
 * it, while a tap on another file then starts that one. Completion and an explicit stop both run
 * stopPlayVoice, which resets the shared state and the progress view.
 */
package com.valvaria.yese.ui.adapter;

import android.media.MediaPlayer;
import android.view.View;

import com.valvaria.yese.ui.view.VoiceProgressLeft;
import com.valvaria.yese.ui.view.VoiceProgressRight;

/**
 * Plays a voice bubble's file (or its URL when it was received and not stored), one at a time,
 * driving the bubble's progress bar.
 */
public class VoicePlayClickListener implements View.OnClickListener {

	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener;
	private String path;
	private int length;
	private View progress;
	private MessageAdapter.voiceListener listener;
	private MediaPlayer player;

	public VoicePlayClickListener(String path, int length, View progress, MessageAdapter.voiceListener listener) {
		this.path = path;
		this.length = length;
		this.progress = progress;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// Compared before stopping, because stopPlayVoice clears currentPlayListener.
			boolean same = currentPlayListener.path.equals(path);
			currentPlayListener.stopPlayVoice();
			if (same)
				return;
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (Exception e) {
			player.release();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayVoice();
			}
		});
		// Both statics are set together, so while isPlaying is true, currentPlayListener is not
		// null.
		currentPlayListener = this;
		isPlaying = true;
		player.start();
		if (progress instanceof VoiceProgressLeft)
			((VoiceProgressLeft) progress).satrtVoicePro(length);
		else
			((VoiceProgressRight) progress).satrtVoicePro(length);
	}

	public void stopPlayVoice() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		if (progress instanceof VoiceProgressLeft)
			((VoiceProgressLeft) progress).stopVoicePro();
		else
			((VoiceProgressRight) progress).stopVoicePro();
		isPlaying = false;
		currentPlayListener = null;
		if (listener != null)
			listener.finishPro();
	}
}
