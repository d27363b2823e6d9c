/*
 * Adds pull-down-to-refresh to a ListView. init inflates a header row, measures its natural height
 * and hides it behind a negative top padding. onTouchEvent tracks a drag that starts while the
 * first row is in view and reveals header pixels equal to half the finger travel. Letting go past
 * the threshold shows the spinner and calls the OnRefreshListener. The list then stays in the
 * refreshing state, ignoring new pulls, until the caller calls completeRefreshing. Item click
 * positions are shifted down by one to leave out the header.
 */
package com.beldarix.progress.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldarix.progress.R;

/**
 * ListView with pull down to refresh. Its own header row (refreshable_list_header) is hidden until
 * the list is pulled down from its top; a pull past the threshold starts a refresh. Item click
 * positions handed to the listener leave the header out. isLoadMore marks a pending next page.
 */
public class RefreshableListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh(RefreshableListView listView);
    }

    /**
     * Pull distance in dp that starts a refresh.
     */
    private static final int PULL_THRESHOLD_DP = 60;

    private View mHeader;
    private View mArrow;
    private View mProgress;
    /**
     * The header's natural height in pixels, measured once in init; the hidden state is a top
     * padding of minus this value.
     */
    private int mHeaderHeight;
    private int mThreshold;

    private OnRefreshListener mOnRefreshListener;
    /**
     * True from startRefreshing until completeRefreshing; while it is set, touches are not tracked
     * as a pull.
     */
    private boolean mRefreshing;
    /**
     * Only stored here for callers; nothing in this class reads it.
     */
    private boolean mLoadMore;

    /**
     * The y of the touch where the pull began, or -1 while no pull is being tracked.
     */
    private float mStartY = -1;
    private int mPull;

    public RefreshableListView(Context context) {
        super(context);
        init();
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mHeader = LayoutInflater.from(getContext()).inflate(R.layout.refreshable_list_header, this, false);
        mArrow = mHeader.findViewById(R.id.refreshable_list_arrow);
        mProgress = mHeader.findViewById(R.id.refreshable_list_progress);
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeader.getMeasuredHeight();
        // For example, at density 2 the threshold is 120 pixels, which the halved pull reaches
        // after 240 pixels of finger travel.
        mThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
        // The header is not selectable and always sits at position 0, which is why item click
        // positions are lowered by one.
        addHeaderView(mHeader, null, false);
        setHeaderPull(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void completeRefreshing() {
        mRefreshing = false;
        mProgress.setVisibility(GONE);
        mArrow.setVisibility(VISIBLE);
        setHeaderPull(0);
    }

    public boolean isLoadMore() {
        return mLoadMore;
    }

    public void setIsLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
    }

    /**
     * The listener gets positions without the header row, so the first item is at 0.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1, the first item, reaches the listener as 0; the id is passed on
                // unchanged.
                listener.onItemClick(parent, view, position - 1, id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mRefreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can start only while the first row is in view; otherwise tracking
                    // waits at -1.
                    mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    mPull = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If the list was scrolled back to its top during the drag, the pull starts
                    // from the finger's current position.
                    if (mStartY < 0 && getFirstVisiblePosition() == 0) {
                        mStartY = ev.getY();
                    }
                    if (mStartY >= 0) {
                        // Half the travel, never negative: a touch down at y 10 and moved to y 410
                        // gives 200.
                        mPull = Math.max(0, (int) (ev.getY() - mStartY) / 2);
                        setHeaderPull(mPull);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a lift with enough pull starts a refresh; a cancelled gesture always
                    // hides the header again.
                    boolean refresh = ev.getAction() == MotionEvent.ACTION_UP && mPull >= mThreshold;
                    mStartY = -1;
                    mPull = 0;
                    if (refresh) {
                        startRefreshing();
                    } else {
                        setHeaderPull(0);
                    }
                    break;
            }
        }
        // Touches always go on to ListView, so normal scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }

    private void startRefreshing() {
        mRefreshing = true;
        mArrow.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
        // A top padding of 0 leaves the header at its full height while the spinner shows.
        mHeader.setPadding(mHeader.getPaddingLeft(), 0, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
        if (mOnRefreshListener != null) {
            // Called last, after the state is set, so the listener may call completeRefreshing
            // straight away.
            mOnRefreshListener.onRefresh(this);
        }
    }

    /**
     * Shows pull pixels of the header row beyond its hidden state; 0 hides it.
     */
    private void setHeaderPull(int pull) {
        // The top padding is the pull minus the header height: with an 80 pixel header, a pull of
        // 30 gives padding -50 and leaves 30 pixels in view.
        mHeader.setPadding(mHeader.getPaddingLeft(), pull - mHeaderHeight,
                mHeader.getPaddingRight(), mHeader.getPaddingBottom());
    }
}
