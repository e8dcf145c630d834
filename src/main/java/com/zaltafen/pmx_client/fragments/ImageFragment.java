/*
 * Shows a single image, whose path is read from the fragment arguments, in a zoomable PhotoView.
 * If no path is given, it shows an error toast and finishes the host activity.
 */
package com.zaltafen.pmx_client.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.fragments.base.BaseFragment;
import com.zaltafen.pmx_client.utils.io.BitmapLoader;

import uk.co.senab.photoview.PhotoView;

public class ImageFragment extends BaseFragment {
    public static final String BUNDLE_KEY_IMAGE_PATH = "image_path";

    private String mImagePath;

    /**
     * The args must carry the path under BUNDLE_KEY_IMAGE_PATH. Retaining the instance keeps the
     * same fragment object across configuration changes.
     */
    public static ImageFragment instantiate(Context context, String fname, Bundle args) {
        // This calls the inherited Fragment.instantiate by class name, so fname must name
        // ImageFragment or the cast fails.
        ImageFragment fragment = (ImageFragment) instantiate(context, fname);
        fragment.setRetainInstance(true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.image_fragment, container, false);
        if (getArguments() != null) {
            mImagePath = getArguments().getString(BUNDLE_KEY_IMAGE_PATH);
        }
        handleInitImageView(layout);
        return layout;
    }

    private void handleInitImageView(View layout) {
        if(mImagePath == null) {
            handleError();
        } else {
            initImageView(layout);
        }
    }

    private void handleError() {
        // When the fragment is detached, getActivity returns null, so both the toast and finish()
        // are skipped.
        if(isAdded()) {
            toastShort(R.string.toast_error_image_widget);
            getActivity().finish();
        }
    }

    private void initImageView(View layout) {
        PhotoView imageView = (PhotoView) layout.findViewById(R.id.image_fragment_image_view);
        BitmapLoader.loadBitmapWithAnimation(mImagePath, imageView, null);
    }
}
