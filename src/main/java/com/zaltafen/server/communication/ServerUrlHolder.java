/*
 * Keeps the server URLs in static fields that every caller shares, with no synchronization.
 * setBaseServerUrl supplies the base from which the account, ping and SMS URLs are built by
 * appending a suffix. setApiUrls supplies the ApiUrls object whose fields the other getters
 * return. Each getter checks that the value it needs is non-empty and throws a checked exception
 * otherwise, so callers must set the URLs before reading them and must handle the failure.
 */
package com.zaltafen.server.communication;

import android.text.TextUtils;

import com.zaltafen.server.communication.exceptions.ApiNotInitializedException;
import com.zaltafen.server.communication.exceptions.BaseServerUrlException;
import com.zaltafen.server.communication.tools.ApiUrls;

/**
 * Holds the URLs of the PMX server: the base URL (profile, account, ping, SMS) and the API URLs the
 * profile names.
 */
public class ServerUrlHolder {

	/**
	 * Null until setBaseServerUrl runs; the setter stores any value unchecked, so an empty base is
	 * only refused when it is read.
	 */
	private static String mBaseServerUrl;
	/**
	 * Starts as an object rather than null, so the getters can read its fields before setApiUrls
	 * is called; setApiUrls refuses null to keep this true.
	 */
	private static ApiUrls mApiUrls = new ApiUrls();

	public static void setBaseServerUrl(String baseServerUrl) {
		mBaseServerUrl = baseServerUrl;
	}

	public static String getBaseServerUrl() throws BaseServerUrlException {
		if (TextUtils.isEmpty(mBaseServerUrl)) {
			throw new BaseServerUrlException();
		}
		return mBaseServerUrl;
	}

	public static String getAccountUrl() throws BaseServerUrlException {
		// The suffix is appended with no separator, so the base must end in a slash: a base of x/
		// gives x/account.
		return getBaseServerUrl() + "account";
	}

	public static String getPingUrl() throws BaseServerUrlException {
		return getBaseServerUrl() + "ping";
	}

	public static void setApiUrls(ApiUrls apiUrls) throws ApiNotInitializedException {
		if (apiUrls == null) {
			throw new ApiNotInitializedException("ApiUrls");
		}
		mApiUrls = apiUrls;
	}

	/**
	 * Only the emptiness check happens here; urlName just goes into the message, giving for
	 * example "LoginUrl is not known yet".
	 */
	private static String getKnownUrl(String url, String urlName) throws ApiNotInitializedException {
		if (TextUtils.isEmpty(url)) {
			throw new ApiNotInitializedException(urlName);
		}
		return url;
	}

	public static String getRegistrationUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mRegisterUrl, "RegistrationUrl");
	}

	public static String getLoginUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mLoginUrl, "LoginUrl");
	}

	public static String getLogoutUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mLogoutUrl, "LogoutUrl");
	}

	public static String getGoogleRestoreUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mGoogleRestoreUrl, "GoogleRestoreUrl");
	}

	public static String getAmazonRestoreUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mAmazonRestoreUrl, "AmazonRestoreUrl");
	}

	public static String getGCMRegisterIdUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mGCMRegisterIdUrl, "GCMRegisterIdUrl");
	}

	public static String getGooglePurchaseUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mGooglePurchasesUrl, "GooglePurchaseUrl");
	}

	public static String getGoogleSubscriptionsUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mGoogleSubscriptionsUrl, "GoogleSubscriptionsUrl");
	}

	public static String getAmazonPurchaseUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mAmazonPurchasesUrl, "AmazonPurchaseUrl");
	}

	public static String getAmazonSubscriptionsUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mAmazonSubscriptionsUrl, "AmazonSubscriptionsUrl");
	}

	public static String getVoucherUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mVouchersUrl, "VoucherUrl");
	}

	public static String getSearchUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mSearchUrl, "SearchUrl");
	}

	public static String getPromotionUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mPromotionUrl, "PromotionUrl");
	}

	public static String getSMSPurchaseUrl() throws ApiNotInitializedException {
		// Reads the base URL through getKnownUrl, so an unset base throws
		// ApiNotInitializedException naming SMSPurchaseUrl here, not BaseServerUrlException.
		return getKnownUrl(mBaseServerUrl, "SMSPurchaseUrl") + "sms";
	}

	public static String getCoverUrl(long editionId) throws ApiNotInitializedException {
		// The edition id is joined with a slash, so a covers URL c and edition 42 give c/42.
		return getKnownUrl(mApiUrls.mCoversUrl, "CoversUrl") + "/" + editionId;
	}

	public static String getPlacesUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mPlacesUrl, "PlacesUrl");
	}

	public static String getPlacesCheckUrl() throws ApiNotInitializedException {
		return getKnownUrl(mApiUrls.mPlacesCheckUrl, "PlacesCheckUrl");
	}
}
