/*
 * Feeds a ViewPager one ImageView per drawable in the list it was given. Each page is inflated
 * from slidingimages_layout when the pager asks for it and removed from the container when the
 * pager drops it.
 */
package com.selteza.swachhbharat.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selteza.swachhbharat.R;

import java.util.ArrayList;

/**
 * One page per image in the complaint detail's image slider.
 */
public class SlidingImage_Adapter extends PagerAdapter {

    /**
     * Kept by reference, not copied, so changes to the caller's list change getCount.
     */
    private final ArrayList<Drawable> images;
    private final LayoutInflater inflater;

    public SlidingImage_Adapter(Context context, ArrayList<Drawable> images) {
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout's root must be an ImageView or this cast fails; attachToRoot is false because
        // the view is added by hand below.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.slidingimages_layout, container, false);
        imageView.setImageDrawable(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so comparing identity matches a
        // page to its view.
        return view == object;
    }
}
