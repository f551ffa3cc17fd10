/*
 * Starts a GTK application and, on each activation, runs a Compose composition on GTK's main loop.
 * Recomposer coroutines are dispatched through GLib idle callbacks, frames come from a
 * BroadcastFrameClock that an idle callback drives, and snapshot writes made outside composition
 * reach the recomposer through a global write observer. initializeApplication blocks in app.run
 * until quit stops the loop, then rethrows any failure that was recorded. Within activation, the
 * recomposer must exist before the composition, and setContent comes last, after the recompose
 * loop is launched.
 */
package io.github.ralnodor

import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.gnome.glib.GLib
import org.gnome.gtk.Application
import kotlin.coroutines.CoroutineContext

/** The receiver of the application's content. */
interface ApplicationScope {
    /** Disposes the composition and quits the application. */
    fun exitApplication()
}

/** The running application, for the windows that belong to it. */
internal val LocalApplication = staticCompositionLocalOf<Application> { error("No application is running") }

// Runs each block on GLib's main context, the one GTK runs on.
private object MainContextDispatcher : CoroutineDispatcher() {
    /**
     * Each block is queued as a one-shot idle callback, so it runs on GTK's thread once pending
     * events are handled, never inline in the caller.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        GLib.idleAddOnce { block.run() }
    }
}

/**
 * Runs [app] with [args]. On activation, [content] is composed under a root that holds the
 * windows, in a composition whose Recomposer runs on GTK's main loop. Returns when the
 * application ends, and throws what made the composition fail, which ends it too.
 */
fun initializeApplication(app: Application, args: Array<String>, content: @Composable ApplicationScope.() -> Unit) {
    // Written by quit inside the main loop and read after app.run returns, so an error raised in
    // composition reaches the caller of initializeApplication.
    var failure: Throwable? = null
    app.onActivate {
        lateinit var clock: BroadcastFrameClock
        // lateinit lets the callback refer to the clock it belongs to: when a frame is first
        // awaited, one frame stamped with System.nanoTime is sent at the next idle.
        clock = BroadcastFrameClock { GLib.idleAddOnce { clock.sendFrame(System.nanoTime()) } }
        val context = MainContextDispatcher + clock
        val recomposer = Recomposer(context)
        // State written outside a composition reaches the recomposer once the main loop is idle.
        val observer = Snapshot.registerGlobalWriteObserver {
            GLib.idleAddOnce { Snapshot.sendApplyNotifications() }
        }
        val composition = Composition(GtkApplier(GtkComposeNode()), recomposer)
        // The failure is recorded before app.quit lets app.run return, and the recomposer and
        // observer are stopped so they schedule no more work on the loop.
        fun quit(error: Throwable?) {
            failure = error
            recomposer.cancel()
            observer.dispose()
            app.quit()
        }
        // A failure during recomposition reaches this handler and ends the application through
        // quit, with that error.
        CoroutineScope(context).launch(CoroutineExceptionHandler { _, e -> quit(e) }) {
            recomposer.runRecomposeAndApplyChanges()
        }
        val scope = object : ApplicationScope {
            override fun exitApplication() {
                // The composition is disposed while the recomposer still runs, and quit then gets
                // null, so initializeApplication returns without throwing.
                composition.dispose()
                quit(null)
            }
        }
        // An error in the first composition is thrown from setContent here rather than through the
        // recomposer, so it is also routed to quit.
        try {
            composition.setContent {
                CompositionLocalProvider(LocalApplication provides app) { scope.content() }
            }
        } catch (e: Throwable) {
            quit(e)
        }
    }
    app.run(args)
    failure?.let { throw it }
}
