package com.ellera.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Utils {

    /** The flat-design screens' font, a light sans-serif that the platform has. */
    private static final Typeface FONT = Typeface.create("sans-serif-light", Typeface.NORMAL);

    /** Sets FONT on every TextView under root, in nested groups too. */
    public static void setFontAllView(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(FONT);
            } else if (child instanceof ViewGroup) {
                setFontAllView((ViewGroup) child);
            }
        }
    }
}
