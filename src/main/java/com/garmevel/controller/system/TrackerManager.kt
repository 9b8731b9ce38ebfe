package com.garmevel.controller.system

import kotlinx.serialization.Serializable

/**
 * Holds the BitTorrent tracker-list metadata model.
 */
class TrackerManager {
    /**
     * When the tracker list was last fetched, from where, how many trackers it had, the fetch
     * status and the trackers the user added by hand.
     */
    @Serializable(with = TrackerMetaSerializer::class)
    data class TrackerMeta(
        val lastUpdated: Long = 0L,
        val sourceUrl: String = "",
        val trackerCount: Int = 0,
        val status: String = "idle",
        val manualTrackers: String = ""
    )
}
