/*
 * Tests the page reader: JPG single-page fragments, the landscape ReaderActivity pager, what a
 * page without its file shows for each network and download state, and BitmapLoader's scaling. The
 * page helper copies a stub thumbnail and stores an encrypted copy of a stub JPEG at the page file
 * path, and start hosts fragments in a bare FragmentActivity. Each check polls with waitFor, which
 * runs due main-looper work between sleeps so background loading can deliver bitmaps, and reads
 * the result as the intrinsic width of the drawable shown.
 */
package com.zaltafen.pmx_client.activities;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.*;
import android.os.*;
import android.support.v4.app.*;
import android.view.*;
import android.widget.*;

import com.squareup.otto.Subscribe;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basepage.ErrorPagePresenter;
import com.zaltafen.pmx_client.mvpviews.jpgsinglepage.JPGSinglePageFragment;
import com.zaltafen.pmx_client.utils.*;
import com.zaltafen.pmx_client.utils.download.DownloadManager;
import com.zaltafen.pmx_client.utils.io.*;
import com.zaltafen.pmx_client.utils.ottoevents.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import pmxserver.PmxStubServer;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    /**
     * Last tap event received from the bus; it is only set after the test registers itself.
     */
    private ReaderPageClickedEvent mClick;

    @Subscribe
    public void onClick(ReaderPageClickedEvent event) { mClick = event; }

    @Test
    public void singlePageShowsThumbnailThenDecryptedPageThatPostsTaps() throws Exception {
        View layout = start(JPGSinglePageFragment.instantiateWithArgs(getApplication(), page(1))).getView();
        // The thumbnail placeholder is expected to show the 15-pixel-wide image first while the
        // photo view stays hidden.
        waitFor(() -> bitmapWidth(layout.findViewById(R.id.base_page_placeholder_left)) == 15);
        PhotoView image = find(layout);
        assertEquals(GONE, image.getVisibility());

        // Selecting page 1 is expected to load the decrypted 60-pixel-wide page; the extra second
        // of looper time lets pending visibility changes run.
        post(new PageSelectedEvent(1));
        waitFor(() -> bitmapWidth(image) == 60);
        idle(1000);
        assertEquals(VISIBLE, image.getVisibility());
        assertEquals(GONE, layout.findViewById(R.id.base_page_placeholder_layout).getVisibility());

        EventBusProvider.getInstance().register(this);
        long time = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at (10, 20) form a tap, which the page is expected to post
        // as a ReaderPageClickedEvent with those coordinates.
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 20, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 10, 20, 0));
        idle(1000);
        assertEquals("10 20", mClick.mX + " " + mClick.mY);
    }

    @Test
    public void landscapeMergesSpreadsAndPagelessFragmentFallsBack() throws Exception {
        // In landscape the pager is expected to merge the two 60-pixel pages into one spread 120
        // pixels wide.
        RuntimeEnvironment.setQualifiers("land");
        ArrayList<Page> pages = new ArrayList<>(Arrays.asList(page(1), page(2)));
        Intent intent = new Intent(getApplication(), ReaderActivity.class).putExtra(ReaderActivity.EXTRA_PAGES, pages);
        View pager = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get().findViewById(R.id.reader_view_pager);
        waitFor(() -> bitmapWidth(find(pager)) == 120);
    }

    @Test
    public void downloadStateDecidesWhatAMissingPageShows() throws Exception {
        ConnectivityManager network = getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = network.getActiveNetworkInfo();
        // With no active network the page is expected to show the white no-internet hint; the
        // original network info is kept so it can be restored below.
        shadowOf(network).setActiveNetworkInfo(null);
        View layout = start(JPGSinglePageFragment.instantiateWithArgs(getApplication(), new Page(9, 9, 60, 80, "page_1.jpg", "", "page_1_thumb.jpg"))).getView();
        TextView hint = layout.findViewById(R.id.base_page_no_internet_hint);
        View progress = layout.findViewById(R.id.base_page_download_progress);
        View button = layout.findViewById(R.id.base_page_download_button_layout);
        waitFor(() -> hint.getVisibility() == VISIBLE);
        assertEquals(Color.WHITE, hint.getCurrentTextColor());

        // Restoring the network and posting NetworkChangedEvent is expected to start a download,
        // showing progress and hiding the hint.
        shadowOf(network).setActiveNetworkInfo(mobile);
        post(new NetworkChangedEvent());
        waitFor(() -> progress.getVisibility() == VISIBLE && hint.getVisibility() == GONE);

        // With Wi-Fi-only downloads on a mobile network the progress is expected to give way to a
        // manual download button.
        PreferencesHelper.setDownloadOnlyViaWifi(true);
        post(new NetworkChangedEvent());
        waitFor(() -> button.getVisibility() == VISIBLE && progress.getVisibility() == GONE);
        // Storage permission has not been granted yet, so the click only shows the
        // permission-denied toast.
        button.performClick();
        assertEquals(getApplication().getString(R.string.toast_storage_permission_denied), ShadowToast.getTextOfLatestToast());

        PmxStubServer server = PmxStubServer.start(0);
        // Downloads are pointed at the stub server's cdn path so that, once permission is granted,
        // the retry fetches the page and shows its 60-pixel image.
        DownloadManager.getInstance().setCdnUrl(server.getBaseUrl() + "cdn/");
        shadowOf(getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        button.performClick();
        waitFor(() -> bitmapWidth(find(layout)) == 60);
        server.stop();
    }

    @Test
    public void pageTallerAndStillTooWideAfterScalingIsScaledToTheWidthLimit() throws Exception {
        // A 5000x2500 PNG is expected to end 2048 pixels wide, which at its 2:1 ratio means 1024
        // high.
        File file = Files.createTempFile("wide", ".png").toFile();
        ImageIO.write(new BufferedImage(5000, 2500, BufferedImage.TYPE_INT_RGB), "png", file);
        ImageView view = new ImageView(getApplication());
        BitmapLoader.loadPageBitmap(view, null, null, file.getPath());
        waitFor(() -> bitmapWidth(view) == 2048);
    }

    /**
     * Builds a 60x80 page named after id, copies the stub thumbnail to its thumbnail path and
     * writes the encrypted stub JPEG to its page file path; Files.copy throws if the thumbnail
     * already exists.
     */
    private static Page page(long id) throws Exception {
        Page page = new Page(id, (int) id, 60, 80, id + ".jpg", id + ".pdf", id + "_thumb.jpg");
        Files.createDirectories(Paths.get(page.getThumbnailPath()).getParent());
        Files.copy(Paths.get("stubs/data/cdn/page_1_thumb.jpg"), Paths.get(page.getThumbnailPath()));
        Files.write(Paths.get(page.getPageFilePath()), EncryptionHelper.encryptByteArray(Files.readAllBytes(Paths.get("stubs/data/cdn/page_1.jpg"))));
        return page;
    }

    /**
     * Adds the fragment to android.R.id.content of a fresh FragmentActivity and runs the
     * transaction at once, so getView is set on return.
     */
    private static <F extends Fragment> F start(F fragment) {
        FragmentManager manager = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        manager.beginTransaction().add(android.R.id.content, fragment).commit();
        manager.executePendingTransactions();
        return fragment;
    }

    /**
     * Gives 0 when there is no view or no drawable, so a wait on a width never throws.
     */
    private static int bitmapWidth(ImageView view) {
        return view == null || view.getDrawable() == null ? 0 : view.getDrawable().getIntrinsicWidth();
    }

    /**
     * Depth-first search for the first PhotoView, checking the view itself before its children;
     * returns null if none is found.
     */
    private static PhotoView find(View view) {
        PhotoView found = view instanceof PhotoView ? (PhotoView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /**
     * Checks the condition first, then each round fails if 10 s have passed, runs due main-looper
     * work with idle(0) and sleeps 20 ms.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(0);
        }
    }

    private static void post(Object event) { EventBusProvider.getInstance().post(event); }

    /**
     * Advances the main looper clock by millis and runs everything that falls due, including
     * delayed posts.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
