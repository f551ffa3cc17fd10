/*
 * Wraps a GTK CheckButton as a Compose node whose checked state is driven only by composition.
 * Every public CheckButton and RadioButton overload funnels into BaseCheckButton, which keeps one
 * widget per call site and pushes modifier, active, inconsistent, label and underline into it on
 * each update. A user toggle reports the widget's new value through the callback and then snaps
 * the widget back to the composed value, so only recomposition changes what is shown. Radio
 * buttons pass a RadioGroupState; the button registers its node with it on entering composition,
 * unregisters on disposal, and blocks its toggled listeners around every programmatic change.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.SingleChildComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.CheckButton
import org.javagi.gobject.SignalConnection

@Composable
fun rememberRadioGroupState(): RadioGroupState {
    // remember returns the same group object on every recomposition, so all buttons given it stay
    // in one group while this call site is composed.
    return remember { RadioGroupStateImpl() }
}

@Composable
public fun CheckButton(
    active: Boolean,
    onActiveRequest: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    inconsistent: Boolean = false,
    useUnderline: Boolean = false
) {
    BaseCheckButton(
        active = active,
        onActiveRequest = onActiveRequest,
        modifier = modifier,
        inconsistent = inconsistent,
        useUnderline = useUnderline
    )
}

@Composable
public fun RadioButton(
    state: RadioGroupState,
    active: Boolean,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
    inconsistent: Boolean = false,
    useUnderline: Boolean = false
) {
    // A request to become inactive is dropped, so a radio button can only ask to be selected,
    // never deselected.
    BaseCheckButton(
        active = active,
        onActiveRequest = { if (it) onSelect() },
        modifier = modifier,
        state = state,
        inconsistent = inconsistent,
        useUnderline = useUnderline
    )
}

@Composable
public fun CheckButton(
    active: Boolean,
    label: String,
    onActiveRequest: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    inconsistent: Boolean = false,
    useUnderline: Boolean = false
) {
    BaseCheckButton(
        active = active,
        onActiveRequest = onActiveRequest,
        modifier = modifier,
        inconsistent = inconsistent,
        label = label,
        useUnderline = useUnderline
    )
}

@Composable
public fun RadioButton(
    state: RadioGroupState,
    active: Boolean,
    label: String,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
    inconsistent: Boolean = false,
    useUnderline: Boolean = false
) {
    BaseCheckButton(
        active = active,
        onActiveRequest = { if (it) onSelect() },
        modifier = modifier,
        state = state,
        inconsistent = inconsistent,
        label = label,
        useUnderline = useUnderline
    )
}

@Composable
public fun CheckButton(
    active: Boolean,
    onActiveRequest: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    inconsistent: Boolean = false,
    useUnderline: Boolean = false,
    child: @Composable () -> Unit
) {
    BaseCheckButton(
        active = active,
        onActiveRequest = onActiveRequest,
        modifier = modifier,
        inconsistent = inconsistent,
        useUnderline = useUnderline,
        child = child
    )
}

@Composable
public fun RadioButton(
    state: RadioGroupState,
    active: Boolean,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
    inconsistent: Boolean = false,
    useUnderline: Boolean = false,
    child: @Composable () -> Unit
) {
    BaseCheckButton(
        active = active,
        onActiveRequest = { if (it) onSelect() },
        modifier = modifier,
        state = state,
        inconsistent = inconsistent,
        useUnderline = useUnderline,
        child = child
    )
}

@Composable
private fun BaseCheckButton(
    active: Boolean,
    onActiveRequest: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    state: RadioGroupState? = null,
    label: String? = null,
    inconsistent: Boolean = false,
    useUnderline: Boolean = false,
    child: @Composable () -> Unit = {}
) {
    // Counts user toggles so the active update reruns even when active is unchanged. Example:
    // active stays true, the user clicks, the widget turns false, pending goes 0 to 1, the pair
    // goes from (true, 0) to (true, 1), and the widget is set back to true.
    var pending by remember { mutableIntStateOf(0) }
    // Only RadioGroupStateImpl offers the register and block calls used below; null means a plain
    // check button, and every later localState call is then skipped.
    val localState = when (state) {
        is RadioGroupStateImpl -> state
        null -> null
    }

    // The factory returns this remembered node, which is also the key used to register and
    // unregister with the group.
    val node = remember {
        GtkCheckButtonComposeNode(CheckButton.builder().build())
    }

    ComposeNode<GtkCheckButtonComposeNode, GtkApplier>(
        factory = { node },
        update = {
            set(modifier) { applyModifier(it) }
            // The pending counter forces the widget back to the composed state after each toggle
            set(
                active to pending,
                { (currentActive, _) ->
                    toggled?.block()
                    // The group's listeners are blocked too, so this programmatic set is not seen
                    // as a user toggle anywhere.
                    localState?.blockToggledListeners()
                    widget.active = currentActive
                    toggled?.unblock()
                    localState?.unblockToggledListeners()
                }
            )
            set(inconsistent) {
                widget.inconsistent = it
            }
            set(label) {
                widget.label = it
            }
            set(useUnderline) {
                widget.useUnderline = it
            }
            set(onActiveRequest) { callback ->
                toggled?.disconnect()
                // The old connection is dropped just before, so only the newest callback stays
                // connected.
                toggled = widget.onToggled {
                    // Bumped before the callback so the next recomposition reapplies active even
                    // if the callback changes no state.
                    pending += 1
                    callback(widget.active)
                    // Revert to the composed state without re-firing the toggled handlers
                    toggled?.block()
                    localState?.blockToggledListeners()
                    widget.active = active
                    toggled?.unblock()
                    localState?.unblockToggledListeners()
                }
            }
        },
        content = child
    )

    // Keyed on Unit, so registration runs once when the button enters composition and
    // unregistration once when it leaves.
    DisposableEffect(Unit) {
        localState?.registerCheckButton(node)
        onDispose {
            localState?.unregisterCheckButton(node)
        }
    }
}

/** Takes the `child` content as the button's child. */
class GtkCheckButtonComposeNode(widget: CheckButton) : SingleChildComposeNode<CheckButton>(widget, { child = it }) {
    // Stays null until the onActiveRequest update first connects it; the active update runs before
    // that on the first pass, hence its null-safe calls.
    var toggled: SignalConnection<CheckButton.ToggledCallback>? = null
}
