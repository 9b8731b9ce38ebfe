/*
 * Holds one level string paired with an integer count.
 */
package com.garmevel.core.database

data class LevelCount(val level: String, val cnt: Int)
