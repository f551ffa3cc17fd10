/*
 * Holds the video that MediaControls follows in snapshot state, so assigning a new video, even
 * outside composition, recomposes whatever read it.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.gnome.gtk.Video

/** The video whose media stream [MediaControls] controls; a new [video] recomposes them. */
class VideoState(video: Video? = null) {
    var video by mutableStateOf(video)
}
