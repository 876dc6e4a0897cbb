/*
 * Feeds a ViewPager from a fixed list of ready-made views. Each page is the list's view at that
 * position: it is added to the container when instantiated and removed when destroyed. The key
 * returned for a page is the view itself, so isViewFromObject is a plain identity check.
 */
package com.mellelio.marathi.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class AdapterEqualizer extends PagerAdapter {
    List<View> viewList;

    public AdapterEqualizer(List<View> viewList){
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));

    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
}
