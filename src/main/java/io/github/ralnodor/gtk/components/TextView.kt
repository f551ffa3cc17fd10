/*
 * Wraps a GTK TextView in a Compose leaf node that keeps the widget's buffer in step with the
 * caller's text and options. A user edit fires the buffer's changed signal; the handler counts the
 * edit, records the cursor offset and reports the full text through onTextChange. On
 * recomposition, the text block compares the buffer with the caller's text and, if they differ,
 * replaces the buffer and restores the cursor. It does this with the signal blocked, using the
 * connection kept on GtkTextViewComposeNode.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import io.github.ralnodor.GtkApplier
import io.github.ralnodor.LeafComposeNode
import io.github.ralnodor.modifier.Modifier
import org.gnome.gtk.InputHints
import org.gnome.gtk.InputPurpose
import org.gnome.gtk.Justification
import org.gnome.gtk.TextBuffer
import org.gnome.gtk.TextIter
import org.gnome.gtk.TextView
import org.gnome.gtk.WrapMode
import org.javagi.gobject.SignalConnection

@Composable
fun TextView(
    text: String,
    modifier: Modifier = Modifier,
    enableUndo: Boolean = true,
    acceptsTab: Boolean = true,
    bottomMargin: Int = 0,
    cursorVisible: Boolean = true,
    editable: Boolean = true,
    indent: Int = 0,
    inputHints: Set<InputHints> = setOf(InputHints.NONE),
    inputPurpose: InputPurpose = InputPurpose.FREE_FORM,
    justification: Justification = Justification.LEFT,
    leftMargin: Int = 0,
    monospace: Boolean = false,
    pixelsAboveLines: Int = 0,
    pixelsBelowLines: Int = 0,
    pixelsInsideWrap: Int = 0,
    rightMargin: Int = 0,
    topMargin: Int = 0,
    wrapMode: WrapMode = WrapMode.NONE,
    onTextChange: ((String) -> Unit) = {},
) {
    val gtkTextView = TextView()
    // Counts edits made by the user, so the text is re-applied after each one even if the caller's text is unchanged.
    var pendingChange by remember { mutableIntStateOf(0) }
    // Cursor position from the last user edit, restored after the text is replaced.
    var cursorOffset by remember { mutableIntStateOf(0) }
    ComposeNode<GtkTextViewComposeNode, GtkApplier>(
        factory = { GtkTextViewComposeNode(gtkTextView) },
        update = {
            // set body text
            set(text to pendingChange) {
                val buffer = widget.buffer
                val start = TextIter()
                val end = TextIter()
                buffer.getStartIter(start)
                buffer.getEndIter(end)
                // false leaves out text hidden by tags.
                val bufferText = buffer.getText(start, end, false)

                // Only update if the text has changed
                if (bufferText != text) {
                    // Blocks the handler during delete and insert. Otherwise each would report an
                    // interim text (first "") and bump pendingChange again.
                    this.onTextChange?.block()
                    // GTK moves both iterators to the deletion point, so start is valid for the
                    // insert.
                    buffer.delete(start, end)
                    // -1: GTK expects a length in bytes; let it insert the whole string
                    buffer.insert(start, text, -1)
                    // Clamps the saved cursor to the new text. Example: cursor 5 with new text
                    // "abc" is placed at 3.
                    val position = cursorOffset.coerceAtMost(text.length)
                    val cursorIter = TextIter()
                    buffer.getIterAtOffset(cursorIter, position)
                    buffer.placeCursor(cursorIter)
                    this.onTextChange?.unblock()
                }
            }
            set(modifier) { applyModifier(it) }
            set(enableUndo) { widget.buffer.setEnableUndo(it) }
            set(acceptsTab) { widget.setAcceptsTab(it) }
            set(bottomMargin) { widget.setBottomMargin(it) }
            set(cursorVisible) { widget.setCursorVisible(it) }
            set(editable) { widget.setEditable(it) }
            set(indent) { widget.setIndent(it) }
            set(inputHints) { widget.setInputHints(it) }
            set(inputPurpose) { widget.setInputPurpose(it) }
            set(justification) { widget.setJustification(it) }
            set(leftMargin) { widget.setLeftMargin(it) }
            set(monospace) { widget.setMonospace(it) }
            set(pixelsAboveLines) { widget.setPixelsAboveLines(it) }
            set(pixelsBelowLines) { widget.setPixelsBelowLines(it) }
            set(pixelsInsideWrap) { widget.setPixelsInsideWrap(it) }
            set(rightMargin) { widget.setRightMargin(it) }
            set(topMargin) { widget.setTopMargin(it) }
            set(wrapMode) { widget.setWrapMode(it) }
            set(onTextChange) {
                // drop any old changehandler, before setting up new one, we don't want multiple listeners.
                this.onTextChange?.disconnect()
                val buffer = widget.buffer
                // The returned connection is stored on the node so the text block can block it and
                // a later handler swap can disconnect it.
                this.onTextChange = buffer.onChanged {
                    pendingChange++
                    val start = TextIter()
                    val end = TextIter()
                    val cursorIter = TextIter()
                    buffer.getStartIter(start)
                    buffer.getEndIter(end)
                    // "insert" is GTK's built-in mark for the cursor position.
                    val mark = buffer.getMark("insert")
                    buffer.getIterAtMark(cursorIter, mark)
                    // A character offset from the buffer start, read after the edit has been
                    // applied.
                    cursorOffset = cursorIter.offset
                    onTextChange(buffer.getText(start, end, false))
                }
            }
        },
    )

}

/** [onTextChange] is the connection to the buffer's changed signal. */
class GtkTextViewComposeNode(widget: TextView) : LeafComposeNode<TextView>(widget) {
    /**
     * Null until the onTextChange block in update first runs.
     */
    var onTextChange: SignalConnection<TextBuffer.ChangedCallback>? = null
}
