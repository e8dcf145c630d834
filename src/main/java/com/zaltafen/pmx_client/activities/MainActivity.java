/*
 * Runs the startup data loads and the category pick on the launcher screen. onCreate requests the
 * profile. Once the profile response is persisted in the background, the left menu is refreshed,
 * and the places are then requested and persisted. A click on a menu button stores a FilterMode
 * taken from the button's tag, then hands the button to LeftMenuFragment. A CategoryClickEvent
 * from the bus stores the selection, makes it current, and fetches and persists its covers.
 * Request failures are only logged.
 */
package com.zaltafen.pmx_client.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.enums.FilterMode;
import com.zaltafen.pmx_client.fragments.LeftMenuFragment;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.models.profile.CategorySelection;
import com.zaltafen.pmx_client.models.profile.CoversContainer;
import com.zaltafen.pmx_client.models.profile.Place;
import com.zaltafen.pmx_client.models.profile.Profile;
import com.zaltafen.pmx_client.task.persistence.PersistCoversResponseTask;
import com.zaltafen.pmx_client.task.persistence.PersistPlacesResponseTask;
import com.zaltafen.pmx_client.task.persistence.PersistProfileResponseTask;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.ServerHelper;
import com.zaltafen.pmx_client.utils.Utils;
import com.zaltafen.pmx_client.utils.ottoevents.CategoryClickEvent;
import com.zaltafen.pmx_client.views.IconButton;
import com.zaltafen.server.communication.exceptions.ApiNotInitializedException;
import com.zaltafen.server.communication.tools.RequestListener;

import java.io.Reader;
import java.util.List;
import java.util.Locale;

/**
 * Launcher screen: the left menu. Loads the profile (then the places) and the covers of a picked category.
 */
public class MainActivity extends AppCompatActivity {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Button tags have the form tag_<mode>, and this prefix is stripped before the mode name is
     * parsed.
     */
    private static final String TAG_PREFIX = "tag_";

    private LeftMenuFragment mLeftMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mLeftMenu = (LeftMenuFragment) getSupportFragmentManager().findFragmentById(R.id.main_activity_left_menu);
        // Runs on every creation, including a recreation after a configuration change, so the
        // profile is requested again each time.
        loadProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so category clicks posted while the activity is paused
        // are not handled here.
        EventBusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusProvider.getInstance().unregister(this);
    }

    // called through android:onClick of the left menu's buttons
    public void onClickIconButton(View view) {
        setFilterModeFromTag(view);
        // The filter mode preference is written before the menu sees the click.
        mLeftMenu.handleClickOnIconButton((IconButton) view);
    }

    public void onClickCategorySelectionButton(View view) {
        setFilterModeFromTag(view);
        mLeftMenu.onClickCategorySelectionButton((IconButton) view);
    }

    private void setFilterModeFromTag(View view) {
        // Example: the tag "tag_abc" becomes valueOf("ABC"). A null tag, a tag shorter than the
        // prefix, or a name that matches no constant throws. Locale.US keeps the upper-casing the
        // same on every device; under a Turkish locale, for instance, "i" would become a dotted
        // capital.
        String tag = (String) view.getTag();
        PreferencesHelper.setCurrentFilterMode(
                FilterMode.valueOf(tag.substring(TAG_PREFIX.length()).toUpperCase(Locale.US)));
    }

    private void loadProfile() {
        ServerHelper.sendProfileRequest(new RequestListener<Reader>() {
            @Override
            public void onResponse(Reader response, int responseCode) {
                persistProfile(response);
            }

            @Override
            public void onResponseFailed(Exception exception) {
                Log.e(LOG_TAG, ":: loadProfile ::", exception);
            }
        });
    }

    private void persistProfile(Reader response) {
        Utils.executeBackgroundTask(new PersistProfileResponseTask(new AutomaticInvokerTaskListener<Profile>() {
            @Override
            public void onTaskFinished(Profile profile) {
                // Runs only after the profile is stored, so the refresh reads the new data. The
                // places are requested only after the profile was persisted.
                mLeftMenu.refreshAsync();
                tryLoadPlaces();
            }
        }), response);
    }

    /**
     * sendPlacesRequest can throw ApiNotInitializedException. It is logged and the places load is
     * skipped.
     */
    private void tryLoadPlaces() {
        try {
            loadPlaces();
        } catch (ApiNotInitializedException e) {
            Log.e(LOG_TAG, ":: tryLoadPlaces ::", e);
        }
    }

    private void loadPlaces() throws ApiNotInitializedException {
        ServerHelper.sendPlacesRequest(new RequestListener<Reader>() {
            @Override
            public void onResponse(Reader response, int responseCode) {
                persistPlaces(response);
            }

            @Override
            public void onResponseFailed(Exception exception) {
                Log.e(LOG_TAG, ":: loadPlaces ::", exception);
            }
        });
    }

    private void persistPlaces(Reader response) {
        Utils.executeBackgroundTask(new PersistPlacesResponseTask(new AutomaticInvokerTaskListener<List<Place>>() {
            @Override
            public void onTaskFinished(List<Place> places) {
                Log.d(LOG_TAG, ":: persistPlaces :: stored " + places.size() + " places");
            }
        }), response);
    }

    @Subscribe
    public void onCategoryClick(CategoryClickEvent event) {
        CategorySelection categorySelection = event.mCategorySelection;
        // The selection is stored and its id made current before the covers request. Readers of
        // the current selection, such as AsyncDatabaseHelper.getCurrentCategorySelection,
        // therefore find it in the database.
        DatabaseHelper.createOrUpdateCategorySelection(categorySelection);
        PreferencesHelper.setCurrentCategorySelectionId(categorySelection.getId());
        loadCovers(categorySelection);
    }

    private void loadCovers(final CategorySelection categorySelection) {
        // mCoversUrl is requested as is. The final selection is captured so the response can be
        // tied to it.
        ServerHelper.sendSimpleGetRequest(categorySelection.mCoversUrl, new RequestListener<Reader>() {
            @Override
            public void onResponse(Reader response, int responseCode) {
                persistCovers(categorySelection, response);
            }

            @Override
            public void onResponseFailed(Exception exception) {
                Log.e(LOG_TAG, ":: loadCovers ::", exception);
            }
        });
    }

    private void persistCovers(CategorySelection categorySelection, Reader response) {
        // The selection travels with the response so the covers task can store the covers against
        // it.
        Utils.executeBackgroundTask(new PersistCoversResponseTask(categorySelection,
                new AutomaticInvokerTaskListener<CoversContainer>() {
                    @Override
                    public void onTaskFinished(CoversContainer coversContainer) {
                        Log.d(LOG_TAG, ":: persistCovers :: stored " + coversContainer.getCovers().size() + " covers");
                    }
                }), response);
    }
}
