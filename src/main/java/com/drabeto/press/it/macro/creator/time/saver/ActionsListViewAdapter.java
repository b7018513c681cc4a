package com.drabeto.press.it.macro.creator.time.saver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists stored Actions with an icon and title for each action type. The type codes match those
 * handled in ActionHandlerActivity.
 */
public class ActionsListViewAdapter extends ArrayAdapter<Action> {
	Context context;

	public ActionsListViewAdapter(Context context, int resourceId, List<Action> items) {
		super(context, resourceId, items);
		this.context = context;
	}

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

		// Rows are recycled, and the holder kept in the tag avoids repeating the findViewById
		// lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.action_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.description = (TextView) convertView.findViewById(R.id.action_description);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Types 3, 4, 6 and 8 add their parameter text to the title, and type 4 also shows the
		// extra param in parentheses. A type outside 0 to 8 keeps the recycled row's old icon and
		// title.
		switch (Integer.parseInt(actionItem.getActionType())) {
		case 3: // start application
			holder.icon.setImageResource(R.drawable.start_app);
			holder.title.setText(context.getString(R.string.action_start_app) + ": " + actionItem.getParamForDescription());
			break;
		case 1: // take picture
			holder.title.setText(R.string.action_take_pic);
			holder.icon.setImageResource(R.drawable.take_pic);
			break;
		case 0: // flashlight
			holder.title.setText(R.string.action_start_flashlight);
			holder.icon.setImageResource(R.drawable.flashlight);
			break;
		case 4: // call contact
			holder.title.setText(context.getString(R.string.action_call_contact) + ": " + actionItem.getParamForDescription() + " (" + actionItem.getExtraParam() + ")");
			holder.icon.setImageResource(R.drawable.call_contact);
			break;
		case 7: // say the time
			holder.title.setText(R.string.action_say_the_time);
			holder.icon.setImageResource(R.drawable.time);
			break;
		case 5: // voice memo
			holder.title.setText(R.string.action_voice_memo);
			holder.icon.setImageResource(R.drawable.voice_memo);
			break;
		case 8: // fake incoming call
			holder.title.setText(context.getString(R.string.action_fake_incoming_call) + ": " + actionItem.getParamForDescription());
			holder.icon.setImageResource(R.drawable.fake_call);
			break;
		case 2: // start camera
			holder.title.setText(R.string.action_start_camera);
			holder.icon.setImageResource(R.drawable.start_camera);
			break;
		case 6: // toggle setting
			holder.title.setText(context.getString(R.string.action_toggle_setting) + ": " + actionItem.getParamForDescription());
			holder.icon.setImageResource(R.drawable.toggle_setting);
			break;
		}
		// The description is set for every row, whatever its type.
		holder.description.setText(actionItem.actionDescription(context));
		return convertView;
	}
}
