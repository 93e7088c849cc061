package com.valvatec.fos.home;

import android.os.Bundle;
import android.view.View;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.R;

/**
 * Help screen: how to join the camera and use the app. Back closes it.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void init() {
        findViewById(R.id.help_back_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.help_back_layout) {
            finish();
        }
        super.onClick(v);
    }
}
