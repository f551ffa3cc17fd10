/*
 * Runs a window with one button; closing the window and clicking the button both end the
 * application through exitApplication.
 */
package io.github.ralnodor.example

import io.github.ralnodor.gtk.components.Button
import io.github.ralnodor.gtk.components.GtkWindow
import io.github.ralnodor.gtk.components.Text
import io.github.ralnodor.gtk.gtkApplication

fun main(args: Array<String>) = gtkApplication("io.github.ralnodor.example", args) {
    GtkWindow(onCloseRequest = ::exitApplication, title = "Compose for GTK") {
        Button(onClick = ::exitApplication) {
            Text("Click me to exit")
        }
    }
}
