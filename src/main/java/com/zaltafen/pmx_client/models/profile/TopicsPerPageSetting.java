/*
 * Gson and OrmLite model holding two topic counts read from the JSON's phone and tablet fields,
 * referenced by TopicSettings as a foreign row.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.models.AbstractDataObject;

/** How many topics a page of the topics view shows on phones and on tablets. */
@DatabaseTable(tableName = TopicsPerPageSetting.DB_TABLE_NAME)
public class TopicsPerPageSetting extends AbstractDataObject {

    public static final String DB_TABLE_NAME = "topics_per_page_settings";

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    public long mId;

    /**
     * Plain ints with no range check; a field missing from the JSON stays 0.
     */
    @SerializedName("phone")
    @DatabaseField(columnName = "phone")
    public int mPhone;

    @SerializedName("tablet")
    @DatabaseField(columnName = "tablet")
    public int mTablet;

    @Override
    public long getId() {
        return mId;
    }
}
