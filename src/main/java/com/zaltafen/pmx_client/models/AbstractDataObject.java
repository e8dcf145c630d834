/*
 * Base for model objects identified by a long id, which TreeNode.getNodeById compares.
 */
package com.zaltafen.pmx_client.models;

public abstract class AbstractDataObject {
    public abstract long getId();
}
