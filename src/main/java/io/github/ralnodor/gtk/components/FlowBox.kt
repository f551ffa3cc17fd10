/*
 * Binds a GTK FlowBox into a Compose tree. The composable creates the widget once and copies each
 * parameter onto it whenever that parameter changes. The node class turns child inserts and
 * removals from the composition into matching changes to the box's children, by index. Both parts
 * depend on the box's child order staying equal to composition order.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeNode
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.Adjustment
import org.gnome.gtk.FlowBox
import org.gnome.gtk.Orientation

// Shared default adjustment used when no adjustment is given.
private val nullAdjustment = Adjustment.builder().build()

@Composable
fun FlowBox(
    modifier: Modifier = Modifier,
    orientation: Orientation = Orientation.HORIZONTAL,
    activateOnSingleClick: Boolean = true,
    columnSpacing: Int = 0,
    rowSpacing: Int = 0,
    horizontalAdjustment: Adjustment = nullAdjustment,
    verticalAdjustment: Adjustment = nullAdjustment,
    homogeneous: Boolean = false,
    maxChildrenPerLine: Int = 7,
    minChildrenPerLine: Int = 0,
    content: @Composable () -> Unit,
) {
    // The factory runs once per node. Each set block runs on first composition and then only when
    // its value differs from the last one applied. The casts to FlowBox hold because the factory
    // always builds one.
    ComposeNode<GtkComposeWidget, GtkApplier>(
        factory = {
            GtkFlowBoxComposeNode(FlowBox.builder().build())
        },
        update = {
            set(modifier) { applyModifier(modifier) }
            set(orientation) { (widget as FlowBox).setOrientation(orientation) }
            set(activateOnSingleClick) { (widget as FlowBox).setActivateOnSingleClick(activateOnSingleClick) }
            set(columnSpacing) { (widget as FlowBox).setColumnSpacing(columnSpacing) }
            set(rowSpacing) { (widget as FlowBox).setRowSpacing(rowSpacing) }
            set(horizontalAdjustment) { (widget as FlowBox).setHadjustment(horizontalAdjustment) }
            set(verticalAdjustment) { (widget as FlowBox).setVadjustment(verticalAdjustment) }
            set(homogeneous) { (widget as FlowBox).setHomogeneous(homogeneous) }
            set(maxChildrenPerLine) { (widget as FlowBox).setMaxChildrenPerLine(maxChildrenPerLine) }
            set(minChildrenPerLine) { (widget as FlowBox).setMinChildrenPerLine(minChildrenPerLine) }
        },
        content = content
    )
}

/** Keeps the box's children in composition order. */
class GtkFlowBoxComposeNode(override val widget: FlowBox) : GtkComposeWidget() {
    /**
     * GTK inserts at the composition index, so adding at 0 places the new child ahead of all
     * existing ones.
     */
    override fun added(index: Int, node: GtkComposeNode) = widget.insert((node as GtkComposeWidget).widget, index)

    // The box wraps each child in a FlowBoxChild; the child leaves it too, so that it can come back.
    override fun removed(index: Int, node: GtkComposeNode) {
        // The !! throws if no cell exists at this index, which would mean the box's children and
        // the composition indices have drifted apart.
        val cell = widget.getChildAtIndex(index)!!
        cell.child = null
        // Removing the now-empty cell shifts every later cell down by one, just as the
        // composition's indices shift.
        widget.remove(cell)
    }
}
