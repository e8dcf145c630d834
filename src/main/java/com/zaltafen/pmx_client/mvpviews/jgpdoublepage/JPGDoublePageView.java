/*
 * Marker contract for double JPG page views; adds nothing to JPGBasePageView.
 */
package com.zaltafen.pmx_client.mvpviews.jgpdoublepage;

import com.zaltafen.pmx_client.mvpviews.basejpgpage.JPGBasePageView;

public interface JPGDoublePageView extends JPGBasePageView {
}
