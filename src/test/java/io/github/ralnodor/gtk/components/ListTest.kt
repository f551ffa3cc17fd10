/*
 * Checks the list components against GTK list models: a DropDown over a SingleSelection of
 * strings, a GridView that builds its own selection model over a count of indexes, and a GridView
 * over a model the caller owns. Cells are composed per item, and the label texts, read in tree
 * order, show which items are on screen. Changes reach the widget either through an integer state
 * or through edits to the caller's StringList, each followed by settle.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import io.github.ralnodor.Grab
import io.github.ralnodor.descendants
import io.github.ralnodor.runGtk
import io.github.ralnodor.settle
import org.gnome.gtk.ListTabBehavior
import org.gnome.gtk.NoSelection
import org.gnome.gtk.SelectionModel
import org.gnome.gtk.SingleSelection
import org.gnome.gtk.StringList
import org.gnome.gtk.StringObject
import org.gnome.gtk.Widget
import org.javagi.gio.ListIndexModel.ListIndex
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.gnome.gtk.DropDown as DropDownWidget
import org.gnome.gtk.GridView as GridViewWidget
import org.gnome.gtk.Label as LabelWidget

// The texts of the labels that the test composed under this widget.
private fun Widget.texts() = descendants().filterIsInstance<LabelWidget>().map { it.text }.filter { " " in it }.toList()

class ListTest {
    @Test
    fun `DropDown draws its items and the selected one, and reports a choice`() {
        val dropDown = Grab()
        val model = SingleSelection<StringObject>(StringList(arrayOf("a", "b")))
        val chosen = mutableListOf<String>()
        runGtk({
            DropDown(
                model,
                { chosen += it.string },
                item = { Text("item ${it.string}") },
                modifier = dropDown,
                selectedItem = { Text("selected ${it.string}") },
            )
        }) {
            val widget = dropDown<DropDownWidget>()
            // The selected item is composed as well as each list item, and in tree order it comes
            // before them.
            assertEquals(listOf("selected a", "item a", "item b"), widget.texts())
            // Setting selected to 1 reports the string of item b and redraws the selected slot.
            widget.selected = 1
            settle()
            assertEquals(listOf("b"), chosen)
            assertEquals("selected b", widget.texts().first())
        }
    }

    @Test
    fun `GridView composes a cell per index and selects as its mode allows`() {
        // Each mode is paired with how many of items 1 and 2 may end up selected.
        for ((mode, selectable) in listOf(SelectionMode.Single to 1, SelectionMode.Multiple to 2, SelectionMode.None to 0)) {
            val grid = Grab()
            var items by mutableIntStateOf(3)
            val activated = mutableListOf<Int>()
            lateinit var model: SelectionModel<ListIndex>
            // GridView returns the selection model it built, kept here so the test can select
            // through it.
            runGtk({ model = GridView(items, mode, grid, onActivate = { activated += it }) { Text("cell $it") } }) {
                val widget = grid<GridViewWidget>()
                assertEquals(listOf("cell 0", "cell 1", "cell 2"), widget.texts())
                // selectItem(1, true) clears the rest, then selectItem(2, false) adds 2 without
                // clearing: Single keeps one, Multiple keeps both, None keeps neither.
                model.selectItem(1, true)
                model.selectItem(2, false)
                assertEquals(selectable, (0 until 3).count { model.isSelected(it) })
                // Activation is reported by position even in the mode that selects nothing.
                widget.emitActivate(2)
                assertEquals(listOf(2), activated)
                // Growing and then shrinking the count checks that cells are added and removed to
                // match.
                items = 4
                settle()
                assertEquals(listOf("cell 0", "cell 1", "cell 2", "cell 3"), widget.texts())
                items = 1
                settle()
                assertEquals(listOf("cell 0"), widget.texts())
            }
        }
    }

    @Test
    fun `GridView shows the items of the caller's model and follows their changes`() {
        val grid = Grab()
        val strings = StringList(arrayOf("x", "y"))
        // Made once, as a caller keeps its model: java-gi fails on a model that is dropped while it
        // still follows the list.
        val model = NoSelection<StringObject>(strings)
        runGtk({ GridView(model, grid, tabBehaviour = null) { Text("item ${it.string}") } }) {
            assertEquals(listOf("item x", "item y"), grid<GridViewWidget>().texts())
            // Passing null for tabBehaviour leaves the widget at ALL.
            assertEquals(ListTabBehavior.ALL, grid<GridViewWidget>().tabBehavior)
            // Replacing x with w and appending z must show up in order as w, y, z.
            strings.splice(0, 1, arrayOf("w"))
            strings.append("z")
            settle()
            assertEquals(listOf("item w", "item y", "item z"), grid<GridViewWidget>().texts())
        }
    }
}
