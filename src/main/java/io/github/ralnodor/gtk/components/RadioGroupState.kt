/*
 * Declares an empty sealed marker type for radio group state.
 */
package io.github.ralnodor.gtk.components

sealed interface RadioGroupState
