/*
 * Gson and OrmLite model of a place: id as primary key, a name and coordinates, stored in the
 * places table.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.models.AbstractDataObject;

/** A place of the places JSON, shown as a marker on the lock-screen map. */
@DatabaseTable(tableName = Place.DB_TABLE_NAME)
public class Place extends AbstractDataObject {

    public static final String DB_TABLE_NAME = "places";

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    public long mId;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    public String mName;

    /**
     * Latitude and longitude are read as doubles and passed unchanged to the map as a marker's
     * position.
     */
    @SerializedName("latitude")
    @DatabaseField(columnName = "latitude")
    public double mLatitude;

    @SerializedName("longitude")
    @DatabaseField(columnName = "longitude")
    public double mLongitude;

    @Override
    public long getId() {
        return mId;
    }
}
