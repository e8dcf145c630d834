/*
 * Gson and OrmLite model of the profile's topic settings: an id, a title, and a per-page setting
 * kept in its own table.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.models.AbstractDataObject;

/** The profile's topics; stored, they make the topics menu entry visible. */
@DatabaseTable(tableName = TopicSettings.DB_TABLE_NAME)
public class TopicSettings extends AbstractDataObject {

    public static final String DB_TABLE_NAME = "topic_settings";

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    public long mId;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    public String mTitle;

    /**
     * Stored as the id of a TopicsPerPageSetting row; foreignAutoRefresh loads that row when this
     * one is read, so it must exist in its own table for the phone and tablet counts to come back.
     */
    @SerializedName("topics_per_page")
    @DatabaseField(columnName = "topics_per_page_id", foreign = true, foreignAutoRefresh = true)
    private TopicsPerPageSetting mTopicsPerPageSetting;

    @Override
    public long getId() {
        return mId;
    }

    public TopicsPerPageSetting getTopicsPerPageSetting() {
        return mTopicsPerPageSetting;
    }
}
