/*
 * Shows a list of RowItem entries, each as a row of the app_list_item layout with a title and an
 * icon. A row with no icon shows the launcher icon instead. Recycled row views keep their
 * ViewHolder in the view tag, so findViewById runs only when a row is first inflated.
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

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {
        
    /**
     * Used only to get the LayoutInflater inside getView.
     */
    Context context;
    
    public CustomListViewAdapter(Context context, int resourceId,
                                                       List<RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }
    
    /*private view holder class*/
    private class ViewHolder {
        ImageView iconView;
        TextView titleView;
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        RowItem rowItem = getItem(position);
        
        LayoutInflater mInflater = (LayoutInflater)
                            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflated with no parent, so the row takes its size from the list rather than from
            // its layout's root parameters.
            convertView = mInflater.inflate(R.layout.app_list_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
       
        holder.titleView.setText(rowItem.getTitle());

        // Both branches set the image, because a recycled view may still show the icon of the row
        // it held before.
        if(rowItem.getIcon() != null)   holder.iconView.setImageDrawable(rowItem.getIcon());
        else holder.iconView.setImageResource(R.drawable.ic_launcher);
        
        return convertView;
    }
}
