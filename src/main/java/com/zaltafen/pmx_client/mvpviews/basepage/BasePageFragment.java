/*
 * Base fragment of one reader page: it inflates a layout with placeholder thumbnails, a download
 * button, a progress view and a no-internet hint, and its BasePageView methods show, hide or fade
 * these. The download button does not talk to the presenter; it posts DownloadCurrentPageEvent on
 * the event bus. Hotzone containers are created on demand over the page, sized by the page
 * dimension and tagged with the ids of the page or pages they cover. mContext comes from onAttach
 * and mLayout from onCreateView, and most methods use them and the found views without null
 * checks.
 */
package com.zaltafen.pmx_client.mvpviews.basepage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.utils.Dimension;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.Toaster;
import com.zaltafen.pmx_client.utils.io.BitmapLoader;
import com.zaltafen.pmx_client.utils.ottoevents.DownloadCurrentPageEvent;

public abstract class BasePageFragment extends MvpFragment<BasePageView, BasePagePresenter<BasePageView>> implements BasePageView {

    /**
     * Set in onAttach; used to build hotzone containers and to check the storage permission.
     */
    protected Context mContext;
    protected ViewGroup mLayout;

    private View mPlaceholderLayout;
    /**
     * Index 0 is the left placeholder and index 1 the right.
     */
    private ImageView[] mPlaceholderImageViews;
    private View mDownloadProgressView;
    private View mDownloadPageButtonLayout;
    private TextView mDownloadPageButtonText;
    private TextView mNoInternetHint;
    private FrameLayout mHotzonesContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the system attaches it.
        mLayout = (ViewGroup) inflater.inflate(R.layout.base_page_fragment, container, false);
        initViews();
        return mLayout;
    }

    /**
     * Subclasses that override this must still run it, since the show and hide methods use these
     * fields unchecked.
     */
    protected void initViews() {
        mPlaceholderLayout = mLayout.findViewById(R.id.base_page_placeholder_layout);
        mPlaceholderImageViews = new ImageView[]{(ImageView) mLayout.findViewById(R.id.base_page_placeholder_left),
                (ImageView) mLayout.findViewById(R.id.base_page_placeholder_right)};
        mDownloadProgressView = mLayout.findViewById(R.id.base_page_download_progress);
        mDownloadPageButtonLayout = mLayout.findViewById(R.id.base_page_download_button_layout);
        mDownloadPageButtonText = (TextView) mLayout.findViewById(R.id.base_page_download_button_text);
        mNoInternetHint = (TextView) mLayout.findViewById(R.id.base_page_no_internet_hint);
        mDownloadPageButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any subscriber on the bus handles the download; the fragment does not wait for a
                // result.
                EventBusProvider.getInstance().post(new DownloadCurrentPageEvent());
            }
        });
    }

    @Override
    public void setPlaceHolderImage(String... thumbnailPaths) {
        // Takes at most two paths, one per placeholder view in left-right order; a view with no
        // path keeps its layout visibility.
        for (int i = 0; i < thumbnailPaths.length; i++) {
            mPlaceholderImageViews[i].setVisibility(View.VISIBLE);
            BitmapLoader.loadBitmap(thumbnailPaths[i], mPlaceholderImageViews[i], null);
        }
    }

    public void hidePlaceholderViews() {
        // Hides both placeholder images at once with their parent layout.
        mPlaceholderLayout.setVisibility(View.GONE);
    }

    @Override
    public void showNoInternetHint() {
        mNoInternetHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoInternetHint() {
        mNoInternetHint.setVisibility(View.GONE);
    }

    @Override
    public void showDownloadProgressView() {
        mDownloadProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDownloadProgressView() {
        mDownloadProgressView.setVisibility(View.GONE);
    }

    @Override
    public void showDownloadPageButtonLayout() {
        mDownloadPageButtonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDownloadPageButtonLayout() {
        mDownloadPageButtonLayout.setVisibility(View.GONE);
    }

    @Override
    public void animateProgressViewIn() {
        // Alpha is reset before showing so the fade always starts from transparent, even if the
        // view was already visible.
        mDownloadProgressView.setAlpha(0f);
        mDownloadProgressView.setVisibility(View.VISIBLE);
        mDownloadProgressView.animate().alpha(1f).setDuration(200);
    }

    @Override
    public void animateDownloadPageButtonLayoutOut() {
        // withEndAction runs on the main thread once the 200 ms fade completes, and only then sets
        // GONE.
        mDownloadPageButtonLayout.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                hideDownloadPageButtonLayout();
            }
        });
    }

    @Override
    public void setHintTextColor(int color) {
        // One color serves both the hint and the button text.
        mNoInternetHint.setTextColor(color);
        mDownloadPageButtonText.setTextColor(color);
    }

    @Override
    public void handleRemoveAllVideoViews() {
        // Null until the first container is added; only the newest container is emptied, and it
        // stays attached.
        if (mHotzonesContainer != null) {
            mHotzonesContainer.removeAllViews();
        }
    }

    @Override
    public void addSinglePageHotzonesContainer(long pageId, Dimension pageDimension) {
        addHotzonesContainer(pageDimension, pageId);
    }

    @Override
    public void addDoublePageHotzonesContainer(long leftPageId, long rightPageId, Dimension pageDimension) {
        addHotzonesContainer(pageDimension, leftPageId, rightPageId);
    }

    private void addHotzonesContainer(Dimension pageDimension, long... pageIds) {
        // Each call creates and adds a new container; an earlier one stays in the layout but the
        // field no longer refers to it.
        mHotzonesContainer = new FrameLayout(mContext);
        // The tag is the long[] of page ids: one id for a single page, two (left, right) for a
        // double page.
        mHotzonesContainer.setTag(pageIds);
        // LayoutParams take pixels, so the page dimension is used as pixel width and height.
        mLayout.addView(mHotzonesContainer, new ViewGroup.LayoutParams(pageDimension.mWidth, pageDimension.mHeight));
    }

    @Override
    public boolean isHotzonesContainerAdded() {
        // True only for the newest container, and only while mLayout is its direct parent.
        return mHotzonesContainer != null && mHotzonesContainer.getParent() == mLayout;
    }

    @Override
    public boolean isVisibleToUser() {
        return getUserVisibleHint();
    }

    @Override
    public boolean isWriteExternalStoragePermissionGranted() {
        // The runtime permission check; below API 23 the manifest grant decides the result.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void toastLong(int resId) {
        Toaster.toastLong(resId);
    }
}
