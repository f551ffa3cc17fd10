package io.github.ralnodor.gtk.components

import org.gnome.gio.ListStore
import org.gnome.gtk.MultiSelection
import org.gnome.gtk.NoSelection
import org.gnome.gtk.SelectionModel
import org.gnome.gtk.SingleSelection
import org.javagi.gio.ListIndexModel.ListIndex

/**
 * Internal strategy interface for creating GTK4 selection declaratively.
 * Used during the construction phase to bind the `ListStore` to the `SelectionModel`.
 *
 * @param M The concrete type of the `SelectionModel` that this mode produces.
 */
internal sealed interface SelectionMode<M : SelectionModel<ListIndex>> {
    /**
     * Creates and returns a concrete [SelectionModel] implementation wrapping the provided data model.
     *
     * @param dataModel The underlying [ListStore] containing the items to be selected.
     * @return A newly instantiated [SelectionModel] of type [M].
     */
    fun createSelectionModel(dataModel: ListStore<ListIndex>): M

    /**
     * Items are shown but cannot be selected. Each call wraps the given store in a new model, so
     * one mode object can serve many lists.
     */
    object None : SelectionMode<NoSelection<ListIndex>> {
        override fun createSelectionModel(dataModel: ListStore<ListIndex>): NoSelection<ListIndex> {
            return NoSelection<ListIndex>(dataModel)
        }
    }

    /**
     * At most one item is selected at a time; GTK's default autoselect picks the first item when
     * nothing is selected.
     */
    object Single : SelectionMode<SingleSelection<ListIndex>> {
        override fun createSelectionModel(dataModel: ListStore<ListIndex>): SingleSelection<ListIndex> {
            return SingleSelection<ListIndex>(dataModel)
        }
    }

    /**
     * Any number of items, including none, can be selected at once.
     */
    object Multiple : SelectionMode<MultiSelection<ListIndex>> {
        override fun createSelectionModel(dataModel: ListStore<ListIndex>): MultiSelection<ListIndex> {
            return MultiSelection<ListIndex>(dataModel)
        }
    }
}
