/*
 * The single test acts as a launcher: it starts the stub server, builds MainActivity, pumps the
 * main looper until the category menu fills or ten seconds pass, prints the left menu, and then
 * builds one more screen chosen by a system property. Waiting uses real sleeps mixed with
 * main-looper idling, so other threads get time and whatever they posted to the main looper runs.
 * Nothing is asserted; the printed text is the result, and the server is stopped in finally even
 * when a screen fails.
 */
package com.zaltafen.pmx_client;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.zaltafen.pmx_client.activities.ImageActivity;
import com.zaltafen.pmx_client.activities.MainActivity;
import com.zaltafen.pmx_client.activities.ReaderActivity;
import com.zaltafen.pmx_client.activities.WebViewActivity;
import com.zaltafen.pmx_client.fragments.ImageFragment;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.lockscreeninfo.LockScreenMapActivity;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.Utils;
import com.zaltafen.pmx_client.utils.download.DownloadManager;
import com.zaltafen.pmx_client.views.pdf.PDFReaderView;
import com.zaltafen.pmx_client.models.TreeNode;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.views.IconButton;
import com.zaltafen.pmx_client.views.MultipleParentChildListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import java.net.URI;

import mapstub.MarkerMapView;
import pmxserver.PmxStubServer;
import uk.co.senab.photoview.PhotoView;

/**
 * Starts the app in its host: the PMX stub server on the port of the branding setting server_base_url,
 * then MainActivity under Robolectric; lets the profile load and prints what the screen shows.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dpmx.open=reader|pdf|map|image|web]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String serverUrl = Branding.getServerBaseUrl();
        // The URL must carry an explicit port, since URI.getPort returns -1 otherwise.
        PmxStubServer server = PmxStubServer.start(URI.create(serverUrl).getPort());
        try {
            // setup drives the activity through create, start, resume and becoming visible.
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MultipleParentChildListView<?> categories = activity.findViewById(R.id.left_menu_category_menu_list_view);
            // The loop ends on the first of two conditions, at least one category list or ten
            // seconds, sleeping 50 ms and idling the looper on each pass.
            for (long end = System.currentTimeMillis() + 10000; categories.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(300);
            // Runs tasks posted after the categories appeared, including ones delayed by up to a
            // second of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            print(serverUrl, (ViewGroup) activity.findViewById(R.id.left_menu_fragment_layout), categories);
            // The default "" matches no branch, so only the menu is printed.
            open(System.getProperty("pmx.open", ""), activity, serverUrl);
        } finally {
            server.stop();
        }
    }

    /** What a user opens next (-Dpmx.open=reader|pdf|map|image|web): the screens the kiosk would open. */
    private static void open(String screen, Activity main, String serverUrl) throws Exception {
        Application app = main.getApplication();
        if (screen.equals("reader") || screen.equals("pdf")) {
            // The preference and the download manager get the same choice, so the reader and the
            // downloader agree on the format.
            PreferencesHelper.setIsPdfEnabled(screen.equals("pdf"));
            DownloadManager.getInstance().setShouldDownloadPdf(screen.equals("pdf"));
            // Lets the page fragment's storage permission check pass under Robolectric.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Page page = new Page(1, 0, 60, 80, "page_1.jpg", "page_1.pdf", "page_1_thumb.jpg");
            Intent intent = new Intent(app, ReaderActivity.class)
                    .putParcelableArrayListExtra(ReaderActivity.EXTRA_PAGES, new ArrayList<>(Collections.singletonList(page)));
            View reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get().getWindow().getDecorView();
            // Gives the download and the page render up to five seconds.
            idle(5000);
            // Fails with an exception if the download did not write the file.
            byte[] stored = Files.readAllBytes(Paths.get(page.getPageFilePath()));
            // A PDF file starts with '%' and a JPEG with 0xFF, so any other first byte is taken to
            // mean the file was stored encrypted.
            System.out.println("Reader: " + page.getPageFilePath() + " downloaded, " + stored.length + " bytes stored "
                    + (stored[0] == '%' || stored[0] == (byte) 0xFF ? "plain" : "encrypted") + "; shows " + describe(reader));
        } else if (screen.equals("map")) {
            View map = Robolectric.buildActivity(LockScreenMapActivity.class).setup().get().getWindow().getDecorView();
            idle(1000);
            System.out.println("Map: " + describe(map));
        } else if (screen.equals("image")) {
            Intent intent = new Intent(app, ImageActivity.class)
                    .putExtra(ImageFragment.BUNDLE_KEY_IMAGE_PATH, new File("stubs/data/cdn/page_1.jpg").getAbsolutePath());
            View image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get().getWindow().getDecorView();
            idle(1000);
            System.out.println("Image: shows " + describe(image));
        } else if (screen.equals("web")) {
            Utils.openInternalBrowser(main, serverUrl + "places.json");
            // Robolectric records the started intent instead of launching it, so
            // getNextStartedActivity fetches it and buildActivity runs it.
            Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // Takes the WebView to be the first child of the content view.
            WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("Web view: loaded " + shadowOf(webView).getLastLoadedUrl());
        }
    }

    private static void idle(long millis) throws InterruptedException {
        // Each pass sleeps 50 ms of real time and advances the looper clock by 100 ms, so
        // idle(1000) runs about 20 passes and moves the looper about two seconds ahead.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** The visible page image, PDF reader view and map markers under a view. */
    private static String describe(View view) {
        // A hidden view ends the search, so nothing under a GONE or INVISIBLE view is reported.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof PhotoView && ((PhotoView) view).getDrawable() != null) {
            Drawable image = ((PhotoView) view).getDrawable();
            return "image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight() + " (alpha " + view.getAlpha() + ") ";
        } else if (view instanceof PDFReaderView) {
            return "PDF reader view (alpha " + view.getAlpha() + ") ";
        } else if (view instanceof MarkerMapView) {
            StringBuilder markers = new StringBuilder();
            for (MarkerMapView.Marker marker : ((MarkerMapView) view).getMarkers()) {
                markers.append("\n  marker ").append(marker.mTitle).append(" at ").append(marker.mLatitude).append(", ").append(marker.mLongitude);
            }
            return markers.toString();
        }
        StringBuilder found = new StringBuilder();
        // The instanceof test in the loop condition makes a plain view yield an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return found.toString();
    }

    private static void print(String serverUrl, ViewGroup menu, MultipleParentChildListView<?> categories) {
        StringBuilder out = new StringBuilder("\n=== PMX client (server " + serverUrl + ") — left menu ===\n");
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Only direct IconButton children of the menu are listed, each marked shown or hidden.
            if (menu.getChildAt(i) instanceof IconButton) {
                IconButton button = (IconButton) menu.getChildAt(i);
                out.append(button.getVisibility() == View.VISIBLE ? "  [shown]  " : "  [hidden] ")
                        .append(button.getText()).append(" ").append(button.getRightIcon()).append("\n");
            }
        }
        out.append("Categories").append(categories.isEmpty() ? ": none" : "").append("\n");
        for (int i = 0; i < categories.getChildCount(); i++) {
            ListView list = (ListView) categories.getChildAt(i);
            // Lists hidden by a closed category menu are marked "(closed)".
            out.append(list.getVisibility() == View.VISIBLE ? "  " : "  (closed) ");
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                // The items are read as TreeNode<Category>, matching what the category adapters
                // hold.
                Category category = ((TreeNode<Category>) list.getAdapter().getItem(row)).getData();
                // Row 0 is the selected node, row 1 follows " > " and later rows follow ", ", e.g.
                // "News > Local, Sport".
                out.append(row == 0 ? "" : row == 1 ? " > " : ", ").append(category.mName);
            }
            out.append("\n");
        }
        System.out.println(out);
    }
}
