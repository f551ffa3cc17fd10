/*
 * Shows a GTK level bar as a Compose leaf node whose properties follow the composable's
 * parameters. A remembered factory builds the widget once, and the update block pushes each
 * changed parameter onto it. Named offsets are rebuilt by syncOffsets whenever the offsets,
 * minimum or maximum change. A remembered list records which names were added last time, so they
 * can be removed before the current set is added.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.LevelBar
import org.gnome.gtk.LevelBarMode
import org.gnome.gtk.Orientation

// Replaces the bar's offsets with those that fall inside [minValue, maxValue].
private fun syncOffsets(
    bar: LevelBar,
    offsets: List<Offset>,
    minValue: Double,
    maxValue: Double,
    lastOffsetsNames: MutableList<String>
) {
    // Only names recorded on the previous call are removed, so offsets set on the bar by other
    // code are left alone.
    for (name in lastOffsetsNames) {
        bar.removeOffsetValue(name)
    }
    lastOffsetsNames.clear()
    for (offset in offsets) {
        // The range is inclusive: with min 0 and max 1, an offset at 1.0 is kept and one at 1.5 is
        // skipped.
        if (offset.value in minValue..maxValue) {
            lastOffsetsNames.add(offset.name)
            bar.addOffsetValue(offset.name, offset.value)
        }
    }
}

@Composable
fun LevelBar(
    value: Double,
    modifier: Modifier = Modifier,
    orientation: Orientation = Orientation.HORIZONTAL,
    inverted: Boolean = false,
    maxValue: Double = 1.0,
    minValue: Double = 0.0,
    mode: LevelBarMode = LevelBarMode.CONTINUOUS,
    offsets: List<Offset> = emptyList(),
) {
    // Remembered so that the recorded names survive recomposition for this call site.
    val lastOffsetsNames = remember { mutableListOf<String>() }

    val factory = remember {
        {
            LeafComposeNode(LevelBar.builder().build())
        }
    }

    ComposeNode<GtkComposeWidget, GtkApplier>(
        factory = factory,
        update = {
            set(modifier) { widget.applyModifier(it) }
            set(orientation) { (widget as LevelBar).orientation = it }
            set(inverted) { (widget as LevelBar).inverted = it }
            set(maxValue) { v ->
                (widget as LevelBar).maxValue = v
                // Changing a bound can move offsets into or out of range, so the offsets are
                // rebuilt with the new bound.
                syncOffsets(widget as LevelBar, offsets, minValue, v, lastOffsetsNames)
            }
            set(minValue) { v ->
                (widget as LevelBar).minValue = v
                syncOffsets(widget as LevelBar, offsets, v, maxValue, lastOffsetsNames)
            }
            set(mode) { (widget as LevelBar).mode = it }
            set(offsets) { newOffsets -> syncOffsets(widget as LevelBar, newOffsets, minValue, maxValue, lastOffsetsNames) }
            set(value) { (widget as LevelBar).value = it }
        }
    )
}
