package com.zaltafen.pmx_client.models.profile;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.models.AbstractDataObject;

import java.io.Serializable;

/** A category of the profile's tree; roots have no parent id (0). Serializable for CategorySelection. */
@DatabaseTable(tableName = Category.DB_TABLE_NAME)
public class Category extends AbstractDataObject implements Serializable {

    public static final String DB_TABLE_NAME = "categories";

    public static final String DB_COLUMN_PARENT_ID = "parent_id";

    public static final String DB_COLUMN_POSITION = "position";

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    public long mId;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    public String mName;

    @SerializedName("parent_id")
    @DatabaseField(columnName = DB_COLUMN_PARENT_ID)
    public long mParentId;

    /** Place in the profile's list, kept to show the categories in that order. */
    @DatabaseField(columnName = DB_COLUMN_POSITION)
    public int mPosition;

    @Override
    public long getId() {
        return mId;
    }
}
