/*
 * Fragment for a two-page PDF spread. A factory puts both pages into the arguments Bundle, and
 * createPresenter reads them back to build the spread presenter. It returns an error presenter
 * when either page is absent. The fragment also supplies the deferred Observable that opens both
 * page files and wraps them in a double-page adapter.
 */
package com.zaltafen.pmx_client.mvpviews.pdfdoublepage;

import android.content.Context;
import android.os.Bundle;

import com.artifex.mupdfdemo.MuPDFCore;
import com.zaltafen.pmx_client.adapters.pdf.MuPDFBasePageAdapter;
import com.zaltafen.pmx_client.adapters.pdf.MuPDFDoublePageAdapter;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepage.ErrorPagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePageFragment;
import com.zaltafen.pmx_client.utils.io.DecryptedByteArrayOutputStream;

import rx.Observable;
import rx.functions.Func0;

public class PDFDoublePageFragment extends PDFBasePageFragment implements PDFDoublePageView
{
    private static final String BUNDLE_KEY_LEFT_PAGE = "bundle_key_left_page";
    private static final String BUNDLE_KEY_RIGHT_PAGE = "bundle_key_right_page";

    public static PDFDoublePageFragment instantiateWithArgs(Context context, Page leftPage, Page rightPage)
    {
        // Storing the pages as arguments, not in fields, lets them be read again in
        // createPresenter when the fragment is recreated from its class name.
        PDFDoublePageFragment doublePageFragment = (PDFDoublePageFragment) instantiate(context, PDFDoublePageFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_LEFT_PAGE, leftPage);
        bundle.putParcelable(BUNDLE_KEY_RIGHT_PAGE, rightPage);
        doublePageFragment.setArguments(bundle);
        return doublePageFragment;
    }

    @Override
    public BasePagePresenter createPresenter()
    {
        Bundle arguments = getArguments();

        // Arguments can be absent when the fragment is not built through instantiateWithArgs. In
        // that case, or with one page missing, ErrorPagePresenter is used.
        if (arguments != null)
        {
            Page leftPage = arguments.getParcelable(BUNDLE_KEY_LEFT_PAGE);
            Page rightPage = arguments.getParcelable(BUNDLE_KEY_RIGHT_PAGE);

            if (leftPage != null && rightPage != null)
            {
                return new PDFDoublePagePresenter(leftPage, rightPage);
            }
        }

        return new ErrorPagePresenter();
    }

    @Override
    protected Observable<MuPDFBasePageAdapter> getPDFPageAdapterObservable(final String... pagePaths) throws Exception
    {
        return Observable.defer(new Func0<Observable<MuPDFBasePageAdapter>>()
        {
            @Override
            public Observable<MuPDFBasePageAdapter> call()
            {
                // Any exception from opening the files, including fewer than two paths, becomes an
                // onError signal at subscription rather than being thrown to the caller.
                try
                {
                    return Observable.just(getPDFPageAdapter(pagePaths));
                }
                catch (Exception e)
                {
                    return Observable.error(e);
                }
            }
        });
    }

    private MuPDFBasePageAdapter getPDFPageAdapter(String... pagePaths) throws Exception
    {
        // Expects the left path at index 0 and the right at index 1. The bytes read through
        // DecryptedByteArrayOutputStream are passed to MuPDFCore together with the path.
        MuPDFCore muPDFCoreLeft = new MuPDFCore(mContext, pagePaths[0], new DecryptedByteArrayOutputStream(pagePaths[0]).toByteArray());
        MuPDFCore muPDFCoreRight = new MuPDFCore(mContext, pagePaths[1], new DecryptedByteArrayOutputStream(pagePaths[1]).toByteArray());
        return new MuPDFDoublePageAdapter(mContext, muPDFCoreLeft, muPDFCoreRight);
    }
}
