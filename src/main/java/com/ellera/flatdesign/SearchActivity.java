/*
 * Screen that inflates the search layout and then hands its root view group to
 * Utils.setFontAllView.
 */
package com.ellera.flatdesign;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ellera.utils.Utils;

public class SearchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // This must follow setContentView or findViewById finds nothing, and the root view must be
        // a ViewGroup or the cast throws.
        Utils.setFontAllView((ViewGroup) findViewById(R.id.root));
    }
}
