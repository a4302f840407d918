/*
 * Checks a password by exact, case-sensitive equality with one fixed constant.
 */
package com.example.jnicpp.bowling

object AdminAuth {
    private const val ADMIN_PASSWORD = "admin123"

    fun isAdminPassword(password: String): Boolean = password == ADMIN_PASSWORD
}
