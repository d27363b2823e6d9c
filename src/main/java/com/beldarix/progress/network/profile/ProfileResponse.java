/*
 * Holds the decoded reply of the profile call: the profile, its goals, and three booleans about
 * friendship and blocking between the two users, with msg as the error text.
 */
package com.beldarix.progress.network.profile;

import com.beldarix.progress.model.Goal;
import com.beldarix.progress.model.Profile;
import com.beldarix.progress.network.base.BaseResponse;

import java.util.List;

public class ProfileResponse extends BaseResponse {

    public String msg;
    public Profile profile;
    public List<Goal> goals;
    public boolean i_blocked;
    public boolean friendship;
    public boolean user_blocked;

    /**
     * The three booleans are left out of this string.
     */
    @Override
    public String toString() {
        return "ProfileResponse{" +
                "msg='" + msg + '\'' +
                ", profile=" + profile +
                ", goals=" + goals +
                '}';
    }

    @Override
    public String getErrorMessage() {
        return msg;
    }
}
