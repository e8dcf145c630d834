/*
 * Single JPG page fragment whose Page travels as a parcelable in its arguments:
 * instantiateWithArgs stores it, and createPresenter reads it back to build a
 * JPGSinglePagePresenter. Missing arguments or a missing page give an ErrorPagePresenter instead
 * of an exception.
 */
package com.zaltafen.pmx_client.mvpviews.jpgsinglepage;

import android.content.Context;
import android.os.Bundle;

import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basejpgpage.JPGBasePageFragment;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepage.ErrorPagePresenter;

public class JPGSinglePageFragment extends JPGBasePageFragment implements JPGSinglePageView {

    private static final String BUNDLE_KEY_PAGE = "bundle_key_page";

    public static JPGSinglePageFragment instantiateWithArgs(Context context, Page page) {
        // Fragment.instantiate uses the public no-argument constructor, so the system can recreate
        // the fragment with the same arguments.
        JPGSinglePageFragment fragment = (JPGSinglePageFragment) instantiate(context,
                JPGSinglePageFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_PAGE, page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BasePagePresenter createPresenter() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return new ErrorPagePresenter();
        }

        Page page = bundle.getParcelable(BUNDLE_KEY_PAGE);
        if (page == null) {
            return new ErrorPagePresenter();
        }

        return new JPGSinglePagePresenter(page);
    }
}
