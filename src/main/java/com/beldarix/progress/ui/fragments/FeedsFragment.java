/*
 * Shows either a feed list or an answers list in one list view, switched by two tab views and
 * backed by lists kept in DataContext. Page requests go out as bus events, and replies come back
 * as ListDataChangedEvent, which redraws the adapter and ends any refresh or page load.
 * mCurrentType decides which request is sent and which change event is applied, and
 * mLastCountItems gates endless scrolling. initViews and initListView must run before
 * changeListType, since requests and empty-view updates go through mListView. A badge of new
 * answers is refreshed on resume and from count events.
 */
package com.beldarix.progress.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.ListUpdateTypeRequest;
import com.beldarix.progress.app.events.communication.AnswersEvents;
import com.beldarix.progress.app.events.communication.FeedEvents;
import com.beldarix.progress.app.events.data.ListDataChangedEvent;
import com.beldarix.progress.app.events.navigation.ShowAnswerItemEvent;
import com.beldarix.progress.classes.SPHelper;
import com.beldarix.progress.data.AnswerInfo;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.data.FeedInfo;
import com.beldarix.progress.model.Feed;
import com.beldarix.progress.model.Post;
import com.beldarix.progress.ui.adapters.FeedAdapter;
import com.beldarix.progress.ui.adapters.PostAdapter;
import com.beldarix.progress.ui.views.RefreshableListView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class FeedsFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Picks both the adapter built in changeListType and the request event sent in sendRequest.
     */
    private enum Type {
        FEED,
        ANSWERS
    }

    private View mNews;
    private View mAnswers;
    private ArrayAdapter mAdapter;
    /**
     * Size of the last page received, or derived from the cached size; the scroll listener asks
     * for another page only when it equals 20.
     */
    private int mLastCountItems = 0;
    private RefreshableListView mListView;
    private TextView mCountNewAnswers;
    private Type mCurrentType = Type.FEED;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        initListView();

        // Runs only while there is no adapter: it builds one for the current type and, when its
        // cache is empty, requests the first page.
        if (mAdapter == null) {
            changeListType(mCurrentType);
        }
    }

    private void initViews() {
        mNews = findViewById(R.id.feed_news);
        mNews.setOnClickListener(this);

        mAnswers = findViewById(R.id.feed_answers);
        mAnswers.setOnClickListener(this);

        mCountNewAnswers = (TextView)findViewById(R.id.feed_count_answers);

        findViewById(R.id.feed_menu_button).setOnClickListener(this);

        initTabSelection();
    }

    private void initListView() {
        mListView = (RefreshableListView)getListView();
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

            @Override
            public void onRefresh(RefreshableListView listView) {
                // A refresh asks for the list again from offset 0.
                sendRequest(0, ListUpdateTypeRequest.REFRESH);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page only when the last one came back full
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount &&
                        mLastCountItems == 20 && !mListView.isLoadMore()) {
                    // The offset is the number of items already shown, e.g. 40 after two full
                    // pages; the load-more flag blocks further requests until updateList or
                    // processTab clears it.
                    sendRequest(mAdapter.getCount(), ListUpdateTypeRequest.MORE);
                    mListView.setIsLoadMore(true);
                }
            }
        });
    }

    private void initTabSelection() {
        // An adapter that is not a FeedAdapter means the answers list was showing, so that tab is
        // marked; with no adapter yet the news tab is the default.
        if (mAdapter != null && !(mAdapter instanceof FeedAdapter)) {
            changeSelection(mAnswers);
        } else {
            changeSelection(mNews);
        }
    }

    private void sendRequest(int offset, ListUpdateTypeRequest type) {
        if (mCurrentType == Type.FEED) {
            BusProvider.getInstance().post(new FeedEvents.In(offset, type));
        } else {
            // For answers, a refresh also asks for the count of new answers, which arrives through
            // onCountNewAnswersChanged.
            BusProvider.getInstance().post(new AnswersEvents.In(offset, type, -1));
            if (type == ListUpdateTypeRequest.REFRESH) {
                BusProvider.getInstance().post(new AnswersEvents.CountNew.In());
            }
        }
        // While the reply is pending, the empty view shows its progress indicator instead of the
        // message.
        setEmptyMessageVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Redraws from the shared lists, which may have changed while the fragment was paused;
            // the badge is read from the same DataContext.
            mAdapter.notifyDataSetChanged();
        }
        updateCountNewAnswers(DataContext.getInstance().getAnswerInfo().getCountNewAnswers());
    }

    @Subscribe
    public void onFeedsChangedEvent(ListDataChangedEvent.Feed event) {
        // Events for the list not on screen are dropped; that list's data is read from DataContext
        // when its tab is opened.
        if (mCurrentType == Type.FEED) {
            updateList(event.count);
        }
    }

    @Subscribe
    public void onAnswerChangedEvent(ListDataChangedEvent.Answer event) {
        if (mCurrentType == Type.ANSWERS) {
            updateList(event.count);
        }
    }

    private void updateList(int lastCount) {
        // Any reply ends both a pull-to-refresh and a page load, then records the page size for
        // the scroll check.
        if (mListView.isRefreshing()) {
            mListView.completeRefreshing();
        }
        mListView.setIsLoadMore(false);
        mLastCountItems = lastCount;
        mAdapter.notifyDataSetChanged();

        // The empty message appears only when the list is still empty and the last reply brought
        // nothing; otherwise the progress view stays.
        if (mAdapter.isEmpty() && mLastCountItems == 0) {
            setEmptyMessageVisible(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feed_menu_button:
                toggle();
                break;
            case R.id.feed_news:
                processTab(view, Type.FEED);
                break;
            case R.id.feed_answers:
                processTab(view, Type.ANSWERS);
                break;
        }
    }

    private void processTab(View view, Type newType) {
        // Tapping the tab that is already selected does nothing, so the list is not rebuilt or
        // requested again.
        if (!view.isSelected()) {
            // a page or refresh still pending for the tab left ends here: its reply is ignored
            mListView.setIsLoadMore(false);
            if (mListView.isRefreshing()) {
                mListView.completeRefreshing();
            }
            changeSelection(view);
            changeListType(newType);
        }
    }

    @SuppressWarnings("unchecked")
    private void changeListType(Type newType) {
        mCurrentType = newType;
        if (mCurrentType == Type.FEED) {
            FeedInfo feedInfo = DataContext.getInstance().getFeedInfo();
            List<Feed> feeds = feedInfo.getFeeds();
            // The adapter wraps the list held by DataContext, so notifyDataSetChanged shows
            // whatever that list holds by then.
            mAdapter = new FeedAdapter(getActivity(), feeds);
        } else {
            AnswerInfo answerInfo = DataContext.getInstance().getAnswerInfo();
            List<Post> posts = answerInfo.getPosts();
            mAdapter = new PostAdapter(getActivity(), posts);
        }

        setListAdapter(mAdapter);

        // An empty cache triggers a first page request and leaves mLastCountItems unchanged until
        // the reply; otherwise 47 cached items give 7, so no further page loads, while 40 give 20.
        if (mAdapter.isEmpty()) {
            sendRequest(0, ListUpdateTypeRequest.NEW);
        } else {
            // the cache holds whole pages of 20 and then the last page that came back
            mLastCountItems = mAdapter.getCount() % 20 == 0 ? 20 : mAdapter.getCount() % 20;
        }
    }

    /**
     * Keeps exactly one tab selected; processTab relies on isSelected to spot the current tab.
     */
    private void changeSelection(View view) {
        mNews.setSelected(false);
        mAnswers.setSelected(false);
        view.setSelected(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Feed items are handed to SPHelper to open the next screen, while answer posts are posted
        // as a ShowAnswerItemEvent.
        if (mCurrentType == Type.FEED) {
            Feed feed = (Feed)adapterView.getItemAtPosition(position + 1);
            SPHelper spHelper = new SPHelper(getActivity());
            spHelper.showNextScreenAfterFeed(feed);
        } else {
            Post post = (Post) adapterView.getItemAtPosition(position + 1);
            BusProvider.getInstance().post(new ShowAnswerItemEvent.FromPost(post));
        }
    }

    /**
     * The empty view holds a message and a progress indicator and always shows exactly one of
     * them.
     */
    private void setEmptyMessageVisible(boolean isVisible) {
        mListView.getEmptyView().findViewById(R.id.empty_message).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        mListView.getEmptyView().findViewById(R.id.empty_progress).setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
    }

    @Subscribe
    public void onCountNewAnswersChanged(AnswersEvents.CountNew.Out event) {
        updateCountNewAnswers(event.countNew);
    }

    private void updateCountNewAnswers(int countNew) {
        mCountNewAnswers.setText(String.valueOf(countNew));
        // A count of 0 hides the badge, while 3 shows it with the text "3".
        mCountNewAnswers.setVisibility(countNew == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Redraws only while the answers list is showing; in feed mode the call does nothing.
     */
    public void update() {
        if (mCurrentType == Type.ANSWERS) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
