/*
 * Checked exception with no message; TreeNode.getNodeById throws it when no node in a subtree has
 * the sought id.
 */
package com.zaltafen.pmx_client.exceptions;

public class NodeNotFoundException extends Exception {
}
