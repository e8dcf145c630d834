/*
 * Gson and OrmLite model of a cover: only id and title become columns, while the category ids
 * exist only as parsed from the covers JSON.
 */
package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.models.AbstractDataObject;

import java.util.ArrayList;
import java.util.List;

/** The cover of an edition, as the covers JSON lists it. */
@DatabaseTable(tableName = Cover.DB_TABLE_NAME)
public class Cover extends AbstractDataObject {

    public static final String DB_TABLE_NAME = "covers";

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    public long mId;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    public String mTitle;

    @SerializedName("categories")
    private List<Long> mCategoryIds;

    @Override
    public long getId() {
        return mId;
    }

    /**
     * Never returns null: a cover read from the database, or from JSON without categories, yields
     * a new empty list.
     */
    public List<Long> getCategoryIdsFromJson() {
        return mCategoryIds == null ? new ArrayList<Long>() : mCategoryIds;
    }
}
