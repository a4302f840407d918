/*
 * Shows a modal dialog with a masked text field whose confirm button passes the typed text to
 * AdminAuth, then either runs the caller's onSuccess callback or shows a short failure toast.
 * Cancel only dismisses the dialog, and nothing is kept between calls.
 */
package com.example.jnicpp.bowling

import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.example.jnicpp.R

object AdminLoginPrompt {
    fun show(context: Context, onSuccess: () -> Unit) {
        val passwordInput = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            hint = context.getString(R.string.admin_password_hint)
            // Converts 16 dp to pixels, so at density 2.0 each side gets 32 px.
            val pad = (16 * context.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }

        AlertDialog.Builder(context)
            .setTitle(R.string.admin_login_title)
            .setMessage(R.string.admin_login_message)
            .setView(passwordInput)
            .setPositiveButton(R.string.admin_login_confirm) { _, _ ->
                if (AdminAuth.isAdminPassword(passwordInput.text.toString())) {
                    onSuccess()
                } else {
                    Toast.makeText(context, R.string.admin_login_failed, Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(R.string.admin_login_cancel, null)
            .show()
    }
}
