/*
 * Keeps three separately paged goal lists, selected by Type. After every append or replace it
 * posts a list-changed event naming the type and the incoming count.
 */
package com.beldarix.progress.data;

import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.data.ListDataChangedEvent;
import com.beldarix.progress.model.Goal;

import java.util.ArrayList;
import java.util.List;

public class GoalsInfo {

    private List<Goal> interesting = new ArrayList<>();
    private List<Goal> all = new ArrayList<>();
    private List<Goal> ended = new ArrayList<>();

    public void more(List<Goal> goals, Type type) {

        // Appends to the list chosen by getGoals; e.g. 20 cached ALL goals plus a page of 10 gives
        // 30 cached, while the event carries 10.
        List<Goal> destGoals = getGoals(type);

        destGoals.addAll(goals);

        BusProvider.getInstance().post(new ListDataChangedEvent.Goal(type, goals.size()));
    }

    public void refresh(List<Goal> goals, Type type) {

        List<Goal> destGoals = getGoals(type);

        // Clears in place, so references obtained earlier from getGoals see the new contents.
        destGoals.clear();
        destGoals.addAll(goals);

        BusProvider.getInstance().post(new ListDataChangedEvent.Goal(type, goals.size()));
    }

    public List<Goal> getGoals(Type type) {
        switch (type) {
            case INTERESTING:
                return interesting;
            case ENDED:
                return ended;
            // ALL, and any type without its own case, falls to the default list.
            default:
                return all;
        }
    }

    public enum Type {

        INTERESTING,

        ALL,

        ENDED
    }
}
