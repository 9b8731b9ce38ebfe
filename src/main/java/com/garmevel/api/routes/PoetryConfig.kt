package com.garmevel.api.routes

import kotlinx.serialization.Serializable

/**
 * Settings of the poetry (verse) widget.
 */
@Serializable(with = PoetryConfigSerializer::class)
data class PoetryConfig(
    val enabled: Boolean = false,
    val showOrigin: Boolean = true
)
