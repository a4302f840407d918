package com.example.jnicpp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start in its host: launches each launcher activity of the manifest from its
 * MAIN/LAUNCHER intent, as Android would, drives nothing, and saves a screenshot of each screen
 * to target/screens/. Not a test: run it with `mvn test -Dtest=AppStart`; `-Dbase_url=...`
 * hands the account screen its server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // setPackage keeps the query to this app's own launcher activities.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val dir = File("target/screens").apply { mkdirs() }
        for (info in app.packageManager.queryIntentActivities(launcher, 0)) {
            val name = info.activityInfo.name
            val intent = Intent(launcher).setClassName(app.packageName, name)
            System.getProperty("base_url")?.let { intent.putExtra("base_url", it) }
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(name) as Class<android.app.Activity>, intent).setup().get()
            // Runs posted main-thread work, so the first frame is laid out before the screenshot.
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            // The decor view's size comes from the qualifiers: 400 x 800 dp at xhdpi, 800 x 1600
            // px.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Named by the simple class name, so two launchers with the same simple name overwrite
            // one file.
            val file = File(dir, name.substringAfterLast('.') + ".png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot of $name: ${file.absolutePath}")
        }
    }
}
