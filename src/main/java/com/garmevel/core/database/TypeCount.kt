package com.garmevel.core.database

data class TypeCount(val type: String, val cnt: Int)
