package com.garmevel.core.database

/** Результат агрегата — число непрочитанных по номеру. */
data class UnreadByPhone(val phone: String, val cnt: Int)
