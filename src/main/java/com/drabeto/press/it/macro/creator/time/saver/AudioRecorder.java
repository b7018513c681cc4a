package com.drabeto.press.it.macro.creator.time.saver;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records from the microphone into an uncompressed PCM WAV file. prepare() writes the header,
 * start() reads the input on its own thread until stop(), and stop() writes the real sizes into
 * the header.
 */
public class AudioRecorder {

	/**
	 * INITIALIZING: the input came up; READY: the file is open; RECORDING; STOPPED; ERROR: the
	 * input or the file failed.
	 */
	public enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	}

	/** How much audio one read takes, in milliseconds. */
	private static final int TIMER_INTERVAL = 120;

	private static final int HEADER_SIZE = 44;

	private AudioRecord audioRecorder;
	private volatile State state;
	private String filePath;
	private RandomAccessFile randomAccessWriter;
	private Thread recordingThread;

	private final short nChannels;
	private final short bSamples;
	private final int sampleRate;
	private int bufferSize;
	private int payloadSize;

	public AudioRecorder(boolean uncompressed, int audioSource, int sampleRate, int channelConfig,
			int audioFormat) {
		this.sampleRate = sampleRate;
		bSamples = (short) (audioFormat == AudioFormat.ENCODING_PCM_16BIT ? 16 : 8);
		nChannels = (short) (channelConfig == AudioFormat.CHANNEL_IN_STEREO
				|| channelConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO ? 2 : 1);
		try {
			bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat),
					sampleRate * TIMER_INTERVAL / 1000 * bSamples / 8 * nChannels);
			audioRecorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
			state = audioRecorder.getState() == AudioRecord.STATE_INITIALIZED ? State.INITIALIZING : State.ERROR;
		} catch (Exception e) {
			state = State.ERROR;
		}
	}

	public State getState() {
		return state;
	}

	public void setOutputFile(String path) {
		if (state == State.INITIALIZING) {
			filePath = path;
		}
	}

	/** Opens the file and writes a WAV header whose sizes stop() fills in. */
	public void prepare() {
		if (state != State.INITIALIZING || filePath == null) {
			state = State.ERROR;
			return;
		}
		try {
			randomAccessWriter = new RandomAccessFile(filePath, "rw");
			randomAccessWriter.setLength(0);
			randomAccessWriter.writeBytes("RIFF");
			randomAccessWriter.writeInt(0);
			randomAccessWriter.writeBytes("WAVE");
			randomAccessWriter.writeBytes("fmt ");
			randomAccessWriter.writeInt(Integer.reverseBytes(16));
			randomAccessWriter.writeShort(Short.reverseBytes((short) 1)); // PCM
			randomAccessWriter.writeShort(Short.reverseBytes(nChannels));
			randomAccessWriter.writeInt(Integer.reverseBytes(sampleRate));
			randomAccessWriter.writeInt(Integer.reverseBytes(sampleRate * bSamples * nChannels / 8));
			randomAccessWriter.writeShort(Short.reverseBytes((short) (nChannels * bSamples / 8)));
			randomAccessWriter.writeShort(Short.reverseBytes(bSamples));
			randomAccessWriter.writeBytes("data");
			randomAccessWriter.writeInt(0);
			payloadSize = 0;
			state = State.READY;
		} catch (IOException e) {
			state = State.ERROR;
		}
	}

	public void start() {
		if (state != State.READY) {
			state = State.ERROR;
			return;
		}
		audioRecorder.startRecording();
		state = State.RECORDING;
		recordingThread = new Thread("AudioRecorder") {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (state == AudioRecorder.State.RECORDING) {
					int read = audioRecorder.read(buffer, 0, buffer.length);
					if (read > 0 && state == AudioRecorder.State.RECORDING) {
						try {
							randomAccessWriter.write(buffer, 0, read);
							payloadSize += read;
						} catch (IOException e) {
							state = AudioRecorder.State.ERROR;
						}
					}
				}
			}
		};
		recordingThread.start();
	}

	/** Ends the recording and writes the RIFF and data sizes into the header. */
	public void stop() {
		if (state != State.RECORDING) {
			state = State.ERROR;
			return;
		}
		state = State.STOPPED;
		audioRecorder.stop();
		try {
			recordingThread.join();
			randomAccessWriter.seek(4);
			randomAccessWriter.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + payloadSize));
			randomAccessWriter.seek(40);
			randomAccessWriter.writeInt(Integer.reverseBytes(payloadSize));
			randomAccessWriter.close();
		} catch (Exception e) {
			state = State.ERROR;
		}
	}

	public void release() {
		if (state == State.RECORDING) {
			stop();
		} else if (state == State.READY) {
			try {
				randomAccessWriter.close();
			} catch (IOException e) {
			}
		}
		if (audioRecorder != null) {
			audioRecorder.release();
		}
	}
}
