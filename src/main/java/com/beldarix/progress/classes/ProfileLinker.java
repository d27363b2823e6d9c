/*
 * Turns any view into a link to a user profile. The view's tag stores the user id, and one shared
 * listener posts a ShowProfileItemEvent with that id when the view is clicked.
 */
package com.beldarix.progress.classes;

import android.view.View;

import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.navigation.ShowProfileItemEvent;

public class ProfileLinker {

    private View.OnClickListener mProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag must still be the Long set by formProfileLink; any other tag value makes
            // this cast throw.
            long userId = (Long) view.getTag();
            BusProvider.getInstance().post(new ShowProfileItemEvent(userId));
        }
    };

    public void formProfileLink(View view, long userId) {
        view.setTag(userId);
        view.setOnClickListener(mProfileListener);
    }
}
