/*
 * Gives image-page presenters a delayed start: initPageImageWithDelay runs the subclass's
 * initPageImage after a delay of 100 through RxHelper. detachView cancels the pending call so it
 * cannot run after the view is gone.
 */
package com.zaltafen.pmx_client.mvpviews.basejpgpage;

import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;
import com.zaltafen.pmx_client.utils.RxHelper;

import rx.Subscription;
import rx.functions.Action1;

public abstract class JPGBasePagePresenter<JPGPageView extends JPGBasePageView> extends BasePagePresenter<JPGPageView> {

    /**
     * Holds only the latest delayed call; each call to initPageImageWithDelay replaces it.
     */
    private Subscription mSubscription;

    protected void initPageImageWithDelay() {
        mSubscription = RxHelper.executeWithDelay(100, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                initPageImage();
            }
        });
    }

    @Override
    public void detachView(boolean retainInstance) {
        // The delayed call may still be pending when the view detaches; unsubscribing stops
        // initPageImage from running against a detached view.
        super.detachView(retainInstance);
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    protected abstract void initPageImage();
}
