/*
 * Pages through a list of image locations one full-width page at a time, creating a touch image
 * view per page and handing its location to ImageLoader to fill in. Until setImages is called,
 * getCount reports zero pages.
 */
package com.elviza.view.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elviza.view.photo.ImageLoader;
import com.elviza.view.view.util.ImageViewTouch;

import java.util.List;

public class FullPhotoAdapter extends PagerAdapter {
    private ImageLoader imageLoader;
    private Context mContext;
    private List<String> images;

    public FullPhotoAdapter(Context context) {
        imageLoader = new ImageLoader(context);
        // ImageLoader receives the context as passed in, while the page views are built from the
        // application context.
        mContext = context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageViewTouch imageView = new ImageViewTouch(mContext, null);
        imageLoader.DisplayImage(images.get(position), imageView);

        // The new view is both added to the container and returned as the page key, which is why
        // isViewFromObject compares by identity and destroyItem casts the key back to a View.
        container.addView(imageView, 0);
        return imageView;
    }
}
