package com.zaltafen.pmx_client.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zaltafen.pmx_client.models.AbstractDataObject;
import com.zaltafen.pmx_client.models.TreeNode;

/**
 * Click handler of a parent/child list, whose adapter lists the selected node first and then its
 * children: a click on a child selects that child, a click on the selected node selects its parent.
 */
public class ParentChildItemClickHandler<T extends AbstractDataObject> implements AdapterView.OnItemClickListener {

    public interface OnItemClickListener<T extends AbstractDataObject> {
        void onItemClick(AdapterView<?> adapterView, View itemView, int position, TreeNode<T> clickedNode);
    }

    private final OnItemClickListener<T> mListener;

    public ParentChildItemClickHandler(OnItemClickListener<T> listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        ArrayAdapter<TreeNode<T>> adapter = (ArrayAdapter<TreeNode<T>>) adapterView.getAdapter();
        TreeNode<T> clickedNode = adapter.getItem(position);
        boolean isSelectedNode = position == 0;
        if (!isSelectedNode) {
            showNode(adapter, clickedNode);
        } else if (clickedNode.getParent() != null) {
            showNode(adapter, clickedNode.getParent());
        }
        mListener.onItemClick(adapterView, itemView, position, clickedNode);
    }

    public static <T extends AbstractDataObject> void showNode(ArrayAdapter<TreeNode<T>> adapter, TreeNode<T> selectedNode) {
        adapter.clear();
        adapter.add(selectedNode);
        adapter.addAll(selectedNode.getChildren());
    }
}
