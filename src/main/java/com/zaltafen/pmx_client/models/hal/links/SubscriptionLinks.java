/*
 * Gson target for a subscription's self and cancellation links; each getter returns the href or
 * throws LinkNotInJsonException naming the link when the JSON lacked it.
 */
package com.zaltafen.pmx_client.models.hal.links;

import com.google.gson.annotations.SerializedName;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;
import com.zaltafen.pmx_client.models.hal.Link;

public class SubscriptionLinks {

    @SerializedName("self")
    private Link mSelf;

    @SerializedName("cancellation")
    private Link mCancellation;

    public String getSelfUrl() throws LinkNotInJsonException {
        return Link.getHref(mSelf, "self");
    }

    public String getCancellationUrl() throws LinkNotInJsonException {
        return Link.getHref(mCancellation, "cancellation");
    }
}
