/*
 * Hosts one ImageFragment built from the intent's extras, so the fragment reads the image path
 * itself.
 */
package com.zaltafen.pmx_client.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zaltafen.pmx_client.fragments.ImageFragment;

/**
 * Shows the image whose path is the extra {@link ImageFragment#BUNDLE_KEY_IMAGE_PATH} of its intent.
 */
public class ImageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the fragment manager restores the existing fragment, and adding
        // another here would stack a second one over it.
        if (savedInstanceState == null) {
            addImageFragment();
        }
    }

    private void addImageFragment() {
        // The whole extras bundle becomes the fragment's arguments.
        ImageFragment fragment = ImageFragment.instantiate(this, ImageFragment.class.getName(), getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
