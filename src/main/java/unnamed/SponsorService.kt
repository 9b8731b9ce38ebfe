package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The service behind the /api/sponsors routes. */
class SponsorService(private val preferences: SharedPreferences, private val context: Context)
