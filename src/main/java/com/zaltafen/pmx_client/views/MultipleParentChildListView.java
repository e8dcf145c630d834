/*
 * Each added adapter gets its own full-height ListView, and open and close show or hide all of
 * them at once and notify the listener. A list added while the view is closed starts hidden,
 * matching the current state. The outer ScrollView and the listener must be set before open or
 * close, which use them without null checks. The outer layout only receives a LayoutTransition, so
 * that it animates these changes.
 */
package com.zaltafen.pmx_client.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zaltafen.pmx_client.listener.ParentChildItemClickHandler;
import com.zaltafen.pmx_client.models.AbstractDataObject;
import com.zaltafen.pmx_client.models.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of parent/child lists, one per root node, that opens and closes as a whole.
 * Each adapter lists its selected node first (see ParentChildItemClickHandler).
 */
public class MultipleParentChildListView<T extends AbstractDataObject> extends LinearLayout {

    public interface OnOpenedClosedListener {
        void onOpened();

        void onClosed();
    }

    private ScrollView mOuterScrollView;
    private OnOpenedClosedListener mOnOpenedClosedListener;
    /**
     * Starts open, so lists added before the first close are visible.
     */
    private boolean mIsOpen = true;

    public MultipleParentChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOuterLayout(RelativeLayout outerLayout) {
        outerLayout.setLayoutTransition(new LayoutTransition());
    }

    public void setOuterScrollView(ScrollView outerScrollView) {
        mOuterScrollView = outerScrollView;
    }

    public void setOnOpenedClosedListener(OnOpenedClosedListener listener) {
        mOnOpenedClosedListener = listener;
    }

    public boolean isEmpty() {
        return getChildCount() == 0;
    }

    public void open() {
        mIsOpen = true;
        setListsVisibility(VISIBLE);
        // getTop is relative to the parent, so this scrolls the view to the top only when the
        // parent is the scroll view's content.
        mOuterScrollView.smoothScrollTo(0, getTop());
        mOnOpenedClosedListener.onOpened();
    }

    public void close() {
        mIsOpen = false;
        setListsVisibility(GONE);
        mOnOpenedClosedListener.onClosed();
    }

    public void closeAfterLayoutPrepared() {
        // post runs close after the pending layout pass, once the lists have been added and
        // measured.
        post(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    private void setListsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    public void clear() {
        // Removes every list but keeps the open state for lists added later.
        removeAllViews();
    }

    public void addAdapter(ArrayAdapter<TreeNode<T>> adapter, ParentChildItemClickHandler.OnItemClickListener<T> listener) {
        ListView listView = new FullHeightListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ParentChildItemClickHandler<T>(listener));
        listView.setVisibility(mIsOpen ? VISIBLE : GONE);
        addView(listView);
    }

    public List<T> getDataObjectsOfSelectedNodes() {
        List<T> dataObjects = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            ArrayAdapter<TreeNode<T>> adapter = (ArrayAdapter<TreeNode<T>>) ((ListView) getChildAt(i)).getAdapter();
            // Row 0 is the selected node, so this yields one data object per list, in list order.
            dataObjects.add(adapter.getItem(0).getData());
        }
        return dataObjects;
    }

    /** A ListView as tall as all its rows, since it sits in the outer ScrollView. */
    private static class FullHeightListView extends ListView {

        FullHeightListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Integer.MAX_VALUE >> 2 (536870911) fits in the 30 size bits of a MeasureSpec,
            // leaving the two mode bits free. With AT_MOST the list measures every row and takes
            // their total height, so it never scrolls inside the outer ScrollView.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}
