/*
 * Full-screen gallery that reads a list of image URLs and a starting index from the launching
 * Intent and shows one image per ViewPager page, loaded with Picasso. A header shows the one-based
 * page number and the total and follows page changes. Tapping an image slides the header out or
 * back in, and the back button closes the screen. The sliding menu inherited from BaseActivity is
 * turned off here.
 */
package com.beldarix.progress.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * IMAGES_KEY must hold a string ArrayList because its size is read unchecked in onCreate.
     * POSITION_KEY is the zero-based page to open and defaults to 0.
     */
    public static final String IMAGES_KEY = "images";
    public static final String POSITION_KEY = "position";

    private View mHeader;
    /**
     * Suffix built once in onCreate from image_item_from and the image count; updateHeader appends
     * it after the page number.
     */
    private String mFrom;
    private TextView mHeaderInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSlidingMenu().setSlidingEnabled(false);
        setContentView(R.layout.activity_image_item);

        List<String> imagesUrls = getIntent().getStringArrayListExtra(IMAGES_KEY);
        int imageClickedPosition = getIntent().getIntExtra(POSITION_KEY, 0);
        mFrom = " " + getString(R.string.image_item_from) + " " + imagesUrls.size();
        initViews(imagesUrls, imageClickedPosition);
    }

    private void initViews(List<String> imagesUrls, int imageClickedPosition) {
        mHeader = findViewById(R.id.image_item_header);
        mHeaderInfo = (TextView) findViewById(R.id.image_item_title);
        findViewById(R.id.image_item_back_button).setOnClickListener(this);
        updateHeader(imageClickedPosition);
        initPager(imagesUrls, imageClickedPosition);
    }

    private void updateHeader(int position) {
        // For example, with 5 images and page index 2 selected, the header reads "3" followed by
        // mFrom.
        mHeaderInfo.setText(String.valueOf(position + 1) + mFrom);
    }

    private void initPager(List<String> imagesUrls, int imageClickedPosition) {
        ViewPager images = (ViewPager) findViewById(R.id.image_item_pager);
        images.setAdapter(new PagerImageAdapter(this, imagesUrls));
        images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageSelected(int position) {
                updateHeader(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        // The header is already set for this index in initViews. The listener is attached before
        // this jump so that later swipes keep the header in step.
        images.setCurrentItem(imageClickedPosition);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the page images use this listener, so any other click is a tap
        // on an image.
        if(v.getId() == R.id.image_item_back_button) {
            finish();
        } else {
            // Slide the header out of view or back in
            boolean isHeaderVisible = (mHeader.getVisibility() == View.VISIBLE);
            // A visible header moves from 0 to minus its height, sliding up off-screen, and a
            // hidden one moves the reverse way. INVISIBLE rather than GONE keeps the header's
            // space in the layout.
            int fromY = (isHeaderVisible ? 0 : -mHeader.getHeight());
            int toY = (isHeaderVisible ? -mHeader.getHeight() : 0);
            Animation headerAnimation = new TranslateAnimation(0, 0, fromY, toY);
            headerAnimation.setDuration(400);
            mHeader.startAnimation(headerAnimation);
            mHeader.setVisibility(isHeaderVisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Each page's key object is the inflated page view itself. That is why isViewFromObject
     * compares identities and destroyItem removes that same view from the pager.
     */
    private class PagerImageAdapter extends PagerAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<String> mImagesUrl;

        public PagerImageAdapter(Context context, List<String> imagesUrl) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
            mImagesUrl = imagesUrl;
        }

        @Override
        public int getCount() {
            return mImagesUrl.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching it and is added at the end, because a
            // PagerAdapter must add its page to the container in instantiateItem.
            View view = mLayoutInflater.inflate(R.layout.image_item, container, false);
            final View progress = view.findViewById(R.id.image_item_progress);
            // The spinner stays until Picasso reports either success or failure. Both callbacks
            // hide it, so a failed load leaves an empty image instead of an endless spinner.
            progress.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_item);
            // Image taps go to the activity's onClick, which toggles the header.
            imageView.setOnClickListener(ImagesActivity.this);
            Picasso.with(mContext).load(mImagesUrl.get(position)).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progress.setVisibility(View.GONE);
                }
                });
            container.addView(view);
            return view;
        }
    }
}
