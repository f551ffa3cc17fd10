package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
sealed interface SelectionMode<M : SelectionModel<ListIndex>> {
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

/**
 * A model over the indices 0 until [items], wrapped once by [selectionMode]; when [items] changes,
 * the indices grow or shrink at the end and the model stays the same.
 */
@Composable
internal fun <M : SelectionModel<ListIndex>> rememberSelectionModel(items: Int, selectionMode: SelectionMode<M>): M {
    val store = remember { ListStore<ListIndex>(ListIndex.getType()) }
    val model = remember { selectionMode.createSelectionModel(store) }
    while (store.nItems < items) store.append(ListIndex(store.nItems))
    if (store.nItems > items) store.splice(items, store.nItems - items, arrayOf())
    return model
}
