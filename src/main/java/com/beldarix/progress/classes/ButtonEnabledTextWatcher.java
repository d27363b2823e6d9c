/*
 * Keeps a button enabled only while every watched EditText holds text. The watcher registers
 * itself as the text listener on each input, and after any edit it rechecks all inputs and sets
 * the button's enabled state.
 */
package com.beldarix.progress.classes;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class ButtonEnabledTextWatcher implements TextWatcher {
    private List<EditText> mInputs;
    private Button mButton;

    public ButtonEnabledTextWatcher(List<EditText> inputs, Button button) {
        initFields(inputs, button);
    }

    public ButtonEnabledTextWatcher(EditText input, Button button) {
        // Wraps the single input in a one-element list so that both constructors share initFields.
        List<EditText> inputs = new ArrayList<>(1);
        inputs.add(input);

        initFields(inputs, button);
    }

    /**
     * Copies the inputs into a list of its own while registering this watcher on each one.
     */
    private void initFields(List<EditText> inputs, Button button) {
        mInputs = new ArrayList<>(inputs.size());

        for (EditText input : inputs) {
            input.addTextChangedListener(this);
            mInputs.add(input);
        }

        mButton = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        initButtonEnabled();
    }

    private void initButtonEnabled() {
        mButton.setEnabled(allInputsNotEmpty());
    }

    /**
     * Stops at the first empty input; with no inputs at all the loop never runs, so it returns
     * true and the button ends up enabled.
     */
    private boolean allInputsNotEmpty() {
        for (EditText input : mInputs) {
            if (TextUtils.isEmpty(input.getText().toString())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Text listeners fire only on a change, so call this once after construction to set the
     * initial state from text that is already present.
     */
    public void apply() {
        initButtonEnabled();
    }
}
