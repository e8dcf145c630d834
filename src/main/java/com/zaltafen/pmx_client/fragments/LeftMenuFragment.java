/*
 * Builds the left navigation menu: a set of filter buttons, one of which carries a check mark
 * matching the stored filter mode, and an expandable category list. refreshAsync loads the current
 * category selection and then the category tree from the database. Each root node becomes one
 * adapter, opened at the first selected category found under it. A click on any category posts a
 * CategoryClickEvent, holding every selected node's category, on the event bus. The open or closed
 * state of the list is kept in PreferencesHelper and mirrored by rotating the caret on the
 * category button. The topics and category controls hide themselves when there is no data, and the
 * check mark then moves to All editions.
 */
package com.zaltafen.pmx_client.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.adapters.CategoryParentChildListAdapter;
import com.zaltafen.pmx_client.database.AsyncDatabaseHelper;
import com.zaltafen.pmx_client.enums.FilterMode;
import com.zaltafen.pmx_client.exceptions.NodeNotFoundException;
import com.zaltafen.pmx_client.fragments.base.BaseFragment;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.listener.ParentChildItemClickHandler;
import com.zaltafen.pmx_client.models.TreeNode;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.models.profile.CategorySelection;
import com.zaltafen.pmx_client.task.BaseTask;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.ottoevents.CategoryClickEvent;
import com.zaltafen.pmx_client.views.IconButton;
import com.zaltafen.pmx_client.views.MultipleParentChildListView;

import java.util.List;

public class LeftMenuFragment extends BaseFragment {
    private static final String LOG_TAG = LeftMenuFragment.class.getSimpleName();

    private static final String TAG_CATEGORY_SELECTION = "tag_category_selection";
    private static final String TAG_ALL_EDITIONS = "tag_all_editions";
    private static final String TAG_DOWNLOADED = "tag_downloaded";
    private static final String TAG_TOPICS = "tag_topics";
    private static final String TAG_BOOKMARKS = "tag_bookmarks";

    /**
     * Delay in milliseconds, passed to Handler.postDelayed, before the category list opens or
     * closes.
     */
    private static final int TOGGLE_CATEGORY_LIST_DELAY = 300;
    private static final int CATEGORY_CARET_ANIMATION_DURATION = 500;

    private View mLayout;
    private MultipleParentChildListView<Category> mCategoryListView;
    /**
     * The button that currently shows the check mark; it stays null until setCheckMark first runs
     * while the fragment is added.
     */
    private IconButton mSelectedButton;
    private IconButton mCategorySelectionButton;
    private IconButton mAllEditionsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before the async topics check and the check mark setup, because
        // both use mLayout and mAllEditionsButton. The category list itself is filled only when
        // refreshAsync runs.
        mLayout = inflater.inflate(R.layout.left_menu_fragment, container, false);
        initCategoryListView();
        initAllEditionsButton();
        initCategorySelectionButton();
        handleTopicsButtonVisibilityAsync();
        initButtonCheckMarkSelection();
        applyBrandingSettings();

        return mLayout;
    }

    private void initCategoryListView() {
        mCategoryListView = (MultipleParentChildListView<Category>) mLayout.findViewById(R.id.left_menu_category_menu_list_view);
        mCategoryListView.setOuterLayout((RelativeLayout) mLayout.findViewById(R.id.left_menu_fragment_layout));
        mCategoryListView.setOuterScrollView((ScrollView) mLayout.findViewById(R.id.left_menu_scrollview));
        addListenerToCategoryListView();
    }

    private void addListenerToCategoryListView() {
        // Persisting the open state lets toggleCategoryListView and initCategorySelectionButton
        // read it later. The caret is rotated to 90 when the list opens and back to 0 when it
        // closes.
        mCategoryListView.setOnOpenedClosedListener(new MultipleParentChildListView.OnOpenedClosedListener() {
            @Override
            public void onOpened() {
                PreferencesHelper.setIsCategoryListViewOpen(true);
                mCategorySelectionButton.rotateLeftIcon(90, CATEGORY_CARET_ANIMATION_DURATION);
            }

            @Override
            public void onClosed() {
                PreferencesHelper.setIsCategoryListViewOpen(false);
                mCategorySelectionButton.rotateLeftIcon(0, CATEGORY_CARET_ANIMATION_DURATION);
            }
        });
    }

    private void initAllEditionsButton() {
        mAllEditionsButton =  (IconButton) mLayout.findViewById(R.id.left_menu_all_editions);
    }

    private void initCategorySelectionButton() {
        mCategorySelectionButton = (IconButton) mLayout.findViewById(R.id.left_menu_category_selection_button);
        // Restores the caret angle from the saved state: 90 when the list was left open, 0 when it
        // was closed.
        mCategorySelectionButton.setLeftIconRotation(PreferencesHelper.isCategoryListViewOpen() ? 90 : 0);
    }

    private void handleTopicsButtonVisibilityAsync() {
        // The database check finishes later, so the topics button keeps its layout visibility
        // until the callback runs.
        AsyncDatabaseHelper.areTopicsInDatabase(new AutomaticInvokerTaskListener<Boolean>() {
            @Override
            public void onTaskFinished(Boolean hasTopics) {
                handleTopicsButtonVisibility(hasTopics);
            }
        });
    }

    private void handleTopicsButtonVisibility(Boolean hasTopics) {
        if (hasTopics) {
            showTopicsButton();
        } else {
            hideTopicsButton();
        }
    }

    private void showTopicsButton() {
        mLayout.findViewById(R.id.left_menu_topics_button).setVisibility(View.VISIBLE);
        // The All editions button's top divider is shown only while the topics button is gone.
        mAllEditionsButton.hideTopDivider();
    }

    private void hideTopicsButton() {
        mLayout.findViewById(R.id.left_menu_topics_button).setVisibility(View.GONE);
        mAllEditionsButton.showTopDivider();
        // Only the check mark moves; the stored filter mode stays TOPICS.
        setCheckMarkFromTopicsToAllEditionsButtonIfNeeded();
    }

    private void setCheckMarkFromTopicsToAllEditionsButtonIfNeeded() {
        FilterMode filterMode = getCurrentFilterMode();
        if (filterMode == FilterMode.TOPICS) {
            setCheckMark(mAllEditionsButton);
        }
    }

    private FilterMode getCurrentFilterMode() {
        FilterMode currentFilterMode;
        // Any exception while reading the stored mode falls back to ALL_EDITIONS.
        try {
            currentFilterMode = PreferencesHelper.getCurrentFilterMode();
        } catch (Exception e) {
            currentFilterMode = FilterMode.ALL_EDITIONS;
        }
        return currentFilterMode;
    }

    public void initButtonCheckMarkSelection() {
        FilterMode currentFilterMode = getCurrentFilterMode();
        // Modes are matched to buttons through their view tags. SEARCH_RESULTS reaches the default
        // branch and leaves the check mark where it was.
        switch (currentFilterMode) {
            case TOPICS:
                setCheckMark(getButtonByTag(TAG_TOPICS));
                break;
            case ALL_EDITIONS:
                setCheckMark(getButtonByTag(TAG_ALL_EDITIONS));
                break;
            case CATEGORY_SELECTION:
                setCheckMark(getButtonByTag(TAG_CATEGORY_SELECTION));
                break;
            case DOWNLOADED:
                setCheckMark(getButtonByTag(TAG_DOWNLOADED));
                break;
            case BOOKMARKS:
                setCheckMark(getButtonByTag(TAG_BOOKMARKS));
                break;
            default: {
                // Other filter modes have no menu button to check.
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no state.
    }

    private IconButton getButtonByTag(String tag) {
        // findViewWithTag returns null when no view has the tag, so a missing button makes All
        // editions the checked button instead.
        IconButton selectedButton = (IconButton) mLayout.findViewWithTag(tag);
        return selectedButton == null ? (IconButton) mLayout.findViewWithTag(TAG_ALL_EDITIONS) : selectedButton;
    }

    public void setCheckMark(IconButton iconButton) {
        // The first mark simply sets the icon; any later mark first clears the old button's icon,
        // then checks the new one. Clicking the checked button again clears it and sets it again,
        // so it stays checked. A null button or a detached fragment changes nothing, because
        // getString needs an attached context.
        if(mSelectedButton == null && iconButton != null && isAdded()) {
            mSelectedButton = iconButton;
            mSelectedButton.setRightIcon(getString(R.string.icon_checkmark));
        } else if (mSelectedButton != null && iconButton != null && isAdded()) {
            mSelectedButton.setRightIcon("");
            mSelectedButton = iconButton;
            mSelectedButton.setRightIcon(getString(R.string.icon_checkmark));
        }
    }

    private void applyBrandingSettings() {
        // The bookmarks button's visibility comes from the "bookmarks_enabled" branding flag.
        mLayout.findViewById(R.id.left_menu_bookmarks_button).setVisibility(
            Branding.getVisibilityForBoolean("bookmarks_enabled")
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so events reach this fragment only while it is
        // resumed.
        tryRegisterEventBus();
    }

    @Override
    public void onPause() {
        super.onPause();
        tryUnregisterEventBus();
    }

    public void handleClickOnIconButton(IconButton iconButton) {
        setCheckMark(iconButton);
        // A click on any other menu button collapses an open category list.
        if (PreferencesHelper.isCategoryListViewOpen()) {
            closeCategoriesListViewWithDelayIfNeeded();
        }
    }

    private void closeCategoriesListViewWithDelayIfNeeded() {
        // An empty list has nothing to close, so the delayed close is skipped and the stored state
        // stays open.
        if (!mCategoryListView.isEmpty()) {
            closeCategoriesListViewWithDelay();
        }
    }

    private void closeCategoriesListViewWithDelay() {
        // The Handler posts on the calling thread's looper and runs the close 300 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeCategoriesListView();
            }
        }, TOGGLE_CATEGORY_LIST_DELAY);
    }

    public void closeCategoriesListView() {
        mCategoryListView.close();
        mCategorySelectionButton.rotateLeftIcon(0, CATEGORY_CARET_ANIMATION_DURATION);
    }

    public void onClickCategorySelectionButton(IconButton iconButton) {
        setCheckMark(iconButton);
        toggleCategoryListView(iconButton);
    }

    public void toggleCategoryListView(IconButton iconButton) {
        // The direction comes from the stored flag, which the open/closed listener keeps in sync.
        if (PreferencesHelper.isCategoryListViewOpen()) {
            closeCategoriesListViewWithDelayIfNeeded();
        } else {
            openCategoriesListViewWithDelayIfNeeded(iconButton);
        }
    }

    public void openCategoriesListViewWithDelayIfNeeded(final IconButton iconButton) {
        if (!mCategoryListView.isEmpty()) {
            openWithDelay(iconButton);
        }
    }

    public void openWithDelay(final IconButton iconButton) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCategoryListView.open();
                // The caret of the clicked button is rotated, not necessarily the one held in
                // mCategorySelectionButton.
                iconButton.rotateLeftIcon(90, CATEGORY_CARET_ANIMATION_DURATION);
            }
        }, TOGGLE_CATEGORY_LIST_DELAY);
    }


    // ---------------------------------------------------
    //  Reloads categories and topics
    // ---------------------------------------------------


    public void refreshAsync() {
        // The two loads run independently, so either callback may finish first.
        initCategoryListViewAdaptersOfCurrentCategorySelectionAsync();
        handleTopicsButtonVisibilityAsync();
    }


    // ---------------------------------------------------
    //  Init mCategoryListView / Category Selection
    // ---------------------------------------------------


    private void initCategoryListViewAdaptersOfCurrentCategorySelectionAsync() {
        // The selection is loaded before the tree, so it is available when the adapters are built.
        AsyncDatabaseHelper.getCurrentCategorySelection(new AutomaticInvokerTaskListener<CategorySelection>() {
            @Override
            public void onTaskFinished(final CategorySelection categorySelection) {
                initCategoryListViewAdaptersAsync(categorySelection);
            }
        });
    }

    private void initCategoryListViewAdaptersAsync(final CategorySelection categorySelection) {
        AsyncDatabaseHelper.getCategoriesAsTreeNodes(new BaseTask.TaskListener<List<TreeNode<Category>>>() {
            @Override
            public void onTaskFinished(List<TreeNode<Category>> rootNodes) {
                // Visibility is decided only after the adapters are added, since it depends on
                // whether the list ended up empty.
                initCategoryListViewAdapters(categorySelection, rootNodes);
                handleCategorySelectionVisibility();
            }

            @Override
            public void onTaskFailed(Exception exception) {
                // If the tree fails to load, the category controls are hidden and a
                // CATEGORY_SELECTION check mark moves to All editions.
                hideCategorySelection();
            }
        });
    }

    private void initCategoryListViewAdapters(CategorySelection categorySelection, List<TreeNode<Category>> rootNodes) {
        // Clearing first keeps repeated refreshes from stacking duplicate adapters.
        mCategoryListView.clear();
        addAdaptersForRootNodes(categorySelection, rootNodes);
        // If the stored state is closed, the list collapses once its layout has been measured.
        closeCategoryListViewAfterLayoutPreparedIfNeeded();
    }

    private void addAdaptersForRootNodes(CategorySelection categorySelection, List<TreeNode<Category>> rootNodes) {
        for (TreeNode<Category> rootNode : rootNodes) {
            addAdapterForRootNode(categorySelection, rootNode);
        }
    }

    private void addAdapterForRootNode(CategorySelection categorySelection, TreeNode<Category> rootNode) {
        // Each root node gets its own adapter, starting at the selected node under that root, or
        // at the root itself.
        TreeNode<Category> selectedNode = getSelectedNode(categorySelection, rootNode);

        mCategoryListView.addAdapter(new CategoryParentChildListAdapter(mContext, R.id.category_menu_item_container_layout, selectedNode), new ParentChildItemClickHandler.OnItemClickListener<Category>() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, TreeNode<Category> clickedNode) {
                // The clicked node is ignored; the event is rebuilt from the selected nodes of all
                // adapters.
                invokeOnCategoryClick();
            }
        });
    }

    private TreeNode<Category> getSelectedNode(CategorySelection categorySelection, TreeNode<Category> rootNode) {
        // The root node is kept on any exception, including a null selection or no match.
        TreeNode<Category> selectedNode = rootNode;
        try {
            selectedNode = getSelectedNodeFromDatabase(categorySelection, rootNode);
        } catch (Exception e) {
        }
        return selectedNode;
    }

    private TreeNode<Category> getSelectedNodeFromDatabase(CategorySelection categorySelection, TreeNode<Category> rootNode) throws Exception {
        // The first category, in selection order, whose id exists under this root wins. For
        // example, with a selection of ids 5 and 9 and a root that contains only 9, node 9 is
        // returned. An empty list or no match throws NodeNotFoundException.
        List<Category> categories = categorySelection.mCategories;
        for (Category category : categories) {
            try {
                return rootNode.getNodeById(category.mId);
            } catch (NodeNotFoundException e) {
            }
        }
        throw new NodeNotFoundException();
    }

    private void invokeOnCategoryClick() {
        invokeOnCategoryClick(CategorySelection.create(mCategoryListView.getDataObjectsOfSelectedNodes()));
    }

    private void invokeOnCategoryClick(CategorySelection categorySelection) {
        // The category list does not apply the selection itself; subscribers on the bus receive
        // it.
        EventBusProvider.getInstance().post(new CategoryClickEvent(categorySelection));
    }

    private void closeCategoryListViewAfterLayoutPreparedIfNeeded() {
        if (!PreferencesHelper.isCategoryListViewOpen()) {
            mCategoryListView.closeAfterLayoutPrepared();
        }
    }

    private void handleCategorySelectionVisibility() {
        if (mCategoryListView.isEmpty()) {
            hideCategorySelection();
        } else {
            showCategorySelection();
        }
    }

    private void hideCategorySelection() {
        mCategorySelectionButton.setVisibility(View.GONE);
        mCategoryListView.setVisibility(View.GONE);
        // Hiding the category controls moves a CATEGORY_SELECTION check mark to All editions; the
        // stored mode stays unchanged.
        setCheckMarkFromCategoriesToAllEditionsButtonIfNeeded();
    }

    private void setCheckMarkFromCategoriesToAllEditionsButtonIfNeeded() {
        FilterMode filterMode = getCurrentFilterMode();
        if (filterMode == FilterMode.CATEGORY_SELECTION) {
            setCheckMark(mAllEditionsButton);
        }
    }

    private void showCategorySelection() {
        mCategorySelectionButton.setVisibility(View.VISIBLE);
        mCategoryListView.setVisibility(View.VISIBLE);
    }
}
