/*
 * Screen that inflates the settings layout and then hands its root view group to
 * Utils.setFontAllView.
 */
package com.ellera.flatdesign;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ellera.utils.Utils;

public class SettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // This depends on setContentView having inflated a layout whose root id names a ViewGroup,
        // otherwise the lookup is null or the cast throws.
        Utils.setFontAllView((ViewGroup) findViewById(R.id.root));
    }
}
