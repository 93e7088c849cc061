/*
 * Shows the intro slides in a ViewPager. Selecting page 1 stores first_login=false at once, which
 * FirstActivity reads to skip the intro later. Then, 1.5 s later, it opens FirstActivity and
 * closes this screen, but only if page 1 is still selected at that moment.
 */
package com.valvatec.fos.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.R;
import com.valvatec.fos.home.adpter.SlideAdapter;
import com.valvatec.fos.view.MutipleTouchViewPager;
import com.valvatec.fos.xml.XmlSettingUtils;

public class SlideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private SlideAdapter slideAdapter;
    private MutipleTouchViewPager viewPage;
    private int position;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Uses position as it is when the message arrives, so swiping back to page 0 within
            // 1.5 s cancels the switch, though first_login stays false.
            if(position == 1){
                startActivity(new Intent(SlideActivity.this, FirstActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.activity_slide);
    }

    @Override
    protected void init() {
        slideAdapter = new SlideAdapter(this);
        viewPage = findViewById(R.id.imagepage);
        viewPage.setOnPageChangeListener(this);
        // Keeps up to two pages on each side of the current one loaded.
        viewPage.setOffscreenPageLimit(2);
        viewPage.setAdapter(slideAdapter);
        viewPage.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {}

    @Override
    public void onPageSelected(int i) {
        position = i;
        if(i == 1){
            XmlSettingUtils.getInstance().putBoolean("first_login",false);
            // A launch still pending from an earlier visit to page 1 is dropped, so only one runs.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            },1500);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

}
