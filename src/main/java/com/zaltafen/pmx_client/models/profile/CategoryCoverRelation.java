/*
 * OrmLite row whose primary key is a string composed of the selection, category and cover ids, so
 * one triple always maps to one row.
 */
package com.zaltafen.pmx_client.models.profile;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Ties a cover to a category within a category selection. */
@DatabaseTable(tableName = CategoryCoverRelation.DB_TABLE_NAME)
public class CategoryCoverRelation {

    public static final String DB_TABLE_NAME = "category_cover_relations";

    public static final String DB_COLUMN_SELECTION_ID = "selection_id";

    @DatabaseField(columnName = "id", id = true)
    private String mIdString;

    @DatabaseField(columnName = DB_COLUMN_SELECTION_ID)
    public long mSelectionId;

    @DatabaseField(columnName = "category_id")
    public long mCategoryId;

    @DatabaseField(columnName = "cover_id")
    public long mCoverId;

    /**
     * Package-private; leaves every field at its default until OrmLite fills it from the table.
     */
    CategoryCoverRelation() {
        // for OrmLite
    }

    public CategoryCoverRelation(long selectionId, long categoryId, long coverId) {
        mSelectionId = selectionId;
        mCategoryId = categoryId;
        mCoverId = coverId;
        // Example: selection 3, category 12, cover 7 give the id "3_12_7"; saving that triple
        // again targets the same row.
        mIdString = selectionId + "_" + categoryId + "_" + coverId;
    }

    public String getIdString() {
        return mIdString;
    }
}
