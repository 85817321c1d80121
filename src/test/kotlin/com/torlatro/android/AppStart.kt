package com.torlatro.android

import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README's start: opens the app against the stub server in the mode of -Dui (tv or phone, phone
 * by default), waits for the home screen's data, prints what the screen shows and writes a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest(tv = System.getProperty("ui") == "tv") {

    @Test
    fun start() {
        val ui = System.getProperty("ui") ?: "phone"
        // The first item row of the stub's home screen.
        waitForText(server.data.homeItems.first().name)
        // Images load from the stub server after the texts.
        val settled = System.currentTimeMillis() + 2000
        waitUntil { System.currentTimeMillis() > settled }
        println("Screen ($ui):\n" + screenTexts().joinToString("\n"))
        val png = File("target/app-start-$ui.png")
        screenshot(png)
        println("Screenshot: ${png.absolutePath}")
    }
}
