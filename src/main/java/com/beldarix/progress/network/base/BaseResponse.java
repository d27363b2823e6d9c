/*
 * Common base for reply bodies: subclasses supply their own error text, and success is read from
 * status.
 */
package com.beldarix.progress.network.base;

public abstract class BaseResponse {

    protected static final String SUCCESS = "success";

    public String status;

    public boolean isSuccess() {
        // A null status, as when the reply omits the field, counts as failure; the comparison is
        // exact and case-sensitive.
        return status != null && status.equals(SUCCESS);
    }

    public abstract String getErrorMessage();
}
