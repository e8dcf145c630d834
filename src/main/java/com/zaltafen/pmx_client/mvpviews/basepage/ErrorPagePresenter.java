/*
 * Presenter for an error page whose hooks do nothing and whose disk check is always false, so
 * attach always shows one of the not-downloaded states.
 */
package com.zaltafen.pmx_client.mvpviews.basepage;

public class ErrorPagePresenter extends BasePagePresenter {
    @Override
    protected void initPlaceholderViews() {

    }

    @Override
    protected boolean hasPageResourceOnDisk() {
        return false;
    }

    @Override
    public void addHotzonesContainer(BasePageView view) {

    }

    @Override
    protected void downloadCurrentPageAsync() {

    }
}
