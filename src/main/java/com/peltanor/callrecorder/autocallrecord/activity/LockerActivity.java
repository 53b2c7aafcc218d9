package com.peltanor.callrecorder.autocallrecord.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peltanor.callrecorder.autocallrecord.R;

/**
 * First run, before any lock is chosen: the user picks a PIN or a pattern.
 */
public class LockerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker);
        findViewById(R.id.pin).setOnClickListener(v -> startActivity(new Intent(this, PinLockViewActivity1.class)));
        findViewById(R.id.pattern).setOnClickListener(v -> startActivity(new Intent(this, PatternLockActivity1.class)));
    }
}
