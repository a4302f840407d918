/*
 * Unit tests for VideoValidation and AccountValidation at their boundaries, with no activity or
 * server involved.
 */
package com.example.jnicpp.account

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AccountRulesTest {
    /**
     * usedBytes 4500 of quotaBytes 5000 leaves 500 bytes free, so a 500-byte clip fits and a
     * 501-byte clip does not.
     */
    private val limits = VideoLimits(maxVideoBytes = 1000, quotaBytes = 5000, usedBytes = 4500, maxVideos = 3)

    @Test
    fun aVideoIsCheckedForSizeThenCountThenQuota() {
        assertEquals(VideoProblem.EMPTY, VideoValidation.checkAgainst(0, 0, limits))
        // Count 3 is also at maxVideos, yet TOO_LARGE wins, so size is checked before count.
        assertEquals(VideoProblem.TOO_LARGE, VideoValidation.checkAgainst(1001, 3, limits))
        // 600 bytes would also overrun the quota, yet TOO_MANY wins, so count is checked before
        // quota.
        assertEquals(VideoProblem.TOO_MANY, VideoValidation.checkAgainst(600, 3, limits))
        assertEquals(VideoProblem.QUOTA_FULL, VideoValidation.checkAgainst(501, 2, limits))
        assertNull(VideoValidation.checkAgainst(500, 2, limits))
        // An unknown size is let through.
        assertNull(VideoValidation.checkAgainst(-1, 2, limits))
    }

    @Test
    fun sizesReadInTheirUnit() {
        assertEquals("500 bytes", VideoValidation.formatSize(500))
        // 2047 bytes shows as 1 KB, not 2, so values are truncated rather than rounded.
        assertEquals("1 KB", VideoValidation.formatSize(2047))
        assertEquals("1.5 MB", VideoValidation.formatSize(1536L * 1024))
        // Gigabytes show two decimals, while megabytes above show one.
        assertEquals("3.00 GB", VideoValidation.formatSize(3L * 1024 * 1024 * 1024))
    }

    @Test
    fun accountFieldsAreCheckedAtTheirBounds() {
        assertNull(AccountValidation.username("a_b"))
        // Lengths 3 to 32 pass, and underscores are allowed.
        assertNull(AccountValidation.username("x".repeat(32)))
        assertEquals(FieldProblem.USERNAME_INVALID, AccountValidation.username("ab"))
        assertEquals(FieldProblem.USERNAME_INVALID, AccountValidation.username("x".repeat(33)))
        assertEquals(FieldProblem.USERNAME_INVALID, AccountValidation.username("ann smith"))
        assertNull(AccountValidation.password("12345678"))
        assertNull(AccountValidation.password("x".repeat(200)))
        assertEquals(FieldProblem.PASSWORD_TOO_SHORT, AccountValidation.password("1234567"))
        assertEquals(FieldProblem.PASSWORD_TOO_SHORT, AccountValidation.password("x".repeat(201)))
        assertNull(AccountValidation.invite("ABCD-123"))
        // invite() does not trim, and the activity trims before calling it.
        assertEquals(FieldProblem.INVITE_MISSING, AccountValidation.invite("  ABC-123  "))
    }
}
