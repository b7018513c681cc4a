package com.drabeto.press.it.macro.creator.time.saver;

import android.os.Environment;

public class Constants {

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static final int MAX_NUMBER_OF_ACTIONS_LITE_VERSION = 2;
	
	// --- For Sense UI (Android on an HTC phone) ---
	public static final String IS_SENSE_UI = "is_sense";
	/**
	 * Preference key name: renaming it loses any flag already saved under the old name.
	 */
	public static final String SHARED_PREF_ALREADY_CHECKED_FOR_SENSE_UI = "already";
	// ------------------------------------------------

	// --- For Custom Call UI ---
	public static final String SHARED_PREF_CUSTOM_CALL_SCREEN_ID = "custom_call_ui";
	public static final int CUSTOM_CALL_SCREEN_UI_NATIVE = 0;
	public static final int CUSTOM_CALL_SCREEN_UI_HTC = 1;
	public static final int CUSTOM_CALL_SCREEN_UI_SAMSUNG = 2;
	public static final int CUSTOM_CALL_SCREEN_UI_SAMSUNG_2 = 3;
	//---------------------------
	
	// --- For Samsung (Android on a Samsung phone) ---
	public static final String IS_SAMSUNG_UI = "is_samsung";
	/**
	 * Preference key name, kept separate from "already" so the Sense and Samsung checks are
	 * recorded independently.
	 */
	public static final String SHARED_PREF_ALREADY_CHECKED_FOR_SAMSUNG = "already2";
	// ------------------------------------------------
	
    public static final String FULL_VERSION_SKU = "com.drabeto.press.it.macro.creator.time.saver.full.version.unlock";
    
    public static final int REQUEST_CODE_INAPP_PURCHASE = 22;
	
	/** Identifiers for the kinds of action that can be taken **/
	public static final int ACTION_TYPE_FLASHLIGHT = 0;
	public static final int ACTION_TYPE_TAKE_PIC = 1;
	public static final int ACTION_TYPE_CAMERA = 2;
	public static final int ACTION_TYPE_START_APP = 3;
	public static final int ACTION_TYPE_CALL_CONTACT = 4;
	public static final int ACTION_TYPE_TAKE_VOICE_MEMO = 5;
	public static final int ACTION_TYPE_TOGGLE_SETTING = 6;
	public static final int ACTION_TYPE_SAY_TIME = 7;
	/**
	 * The ids run 0 to 8 without gaps, and ACTION_COUNT below must stay one more than the highest
	 * id whenever a type is added.
	 */
	public static final int ACTION_TYPE_FAKE_CALL = 8;
	/** The number of actions */
	public static final int ACTION_COUNT = 9;
	
	public static final String PICTURES_FOLDER = "Pictures";
	public static final String AUDIO_FOLDER = "AudioNotes";
	
	public static final String PICTURES_FOLDER_MAIN = "PressIt";
	
	/**
	 * Uses strftime-style % codes (month-day-year_hour-minute-second), not the letter patterns of
	 * SimpleDateFormat. No colons, which some file systems refuse in file names.
	 */
	public static final String FILE_TIME_FORMAT = "%m-%d-%Y_%H-%M-%S";
	
	/**
	 * Not final. It is computed once when the class loads, so it keeps the external storage path
	 * from that moment, ending in "/PressIt".
	 */
	public static String RECORDINGS_FOLDER = Environment.getExternalStorageDirectory().getPath()+ "/" + PICTURES_FOLDER_MAIN;
	
	// For status bar notifications
	public static final int CALL_REGISTERED_STATUS_BAR_NOTIFICATION_ID = 243817;
	
	public static final int SERVICE_STATUS_BAR_NOTIFICATION_ID = 4121;

	public static final int REQUEST_CODE_PICK_CONTACT = 11;
	
}
