package com.example.jnicpp.account

// Client-side checks of account form fields, each returning the problem found or null.

internal object AccountValidation {
    /**
     * Whole string must match: 3 to 32 letters, digits, underscore, dot or hyphen.
     */
    private val USERNAME = Regex("^[A-Za-z0-9_.-]{3,32}$")

    fun username(value: String): FieldProblem? =
        if (USERNAME.matches(value)) null else FieldProblem.USERNAME_INVALID

    /**
     * Accepts 8 through 200 characters; a 201-character password also yields PASSWORD_TOO_SHORT.
     */
    fun password(value: String): FieldProblem? =
        if (value.length in 8 until 201) null else FieldProblem.PASSWORD_TOO_SHORT

    /**
     * Surrounding whitespace does not count toward the 8-character minimum.
     */
    fun invite(value: String): FieldProblem? =
        if (value.trim().length >= 8) null else FieldProblem.INVITE_MISSING
}
