/*
 * Connects Compose's applier protocol to GtkComposeNode: every insertion, removal and move goes to
 * the current parent node, which updates its child list and, through its hooks, its widgets.
 */
package io.github.ralnodor

import androidx.compose.runtime.AbstractApplier

/** Applies the composition's changes to the tree of [GtkComposeNode] under [root]. */
class GtkApplier(root: GtkComposeNode) : AbstractApplier<GtkComposeNode>(root) {
    // Top-down, so a node is attached to its parent before its own children reach it.
    override fun insertTopDown(index: Int, instance: GtkComposeNode) = current.insert(index, instance)

    /**
     * Left empty because every node is attached in insertTopDown.
     */
    override fun insertBottomUp(index: Int, instance: GtkComposeNode) {}

    override fun remove(index: Int, count: Int) = current.remove(index, count)

    override fun move(from: Int, to: Int, count: Int) = current.move(from, to, count)

    /**
     * Clearing goes through the root's own remove, so each child still passes through the removed
     * hook.
     */
    override fun onClear() = root.remove(0, root.children.size)
}
