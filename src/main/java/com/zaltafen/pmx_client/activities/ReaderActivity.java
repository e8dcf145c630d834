/*
 * Pages through an edition's pages and picks the fragment type from the orientation and the PDF
 * preference. Each pager position maps to a first list index: the position itself in portrait,
 * twice the position in landscape. In landscape that page is paired with the next one when one
 * exists. On each selection, and once on start, the activity posts the page's mIndex, a zoom-out
 * and a download request on the event bus.
 */
package com.zaltafen.pmx_client.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.squareup.otto.Bus;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.jgpdoublepage.JPGDoublePageFragment;
import com.zaltafen.pmx_client.mvpviews.jpgsinglepage.JPGSinglePageFragment;
import com.zaltafen.pmx_client.mvpviews.pdfdoublepage.PDFDoublePageFragment;
import com.zaltafen.pmx_client.mvpviews.pdfsinglepage.PDFSinglePageFragment;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.Utils;
import com.zaltafen.pmx_client.utils.ottoevents.DownloadCurrentPageEvent;
import com.zaltafen.pmx_client.utils.ottoevents.PageSelectedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.ReaderViewZoomOutEvent;

import java.util.ArrayList;

/**
 * Shows the pages of EXTRA_PAGES (ArrayList<Page>) in a ViewPager: one page per item in portrait,
 * a spread of two in landscape.
 */
public class ReaderActivity extends FragmentActivity {

    public static final String EXTRA_PAGES = "extra_pages";

    private ViewPager mViewPager;
    private ArrayList<Page> mPages;
    /**
     * Read once in onCreate. getCount, getFirstPageIndex and createPageFragment all depend on it,
     * so it must stay the same while the adapter is set.
     */
    private boolean mIsDoublePageMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_activity);
        // Callers must supply EXTRA_PAGES, since every pager method reads mPages.
        mPages = getIntent().getParcelableArrayListExtra(EXTRA_PAGES);
        mIsDoublePageMode = Utils.isDeviceInLandscape();
        initViewPager();
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.reader_view_pager);
        mViewPager.setBackgroundColor(PreferencesHelper.getReaderBackgroundColor());
        mViewPager.setAdapter(new PagePagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                postPageEvents(position);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // posted so that it runs once the pager has laid out its first fragments
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // onPageSelected does not fire for the initial item, so the first page's events
                // are posted here. onStart also posts them again when the activity returns to the
                // foreground.
                postPageEvents(mViewPager.getCurrentItem());
            }
        });
    }

    private void postPageEvents(int position) {
        Bus bus = EventBusProvider.getInstance();
        // Example in landscape: position 2 maps to list index 4, and the event carries that page's
        // mIndex, not the list index.
        bus.post(new PageSelectedEvent(mPages.get(getFirstPageIndex(position)).mIndex));
        bus.post(new ReaderViewZoomOutEvent());
        bus.post(new DownloadCurrentPageEvent());
    }

    private int getFirstPageIndex(int position) {
        // Example: position 3 is list index 6 in double-page mode and 3 in single-page mode.
        return mIsDoublePageMode ? position * 2 : position;
    }

    private Fragment createPageFragment(int position) {
        int index = getFirstPageIndex(position);
        Page page = mPages.get(index);
        // With an odd page count, the last spread has no right page and falls back to a
        // single-page fragment. For 5 pages, position 2 (index 4) is shown alone.
        if (mIsDoublePageMode && index + 1 < mPages.size()) {
            Page rightPage = mPages.get(index + 1);
            return PreferencesHelper.isPdfEnabled() ? PDFDoublePageFragment.instantiateWithArgs(this, page, rightPage)
                    : JPGDoublePageFragment.instantiateWithArgs(this, page, rightPage);
        }
        return PreferencesHelper.isPdfEnabled() ? PDFSinglePageFragment.instantiateWithArgs(this, page)
                : JPGSinglePageFragment.instantiateWithArgs(this, page);
    }

    /**
     * A state adapter: fragments far from the current position are destroyed, and only their saved
     * state is kept.
     */
    private class PagePagerAdapter extends FragmentStatePagerAdapter {

        PagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return createPageFragment(position);
        }

        @Override
        public int getCount() {
            // Rounds up so an odd last page gets its own position: 5 pages give (5+1)/2 = 3, and 0
            // pages give 0.
            return mIsDoublePageMode ? (mPages.size() + 1) / 2 : mPages.size();
        }
    }
}
