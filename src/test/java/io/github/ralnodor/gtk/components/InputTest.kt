/*
 * Drives the input components through runGtk: each test composes a component with a Grab modifier,
 * fetches the GTK widget it captured, then acts on that widget by emitting signals or setting
 * properties. It checks both the callbacks and what the widget shows. Most cases follow one
 * pattern: a user action is only reported through the callback, and the widget keeps showing the
 * composed value until the test changes its state. Every state write is followed by settle before
 * the widget is checked.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.ralnodor.Grab
import io.github.ralnodor.descendants
import io.github.ralnodor.modifier.Modifier
import io.github.ralnodor.runGtk
import io.github.ralnodor.settle
import org.gnome.gtk.PositionType
import org.gnome.gtk.ScrollType
import org.gnome.gtk.TextIter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.gnome.gtk.CheckButton as CheckButtonWidget
import org.gnome.gtk.Label as LabelWidget
import org.gnome.gtk.Scale as ScaleWidget
import org.gnome.gtk.Switch as SwitchWidget
import org.gnome.gtk.TextView as TextViewWidget

class InputTest {
    @Test
    fun `Label shows its text and properties and keeps only the latest link handler`() {
        val label = Grab()
        val calls = mutableListOf<String>()
        // Nullable so the test can also remove the handler; each handler returns true and logs its
        // argument with a prefix that tells which handler ran.
        var onLink by mutableStateOf<((String) -> Boolean)?>({ calls += "first $it"; true })
        var text by mutableStateOf("Text")
        runGtk({ Label(text, modifier = label, selectable = true, useUnderline = true, wrap = true, xAlign = 0f, onActivateLink = onLink) }) {
            val widget = label<LabelWidget>()
            assertEquals("Text", widget.text)
            assertTrue(widget.selectable && widget.wrap && widget.xalign == 0f)
            widget.emitActivateLink("a")
            onLink = { calls += "second $it"; true }
            settle()
            widget.emitActivateLink("b")
            onLink = null
            settle()
            // With no handler left, "c" reaches nothing, which is why calls ends with only two
            // entries.
            widget.emitActivateLink("c")
            assertEquals(listOf("first a", "second b"), calls)
            // A text with an underscore, composed after the start, checks that useUnderline is
            // still set once the label is recomposed.
            text = "_New"
            settle()
            assertTrue(widget.useUnderline)
        }
    }

    @Test
    fun `each CheckButton form reports a toggle and shows active as composed`() {
        // The three CheckButton overloads are no label, a string label and a composed child; each
        // is paired by index with a check in shown.
        val forms = listOf<@Composable (Boolean, (Boolean) -> Unit, Modifier) -> Unit>(
            { active, request, modifier -> CheckButton(active, request, modifier) },
            { active, request, modifier -> CheckButton(active, "Label", request, modifier) },
            { active, request, modifier -> CheckButton(active, request, modifier) { Text("Child") } },
        )
        val shown = listOf<(CheckButtonWidget) -> Boolean>(
            { it.label == null && it.child == null },
            { it.label == "Label" },
            { (it.child as LabelWidget).text == "Child" },
        )
        for ((form, shows) in forms.zip(shown)) {
            val button = Grab()
            val requests = mutableListOf<Boolean>()
            var active by mutableStateOf(false)
            runGtk({ form(active, { requests += it }, button) }) {
                val widget = button<CheckButtonWidget>()
                assertTrue(shows(widget))
                // Activating asks for true through the callback, but active is still false in
                // composition, so the widget must stay inactive.
                widget.emitActivate()
                settle()
                assertEquals(listOf(true), requests)
                assertFalse(widget.active)
                active = true
                settle()
                assertTrue(widget.active)
                // Setting active from composition must not report back, so requests still holds a
                // single entry.
                assertEquals(listOf(true), requests)
            }
        }
    }

    @Test
    fun `radio buttons of one state form a group and a choice calls only its onSelect`() {
        val grabs = List(3) { Grab() }
        val selected = mutableListOf<Int>()
        var active by mutableIntStateOf(0)
        runGtk({
            val state = rememberRadioGroupState()
            FlowBox { for (i in 0..2) RadioButton(state, active == i, "R$i", { selected += i }, grabs[i]) }
        }) {
            val buttons = grabs.map { it<CheckButtonWidget>() }
            // A check button drawn as a radio has a first child with CSS name radio, which shows
            // that the shared state grouped them.
            assertTrue(buttons.all { it.firstChild?.cssName == "radio" })
            buttons[2].emitActivate()
            settle()
            assertEquals(listOf(2), selected)
            // Button 0 stays on because only the composed active index decides which button shows
            // as active.
            assertEquals(listOf(true, false, false), buttons.map { it.active })
            active = 2
            settle()
            assertEquals(listOf(false, false, true), buttons.map { it.active })
            // Moving the active index turns button 0 off without calling any onSelect.
            assertEquals(listOf(2), selected)
        }
    }

    @Test
    fun `Switch reports a toggle and shows active as composed`() {
        val switch = Grab()
        val toggles = mutableListOf<Boolean>()
        var active by mutableStateOf(false)
        runGtk({ Switch(active, { toggles += it }, switch) }) {
            val widget = switch<SwitchWidget>()
            // Setting active directly acts like a user flip: it is reported, then undone because
            // composition still says false, and state is reset with it.
            widget.active = true
            settle()
            assertEquals(listOf(true), toggles)
            assertFalse(widget.active || widget.state)
            active = true
            settle()
            assertTrue(widget.active && widget.state)
            assertEquals(listOf(true), toggles)
        }
    }

    @Test
    fun `Scale reports a move, keeps the composed value and replaces its marks`() {
        val scale = Grab()
        val changes = mutableListOf<Pair<ScrollType, Double>>()
        var value by mutableStateOf(10.0)
        var upper by mutableStateOf(100.0)
        var marks by mutableStateOf(listOf(Mark(5.0, PositionType.TOP, "a")))
        runGtk({ Scale(value, { type, v -> changes += type to v }, scale, upper = upper, marks = marks) }) {
            val widget = scale<ScaleWidget>()
            // A JUMP to 42 is only reported; the widget keeps the composed 10.
            widget.emitChangeValue(ScrollType.JUMP, 42.0)
            settle()
            assertEquals(listOf(ScrollType.JUMP to 42.0), changes)
            assertEquals(10.0, widget.value)
            // The upper bound rises together with the value because a GTK adjustment clamps its
            // value to its range, so 150 would not fit under 100.
            upper = 200.0
            value = 150.0
            marks = listOf(Mark(1.0, PositionType.TOP, null), Mark(2.0, PositionType.TOP, "c"))
            settle()
            assertEquals(150.0, widget.value)
            // Two marks, not three, shows the old mark was removed rather than kept; the mark with
            // a null label still counts.
            assertEquals(2, widget.descendants().count { it.cssName == "mark" })
        }
    }

    @Test
    fun `TextView reports an edit and shows the caller's text with the cursor kept`() {
        val view = Grab()
        val reported = mutableListOf<String>()
        var text by mutableStateOf("ab")
        // A plain variable, not state: the callback reads it when called, so swapping it changes
        // the next edit without recomposing.
        var transform: (String) -> String = { it.uppercase() }
        runGtk({ TextView(text, modifier = view, onTextChange = { reported += it; text = transform(it) }) }) {
            val buffer = view<TextViewWidget>().buffer
            val start = TextIter()
            val end = TextIter()
            // Returns the whole buffer text and the offset of the insert mark, which is the
            // cursor.
            fun shown(): Pair<String, Int> {
                buffer.getBounds(start, end)
                val cursor = TextIter().also { buffer.getIterAtMark(it, buffer.insert) }
                return buffer.getText(start, end, false) to cursor.offset
            }
            // The cursor at offset 1 puts the x between a and b, giving axb.
            buffer.getIterAtOffset(start, 1)
            buffer.placeCursor(start)
            buffer.insertAtCursor("x", -1)
            settle()
            assertEquals(listOf("axb"), reported)
            // The caller uppercases the edit, and the cursor stays at 2, just after the inserted
            // X.
            assertEquals("AXB" to 2, shown())
            transform = { "A" }
            buffer.insertAtCursor("y", -1)
            settle()
            assertEquals(listOf("axb", "AXyB"), reported)
            // The edit puts y at offset 2 of AXB, giving AXyB; the caller then replaces everything
            // with A, and the cursor ends at 1, the end of the shorter text.
            assertEquals("A" to 1, shown())
        }
    }
}
