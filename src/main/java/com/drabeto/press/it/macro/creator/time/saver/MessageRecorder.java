/*
 * Records microphone audio into a timestamped .wav file on a background thread. recordMessage sets
 * the recording flag and starts the thread. run prepares the folder and file, picks a sample rate
 * and starts the shared static recorder. It then sets startedRecording and polls every 500 ms
 * until stopRecordingMessage clears recording and stops and releases the recorder. Any exception
 * in run is logged and ends the thread with startedRecording still false, so callers can poll that
 * flag to learn whether capture began. Because the class is a Thread, each instance can be started
 * only once.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.format.Time;

import java.io.File;

public class MessageRecorder extends Thread
{

	/**
	 * Tried from the highest rate to the lowest until the recorder reaches INITIALIZING.
	 */
	private static final int[] mSampleRates = new int[] { 44100, 22050, 11025,
			8000 };

	/**
	 * Static, so stopRecordingMessage on any instance stops whichever recorder was created last.
	 */
	static AudioRecorder recorder = null;

	int minBufferSize = AudioRecord.getMinBufferSize(8000,
			AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT);

	public volatile boolean recording = false;

	public String filenameRecordingTo = null;

	public volatile boolean startedRecording = false;

	public void run()
	{
		try
		{
			File file = new File(Constants.RECORDINGS_FOLDER);

			if (!file.isDirectory())
			{
				file.mkdir();
			}

			Time today = new Time();
			today.set(System.currentTimeMillis());

			// Month-day-year, then hours-minutes-seconds; two recordings started within the same
			// second get the same file name.
			String timeStringForFileName = today.format(Constants.FILE_TIME_FORMAT);

			File fileAudioToSave = new File(file + "/audio_"
					+ timeStringForFileName + ".wav");
			fileAudioToSave.createNewFile();

			filenameRecordingTo = fileAudioToSave.getAbsolutePath();

			// Try the sample rates in turn until the recorder initializes
			int rateIndex = 0;
			// Each pass releases the previous recorder before creating a new one, and the single &
			// makes ++rateIndex run on every pass. For example, if 44100 fails and 22050
			// initializes, the loop stops at index 1. After 8000 (index 3) it stops whatever the
			// state.
			do
			{
				if (recorder != null)
				{
					recorder.release();
				}

				recorder = new AudioRecorder(true,
						MediaRecorder.AudioSource.MIC, mSampleRates[rateIndex],
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

			} while ((++rateIndex < mSampleRates.length & !(recorder.getState() == AudioRecorder.State.INITIALIZING)));

			recorder.setOutputFile(fileAudioToSave.getAbsolutePath());
			recorder.prepare();
			recorder.start();

			startedRecording = true;

			while (recording)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (Exception e)
				{
				}
			}

		}
		catch (Exception e)
		{

			android.util.Log.e(MessageRecorder.class.getName(), "Couldn't record message!!!");

		}
	}

	public void stopRecordingMessage()
	{
		recording = false;
		startedRecording = false;
		try
		{
			if (recorder != null)
			{
				recorder.stop();
				recorder.release();
			}
		}
		catch (Exception ee)
		{
			android.util.Log.e(MessageRecorder.class.getName(),
					"Couldn't stop recording message!");
		}
	}

	public void recordMessage()
	{
		recording = true;
		this.start();
	}
}
