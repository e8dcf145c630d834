/*
 * Holds the single OrmLite SQLite helper behind static methods for DAO access, writing and
 * reading. init must run first, since every method goes through mInstance. Single-object writes
 * use createOrUpdate and only log failures. List writes run in one TransactionManager transaction
 * and throw SQLException to the caller. On create, each table in TABLES is made; on a version
 * change, all of them are dropped and recreated, so stored data is lost.
 */
package com.zaltafen.pmx_client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.models.profile.CategoryCoverRelation;
import com.zaltafen.pmx_client.models.profile.CategorySelection;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.models.profile.ExternalLink;
import com.zaltafen.pmx_client.models.profile.Place;
import com.zaltafen.pmx_client.models.profile.Profile;
import com.zaltafen.pmx_client.models.profile.SpecialInterest;
import com.zaltafen.pmx_client.models.profile.SubscriptionType;
import com.zaltafen.pmx_client.models.profile.TopicSettings;
import com.zaltafen.pmx_client.models.profile.TopicsPerPageSetting;
import com.zaltafen.pmx_client.models.promotion.PromotionElement;
import com.zaltafen.pmx_client.models.user.Subscription;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The app's OrmLite database: one table per model class below. Set up by PMXApplication through init. */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String LOG_TAG = DatabaseHelper.class.getSimpleName();

    private static final String DB_NAME = "pmx.db";

    /**
     * Raising this value makes onUpgrade drop and rebuild every table.
     */
    private static final int DB_VERSION = 1;

    /**
     * Every stored model class must be listed here, since onCreate and onUpgrade handle only
     * these.
     */
    private static final Class<?>[] TABLES = {Category.class, CategorySelection.class,
            CategoryCoverRelation.class, Cover.class, Place.class, Profile.class, SubscriptionType.class,
            SpecialInterest.class, ExternalLink.class, TopicSettings.class, TopicsPerPageSetting.class,
            PromotionElement.class, Subscription.class};

    /**
     * Null until init, so any static access before then throws NullPointerException.
     */
    private static DatabaseHelper mInstance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static void init(Context context) {
        // The application context is kept so that the helper holds no activity.
        mInstance = new DatabaseHelper(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // Rethrown unchecked because this callback cannot throw SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors, so a table missing from the old schema does not
                // stop the upgrade.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * The id type is declared as Object, so queryForId accepts any boxed id, such as a long.
     */
    public static <T> Dao<T, Object> getDaoFor(Class<T> table) throws SQLException {
        return mInstance.getDao(table);
    }

    // ---------------------------------------------------
    //  Writing
    // ---------------------------------------------------

    public static void createOrUpdateCategorySelection(CategorySelection categorySelection) {
        tryCreateOrUpdate(CategorySelection.class, categorySelection);
    }

    public static void createOrUpdateProfile(Profile profile) {
        tryCreateOrUpdate(Profile.class, profile);
    }

    public static void createOrUpdateTopicsPerPageSetting(TopicsPerPageSetting setting) {
        tryCreateOrUpdate(TopicsPerPageSetting.class, setting);
    }

    public static void createOrUpdateTopicSettings(TopicSettings topicSettings) {
        tryCreateOrUpdate(TopicSettings.class, topicSettings);
    }

    private static <T> void tryCreateOrUpdate(Class<T> table, T data) {
        try {
            // createOrUpdate inserts when no row has the object's id and updates otherwise. A
            // failure is only logged, so callers are not told.
            getDaoFor(table).createOrUpdate(data);
        } catch (SQLException e) {
            Log.e(LOG_TAG, ":: tryCreateOrUpdate ::", e);
        }
    }

    /** Stores all items in one transaction. */
    public static <T> void createOrUpdateAll(final Class<T> table, final List<T> items) throws SQLException {
        // If any item fails, the transaction rolls back and the SQLException reaches the caller,
        // so no partial list is stored.
        callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                createOrUpdateEach(table, items);
                return null;
            }
        });
    }

    private static <T> void createOrUpdateEach(Class<T> table, List<T> items) throws SQLException {
        Dao<T, Object> dao = getDaoFor(table);
        for (T item : items) {
            dao.createOrUpdate(item);
        }
    }

    /** Replaces the whole table by the items, in one transaction. */
    public static <T> void replaceAll(final Class<T> table, final List<T> items) throws SQLException {
        callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The table is cleared inside the transaction, so a failed insert restores the old
                // rows.
                TableUtils.clearTable(mInstance.getConnectionSource(), table);
                createOrUpdateEach(table, items);
                return null;
            }
        });
    }

    /** Replaces the relations of the selection by the given ones, in one transaction. */
    public static void replaceCategoryCoverRelations(final long selectionId,
                                                     final List<CategoryCoverRelation> relations) throws SQLException {
        callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DeleteBuilder<CategoryCoverRelation, Object> deleteBuilder =
                        getDaoFor(CategoryCoverRelation.class).deleteBuilder();
                // Only this selection's relations are deleted; those of other selections stay.
                deleteBuilder.where().eq(CategoryCoverRelation.DB_COLUMN_SELECTION_ID, selectionId);
                deleteBuilder.delete();
                createOrUpdateEach(CategoryCoverRelation.class, relations);
                return null;
            }
        });
    }

    private static void callInTransaction(Callable<Void> callable) throws SQLException {
        TransactionManager.callInTransaction(mInstance.getConnectionSource(), callable);
    }

    // ---------------------------------------------------
    //  Reading
    // ---------------------------------------------------

    /** The ids of the category's parent, grandparent, … (a new, mutable list). */
    public static List<Long> getCategoryParentIds(long categoryId) {
        // Walks up one query per level, and a parent id of 0 ends the walk. Example: category 9
        // (parent 5), then 5 (parent 2), then 2 (parent 0) yields [5, 2]. A missing ancestor stops
        // the walk early, and an SQLException returns the ids found so far.
        List<Long> parentIds = new ArrayList<Long>();
        try {
            Dao<Category, Object> dao = getDaoFor(Category.class);
            Category category = dao.queryForId(categoryId);
            while (category != null && category.mParentId != 0) {
                parentIds.add(category.mParentId);
                category = dao.queryForId(category.mParentId);
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, ":: getCategoryParentIds ::", e);
        }
        return parentIds;
    }

    public static List<Place> getPlaces() {
        try {
            return getDaoFor(Place.class).queryForAll();
        } catch (SQLException e) {
            Log.e(LOG_TAG, ":: getPlaces ::", e);
            // Failure is logged and an empty list returned, so callers cannot tell an error from
            // having no places.
            return new ArrayList<Place>();
        }
    }
}
