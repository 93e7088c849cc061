/*
 * Shows the app's version name on the about screen and closes when the back image is tapped; the
 * version text view keeps its layout text when AppUtils returns an empty name.
 */
package com.valvatec.fos.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.R;
import com.valvatec.fos.utils.AppUtils;
import com.valvatec.fos.utils.StringUtils;

public class SettingAboutActivity extends BaseActivity {

	@Override
	protected void onCreateExt(Bundle bundle) {
		setContentView(R.layout.activity_setting_about);
	}

	@Override
	protected void init() {
		findViewById(R.id.setting_back_image).setOnClickListener(this);
		TextView versionName = findViewById(R.id.version_name);
		String aboutVersion = AppUtils.getVersionName();
		if (StringUtils.isNotEmpty(aboutVersion)) {
			versionName.setText(aboutVersion);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back_image:
			finish();
			break;
		}
		// Passes every click on to BaseActivity after the local handling.
		super.onClick(v);
	}
}
