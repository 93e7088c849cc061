/*
 * Shows palette arrays in a GridView inside a popup, through a PalletGLAdapter. setData clears
 * isSelect, reads the palette index from ClientManager, and hands the list to a single reused
 * adapter that it attaches to the grid. Tapping any grid item sets isSelect and dismisses the
 * popup.
 */
package com.valvatec.fos.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valvatec.fos.R;
import com.valvatec.fos.home.adpter.PalletGLAdapter;
import com.valvatec.fos.http.ClientManager;
import com.valvatec.fos.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 首页调色板弹窗界面
 */
@SuppressLint("ViewConstructor")
public class HomePalletPop extends PopupWindow {
    private Context context;
    private View contentView;
    /**
     * isSelect is true only after a grid tap since the last setData; palletIndex holds the
     * ClientManager palette index read in that call.
     */
    private boolean isSelect;
    private int palletIndex;

    private GridView palletGridView;
    private PalletGLAdapter palletGLAdapter;

    public HomePalletPop(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.home_pallet_popview, null);
        setContentView(contentView);

        palletGridView = contentView.findViewById(R.id.pallet_gl_gridview);
        // The grid keeps one item click listener, so a listener set through getPalletGridView
        // replaces this one, along with its marking and auto-dismiss.
        palletGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isSelect = true;
                dismiss();
            }
        });

        // The popup is 600dp wide and as tall as the screen.
        setWidth(ScreenUtils.dip2px(600));
        setHeight(ScreenUtils.getScreenHeight());
        // Focusable, outside-touchable and a fully transparent background together let an outside
        // touch or the back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setData(ArrayList<int[]> data) {
        isSelect = false;
        palletIndex = ClientManager.getmPalletIndex();
        // The adapter is created on first use and then reused; each call replaces its list and
        // attaches it to the grid again.
        if (null == palletGLAdapter) {
            palletGLAdapter = new PalletGLAdapter(context);
        }

        palletGLAdapter.setData(data);
        palletGridView.setAdapter(palletGLAdapter);
    }

    public GridView getPalletGridView() {
        return palletGridView;
    }
}
