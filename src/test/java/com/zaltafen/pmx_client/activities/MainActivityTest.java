/*
 * Drives MainActivity against a local PmxStubServer, or against an address where nothing answers,
 * and checks the left menu built from the loaded profile. Every test calls start, which boots a
 * server, points ServerUrlHolder at it, builds the activity and waits for categories; stopServer
 * stops that server after each test. The assertions cover the filter buttons and their check
 * marks, the category list and its open state kept in PreferencesHelper across recreation, and a
 * category pick that stores a selection with its covers in the database.
 */
package com.zaltafen.pmx_client.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.enums.FilterMode;
import com.zaltafen.pmx_client.models.TreeNode;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.models.profile.CategoryCoverRelation;
import com.zaltafen.pmx_client.models.profile.CategorySelection;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.views.IconButton;
import com.zaltafen.pmx_client.views.MultipleParentChildListView;
import com.zaltafen.server.communication.ServerUrlHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import pmxserver.PmxStubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private PmxStubServer mServer;

    @After
    public void stopServer() {
        mServer.stop();
    }

    private ActivityController<MainActivity> start(boolean withServer) throws Exception {
        // Port 0 lets the stub server pick a free port; it is started even when withServer is
        // false so stopServer always has a server to stop.
        mServer = PmxStubServer.start(0);
        // When withServer is false, port 1 on localhost is used as the base URL, where no stub
        // server is listening.
        ServerUrlHolder.setBaseServerUrl(withServer ? mServer.getBaseUrl() : "http://localhost:1/");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Without a server this wait returns at once; with one it waits until the category view
        // holds at least one tree.
        waitFor(() -> !withServer || !categories(controller.get()).isEmpty());
        return controller;
    }

    private static MultipleParentChildListView<Category> categories(MainActivity activity) {
        return activity.findViewById(R.id.left_menu_category_menu_list_view);
    }

    private static IconButton button(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Polls for at most 10 s, advancing the main looper clock 100 ms per round so delayed posts
     * also run; on timeout it returns silently and leaves the failure to the assertions that
     * follow.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void startLoadsTheProfileAndShowsCategoriesTopicsAndBookmarks() throws Exception {
        MainActivity activity = start(true).get();
        IconButton topics = button(activity, R.id.left_menu_topics_button);
        waitFor(() -> topics.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, topics.getVisibility());
        assertEquals(View.VISIBLE, button(activity, R.id.left_menu_category_selection_button).getVisibility());
        ListView firstTree = (ListView) categories(activity).getChildAt(0);
        // The first row of the first tree is expected to be the category named News from the stub
        // profile.
        assertEquals("News", ((TreeNode<Category>) firstTree.getAdapter().getItem(0)).getData().mName);
        assertEquals(View.VISIBLE, button(activity, R.id.left_menu_bookmarks_button).getVisibility());
        // Places are stored after the menu appears, so the test waits until all three are in the
        // database.
        waitFor(() -> DatabaseHelper.getPlaces().size() == 3);
        assertEquals(3, DatabaseHelper.getPlaces().size());
    }

    @Test
    public void withoutServerTheMenuShowsWithoutCategoriesAndTopics() throws Exception {
        // TOPICS is stored before start; with no server the topics button is expected to be hidden
        // and All editions to carry the check mark instead.
        PreferencesHelper.setCurrentFilterMode(FilterMode.TOPICS);
        MainActivity activity = start(false).get();
        IconButton allEditions = button(activity, R.id.left_menu_all_editions);
        // The wait ends once All editions has any right-icon text at all.
        waitFor(() -> allEditions.getRightIcon().length() > 0);
        assertEquals("✓", allEditions.getRightIcon().toString());
        assertEquals(View.GONE, button(activity, R.id.left_menu_topics_button).getVisibility());
        assertEquals(View.GONE, button(activity, R.id.left_menu_category_selection_button).getVisibility());
        assertTrue(categories(activity).isEmpty());
    }

    @Test
    public void filterButtonsKeepTheModeAndTheCategoryListRemembersOpening() throws Exception {
        ActivityController<MainActivity> controller = start(true);
        MainActivity activity = controller.get();
        button(activity, R.id.left_menu_downloaded_button).performClick();
        assertEquals("✓", button(activity, R.id.left_menu_downloaded_button).getRightIcon().toString());
        assertEquals("", button(activity, R.id.left_menu_all_editions).getRightIcon().toString());
        assertEquals(FilterMode.DOWNLOADED, PreferencesHelper.getCurrentFilterMode());
        // Choosing Downloaded is expected to hide the category tree as well as move the check
        // mark.
        assertEquals(View.GONE, categories(activity).getChildAt(0).getVisibility());

        button(activity, R.id.left_menu_category_selection_button).performClick();
        waitFor(PreferencesHelper::isCategoryListViewOpen);
        assertEquals(View.VISIBLE, categories(activity).getChildAt(0).getVisibility());

        // recreate rebuilds the activity; the assertions expect the category check mark and the
        // open list to survive it.
        MainActivity recreated = controller.recreate().get();
        waitFor(() -> !categories(recreated).isEmpty());
        IconButton categoryButton = button(recreated, R.id.left_menu_category_selection_button);
        assertEquals("✓", categoryButton.getRightIcon().toString());
        assertEquals(View.VISIBLE, categories(recreated).getChildAt(0).getVisibility());

        categoryButton.performClick();
        waitFor(() -> !PreferencesHelper.isCategoryListViewOpen());
        assertEquals(View.GONE, categories(recreated).getChildAt(0).getVisibility());
    }

    @Test
    public void pickingACategoryMakesItsSelectionCurrentAndStoresItsCovers() throws Exception {
        MainActivity activity = start(true).get();
        ListView tree = (ListView) categories(activity).getChildAt(0);
        TreeNode<Category> child = (TreeNode<Category>) tree.getAdapter().getItem(1);
        // Clicking row 1 is expected to make that child the tree's new first row.
        tree.performItemClick(null, 1, 1);
        assertSame(child, tree.getAdapter().getItem(0));

        // The click is expected to store a new current selection id; its covers arrive later, so
        // the wait polls the relation table for rows with that id.
        long selectionId = PreferencesHelper.getCurrentCategorySelectionId();
        waitFor(() -> count(CategoryCoverRelation.class, selectionId) > 0);
        CategorySelection selection = DatabaseHelper.getDaoFor(CategorySelection.class).queryForId(selectionId);
        assertEquals(child.getData().mId, selection.mCategories.get(0).mId);
        assertTrue(selection.mTotalPages > 0);
        assertTrue(DatabaseHelper.getDaoFor(Cover.class).countOf() > 0);
    }

    /**
     * Counts rows of the given table whose selection id column equals selectionId; any exception
     * while querying reads as 0, so waitFor keeps polling instead of failing.
     */
    private static long count(Class<?> table, long selectionId) {
        try {
            return DatabaseHelper.getDaoFor(table).queryForEq(CategoryCoverRelation.DB_COLUMN_SELECTION_ID, selectionId).size();
        } catch (Exception e) {
            return 0;
        }
    }
}
