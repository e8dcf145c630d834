/*
 * Exercises the image activity and the browser helpers in Utils under Robolectric. The image test
 * writes a real 8x6 PNG, starts ImageActivity with its path and polls until the AsyncDrawable
 * placeholder gives way to a bitmap decoded from that path. It then starts the activity with no
 * path and expects it to finish with an error toast. The browser test calls the helpers from a
 * bare caller activity, checks the intents they start, and rebuilds WebViewActivity from each
 * intent to see what its WebView loaded.
 */
package com.zaltafen.pmx_client.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.fragments.ImageFragment;
import com.zaltafen.pmx_client.utils.AsyncDrawable;
import com.zaltafen.pmx_client.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageAndWebViewActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Caller activity shared with openWebView, which reads the next intent it started; it is set
     * at the start of the browser test.
     */
    private Activity mCaller;

    @Test
    public void imageActivityShowsTheImageOfItsPathAndClosesWithoutPath() throws Exception {
        File file = new File(mApp.getCacheDir(), "image.png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
        Intent intent = new Intent(mApp, ImageActivity.class).putExtra(ImageFragment.BUNDLE_KEY_IMAGE_PATH, file.getPath());
        Activity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ImageView view = activity.findViewById(R.id.image_fragment_image_view);
        // Polls up to 250 rounds of 20 ms, about 5 s, idling the main looper so the background
        // decode can hand over its bitmap; the loop stops early once the drawable is no longer an
        // AsyncDrawable.
        for (int i = 0; i < 250 && view.getDrawable() instanceof AsyncDrawable; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The Robolectric bitmap shadow records the file a bitmap was decoded from, so this proves
        // the image came from the written path.
        assertEquals(file.getPath(), shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath());
        assertFalse(activity.isFinishing());

        activity = Robolectric.buildActivity(ImageActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(mApp.getString(R.string.toast_error_image_widget), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browsersOpenValidUrlsOnly() {
        mCaller = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.openInternalBrowser(mCaller, "http://localhost/page.html");
        assertEquals("http://localhost/page.html", shadowOf(openWebView()).getLastLoadedUrl());
        Utils.openInternalBrowserWithHtmlContent(mCaller, "<p>Hi</p>");
        assertEquals("<p>Hi</p>", shadowOf(openWebView()).getLastLoadDataWithBaseURL().data);
        // A string that is not a URL is expected to start no activity at all.
        Utils.openInternalBrowser(mCaller, "no url");
        assertNull(shadowOf(mCaller).getNextStartedActivity());

        Utils.openExternalBrowser(mCaller, "https://example.org/");
        Intent intent = shadowOf(mCaller).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/", intent.getDataString());
        Utils.openExternalBrowser(mCaller, "example");
        assertNull(shadowOf(mCaller).getNextStartedActivity());
        assertEquals(mApp.getString(R.string.toast_error_invalid_url), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Consumes the caller's next started intent, so each call must follow exactly one
     * internal-browser call; the WebView is taken as the first child of the content frame.
     */
    private WebView openWebView() {
        Intent intent = shadowOf(mCaller).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
