/*
 * Gson and OrmLite model of a subscription type from the profile JSON: an id used as primary key
 * and a title, stored in the subscription_types table.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.models.AbstractDataObject;

@DatabaseTable(tableName = SubscriptionType.DB_TABLE_NAME)
public class SubscriptionType extends AbstractDataObject {

    public static final String DB_TABLE_NAME = "subscription_types";

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    public long mId;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    public String mTitle;

    @Override
    public long getId() {
        return mId;
    }
}
