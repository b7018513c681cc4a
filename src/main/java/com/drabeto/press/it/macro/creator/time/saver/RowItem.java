package com.drabeto.press.it.macro.creator.time.saver;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the start-app chooser.
 */
public class RowItem {
	String title;
	/** The sort key of the chooser. */
	String desc;
	Drawable icon;
	String packageName;

	public RowItem(String title, String desc, Drawable icon, String packageName) {
		this.title = title;
		this.desc = desc;
		this.icon = icon;
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
