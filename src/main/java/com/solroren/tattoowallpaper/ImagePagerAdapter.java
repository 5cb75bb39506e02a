/*
 * Backs a ViewPager with a fixed list of ImageViews. When the pager asks for a page, the list's
 * view at that position is attached to the container and returned as the page's key. The pager
 * detaches it again once the page goes out of range.
 */
package com.solroren.tattoowallpaper;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows one page for each view of the list, in its order.
 */
public class ImagePagerAdapter extends PagerAdapter {
    List<ImageView> images;

    public ImagePagerAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key that instantiateItem returns is the view itself, so identity is the whole match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = images.get(position);
        // The view must have no parent at this point, or addView throws.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
