package unnamed

import com.garmevel.notify.NotifyLevel

object AlertLevels {
    /** The alert levels, the notification levels' wire names: info, warning, critical. */
    val ALERT_LEVELS = NotifyLevel.entries.map { it.wireName }
}
