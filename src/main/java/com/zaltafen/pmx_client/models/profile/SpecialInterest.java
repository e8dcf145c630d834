/*
 * Gson and OrmLite model of a special interest from the profile JSON: an id used as primary key
 * and a name, stored in the special_interests table.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.models.AbstractDataObject;

@DatabaseTable(tableName = SpecialInterest.DB_TABLE_NAME)
public class SpecialInterest extends AbstractDataObject {

    public static final String DB_TABLE_NAME = "special_interests";

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    public long mId;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    public String mName;

    @Override
    public long getId() {
        return mId;
    }
}
