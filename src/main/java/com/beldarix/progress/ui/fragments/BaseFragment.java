/*
 * Gives app fragments shared lifecycle wiring and view helpers. Each instance logs a screen view
 * under its concrete class name when created. It registers with the Otto bus in onStart and
 * unregisters in onStop, so subclass @Subscribe methods get events only while the fragment is
 * started. The helpers read through getView() and cast the host to BaseActivity, so they need a
 * created view and a BaseActivity host.
 */
package com.beldarix.progress.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.SPLog;
import com.beldarix.progress.ui.activities.BaseActivity;
import com.beldarix.progress.utils.AnalyticUtils;
import com.beldarix.progress.utils.TextViewUtils;

public class BaseFragment extends Fragment {


    public static final String TAG = BaseFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the runtime subclass name, so each subclass is reported as its own screen rather
        // than as BaseFragment.
        AnalyticUtils.logScreen(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so subclasses get options menu callbacks without turning them on
        // themselves.
        setHasOptionsMenu(true);


        // Paired with unregister in onStop, so events posted while the fragment is stopped are not
        // delivered to it.
        BusProvider.getInstance()
                .register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SPLog.v(TAG, this.getClass().getSimpleName() + " onSaveInstanceState");

        // Adds a fixed entry, so the saved bundle always holds at least one key even when a
        // subclass saves nothing.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    }

    @Override
    public void onStop() {
        super.onStop();

        SPLog.v(TAG, this.getClass().getSimpleName() + " onStop. Will unregister from Otto");

        BusProvider.getInstance()
                .unregister(this);
    }

    public void onDestroy() {
        super.onDestroy();

        SPLog.v(TAG, this.getClass().getSimpleName() + " onDestroy");

    }

    public void setTextViewText(int id, String value) {
        TextViewUtils.setTextViewText(getView(), id, value);
    }

    public String getStringFromTextView(int id) {
        return TextViewUtils.getStringFromTextView(getView(), id);
    }

    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    /**
     * True only when the view's text has zero length.
     */
    public boolean isTextViewEmpty(TextView view) {
        return TextUtils.isEmpty(view.getText().toString());
    }

    public void toggle() {
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.toggle();
    }

    /**
     * Uses the window token of this fragment's root view, so getView() must be non-null and this
     * works only while the view exists.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    public void showAlert(String message, boolean error) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showAlert(message, error);
    }
}
