/*
 * Fragment for two JPG pages side by side: the factory stores both pages as parcelable arguments,
 * and createPresenter reads them back to build a JPGDoublePagePresenter, falling back to
 * ErrorPagePresenter when the arguments or either page are missing.
 */
package com.zaltafen.pmx_client.mvpviews.jgpdoublepage;

import android.content.Context;
import android.os.Bundle;

import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basejpgpage.JPGBasePageFragment;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepage.ErrorPagePresenter;

public class JPGDoublePageFragment extends JPGBasePageFragment implements JPGDoublePageView {

    private static final String BUNDLE_KEY_LEFT_PAGE = "bundle_key_left_page";
    private static final String BUNDLE_KEY_RIGHT_PAGE = "bundle_key_right_page";

    /**
     * Passing pages as arguments rather than fields keeps them across fragment recreation, which
     * restores arguments only.
     */
    public static JPGDoublePageFragment instantiateWithArgs(Context context, Page leftPage, Page rightPage) {
        JPGDoublePageFragment fragment = (JPGDoublePageFragment) instantiate(context,
                JPGDoublePageFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_LEFT_PAGE, leftPage);
        bundle.putParcelable(BUNDLE_KEY_RIGHT_PAGE, rightPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BasePagePresenter createPresenter() {
        Bundle arguments = getArguments();

        if (arguments != null) {
            Page leftPage = arguments.getParcelable(BUNDLE_KEY_LEFT_PAGE);
            Page rightPage = arguments.getParcelable(BUNDLE_KEY_RIGHT_PAGE);

            if (leftPage != null && rightPage != null) {
                return new JPGDoublePagePresenter(leftPage, rightPage);
            }
        }

        // Reached when the fragment was built without arguments or with a null page, so an error
        // page is shown instead.
        return new ErrorPagePresenter();
    }
}
