/*
 * Holds which goals list to fetch and from which offset, and turns the list type into the section
 * name the goals request sends.
 */
package com.beldarix.progress.network.goals;

import com.beldarix.progress.data.GoalsInfo;

public class GoalParameters {

    public final GoalsInfo.Type type;
    public final int offset;

    public GoalParameters(GoalsInfo.Type type, int offset) {
        this.type = type;
        this.offset = offset;
    }

    /**
     * Any type other than INTERESTING or ENDED falls to default and yields "all", even though
     * default is written first; a null type throws NullPointerException, because a switch on an
     * enum dereferences it.
     */
    public static String typeToString(GoalsInfo.Type type) {
        switch (type) {
            default:
                return "all";
            case INTERESTING:
                return "interesting";
            case ENDED:
                return "completed";
        }
    }

    @Override
    public String toString() {
        return "GoalParameters{" +
                "type=" + typeToString(type) +
                ", offset=" + offset +
                '}';
    }
}
