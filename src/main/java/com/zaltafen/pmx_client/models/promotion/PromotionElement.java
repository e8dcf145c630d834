/*
 * Holds one promotion entry that Gson fills from JSON and ORMLite stores in the promotion_elements
 * table. Type, action and display mode are kept as raw strings and turned into enums only when
 * read; the setters map the enums back to the same strings. The source and destination covers are
 * foreign rows that ORMLite loads along with the element. Their getters throw
 * CoverNotFoundException when a cover is absent, so callers check hasSourceCover or
 * hasDestinationCover first. mTarget can be decoded either as a view key by getGoToViewTarget or
 * as a pipe-separated list of store links by getGoToAppStoreTarget.
 */
package com.zaltafen.pmx_client.models.promotion;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.enums.promotion.DisplayMode;
import com.zaltafen.pmx_client.enums.promotion.PromotionAction;
import com.zaltafen.pmx_client.enums.promotion.PromotionGoToViewTarget;
import com.zaltafen.pmx_client.enums.promotion.PromotionType;
import com.zaltafen.pmx_client.exceptions.CoverNotFoundException;
import com.zaltafen.pmx_client.models.AbstractDataObject;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.Utils;

@DatabaseTable(tableName = PromotionElement.DB_TABLE_NAME)
public class PromotionElement extends AbstractDataObject {

    /**
     * The DB_COLUMN_* names feed the DatabaseField annotations below, so renaming one renames the
     * stored column.
     */
    public static final String DB_TABLE_NAME = "promotion_elements";

    public static final String DB_COLUMN_ID = "id";

    public static final String DB_COLUMN_POSITION = "position";

    public static final String DB_COLUMN_DESTINATION_COVER_ID = "destination_cover_id";

    public static final String DB_COLUMN_SOURCE_COVER_ID = "source_cover_id";

    public static final String DB_COLUMN_BANNER_LANDSCAPE_URL = "banner_landscape_url";

    public static final String DB_COLUMN_BANNER_PORTRAIT_URL = "banner_portrait_url";

    public static final String DB_COLUMN_BANNER_PHONE_URL = "banner_phone_url";

    public static final String DB_COLUMN_BACKGROUND_COLOR = "background_color";

    public static final String DB_COLUMN_TYPE = "type";

    public static final String DB_COLUMN_ACTION = "action";

    public static final String DB_COLUMN_TARGET = "target";

    public static final String DB_COLUMN_IS_EXTERNAL = "is_external";

    public static final String DB_COLUMN_TRACKING_URL = "tracking_url";

    public static final String DB_COLUMN_DISPLAY_MODE = "display_mode";

    /**
     * Raw values of mType that getType and setType translate to and from PromotionType.
     */
    public static final String KEY_TYPE_EDITION = "edition";

    public static final String KEY_TYPE_CATEGORY = "category";

    public static final String KEY_TYPE_BANNER = "banner";

    /**
     * Raw values of mAction that getAction and setAction translate to and from PromotionAction.
     */
    public static final String KEY_ACTION_GOTO_EDITION = "goto_edition";

    public static final String KEY_ACTION_GOTO_CATEGORY = "goto_category";

    public static final String KEY_ACTION_GOTO_APPSTORE = "goto_appstore";

    public static final String KEY_ACTION_GOTO_VIEW = "goto_view";

    public static final String KEY_ACTION_GOTO_WEBSITE = "goto_website";

    /**
     * Raw values of a goto_view target that getGoToViewTarget decodes.
     */
    public static final String KEY_TARGET_SUBSCRIPTIONS = "subscriptions";

    public static final String KEY_TARGET_SHARING = "sharing";

    public static final String KEY_TARGET_VOUCHERS = "vouchers";

    public static final String KEY_TARGET_LOGIN = "login";

    public static final String KEY_TARGET_RATING = "rating";

    /**
     * Serves as both the JSON id and the primary key, so a second element with the same id refers
     * to the same row.
     */
    @SerializedName("id")
    @DatabaseField(columnName = DB_COLUMN_ID, id = true)
    public long mId;

    @SerializedName("position")
    @DatabaseField(columnName = DB_COLUMN_POSITION)
    public int mPosition;

    /**
     * The JSON key "open" fills the destination cover, and foreignAutoRefresh loads the whole
     * Cover row when this element is read.
     */
    @SerializedName("open")
    @DatabaseField(columnName = DB_COLUMN_DESTINATION_COVER_ID, foreign = true, foreignAutoRefresh = true)
    private Cover mDestinationCover;

    @SerializedName("source")
    @DatabaseField(columnName = DB_COLUMN_SOURCE_COVER_ID, foreign = true, foreignAutoRefresh = true)
    private Cover mSourceCover;

    @SerializedName("banner_landscape")
    @DatabaseField(columnName = DB_COLUMN_BANNER_LANDSCAPE_URL)
    public String mBannerLandscapeUrl;

    @SerializedName("banner_portrait")
    @DatabaseField(columnName = DB_COLUMN_BANNER_PORTRAIT_URL)
    public String mBannerPortraitUrl;

    @SerializedName("banner_phone")
    @DatabaseField(columnName = DB_COLUMN_BANNER_PHONE_URL)
    public String mBannerPhoneUrl;

    @SerializedName("background_color")
    @DatabaseField(columnName = DB_COLUMN_BACKGROUND_COLOR)
    public String mBackgroundColor;

    /**
     * Kept private as the raw string so that reads go through getType.
     */
    @SerializedName("promotion_type")
    @DatabaseField(columnName = DB_COLUMN_TYPE)
    private String mType;

    @SerializedName("action")
    @DatabaseField(columnName = DB_COLUMN_ACTION)
    private String mAction;

    @SerializedName("target")
    @DatabaseField(columnName = DB_COLUMN_TARGET)
    public String mTarget;

    @SerializedName("external")
    @DatabaseField(columnName = DB_COLUMN_IS_EXTERNAL)
    public boolean mIsExternal;

    @SerializedName("tracking_url")
    @DatabaseField(columnName = DB_COLUMN_TRACKING_URL)
    public String mTrackingUrl;

    @SerializedName("display_mode")
    @DatabaseField(columnName = DB_COLUMN_DISPLAY_MODE)
    private String mDisplayMode;

    @Override
    public long getId() {
        return mId;
    }

    /**
     * Compares mType with each key in turn, so "banner" gives BANNER, while a string matching none
     * of the keys gives NOT_AVAILABLE.
     */
    public PromotionType getType() {
        if (Utils.equals(mType, KEY_TYPE_EDITION)) {
            return PromotionType.EDITION;
        } else if (Utils.equals(mType, KEY_TYPE_CATEGORY)) {
            return PromotionType.CATEGORY;
        } else if (Utils.equals(mType, KEY_TYPE_BANNER)) {
            return PromotionType.BANNER;
        }

        return PromotionType.NOT_AVAILABLE;
    }

    /**
     * No case handles NOT_AVAILABLE, so that value leaves mType unchanged; a null argument throws
     * NullPointerException because Java cannot switch on a null enum.
     */
    public void setType(PromotionType type) {
        switch (type) {
            case EDITION:
                mType = KEY_TYPE_EDITION;
                break;

            case CATEGORY:
                mType = KEY_TYPE_CATEGORY;
                break;

            case BANNER:
                mType = KEY_TYPE_BANNER;
                break;
        }
    }

    /**
     * Checked in the order shown; a string matching no action key gives NOT_AVAILABLE.
     */
    public PromotionAction getAction() {
        if (Utils.equals(mAction, KEY_ACTION_GOTO_EDITION)) {
            return PromotionAction.GOTO_EDITION;
        } else if (Utils.equals(mAction, KEY_ACTION_GOTO_CATEGORY)) {
            return PromotionAction.GOTO_CATEGORY;
        } else if (Utils.equals(mAction, KEY_ACTION_GOTO_APPSTORE)) {
            return PromotionAction.GOTO_APPSTORE;
        } else if (Utils.equals(mAction, KEY_ACTION_GOTO_WEBSITE)) {
            return PromotionAction.GOTO_WEBSITE;
        } else if (Utils.equals(mAction, KEY_ACTION_GOTO_VIEW)) {
            return PromotionAction.GOTO_VIEW;
        }

        return PromotionAction.NOT_AVAILABLE;
    }

    /**
     * As in setType, a value with no case leaves mAction unchanged, and null throws.
     */
    public void setAction(PromotionAction action) {
        switch (action) {

            case GOTO_EDITION:
                mAction = KEY_ACTION_GOTO_EDITION;
                break;

            case GOTO_CATEGORY:
                mAction = KEY_ACTION_GOTO_CATEGORY;
                break;

            case GOTO_APPSTORE:
                mAction = KEY_ACTION_GOTO_APPSTORE;
                break;

            case GOTO_WEBSITE:
                mAction = KEY_ACTION_GOTO_WEBSITE;
                break;

            case GOTO_VIEW:
                mAction = KEY_ACTION_GOTO_VIEW;
                break;
        }
    }

    /**
     * Static so a target string can be decoded without an element; a string matching none of the
     * five keys gives NOT_AVAILABLE.
     */
    public static PromotionGoToViewTarget getGoToViewTarget(String target) {
        if (Utils.equals(target, KEY_TARGET_SUBSCRIPTIONS)) {
            return PromotionGoToViewTarget.SUBSCRIPTIONS;
        } else if (Utils.equals(target, KEY_TARGET_SHARING)) {
            return PromotionGoToViewTarget.SHARING;
        } else if (Utils.equals(target, KEY_TARGET_VOUCHERS)) {
            return PromotionGoToViewTarget.VOUCHERS;
        } else if (Utils.equals(target, KEY_TARGET_LOGIN)) {
            return PromotionGoToViewTarget.LOGIN;
        } else if (Utils.equals(target, KEY_TARGET_RATING)) {
            return PromotionGoToViewTarget.RATING;
        }

        return PromotionGoToViewTarget.NOT_AVAILABLE;
    }

    /**
     * The pipe is escaped because it is regex alternation. A limit of -1 keeps empty trailing
     * parts. For example, "x|G|A" gives "G" on a Google store build and "A" on an Amazon build,
     * and "x" alone gives "" for both. Google is checked first, and a null target throws
     * NullPointerException.
     */
    public static String getGoToAppStoreTarget(String target) {

        // Target format: "<something>|<google url>|<amazon url>"
        String[] parts = target.split("\\|", -1);

        if (Branding.isGoogleAppStore() && parts.length > 1) {
            return parts[1];
        } else if (Branding.isAmazonAppStore() && parts.length > 2) {
            return parts[2];
        }

        return "";
    }

    public String getGoToAppStoreTarget() {
        return getGoToAppStoreTarget(mTarget);
    }

    /**
     * Throws instead of returning null, so use hasSourceCover to branch without catching.
     */
    public Cover getSourceCover() throws CoverNotFoundException {
        if (mSourceCover == null) {
            throw new CoverNotFoundException();
        }

        return mSourceCover;
    }

    public Cover getDestinationCover() throws CoverNotFoundException {
        if (mDestinationCover == null) {
            throw new CoverNotFoundException();
        }

        return mDestinationCover;
    }

    public boolean hasSourceCover() {
        return mSourceCover != null;
    }

    public boolean hasDestinationCover() {
        return mDestinationCover != null;
    }

    public void setSourceCover(Cover sourceCover) {
        mSourceCover = sourceCover;
    }

    public void setDestinationCover(Cover destinationCover) {
        mDestinationCover = destinationCover;
    }

    /**
     * Parsing of the raw string, including unknown values, is left to Utils.getDisplayMode.
     */
    public DisplayMode getDisplayMode() {
        return Utils.getDisplayMode(mDisplayMode);
    }
}
