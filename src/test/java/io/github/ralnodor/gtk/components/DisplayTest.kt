/*
 * Checks the display components. Each test composes one widget whose arguments are held in
 * snapshot state and asserts on the GTK widget reached through Grab, then changes the state,
 * settles and asserts again. The tests build their own inputs: a 2 by 2 texture saved to a
 * temporary PNG and a silent WAV file. One case expects a composition failure to leave runGtk as
 * an exception.
 */
package io.github.ralnodor.gtk.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.ralnodor.Grab
import io.github.ralnodor.descendants
import io.github.ralnodor.gtk.ImageSource
import io.github.ralnodor.runGtk
import io.github.ralnodor.settle
import org.gnome.adw.SpinnerPaintable
import org.gnome.gdk.MemoryFormat
import org.gnome.gdk.MemoryTexture
import org.gnome.gdk.Texture
import org.gnome.gio.File
import org.gnome.gtk.ContentFit
import org.gnome.gtk.IconSize
import org.gnome.gtk.PackType
import org.gnome.gtk.Video
import org.javagi.base.Out
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import org.gnome.gtk.Image as ImageWidget
import org.gnome.gtk.LevelBar as LevelBarWidget
import org.gnome.gtk.MediaControls as MediaControlsWidget
import org.gnome.gtk.Picture as PictureWidget
import org.gnome.gtk.ProgressBar as ProgressBarWidget
import org.gnome.gtk.Spinner as SpinnerWidget
import org.gnome.gtk.WindowControls as WindowControlsWidget

class DisplayTest {
    /**
     * 2 by 2 pixels at 4 bytes each make 16 bytes, and the stride of 8 is one row of 2 pixels;
     * every byte is set to -1.
     */
    private val texture = MemoryTexture(2, 2, MemoryFormat.R8G8B8A8, ByteArray(16) { -1 }, 8)

    @Test
    fun `Image shows an icon, a texture, a file and the spinner in the given size`() {
        val png = Files.createTempFile("image", ".png").toString()
        // The texture is saved as a PNG so the file source can load it; saveToPng returns whether
        // the write succeeded.
        assertTrue(texture.saveToPng(png))
        val image = Grab()
        var source by mutableStateOf<ImageSource?>(ImageSource.Icon("go-home"))
        var size by mutableStateOf<ImageSize>(ImageSize.Large)
        runGtk({ Image(source, image, size) }) {
            val widget = image<ImageWidget>()
            assertEquals("go-home", widget.iconName)
            assertEquals(IconSize.LARGE, widget.iconSize)
            // A specific size is given in pixels, so it is checked through pixelSize.
            size = ImageSize.Specific(48)
            settle()
            assertEquals(48, widget.pixelSize)
            size = ImageSize.Normal
            source = ImageSource.forTexture(texture)
            settle()
            // Going back to a named size resets pixelSize to -1, so the icon size applies again.
            assertEquals(-1, widget.pixelSize)
            assertEquals(IconSize.NORMAL, widget.iconSize)
            assertEquals(texture, widget.paintable)
            size = ImageSize.Inherit
            source = ImageSource.forFile(File.newForPath(png))
            settle()
            assertEquals(IconSize.INHERIT, widget.iconSize)
            // The file loads as a texture, whose width matches the 2-pixel source.
            assertEquals(2, (widget.paintable as Texture).width)
            source = ImageSource.spinner
            settle()
            val spinner = widget.paintable as SpinnerPaintable
            // While it is the source, the spinner paintable is tied to the image widget.
            assertEquals(widget, spinner.widget)
            source = ImageSource.Icon("go-home")
            settle()
            // Replacing the source detaches the spinner, so its widget becomes null.
            assertNull(spinner.widget)
            assertEquals("go-home", widget.iconName)
        }
    }

    @Test
    fun `Picture shows the factory's paintable with its settings and null clears it`() {
        val picture = Grab()
        var source by mutableStateOf<ImageSource.PaintableFactory?>(ImageSource.forTexture(texture))
        runGtk({ Picture(source, picture, alternativeText = "Text", canShrink = false, contentFit = ContentFit.COVER) }) {
            val widget = picture<PictureWidget>()
            assertEquals(texture, widget.paintable)
            assertEquals("Text", widget.alternativeText)
            assertFalse(widget.canShrink)
            assertEquals(ContentFit.COVER, widget.contentFit)
            // A null factory clears the paintable instead of keeping the previous one.
            source = null
            settle()
            assertNull(widget.paintable)
        }
    }

    @Test
    fun `LevelBar shows its value and keeps only the offsets inside its range`() {
        val bar = Grab()
        var maxValue by mutableStateOf(1.0)
        val offsets = listOf(Offset("a", 0.25), Offset("b", 0.75), Offset("c", 2.0))
        runGtk({ LevelBar(0.5, bar, maxValue = maxValue, offsets = offsets) }) {
            val widget = bar<LevelBarWidget>()
            // getOffsetValue reports presence through its return value, so a missing offset maps
            // to null.
            fun offset(name: String) = Out<Double>().takeIf { widget.getOffsetValue(name, it) }?.get()
            assertEquals(0.5, widget.value)
            // With maxValue 1.0, a and b fit, and c at 2.0 is left out.
            assertEquals(listOf(0.25, 0.75, null), offsets.map { offset(it.name) })
            maxValue = 0.5
            settle()
            // Lowering maxValue to 0.5 drops b at 0.75 as well, leaving only a.
            assertEquals(listOf(0.25, null, null), offsets.map { offset(it.name) })
        }
    }

    @Test
    fun `ProgressBar follows its state, which serves a single bar`() {
        val bar = Grab()
        var fraction by mutableStateOf(0.25)
        lateinit var state: ProgressBarState
        runGtk({
            state = rememberProgressBarState(fraction)
            ProgressBar(state, bar)
        }) {
            val widget = bar<ProgressBarWidget>()
            // Pulsing is detected by a pulse CSS class on any descendant widget.
            fun pulsing() = widget.descendants().any { it.hasCssClass("pulse") }
            assertEquals(0.25, widget.fraction)
            fraction = 0.5
            settle()
            assertEquals(0.5, widget.fraction)
            // pulse and reset are checked without a settle, so they act on the widget directly.
            state.pulse()
            assertTrue(pulsing())
            state.reset()
            assertFalse(pulsing())
            // reset stops pulsing and keeps the fraction set earlier.
            assertEquals(0.5, widget.fraction)
        }
        var shown by mutableStateOf(false)
        // The state is created when the bar first appears, and its initial fraction reaches the
        // widget.
        runGtk({ if (shown) ProgressBar(rememberProgressBarState(0.75), bar) }) {
            shown = true
            settle()
            assertEquals(0.75, bar<ProgressBarWidget>().fraction)
        }
        // Two bars that share one state fail during composition; gtkApplication rethrows the
        // error, so it leaves runGtk.
        val error = assertThrows<IllegalStateException> {
            runGtk({
                val shared = rememberProgressBarState(0.5)
                ProgressBar(shared)
                ProgressBar(shared)
            }) {}
        }
        assertEquals("ProgressBarState can be associated to a single ProgressBar", error.message)
    }

    @Test
    fun `Spinner spins while spinning is true`() {
        val spinner = Grab()
        var spinning by mutableStateOf(true)
        runGtk({ Spinner(spinner, spinning) }) {
            assertTrue(spinner<SpinnerWidget>().spinning)
            spinning = false
            settle()
            assertFalse(spinner<SpinnerWidget>().spinning)
        }
    }

    // A WAV file of a short silence.
    private fun wav(): String {
        // 800 samples at 8000 Hz last a tenth of a second; at 2 bytes each, they give 1600 data
        // bytes after the 44-byte header.
        val samples = 800
        val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size counts every byte after its own 8: 36 header bytes plus the data.
        data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
        // Format chunk: 16 bytes long, PCM, mono, 8000 Hz, 16000 bytes per second, 2-byte frames
        // of 16 bits.
        data.putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        data.put("data".toByteArray()).putInt(samples * 2)
        // The buffer is all zeros after the header, which is silence in 16-bit PCM.
        return Files.write(Files.createTempFile("sound", ".wav"), data.array()).toString()
    }

    @Test
    fun `MediaControls control the stream of the state's video and follow a new one`() {
        val controls = Grab()
        val state = VideoState(Video.forFilename(wav()))
        runGtk({ MediaControls(state, controls) }) {
            assertEquals(state.video!!.mediaStream, controls<MediaControlsWidget>().mediaStream)
            // Assigning a new video to the state recomposes MediaControls, which must switch to
            // the new stream.
            state.video = Video.forFilename(wav())
            settle()
            assertEquals(state.video!!.mediaStream, controls<MediaControlsWidget>().mediaStream)
        }
    }

    @Test
    fun `WindowControls show the given side`() {
        val controls = Grab()
        runGtk({ WindowControls(controls, PackType.END) }) {
            // Only the side argument is checked.
            assertEquals(PackType.END, controls<WindowControlsWidget>().side)
        }
    }
}
