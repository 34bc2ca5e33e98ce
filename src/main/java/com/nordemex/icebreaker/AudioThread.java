package com.nordemex.icebreaker;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

// Plays the sound that the native engine mixes, until the activity interrupts it when destroyed.
public class AudioThread extends Thread {
	private static final int RATE = 44100;

	private final LinkedBlockingQueue<byte[]> mBlocks = new LinkedBlockingQueue<byte[]>();
	private AudioTrack mTrack;
	private boolean mPaused;

	@Override
	public void run() {
		int bufferSize = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
		synchronized (this) {
			mTrack = track;
			if (!mPaused)
				track.play();
		}
		try {
			while (true) {
				byte[] block = mBlocks.take();
				synchronized (this) {
					while (mPaused)
						wait();
				}
				track.write(block, 0, block.length);
			}
		} catch (InterruptedException e) {
			Log.e("karisma_java", "AudioThread interrupted");
		}
		synchronized (this) {
			mTrack = null;
		}
		track.release();
	}

	// The native engine calls this from its own thread with each block of 16-bit little-endian
	// stereo PCM that it has mixed; the block is queued and written by run().
	public void WriteSound(byte[] samples) {
		mBlocks.add(samples);
	}

	public synchronized void PauseSound() {
		mPaused = true;
		if (mTrack != null)
			mTrack.pause();
	}

	public synchronized void ResumeSound() {
		mPaused = false;
		if (mTrack != null)
			mTrack.play();
		notifyAll();
	}
}
