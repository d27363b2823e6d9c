/*
 * Lets the user type a text and send it for the object id and post id given to newInstance.
 * Sending posts a PostEvents.In request on the bus and disables the button. On success,
 * GoalItemFragment's data is updated and the back stack is popped; on error, the button is
 * re-enabled according to the current text. Both ids survive recreation through the saved state.
 */
package com.beldarix.progress.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.PostEvents;
import com.beldarix.progress.app.events.navigation.PopBackStackEvent;
import com.beldarix.progress.network.post.PostParameters;
import com.squareup.otto.Subscribe;

public class AddTextFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The same keys are used in the arguments bundle and in the saved state, so initFromArguments
     * reads either one the same way.
     */
    private static final String OBJECT_KEY = "object_id";
    private static final String POST_KEY = "post_id";

    private EditText mText;
    private Button mSend;
    private long mObjectId;
    private long mPostId;

    public static AddTextFragment newInstance(long objId, long postId) {
        AddTextFragment fragment = new AddTextFragment();
        Bundle args = new Bundle();
        args.putLong(OBJECT_KEY, objId);
        args.putLong(POST_KEY, postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A saved state holds the ids written by onSaveInstanceState, so it takes precedence over
        // the original arguments.
        initFromArguments(savedInstanceState == null ? getArguments() : savedInstanceState);
        initViews();
    }

    private void initFromArguments(Bundle args) {
        if (args != null) {
            // A missing key leaves the id at 0. For mPostId, 0 selects the new-post branch in
            // onPostAddedSuccess.
            mObjectId = args.getLong(OBJECT_KEY, 0);
            mPostId = args.getLong(POST_KEY, 0);
        }
    }

    private void initViews() {
        mText = (EditText) findViewById(R.id.input_message);
        mText.addTextChangedListener(mWatcher);
        mSend = (Button) findViewById(R.id.input_text_send);
        mSend.setOnClickListener(this);
        findViewById(R.id.input_back_button).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mText.requestFocus();
    }

    /**
     * Re-evaluates the send button after each edit.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            //no implementation
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            //no implementation
        }

        @Override
        public void afterTextChanged(Editable editable) {
            initButtonEnabled();
        }
    };

    private void initButtonEnabled() {
        // TextUtils.isEmpty only rejects null or zero length, so a text of only spaces still
        // enables sending.
        mSend.setEnabled(!TextUtils.isEmpty(mText.getText().toString()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(OBJECT_KEY, mObjectId);
        outState.putLong(POST_KEY, mPostId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_back_button:
                BusProvider.getInstance().post(new PopBackStackEvent(false));
                break;
            case R.id.input_text_send:
                sendMessage();
                break;
        }
    }

    private void sendMessage() {
        String msg = mText.getText().toString();
        PostParameters p = new PostParameters(msg, mObjectId, mPostId);
        BusProvider.getInstance().post(new PostEvents.In(p));
        // The button stays disabled while the request is out, so a second tap cannot send the same
        // text again. Only the error handler, or a further edit, turns it back on.
        mSend.setEnabled(false);
        hideKeyboard();
    }

    //event handlers
    @Subscribe
    public void onPostAddedSuccess(PostEvents.Out.Success event) {
        // With a post id of 0, the text is added as a new post using the id from the event.
        // Otherwise it counts as a comment on mPostId, and only that post's comment count is
        // raised.
        if (mPostId == 0) {
            GoalItemFragment.Updater.addPost(getActivity(), event.text, event.postId);
        } else {
            GoalItemFragment.Updater.increasePostCountComments(getActivity(), mPostId);
        }
        // The screen closes only after a successful send.
        BusProvider.getInstance().post(new PopBackStackEvent(false));
    }

    @Subscribe
    public void onPostAddedError(PostEvents.Out.Error event) {
        initButtonEnabled();
    }

}
