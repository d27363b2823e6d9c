/*
 * Shows the message thread with one user and sends new messages to them over the Otto bus. The
 * Dialog comes from the newInstance arguments or from saved state, and its user_id keys every
 * request and filters replies. Loading posts MessagesEvents.In and onMessagesSuccess fills the
 * list. Sending posts NewMessageEvents.In while a footer shows progress, and the success or error
 * handler hides the footer again. On stop it asks the dialogs list fragment, if present, to
 * refresh.
 */
package com.beldarix.progress.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.MessagesEvents;
import com.beldarix.progress.app.events.communication.NewMessageEvents;
import com.beldarix.progress.app.events.communication.RequestCountNewMessagesEvent;
import com.beldarix.progress.app.events.data.CountNewMessagesChangedEvents;
import com.beldarix.progress.app.events.navigation.PopBackStackEvent;
import com.beldarix.progress.classes.ButtonEnabledTextWatcher;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.model.Dialog;
import com.beldarix.progress.ui.adapters.MessagesAdapter;
import com.beldarix.progress.utils.FragmentUtils;
import com.squareup.otto.Subscribe;

public class DialogItemFragment extends BaseListFragment implements View.OnClickListener {


    private static final String DIALOG_KEY = "dialog";
    private Dialog mDialog;
    private MessagesAdapter mAdapter;

    private EditText mMessage;
    private View mFooter;

    /**
     * Set after a non-empty load, so the next new-messages count event does not reload the
     * messages that were just fetched. That event clears it.
     */
    private boolean mFirstTime = false;

    public static DialogItemFragment newInstance(Dialog dialog) {
        DialogItemFragment dif = new DialogItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(DIALOG_KEY, dialog);
        dif.setArguments(args);
        return dif;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments because onSaveInstanceState writes the same key. Later
        // mDialog reads need a Dialog in one of the two bundles.
        initFromArguments(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    private void initFromArguments(Bundle arguments) {
        if (arguments != null) {
            mDialog = (Dialog) arguments.getSerializable(DIALOG_KEY);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then added to the list in initViews and hidden until a
        // message is being sent.
        mFooter = inflater.inflate(R.layout.sending_message,null);
        return inflater.inflate(R.layout.fragment_dialog_item, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        // The reply is handled by onMessagesSuccess, which receives events only while the fragment
        // is registered, between onStart and onStop.
        BusProvider.getInstance().post(new MessagesEvents.In(mDialog.user_id));
    }

    private void initViews() {
        findViewById(R.id.dialog_back_button).setOnClickListener(this);
        findViewById(R.id.dialog_send).setOnClickListener(this);

        ((TextView) findViewById(R.id.dialog_title)).setText(mDialog.username.toUpperCase());

        getListView().addFooterView(mFooter);
        mFooter.setVisibility(View.GONE);

        initInputText();
    }

    private void initInputText() {

        mMessage = (EditText) findViewById(R.id.dialog_message);

        new ButtonEnabledTextWatcher(mMessage, (Button) findViewById(R.id.dialog_send)).apply();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(DIALOG_KEY, mDialog);
    }

    @Subscribe
    public void onMessagesSuccess(MessagesEvents.Out.Success event) {
        // Replies for other users are ignored, so a load for a different dialog cannot replace
        // this list.
        if (event.userId == mDialog.user_id) {
            mAdapter = new MessagesAdapter(getActivity(), event.messages,mDialog.user_id);
            setListAdapter(mAdapter);
            // Selecting position getCount() scrolls to the end of the list.
            getListView().setSelection(mAdapter.getCount());


            if (event.messages.isEmpty()) {
                findViewById(R.id.dialog_empty_message).setVisibility(View.VISIBLE);
                findViewById(R.id.dialog_empty_progress).setVisibility(View.GONE);
            } else {
                // Example: a load returns 5 messages, the flag becomes true and the count request
                // is posted. If the count event then reports a change with 2 new messages, no
                // reload follows and the flag resets, while a later event with 3 new messages does
                // reload.
                mFirstTime = true;
                BusProvider.getInstance().post(new RequestCountNewMessagesEvent());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_back_button:
                BusProvider.getInstance().post(new PopBackStackEvent(false));
                break;
            case R.id.dialog_send:
                sendMessage();
                break;
        }
    }

    private void sendMessage() {
        mFooter.setVisibility(View.VISIBLE);
        BusProvider.getInstance().post(new NewMessageEvents.In(mDialog.user_id, mMessage.getText().toString()));
        mMessage.setText("");
        hideKeyboard();
    }

    @Subscribe
    public void onMessageSendSuccess(NewMessageEvents.Out.Success success) {
        findViewById(R.id.dialog_empty_message).setVisibility(View.GONE);
        mFooter.setVisibility(View.GONE);
        // Before the first load there is no list yet; that load brings the message.
        if (mAdapter != null) {
            mAdapter.add(success.message);
            getListView().setSelection(mAdapter.getCount());
        }
        // Keeps the shared dialogs cache in step, so the dialogs list shows this message as the
        // latest when it rebuilds from the cache.
        DataContext.getInstance().getDialogsInfo().updateDialogLastMessage(mDialog.user_id,success.message);
    }

    @Subscribe
    public void onMessageSendError(NewMessageEvents.Out.Error error) {
        // Only the progress footer is hidden, because sendMessage already cleared the typed text.
        mFooter.setVisibility(View.GONE);
    }

    @Subscribe
    public void onCountNewMessagesChanged(CountNewMessagesChangedEvents event) {
        // Reloads only when the unread count changed to a nonzero value and this event is not the
        // one answering the request made right after a load.
        if(event.changed && event.countNewMessages!=0 && !mFirstTime) {
            BusProvider.getInstance().post(new MessagesEvents.In(mDialog.user_id));
        }
        mFirstTime = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Refreshes the dialogs list, if it is in the fragment manager, so it reflects messages
        // sent here.
        DialogsFragment dialogsFragment = (DialogsFragment) FragmentUtils.getFragmentByTag(getActivity().getSupportFragmentManager(), DialogsFragment.class);
        if (dialogsFragment != null) {
            dialogsFragment.update();
        }
    }
}
