package com.drabeto.press.it.macro.creator.time.saver;

import android.content.Context;

import com.orm.SugarRecord;

/**
 * Sugar ORM record of one stored action: its type code, the screen off/on and shake counts that
 * start it, and the type's own data. Every field is kept as a String, as the callers parse them.
 */
public class Action extends SugarRecord {
	private String actionType;
	private String screenSequence;
	private String shakeSequence;
	/** Package name, setting name or phone number, read when the action runs. */
	private String extraParam;
	/** App label, setting label or contact name, shown in the list. */
	private String paramForDescription;

	/** Used by Sugar to load rows. */
	public Action() {
	}

	public Action(Context context, String actionType, String screenSequence, String shakeSequence,
			String extraParam, String paramForDescription) {
		this.actionType = actionType;
		this.screenSequence = screenSequence;
		this.shakeSequence = shakeSequence;
		this.extraParam = extraParam;
		this.paramForDescription = paramForDescription;
	}

	public String getActionType() {
		return actionType;
	}

	public String getScreenSequence() {
		return screenSequence;
	}

	public String getExtraParam() {
		return extraParam;
	}

	public String getParamForDescription() {
		return paramForDescription;
	}

	/** The second line of the action's row: how many screen toggles start it. */
	public String actionDescription(Context context) {
		return context.getString(R.string.times_count, Integer.parseInt(screenSequence));
	}
}
