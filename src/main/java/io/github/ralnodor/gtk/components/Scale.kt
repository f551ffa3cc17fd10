package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.Orientation
import org.gnome.gtk.PositionType
import org.gnome.gtk.Range
import org.gnome.gtk.Scale
import org.gnome.gtk.ScrollType
import org.javagi.gobject.SignalConnection

/**
 * The Scale component represents a slider.
 * This widget is used to select a value from a range of values.
 *
 * @param value The current value.
 * @param onChange Invoked when user interacts with the scale.
 * @param modifier The modifier to be applied to the layout.
 * @param orientation The scale's orientation.
 * @param lower The minimum value of the adjustment associated with this scale.
 * @param upper The maximum value of the adjustment associated with this scale.
 * @param digits The number of decimal places that are displayed in the value.
 * @param drawValue Whether to display the current value as a string next to the slider.
 * @param hasOrigin Whether the scale has an origin.
 * @param valuePosition Position of the value.
 * @param fillLevel The fill level.
 * @param flippable Whether the fill level changes if the scale's direction changes.
 * @param stepIncrements The step increment of the adjustment associated with this scale.
 * @param pageIncrements The page increment of the adjustment associated with this scale.
 * @param inverted Whether the scale's direction should be inverted.
 * @param showFillLevel Whether to display a fill level indicator graphics on trough.
 * @param marks A list of marks.
 */
@Composable
fun Scale(
    value: Double,
    onChange: (ScrollType, Double) -> Unit,
    modifier: Modifier = Modifier,
    orientation: Orientation = Orientation.HORIZONTAL,
    lower: Double = 0.0,
    upper: Double = 100.0,
    digits: Int = 1,
    drawValue: Boolean = true,
    hasOrigin: Boolean = true,
    valuePosition: PositionType = PositionType.TOP,
    fillLevel: Double = Double.MAX_VALUE,
    flippable: Boolean = true,
    stepIncrements: Double = 0.0,
    pageIncrements: Double = 0.0,
    inverted: Boolean = false,
    showFillLevel: Boolean = false,
    marks: List<Mark> = emptyList(),
) {

    // The widget is built once and kept across recompositions. Later changes reach it only through
    // the `set` calls below.
    val scale = remember {
        Scale
            .builder()
            .build()
    }

    // `value` is set after `lower` and `upper` because the adjustment clamps its value to its
    // current bounds. If the range grows from 0–100 to 0–200 and the value becomes 150, setting
    // the value first would clamp it to 100.
    ComposeNode<GtkScaleComposeNode, GtkApplier>(
        factory = remember(scale) { { GtkScaleComposeNode(scale) } },
        update = {
            set(modifier) { this.applyModifier(modifier) }
            set(orientation) { this.widget.orientation = orientation }
            set(lower) { this.widget.adjustment.lower = lower }
            set(upper) { this.widget.adjustment.upper = upper }
            set(digits) { this.widget.digits = digits }
            set(drawValue) { this.widget.drawValue = drawValue }
            set(hasOrigin) { this.widget.hasOrigin = hasOrigin }
            set(valuePosition) { this.widget.valuePos = valuePosition }
            set(fillLevel) { this.widget.fillLevel = fillLevel }
            set(flippable) { this.widget.flippable = flippable }
            set(stepIncrements) { this.widget.adjustment.stepIncrement = stepIncrements }
            set(pageIncrements) { this.widget.adjustment.pageIncrement = pageIncrements }
            set(inverted) { this.widget.inverted = inverted }
            set(showFillLevel) { this.widget.showFillLevel = showFillLevel }

            set(marks) {
                this.widget.clearMarks()
                // The marks are cleared first, so a changed list replaces the old marks rather
                // than piling onto them.
                for (mark in marks) this.widget.addMark(mark.value, mark.position, mark.markup)
            }

            set(value) { this.widget.adjustment.value = value }

            set(onChange) {
                // Drops the handler tied to the previous lambda, so a new `onChange` replaces the
                // old one instead of both firing on each change.
                changeValue?.disconnect()
                changeValue = this.widget
                    .onChangeValue { scrollType: ScrollType, value: Double ->
                        onChange(scrollType, value)
                        // Returning true stops GTK's default handler, so the slider does not move
                        // on its own. It only moves when the caller passes the new value back in
                        // through `value`.
                        true
                    }
            }
        },
    )
}

/** A mark at [value], drawn at [position] with an optional [markup] label. */
data class Mark(val value: Double, val position: PositionType, val markup: String?)

class GtkScaleComposeNode(widget: Scale) : LeafComposeNode<Scale>(widget) {
    var changeValue: SignalConnection<Range.ChangeValueCallback>? = null
}
