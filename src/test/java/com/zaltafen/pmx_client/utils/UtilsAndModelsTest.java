/*
 * Checks helpers in Utils and a few models directly, with no server: Gson parsing of promotion
 * elements, HAL link reading in Subscription, date, price and file-name formatting, sorting, and
 * app and device queries. The device checks drive Robolectric shadows of the package manager and
 * activity manager to set what the helpers see. Each test builds its own input, and only
 * isApplicationUpdated relies on state that one call leaves for the next.
 */
package com.zaltafen.pmx_client.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.google.gson.Gson;
import com.zaltafen.pmx_client.enums.promotion.*;
import com.zaltafen.pmx_client.exceptions.*;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;
import com.zaltafen.pmx_client.models.profile.*;
import com.zaltafen.pmx_client.models.promotion.PromotionElement;
import com.zaltafen.pmx_client.models.user.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InvalidObjectException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsAndModelsTest {

    private final Gson mGson = new Gson();
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void promotionElementFromJson() throws Exception {
        // The target holds fields split by "|"; the app-store target is the second one, "g-url".
        PromotionElement element = mGson.fromJson("{\"promotion_type\":\"banner\",\"action\":\"goto_appstore\","
                + "\"display_mode\":\"crop\",\"target\":\"x|g-url|a-url\",\"source\":{\"id\":7}}", PromotionElement.class);
        assertEquals(PromotionType.BANNER, element.getType());
        assertEquals(PromotionAction.GOTO_APPSTORE, element.getAction());
        assertEquals(DisplayMode.CROP, element.getDisplayMode());
        assertEquals("g-url", element.getGoToAppStoreTarget());
        // A target with no "|" gives an empty string rather than an exception.
        assertEquals("", PromotionElement.getGoToAppStoreTarget("x"));
        assertEquals(PromotionGoToViewTarget.VOUCHERS, PromotionElement.getGoToViewTarget("vouchers"));
        assertEquals(7, element.getSourceCover().getId());
        // The JSON has a source but no destination cover, so asking for the destination throws.
        assertThrows(CoverNotFoundException.class, element::getDestinationCover);
    }

    @Test
    public void subscriptionUrlsFromHalLinks() throws Exception {
        Subscription full = mGson.fromJson(
                "{\"_links\":{\"self\":{\"href\":\"s\"},\"cancellation\":{\"href\":\"c\"}}}", Subscription.class);
        // Fills the URL fields from the "_links" map Gson parsed; nothing is set before this call.
        full.initUrlsFromJsonHalLinks();
        assertEquals("s", full.mSelfUrl);
        assertEquals("c", full.mCancellationUrl);
        Subscription selfOnly = mGson.fromJson("{\"_links\":{\"self\":{\"href\":\"s\"}}}", Subscription.class);
        selfOnly.initUrlsFromJsonHalLinks();
        // The cancellation link is optional; only its absence leaves the field null.
        assertNull(selfOnly.mCancellationUrl);
        // A Subscription with no parsed links has no self link, and that is refused with an
        // exception.
        assertThrows(LinkNotInJsonException.class, new Subscription()::initUrlsFromJsonHalLinks);
    }

    @Test
    public void formattingAndFileNames() throws Exception {
        // Day and month are zero-padded and separated by dots: 5 March 2016 becomes "05.03.2016".
        assertEquals("05.03.2016", Utils.formatDate(Utils.createDate(2016, Calendar.MARCH, 5)));
        assertEquals("1.99 EUR", Utils.formatPrice("1.99", "EUR"));
        // A null amount is refused with InvalidObjectException instead of being printed as "null".
        assertThrows(InvalidObjectException.class, () -> Utils.formatPrice(null, "EUR"));
        assertEquals("p.jpg", Utils.extractFileName("http://h/a/p.jpg"));
        // The query is dropped before the suffix is taken, so "?t=1" does not end up in it.
        assertEquals(".mp4", Utils.extractFileSuffix("http://h/v.mp4?t=1"));
        // The dot in "v=1.2" lies in the query and is ignored; the suffix comes from the path.
        assertEquals(".jpg", Utils.extractFileSuffix("http://h/p.jpg?v=1.2"));
        // A ".pdf" path has a suffix, yet the helper is expected to reject it with
        // FileNameExtractionException.
        assertThrows(FileNameExtractionException.class, () -> Utils.extractFileSuffix("http://h/p.pdf"));
        SubscriptionType type = new SubscriptionType();
        type.mTitle = "Monthly";
        assertEquals("Monthly | 1.99 EUR", Utils.formatSubscriptionPurchaseButtonText(type, "1.99 EUR"));
        assertEquals(DisplayMode.FIT, Utils.getDisplayMode("fit"));
        List<Place> places = Arrays.asList(place(3), place(1), place(2));
        // true sorts ascending, so ids 3, 1, 2 start with 1; false sorts descending and starts
        // with 3.
        assertEquals(1, Utils.sortById(places, true).get(0).mId);
        assertEquals(3, Utils.sortById(places, false).get(0).mId);
    }

    @Test
    public void appAndDeviceInfo() {
        assertEquals(Utils.PLAYSTORE_URL_PREFIX + "com.zaltafen.pmx_client", Utils.getStoreUrl());
        assertEquals("1.0", Utils.tryGetAppVersionName());
        // Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
        assertEquals(7L * 24 * 60 * 60 * 1000, Utils.getReviewIntervalInMilliSec());
        // The first call reports an update and stores the current version, so the second call with
        // the same version reports none.
        assertTrue(Utils.isApplicationUpdated(mContext));
        assertFalse(Utils.isApplicationUpdated(mContext));
        // No app handles an HTML send intent yet; the ResolveInfo added below makes one resolve.
        assertFalse(Utils.isMailClientInstalled(mContext));
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType(Utils.MIME_TEXT_HTML), mail);
        assertTrue(Utils.isMailClientInstalled(mContext));
        assertTrue(isForeground(RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        assertFalse(isForeground(RunningAppProcessInfo.IMPORTANCE_CACHED));
    }

    /**
     * Registers one running process under this app's package with the given importance, so
     * isAppInForeground decides on that importance alone.
     */
    private boolean isForeground(int importance) {
        RunningAppProcessInfo app = new RunningAppProcessInfo(mContext.getPackageName(), 1, null);
        app.importance = importance;
        shadowOf(mContext.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(app));
        return Utils.isAppInForeground(mContext);
    }

    private static Place place(long id) {
        Place place = new Place();
        place.mId = id;
        return place;
    }
}
