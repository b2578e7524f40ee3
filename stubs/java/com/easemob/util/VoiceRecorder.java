// Stands in for the Easemob IM 2.x client's VoiceRecorder: records the microphone with MediaRecorder into an AMR file.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
	private MediaRecorder recorder;
	private File file;
	private long start;

	/** Microphone levels are not reported to the handler. */
	public VoiceRecorder(Handler micLevelHandler) {
	}

	public String startRecording(String appKey, String toChatUsername, Context context) throws IOException {
		discardRecording();
		start = System.currentTimeMillis();
		file = new File(context.getFilesDir(), toChatUsername + start + ".amr");
		file.createNewFile();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		recorder.prepare();
		recorder.start();
		return file.getAbsolutePath();
	}

	/** Returns the length in seconds, 0 when nothing usable was recorded. */
	public int stopRecoding() {
		if (recorder == null)
			return 0;
		int seconds;
		try {
			recorder.stop();
			seconds = (int) ((System.currentTimeMillis() - start) / 1000);
		} catch (RuntimeException e) {
			seconds = 0;
		}
		recorder.release();
		recorder = null;
		return seconds;
	}

	public void discardRecording() {
		if (recorder != null) {
			stopRecoding();
			file.delete();
		}
	}

	public boolean isRecording() {
		return recorder != null;
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	public String getVoiceFileName(String toChatUsername) {
		return file == null ? null : file.getName();
	}
}
