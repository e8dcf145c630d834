/*
 * Holds endpoint address strings in public mutable fields and has no logic of its own; every field
 * starts null until a caller assigns it.
 */
package com.zaltafen.server.communication.tools;

public class ApiUrls {

	public String mCoversUrl;
	public String mConditionsUrl;
	public String mTermsUrl;
	public String mPlacesUrl;
	public String mPlacesCheckUrl;
	public String mLoginUrl;
	public String mLogoutUrl;
	public String mRegisterUrl;
	public String mGCMRegisterIdUrl;
	public String mProfileIconUrl;

	/**
	 * Restore, purchase and subscription addresses are kept separately for the Google and Amazon
	 * stores.
	 */
	public String mGoogleRestoreUrl;
	public String mGooglePurchasesUrl;
	public String mGoogleSubscriptionsUrl;
	public String mAmazonRestoreUrl;
	public String mAmazonPurchasesUrl;
	public String mAmazonSubscriptionsUrl;

	public String mPromotionUrl;
	public String mVouchersUrl;

	public String mSearchUrl;
}
