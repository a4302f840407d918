/*
 * Runs AccountActivity under Robolectric against a PinPointStubServer that is started with port 0,
 * reached through the port it reports, and given one accepted invite. launch builds the activity
 * with that address and waits until the health check has replaced the checking text. click and
 * pick wait until the spinner is gone, so the asserts read the settled result text. Together the
 * tests cover the stored session, the server status, field validation, sign-up, login and logout,
 * an expired token, session upload and listing, and checking, uploading and deleting videos.
 */
package com.example.jnicpp.account

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import com.example.jnicpp.R
import com.example.jnicpp.bowling.idleUntil
import com.example.jnicpp.databinding.ActivityAccountBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pinpoint.PinPointStubServer

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {
    private val server = PinPointStubServer(0, listOf("WELCOME-2026")).apply { start() }
    private val baseUrl = "http://127.0.0.1:${server.port()}"

    @After
    fun stopServer() = server.stop()

    private lateinit var activity: AccountActivity
    private lateinit var b: ActivityAccountBinding

    /**
     * May be called more than once in a test; each call replaces activity and b with a fresh
     * activity.
     */
    private fun launch(url: String = baseUrl) {
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountActivity::class.java).putExtra("base_url", url)
        activity = Robolectric.buildActivity(AccountActivity::class.java, intent).setup().get()
        // Binds to the content frame's first child, the root that setContentView added, so b sees
        // the same views as the activity.
        b = ActivityAccountBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        // Waits until the health call has finished, so status asserts never see the checking text.
        idleUntil { b.tvServerStatus.text.toString() != activity.getString(R.string.account_server_checking) }
    }

    /**
     * When validation fails, no call runs, and the text returned is whatever the result line
     * already held.
     */
    private fun click(button: View): String {
        button.performClick()
        idleUntil { b.progress.visibility == View.GONE }
        return b.tvResult.text.toString()
    }

    /**
     * The defaults are a valid password and the server's invite, so type("ann") alone is enough to
     * sign up.
     */
    private fun type(username: String, password: String = "secret123", invite: String = "WELCOME-2026") {
        b.fieldInvite.editText!!.setText(invite)
        b.fieldUsername.editText!!.setText(username)
        b.fieldPassword.editText!!.setText(password)
    }

    private fun signUp() {
        launch()
        type("ann")
        click(b.btnCreateAccount)
    }

    @Test
    fun aStoredSessionNeedsBothTokenAndUsername() {
        val app = RuntimeEnvironment.getApplication()
        // Reads the preferences file and key by name, so this test depends on AccountStore using
        // "pinpoint_account" and "username".
        AccountStore.save(app, SignedIn("t", "ann"))
        assertEquals(SignedIn("t", "ann"), AccountStore.load(app))
        app.getSharedPreferences("pinpoint_account", 0).edit().remove("username").commit()
        assertEquals(null, AccountStore.load(app))
    }

    @Test
    fun serverStatusOnOpen() {
        launch()
        assertEquals(activity.getString(R.string.account_server_ok), b.tvServerStatus.text.toString())
        // After the server stops, a fresh launch finds the health call failing.
        server.stop()
        launch()
        assertEquals(activity.getString(R.string.account_server_down), b.tvServerStatus.text.toString())
    }

    @Test
    fun createAccountChecksTheFieldsThenRegisters() {
        launch()
        type("a", password = "short")
        // No call runs, so the result stays empty. The invite is valid, so only two fields show
        // errors.
        assertEquals("", click(b.btnCreateAccount))
        assertEquals(activity.getString(R.string.account_problem_username), b.fieldUsername.error)
        assertEquals(activity.getString(R.string.account_problem_password), b.fieldPassword.error)
        assertEquals(null, b.fieldInvite.error)

        type("ann")
        assertEquals(activity.getString(R.string.account_created), click(b.btnCreateAccount))
        assertEquals(View.VISIBLE, b.groupSignedIn.visibility)
        assertEquals(View.GONE, b.groupSignedOut.visibility)
        assertEquals("Signed in as ann", b.tvSignedInAs.text.toString())
        assertEquals("ann", AccountStore.load(activity)!!.username)
    }

    @Test
    fun logOutLogInRestoreAndExpiredLogin() {
        signUp()
        assertEquals(activity.getString(R.string.account_logged_out), click(b.btnLogout))
        assertEquals(null, AccountStore.load(activity))
        type("ann", password = "wrong-password")
        // The server's message reaches the screen through the account_error_prefix format.
        assertEquals("Error: Wrong username or password.", click(b.btnLogin))
        type("ann")
        assertEquals(activity.getString(R.string.account_logged_in), click(b.btnLogin))

        // A new activity restores the sign-in that login stored.
        launch()
        assertEquals(View.VISIBLE, b.groupSignedIn.visibility)
        assertEquals("Signed in as ann", b.tvSignedInAs.text.toString())

        // The stub rejects this unknown token with a 401, since only that status while signed in
        // produces the expired message.
        AccountStore.save(activity, SignedIn("stale-token", "ann"))
        launch()
        assertEquals(activity.getString(R.string.account_login_expired), click(b.btnSendTestSession))
        assertEquals(View.VISIBLE, b.groupSignedOut.visibility)
        assertEquals(null, AccountStore.load(activity))
    }

    @Test
    fun sendTheSampleSessionAndListTheSessions() {
        signUp()
        // The id is whatever number the server assigned.
        assertTrue(click(b.btnSendTestSession).matches(Regex("Test session sent \\(id \\d+\\)\\.")))
        val lines = click(b.btnShowSessions).lines()
        assertEquals(activity.getString(R.string.account_sessions_header), lines[0])
        assertTrue(lines[1], lines[1].endsWith("5 steps"))
        assertEquals(2, lines.size)
    }

    /** Picks [uri] and returns the first thing the screen said, while the library check ran. */
    private fun pick(uri: Uri): String {
        val said = mutableListOf<String>()
        // Records every text the result line shows, because the checking text is replaced before
        // the wait ends. first() is runCall's working text.
        val watcher = b.tvResult.doAfterTextChanged { said += it.toString() }
        b.btnUploadVideo.performClick()
        // Robolectric captures the GetContent launch instead of opening a picker, and
        // receiveResult feeds the uri back to pickVideo.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        idleUntil { b.progress.visibility == View.GONE }
        b.tvResult.removeTextChangedListener(watcher)
        return said.first()
    }

    private fun video(name: String, bytes: Int, knownSize: Boolean = true): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            // Without SIZE the provider reports no size, so onVideoPicked keeps -1.
            if (knownSize) put(MediaStore.MediaColumns.SIZE, bytes)
        }
        val uri = activity.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)!!
        activity.contentResolver.openOutputStream(uri)!!.use { it.write(ByteArray(bytes) { i -> i.toByte() }) }
        return uri
    }

    @Test
    fun uploadVideosCheckedAgainstTheLibraryThenSeeAndDeleteOneInMyVideos() {
        signUp()
        // A zero-byte clip fails the check as EMPTY, and nothing is uploaded.
        pick(video("empty.mp4", 0))
        assertEquals(activity.getString(R.string.account_video_empty), b.tvResult.text.toString())

        assertEquals("Checking clip.mp4…", pick(video("clip.mp4", 300_000)))
        // 300000 bytes is 292.97 KB, shown as 292 KB, so formatSize truncates.
        assertEquals("Video uploaded: clip.mp4 (292 KB).", b.tvResult.text.toString())
        pick(video("phone.mp4", 1000, knownSize = false))
        assertEquals(activity.getString(R.string.account_video_size_unknown), ShadowToast.getTextOfLatestToast())
        // The size shown comes from the server's reply, which counted the 1000 bytes actually
        // sent.
        assertEquals("Video uploaded: phone.mp4 (1000 bytes).", b.tvResult.text.toString())

        click(b.btnMyVideos)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Only clip and phone are stored, because the empty clip was refused.
        assertEquals(2, list.adapter.count)
        assertTrue((list.adapter.getItem(0) as String).startsWith("clip.mp4\n292 KB · "))
        list.performItemClick(list, 0, 0)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Delete clip.mp4?", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { b.progress.visibility == View.GONE }
        assertEquals(activity.getString(R.string.account_video_deleted), b.tvResult.text.toString())
        val token = AccountStore.load(activity)!!.token
        // Asks the server directly with a fresh client, so the result does not depend on what the
        // screen shows.
        val left = (PinPointApi(baseUrl).listVideos(token) as ApiResult.Ok).value.videos
        assertEquals(listOf("phone.mp4"), left.map { it.name })
    }

    @Test
    fun aLibraryCheckThatFailsSaysTheServerIsNotReady() {
        signUp()
        // Stopped after sign-up, so only the library fetch fails and onFailed supplies the
        // not-ready message.
        server.stop()
        pick(video("clip.mp4", 1000))
        assertEquals("The server can't take videos now: ${PinPointApi.UNREACHABLE}", b.tvResult.text.toString())
    }
}
