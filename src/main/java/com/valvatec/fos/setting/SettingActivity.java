/*
 * Lists the device settings kept by ClientManager, each as a text label, and opens an editor for
 * the one tapped. init binds the rows and loads the label string arrays. onResume calls
 * setInitData before super.onResume, so the labels are refreshed from ClientManager each time the
 * screen comes back, including on return from SettingItemActivity. Each stored value is used
 * directly as an index into its string-array resource.
 */
package com.valvatec.fos.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.R;
import com.valvatec.fos.http.ClientManager;
import com.valvatec.fos.model.Laserpoint;
import com.valvatec.fos.view.ReboundScrollView;

public class SettingActivity extends BaseActivity {

	/**
	 * Each TextView shows the label for one setting and is paired with the string array that
	 * supplies its entries.
	 */
	private TextView powerOffText;
	private String[] powerOffArray;
	private TextView lensOnoffText;
	private String[] lensOnoffArray;
	private TextView gpsText;
	private String[] gpsOnoffArray;
	private TextView cursorText;
	private String[] cursorOnoffArray;
	private TextView laserModeText;
	private String[] laserModeArray;
	private TextView hotSpotText;
	private String[] hotspotArray;

	@Override
	protected void onCreateExt(Bundle bundle) {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void init() {
		findViewById(R.id.setting_back_image).setOnClickListener(this);
		ReboundScrollView settingScrollView = findViewById(R.id.setting_scroll);
		settingScrollView.setVerticalFadingEdgeEnabled(false);
		settingScrollView.setHorizontalFadingEdgeEnabled(false);
		findViewById(R.id.auto_power_off_setting).setOnClickListener(this);
		powerOffText = findViewById(R.id.auto_power_off_text);
		findViewById(R.id.lens_on_off_setting).setOnClickListener(this);
		lensOnoffText = findViewById(R.id.lens_on_off_text);
		findViewById(R.id.gps_setting).setOnClickListener(this);
		gpsText = findViewById(R.id.gps_text);
		findViewById(R.id.cursor_setting).setOnClickListener(this);
		cursorText = findViewById(R.id.cursor_text);
		findViewById(R.id.laser_mode_setting).setOnClickListener(this);
		laserModeText = findViewById(R.id.laser_mode_text);
		findViewById(R.id.hot_spot_setting).setOnClickListener(this);
		hotSpotText = findViewById(R.id.hot_spot_text);
		findViewById(R.id.time_sync_setting).setOnClickListener(this);
		findViewById(R.id.about_setting).setOnClickListener(this);

		powerOffArray = getResources().getStringArray(R.array.power_off_array);
		lensOnoffArray = getResources().getStringArray(R.array.lens_on_off_array);
		gpsOnoffArray = getResources().getStringArray(R.array.lens_on_off_array);
		cursorOnoffArray = getResources().getStringArray(R.array.cursor_on_off_array);
		laserModeArray = getResources().getStringArray(R.array.laser_mode_array);
		hotspotArray = getResources().getStringArray(R.array.hot_spot_array);
	}

	@Override
	protected void onResume() {
		setInitData();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// SettingItemActivity receives the row as the int extra setting_type: 1 auto power off, 2
		// lens, 3 GPS, 4 cursor, 5 laser mode, 6 hot spot. Time sync and about open their own
		// activities with no extras.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.setting_back_image:
			finish();
			break;
		case R.id.auto_power_off_setting:
			intent.setClass(this, SettingItemActivity.class);
			intent.putExtra("setting_type", 1);
			startActivity(intent);
			break;
		case R.id.lens_on_off_setting:
			intent.setClass(this, SettingItemActivity.class);
			intent.putExtra("setting_type", 2);
			startActivity(intent);
			break;
		case R.id.gps_setting:
			intent.setClass(this, SettingItemActivity.class);
			intent.putExtra("setting_type", 3);
			startActivity(intent);
			break;
		case R.id.cursor_setting:
			intent.setClass(this, SettingItemActivity.class);
			intent.putExtra("setting_type", 4);
			startActivity(intent);
			break;
		case R.id.laser_mode_setting:
			intent.setClass(this, SettingItemActivity.class);
			intent.putExtra("setting_type", 5);
			startActivity(intent);
			break;
		case R.id.hot_spot_setting:
			intent.setClass(this, SettingItemActivity.class);
			intent.putExtra("setting_type", 6);
			startActivity(intent);
			break;
		case R.id.time_sync_setting:
			intent.setClass(this, SettingDateActivity.class);
			startActivity(intent);
			break;
		case R.id.about_setting:
			intent.setClass(this, SettingAboutActivity.class);
			startActivity(intent);
			break;
		}
		// BaseActivity still gets every click, including the back image after finish.
		super.onClick(v);
	}

	/**
	 * Reads each setting from ClientManager and shows the matching entry of its string array; the
	 * arrays are loaded again here before use.
	 */
	private void setInitData() {
		int powerOff = ClientManager.getmAutoShutDownTime(); // 自动关机
		int lensOnoff = ClientManager.getmLcdState(); // 镜头设置
		// Swaps 0 and 1 before indexing lens_on_off_array, so a stored 0 shows entry 1 and a
		// stored 1 shows entry 0; other values pass through unchanged.
		if (lensOnoff == 0) {
			lensOnoff = 1;
		} else if (lensOnoff == 1) {
			lensOnoff = 0;
		}

		int gps = ClientManager.getmGpsOnOff(); // GPS
		int cursor = ClientManager.getmCursorState(); // 光标
		Laserpoint laserpoint = ClientManager.getmLaserPointer(); // 激光笔模式
		int hotspot = ClientManager.getmHotSpotTrackState(); // 热点追踪
		try {
			powerOffArray = this.getResources().getStringArray(R.array.power_off_array);
			lensOnoffArray = this.getResources().getStringArray(R.array.lens_on_off_array);
			// GPS labels also come from lens_on_off_array, indexed by the raw stored value without
			// the swap applied to the lens state.
			gpsOnoffArray = this.getResources().getStringArray(R.array.lens_on_off_array);
			cursorOnoffArray = this.getResources().getStringArray(R.array.cursor_on_off_array);
			laserModeArray = this.getResources().getStringArray(R.array.laser_mode_array);
			hotspotArray = this.getResources().getStringArray(R.array.hot_spot_array);
			powerOffText.setText(powerOffArray[powerOff]);
			lensOnoffText.setText(lensOnoffArray[lensOnoff]);
			gpsText.setText(gpsOnoffArray[gps]);
			cursorText.setText(cursorOnoffArray[cursor]);
			// A missing laser pointer setting shows entry 0.
			laserModeText.setText(laserModeArray[laserpoint == null ? 0 : laserpoint.getType()]);
			hotSpotText.setText(hotspotArray[hotspot]);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
}
