/*
 * Shows one edition page in a PDF reader. The factory stores the Page in the fragment's arguments,
 * and createPresenter reads it back to build the page presenter. When the base fragment asks for a
 * page adapter, it gets an observable that builds a MuPDFCore from the page file's path and its
 * bytes.
 */
package com.zaltafen.pmx_client.mvpviews.pdfsinglepage;

import android.content.Context;
import android.os.Bundle;

import com.artifex.mupdfdemo.MuPDFCore;
import com.zaltafen.pmx_client.adapters.pdf.MuPDFBasePageAdapter;
import com.zaltafen.pmx_client.adapters.pdf.MuPDFSinglePageAdapter;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepage.ErrorPagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePageFragment;
import com.zaltafen.pmx_client.utils.io.DecryptedByteArrayOutputStream;

import rx.Observable;
import rx.functions.Func0;

public class PDFSinglePageFragment extends PDFBasePageFragment implements PDFSinglePageView {

    private static final String BUNDLE_KEY_PAGE = "bundle_key_page";

    /**
     * Use this factory so that createPresenter can find the Page under BUNDLE_KEY_PAGE.
     * Fragment.instantiate creates the fragment by reflection from its class name.
     */
    public static PDFSinglePageFragment instantiateWithArgs(Context context, Page page) {
        PDFSinglePageFragment fragment = (PDFSinglePageFragment) instantiate(context,
                PDFSinglePageFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_PAGE, page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BasePagePresenter createPresenter() {
        Bundle bundle = getArguments();
        // Missing arguments or a missing Page give an ErrorPagePresenter instead of a null
        // presenter.
        if(bundle == null) {
            return new ErrorPagePresenter();
        }

        Page page = bundle.getParcelable(BUNDLE_KEY_PAGE);
        if(page == null) {
            return new ErrorPagePresenter();
        }

        return new PDFSinglePagePresenter(page);
    }

    @Override
    protected Observable<MuPDFBasePageAdapter> getPDFPageAdapterObservable(final String... pagePaths) throws Exception {
        // defer puts off reading the file and building the adapter until subscription, so the work
        // runs on whatever scheduler the subscriber picks. Any exception, including one from empty
        // pagePaths, reaches the subscriber as onError rather than being thrown from call.
        return Observable.defer(new Func0<Observable<MuPDFBasePageAdapter>>() {
            @Override
            public Observable<MuPDFBasePageAdapter> call() {
                Observable<MuPDFBasePageAdapter> observable;

                try {
                    observable = Observable.just(getPDFPageAdapter(pagePaths[0]));
                } catch (Exception e) {
                    observable = Observable.error(e);
                }

                return observable;
            }
        });
    }

    /**
     * Reads the file through a DecryptedByteArrayOutputStream on the same path and passes those
     * bytes to MuPDFCore along with the path.
     */
    private MuPDFBasePageAdapter getPDFPageAdapter(String pdfFilePath) throws Exception {
        return new MuPDFSinglePageAdapter(mContext,
                new MuPDFCore(mContext, pdfFilePath, new DecryptedByteArrayOutputStream(pdfFilePath).toByteArray()));
    }
}
