/*
 * Starts the app once under Robolectric on a 400 by 800 dp screen and saves a PNG of the whole
 * window, using launch and compose from AppTest.
 */
package com.mibetia.sehatech

import android.graphics.Bitmap
import android.graphics.Canvas
import com.mibetia.sehatech.testing.AppTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): SehatechApplication and MainActivity as Android would run them,
 * against the Supabase replacement, then a screenshot of the screen. It asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp : AppTest() {
    @Test
    fun start() {
        val scenario = launch()
        // Waits for Compose to settle, so the screenshot shows a finished frame.
        compose.waitForIdle()
        // The start.screenshot system property sets the output path, with a default under
        // target/start. absoluteFile makes the printed path complete.
        val file = File(System.getProperty("start.screenshot") ?: "target/start/screen.png").absoluteFile
        file.parentFile.mkdirs()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality value of 100 has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot of the running app: $file")
    }
}
