/*
 * Shows a three-page introduction: a ViewPager of image-and-title slides, a message line below it
 * and a row of point views marking the current page. A page change, whether from a swipe or from a
 * tap on a point, goes through onPageChanged. That method sets the message for the index and marks
 * only the matching point as selected, so the point container needs a child for every page index.
 * The header shows a menu button inside MainActivity and a back button in any other activity. The
 * pager stays in the sliding menu's ignored views from onViewCreated until onDestroyView.
 */
package com.beldarix.progress.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.ui.activities.BaseActivity;
import com.beldarix.progress.ui.activities.MainActivity;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Builds each slide from parallel arrays of drawables and title strings. getCount follows the
     * image array, so mTitles and the outer mMessages must have at least as many entries.
     */
    private class PagerImageAdapter extends PagerAdapter {

        private LayoutInflater mLayoutInflater;

        private int[] mImageIds = new int[]{
                R.drawable.about_pic1,
                R.drawable.about_pic2,
                R.drawable.about_pic3
        };

        private int[] mTitles = new int[]{
                R.string.about_first_title,
                R.string.about_second_title,
                R.string.about_third_title
        };

        public PagerImageAdapter(Context context) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mImageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself. That is why this is
            // an identity check and why destroyItem can cast the object back to a View.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated against the container without attaching it, then added explicitly below.
            View view = mLayoutInflater.inflate(R.layout.about_item, container, false);
            ImageView img = (ImageView) view.findViewById(R.id.about_image);
            img.setImageResource(mImageIds[position]);
            TextView title = (TextView) view.findViewById(R.id.about_title);
            title.setText(mTitles[position]);
            container.addView(view, position);
            return view;
        }
    }

    private ViewPager mPager;
    private ViewGroup mPointsContainer;
    private TextView mMessage;

    /**
     * Indexed by page position, alongside the adapter's images and titles.
     */
    private int[] mMessages = new int[]{
            R.string.about_first_message,
            R.string.about_second_message,
            R.string.about_third_message
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first because it ends with onPageChanged(0), which needs mMessage and the
        // points but not the pager.
        initViews();
        initPager();
        ((BaseActivity) getActivity()).getSlidingMenu().addIgnoredView(mPager);
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.about_images);
        mPager.setAdapter(new PagerImageAdapter(getActivity()));
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                //no implementation
            }

            @Override
            public void onPageSelected(int position) {
                AboutFragment.this.onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                //no implementation
            }
        });
    }

    private void onPageChanged(int position) {
        mMessage.setText(mMessages[position]);
        // Every point is cleared before the current one is set, so exactly one stays selected.
        // position must be below the point count for getChildAt to return a view.
        for (int i = 0; i < mPointsContainer.getChildCount(); i++) {
            mPointsContainer.getChildAt(i).setSelected(false);
        }
        mPointsContainer.getChildAt(position).setSelected(true);
    }

    private void initViews() {
        mMessage = (TextView) findViewById(R.id.about_info);
        mPointsContainer = (ViewGroup) findViewById(R.id.about_point_container);
        // Each point gets its index as its tag, and changeSlide reads that tag back to pick the
        // page. All points reach onClick through the same about_point case and are told apart only
        // by this tag.
        for (int i = 0; i < mPointsContainer.getChildCount(); i++) {
            View point = mPointsContainer.getChildAt(i);
            point.setOnClickListener(this);
            point.setTag(i);
        }

        initHeaderButton();

        // Shows the first page's message and point before any page-change callback has fired.
        onPageChanged(0);
    }

    private void initHeaderButton() {
        // Inside MainActivity the menu button toggles the menu; in any other activity the back
        // button finishes it. The unused button is hidden.
        if (getActivity() instanceof MainActivity) {
            findViewById(R.id.about_menu_button).setOnClickListener(this);
            findViewById(R.id.about_back_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.about_back_button).setOnClickListener(this);
            findViewById(R.id.about_menu_button).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the addIgnoredView call made in onViewCreated for the same pager.
        super.onDestroyView();
        ((BaseActivity) getActivity()).getSlidingMenu().removeIgnoredView(mPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_point:
                changeSlide(view);
                break;
            case R.id.about_menu_button:
                toggle();
                break;
            case R.id.about_back_button:
                getActivity().finish();
                break;
        }
    }

    private void changeSlide(View view) {
        // Smooth-scrolls to the tapped point's page, and the page-change listener then updates the
        // message and the points.
        mPager.setCurrentItem((Integer) view.getTag(), true);
    }
}
