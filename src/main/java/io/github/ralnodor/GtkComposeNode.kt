/*
 * Models the tree the composition builds. Each node keeps an ordered children list, and the added
 * and removed hooks let a subclass mirror every change onto GTK widgets. A VirtualComposeNode sits
 * between a container and a slot: it gets the container's widget only when inserted, then forwards
 * its children to the node it builds. A child is put in the list before added runs and taken out
 * before removed runs, so each hook sees the list as it is after the change.
 */
package io.github.ralnodor

import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.Widget

/**
 * A node of the composition tree. The applier inserts, removes and moves its children; a subclass
 * attaches their widgets in [added] and detaches them in [removed].
 */
open class GtkComposeNode {
    val children = mutableListOf<GtkComposeNode>()

    fun insert(index: Int, node: GtkComposeNode) {
        children.add(index, node)
        added(index, node)
    }

    fun remove(index: Int, count: Int) {
        // Removing at the same index count times takes a consecutive run: for [a,b,c,d],
        // remove(1,2) takes b and then c, leaving [a,d].
        repeat(count) { removed(index, children.removeAt(index)) }
    }

    // The moved nodes are taken out and put back in order, at the place Compose's own move gives.
    fun move(from: Int, to: Int, count: Int) {
        // Copied with toList because subList is a view of children, which the removal below
        // changes.
        val moved = children.subList(from, from + count).toList()
        remove(from, count)
        // Example: for [a,b,c,d], move(0,3,1) removes a to give [b,c,d], destination is 3-1=2, and
        // a goes back at 2, giving [b,c,a,d]. A backward move keeps the target index, because the
        // removal happens after it.
        val destination = if (from > to) to else to - count
        moved.forEachIndexed { i, node -> insert(destination + i, node) }
    }

    protected open fun added(index: Int, node: GtkComposeNode) {}

    protected open fun removed(index: Int, node: GtkComposeNode) {}
}

/** A node that owns a GTK [widget]. */
abstract class GtkComposeWidget : GtkComposeNode() {
    abstract val widget: Widget

    fun applyModifier(modifier: Modifier) = widget.applyModifier(modifier)

    fun Widget.applyModifier(modifier: Modifier) = modifier.applyTo(this)
}

/** A widget without children. */
open class LeafComposeNode<W : Widget>(override val widget: W) : GtkComposeWidget()

/**
 * A widget with at most one child: the child's widget is handed to [setChild] when it is inserted,
 * and null when it is removed.
 */
open class SingleChildComposeNode<W : Widget>(
    override val widget: W,
    private val setChild: W.(Widget?) -> Unit,
) : GtkComposeWidget() {
    /**
     * The newest child's widget replaces what the widget held, so the most recently inserted child
     * is shown. Every child must be a GtkComposeWidget, or the cast fails.
     */
    override fun added(index: Int, node: GtkComposeNode) = widget.setChild((node as GtkComposeWidget).widget)

    /**
     * The last remaining child is shown again, or null clears the slot when none is left. Example:
     * with children [x,y] showing y, removing y hands x's widget back.
     */
    override fun removed(index: Int, node: GtkComposeNode) =
        widget.setChild((children.lastOrNull() as GtkComposeWidget?)?.widget)
}

/** A widget whose children are [VirtualComposeNode] slots, each placing its content into the widget. */
class VirtualComposeNodeContainer<W : Widget>(override val widget: W) : GtkComposeWidget() {
    /**
     * Each child must be a VirtualComposeNode; its widget type is erased, so only the class is
     * checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun added(index: Int, node: GtkComposeNode) = (node as VirtualComposeNode<W>).attach(widget)

    override fun removed(index: Int, node: GtkComposeNode) = (node as VirtualComposeNode<*>).detach()
}

/**
 * A slot without a widget of its own: once placed under its container, it builds its real node from
 * the container's widget with [factory], and its children go to that node.
 */
class VirtualComposeNode<W : Widget>(private val factory: (W) -> GtkComposeWidget) : GtkComposeNode() {
    /**
     * Null before attach and after detach. While it is null, added and removed only change
     * children, and attach replays them later.
     */
    private var node: GtkComposeWidget? = null

    internal fun attach(container: W) {
        // Children inserted before attach are replayed into the real node in order, so it starts
        // with the same list.
        node = factory(container).also { real -> children.forEachIndexed(real::insert) }
    }

    internal fun detach() {
        // The real node's removed hook takes the widgets out of the container, while this node
        // keeps its own children for a later attach.
        node?.remove(0, children.size)
        node = null
    }

    override fun added(index: Int, node: GtkComposeNode) {
        // Forwarded with the same index, because the real node's list mirrors this one.
        this.node?.insert(index, node)
    }

    override fun removed(index: Int, node: GtkComposeNode) {
        this.node?.remove(index, 1)
    }
}
