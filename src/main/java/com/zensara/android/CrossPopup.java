/*
 * Shows the activity_cross_popup layout as a screen with no behaviour of its own.
 */
package com.zensara.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CrossPopup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_popup);
    }
}
