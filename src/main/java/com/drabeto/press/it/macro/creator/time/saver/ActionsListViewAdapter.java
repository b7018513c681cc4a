/*
 * Renders each Action as a list row with an icon and title picked by its numeric type, plus the
 * action's own description text. Rows are recycled: a new row is inflated only when convertView is
 * null. Its three views are cached in a ViewHolder kept as the view's tag, so a reused row skips
 * the lookups.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ActionsListViewAdapter extends ArrayAdapter<Action> {
	/**
	 * Kept for the inflater service and for string lookups while building titles.
	 */
	Context context;

	public ActionsListViewAdapter(Context context, int resourceId, List<Action> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/**
	 * Caches the findViewById results of one row; it is stored as the row's tag and read back when
	 * the row is reused.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView title;
		TextView description;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Action actionItem = getItem(position);
		ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			// Inflating with a null parent means the root's layout parameters from the XML are not
			// applied.
			convertView = mInflater.inflate(R.layout.action_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.description = (TextView) convertView.findViewById(R.id.action_description);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Start app, call contact, toggle setting and fake call add their parameter text to the
		// title, and call contact also shows the extra param in parentheses. A type outside
		// Constants' ACTION_TYPE_* keeps the recycled row's old icon and title.
		switch (Integer.parseInt(actionItem.getActionType())) {
		case Constants.ACTION_TYPE_START_APP:
			holder.icon.setImageResource(R.drawable.start_app);
			holder.title.setText(context.getString(R.string.action_start_app) + ": " + actionItem.getParamForDescription());
			break;
		case Constants.ACTION_TYPE_TAKE_PIC:
			holder.title.setText(R.string.action_take_pic);
			holder.icon.setImageResource(R.drawable.take_pic);
			break;
		case Constants.ACTION_TYPE_FLASHLIGHT:
			holder.title.setText(R.string.action_start_flashlight);
			holder.icon.setImageResource(R.drawable.flashlight);
			break;
		case Constants.ACTION_TYPE_CALL_CONTACT:
			holder.title.setText(context.getString(R.string.action_call_contact) + ": " + actionItem.getParamForDescription() + " (" + actionItem.getExtraParam() + ")");
			holder.icon.setImageResource(R.drawable.call_contact);
			break;
		case Constants.ACTION_TYPE_SAY_TIME:
			holder.title.setText(R.string.action_say_the_time);
			holder.icon.setImageResource(R.drawable.time);
			break;
		case Constants.ACTION_TYPE_TAKE_VOICE_MEMO:
			holder.title.setText(R.string.action_voice_memo);
			holder.icon.setImageResource(R.drawable.voice_memo);
			break;
		case Constants.ACTION_TYPE_FAKE_CALL:
			holder.title.setText(context.getString(R.string.action_fake_incoming_call) + ": " + actionItem.getParamForDescription());
			holder.icon.setImageResource(R.drawable.fake_call);
			break;
		case Constants.ACTION_TYPE_CAMERA:
			holder.title.setText(R.string.action_start_camera);
			holder.icon.setImageResource(R.drawable.start_camera);
			break;
		case Constants.ACTION_TYPE_TOGGLE_SETTING:
			holder.title.setText(context.getString(R.string.action_toggle_setting) + ": " + actionItem.getParamForDescription());
			holder.icon.setImageResource(R.drawable.toggle_setting);
			break;
		}
		// Set for every row, including types that the switch leaves unchanged.
		holder.description.setText(actionItem.actionDescription(context));
		return convertView;
	}
}
