/*
 * Runs database queries off the main thread and reports to a BaseTask.TaskListener. Each public
 * method wraps its query in a Callable and passes it to executeAsync. executeAsync runs the query
 * in a background AsyncTask. Back on the main thread it calls onTaskFailed with any thrown
 * exception, or onTaskFinished with the result. Categories come back as a forest of TreeNodes
 * linked by parent id.
 */
package com.zaltafen.pmx_client.database;

import android.os.AsyncTask;

import com.zaltafen.pmx_client.models.TreeNode;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.models.profile.CategorySelection;
import com.zaltafen.pmx_client.models.profile.TopicSettings;
import com.zaltafen.pmx_client.task.BaseTask;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Database reads in the background; the listener gets the result on the main thread. */
public class AsyncDatabaseHelper {

    public static void areTopicsInDatabase(BaseTask.TaskListener<Boolean> listener) {
        executeAsync(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // True once at least one TopicSettings row exists.
                return DatabaseHelper.getDaoFor(TopicSettings.class).countOf() > 0;
            }
        }, listener);
    }

    public static void getCurrentCategorySelection(BaseTask.TaskListener<CategorySelection> listener) {
        executeAsync(new Callable<CategorySelection>() {
            @Override
            public CategorySelection call() throws Exception {
                long id = PreferencesHelper.getCurrentCategorySelectionId();
                CategorySelection categorySelection = DatabaseHelper.getDaoFor(CategorySelection.class).queryForId(id);
                if (categorySelection == null) {
                    // A missing row becomes an SQLException, so the listener's failure path runs
                    // instead of onTaskFinished receiving null. This happens when the stored
                    // preference id names no saved selection.
                    throw new SQLException("No category selection " + id);
                }
                return categorySelection;
            }
        }, listener);
    }

    /** The root categories (no parent) as trees, each level in the order of the profile. */
    public static void getCategoriesAsTreeNodes(BaseTask.TaskListener<List<TreeNode<Category>>> listener) {
        executeAsync(new Callable<List<TreeNode<Category>>>() {
            @Override
            public List<TreeNode<Category>> call() throws Exception {
                // Sorting by position first makes both the root order and the child order follow
                // the stored positions, since createTreeNodes attaches children in input order.
                return createTreeNodes(DatabaseHelper.getDaoFor(Category.class).queryBuilder()
                        .orderBy(Category.DB_COLUMN_POSITION, true).query());
            }
        }, listener);
    }

    /**
     * Works in two passes. The first makes a node for every category, so the second can attach a
     * child even when its parent comes later in the list. Example: A(id 1, parent 0), B(id 2,
     * parent 1) and C(id 3, parent 9) give roots A and C, with B under A, because no node has id
     * 9.
     */
    private static List<TreeNode<Category>> createTreeNodes(List<Category> categories) {
        Map<Long, TreeNode<Category>> nodes = new HashMap<Long, TreeNode<Category>>();
        for (Category category : categories) {
            nodes.put(category.mId, new TreeNode<Category>(category));
        }
        List<TreeNode<Category>> rootNodes = new ArrayList<TreeNode<Category>>();
        for (Category category : categories) {
            TreeNode<Category> parent = nodes.get(category.mParentId);
            if (parent == null) {
                rootNodes.add(nodes.get(category.mId));
            } else {
                parent.addChild(nodes.get(category.mId));
            }
        }
        return rootNodes;
    }

    private static <T> void executeAsync(final Callable<T> query, final BaseTask.TaskListener<T> listener) {
        Utils.executeBackgroundTask(new AsyncTask<Void, Void, T>() {

            // One per task: set on the background thread and read in onPostExecute.
            private Exception mException;

            @Override
            protected T doInBackground(Void... params) {
                try {
                    return query.call();
                } catch (Exception e) {
                    mException = e;
                    // The stored exception, not the null result, decides the callback, so a query
                    // that succeeds with null still reaches onTaskFinished.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(T result) {
                if (mException != null) {
                    listener.onTaskFailed(mException);
                } else {
                    listener.onTaskFinished(result);
                }
            }
        });
    }
}
