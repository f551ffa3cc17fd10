/*
 * Keeps check buttons in one GTK radio group, which the first registered button anchors. Blocking
 * and unblocking every button's toggled connection around a change from code keeps the listeners
 * from firing, so the two calls must be paired.
 */
package io.github.ralnodor.gtk.components

/**
 * Puts its registered buttons into one GTK radio group, and blocks their `toggled` connections
 * while a change is made from code.
 */
internal class RadioGroupStateImpl : RadioGroupState {
    private val buttons = mutableListOf<GtkCheckButtonComposeNode>()

    fun registerCheckButton(node: GtkCheckButtonComposeNode) {
        // With no buttons yet, the group is null, so the first button starts the group and every
        // later button joins it.
        node.widget.setGroup(buttons.firstOrNull()?.widget)
        buttons += node
    }

    fun unregisterCheckButton(node: GtkCheckButtonComposeNode) {
        buttons -= node
        node.widget.setGroup(null)
    }

    fun blockToggledListeners() = buttons.forEach { it.toggled?.block() }

    fun unblockToggledListeners() = buttons.forEach { it.toggled?.unblock() }
}
