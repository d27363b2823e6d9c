/*
 * Immutable event carrying a single step number, set once at construction.
 */
package com.beldarix.progress.app.events.navigation;

public class ChangeWizardStepEvent {
    public final int step;

    public ChangeWizardStepEvent(int step) {
        this.step = step;
    }
}
