package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.GtkComposeWidget
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.ProgressBar
import org.gnome.pango.EllipsizeMode

/**
 * Remembers a [ProgressBarState] and keeps its fraction in sync with [fraction].
 */
@Composable
fun rememberProgressBarState(fraction: Double): ProgressBarState {
    // Created once per call site, so the same instance keeps its widget link across
    // recompositions.
    val state = remember { ProgressBarStateImpl() }
    // Assigned on every recomposition, so an attached widget follows the caller's value.
    state.fraction = fraction
    return state
}

/**
 * A Compose equivalent of a [org.gnome.gtk.ProgressBar].
 *
 * @param state a [ProgressBarState], which can be use to control the [ProgressBar]
 * @param modifier a Modifier
 * @param inverted (parameter from [org.gnome.gtk.ProgressBar])
 * @param ellipsize (parameter from [org.gnome.gtk.ProgressBar])
 * @param pulseStep (parameter from [org.gnome.gtk.ProgressBar])
 * @param showText (parameter from [org.gnome.gtk.ProgressBar])
 * @param text (parameter from [org.gnome.gtk.ProgressBar])
 */
@Composable
fun ProgressBar(
    state: ProgressBarState,
    modifier: Modifier = Modifier,
    ellipsize: EllipsizeMode = EllipsizeMode.NONE,
    inverted: Boolean = false,
    pulseStep: Double = 0.1,
    showText: Boolean = false,
    text: String? = null,
) {
    // Only ProgressBarStateImpl is handled; any other state type emits no node.
    when(state) {
        is ProgressBarStateImpl -> {
            // Building the widget attaches it to the state, which throws if the state already has
            // one, so one state can back only one ProgressBar.
            val factory = remember(state) {
                {
                    LeafComposeNode(ProgressBar().also { state.setProgressBar(it) })
                }
            }
            // Each setter runs on first composition and afterwards only when its value changes.
            ComposeNode<GtkComposeWidget, GtkApplier>(factory = factory, update = {
                set(modifier) { applyModifier(it) }
                set(ellipsize) { (widget as ProgressBar).ellipsize = it }
                set(inverted) { (widget as ProgressBar).inverted = it }
                set(pulseStep) { (widget as ProgressBar).pulseStep = it }
                set(showText) { (widget as ProgressBar).showText = it }
                set(text) { (widget as ProgressBar).text = it }
            })
        }
    }
}
