/*
 * Generic tree node holding one data item, a parent link set by addChild and a mutable child list;
 * getNodeById searches depth-first, checking a node before its children.
 */
package com.zaltafen.pmx_client.models;

import com.zaltafen.pmx_client.exceptions.NodeNotFoundException;

import java.util.ArrayList;
import java.util.List;

/** A node of a tree whose data are AbstractDataObjects (found by id in getNodeById). */
public class TreeNode<T> {

    private final T mData;

    private TreeNode<T> mParent;

    private final List<TreeNode<T>> mChildren = new ArrayList<TreeNode<T>>();

    public TreeNode(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public TreeNode<T> getParent() {
        return mParent;
    }

    public List<TreeNode<T>> getChildren() {
        return mChildren;
    }

    public void addChild(TreeNode<T> child) {
        child.mParent = this;
        mChildren.add(child);
    }

    public TreeNode<T> getNodeById(long id) throws NodeNotFoundException {
        // Casts the data, so a tree whose data are not AbstractDataObjects fails here with
        // ClassCastException.
        if (((AbstractDataObject) mData).getId() == id) {
            return this;
        }
        for (TreeNode<T> child : mChildren) {
            try {
                // Returns the first match in child order; a miss in one branch throws, is caught,
                // and the next child is tried.
                return child.getNodeById(id);
            } catch (NodeNotFoundException e) {
                // not in this branch
            }
        }
        throw new NodeNotFoundException();
    }
}
