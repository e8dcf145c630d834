/*
 * Holds a user subscription that Gson parses and ORMLite stores. The HAL _links block has no
 * column, so after parsing, initUrlsFromJsonHalLinks must be called to copy the self and
 * cancellation URLs into stored fields. A missing links block throws, while a single missing link
 * is only logged and that URL keeps its previous value.
 */
package com.zaltafen.pmx_client.models.user;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;
import com.zaltafen.pmx_client.models.AbstractDataObject;
import com.zaltafen.pmx_client.models.hal.links.SubscriptionLinks;

import java.util.Date;

@DatabaseTable(tableName = Subscription.DB_TABLE_NAME)
public class Subscription extends AbstractDataObject {

    public static final String LOG_TAG = Subscription.class.getSimpleName();

    public static final String DB_TABLE_NAME = "subscription";

    public static final String DB_COLUMN_ID = "id";

    public static final String DB_COLUMN_SUBSCRIPTION_TYPE_ID = "subscription_type_id";

    public static final String DB_COLUMN_FROM = "from";

    public static final String DB_COLUMN_TO = "to";

    public static final String DB_COLUMN_SELF_URL = "self_url";

    public static final String DB_COLUMN_CANCELLATION_URL = "cancellation_url";

    public static final String DB_COLUMN_IS_CANCELLED = "is_cancelled";

    public static final String DB_COLUMN_STORE_TYPE = "store_type";

    @SerializedName("id")
    @DatabaseField(columnName = DB_COLUMN_ID, id = true)
    public long mId;

    @SerializedName("subscription_type_id")
    @DatabaseField(columnName = DB_COLUMN_SUBSCRIPTION_TYPE_ID)
    public long mSubscriptionTypeId;

    @SerializedName("from")
    @DatabaseField(columnName = DB_COLUMN_FROM)
    public Date mFrom;

    @SerializedName("to")
    @DatabaseField(columnName = DB_COLUMN_TO)
    public Date mTo;

    /**
     * Set from the HAL links by initUrlsFromJsonHalLinks and persisted so it survives without
     * mLinks.
     */
    @DatabaseField(columnName = DB_COLUMN_SELF_URL)
    public String mSelfUrl;

    @DatabaseField(columnName = DB_COLUMN_CANCELLATION_URL)
    public String mCancellationUrl;

    @SerializedName("cancelled")
    @DatabaseField(columnName = DB_COLUMN_IS_CANCELLED)
    public boolean mIsCancelled;

    /**
     * Possible values for mStoreType.
     */
    public static final int STORE_TYPE_GOOGLE = 0;

    public static final int STORE_TYPE_AMAZON = 1;

    public static final int STORE_TYPE_OTHER = 2;

    @DatabaseField(columnName = DB_COLUMN_STORE_TYPE)
    public int mStoreType;

    /**
     * Has no DatabaseField, so it is null on an instance loaded from the database, and calling
     * initUrlsFromJsonHalLinks there throws.
     */
    @SerializedName("_links")
    private SubscriptionLinks mLinks;

    @Override
    public long getId() {
        return mId;
    }

    /**
     * checkLinks runs first so a null mLinks throws here before either try method would
     * dereference it. The two URLs are read independently, so a missing self link does not stop
     * the cancellation link from being set.
     */
    public void initUrlsFromJsonHalLinks() throws LinkNotInJsonException {
        checkLinks();

        tryInitSelfUrl();

        tryInitCancellationUrl();
    }

    private void tryInitSelfUrl() {
        try {
            mSelfUrl = mLinks.getSelfUrl();
        } catch (LinkNotInJsonException ex) {
            Log.e(LOG_TAG, ":: tryInitSelfUrl ::", ex);
        }
    }

    private void tryInitCancellationUrl() {
        try {
            mCancellationUrl = mLinks.getCancellationUrl();
        } catch (LinkNotInJsonException ex) {
            Log.e(LOG_TAG, ":: tryInitCancellationUrl ::", ex);
        }
    }

    private void checkLinks() throws LinkNotInJsonException {
        if (mLinks == null) {
            throw new LinkNotInJsonException("subscription.mLinks");
        }
    }
}
