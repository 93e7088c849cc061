/*
 * Pages a ViewPager through two slide images. The constructor picks the Chinese or English
 * drawables once, depending on AppUtils.isZh. instantiateItem inflates slide_item, sets the image,
 * adds the page to the pager and returns the page view as its key, and destroyItem removes that
 * same view.
 */
package com.valvatec.fos.home.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvatec.fos.R;
import com.valvatec.fos.utils.AppUtils;

public class SlideAdapter extends PagerAdapter {
    private Context context;
    /**
     * Fixed at two drawable IDs, so the pager always has two pages.
     */
    private int[] rids = new int[2];

    public SlideAdapter(Context context) {
        this.context = context;
        if (AppUtils.isZh(context)) {
            rids[0] = R.drawable.slide_zh_1;
            rids[1] = R.drawable.slide_zh_2;
        } else {
            rids[0] = R.drawable.slide_en_1;
            rids[1] = R.drawable.slide_en_2;
        }
    }

    @Override
    public int getCount() {
        return rids == null ? 0 : rids.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity test works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @SuppressLint({"SdCardPath", "InflateParams"})
    @Override
    public Object instantiateItem(View container, int position) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.slide_item, null);
        ((ImageView) rootView.findViewById(R.id.slide_image)).setImageResource(rids[position]);
        ((ViewPager) container).addView(rootView, 0);
        return rootView;
    }
}
