/*
 * Base for the wizard steps. changePage posts a ChangeWizardStepEvent carrying the 1-based step
 * number, and onSelected is an empty hook that subclasses can override.
 */
package com.beldarix.progress.ui.fragments.wizard;

import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.navigation.ChangeWizardStepEvent;
import com.beldarix.progress.ui.fragments.BaseFragment;

public class BaseStepFragment extends BaseFragment {

    protected void changePage(int page)
    {
        BusProvider.getInstance().post(new ChangeWizardStepEvent(page));
    }

    public void onSelected()
    {

    }
}
