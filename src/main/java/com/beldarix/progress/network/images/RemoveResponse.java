/*
 * Reply to an image deletion: only the inherited status, with msg as the error text.
 */
package com.beldarix.progress.network.images;

import com.beldarix.progress.network.base.BaseResponse;

public class RemoveResponse extends BaseResponse {

    public String msg;

    @Override
    public String getErrorMessage() {
        return msg;
    }
}
