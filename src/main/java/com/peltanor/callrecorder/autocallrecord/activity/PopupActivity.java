/*
 * Shows the activity_popup layout, with no views looked up and no input handled in code.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peltanor.callrecorder.autocallrecord.R;

public class PopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
    }
}
