package com.melbevex.gx.ipioffice.qrcode.support;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Beeps when the scanner has read a code, unless the phone is set to silent or vibrate.
 */
public final class BeepManager {

	private static final int BEEP_VOLUME = 80;
	private static final int BEEP_DURATION_MS = 150;

	private final Activity activity;
	private ToneGenerator toneGenerator;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	public synchronized void prepare() {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			if (toneGenerator != null) {
				toneGenerator.release();
			}
			toneGenerator = null;
		} else if (toneGenerator == null) {
			// The volume keys set the beep's loudness while the scanner is in front.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
		}
	}

	public synchronized void close() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	public synchronized void playBeep() {
		if (toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
		}
	}
}
