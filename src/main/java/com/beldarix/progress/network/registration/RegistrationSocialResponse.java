/*
 * Holds the decoded reply of the social sign-in: a user id and password hash, the same kinds of
 * values other requests send as my_id and password_hash, with msg as the error text.
 */
package com.beldarix.progress.network.registration;

import com.beldarix.progress.network.base.BaseResponse;

public class RegistrationSocialResponse extends BaseResponse {

    public String msg;
    public long user_id;
    public String password_hash;

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "RegistrationSocialResponse{" +
                "msg='" + msg + '\'' +
                ", user_id=" + user_id +
                ", password_hash='" + password_hash + '\'' +
                '}';
    }
}
