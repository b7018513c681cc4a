/*
 * Lets the user choose an action and bind it to a number of screen off/on presses. Each button
 * handler checks the hardware the action needs and shows a toast when it is missing. Otherwise it
 * opens the static showChooseSequenceDialog with a default press count and action data. Starting
 * an app first collects a package from a sorted list dialog. Calling a contact first goes through
 * the contact picker, whose result comes back via onActivityResult and handleContactChoiceResult.
 * On save the dialog rejects a press count already used by another stored Action, caps the
 * non-full version at two actions, writes a new Action and clears
 * ScreenOffReceiver.actionsListCache.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Screen of action types the user can bind. Each handler opens the shared sequence dialog with an
 * action type, a default screen off/on count and action-specific data.
 */
public class AddActionActivity extends SherlockActivity {

	/**
	 * Source of the contact picker intent launched by callContact.
	 */
	private final ContactAccessorNewApi mContactAccessor = ContactAccessorNewApi.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_action);
		MainApplication app = (MainApplication) getApplication();

		// The full-version flag is kept on MainApplication and handed to
		// Main.handleFullVersionParams once the layout is inflated.
		Main.handleFullVersionParams(this, app.isFullVersion);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void startCamera(View view) {
		
		// Camera actions default to 3 presses, which the dialog shows as seekbar progress 1
		// because its lowest count is 2.
		if (hasCamera()) {
			showChooseSequenceDialog(this, Constants.ACTION_TYPE_CAMERA, getString(R.string.action_start_camera),
					3, 0, "", "", null);	
		} else {
			Toast.makeText(this, getString(R.string.no_camera), Toast.LENGTH_LONG).show();
		}
	}
	
	public void sayTime(View view) {
		
		// A default count of 2 maps to seekbar progress 0, the lowest count the dialog offers.
		showChooseSequenceDialog(this, Constants.ACTION_TYPE_SAY_TIME, getString(R.string.action_say_the_time), 2, 0, "", "", null);
	}
	
	/**
	 * All three toggles share ACTION_TYPE_TOGGLE_SETTING. The uniqueData string ("wifi", "silent" or "airplane")
	 * is what tells them apart.
	 */
	public void toggleSetting(View view){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.toggle_setting_dialog);
		dialog.setTitle(R.string.choose_action);
		
		dialog.findViewById(R.id.toggle_wifi_mode)
    	.setOnClickListener(new View.OnClickListener() { 
    		public void onClick(View v) {
    			// Dismissing here closes only this chooser; the sequence dialog is a separate
    			// Dialog that stays open.
    			showChooseSequenceDialog(AddActionActivity.this, Constants.ACTION_TYPE_TOGGLE_SETTING, getString(R.string.toggle_wifi), 2, 0,
    					"wifi", "WiFi on/off", null);
    			dialog.dismiss();
    		}
		});	
		
		dialog.findViewById(R.id.toggle_silent_mode)
    	.setOnClickListener(new View.OnClickListener() { 
    		public void onClick(View v) {
    			showChooseSequenceDialog(AddActionActivity.this, Constants.ACTION_TYPE_TOGGLE_SETTING, getString(R.string.toggle_silent_mode), 2, 0,
    					"silent", "Silent on/off", null);
    			dialog.dismiss();
    		}
		});	
		
		
		Button toggleAirplane = (Button) dialog.findViewById(R.id.toggle_airplane);
		// On API 17 and above the airplane button is hidden and never gets a listener, so only
		// WiFi and silent can be chosen.
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			toggleAirplane.setVisibility(View.GONE);
		} else {
			toggleAirplane.setOnClickListener(new View.OnClickListener() { 
	    		public void onClick(View v) {
	    			showChooseSequenceDialog(AddActionActivity.this, Constants.ACTION_TYPE_TOGGLE_SETTING, getString(R.string.toggle_airplane_mode), 2, 0,
	    					"airplane", "Airplane mode on/off", null);
	    			dialog.dismiss();
	    		}
			});
		}
		
		dialog.show();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private boolean hasCamera() {
		PackageManager pm = getPackageManager();
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
		} else {
			return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) 
					|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		}
	}
	
	public void addActionFlashlight(View view) {
		// The flashlight action is offered only when the device reports a camera flash.
		if (getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			showChooseSequenceDialog(this, Constants.ACTION_TYPE_FLASHLIGHT, getString(R.string.action_start_flashlight),
					2, 0, "", "", null);
		} else {
			Toast.makeText(this, getString(R.string.no_flashlight), Toast.LENGTH_LONG).show();
		}
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void takePic(View view) {
		if (hasCamera()) {
			showChooseSequenceDialog(this, Constants.ACTION_TYPE_TAKE_PIC, getString(R.string.action_take_pic),
					3, 0, "", "", null);
		} else {
			Toast.makeText(this, getString(R.string.no_camera), Toast.LENGTH_LONG).show();
		}		
	}
	
	public void fakeCall(View view) {
		// Fake calls default to 5 presses, seekbar progress 3, and need no hardware check.
		showChooseSequenceDialog(this, Constants.ACTION_TYPE_FAKE_CALL, getString(R.string.action_fake_incoming_call),
				5, 0, "", "",  null);
	}
	
	public void voiceMemo(View view) {
		// Voice memos require the microphone feature and default to 3 presses.
		if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
			showChooseSequenceDialog(this, Constants.ACTION_TYPE_TAKE_VOICE_MEMO, getString(R.string.action_voice_memo),
					3, 0, "", "", null);
		} else {
			Toast.makeText(this, getString(R.string.no_microphone), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * REQUEST_CODE_PICK_CONTACT must match the contact branch in onActivityResult.
	 */
	public void callContact(View view) {
		
		/* check device has telephony */
		boolean hasTelephony = false;
		PackageManager pm = getApplicationContext().getPackageManager();
		// Any one of the three telephony flags is enough; without them the picker is never
		// launched.
		if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
				|| pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)) {
			hasTelephony = true;	
		}
		
		if (hasTelephony) {
			// The picked contact comes back in onActivityResult under REQUEST_CODE_PICK_CONTACT
			// and is read by handleContactChoiceResult.
			Intent intent = mContactAccessor.getContactPickerIntent();
			startActivityForResult(intent, Constants.REQUEST_CODE_PICK_CONTACT);
		} else {
			Toast.makeText(this, getString(R.string.no_telephony), Toast.LENGTH_LONG).show();
		}
	}
	
	public void startApp(View view) {
		PackageManager pm = getPackageManager();
		// Every installed application is loaded here, with its label and icon, before the dialog
		// appears.
		List<ApplicationInfo> packages = 
				pm.getInstalledApplications(PackageManager.GET_META_DATA);
		
		final List<RowItem> rowItems = new ArrayList<RowItem>();
		
		for (ApplicationInfo packageInfo : packages) {
			// Packages with FLAG_SYSTEM set, and this app itself, are left out of the list.
			if (isSystemPackage(packageInfo)) { continue; }
			
			if (packageInfo.packageName.equals(getPackageName())) {
				continue; /* ignore my own app */
			} else {
				String title = packageInfo.loadLabel(pm).toString();
				Drawable icon = packageInfo.loadIcon(pm);
				// Both text arguments are the label, so sorting by desc orders the rows by label,
				// and title is what the dialog title and additionalData use.
				RowItem item = new RowItem(title, title, icon, packageInfo.packageName);
				rowItems.add(item);
			}
		}
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.app_list_dialog);
		dialog.setTitle(R.string.choose_app);
		
		// Sorting before the adapter is built keeps click positions aligned with rowItems, which
		// onItemClick indexes directly.
		Collections.sort(rowItems, new RowItemComparator());
		
		ListView list = (ListView) dialog.findViewById(R.id.list);
		
		CustomListViewAdapter adapter = 
			new CustomListViewAdapter(this, R.layout.app_list_item, rowItems);
		
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// The package name becomes uniqueData and the label becomes additionalData,
					// with a default of 5 presses; the app list closes first.
					RowItem item = rowItems.get(position);
					dialog.dismiss();
					showChooseSequenceDialog(AddActionActivity.this, Constants.ACTION_TYPE_START_APP, 
							getString(R.string.start_app_app_name, item.title), 5, 0, 
							item.packageName, item.title, null);
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Orders rows by desc with String.compareTo, which is case-sensitive, so a label starting with
	 * Z sorts before one starting with a.
	 */
	public class RowItemComparator implements Comparator<RowItem>
	{ 
	    @Override
		public int compare(RowItem item1, RowItem item2)
	    { 
	        return item1.desc.compareTo(item2.desc); 
	    }
	}
	
	private boolean isSystemPackage(ApplicationInfo packageInfo) {
		 return (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	
	/**
	 * Opens the dialog that binds an action to a screen off/on count and persists it. The shake
	 * count is always saved as 0, so a binding is told apart by its screen count alone. A non-null
	 * action puts the dialog in edit mode: delete is wired up and save replaces that row. The
	 * method is static and takes any Activity, and it refreshes the list afterwards only when that
	 * activity is Main.
	 */
	public static void showChooseSequenceDialog(final Activity activity, final int actionType, 
			final String actionTitle, int defaultCount, final int defaultDuration,
			final String uniqueData, final String additionalData, final Action action) {
		

	    // Sent on every opening regardless of BuildConfig.DEBUG, unlike the activity tracking in
	    // onStart and onStop.
	    EasyTracker easyTracker = EasyTracker.getInstance(activity);
	    easyTracker.send(MapBuilder
	        .createEvent("AddAction", actionTitle, actionTitle, null)
	        .build());
	    
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.choose_sequence_dialog);
		dialog.setTitle(actionTitle);
		
		final Button save = (Button) dialog.findViewById(R.id.save_btn);
		final Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
		final Button delete = (Button) dialog.findViewById(R.id.delete_btn);
		
		if (action != null) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener( 
					new View.OnClickListener() {
						public void onClick(View v) {							
							// Delete removes the row immediately, without the collision or version
							// checks that save performs.
							action.delete();
							
							if (activity instanceof Main) {
								((Main)activity).refreshList();	
							}
							dialog.dismiss();
						}
					}
			);
		}
		
		
		final SeekBar screenOffOnSeekbar = (SeekBar) dialog.findViewById(R.id.screen_off_on_seekbar);
		// Seekbar progress is the press count minus 2, so a default of 5 becomes progress 3 and
		// progress 0 means 2 presses.
		screenOffOnSeekbar.setProgress(defaultCount - 2);
		
		final TextView screenOffOnCountTv = (TextView) dialog.findViewById(R.id.screen_off_on_count_tv);
		screenOffOnCountTv.setText(activity.getString(R.string.times_count, defaultCount));
		screenOffOnSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Uses the same +2 offset as the save handler, so the label matches what will be
				// stored.
				screenOffOnCountTv.setText(activity.getString(R.string.times_count, progress + 2));
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}					
        });
		
		
		// Cancel only logs an analytics event and closes; nothing is written.
		cancel.setOnClickListener( 
			new View.OnClickListener() {
				public void onClick(View v) {
					EasyTracker easyTracker = EasyTracker.getInstance(activity);
					easyTracker.send(MapBuilder
				         .createEvent("addSequence","cancel", "cancel", null)
				         .build());

					dialog.dismiss();
				}
			}
		);
		
		save.setOnClickListener( 
			new View.OnClickListener() {
				public void onClick(View v) {
					
					// Reverses the offset: progress 1 saves as 3 presses.
					int screenSequence = screenOffOnSeekbar.getProgress() + 2;
					
					int shakeSequence = 0;
					
					/* make sure no other action already has this sequence */
					List<Action> collision = Action.findWithQuery(
							Action.class, "SELECT * FROM Action WHERE screen_sequence=? AND shake_sequence=?", 
							String.valueOf(screenSequence), String.valueOf(shakeSequence));
					// Any match is a collision unless the dialog is editing and the single match
					// is the edited row; for example, re-saving a 3-press action at 3 finds one
					// row with the same id and goes on.
					if (collision != null && collision.size() != 0 && 
							(action == null || collision.size() != 1 
								|| !action.getId().equals(collision.get(0).getId()))) {
						Toast.makeText(activity, R.string.action_collision, Toast.LENGTH_LONG).show();
						return;
					}

					/* delete old sequence if editing */
					if (action != null) {
						// Editing deletes the old row and later saves a new one rather than
						// updating in place.
						action.delete();
					}
					
					MainApplication app = (MainApplication)activity.getApplication();
					// The limit counts rows after the delete above, so editing one of two stored
					// actions counts 1 and is allowed, while adding a third hands over to
					// app.showFullScreenDialog instead.
					if (!app.isFullVersion && Action.listAll(Action.class).size() >= 2) {
						EasyTracker easyTracker = EasyTracker.getInstance(activity);
						easyTracker.send(MapBuilder
						         .createEvent("addSequence","more_than_2", "more_than_2", null)
						         .build());

						dialog.dismiss();
						app.showFullScreenDialog(activity);
						return;
					}

					
					Action dbAction = new Action(activity, String.valueOf(actionType),
							String.valueOf(screenSequence), String.valueOf(shakeSequence), 
							uniqueData, additionalData);
					dbAction.save();
					
					// Nulled after the write so ScreenOffReceiver no longer holds the action list
					// from before this save.
					ScreenOffReceiver.actionsListCache = null;
					
					Toast.makeText(activity, action == null 
							? R.string.action_added_successfully : R.string.action_edited_successfully,
							Toast.LENGTH_SHORT).show();
					
					// When the dialog was opened from AddActionActivity nothing is refreshed; only
					// a Main host reloads its list.
					if (activity instanceof Main) {
						((Main)activity).refreshList();
					}
					
					dialog.dismiss();
				}
			}
		);
		
		dialog.show();
	}
	

	/**
	 * REQUEST_CODE_PICK_CONTACT is the contact picker. 22 goes to app.mHelper, and is skipped when that helper is null.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
    	case Constants.REQUEST_CODE_PICK_CONTACT:
    		if (data != null){
    			handleContactChoiceResult(data);
    		}
    		break;
		
		    case 22:
		        MainApplication app = (MainApplication) getApplication();
		        if (app.mHelper == null) return;
		
		        // If mHelper declines request 22, super.onActivityResult runs a second time, after
		        // the call at the top.
		        if (app.mHelper.handleActivityResult(requestCode, resultCode, data)) {
		            android.util.Log.d("_TESTING_", "onActivityResult handled by IABUtil.");
		        }
		        else {
		            super.onActivityResult(requestCode, resultCode, data);
		        }
		}

		
	}
	
    public void handleContactChoiceResult(Intent data){
        Cursor cursor =  managedQuery(data.getData(), new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME}, 
                null, null, null);
        // These indexes follow the projection order, _ID then DISPLAY_NAME, so changing the array
        // means changing them too.
        int idPosition = 0;
        int namePosition =1;
        cursor.moveToFirst();
        long contactId = cursor.getLong(idPosition);
        final String contactName = cursor.getString(namePosition);
        final ArrayList<ContactData> phones = ContactAccessorNewApi.getContactPhoneNumbers(this, contactId);
        
        // With several numbers the user picks one, and the tapped index selects the same entry in
        // phones because items was filled in that order. No number shows a toast, and exactly one
        // number is used directly.
        if (phones.size() > 1) {
        	String[] items = new String[phones.size()];
        	for (int i=0; i < items.length; i++) {
        		items[i] = phones.get(i).toString();
        	}
        	
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.pick_contact_number);
            
            builder.setItems(items, new DialogInterface.OnClickListener() {				
    			@Override
				public void onClick(DialogInterface dialog, int id) {
    				showChooseSequenceDialog(AddActionActivity.this, Constants.ACTION_TYPE_CALL_CONTACT, 
    						getString(R.string.call_contact_name, contactName), 3, 0, 
    						phones.get(id).getPhoneNumber(), contactName, null);

    			}
        	});

        	AlertDialog dialog = builder.create();
        	dialog.show();
        } else if (phones.size() == 0) {
        	Toast.makeText(this, R.string.this_contact_has_no_phone_number, Toast.LENGTH_LONG).show();
        } else {
        	showChooseSequenceDialog(AddActionActivity.this, Constants.ACTION_TYPE_CALL_CONTACT, 
					getString(R.string.call_contact_name, contactName), 3, 0, 
					phones.get(0).getPhoneNumber(), contactName, null);

        }
    }
    
    
	@Override
	public void onStart() {
		super.onStart();

	   // BuildConfig.DEBUG is fixed at false, so analytics activity tracking always runs.
	   if (BuildConfig.DEBUG == false) { 
	    EasyTracker.getInstance(this).activityStart(this);
	   }
	}

	@Override
	public void onStop() {
		super.onStop();

	   // Mirrors onStart so each reported start has a matching stop.
	   if (BuildConfig.DEBUG == false) { 
	    EasyTracker.getInstance(this).activityStop(this);
	   }
	}
	
}
