package com.drabeto.press.it.macro.creator.time.saver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

/**
 * The launcher screen: the stored actions, Add and Rate. It starts ShakeDetectService, and after
 * boot does only that.
 */
public class Main extends Activity {

	private ListView actionsList;

	/** The Main on screen, whose lite note follows the store's answer when it comes in late. */
	static Main onScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startService(new Intent(this, ShakeDetectService.class));

		if (getIntent().getBooleanExtra("bootFinished", false)) {
			finish();
			return;
		}

		checkCustomCallScreen();

		setContentView(R.layout.main);

		actionsList = (ListView) findViewById(R.id.actions_list);
		actionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Action action = (Action) parent.getItemAtPosition(position);
				String title = ((TextView) view.findViewById(R.id.title)).getText().toString();
				AddActionActivity.showChooseSequenceDialog(Main.this,
						Integer.parseInt(action.getActionType()), title,
						Integer.parseInt(action.getScreenSequence()), 0,
						action.getExtraParam(), action.getParamForDescription(), action);
			}
		});

		findViewById(R.id.add_action_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main.this, AddActionActivity.class));
			}
		});

		findViewById(R.id.rate_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Main.this, RateApp.class), 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		onScreen = this;
		handleFullVersionParams(this, ((MainApplication) getApplication()).isFullVersion);
		refreshList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onScreen = null;
	}

	/** Reloads the stored actions, and drops ScreenOffReceiver's copy of them. */
	public void refreshList() {
		ScreenOffReceiver.actionsListCache = null;
		actionsList.setAdapter(new ActionsListViewAdapter(this, R.layout.action_list_item,
				Action.listAll(Action.class)));
	}

	/** Shows the lite-version note of the activity's layout unless the app is the full version. */
	public static void handleFullVersionParams(Activity activity, boolean isFullVersion) {
		activity.findViewById(R.id.lite_version_tv).setVisibility(isFullVersion ? View.GONE : View.VISIBLE);
	}

	/**
	 * Checks once whether this is an HTC (Sense UI) or Samsung device, and then picks that call
	 * screen style for CallActivity and InCallActivity.
	 */
	private void checkCustomCallScreen() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);

		if (!prefs.getBoolean(Constants.SHARED_PREF_ALREADY_CHECKED_FOR_SENSE_UI, false)) {
			boolean isSense = manufacturer.contains("htc");
			editor.putBoolean(Constants.SHARED_PREF_ALREADY_CHECKED_FOR_SENSE_UI, true);
			editor.putBoolean(Constants.IS_SENSE_UI, isSense);
			if (isSense) {
				editor.putInt(Constants.SHARED_PREF_CUSTOM_CALL_SCREEN_ID, Constants.CUSTOM_CALL_SCREEN_UI_HTC);
			}
		}

		if (!prefs.getBoolean(Constants.SHARED_PREF_ALREADY_CHECKED_FOR_SAMSUNG, false)) {
			boolean isSamsung = manufacturer.contains("samsung");
			editor.putBoolean(Constants.SHARED_PREF_ALREADY_CHECKED_FOR_SAMSUNG, true);
			editor.putBoolean(Constants.IS_SAMSUNG_UI, isSamsung);
			if (isSamsung) {
				editor.putInt(Constants.SHARED_PREF_CUSTOM_CALL_SCREEN_ID, Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG);
			}
		}

		editor.commit();
	}
}
