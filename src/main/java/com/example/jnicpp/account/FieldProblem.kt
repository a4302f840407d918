/*
 * Problem codes that the account form checks return when a field fails.
 */
package com.example.jnicpp.account

internal enum class FieldProblem { USERNAME_INVALID, PASSWORD_TOO_SHORT, INVITE_MISSING }
