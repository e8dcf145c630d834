/*
 * Wraps a registration id so Gson serializes it as a JSON object with one field named
 * registration_id.
 */
package com.zaltafen.pmx_client.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GCMRegistrationId {

    @SerializedName("registration_id")
    private String mRegistrationId;

    public GCMRegistrationId(String registrationId) {
        mRegistrationId = registrationId;
    }

    public String toJSONString() {
        return new Gson().toJson(this);
    }
}
