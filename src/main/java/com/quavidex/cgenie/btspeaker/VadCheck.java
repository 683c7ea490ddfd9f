/*
 * Buffers 16-bit little-endian PCM in a fixed array and, on its own polling thread, reports a
 * loudness level and detects the end of speech. addVoicePCMData appends each chunk after the last
 * one. startVADEx then polls about every 10 ms. On each poll it passes rmsDb the level of the
 * newest 640 bytes and checks whether energy over the newest 32000 bytes has stayed under half its
 * peak long enough; when it has, the loop stops and calls onVadStop. init rewinds the buffer, and
 * stopVad ends the loop after its current pass.
 */
package com.quavidex.cgenie.btspeaker;

public class VadCheck {
	
	private static final String TAG =VadCheck.class.getSimpleName();
	private int mRecordedLength = 0;
	private final static int SEND_SIZE = 640;
	private static final int RMS_COUNT_MAX = 150;
	private final byte[] mRecording = new byte[1120000];
	private volatile boolean mStartRecording = false;
	double highestRMS = 0;
	int rmsCount = 0;

	public void init() {
		mRecordedLength = 0;
		mStartRecording = false;
	}

	public void addVoicePCMData(byte[] data) {
		int dataLength = data.length;

		// A chunk that would run past the 1120000-byte end is dropped whole, so the recording
		// stops growing once the buffer is full.
		if (mRecording.length >= mRecordedLength + dataLength) {
			System.arraycopy(data, 0, mRecording, mRecordedLength, dataLength);
			mRecordedLength += dataLength;
		}
	}
	
	public interface  VadListener {
		public void onVadStop();
		public void rmsDb(float db);
	}
	
	public void startVADEx(final VadListener vadListener){
		mStartRecording = true;
		new Thread() {
			public void run() {
				BtLog.LogE(TAG, "startVAD");
				highestRMS = 0;
				while (mStartRecording) {

					synchronized (VadCheck.this) {
						boolean isPaused = isPausing();
						vadListener.rmsDb(getRmsdb());
						if (isPaused) {
							BtLog.LogE(TAG, "paused");
							stopVad();
							vadListener.onVadStop();
							break;
						}
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				BtLog.LogE(TAG, " endVAD");
			};
		}.start();
		
	}

	public void stopVad() {
		BtLog.LogE(TAG," stopVad");
		mStartRecording = false;
	}

	private boolean isPausing() {

		double newRMS = getRms(mRecordedLength,32000);

		if (newRMS > highestRMS) {

			highestRMS = newRMS;
			rmsCount = 0;
			return false;
		} else if (newRMS < (highestRMS * 0.5)) {

			// Each quiet poll raises the count while it is under 150, so the pause is reported on
			// the 151st consecutive quiet poll; any louder poll resets the count.
			if (rmsCount < RMS_COUNT_MAX) {

				rmsCount++;
				return false;
			} else {

				rmsCount = 0;

				return true;
			}

		} else {

			rmsCount = 0;
			return false;
		}
	}

	private double getRms(int length,int rangeCount) {
		int offset = length - rangeCount;
		offset = offset < 0 ? 0 : offset;
		if (offset % 2 != 0) {
			offset++;
		}

		double sum = 0;
		for (int i = offset; i < length; ) {
			short n = getShort(mRecording[i], mRecording[i + 1]);
			sum += ((long) n) * n;
			i += 2;
		}

		return sum;
	}
	
	
	private float getRmsdb() {
		float rmsdb = 0;
		double rms = getRms(mRecordedLength, SEND_SIZE);
		int sampleCount = SEND_SIZE / 2;
		// The sum of squares divided by 320 samples gives the mean square, and its square root is
		// the RMS amplitude; an amplitude of 1000 yields 10 × log10(1000) = 30, and amplitudes of
		// 1 or less yield 0.
		double mean = (rms / sampleCount);
		double amplitude = Math.sqrt(mean);
		if (amplitude > 1)
			rmsdb = (float) (10 * Math.log10(amplitude));
		else
			rmsdb = 0;
		return rmsdb;
	}

	// little-endian 16-bit sample: low byte first
	private static short getShort(byte argB1, byte argB2) {
		// Masking the low byte stops its sign from spreading into the high bits; the bytes 0x34
		// then 0x12 give 0x1234.
		return (short) ((argB1 & 0xff) | (argB2 << 8));
	}
}
