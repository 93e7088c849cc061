/*
 * Shows one device setting as a list of choices, picking the setting from the "setting_type"
 * intent extra (1 to 6). setItem loads the title, the choice labels and the current selection from
 * the state cached in ClientManager. Tapping a different row updates the highlight and sends the
 * matching command. For type 2, both the read and the send invert the position, so rows 0 and 1
 * map to states 1 and 0.
 */
package com.valvatec.fos.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.R;
import com.valvatec.fos.http.ClientManager;
import com.valvatec.fos.model.Laserpoint;
import com.valvatec.fos.setting.adpter.SettingItemAdapter;
import com.valvatec.fos.utils.StringUtils;

public class SettingItemActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private String[] itemList;
	private ListView listView;
	
	private SettingItemAdapter settingItemAdapter;
	
	/**
	 * The row shown as selected; rows double as command values, apart from the inversion for type
	 * 2.
	 */
	private int selectPostion;
	
	private int settingType;
	
	private TextView itemTitleText;

	@Override
	protected void onCreateExt(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_item);
	}

	@Override
	protected void init() {
		settingType = getIntent().getIntExtra("setting_type", -1);
		listView = findViewById(R.id.setting_item_list);
		listView.setOnItemClickListener(this);
		findViewById(R.id.setting_back_image).setOnClickListener(this);
		
		itemTitleText = findViewById(R.id.setting_item_title_text);
		
		setItem(settingType);
		settingItemAdapter = new SettingItemAdapter(this);
		settingItemAdapter.setData(itemList);
		listView.setAdapter(settingItemAdapter);
		// Set after setAdapter, using the selectPostion that setItem filled in.
		settingItemAdapter.setSelectItem(selectPostion);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_back_image) {
			finish();
		}
		// finish() runs before the base handler, which still receives every click.
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Tapping the row that is already selected sends nothing.
		if(position != selectPostion){
			settingItemAdapter.setSelectItem(position);
			selectPostion = position;
			int cmd; 
			switch (settingType) {
			case 0:
				break;
			case 1:
				cmd = position;
				ClientManager.getInstance().sendAutoShutDownOrder(cmd);
				break;
			case 2:
				// abs(position - 1) turns 0 into 1 and 1 into 0, the same mapping that setItem
				// uses when it reads the LCD state.
				cmd = Math.abs(position - 1);
				ClientManager.getInstance().sendLcosState(cmd);
				break;
			case 3:
				cmd = position;
				ClientManager.getInstance().sendGpsOnOffRequest(cmd);
				break;
			case 4:
				cmd = position;
				ClientManager.getInstance().sendCurosrDisplayOrder(cmd);
				break;
			case 5:
				cmd = position;
				ClientManager.getInstance().sendLaserPointerType(cmd);
				// The laser type is also written into a Laserpoint and sent whole; a new one is
				// created when none is cached.
				Laserpoint lap = ClientManager.getmLaserPointer();
				if (lap == null) {
					lap = new Laserpoint();
				}
				lap.setType(position);
				ClientManager.getInstance().sendLaserPointer(lap);
				break;
			case 6:
				cmd = position;
				ClientManager.getInstance().sendHotSpotTrackOrder(cmd);
				break;
			default:
				break;
			}
		}
	}

	private void setItem(int type) {
		String title = null;
		switch (type) {
		case 0:
			break;
		case 1:
			title = getString(R.string.power_off);
			itemList = getResources().getStringArray(R.array.power_off_array);
			selectPostion = ClientManager.getmAutoShutDownTime();
			break;
		case 2:
			title = getString(R.string.lens_onoff);
			itemList = getResources().getStringArray(R.array.lens_on_off_array);
			selectPostion = ClientManager.getmLcdState();
			// The stored LCD state is inverted for display: state 1 selects row 0.
			selectPostion = Math.abs(selectPostion - 1);
			break;
		case 3:
			title = getString(R.string.gps);
			itemList = getResources().getStringArray(R.array.lens_on_off_array);
			selectPostion = ClientManager.getmGpsOnOff();
			break;
		case 4:
			title = getString(R.string.cursor);
			itemList = getResources().getStringArray(R.array.cursor_on_off_array);
			selectPostion = ClientManager.getmCursorState();
			break;
		case 5:
			title = getString(R.string.laser_mode);
			itemList = getResources().getStringArray(R.array.laser_mode_array);
			Laserpoint lap = ClientManager.getmLaserPointer();
			if (lap == null) {
				selectPostion = 0;
			} else {
				selectPostion = lap.getType();
			}
			break;
		case 6:
			title = getString(R.string.hot_spot);
			itemList = getResources().getStringArray(R.array.hot_spot_array);
			selectPostion = ClientManager.getmHotSpotTrackState();
			break;
		default:
			break;
		}
		// Type 0 and unknown types leave title null, so the layout's own title stays.
		if (StringUtils.isNotEmpty(title)) {
			itemTitleText.setText(title);
		}
	}
}
