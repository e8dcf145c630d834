/*
 * Drives the client's request helpers against a PmxStubServer that serves a temporary data folder,
 * checking both what reaches the server and what comes back to the listener. setUp points
 * ServerUrlHolder at the server and fills an ApiUrls with one path for each endpoint; tests that
 * replace those URLs or the base URL rely on setUp running again before the next test. Requests
 * complete on other threads, so every test waits through await or waitFor, which also idle the
 * main looper. The auth token is static, so tearDown clears it after each test.
 */
package com.zaltafen.pmx_client.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.enums.promotion.PromotionAction;
import com.zaltafen.pmx_client.models.promotion.PromotionElement;
import com.zaltafen.server.communication.ServerUrlHolder;
import com.zaltafen.server.communication.exceptions.ApiNotInitializedException;
import com.zaltafen.server.communication.exceptions.BaseServerUrlException;
import com.zaltafen.server.communication.tools.ApiUrls;
import com.zaltafen.server.communication.tools.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import pmxserver.PmxStubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerHelperTest {

  /**
   * Gives each test its own data folder, which JUnit deletes afterwards.
   */
  @Rule public TemporaryFolder mTemp = new TemporaryFolder();
  private PmxStubServer mServer;
  private String mBase;

  @Before
  public void setUp() throws Exception {
    File data = mTemp.newFolder();
    // A profile holding only a covers link; the server turns {base}/covers.json into mBase +
    // "covers.json" because it drops the trailing slash of its base URL before replacing.
    Files.write(new File(data, "profile.json").toPath(), "{\"covers\":\"{base}/covers.json\"}".getBytes());
    // The other data files are copied from the project's stubs/data, so the working directory has
    // to be the project root.
    for (String shipped : new String[]{"covers.json", "places.json", "promotion.json"}) {
      Files.copy(new File("stubs/data", shipped).toPath(), new File(data, shipped).toPath());
    }
    // Port 0 lets the system pick a free port; getBaseUrl then reports the real one.
    mServer = PmxStubServer.start(0, data);
    mBase = mServer.getBaseUrl();
    ServerUrlHolder.setBaseServerUrl(mBase);
    ApiUrls urls = new ApiUrls();
    urls.mRegisterUrl = mBase + "register";
    urls.mLoginUrl = mBase + "login";
    urls.mGooglePurchasesUrl = mBase + "google/purchase";
    urls.mAmazonRestoreUrl = mBase + "amazon/restore";
    urls.mVouchersUrl = mBase + "vouchers";
    urls.mGCMRegisterIdUrl = mBase + "gcm/register";
    urls.mCoversUrl = mBase + "covers.json";
    urls.mPromotionUrl = mBase + "promotion.json";
    urls.mPlacesCheckUrl = mBase + "places/check";
    // Any URL left unset here is missing for the client, which the last two tests use on purpose.
    ServerUrlHolder.setApiUrls(urls);
  }

  @After
  public void tearDown() {
    // The token is static, so without this reset a later test would send "token-1" too.
    ServerHelper.setAuthToken(null);
    mServer.stop();
  }

  @Test
  public void accountRequestsCarryTokenAndUserAgentAndSignInIsRefused() throws Exception {
    Answer beforeCreated = new Answer();
    // The stub answers /account with 404 until a POST to /account has stored a body, so this call
    // sent before the create fails.
    ServerHelper.sendUpdateAccountRequest("{}", beforeCreated);
    await(beforeCreated);
    assertTrue(beforeCreated.mFailure.getMessage().contains("404"));
    ServerHelper.setAuthToken("token-1");
    Answer created = new Answer();
    // Sent after setAuthToken, so the token should ride along as the X-Auth-Token header checked
    // below.
    ServerHelper.sendCreateAccountRequest("{\"device\":\"x\"}", created);
    await(created);
    assertEquals(200, created.mCode);
    // The server records each POST as "path body".
    assertTrue(mServer.getRecordedPosts().contains("/account {\"device\":\"x\"}"));
    assertEquals("token-1", mServer.getLastRequestHeaders().getFirst("X-Auth-Token"));
    // Only the prefix is fixed: package name and the version string shown, followed by " (".
    assertTrue(mServer.getLastRequestHeaders().getFirst("User-Agent").startsWith("com.zaltafen.pmx_client 1.0-1 ("));

    Answer updated = new Answer();
    // The stub answers every method other than POST from its GET handler, so /account returns the
    // body posted at create; the {"device":"x"} asserted below also shows this update did not
    // replace it by posting "{}".
    ServerHelper.sendUpdateAccountRequest("{}", updated);
    Answer registered = new Answer();
    // Both paths contain "register" or "login", which the stub refuses with 401 unless the path
    // also contains "/gcm/".
    ServerHelper.sendRegisterUserRequest("{\"user\":\"u\"}", registered);
    Answer loggedIn = new Answer();
    ServerHelper.sendLoginUserRequest("{\"user\":\"u\"}", loggedIn);
    await(updated, registered, loggedIn);
    assertEquals("{\"device\":\"x\"}", updated.mBody);
    assertTrue(registered.mFailure.getMessage().contains("401"));
    assertTrue(loggedIn.mFailure.getMessage().contains("401"));
  }

  @Test
  public void purchasesRestoresAndVouchersAreAnsweredUnpaid() throws Exception {
    Answer google = new Answer();
    // purchase, restore and voucher paths each contain one of the stub's payment words, so all
    // three are answered 200 {"paid":false}.
    ServerHelper.sendGoogleCoverReceiptToServer("{\"receipt\":\"g\"}", google);
    Answer restore = new Answer();
    ServerHelper.sendAmazonRestoreRequest("{\"receipts\":[]}", restore);
    Answer voucher = new Answer();
    ServerHelper.sendVoucherRequest("CODE-1", voucher);
    await(google, restore, voucher);
    for (Answer answer : new Answer[]{google, restore, voucher}) {
      assertEquals("{\"paid\":false}", answer.mBody);
    }
    assertTrue(mServer.getRecordedPosts().contains("/google/purchase {\"receipt\":\"g\"}"));
    // The voucher code goes out as the raw body, not wrapped in JSON.
    assertTrue(mServer.getRecordedPosts().contains("/vouchers CODE-1"));
  }

  @Test
  public void unchangedContentIsAnsweredFromCacheAndEditionUrlFetchedFresh() throws Exception {
    Answer first = new Answer();
    ServerHelper.sendProfileRequest(first);
    await(first);
    // The same profile text as written in setUp, with {base} replaced, is the body the server
    // sends.
    String profile = "{\"covers\":\"" + mBase + "covers.json\"}";
    assertEquals(200, first.mCode);
    assertEquals(profile, first.mBody);

    Answer second = new Answer();
    ServerHelper.sendProfileRequest(second);
    await(second);
    // The stub answers 304 to a matching If-None-Match, so the client must have sent the ETag from
    // the first answer; the listener still gets the full body, taken from the client's cache,
    // together with code 304.
    assertEquals(304, second.mCode);
    assertEquals(profile, second.mBody);

    Answer edition = new Answer();
    // Asks for the same root URL as the profile request, yet the 200 below shows it was fetched
    // fresh rather than revalidated.
    ServerHelper.sendEditionRequestUrlRequest(mBase, edition);
    // Checked before awaiting: the request counts as running from the call until it ends, and only
    // for the exact URL it was started with.
    assertTrue(ServerHelper.isEditionUrlRequestRunning(mBase));
    assertFalse(ServerHelper.isEditionUrlRequestRunning(mBase + "other"));
    await(edition);
    assertFalse(ServerHelper.isEditionUrlRequestRunning(mBase));
    assertEquals(200, edition.mCode);
    assertEquals(profile, edition.mBody);

    Answer cover = new Answer();
    // Assuming the client asks for covers.json/<id>, the stub finds that id in the "covers" list
    // of covers.json; 501 is not in the list, so it gets 404.
    ServerHelper.sendCoverRequest(102, cover);
    Answer unknownCover = new Answer();
    ServerHelper.sendCoverRequest(501, unknownCover);
    Answer promotion = new Answer();
    ServerHelper.sendPromotionRequest(promotion);
    await(cover, unknownCover, promotion);
    assertEquals("{\"id\":102,\"title\":\"Business Weekly\",\"categories\":[11,12]}", cover.mBody);
    assertTrue(unknownCover.mFailure.getMessage().contains("404"));
    // The promotion answer is a JSON array; only its first element is checked.
    PromotionElement element = new Gson().fromJson(promotion.mBody, PromotionElement[].class)[0];
    assertEquals(PromotionAction.GOTO_EDITION, element.getAction());
    assertEquals(102, element.getDestinationCover().getId());
    // The banner link came with {base} in the data file and must arrive expanded to this server.
    assertEquals(mBase + "cdn/page_1_thumb.jpg", element.mBannerPhoneUrl);
  }

  @Test
  public void lastLocationGoesAlongWhenKnownAndRequestGoesWithout() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Granted so the client can read the last known location at all; with no fix yet it has to
    // send the request without coordinates.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Answer without = new Answer();
    ServerHelper.sendCheckPlaceAtLocationRequest(without);
    await(without);
    // Without coordinates the stub answers an empty list.
    assertEquals("[]", without.mBody);
    assertNull(mServer.getLastRequestHeaders().getFirst("X-Latitude"));

    // Against the place at 52.5251, 13.3694: 0.0001° of latitude is about 11.1 m and 0.0001° of
    // longitude times cos 52.5° is about 6.8 m, so the distance is about 13 m, inside the stub's
    // 100 m radius.
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(52.5252);
    location.setLongitude(13.3695);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
      .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    Answer with = new Answer();
    ServerHelper.sendCheckPlaceAtLocationRequest(with);
    await(with);
    assertEquals("52.5252", mServer.getLastRequestHeaders().getFirst("X-Latitude"));
    assertEquals("13.3695", mServer.getLastRequestHeaders().getFirst("X-Longitude"));
    // The place comes back exactly as places.json holds it.
    assertEquals("[{\"id\":1,\"name\":\"Central Station\",\"latitude\":52.5251,\"longitude\":13.3694}]", with.mBody);
  }

  @Test
  public void gcmRegistrationIdIsPostedAndStoredOrMissingUrlToasted() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Posts to gcm/register, which contains "register" but is not refused because it also contains
    // "/gcm/".
    Utils.postGCMRegistrationIdToServer(context, "reg-1");
    // The id is stored asynchronously after the answer, so the test polls the preference instead
    // of an Answer.
    waitFor(() -> "reg-1".equals(PreferencesHelper.getGcmRegistrationId()));
    assertEquals(1, PreferencesHelper.getAppVersion());
    assertTrue(mServer.getRecordedPosts().get(0).startsWith("/gcm/register {"));
    assertTrue(mServer.getRecordedPosts().get(0).contains("reg-1"));

    // An empty ApiUrls leaves the GCM URL unset; the client then shows a toast naming it instead
    // of sending.
    ServerUrlHolder.setApiUrls(new ApiUrls());
    Utils.postGCMRegistrationIdToServer(context, "reg-2");
    assertEquals(context.getString(R.string.toast_error_missing_url, "GCMRegistrationUrl"),
      ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void unknownUrlsThrowAndNoServerFails() throws Exception {
    // With no promotion URL the call throws at once, before any request is made.
    ServerUrlHolder.setApiUrls(new ApiUrls());
    try {
      ServerHelper.sendPromotionRequest(new Answer());
      fail();
    } catch (ApiNotInitializedException expected) {
    }
    try {
      // Passing null itself is refused with the same exception.
      ServerUrlHolder.setApiUrls(null);
      fail();
    } catch (ApiNotInitializedException expected) {
    }
    // Port 1 on this machine is expected to refuse connections, so the listener must get a
    // failure, not a response.
    ServerUrlHolder.setBaseServerUrl("http://localhost:1/");
    Answer noServer = new Answer();
    ServerHelper.sendProfileRequest(noServer);
    await(noServer);
    assertNotNull(noServer.mFailure);

    // The test passes if either ping call throws BaseServerUrlException before fail() is reached;
    // with the token set, the second call is the one that has to send.
    ServerUrlHolder.setBaseServerUrl(null);
    try {
      ServerHelper.sendPingInformationToServerIfAuthTokenAvailable("{}");
      ServerHelper.setAuthToken("token-1");
      ServerHelper.sendPingInformationToServerIfAuthTokenAvailable("{}");
      fail();
    } catch (BaseServerUrlException expected) {
    }
  }

  /**
   * Collects one request's outcome; mCode is only set on onResponse, so it stays 0 on failure.
   */
  private static class Answer implements RequestListener<Reader> {
    String mBody;
    int mCode;
    Exception mFailure;

    @Override
    public void onResponse(Reader response, int responseCode) {
      // The \A delimiter matches only at the start of input, so next() returns the whole stream as
      // one string.
      mBody = new Scanner(response).useDelimiter("\\A").next();
      mCode = responseCode;
    }

    @Override
    public void onResponseFailed(Exception exception) {
      mFailure = exception;
    }
  }

  /**
   * Done once every answer has either a body or a failure; the response code is not waited on.
   */
  private static void await(Answer... answers) throws InterruptedException {
    waitFor(() -> {
      for (Answer answer : answers) {
        if (answer.mBody == null && answer.mFailure == null) return false;
      }
      return true;
    });
  }

  /**
   * Sleeps and idles the main looper in turn so callbacks posted there run; after 10 s the
   * assertion fails with "timed out".
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue("timed out", done.getAsBoolean());
  }
}
