/*
 * Shows the list of conversations, built from the DialogsInfo cache in DataContext, and opens one
 * on tap. The adapter starts from the cached dialogs. onResume, pull-to-refresh, new-message count
 * events and update() request a fresh list with DialogsEvents.In. onDialogsUpdated refills the
 * adapter from the cache when ListDataChangedEvent.Dialog arrives. Tapping an item posts
 * ShowDialogItemEvent, and DialogItemFragment calls update() when it stops.
 */
package com.beldarix.progress.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.DialogsEvents;
import com.beldarix.progress.app.events.data.CountNewMessagesChangedEvents;
import com.beldarix.progress.app.events.data.ListDataChangedEvent;
import com.beldarix.progress.app.events.navigation.ShowDialogItemEvent;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.data.DialogsInfo;
import com.beldarix.progress.model.Dialog;
import com.beldarix.progress.ui.adapters.DialogsAdapter;
import com.beldarix.progress.ui.views.RefreshableListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class DialogsFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    private RefreshableListView mListView;
    private DialogsAdapter mAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        initListView();


        DialogsInfo info = DataContext.getInstance().getDialogsInfo();
        // The adapter gets a new list holding the cached dialogs, not the list that DialogsInfo
        // returns.
        mAdapter = new DialogsAdapter(this.getActivity(), new ArrayList<>(info.getDialogs()));
        setListAdapter(mAdapter);

    }

    private void initViews() {
        findViewById(R.id.messages_menu_button).setOnClickListener(this);
    }

    private void initListView() {
        // The cast needs the layout's list view to be a RefreshableListView.
        mListView = (RefreshableListView) getListView();
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableListView listView) {
                BusProvider.getInstance().post(new DialogsEvents.In());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogsInfo dialogsInfo = DataContext.getInstance().getDialogsInfo();
        // Refetches when nothing is cached or unread messages exist; otherwise the list built from
        // the cache in onViewCreated stays. Clearing first removes stale rows until the reply
        // arrives.
        if (dialogsInfo.getDialogs().isEmpty() || dialogsInfo.getCountNewMessages() != 0) {
            mAdapter.clear();
            BusProvider.getInstance().post(new DialogsEvents.In());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.messages_menu_button:
                toggle();
                break;
        }
    }

    @Subscribe
    public void onDialogsUpdated(ListDataChangedEvent.Dialog event) {
        // Ends the pull-to-refresh spinner whether or not the reload brought any dialogs.
        if (mListView.isRefreshing()) {
            mListView.completeRefreshing();
        }

        // The data comes from the shared cache, not from the event itself.
        DialogsInfo dialogsInfo = DataContext.getInstance().getDialogsInfo();

        if (dialogsInfo.getDialogs().isEmpty()) {
            // With no dialogs, the empty view switches from its progress indicator to the empty
            // message.
            mListView.getEmptyView().findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
            mListView.getEmptyView().findViewById(R.id.empty_progress).setVisibility(View.INVISIBLE);
        } else {
            mAdapter.clear();
            mAdapter.addAll(dialogsInfo.getDialogs());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Dialog dialog = (Dialog) parent.getItemAtPosition(position + 1);

        BusProvider.getInstance().post(new ShowDialogItemEvent(dialog));
    }

    @Subscribe
    public void onCountNewMessagesChanged(CountNewMessagesChangedEvents event) {
        // Example: an event with changed set to true and a count of 3 requests the list again,
        // while a count of 0 or an unchanged count does not.
        if(event.changed && event.countNewMessages!=0) {
            BusProvider.getInstance().post(new DialogsEvents.In());
        }
    }

    /**
     * Called from DialogItemFragment.onStop. With cached dialogs and no unread messages, the
     * adapter is refilled from the cache, which already holds any message sent in that dialog.
     * Otherwise the adapter is cleared and the list is requested again.
     */
    public void update() {
        DialogsInfo dialogsInfo = DataContext.getInstance().getDialogsInfo();
        if(!dialogsInfo.getDialogs().isEmpty() && dialogsInfo.getCountNewMessages()==0) {
            mAdapter.clear();
            mAdapter.addAll(dialogsInfo.getDialogs());
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.clear();
            BusProvider.getInstance().post(new DialogsEvents.In());
        }
    }
}
