/*
 * Checks the container components against their GTK widgets. Each test composes a container under
 * a Grab, reads the widget's properties, changes snapshot state, settles and reads them again.
 * Together the tests cover child order as children are inserted, removed and moved. They also
 * cover slots that fill and clear, nullable arguments that fall back to GTK values, and containers
 * driven by signals.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.ralnodor.Grab
import io.github.ralnodor.runGtk
import io.github.ralnodor.settle
import org.gnome.gtk.PolicyType
import org.gnome.gtk.Viewport
import org.javagi.base.Out
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.gnome.gtk.Button as ButtonWidget
import org.gnome.gtk.CenterBox as CenterBoxWidget
import org.gnome.gtk.FlowBox as FlowBoxWidget
import org.gnome.gtk.Frame as FrameWidget
import org.gnome.gtk.Label as LabelWidget
import org.gnome.gtk.ListBoxRow as ListBoxRowWidget
import org.gnome.gtk.Popover as PopoverWidget
import org.gnome.gtk.Revealer as RevealerWidget
import org.gnome.gtk.ScrolledWindow as ScrolledWindowWidget
import org.gnome.gtk.Widget

/**
 * Reads a Label's text, or null when the widget is null; any other widget type fails the cast.
 */
private val Widget?.text get() = (this as LabelWidget?)?.text

class ContainerTest {
    @Test
    fun `FlowBox keeps its children in composition order as they come, go and move`() {
        val box = Grab()
        var items by mutableStateOf(listOf("a", "c"))
        // key ties each Text to its item, so a reorder moves nodes instead of relabelling them.
        runGtk({ FlowBox(box) { for (item in items) key(item) { Text(item) } } }) {
            val widget = box<FlowBoxWidget>()
            // Walks the indices until getChildAtIndex returns null. Each entry is a FlowBoxChild
            // wrapper whose child holds the Label.
            fun shown() = generateSequence(0) { it + 1 }.map { widget.getChildAtIndex(it) }.takeWhile { it != null }
                .map { it!!.child.text }.toList()
            assertEquals(listOf("a", "c"), shown())
            // The steps are [a,c] to [a,b,c], an insert in the middle, then to [b,c], a removal at
            // the front, then to [c,b], a move through GtkComposeNode.move.
            for (next in listOf(listOf("a", "b", "c"), listOf("b", "c"), listOf("c", "b"))) {
                items = next
                settle()
                assertEquals(next, shown())
            }
        }
    }

    @Test
    fun `CenterBox fills its three slots and empties one whose content goes`() {
        val box = Grab()
        var showEnd by mutableStateOf(true)
        runGtk({ CenterBox(box, start = { Text("start") }, end = { if (showEnd) Text("end") }) { Text("center") } }) {
            val widget = box<CenterBoxWidget>()
            assertEquals(listOf("start", "center", "end"), listOf(widget.startWidget, widget.centerWidget, widget.endWidget).map { it.text })
            // The end slot loses its only child, so its setter receives null while start and
            // center keep their widgets.
            showEnd = false
            settle()
            assertNull(widget.endWidget)
            assertEquals("center", widget.centerWidget.text)
        }
    }

    @Test
    fun `Frame shows its label content and child, and no label without label content`() {
        val frame = Grab()
        var label by mutableStateOf<(@Composable () -> Unit)?>({ Text("label") })
        runGtk({ Frame(frame, label = label) { Text("child") } }) {
            val widget = frame<FrameWidget>()
            assertEquals("label", widget.labelWidget.text)
            assertEquals("child", widget.child.text)
            // A null label lambda drops the label content, which must clear labelWidget and leave
            // the child alone.
            label = null
            settle()
            assertNull(widget.labelWidget)
            assertEquals("child", widget.child.text)
        }
    }

    @Test
    fun `Revealer shows its content only while reveal is true`() {
        val revealer = Grab()
        var reveal by mutableStateOf(true)
        runGtk({ Revealer(reveal, revealer) { Text("content") } }) {
            val widget = revealer<RevealerWidget>()
            assertEquals("content", widget.child.text)
            // Both the requested state and the reached state are checked after settling.
            assertTrue(widget.revealChild && widget.childRevealed)
            reveal = false
            settle()
            assertFalse(widget.revealChild || widget.childRevealed)
        }
    }

    @Test
    fun `ScrolledWindow holds its content with its policies and content sizes`() {
        val window = Grab()
        var minHeight by mutableStateOf<Int?>(100)
        runGtk({
            ScrolledWindow(window, PolicyType.NEVER, PolicyType.ALWAYS, minContentHeight = minHeight, maxContentWidth = 300) {
                Text("content")
            }
        }) {
            val widget = window<ScrolledWindowWidget>()
            // getPolicy returns its results through out-parameters, so two Out holders receive the
            // horizontal and vertical policies.
            val policies = Out<PolicyType>() to Out<PolicyType>()
            widget.getPolicy(policies.first, policies.second)
            assertEquals(PolicyType.NEVER to PolicyType.ALWAYS, policies.first.get() to policies.second.get())
            // A Label cannot scroll by itself, so GTK places it in a Viewport, and the text is
            // read through that.
            assertEquals("content", (widget.child as Viewport).child.text)
            assertEquals(100 to 300, widget.minContentHeight to widget.maxContentWidth)
            minHeight = null
            settle()
            // A null minContentHeight leaves the property at -1, GTK's unset value.
            assertEquals(-1, widget.minContentHeight)
        }
    }

    @Test
    fun `ListBoxRow holds its child and is activatable and selectable as given`() {
        val row = Grab()
        // In a FlowBox, whose cell takes the focus that a row outside a ListBox cannot.
        runGtk({ FlowBox { ListBoxRow(row, activatable = false, selectable = false) { Text("child") } } }) {
            val widget = row<ListBoxRowWidget>()
            assertEquals("child", widget.child.text)
            // Both were passed as false, so either one being true fails the test.
            assertFalse(widget.activatable || widget.selectable)
        }
    }

    @Test
    fun `Popover opens from its trigger, shows its content and reports closing`() {
        val popover = Grab()
        val open = Grab()
        val close = Grab()
        var closed = 0
        runGtk({
            FlowBox {
                Popover(
                    trigger = { Button(onClick = { popup() }, modifier = open) { Text("Open") } },
                    modifier = popover,
                    onClose = { closed++ },
                ) {
                    Button(onClick = { popdown() }, modifier = close) { Text("Close") }
                }
            }
        }) {
            val widget = popover<PopoverWidget>()
            // Clicking the trigger opens the popover; its child is the close button's own widget,
            // which the slot receives.
            open<ButtonWidget>().emitClicked()
            settle()
            assertTrue(widget.visible)
            assertEquals(close<ButtonWidget>(), widget.child)
            close<ButtonWidget>().emitClicked()
            settle()
            assertFalse(widget.visible)
            // Popping down hides the popover and calls onClose exactly once.
            assertEquals(1, closed)
        }
    }
}
