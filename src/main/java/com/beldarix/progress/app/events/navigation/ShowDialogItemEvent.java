/*
 * Immutable event wrapping one Dialog model object, set at construction.
 */
package com.beldarix.progress.app.events.navigation;

import com.beldarix.progress.model.Dialog;

public class ShowDialogItemEvent {
    public final Dialog dialog;

    public ShowDialogItemEvent(Dialog dialog) {
        this.dialog = dialog;
    }
}
