/*
 * Sealed handle for setting, pulsing or resetting a progress bar's fraction.
 */
package io.github.ralnodor.gtk.components

sealed interface ProgressBarState {
    fun pulse()
    fun reset()
    var fraction: Double
}
