/*
 * Creates a GTK Label widget and keeps it in step with the composable's parameters. The
 * ComposeNode factory builds the widget once, wrapped in a GtkLabelComposeNode. On each
 * recomposition, the update block's set calls run their blocks only for values that differ from
 * the previous composition, copying them onto the widget. Each signal lambda is tracked as a
 * SignalConnection stored on the node, so replacing a handler disconnects the old one first.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.Justification
import org.gnome.gtk.Label
import org.gnome.gtk.NaturalWrapMode
import org.gnome.pango.EllipsizeMode
import org.gnome.pango.WrapMode
import org.javagi.gobject.SignalConnection

/**
 * The -1 integer defaults and the alignment floats are written unchanged to the matching widget
 * properties. Nothing here range-checks them.
 */
@Composable
fun Label(
    text: String,
    modifier: Modifier = Modifier,
    ellipsize: EllipsizeMode = EllipsizeMode.NONE,
    justify: Justification = Justification.LEFT,
    lines: Int = -1,
    maxWidthChars: Int = -1,
    naturalWrapMode: NaturalWrapMode = NaturalWrapMode.INHERIT,
    selectable: Boolean = false,
    singleLineMode: Boolean = false,
    useMarkup: Boolean = false,
    useUnderline: Boolean = false,
    widthChars: Int = -1,
    wrap: Boolean = false,
    wrapMode: WrapMode = WrapMode.WORD,
    xAlign: Float = 0.5f,
    yAlign: Float = 0.5f,
    onActivateCurrentLink: (() -> Unit)? = null,
    onActivateLink: ((String) -> Boolean)? = null,
    onCopyClipboard: (() -> Unit)? = null,
) {
    // The node type and GtkApplier type parameters must match what the applier inserts into the
    // tree. The factory runs only when the node is first created.
    ComposeNode<GtkLabelComposeNode, GtkApplier>(
        factory = { GtkLabelComposeNode(Label.builder().build()) },
        update = {
            set(modifier) { applyModifier(it) }
            set(text) { widget.text = it }
            set(ellipsize) { widget.ellipsize = it }
            set(justify) { widget.justify = it }
            set(lines) { widget.lines = it }
            set(maxWidthChars) { widget.maxWidthChars = it }
            set(selectable) { widget.selectable = it }
            set(naturalWrapMode) { widget.naturalWrapMode = it }
            set(singleLineMode) { widget.singleLineMode = it }
            // Keyed on the text as well, so markup and underline are re-applied whenever the text
            // changes: setting the text clears both.
            set(text to useMarkup) { (_, useMarkup) -> widget.useMarkup = useMarkup }
            set(text to useUnderline) { (_, useUnderline) -> widget.useUnderline = useUnderline }
            set(widthChars) { widget.widthChars = it }
            set(wrap) { widget.wrap = it }
            set(wrapMode) { widget.wrapMode = it }
            set(xAlign) { widget.xalign = it }
            set(yAlign) { widget.yalign = it }
            set(onActivateCurrentLink) {
                // Disconnect before reconnecting so a changed lambda never leaves the old handler
                // attached. Passing null clears the field and leaves no handler connected.
                this@set.onActivateCurrentLink?.disconnect()
                this@set.onActivateCurrentLink = onActivateCurrentLink?.let { widget.onActivateCurrentLink(it) }
            }
            set(onActivateLink) {
                this@set.onActivateLink?.disconnect()
                // The stored connection is the handle later used to disconnect this callback.
                this@set.onActivateLink = onActivateLink?.let { widget.onActivateLink(it) }
            }
            set(onCopyClipboard) {
                this@set.onCopyClipboard?.disconnect()
                this@set.onCopyClipboard = onCopyClipboard?.let { widget.onCopyClipboard(it) }
            }
        },
    )
}

/**
 * Each connection field stays null while its signal has no handler.
 */
class GtkLabelComposeNode(widget: Label) : LeafComposeNode<Label>(widget) {
    var onActivateCurrentLink: SignalConnection<Label.ActivateCurrentLinkCallback>? = null
    var onActivateLink: SignalConnection<Label.ActivateLinkCallback>? = null
    var onCopyClipboard: SignalConnection<Label.CopyClipboardCallback>? = null
}
