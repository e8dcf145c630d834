/*
 * Holds a HAL link's href and turns a missing link, map or href into LinkNotInJsonException named
 * after the link.
 */
package com.zaltafen.pmx_client.models.hal;

import com.google.gson.annotations.SerializedName;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;

import java.util.Map;

/** A HAL link: {"href": "..."}. */
public class Link {

    @SerializedName("href")
    public String mHref;

    public static String getHref(Link link, String name) throws LinkNotInJsonException {
        if (link == null || link.mHref == null) {
            throw new LinkNotInJsonException(name);
        }
        return link.mHref;
    }

    /**
     * A null map is treated like an absent entry, so both throw with the requested name.
     */
    public static String getHref(Map<String, Link> links, String name) throws LinkNotInJsonException {
        return getHref(links == null ? null : links.get(name), name);
    }
}
