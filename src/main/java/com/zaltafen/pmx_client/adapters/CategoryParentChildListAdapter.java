/*
 * Adapter for a two-level category list: row 0 is the selected node and the rows after it are its
 * children. At construction the rows are filled through ParentChildItemClickHandler.showNode,
 * which receives this adapter. Each row shows its node's category name, and every row except the
 * first is indented.
 */
package com.zaltafen.pmx_client.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.listener.ParentChildItemClickHandler;
import com.zaltafen.pmx_client.models.TreeNode;
import com.zaltafen.pmx_client.models.profile.Category;

/**
 * Lists the selected category node (first row) and its children (indented rows) by name.
 */
public class CategoryParentChildListAdapter extends ArrayAdapter<TreeNode<Category>> {

    /**
     * Left padding in pixels, not dp, so the physical size of the indent changes with screen
     * density.
     */
    private static final int CHILD_INDENT_PX = 40;

    private final int mContainerResourceId;

    public CategoryParentChildListAdapter(Context context, int resourceId, TreeNode<Category> selectedNode) {
        super(context, R.layout.category_menu_item, R.id.category_menu_item_text);
        mContainerResourceId = resourceId;
        ParentChildItemClickHandler.showNode(this, selectedNode);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates a row or reuses one. The padding is set on both branches because
        // a reused row keeps its old padding.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.category_menu_item_text)).setText(getItem(position).getData().mName);
        row.findViewById(mContainerResourceId).setPadding(position == 0 ? 0 : CHILD_INDENT_PX, 0, 0, 0);
        return row;
    }
}
