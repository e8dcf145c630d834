/*
 * Runs the two JSON persistence tasks against responses from a local PmxStubServer and checks what
 * lands in the preferences and the database. Each test builds a Result, passes it to a task as
 * that task's listener, executes the task on a Reader, and blocks in Result.await until the
 * listener fires. The first test chains the tasks: the CategorySelection stored by the profile
 * task is read back and handed to the covers task. The second feeds an inline profile that has no
 * topic settings or links.
 */
package com.zaltafen.pmx_client.task.persistence;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltafen.pmx_client.database.AsyncDatabaseHelper;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.TreeNode;
import com.zaltafen.pmx_client.models.profile.*;
import com.zaltafen.pmx_client.task.BaseTask;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.download.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.*;

import pmxserver.PmxStubServer;

@RunWith(RobolectricTestRunner.class)
public class PersistResponseTasksTest {

    /**
     * Started fresh for every test on a free port (0), so each test reads from its own server and
     * no recorded state carries over.
     */
    private PmxStubServer mServer;
    private String mBase;

    @Before
    public void setUp() throws Exception {
        mServer = PmxStubServer.start(0);
        mBase = mServer.getBaseUrl();
    }

    @After
    public void tearDown() {
        mServer.stop();
        DownloadManager.getInstance().setShouldDownloadPdf(false); // a persisted profile sets this process-wide singleton
    }

    @Test
    public void profileThenCoversOfASelectionArePersisted() throws Exception {
        Result<Profile> profile = new Result<>();
        // get("") asks for the server root, which the stub answers with profile.json, with {base}
        // replaced by this server's address.
        run(profile, new PersistProfileResponseTask(profile), get(""));
        // The covers link of the profile is expected in the stored API URLs, expanded to this
        // server's address.
        assertEquals(mBase + "covers.json", PreferencesHelper.getApiUrls().mCoversUrl);
        List<TreeNode<Category>> roots = treeNodes();
        assertEquals(2, roots.size());
        // Index 1 is the second child of the first root, so this also checks that children keep
        // the order of the response.
        assertEquals("Economy", roots.get(0).getChildren().get(1).getData().mName);
        // getNodeById finds category 22 somewhere below the second root, and its parent must be
        // that root.
        assertEquals("Sports", roots.get(1).getNodeById(22).getParent().getData().mName);
        assertTrue(topicsInDatabase());
        Result<CategorySelection> current = new Result<>();
        AsyncDatabaseHelper.getCurrentCategorySelection(current);
        CategorySelection selection = current.await();
        // The selection the profile task made current already carries the covers URL, which is
        // what the covers task needs next.
        assertEquals(mBase + "covers.json", selection.mCoversUrl);

        Result<CoversContainer> covers = new Result<>();
        // Takes the selection read back above, so the covers task writes its paging fields onto
        // the row that the profile task created.
        run(covers, new PersistCoversResponseTask(selection, covers), get("covers.json"));
        assertEquals(3, DatabaseHelper.getDaoFor(Cover.class).countOf());
        // Reloaded by id because the task updates the database row, not the object this test
        // holds.
        selection = DatabaseHelper.getDaoFor(CategorySelection.class).queryForId(selection.getId());
        assertEquals(2, selection.mTotalPages);
        assertEquals(mBase + "covers.json?page=2", selection.mNextCoversUrl);
        // Collected as "cover:category" strings in a Set, so the check ignores row order and does
        // not count repeated rows.
        Set<String> relations = new HashSet<>();
        for (CategoryCoverRelation r : DatabaseHelper.getDaoFor(CategoryCoverRelation.class).queryForAll()) {
            relations.add(r.mCoverId + ":" + r.mCategoryId);
        }
        // Each cover is linked to its own categories and to their root too: cover 102 in 11 and 12
        // gives 102:11, 102:12 and one 102:1.
        assertEquals(Set.of("101:11", "101:1", "102:11", "102:12", "102:1", "103:22", "103:2"), relations);
    }

    @Test
    public void profileWithoutTopicSettingsOrLinksPersistsTheRest() throws Exception {
        Result<Profile> profile = new Result<>();
        // Only an id, the pdf flag and a single category, with no topic settings and no links.
        run(profile, new PersistProfileResponseTask(profile), new StringReader(
                "{\"id\":2,\"pdf_enabled\":true,\"categories\":[{\"id\":5,\"name\":\"Only\"}]}"));
        assertTrue(PreferencesHelper.isPdfEnabled());
        assertEquals(1, treeNodes().size());
        assertFalse(topicsInDatabase());
        // A current selection is still stored, since its id is no longer 0, even though no covers
        // URL came with the profile.
        assertNotEquals(0, PreferencesHelper.getCurrentCategorySelectionId());
        assertNotNull(DatabaseHelper.getDaoFor(Profile.class).queryForId(2L));
    }

    /**
     * mBase ends in "/", so path is relative to the server root; the caller's task consumes the
     * returned stream.
     */
    private Reader get(String path) throws Exception {
        return new InputStreamReader(new URL(mBase + path).openStream());
    }

    private static boolean topicsInDatabase() throws InterruptedException {
        Result<Boolean> result = new Result<>();
        AsyncDatabaseHelper.areTopicsInDatabase(result);
        return result.await();
    }

    private static List<TreeNode<Category>> treeNodes() throws InterruptedException {
        Result<List<TreeNode<Category>>> result = new Result<>();
        AsyncDatabaseHelper.getCategoriesAsTreeNodes(result);
        return result.await();
    }

    /**
     * The same Result must be the listener given to the task, otherwise await only ends at its 10
     * s deadline and then fails.
     */
    private static <T> void run(Result<T> result, BasePersistJsonResponseTask<T> task, Reader reader)
            throws InterruptedException {
        task.execute(reader);
        result.await();
    }

    /**
     * Listener that records either outcome; the task calls it on another thread while the test
     * thread polls it.
     */
    static class Result<T> implements BaseTask.TaskListener<T> {
        T mValue;
        Exception mError;
        /**
         * Volatile so the polling loop in await sees the write made on the thread that delivers
         * the callback.
         */
        volatile boolean mDone;

        public void onTaskFinished(T value) { mValue = value; mDone = true; }
        public void onTaskFailed(Exception e) { mError = e; mDone = true; }

        /**
         * Polls for up to 10 s, then fails if the task never reported, or if it reported an
         * exception.
         */
        T await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (!mDone && System.currentTimeMillis() < deadline) {
                // Runs callbacks queued on the main looper, which Robolectric does not run by
                // itself while this thread waits.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue("task finished", mDone);
            assertNull(mError);
            return mValue;
        }
    }
}
