/*
 * Parses a profile JSON and applies it in two stages. First the API links and feature flags go to
 * preferences, the server URL holder and the download manager; then the profile's nested data is
 * written to the database. Links start from the ApiUrls already stored, and only those present in
 * the profile are overwritten, so a missing link keeps its earlier value and is just logged. Most
 * database steps catch their own errors. Anything that escapes is caught and logged by
 * tryPersistProfile, which then skips the remaining steps, including the final profile save. A
 * category selection is created only when none has been chosen yet.
 */
package com.zaltafen.pmx_client.task.persistence;

import com.zaltafen.pmx_client.callables.persistence.PersistCategoriesCallable;
import com.zaltafen.pmx_client.callables.persistence.PersistExternalLinksCallable;
import com.zaltafen.pmx_client.callables.persistence.PersistSpecialInterestsCallable;
import com.zaltafen.pmx_client.callables.persistence.PersistSubscriptionTypesCallable;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.exceptions.json.DataNotInJsonException;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.models.profile.CategorySelection;
import com.zaltafen.pmx_client.models.profile.Profile;
import com.zaltafen.pmx_client.models.profile.TopicSettings;
import com.zaltafen.pmx_client.task.BaseTask;
import com.zaltafen.pmx_client.utils.GsonHelper;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.download.DownloadManager;
import com.zaltafen.server.communication.ServerUrlHolder;
import com.zaltafen.server.communication.exceptions.ApiNotInitializedException;
import com.zaltafen.server.communication.tools.ApiUrls;

import java.io.Reader;
import java.util.List;

public class PersistProfileResponseTask extends BasePersistJsonResponseTask<Profile> {

    public PersistProfileResponseTask(final BaseTask.TaskListener<Profile> taskListener) {
        super(taskListener);
    }

    @Override
    protected Profile parseJson(final Reader reader) throws Exception {
        return GsonHelper.parseProfileFromReader(reader);
    }

    @Override
    protected void persistJson(final Profile profile) {
        // Links and flags are stored before any database work, so they are in place even if
        // persisting fails.
        storeLinksInPreferences(profile);
        tryPersistProfile(profile);
    }

    private void storeLinksInPreferences(final Profile profile) {
        // Starting from the stored ApiUrls means links absent from this profile keep their
        // previous values.
        final ApiUrls apiUrls = PreferencesHelper.getApiUrls();

        // The links must be filled in first: setSharedPreferences saves this same object and
        // setApiUrls hands it to ServerUrlHolder.
        setProfileUrls(profile, apiUrls);
        setSharedPreferences(profile, apiUrls);
        setApiUrls(apiUrls);
    }

    /**
     * Each setter runs independently; a missing link is logged and the remaining setters still
     * run.
     */
    private void setProfileUrls(final Profile profile, final ApiUrls apiUrls) {
        trySetProfileIconUrl(profile, apiUrls);
        trySetVouchersUrl(profile, apiUrls);
        trySetGCMRegisterIdUrl(profile, apiUrls);
        trySetSearchUrl(profile, apiUrls);
        trySetPromotionUrl(profile, apiUrls);
        trySetCoversUrl(profile, apiUrls);
        trySetPlacesUrl(profile, apiUrls);
        trySetPlacesCheckUrl(profile, apiUrls);
    }

    /**
     * Each trySet method below follows this pattern: assign on success; on LinkNotInJsonException
     * leave the field untouched and log the message.
     */
    private void trySetProfileIconUrl(final Profile profile, final ApiUrls apiUrls) {
        try {
            apiUrls.mProfileIconUrl = profile.getIconUrl();
        } catch (LinkNotInJsonException e) {
            logException(":: trySetProfileIconUrl :: " + e.getMessage());
        }
    }

    private void trySetVouchersUrl(final Profile profile, final ApiUrls apiUrls) {
        try {
            apiUrls.mVouchersUrl = profile.getVouchersUrl();
        } catch (LinkNotInJsonException e) {
            logException(":: trySetVouchersUrl :: " + e.getMessage());
        }
    }

    private void trySetGCMRegisterIdUrl(final Profile profile, final ApiUrls apiUrls) {
        try {
            apiUrls.mGCMRegisterIdUrl = profile.getGCMRegisterIdUrl();
        } catch (LinkNotInJsonException e) {
            logException(":: trySetGCMRegisterIdUrl :: " + e.getMessage());
        }
    }

    private void trySetSearchUrl(final Profile profile, final ApiUrls apiUrls) {
        try {
            apiUrls.mSearchUrl = profile.getSearchUrl();
        } catch (LinkNotInJsonException e) {
            logException(":: trySetSearchUrl :: " + e.getMessage());
        }
    }

    private void trySetPromotionUrl(final Profile profile, final ApiUrls apiUrls) {
        try {
            apiUrls.mPromotionUrl = profile.getPromotionUrl();
        } catch (LinkNotInJsonException e) {
            logException(":: trySetPromotionUrl :: " + e.getMessage());
        }
    }

    private void trySetCoversUrl(Profile profile, ApiUrls apiUrls) {
        try {
            apiUrls.mCoversUrl = profile.getCoversUrl();
        } catch (LinkNotInJsonException e) {
            logException(":: trySetCoversUrl :: " + e.getMessage());
        }
    }

    private void trySetPlacesUrl(final Profile profile, final ApiUrls apiUrls) {
        try {
            apiUrls.mPlacesUrl = profile.getPlacesUrl();
        } catch (LinkNotInJsonException e) {
            logException(":: trySetPlacesUrl :: " + e.getMessage());
        }
    }

    private void trySetPlacesCheckUrl(final Profile profile, final ApiUrls apiUrls) {
        try {
            apiUrls.mPlacesCheckUrl = profile.getPlacesCheckUrl();
        } catch (LinkNotInJsonException e) {
            logException(":: trySetPlacesCheckUrl :: " + e.getMessage());
        }
    }

    /**
     * Besides preferences, the DownloadManager singleton also receives the CDN URL and the PDF
     * flag.
     */
    private void setSharedPreferences(final Profile profile, final ApiUrls apiUrls) {
        PreferencesHelper.setApiUrls(apiUrls);
        PreferencesHelper.setCdnUrl(profile.mCdnUrl);
        PreferencesHelper.setOnlineSearchEnabled(profile.mIsOnlineSearchEnabled);
        PreferencesHelper.setIsPdfEnabled(profile.mIsPdfEnabled);
        PreferencesHelper.setIsTTSTextWidgetEnabled(profile.mIsTTSTextWidgetEnabled);
        PreferencesHelper.setIsPdfShareViaEmailEnabled(profile.mIsPdfShareViaEmailEnabled);
        PreferencesHelper.setUseCategorizedSubscriptions(profile.mUseCategorizedSubscriptions);
        PreferencesHelper.setWidgetIconShowMode(profile.mWidgetIconShowMode);
        PreferencesHelper.setUseUncutCovers(profile.mUseUncutCovers);

        DownloadManager.getInstance().setCdnUrl(profile.mCdnUrl);
        DownloadManager.getInstance().setShouldDownloadPdf(profile.mIsPdfEnabled);
    }

    /**
     * A failure here is only logged; by this point preferences already hold the new links.
     */
    private void setApiUrls(final ApiUrls apiUrls) {
        try {
            ServerUrlHolder.setApiUrls(apiUrls);
        } catch (ApiNotInitializedException exception) {
            logException(exception.getMessage());
        }
    }

    /**
     * Catches anything persistProfile lets through, so a failing step stops the rest of the
     * database writes but never reaches the task caller.
     */
    private void tryPersistProfile(final Profile profile) {
        try {
            persistProfile(profile);
        } catch (Exception e) {
            logException(":: tryPersistProfile ::", e);
        }
    }

    /**
     * createOrUpdateProfile runs last and is reached only if no earlier step throws out of this
     * method.
     */
    private void persistProfile(final Profile profile) throws Exception {
        tryPersistCategories(profile);
        tryPersistSubscriptionTypes(profile);
        tryPersistSpecialInterests(profile);
        tryPersistExternalLinks(profile);
        tryPersistTopicSettings(profile);

        DatabaseHelper.createOrUpdateProfile(profile);
    }

    /**
     * getCategoriesFromJson and the selection handling run outside any local try. An exception
     * from them goes up to tryPersistProfile and skips every later step.
     */
    private void tryPersistCategories(final Profile profile) {
        final List<Category> categories = profile.getCategoriesFromJson();
        tryPersistCategories(categories);
        handlePersistCurrentCategorySelection(profile);
    }

    private void tryPersistCategories(final List<Category> categories) {
        try {
            new PersistCategoriesCallable(categories).call();
        } catch (Exception e) {
            logException(":: tryPersistCategories ::", e);
        }
    }

    private void handlePersistCurrentCategorySelection(final Profile profile) {
        final String coversUrl = getCoversUrl(profile);
        // A stored id of 0 means no selection exists yet. The first profile load creates one from
        // the covers link and saves its id after the database save. Later loads leave the chosen
        // selection untouched even if the covers link changes.
        if (PreferencesHelper.getCurrentCategorySelectionId() == 0) {
            final CategorySelection categorySelection = CategorySelection.create(coversUrl);
            DatabaseHelper.createOrUpdateCategorySelection(categorySelection);
            PreferencesHelper.setCurrentCategorySelectionId(categorySelection.getId());
        }
    }

    private String getCoversUrl(final Profile profile) {
        // If the profile has no covers link, this initial value is returned and a selection is
        // still created with it.
        String coversUrl = "";
        try {
            coversUrl = profile.getCoversUrl();
        } catch (LinkNotInJsonException e) {
            logException(":: getCoversUrl ::", e);
        }
        return coversUrl;
    }

    /**
     * This and the next two steps log only the exception message, and a failure in one does not
     * block the others.
     */
    private void tryPersistSubscriptionTypes(final Profile profile) {
        try {
            new PersistSubscriptionTypesCallable(profile.getSubscriptionTypesFromJson()).call();
        } catch (Exception e) {
            logException(":: tryPersistSubscriptionTypes :: " + e.getMessage());
        }
    }

    private void tryPersistSpecialInterests(final Profile profile) {
        try {
            new PersistSpecialInterestsCallable(profile.getSpecialInterestsFromJson()).call();
        } catch (Exception e) {
            logException(":: tryPersistSpecialInterests :: " + e.getMessage());
        }
    }

    private void tryPersistExternalLinks(final Profile profile) {
        try {
            new PersistExternalLinksCallable(profile.getExternalLinksFromJson()).call();
        } catch (Exception e) {
            logException(":: tryPersistExternalLinks :: " + e.getMessage());
        }
    }

    /**
     * Only DataNotInJsonException is handled here; other exceptions from the database calls reach
     * tryPersistProfile and skip the profile save.
     */
    private void tryPersistTopicSettings(final Profile profile) {
        try {
            persistTopicSettings(profile);
        } catch (DataNotInJsonException e) {
            logException(":: tryPersistTopicSettings :: " + e.getMessage());
        }
    }

    private void persistTopicSettings(final Profile profile) throws DataNotInJsonException {
        final TopicSettings topicSettings = profile.getTopicSettings();
        // The per-page setting is saved before the topic settings object itself.
        DatabaseHelper.createOrUpdateTopicsPerPageSetting(topicSettings.getTopicsPerPageSetting());
        DatabaseHelper.createOrUpdateTopicSettings(topicSettings);
    }

}
