/*
 * Gives Text as a plain name for a Label that shows one string, with every other setting left at
 * the Label defaults.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.Composable
import io.github.ralnodor.modifier.Modifier

/** Shows [text]: a [Label] with its defaults. */
@Composable
fun Text(text: String, modifier: Modifier = Modifier) {
    Label(text, modifier)
}
