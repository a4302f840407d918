/*
 * Keeps a token and username pair in private shared preferences, so save, load and clear all act
 * on the same file and keys.
 */
package com.example.jnicpp.account

import android.content.Context

/** Keeps the signed-in session across launches. */
internal object AccountStore {
    private const val PREFS = "pinpoint_account"
    private const val KEY_TOKEN = "token"
    private const val KEY_USERNAME = "username"

    fun load(context: Context): SignedIn? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // If either key is absent, load returns null instead of building a partial SignedIn.
        val token = prefs.getString(KEY_TOKEN, null) ?: return null
        val username = prefs.getString(KEY_USERNAME, null) ?: return null
        return SignedIn(token, username)
    }

    fun save(context: Context, signedIn: SignedIn) {
        // Both keys go through one editor, and apply writes them in the background without
        // reporting failure.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_TOKEN, signedIn.token)
            .putString(KEY_USERNAME, signedIn.username)
            .apply()
    }

    /** Sign out: forget the stored token and username. */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
