/*
 * Builds and starts HTTP requests to the content and account server, each run as a background
 * RequestTask that reports to a caller's RequestListener. Every public send method resolves a URL
 * (mostly from ServerUrlHolder), logs it, builds a GET or POST request and hands it to
 * executeBackgroundTask, with any JSON body passed as the task parameter. The auth token, user
 * agent and preview flag are shared static state that is read when each request is built, so
 * instantiate and setAuthToken must run before the requests that need them. Location is attached
 * to prepared requests only when the branding flag allows it. The two edition tasks are kept in
 * fields so callers can ask whether a fetch for a given URL is still in progress.
 */
package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.zaltafen.pmx_client.exceptions.LocationNotFoundException;
import com.zaltafen.pmx_client.utils.location.LocationHelper;
import com.zaltafen.server.communication.ServerUrlHolder;
import com.zaltafen.server.communication.exceptions.ApiNotInitializedException;
import com.zaltafen.server.communication.exceptions.BaseServerUrlException;
import com.zaltafen.server.communication.requests.AbsRequest;
import com.zaltafen.server.communication.requests.GetRequest;
import com.zaltafen.server.communication.requests.GetRequestWithoutDefaultHeaders;
import com.zaltafen.server.communication.requests.PostRequest;
import com.zaltafen.server.communication.tools.DebugLogger;
import com.zaltafen.server.communication.tools.ETagCache;
import com.zaltafen.server.communication.tools.RequestListener;
import com.zaltafen.server.communication.tools.RequestTask;

import java.io.Reader;
import java.util.Locale;

import static com.zaltafen.pmx_client.utils.Utils.executeBackgroundTask;

public class ServerHelper
{
	/**
	 * Tag for logcat output from the URL lookup and location failures.
	 */
	private static final String LOG_TAG = ServerHelper.class.getSimpleName();
	/**
	 * Environment labels placed inside the parentheses of the user agent string.
	 */
	private static final String USER_AGENT_ENVIRONMENT_ANDROID = "Android";
	private static final String USER_AGENT_ENVIRONMENT_AMAZON = "Android-Amazon";

	/**
	 * Shared by every prepared request built after it is set; also decides whether pings are sent
	 * at all.
	 */
	private static String mAuthToken;
	/**
	 * Empty until instantiate or setAmazonSpecificUserAgent runs, so requests built earlier carry
	 * no usable agent.
	 */
	private static String mUserAgent;
	/**
	 * Only the most recent edition tasks are held; each new send overwrites its field, and
	 * isRequestRunning checks these references.
	 */
	private static RequestTask<String, Reader> mEditionUrlRequestTask;
	private static RequestTask<String, Reader> mEditionJsonRequestTask;
	private static boolean mIsPreviewApp = false;

	/**
	 * Must run before any send method so the ETag cache exists and the user agent is set.
	 */
	public static void instantiate(Context context)
	{
		ETagCache.instantiate(context);
		mUserAgent = generateUserAgent(context, USER_AGENT_ENVIRONMENT_ANDROID);
	}

	/**
	 * Produces, for example, "pkg 1.2-12 (Model, Android 8.0, en_US)" from package name, version
	 * name, version code, device model, environment, OS release and default locale.
	 */
	private static String generateUserAgent(Context context, String environment)
	{
		StringBuilder userAgent = new StringBuilder();

		// If the package lookup fails, nothing has been appended yet, so the method returns an
		// empty string.
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			userAgent.append(pInfo.packageName)
					.append(" ").append(pInfo.versionName).append("-").append(pInfo.versionCode)
					.append(" (")
					.append(Build.MODEL).append(", ")
					.append(environment).append(" ").append(Build.VERSION.RELEASE)
					.append(", ").append(Locale.getDefault()).append(")");
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return userAgent.toString();
	}

	/**
	 * Overwrites the agent built by instantiate, so it must be called after it; only requests
	 * built afterwards use the Amazon label.
	 */
	public static void setAmazonSpecificUserAgent(Context context)
	{
		mUserAgent = generateUserAgent(context, USER_AGENT_ENVIRONMENT_AMAZON);
	}

	public static String getAuthToken()
	{
		return mAuthToken;
	}

	public static void setAuthToken(String authToken)
	{
		mAuthToken = authToken;
	}


	/******************************
	 * REQUESTS TO SERVER SECTION *
	 ******************************/

	public static void sendCreateAccountRequest(String deviceInfoJson, RequestListener<Reader> listener)
	{
		// On a URL lookup failure this is an empty string, and the request is still built and
		// started with it.
		String accountUrl = tryGetAccountUrl();
		printUrlIfDebug("::sendCreateAccountRequest:: " + accountUrl);
		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(accountUrl), listener);
		executeBackgroundTask(task, deviceInfoJson);
	}

	private static PostRequest createPostRequest(String url)
	{
		// Post requests carry the same token, agent, preview flag and optional location as GET
		// requests.
		return createPreparedRequest(PostRequest.class, url);
	}

	/**
	 * Reads the static token, agent and preview flag at build time, so later changes to them do
	 * not affect requests already created.
	 */
	private static <Request extends AbsRequest<String, Reader>> Request createPreparedRequest(Class<Request> requestClass, String url)
	{
		Request request = new AbsRequest.Builder(url)
				.addAuthToken(mAuthToken)
				.addUserAgent(mUserAgent)
				.isPreviewApp(mIsPreviewApp)
				.build(requestClass);

		trySetLocationToRequestIfNeeded(request);

		return request;
	}

	private static <Request extends AbsRequest<String, Reader>> void trySetLocationToRequestIfNeeded(Request request)
	{
		// Location is attached only when the branding flag "gps_enabled" is true; otherwise the
		// request goes without it.
		if (Branding.getBoolean("gps_enabled"))
		{
			trySetLocationToRequest(request);
		}
	}

	private static <Request extends AbsRequest<String, Reader>> void trySetLocationToRequest(Request request)
	{
		try
		{
			// When no last location is known, the exception is logged and the request proceeds
			// without a location instead of failing.
			request.setLocation(LocationHelper.getInstance().getLastLocation());
		} catch (LocationNotFoundException e)
		{
			Log.e(LOG_TAG, " :: trySetLocationToRequest :: ", e);
		}
	}

	public static void sendUpdateAccountRequest(String deviceInfoJson, RequestListener<Reader> listener)
	{
		// Uses the same account URL as the create call but a GET request, still handing
		// deviceInfoJson to the task as its parameter.
		String accountUrl = tryGetAccountUrl();
		printUrlIfDebug("::sendUpdateAccountRequest:: " + accountUrl);
		RequestTask<String, Reader> task = new RequestTask<>(createGetRequest(accountUrl), listener);
		executeBackgroundTask(task, deviceInfoJson);
	}

	public static void sendProfileRequest(RequestListener<Reader> listener)
	{
		// The profile is fetched from the base server URL itself, with no request parameter.
		String profileUrl = tryGetBaseServerUrl();
		printUrlIfDebug("::sendProfileRequest:: " + profileUrl);
		RequestTask<String, Reader> task = new RequestTask<>(createGetRequest(profileUrl), listener);
		executeBackgroundTask(task);
	}

	/**
	 * Swallows the lookup exception and returns "" so callers never have to handle it.
	 */
	private static String tryGetBaseServerUrl()
	{
		String baseServerUrl = "";
		try
		{
			baseServerUrl = ServerUrlHolder.getBaseServerUrl();
		} catch (BaseServerUrlException e)
		{
			Log.e(LOG_TAG, e.getMessage(), e);
		}

		return baseServerUrl;
	}

	private static String tryGetAccountUrl()
	{
		String accountUrl = "";
		try
		{
			accountUrl = ServerUrlHolder.getAccountUrl();
		} catch (BaseServerUrlException e)
		{
			Log.e(LOG_TAG, e.getMessage(), e);
		}

		return accountUrl;
	}

	/**
	 * The URL lookup is the first step, so if it throws, no request is built or started.
	 */
	public static void sendRegisterUserRequest(String userJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String registrationUrl = ServerUrlHolder.getRegistrationUrl();
		printUrlIfDebug("::sendRegisterUserRequest:: " + registrationUrl);

		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(registrationUrl), listener);
		executeBackgroundTask(task, userJson);
	}

	public static void sendLoginUserRequest(String userJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String loginUrl = ServerUrlHolder.getLoginUrl();
		printUrlIfDebug("::sendLoginUserRequest:: " + loginUrl);

		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(loginUrl), listener);
		executeBackgroundTask(task, userJson);
	}

	public static void sendLogoutUserRequest(String deviceInfoJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String logoutUrl = ServerUrlHolder.getLogoutUrl();
		printUrlIfDebug("::sendLogoutUserRequest:: " + logoutUrl);

		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(logoutUrl), listener);
		executeBackgroundTask(task, deviceInfoJson);
	}

	/*
	 * ================================
	 * PAY
	 * ================================
	 */

	public static void sendGoogleRestoreRequest(String receiptsJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		// Restore calls post the receipts JSON to a store-specific URL; the Google and Amazon
		// variants differ only in that URL.
		String restoreUrl = ServerUrlHolder.getGoogleRestoreUrl();
		printUrlIfDebug("::sendGoogleRestoreRequest:: " + restoreUrl);

		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(restoreUrl), listener);
		executeBackgroundTask(task, receiptsJson);

	}

	public static void sendAmazonRestoreRequest(String receiptsJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String restoreUrl = ServerUrlHolder.getAmazonRestoreUrl();
		printUrlIfDebug("::sendAmazonRestoreRequest:: " + restoreUrl);

		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(restoreUrl), listener);
		executeBackgroundTask(task, receiptsJson);
	}

	public static void sendGCMRegistrationIdRequest(String registrationIdJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		// Posts the push registration id JSON; like the other send methods, it throws before
		// building anything if the URL is unavailable.
		String gcmRegisterIdUrl = ServerUrlHolder.getGCMRegisterIdUrl();
		printUrlIfDebug("::sendGCMRegistrationIdRequest:: " + gcmRegisterIdUrl);

		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(gcmRegisterIdUrl), listener);
		executeBackgroundTask(task, registrationIdJson);
	}

	public static void sendGoogleCoverReceiptToServer(String purchaseJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String googlePurchaseUrl = ServerUrlHolder.getGooglePurchaseUrl();
		printUrlIfDebug("::sendGoogleCoverReceiptToServer:: " + googlePurchaseUrl);

		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(googlePurchaseUrl), listener);
		executeBackgroundTask(task, purchaseJson);
	}

	public static void sendGoogleSubscriptionReceiptToServer(String purchaseJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String googleSubscriptionsUrl = ServerUrlHolder.getGoogleSubscriptionsUrl();
		printUrlIfDebug("::sendGoogleSubscriptionReceiptToServer:: " + googleSubscriptionsUrl);

		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(googleSubscriptionsUrl), listener);
		executeBackgroundTask(task, purchaseJson);
	}

	public static void sendAmazonCoverPurchaseResponseToServer(String purchaseJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String amazonPurchaseUrl = ServerUrlHolder.getAmazonPurchaseUrl();
		printUrlIfDebug("::sendAmazonCoverPurchaseResponseToServer:: " + amazonPurchaseUrl);

		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(amazonPurchaseUrl), listener);
		executeBackgroundTask(task, purchaseJson);
	}

	public static void sendAmazonSubscriptionPurchaseResponseToServer(String purchaseJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String amazonSubscriptionsUrl = ServerUrlHolder.getAmazonSubscriptionsUrl();
		printUrlIfDebug("::sendAmazonSubscriptionPurchaseResponseToServer:: " + amazonSubscriptionsUrl);

		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(amazonSubscriptionsUrl), listener);
		executeBackgroundTask(task, purchaseJson);
	}


	/*
	 * ================================
	 * CONTENT REQUESTS
	 * ================================
	 */

	public static void sendEditionRequestUrlRequest(String editionRequestUrl, RequestListener<Reader> listener)
	{
		// Removes any cached ETag for this URL before sending, so the server is not asked for a
		// conditional response for it.
		ETagCache.removeETag(editionRequestUrl);
		printUrlIfDebug("::sendEditionRequestUrlRequest:: " + editionRequestUrl);

		// Stored so isEditionUrlRequestRunning can see it; starting another edition URL request
		// replaces this reference.
		mEditionUrlRequestTask = new RequestTask<>(createGetRequest(editionRequestUrl), listener);
		executeBackgroundTask(mEditionUrlRequestTask);
	}

	@NonNull
	private static GetRequest createGetRequest(String url)
	{
		return createPreparedRequest(GetRequest.class, url);
	}

	/**
	 * Lets callers skip starting a duplicate fetch for the same edition URL while one is in
	 * progress.
	 */
	public static boolean isEditionUrlRequestRunning(String url)
	{
		return isRequestRunning(mEditionUrlRequestTask, url);
	}

	private static boolean isRequestRunning(RequestTask<String, Reader> request, String url)
	{
		// Checks null first; a running task for "a" queried with "b" gives false, and url must be
		// non-null once a task is running.
		return request != null && request.isRunning() && url.equals(request.getRequestUrl());
	}

	public static void sendEditionJsonRequest(String editionJsonUrl, RequestListener<Reader> listener)
	{
		printUrlIfDebug("::sendEditionJsonRequest:: " + editionJsonUrl);

		// Built without default headers, so it carries only the user agent and no token, preview
		// flag or location; the ETag is not removed here.
		mEditionJsonRequestTask = new RequestTask<>(createGetRequestWithoutDefaultHeaders(editionJsonUrl), listener);
		executeBackgroundTask(mEditionJsonRequestTask);
	}

	@NonNull
	private static GetRequestWithoutDefaultHeaders createGetRequestWithoutDefaultHeaders(String url)
	{
		// Deliberately bypasses createPreparedRequest, which adds the token, preview flag and
		// location.
		return new AbsRequest.Builder(url)
				.addUserAgent(mUserAgent)
				.build(GetRequestWithoutDefaultHeaders.class);
	}

	public static boolean isEditionJsonRequestRunning(String url)
	{
		return isRequestRunning(mEditionJsonRequestTask, url);
	}

	/**
	 * Sends a prepared GET with no body to an arbitrary URL.
	 */
	public static void sendSimpleGetRequest(String url, RequestListener<Reader> listener)
	{
		printUrlIfDebug("::sendSimpleGetRequest:: " + url);
		RequestTask<String, Reader> task = new RequestTask<>(createGetRequest(url), listener);
		executeBackgroundTask(task);
	}

	/**
	 * Same as the GET variant but as a POST with no task parameter.
	 */
	public static void sendSimplePostRequest(String url, RequestListener<Reader> listener)
	{
		printUrlIfDebug("::sendSimplePostRequest:: " + url);
		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(url), listener);
		executeBackgroundTask(task);
	}

	public static void sendVoucherRequest(String voucherCode, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		// The raw voucher code, not JSON, is passed as the task parameter.
		String voucherUrl = ServerUrlHolder.getVoucherUrl();
		printUrlIfDebug("::sendVoucherRequest:: " + voucherUrl);
		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(voucherUrl), listener);
		executeBackgroundTask(task, voucherCode);
	}

	public static void sendSearchRequest(String searchPhraseJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String url = ServerUrlHolder.getSearchUrl();
		printUrlIfDebug("::sendSearchRequest:: " + url);
		ETagCache.removeETag(url); // drop the cached ETag so results are always fetched fresh

		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(url), listener);
		executeBackgroundTask(task, searchPhraseJson);
	}

	public static void sendPingInformationToServerIfAuthTokenAvailable(String pingInformationJson) throws BaseServerUrlException
	{
		// TextUtils.isEmpty treats both null and "" as missing, so pings are skipped until a
		// non-empty token has been set.
		if (!TextUtils.isEmpty(mAuthToken))
		{
			sendPingInformationToServer(pingInformationJson);
		}
	}

	private static void sendPingInformationToServer(String pingInformationJson) throws BaseServerUrlException
	{
		String url = ServerUrlHolder.getPingUrl();
		printUrlIfDebug("::sendPingInformationToServer:: " + url);

		// No listener is given, so the result of the ping is not reported back to any caller.
		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(url));
		executeBackgroundTask(task, pingInformationJson);
	}

	public static void sendPromotionRequest(RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String promotionUrl = ServerUrlHolder.getPromotionUrl();
		printUrlIfDebug("::sendPromotionRequest:: " + promotionUrl);
		RequestTask<String, Reader> task = new RequestTask<>(createGetRequest(promotionUrl), listener);
		executeBackgroundTask(task);
	}

	public static void sendSMSPurchaseRequest(String smsJson, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String url = ServerUrlHolder.getSMSPurchaseUrl();
		printUrlIfDebug("::sendSMSPurchaseRequest:: " + url);
		RequestTask<String, Reader> task = new RequestTask<>(createPostRequest(url), listener);
		executeBackgroundTask(task, smsJson);
	}

	public static void sendCoverRequest(long editionId, RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		// The cover URL is derived from the edition id, so each edition has its own URL and cache
		// entry.
		String url = ServerUrlHolder.getCoverUrl(editionId);
		printUrlIfDebug("::sendCoverRequest:: " + url);
		RequestTask<String, Reader> task = new RequestTask<>(createGetRequest(url), listener);
		executeBackgroundTask(task);
	}


	/*
	 * ================================
	 * LOCATION BASED REQUESTS
	 * ================================
	 */
	public static void sendPlacesRequest(RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		// Location, when enabled by branding, travels with the request through
		// createPreparedRequest.
		String url = ServerUrlHolder.getPlacesUrl();
		printUrlIfDebug("::sendPlacesRequest:: " + url);
		RequestTask<String, Reader> task = new RequestTask<>(createGetRequest(url), listener);
		executeBackgroundTask(task);
	}

	public static void sendCheckPlaceAtLocationRequest(RequestListener<Reader> listener) throws ApiNotInitializedException
	{
		String url = ServerUrlHolder.getPlacesCheckUrl();
		// Clears the cached ETag so the place check always gets a full reply for the current
		// location.
		ETagCache.removeETag(url);
		printUrlIfDebug("::sendCheckPlaceAtLocationRequest:: " + url);
		RequestTask<String, Reader> task = new RequestTask<>(createGetRequest(url), listener);
		executeBackgroundTask(task);
	}

	public static void printUrlIfDebug(String url)
	{
		// Appends only a marker when a token is set, never the token itself, e.g.
		// "::sendProfileRequest:: url :: authToken set".
		DebugLogger.d(url + (TextUtils.isEmpty(mAuthToken) ? "" : " :: authToken set"));
	}

	/**
	 * Read only by createPreparedRequest, so it affects requests built afterwards but never the
	 * edition JSON request.
	 */
	public static void setIsPreviewApp(boolean isPreviewApp)
	{
		mIsPreviewApp = isPreviewApp;
	}
}
