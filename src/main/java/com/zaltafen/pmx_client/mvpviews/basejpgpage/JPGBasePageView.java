/*
 * Page view contract for image pages, adding async loading of page images from paths.
 */
package com.zaltafen.pmx_client.mvpviews.basejpgpage;

import com.zaltafen.pmx_client.mvpviews.basepage.BasePageView;

public interface JPGBasePageView extends BasePageView {

    void loadPageImageAsyncIfNeeded(String... paths);
}
