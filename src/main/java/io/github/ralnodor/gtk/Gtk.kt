/*
 * Gives callers the entry point that builds a GTK Application from an ID and flags and hands it to
 * initializeApplication, plus a deprecated form that forwards to it. Both block while the
 * application runs, and both rethrow what made the composition fail.
 */
package io.github.ralnodor.gtk

import androidx.compose.runtime.Composable
import io.github.ralnodor.ApplicationScope
import io.github.ralnodor.initializeApplication
import org.gnome.gio.ApplicationFlags
import org.gnome.gtk.Application

/**
 * Creates a GTK Application and initializes the UI.
 *
 * ```
 * fun main(args: Array<String>) = gtkApplication("io.github.ralnodor.example", args) {
 *   GtkWindow(onCloseRequest = ::exitApplication, title = "Compose for GTK") {
 *     Button(onClick = ::exitApplication) {
 *       Text("Click me to exit")
 *     }
 *   }
 * }
 * ```
 *
 * @param appId The application ID for the GObject application (e.g. `io.github.ralnodor.example`). It must contain only alphanumeric characters, dot, dash, and underscore, and not start with
 * a digit.
 * @param args Command arguments passed in through `main(args)`.
 * @param flags The application flags to communicate the behavior of a Gio.Application.
 * @param content The content to compose.
 */
fun gtkApplication(
    appId: String,
    args: Array<String>,
    flags: Set<ApplicationFlags> = setOf(ApplicationFlags.DEFAULT_FLAGS),
    content: @Composable ApplicationScope.() -> Unit
) {
    // Only builds the application from the ID and flags; the appId rules above apply here, and
    // running it with args is left to initializeApplication.
    val app = Application(appId, flags)
    // Blocks until the application quits, and rethrows a composition failure from here.
    initializeApplication(app, args, content)
}

/**
 * The ReplaceWith call also relies on default flags, so replaced callers behave the same.
 */
@Deprecated(
    "Use gtkApplication instead",
    ReplaceWith("gtkApplication(appId, args) { content() }", "io.github.ralnodor.gtk.gtkApplication")
)
fun application(appId: String, args: Array<String>, content: @Composable ApplicationScope.() -> Unit) {
    // content is passed by name because the third parameter is flags, so the default flag set is
    // used.
    gtkApplication(appId, args, content = content)
}
