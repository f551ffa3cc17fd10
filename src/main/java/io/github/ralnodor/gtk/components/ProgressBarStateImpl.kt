package io.github.ralnodor.gtk.components

import org.gnome.gtk.ProgressBar

internal class ProgressBarStateImpl : ProgressBarState {
    private var widget: ProgressBar? = null

    val progressBar: ProgressBar?
        get() = widget

    /**
     * Throws if a widget is already attached or if value is null; the link is never cleared. The
     * widget takes the stored fraction.
     */
    fun setProgressBar(value: ProgressBar?) {
        check(widget == null) {
            "ProgressBarState can be associated to a single ProgressBar"
        }
        widget = requireNotNull(value).also { it.fraction = fraction }
    }

    /**
     * pulse and reset do nothing until a widget is attached.
     */
    override fun pulse() {
        widget?.pulse()
    }

    override fun reset() {
        widget?.fraction = fraction
    }

    override var fraction: Double = 0.0
        set(value) {
            // Before attachment the value is only stored, for the widget to take when it attaches.
            widget?.fraction = value
            field = value
        }
}
