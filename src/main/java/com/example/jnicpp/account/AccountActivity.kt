/*
 * Runs the account screen: it reads the server address from the launching Intent, restores any
 * saved sign-in, and checks the server's health when the screen opens. Each button validates its
 * inputs and then hands one PinPointApi call to runCall. runCall runs the call on Dispatchers.IO
 * and updates the progress spinner and result text back on the main thread. After onCreate loads
 * signedIn, only signIn and signOut write it, and each first persists the change through
 * AccountStore before redrawing the two groups. A picked video is checked against the server's
 * library and limits, and it is uploaded only if that check passes.
 */
package com.example.jnicpp.account

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.jnicpp.R
import com.example.jnicpp.databinding.ActivityAccountBinding
import com.google.android.material.textfield.TextInputLayout
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Account screen: creates an account or logs in on the PinPoint server, then sends sessions and
 * videos. The server address comes from the launching Intent's [EXTRA_BASE_URL].
 */
class AccountActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAccountBinding
    /**
     * Built once in onCreate, and every runCall passes this same instance to its call.
     */
    private lateinit var api: PinPointApi
    /**
     * Null while signed out. The buttons that need a token return silently on null instead of
     * calling the server.
     */
    private var signedIn: SignedIn? = null

    /**
     * Registered when the activity is constructed, as the result API requires before the activity
     * starts. A cancelled pick gives a null uri, which is ignored.
     */
    private val pickVideo = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { onVideoPicked(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // api has to exist before checkServer below launches its health call.
        api = PinPointApi(intent.getStringExtra(EXTRA_BASE_URL) ?: PinPointApi.DEFAULT_BASE_URL)

        // Restores the saved sign-in, and renderSession then makes the visible group match it.
        signedIn = AccountStore.load(this)
        renderSession()
        checkServer()

        binding.btnCreateAccount.setOnClickListener {
            // Only the invite is trimmed. The username and password are validated and sent exactly
            // as typed.
            val invite = fieldText(binding.fieldInvite).trim()
            val username = fieldText(binding.fieldUsername)
            val password = fieldText(binding.fieldPassword)
            // Every field is checked, so all problems show at once.
            val valid = listOf(
                showProblem(binding.fieldInvite, AccountValidation.invite(invite)),
                showProblem(binding.fieldUsername, AccountValidation.username(username)),
                showProblem(binding.fieldPassword, AccountValidation.password(password)),
            ).all { it }
            // On success register yields a SignedIn, which signIn stores and shows.
            if (valid) {
                runCall({ it.register(invite, username, password) }) { signIn(it, R.string.account_created) }
            }
        }
        binding.btnLogin.setOnClickListener {
            val username = fieldText(binding.fieldUsername)
            val password = fieldText(binding.fieldPassword)
            // Login validates only the username and password, so the invite field and any error on
            // it are left as they are.
            val valid = listOf(
                showProblem(binding.fieldUsername, AccountValidation.username(username)),
                showProblem(binding.fieldPassword, AccountValidation.password(password)),
            ).all { it }
            if (valid) {
                runCall({ it.login(username, password) }) { signIn(it, R.string.account_logged_in) }
            }
        }
        binding.btnLogout.setOnClickListener { signOut(R.string.account_logged_out) }
        binding.btnSendTestSession.setOnClickListener {
            val token = signedIn?.token ?: return@setOnClickListener
            runCall({ it.uploadTestSession(token) }) { id ->
                binding.tvResult.text = getString(R.string.account_session_sent, id)
            }
        }
        binding.btnShowSessions.setOnClickListener {
            val token = signedIn?.token ?: return@setOnClickListener
            runCall({ it.listSessions(token) }) { sessions ->
                binding.tvResult.text = if (sessions.isEmpty()) {
                    getString(R.string.account_sessions_none)
                } else {
                    (listOf(getString(R.string.account_sessions_header)) + sessions.map {
                        getString(R.string.account_session_line, it.id, it.recordedAt, it.stepCount)
                    }).joinToString("\n")
                }
            }
        }
        // Limits the picker to video MIME types; the chosen uri comes back through pickVideo's
        // callback.
        binding.btnUploadVideo.setOnClickListener { pickVideo.launch("video/*") }
        binding.btnMyVideos.setOnClickListener { showVideos() }
        binding.btnAccountBack.setOnClickListener { finish() }
    }

    private fun checkServer() {
        binding.tvServerStatus.setText(R.string.account_server_checking)
        lifecycleScope.launch {
            // Only an Ok result counts as reachable. Any failure, including an error status from a
            // running server, shows as down.
            val reachable = withContext(Dispatchers.IO) { api.health() } is ApiResult.Ok
            binding.tvServerStatus.setText(if (reachable) R.string.account_server_ok else R.string.account_server_down)
            binding.tvServerStatus.setTextColor(
                ContextCompat.getColor(this@AccountActivity, if (reachable) R.color.account_ok else R.color.account_error),
            )
        }
    }

    /**
     * Runs [call] off the main thread with the progress and [working] shown, then hands a success to [onOk]. A
     * 401 on a signed-in call signs out; other failures go to [onFailed], or show their message.
     */
    private fun <T> runCall(
        call: (PinPointApi) -> ApiResult<T>,
        onFailed: ((ApiResult.Failed) -> Unit)? = null,
        working: String = getString(R.string.account_working),
        onOk: (T) -> Unit,
    ) {
        // Set on the main thread before the switch to IO, so the spinner and working text stay
        // visible for the whole call.
        binding.progress.visibility = View.VISIBLE
        binding.tvResult.text = working
        // lifecycleScope cancels this coroutine when the activity is destroyed, so a late result
        // never reaches the views.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { call(api) }
            binding.progress.visibility = View.GONE
            // Clearing the text here means each branch starts from an empty result line, and an
            // onOk that sets no text leaves it blank.
            binding.tvResult.text = ""
            // Branch order matters. A 401 while signed in always signs out, even when onFailed is
            // given, so a custom handler never sees an expired login. A 401 while signed out falls
            // through to the later branches.
            when {
                result is ApiResult.Ok -> onOk(result.value)
                result is ApiResult.Failed && result.status == 401 && signedIn != null ->
                    signOut(R.string.account_login_expired)
                result is ApiResult.Failed && onFailed != null -> onFailed(result)
                result is ApiResult.Failed ->
                    binding.tvResult.text = getString(R.string.account_error_prefix, result.message)
            }
        }
    }

    /**
     * Persists the session before setting the field, so the next launch restores it. The message
     * then replaces the result text that runCall cleared.
     */
    private fun signIn(session: SignedIn, @StringRes message: Int) {
        AccountStore.save(this, session)
        signedIn = session
        renderSession()
        binding.tvResult.setText(message)
    }

    /**
     * Clears storage and memory together, so neither a relaunch nor a later button click can reuse
     * the old token.
     */
    private fun signOut(@StringRes message: Int) {
        AccountStore.clear(this)
        signedIn = null
        renderSession()
        binding.tvResult.setText(message)
    }

    /**
     * The two groups always have opposite visibility, and tvSignedInAs gets null text when signed
     * out.
     */
    private fun renderSession() {
        val session = signedIn
        binding.groupSignedOut.visibility = if (session == null) View.VISIBLE else View.GONE
        binding.groupSignedIn.visibility = if (session == null) View.GONE else View.VISIBLE
        binding.tvSignedInAs.text = session?.let { getString(R.string.account_signed_in_as, it.username) }
    }

    /**
     * A missing EditText or null text reads as an empty string, never as null.
     */
    private fun fieldText(field: TextInputLayout): String = field.editText?.text?.toString().orEmpty()

    /** Shows [problem] on [field], or clears its error; true when the field passed. */
    private fun showProblem(field: TextInputLayout, problem: FieldProblem?): Boolean {
        // The when is used as an expression without an else branch, so every FieldProblem value
        // must be mapped to a message here or the code does not compile.
        field.error = problem?.let {
            getString(
                when (it) {
                    FieldProblem.USERNAME_INVALID -> R.string.account_problem_username
                    FieldProblem.PASSWORD_TOO_SHORT -> R.string.account_problem_password
                    FieldProblem.INVITE_MISSING -> R.string.account_problem_invite
                },
            )
        }
        return problem == null
    }

    /**
     * Reads the clip's display name and size, fetches the library to check the clip against the
     * limits and the current count, and uploads only when no problem is found.
     */
    private fun onVideoPicked(uri: Uri) {
        val token = signedIn?.token ?: return
        // The last path segment, or "video", is kept only when the provider gives no display name.
        var name = uri.lastPathSegment ?: "video"
        // A size the provider does not know stays -1, which the checks and the upload accept.
        var size = -1L
        // query may return null, and use closes the cursor. Index 0 is DISPLAY_NAME and index 1 is
        // SIZE, following the projection's order.
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
            if (it.moveToFirst()) {
                it.getString(0)?.let { shown -> name = shown }
                if (!it.isNull(1)) size = it.getLong(1)
            }
        }
        // onFailed replaces the generic error, so a failed library fetch reads as the server not
        // being ready. A 401 while signed in still signs out first.
        runCall(
            { it.listVideos(token) },
            onFailed = { failed ->
                binding.tvResult.text = getString(R.string.account_video_server_not_ready, failed.message)
            },
            working = getString(R.string.account_video_checking, name),
        ) { library ->
            val limits = library.limits
            // The current video count is passed so the check can refuse a clip once maxVideos is
            // already reached.
            val problem = VideoValidation.checkAgainst(size, library.videos.size, limits)
            if (problem != null) {
                binding.tvResult.text = when (problem) {
                    VideoProblem.EMPTY -> getString(R.string.account_video_empty)
                    VideoProblem.TOO_LARGE -> getString(
                        R.string.account_video_too_large,
                        VideoValidation.formatSize(size),
                        VideoValidation.formatSize(limits.maxVideoBytes),
                    )
                    VideoProblem.TOO_MANY -> getString(R.string.account_video_count_limit, limits.maxVideos)
                    VideoProblem.QUOTA_FULL -> getString(
                        R.string.account_video_quota_full,
                        VideoValidation.formatSize(limits.usedBytes),
                        VideoValidation.formatSize(limits.quotaBytes),
                    )
                }
                // Returning here stops the upload from starting and leaves the problem text as the
                // result.
                return@runCall
            }
            // An unknown size passes the checks, so the user is warned with a toast and the upload
            // still goes ahead.
            if (size < 0) Toast.makeText(this, R.string.account_video_size_unknown, Toast.LENGTH_LONG).show()
            uploadVideo(token, uri, name, size)
        }
    }

    /**
     * Streams the clip to the server and reports the bytes sent in the result line. On success it
     * shows the name and size the server returned for the stored video.
     */
    private fun uploadVideo(token: String, uri: Uri, name: String, size: Long) {
        // openVideo is a lambda, so the stream is opened inside the IO call. A provider that
        // returns null raises FileNotFoundException instead of handing over a null stream.
        runCall({ client ->
            client.uploadVideo(
                token = token,
                name = name,
                sizeBytes = size,
                openVideo = { contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString()) },
                onProgress = { sent, _ ->
                    runOnUiThread {
                        // The upload runs inside the Dispatchers.IO call, so each progress text
                        // update is posted to the UI thread.
                        binding.tvResult.text =
                            getString(R.string.account_video_uploading, name, VideoValidation.formatSize(sent))
                    }
                },
            )
        }) { video ->
            binding.tvResult.text =
                getString(R.string.account_video_sent, video.name, VideoValidation.formatSize(video.sizeBytes))
        }
    }

    private fun showVideos() {
        val token = signedIn?.token ?: return
        runCall({ it.listVideos(token) }) { library ->
            val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.account_videos_header)
                .setNegativeButton(R.string.account_close, null)
            if (library.videos.isEmpty()) {
                // An empty library shows a message instead of an empty list.
                dialog.setMessage(R.string.account_videos_none)
            } else {
                val lines = library.videos.map {
                    getString(R.string.account_video_line, it.name, VideoValidation.formatSize(it.sizeBytes), it.createdAt)
                }
                // which indexes library.videos directly, because lines was mapped from it in the
                // same order.
                dialog.setItems(lines.toTypedArray()) { _, which -> confirmDelete(token, library.videos[which]) }
            }
            dialog.show()
        }
    }

    /**
     * Deletes only after the positive button is pressed, reusing the token captured when the list
     * was opened.
     */
    private fun confirmDelete(token: String, video: VideoSummary) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.account_video_delete_confirm, video.name))
            .setPositiveButton(R.string.account_video_delete) { _, _ ->
                runCall({ it.deleteVideo(token, video.id) }) {
                    binding.tvResult.setText(R.string.account_video_deleted)
                }
            }
            .setNegativeButton(R.string.account_cancel, null)
            .show()
    }

    companion object {
        /** Intent string extra with the server address; PinPointApi.DEFAULT_BASE_URL without it. */
        const val EXTRA_BASE_URL = "base_url"
    }
}
