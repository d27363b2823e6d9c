/*
 * Shows goals in a list with three tabs, one per GoalsInfo.Type, and loads them in pages of 20
 * through the event bus. changeList binds a new adapter to the cached goals for the chosen type
 * and requests the first page when that cache is empty. Pull-to-refresh posts a request from
 * offset 0, and scrolling to the bottom posts one from the current row count. Replies arrive in
 * onGoalsChangedEvent, which clears the list's loading states and stores the batch size that
 * decides whether to ask for more. The current type, that batch size and the list's load-more flag
 * are shared by all these paths.
 */
package com.beldarix.progress.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.ListUpdateTypeRequest;
import com.beldarix.progress.app.events.communication.GoalEvents;
import com.beldarix.progress.app.events.data.ListDataChangedEvent;
import com.beldarix.progress.app.events.navigation.ShowGoalItemEvent;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.data.GoalsInfo;
import com.beldarix.progress.model.Goal;
import com.beldarix.progress.network.goals.GoalParameters;
import com.beldarix.progress.ui.activities.MainActivity;
import com.beldarix.progress.ui.adapters.GoalAdapter;
import com.beldarix.progress.ui.views.RefreshableListView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class GoalsFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Adapter over the cached goals for mCurrentType. A tab switch replaces it, and its row count
     * is the offset for the next page.
     */
    private GoalAdapter mAdapter;

    /**
     * Tab views. After changeSelection exactly one is selected, and processTab reads that selected
     * state to ignore taps on the current tab.
     */
    private TextView mInteresting, mAll, mEnded;

    private RefreshableListView mListView;

    /**
     * Holds the size of the last batch reported for the current type, or the size of the cache's
     * last page after a tab switch. Paging continues only while it equals 20.
     */
    private int mLastCountGoals = 0;
    /**
     * Type whose goals are shown and requested, and the only type whose replies are applied.
     * Because it starts at INTERESTING, the first load asks for that tab.
     */
    private GoalsInfo.Type mCurrentType = GoalsInfo.Type.INTERESTING;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goals, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is built only while no adapter exists. When an adapter already exists, its list
        // and paging count are kept.
        if (mAdapter == null) {
            changeList(mCurrentType);
        }

        initViews();

        initListView();
    }

    /**
     * Posts a request for the current type starting at offset, and the reply comes back through
     * onGoalsChangedEvent. REFRESH and NEW use offset 0, while MORE uses the row count.
     */
    private void getCurrentTypeGoals(int offset, ListUpdateTypeRequest type) {
        GoalParameters goalParameters = new GoalParameters(mCurrentType, offset);
        BusProvider
                .getInstance()
                .post(new GoalEvents.In(goalParameters, type));
    }

    private void initViews() {
        initTabs();
        initHeaderButton();
    }

    private void initTabs() {
        mInteresting = (TextView) findViewById(R.id.goal_interesting);
        mInteresting.setOnClickListener(this);

        mAll = (TextView) findViewById(R.id.goal_all);
        mAll.setOnClickListener(this);

        mEnded = (TextView) findViewById(R.id.goal_ended);
        mEnded.setOnClickListener(this);

        initCurrentType();
    }

    /**
     * Marks only the tab that matches mCurrentType and leaves the other two as they are.
     */
    private void initCurrentType() {
        switch (mCurrentType) {
            case INTERESTING: {
                mInteresting.setSelected(true);
                break;
            }
            case ENDED: {
                mEnded.setSelected(true);
                break;
            }
            case ALL:
                mAll.setSelected(true);
                break;
        }
    }

    /**
     * Inside MainActivity the menu button calls toggle and the back button is hidden. In any other
     * activity the back button finishes it and the menu button is hidden, so only one of the two
     * is shown.
     */
    private void initHeaderButton() {
        if (getActivity() instanceof MainActivity) {
            findViewById(R.id.goal_menu_button)
                    .setOnClickListener(this);
            findViewById(R.id.goal_back_button)
                    .setVisibility(View.GONE);
        } else {
            findViewById(R.id.goal_back_button)
                    .setOnClickListener(this);
            findViewById(R.id.goal_menu_button)
                    .setVisibility(View.GONE);
        }
    }

    private void initListView() {
        mListView = (RefreshableListView) getListView();
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableListView listView) {
                getCurrentTypeGoals(0, ListUpdateTypeRequest.REFRESH);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible, e.g. first 15 + visible 5 == total 20. The
                // counts include the header row, so a list holding only it (0 + 1 == 1) is empty
                // and triggers no load.
                if (totalItemCount > mListView.getHeaderViewsCount() && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // A count below 20 means the last batch was short, so there is nothing more to
                    // page. The load-more flag blocks repeat requests while onScroll keeps firing,
                    // until a reply or a tab switch clears it. Example: 20 rows and a full last
                    // batch request offset 20.
                    if (mLastCountGoals == 20 && !mListView.isLoadMore()) {
                        mListView.setIsLoadMore(true);
                        getCurrentTypeGoals(mAdapter.getCount(), ListUpdateTypeRequest.MORE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goal_menu_button:
                toggle();
                break;
            case R.id.goal_back_button:
                getActivity().finish();
                break;
            case R.id.goal_interesting:
                processTab(view, GoalsInfo.Type.INTERESTING);
                break;
            case R.id.goal_all:
                processTab(view, GoalsInfo.Type.ALL);
                break;
            case R.id.goal_ended:
                processTab(view, GoalsInfo.Type.ENDED);
                break;
        }
    }

    private void processTab(View view, GoalsInfo.Type goalType) {
        // Tapping the tab that is already selected does nothing, so the list is not rebuilt or
        // requested again. A page or refresh still pending for the tab left ends here, as its
        // reply is ignored on the new tab.
        if (!view.isSelected()) {
            mListView.setIsLoadMore(false);
            if (mListView.isRefreshing()) {
                mListView.completeRefreshing();
            }
            changeSelection(view);
            changeList(goalType);
        }
    }

    /**
     * Clears all three tabs, then marks the tapped one, so a single tab stays selected.
     */
    private void changeSelection(View view) {
        mInteresting.setSelected(false);
        mAll.setSelected(false);
        mEnded.setSelected(false);

        view.setSelected(true);
    }

    private void changeList(GoalsInfo.Type goalType) {
        mCurrentType = goalType;
        GoalsInfo goalsInfo = DataContext.getInstance().getGoalsInfo();
        List<Goal> goals = goalsInfo.getGoals(mCurrentType);

        mAdapter = new GoalAdapter(getActivity(), goals);
        setListAdapter(mAdapter);

        // An empty cache for this type posts a NEW request from offset 0. Until the reply arrives,
        // mLastCountGoals still holds the previous tab's value, but a list holding only its header
        // row cannot page.
        if (goals.isEmpty()) {
            getCurrentTypeGoals(0, ListUpdateTypeRequest.NEW);
        } else {
            // The cache holds whole pages of 20 and then the last page that came back.
            mLastCountGoals = mAdapter.getCount() % 20 == 0 ? 20 : mAdapter.getCount() % 20;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Goal goal = (Goal) adapterView.getItemAtPosition(position + 1);
        // Only a position that yields a goal posts ShowGoalItemEvent with its id. Otherwise the
        // click does nothing.
        if (goal != null) {
            BusProvider
                    .getInstance()
                    .post(new ShowGoalItemEvent(goal.id, false));
        }
    }

    @Subscribe
    public void onGoalsChangedEvent(ListDataChangedEvent.Goal event) {
        // Updates for other tabs are ignored. A late reply for a previous tab therefore cannot end
        // the current refresh or change its paging count; processTab ended the pending ones.
        if (event.type == mCurrentType) {
            if (mListView.isRefreshing()) {
                mListView.completeRefreshing();
            }
            // Clears the flag set in onScroll so that the next time the end is reached, paging can
            // happen again.
            mListView.setIsLoadMore(false);

            // count is the size of the batch just received, and it decides whether scrolling may
            // request another page.
            mLastCountGoals = event.count;
            mAdapter.notifyDataSetChanged();
        }
    }
}
