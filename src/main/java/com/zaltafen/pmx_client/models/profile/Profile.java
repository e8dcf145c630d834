/*
 * Gson and OrmLite model of the profile: scalar fields and flags become columns keyed by id, while
 * links, categories, subscription types, special interests, external links and topic settings are
 * only filled from the JSON. Each url getter looks up its named entry in the links map and throws
 * LinkNotInJsonException when the map or entry is missing. The list getters return the parsed
 * lists as they are, null when the JSON lacked them, whereas getTopicSettings throws
 * DataNotInJsonException instead of returning null.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.exceptions.json.DataNotInJsonException;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;
import com.zaltafen.pmx_client.models.AbstractDataObject;
import com.zaltafen.pmx_client.models.hal.Link;

import java.util.List;
import java.util.Map;

/** The publisher's profile: flags, API links and the lists the app stores apart. */
@DatabaseTable(tableName = Profile.DB_TABLE_NAME)
public class Profile extends AbstractDataObject {

    public static final String DB_TABLE_NAME = "profile";

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    public long mId;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    public String mName;

    @SerializedName("cdn_url")
    @DatabaseField(columnName = "cdn_url")
    public String mCdnUrl;

    @SerializedName("online_search_enabled")
    @DatabaseField(columnName = "online_search_enabled")
    public boolean mIsOnlineSearchEnabled;

    @SerializedName("pdf_enabled")
    @DatabaseField(columnName = "pdf_enabled")
    public boolean mIsPdfEnabled;

    @SerializedName("tts_text_widget_enabled")
    @DatabaseField(columnName = "tts_text_widget_enabled")
    public boolean mIsTTSTextWidgetEnabled;

    @SerializedName("pdf_share_via_email_enabled")
    @DatabaseField(columnName = "pdf_share_via_email_enabled")
    public boolean mIsPdfShareViaEmailEnabled;

    @SerializedName("use_categorized_subscriptions")
    @DatabaseField(columnName = "use_categorized_subscriptions")
    public boolean mUseCategorizedSubscriptions;

    /**
     * Kept as the raw string from the JSON; its allowed values are not checked here.
     */
    @SerializedName("widget_icon_show_mode")
    @DatabaseField(columnName = "widget_icon_show_mode")
    public String mWidgetIconShowMode;

    @SerializedName("use_uncut_covers")
    @DatabaseField(columnName = "use_uncut_covers")
    public boolean mUseUncutCovers;

    /**
     * Keyed by HAL relation name such as "covers" or "search"; not a column, so on a profile
     * loaded from the database every url getter throws.
     */
    @SerializedName("_links")
    private Map<String, Link> mLinks;

    /**
     * Not columns; these lists exist only on a profile parsed from JSON and must be stored through
     * their own tables.
     */
    @SerializedName("categories")
    private List<Category> mCategories;

    @SerializedName("subscription_types")
    private List<SubscriptionType> mSubscriptionTypes;

    @SerializedName("special_interests")
    private List<SpecialInterest> mSpecialInterests;

    @SerializedName("external_links")
    private List<ExternalLink> mExternalLinks;

    @SerializedName("topic_settings")
    private TopicSettings mTopicSettings;

    @Override
    public long getId() {
        return mId;
    }

    public String getIconUrl() throws LinkNotInJsonException {
        return Link.getHref(mLinks, "icon");
    }

    public String getVouchersUrl() throws LinkNotInJsonException {
        return Link.getHref(mLinks, "vouchers");
    }

    public String getGCMRegisterIdUrl() throws LinkNotInJsonException {
        return Link.getHref(mLinks, "gcm_register");
    }

    public String getSearchUrl() throws LinkNotInJsonException {
        return Link.getHref(mLinks, "search");
    }

    public String getPromotionUrl() throws LinkNotInJsonException {
        return Link.getHref(mLinks, "promotion");
    }

    public String getCoversUrl() throws LinkNotInJsonException {
        return Link.getHref(mLinks, "covers");
    }

    public String getPlacesUrl() throws LinkNotInJsonException {
        return Link.getHref(mLinks, "places");
    }

    public String getPlacesCheckUrl() throws LinkNotInJsonException {
        return Link.getHref(mLinks, "places_check");
    }

    /**
     * May return null when the JSON had no categories, so callers must check before iterating.
     */
    public List<Category> getCategoriesFromJson() {
        return mCategories;
    }

    public List<SubscriptionType> getSubscriptionTypesFromJson() {
        return mSubscriptionTypes;
    }

    public List<SpecialInterest> getSpecialInterestsFromJson() {
        return mSpecialInterests;
    }

    public List<ExternalLink> getExternalLinksFromJson() {
        return mExternalLinks;
    }

    /**
     * Unlike the list getters, a missing value throws with the name profile.topic_settings.
     */
    public TopicSettings getTopicSettings() throws DataNotInJsonException {
        if (mTopicSettings == null) {
            throw new DataNotInJsonException("profile.topic_settings");
        }
        return mTopicSettings;
    }
}
