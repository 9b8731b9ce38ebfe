package com.garmevel.notify

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChannelRulesTest {

    private fun rules(limit: Int, sent: Int) = object : ChannelRules {
        override fun minLevel() = NotifyLevel.INFO
        override fun dailyLimit() = limit
        override fun sentToday() = sent
    }

    @Test
    fun dailyQuotaCountsDownAndZeroMeansUnlimited() {
        assertTrue(rules(5, 4).hasQuota())
        assertFalse(rules(5, 5).hasQuota())
        assertEquals(0, rules(5, 7).remaining())
        assertEquals(2, rules(5, 3).remaining())
        assertTrue(rules(ChannelRules.UNLIMITED, 1_000).hasQuota())
        assertEquals(Int.MAX_VALUE, rules(ChannelRules.UNLIMITED, 1_000).remaining())
    }

    @Test
    fun levelsParseCaseInsensitivelyAndUnknownFallsBackToInfo() {
        assertEquals(NotifyLevel.CRITICAL, NotifyLevel.fromWire("Critical"))
        assertEquals(NotifyLevel.WARNING, NotifyLevel.fromWire("warning"))
        assertEquals(NotifyLevel.INFO, NotifyLevel.fromWire("loud"))
    }

    @Test
    fun retryBackoffOnlyCountsWaitsBetweenAttempts() {
        assertEquals(8_000L, RetryPolicy.DEFAULT.totalBackoffMs)
        assertEquals(2_000L, RetryPolicy(maxAttempts = 2).totalBackoffMs)
        assertEquals(0L, RetryPolicy(maxAttempts = 1).totalBackoffMs)
    }
}
