package com.zaltafen.pmx_client.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.fragments.ImageFragment;
import com.zaltafen.pmx_client.utils.AsyncDrawable;
import com.zaltafen.pmx_client.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndWebViewActivityTest {

    @Test
    public void imageActivityShowsTheImageOfItsPathAndClosesWithoutPath() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra(ImageFragment.BUNDLE_KEY_IMAGE_PATH, file.getPath());
        Activity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        PhotoView view = (PhotoView) activity.findViewById(R.id.image_fragment_image_view);
        long deadline = System.currentTimeMillis() + 5000;
        while (view.getDrawable() instanceof AsyncDrawable && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertFalse(activity.isFinishing());

        activity = Robolectric.buildActivity(ImageActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.toast_error_image_widget), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void internalBrowserLoadsTheUrlOrTheHtml() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.openInternalBrowser(caller, "http://localhost/page.html");
        assertEquals("http://localhost/page.html", shadowOf(openWebView(caller)).getLastLoadedUrl());

        Utils.openInternalBrowserWithHtmlContent(caller, "<p>Hi</p>");
        assertEquals("<p>Hi</p>", shadowOf(openWebView(caller)).getLastLoadDataWithBaseURL().data);

        Utils.openInternalBrowser(caller, "no url");
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    private static WebView openWebView(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void externalBrowserStartsAViewIntentForAValidUrlOnly() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.openExternalBrowser(caller, "https://example.org/");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/", intent.getDataString());

        Utils.openExternalBrowser(caller, "example");
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertEquals(caller.getString(R.string.toast_error_invalid_url), ShadowToast.getTextOfLatestToast());
    }
}
