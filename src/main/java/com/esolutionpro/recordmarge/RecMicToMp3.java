package com.esolutionpro.recordmarge;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records mono 16-bit PCM from the microphone on a thread of its own and writes it to a file as
 * MP3 at 32 kbit/s, so that a millisecond of audio is 4 bytes of the file.
 */
public class RecMicToMp3 {

	/**
	 * Given in kbit/s. 32000 bits a second is 4000 bytes a second, or 4 bytes a millisecond.
	 */
	private static final int BIT_RATE = 32;

	private final String mFilePath;
	private final int mSampleRate;
	/**
	 * volatile, so the recording thread sees the false set by stop() without any further locking.
	 */
	private volatile boolean mIsRecording = false;
	private Thread mThread;

	public RecMicToMp3(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void start() {
		// A second start while recording is ignored, so the file only ever has one writer.
		if (mIsRecording) {
			return;
		}
		mIsRecording = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		});
		mThread.start();
	}

	/**
	 * Ends the recording and returns once the file is complete.
	 */
	public void stop() {
		mIsRecording = false;
		if (mThread != null) {
			try {
				// join waits for record() to write encodeFinish's tail and close the file.
				mThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mThread = null;
		}
	}

	private void record() {
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(minBufferSize, mSampleRate * 2));
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1,
				true, false), BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try (OutputStream out = new FileOutputStream(mFilePath)) {
			audioRecord.startRecording();
			while (mIsRecording) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				if (read > 0) {
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
				}
			}
			// encodeFinish flushes the frames the encoder still holds. Without it, the end of the
			// file is lost.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even when writing fails, so the microphone is always released.
			audioRecord.stop();
			audioRecord.release();
			encoder.close();
		}
	}
}
