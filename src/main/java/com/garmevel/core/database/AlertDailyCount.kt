/*
 * Pairs a day, kept as a String, with an Int count for it.
 */
package com.garmevel.core.database

data class AlertDailyCount(val day: String, val count: Int)
