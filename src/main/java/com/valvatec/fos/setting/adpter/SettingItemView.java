package com.valvatec.fos.setting.adpter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of the views of one setting_item row, kept in the row's tag by SettingItemAdapter.
 */
public class SettingItemView {
    public ImageView itemImage;
    public TextView itemText;
    public View lineView;
}
