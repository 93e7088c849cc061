/*
 * Feeds a list of int arrays to an AdapterView, one item per array. getView inflates pallet_item
 * only when no view is offered for reuse and keeps a GlPalletHoldView in the view's tag. It stores
 * the position's array in that holder before returning the view.
 */
package com.valvatec.fos.home.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvatec.fos.R;

import java.util.ArrayList;

public class PalletGLAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<int[]> mPalletList = new ArrayList<>();

    public PalletGLAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<int[]> palletList) {
        this.mPalletList = palletList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing after setData(null).
        return mPalletList == null ? 0 : mPalletList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPalletList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GlPalletHoldView holdView = null;
        final int[] color = mPalletList.get(position);
        // Reused views already carry their holder in the tag, so only new views are inflated, with
        // no parent.
        if (convertView == null) {
            holdView = new GlPalletHoldView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pallet_item, null);
            convertView.setTag(holdView);
        } else {
            holdView = (GlPalletHoldView) convertView.getTag();
        }
        holdView.tag = color;
        return convertView;
    }
}
