package com.drabeto.press.it.macro.creator.time.saver;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
