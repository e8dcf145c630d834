/*
 * OrmLite-stored selection of categories with the url their covers load from and paging fields for
 * that list. The create methods build the url from the API covers url held in preferences, adding
 * a categories query only when the list is non-empty.
 */
package com.zaltafen.pmx_client.models.profile;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaltafen.pmx_client.models.AbstractDataObject;
import com.zaltafen.pmx_client.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories whose covers are shown, with the url of their covers and the paging state.
 * The covers url of a category list is the profile's covers url + "?categories=" + their ids joined by ",".
 */
@DatabaseTable(tableName = CategorySelection.DB_TABLE_NAME)
public class CategorySelection extends AbstractDataObject {

    public static final String DB_TABLE_NAME = "category_selections";

    /**
     * Generated by the database on insert, so it stays 0 until the selection is saved.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    /**
     * Stored as one serialized column rather than as related rows.
     */
    @DatabaseField(columnName = "categories", dataType = DataType.SERIALIZABLE)
    public ArrayList<Category> mCategories = new ArrayList<Category>();

    @DatabaseField(columnName = "covers_url")
    public String mCoversUrl;

    @DatabaseField(columnName = "current_page_number")
    public int mCurrentPageNumber;

    @DatabaseField(columnName = "total_pages")
    public int mTotalPages;

    @DatabaseField(columnName = "next_covers_url")
    public String mNextCoversUrl;

    @Override
    public long getId() {
        return mId;
    }

    /**
     * Creates a selection with no categories; paging counts start at 0 and the next url at null.
     */
    public static CategorySelection create(String coversUrl) {
        CategorySelection categorySelection = new CategorySelection();
        categorySelection.mCoversUrl = coversUrl;
        return categorySelection;
    }

    public static CategorySelection create(List<Category> categories) {
        CategorySelection categorySelection = create(getCoversUrl(categories));
        categorySelection.mCategories.addAll(categories);
        return categorySelection;
    }

    /**
     * Example: categories with ids 4 and 9 give coversUrl + "?categories=4,9"; an empty list
     * returns coversUrl unchanged.
     */
    private static String getCoversUrl(List<Category> categories) {
        String coversUrl = PreferencesHelper.getApiUrls().mCoversUrl;
        if (categories.isEmpty()) {
            return coversUrl;
        }
        List<Long> ids = new ArrayList<Long>();
        for (Category category : categories) {
            ids.add(category.mId);
        }
        return coversUrl + "?categories=" + TextUtils.join(",", ids);
    }
}
