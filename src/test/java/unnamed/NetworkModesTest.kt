/*
 * Checks that several mode aliases each map to a modem code, that an unrecognised mode comes back
 * unchanged, and that an alias also resolves to a display name.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkModesTest {

    @Test
    fun aliasesNormaliseToModemCodesAndUnknownPassesThrough() {
        assertEquals("Only_5G", NetworkModes.normalizeMode("nr5g_only"))
        assertEquals("WL_AND_5G", NetworkModes.normalizeMode("AUTO"))
        assertEquals("Only_LTE", NetworkModes.normalizeMode("4g_only"))
        // No alias matches here, so the input is returned as given.
        assertEquals("gsm_only", NetworkModes.normalizeMode("gsm_only"))
        assertEquals("5G SA", NetworkModes.displayName("5G_ONLY"))
    }
}
