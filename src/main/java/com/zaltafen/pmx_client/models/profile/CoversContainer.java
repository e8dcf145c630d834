/*
 * Gson target for one page of the covers JSON: paging numbers, the covers, and HAL links from
 * which getNextUrl reads the next page's href.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;
import com.zaltafen.pmx_client.models.hal.Link;

import java.util.List;
import java.util.Map;

/** One page of the covers JSON. */
public class CoversContainer {

    @SerializedName("current_page")
    public int mCurrentPageNumber;

    @SerializedName("total_pages")
    public int mTotalPages;

    @SerializedName("covers")
    private List<Cover> mCovers;

    @SerializedName("_links")
    private Map<String, Link> mLinks;

    public List<Cover> getCovers() {
        return mCovers;
    }

    /**
     * Throws when the links map or its next entry is absent.
     */
    public String getNextUrl() throws LinkNotInJsonException {
        return Link.getHref(mLinks, "next");
    }
}
