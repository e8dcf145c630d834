/*
 * Tests the PDF page fragments with a tiny one-page PDF written to each page file, encrypted or
 * plain. setUp turns PDF on and subscribes to PDFBitmapSetEvent, whose file paths the tests
 * collect to learn when a render finished; tearDown unsubscribes so no stale subscriber stays on
 * the shared bus. start hosts the fragment in a bare FragmentActivity, readerView finds the
 * PDFReaderView among the fragment's direct children, and waitFor polls with main-looper idling
 * for up to 10 s.
 */
package com.zaltafen.pmx_client.mvpviews.basepdfpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.pdfdoublepage.PDFDoublePageFragment;
import com.zaltafen.pmx_client.mvpviews.pdfsinglepage.PDFSinglePageFragment;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.io.EncryptionHelper;
import com.zaltafen.pmx_client.utils.ottoevents.PDFBitmapSetEvent;
import com.zaltafen.pmx_client.views.pdf.PDFReaderView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PDFPageFragmentTest {

    /**
     * Minimal PDF with one 300x400 page, written as ISO-8859-1 so each char becomes one byte.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Page/MediaBox[0 0 300 400]>>endobj\n%%EOF";
    /**
     * File paths of every PDFBitmapSetEvent, in arrival order; a test clears it to wait for the
     * next render.
     */
    private final List<String> mBitmapSetPaths = new ArrayList<>();

    @Subscribe
    public void onPDFBitmapSet(PDFBitmapSetEvent event) {
        mBitmapSetPaths.add(event.mPDFFilePath);
    }

    @Before
    public void setUp() {
        PreferencesHelper.setIsPdfEnabled(true);
        EventBusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        EventBusProvider.getInstance().unregister(this);
    }

    @Test
    public void encryptedSinglePageIsRenderedThenFadedInWithHotzones() throws Exception {
        Page page = writePage(1, true);
        PDFSinglePageFragment fragment = start(PDFSinglePageFragment.instantiateWithArgs(RuntimeEnvironment.getApplication(), page));
        waitFor(() -> !mBitmapSetPaths.isEmpty());
        // The extra looper second lets the fade-in finish, so the reader view is expected at full
        // alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(page.getPageFilePath(), mBitmapSetPaths.get(0));
        assertEquals(1f, readerView(fragment).getAlpha(), 0f);
        assertTrue(fragment.isHotzonesContainerAdded());
        readerView(fragment).setDisplayedViewIndex(0);
        assertNotNull(((ImageView) readerView(fragment).getChildAt(0)).getDrawable());

        FragmentManager manager = fragment.getFragmentManager();
        // Detaching and attaching destroys and rebuilds the fragment's view, so the page is
        // rendered again and a fresh event is awaited; the view's last child is then expected to
        // carry a long[] tag.
        manager.beginTransaction().detach(fragment).attach(fragment).commit();
        manager.executePendingTransactions();
        mBitmapSetPaths.clear();
        waitFor(() -> !mBitmapSetPaths.isEmpty());
        ViewGroup layout = (ViewGroup) fragment.getView();
        assertTrue(layout.getChildAt(layout.getChildCount() - 1).getTag() instanceof long[]);
    }

    @Test
    public void doublePageRendersBothPagesSideBySideAndNamesTheLeftPage() throws Exception {
        Page left = writePage(2, true);
        PDFDoublePageFragment fragment = start(PDFDoublePageFragment.instantiateWithArgs(RuntimeEnvironment.getApplication(), left, writePage(3, true)));
        waitFor(() -> !mBitmapSetPaths.isEmpty());

        assertEquals(left.getPageFilePath(), mBitmapSetPaths.get(0));
        ImageView pageView = (ImageView) readerView(fragment).getChildAt(0);
        // Two pages 300 wide placed side by side are expected to give a bitmap 600 pixels wide.
        assertEquals(600, ((BitmapDrawable) pageView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pageStoredWithoutEncryptionIsLoggedAndShowsNoReaderView() throws Exception {
        PDFSinglePageFragment fragment = start(PDFSinglePageFragment.instantiateWithArgs(RuntimeEnvironment.getApplication(), writePage(4, false)));
        // The plain file is expected to be logged under the PDFSinglePageFragment tag, with no
        // reader view and no bitmap event.
        waitFor(() -> !ShadowLog.getLogsForTag("PDFSinglePageFragment").isEmpty());

        assertNull(readerView(fragment));
        assertTrue(mBitmapSetPaths.isEmpty());
    }

    /**
     * Sizes the page 300x400 to match the PDF; the parent directory is created first, and mkdirs
     * on an existing directory does no harm.
     */
    private static Page writePage(long id, boolean encrypted) throws Exception {
        Page page = new Page(id, (int) id, 300, 400, id + ".jpg", id + ".pdf", id + "_thumb.jpg");
        File file = new File(page.getPageFilePath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = PDF.getBytes("ISO-8859-1");
            out.write(encrypted ? EncryptionHelper.encryptByteArray(bytes) : bytes);
        }
        return page;
    }

    private static <F extends Fragment> F start(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    /**
     * Looks only at direct children of the fragment's root and returns null when none is a
     * PDFReaderView.
     */
    private static PDFReaderView readerView(Fragment fragment) {
        ViewGroup layout = (ViewGroup) fragment.getView();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof PDFReaderView) {
                return (PDFReaderView) layout.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Each round asserts the deadline before sleeping, so a condition that never holds fails with
     * "timed out" after about 10 s.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
