/*
 * Supplies ListView rows, each showing one string from the array given to setData, with a marker
 * image visible only on the selected row. Rows are reused through convertView, and each row's
 * child views are looked up once and kept as its tag. selectPostion starts at 0 and setSelectItem
 * redraws the list, while setData does not notify.
 */
package com.valvatec.fos.setting.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvatec.fos.R;

public class SettingItemAdapter extends BaseAdapter {

    private Context mContext;
    private String[] stringList;
    private int selectPostion;

    public SettingItemAdapter(Context context){
        this.mContext = context;
    }

    public void setData(String[] stringList) {
        this.stringList = stringList;
    }

    public void setSelectItem(int index) {
        this.selectPostion = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null data gives a count of zero, so getView and getItem are not called.
        return stringList == null ? 0 : stringList.length;
    }

    @Override
    public Object getItem(int position) {
        return stringList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String title = stringList[position];
        SettingItemView settingItemView;
        View view;
        if (convertView == null) {
            settingItemView = new SettingItemView();
            view = LayoutInflater.from(mContext).inflate(R.layout.setting_item, null);
            settingItemView.itemImage = view.findViewById(R.id.item_select_image);
            settingItemView.itemText = view.findViewById(R.id.item_text);
            settingItemView.lineView = view.findViewById(R.id.line_view);
            view.setTag(settingItemView);
        } else {
            view = convertView;
            settingItemView = (SettingItemView) view.getTag();
        }
        // INVISIBLE rather than GONE keeps the marker's space, so text lines up on every row; both
        // branches are set because reused rows keep their old visibility.
        if(selectPostion == position) {
            settingItemView.itemImage.setVisibility(View.VISIBLE);
        }
        else{
            settingItemView.itemImage.setVisibility(View.INVISIBLE);
        }
        settingItemView.itemText.setText(title);
        return view;
    }
}
