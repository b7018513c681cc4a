package com.drabeto.press.it.macro.creator.time.saver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Speaks the current time, in the device's 12- or 24-hour form, through the text-to-speech
 * engine, then tells the listener and shuts the engine down.
 */
public class TimeSayer implements TextToSpeech.OnInitListener {

	private static final String UTTERANCE_ID = "time";

	private final Context context;
	private TextToSpeech textToSpeech;
	private OnTimeSayerFinishedListener listener;

	public TimeSayer(Context context) {
		this.context = context;
	}

	public void sayTime(Context context, OnTimeSayerFinishedListener listener) {
		this.listener = listener;
		textToSpeech = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS) {
			finished();
			return;
		}
		textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				finished();
			}

			@Override
			public void onError(String utteranceId) {
				finished();
			}
		});
		String time = DateFormat.getTimeFormat(context).format(new Date());
		if (textToSpeech.speak(time, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID) != TextToSpeech.SUCCESS) {
			finished();
		}
	}

	/** The engine's callbacks come on its own thread; the listener is told on the main thread. */
	private void finished() {
		textToSpeech.shutdown();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.notifyTimeSayingFinished();
			}
		});
	}
}
