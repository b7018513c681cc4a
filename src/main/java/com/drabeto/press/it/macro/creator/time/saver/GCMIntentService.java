package com.drabeto.press.it.macro.creator.time.saver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives push messages and posts one notification for each message received.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService(){
		super(Constants.GCM_SENDER_ID);
	}

	@Override
	protected void onError(Context ctx, String msg) {
		 Log.d("c2dm", "ERROR: "+msg);
	}

	@Override
	protected void onMessage(Context ctx, Intent intent) {
		 Log.w("C2DM",
		          "Received new C2DM message from Server!\n" +
		          intent);

		 NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		 String title = null;
		 String content = null;
		 String dataStr = null;
		 Bundle bundle = intent.getExtras();
		 C2DMInfoBean c2dmBean = new C2DMInfoBean();
		 Intent notificationIntent = null;
		 int type = 0;
		 
		 // "urb" packs every field into one string. Without it, the fields are read from separate
		 // extras.
		 String urb = bundle.getString("urb");
		 
		 if( urb != null ){
			/* The Unique Response Bundle we receive from C2DM, in the form
			 *  type**title**message**data
			 */
			 // Empty fields are kept, and everything after the third "**" is the data.
			 String[] fields = urb.split("\\*\\*", 4);
			 
			 type = Integer.parseInt(fields[0]);
			 title = fields[1];
			 content = fields[2];
			 dataStr = fields[3];
			 
		 }else{
			 // A missing or non-numeric "type" extra throws NumberFormatException.
			 type = Integer.parseInt(bundle.getString("type"));
			 title = bundle.getString("title");
			 content = bundle.getString("message");
			 dataStr = bundle.getString("extra.data");
		 }
		 c2dmBean.setMessageType(type);
		 c2dmBean.setSpecificData(dataStr);
		 
		 // Type 1 opens dataStr as a URI. Type 2 opens Main and carries the bean under
		 // "<package>.c2dmInfo". Any other type opens Main.
		 switch(type) {
	
			 case 1:
				 //URL notification intent
				 notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataStr));
				 break;
			 // When we have a startActivity URL notification, we need to set up the bean
			 case 2:
				 String beanExtraKey = ctx.getPackageName()+".c2dmInfo"; 
				 notificationIntent = new Intent(ctx, Main.class);
				 notificationIntent.putExtra(beanExtraKey, c2dmBean);
				 break;
			 default:
				 notificationIntent = new Intent(ctx, Main.class);
		 }
		 Notification myNotification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		 myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		 // Request code 0 with FLAG_UPDATE_CURRENT makes every message rewrite the extras of the
		 // same pending intent.
		 PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		 myNotification.setLatestEventInfo(ctx, title, content, pIntent);
		 // The fixed tag and id 2 mean each new message replaces the previous notification rather
		 // than adding another.
		 nMgr.notify(ctx.getPackageName()+"c2dmMsg",2,myNotification);
	}

	@Override
	protected void onRegistered(Context ctx, String regId) {
	}

	@Override
	protected void onUnregistered(Context ctx, String regId) {
		
	}

}
