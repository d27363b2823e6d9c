/*
 * ListFragment counterpart of BaseFragment. It registers with the Otto bus in onStart and
 * unregisters in onStop, and it turns on the options menu. It also offers view lookups, text
 * setters, keyboard hiding and alerts that delegate to the host BaseActivity. Unlike BaseFragment
 * it logs no screen view, and it adds a SpannableString text setter.
 */
package com.beldarix.progress.ui.fragments;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.text.SpannableString;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.ui.activities.BaseActivity;
import com.beldarix.progress.utils.TextViewUtils;

public class BaseListFragment extends ListFragment {


    @Override
    public void onStart() {
        super.onStart();

        setHasOptionsMenu(true);

        // Subscriber methods of subclasses such as the dialog screens get bus events only from
        // here until onStop.
        BusProvider.getInstance()
                .register(this);
    }

    public void onStop() {
        super.onStop();

        BusProvider.getInstance()
                .unregister(this);
    }

    public void setTextViewText(int id, String value) {
        TextViewUtils.setTextViewText(getView(), id, value);
    }


    public void setTextViewText(int id, SpannableString value) {
        TextViewUtils.setTextViewText(getView(), id, value);
    }

    public String getStringFromTextView(int id) {
        return TextViewUtils.getStringFromTextView(getView(), id);
    }

    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    /**
     * The cast needs the host activity to be a BaseActivity.
     */
    public void toggle() {
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.toggle();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    public void showAlert(String message, boolean error) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showAlert(message, error);
    }
}
