/*
 * Exercises PairingGuard and deviceName directly, without HTTP, on the AppConfig prefs and a
 * file-backed DeviceRegistry. One test expects revokeAll to succeed with a null password while no
 * password has been set. The other expects deviceName to prefer the device_name global setting
 * over Build.MODEL.
 */
package unnamed

import android.os.Build
import android.provider.Settings
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the guarded /api/pairing handlers rest on, built on the prefs and registry that BackendService gives the guard. */
@RunWith(RobolectricTestRunner::class)
class PairingRevokeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val config = AppConfig(context)
    private val registry = DeviceRegistry(File(context.filesDir, "pairing"))
    private val service = BlacklistService(config.prefs, registry, DeviceBlacklist(context))
    private val guard = PairingGuard(registry, NonceCache(), service, ApprovalStore(config.prefs), config.prefs)

    @After
    fun close() = registry.close()

    @Test
    fun withNoPasswordSetAPairedDeviceUnpairsAllWithoutOne() {
        registry.put(DeviceRecord("fp1"))
        assertTrue(guard.hasDefaultPassword())
        assertEquals(PairSuccess, guard.revokeAll(null, "10.0.0.2"))
        assertTrue(registry.devices.isEmpty())
    }

    @Test
    fun deviceNameFallsBackToTheModel() {
        // With the device_name setting not yet written, the fallback is Build.MODEL.
        assertEquals(Build.MODEL, deviceName(context))
        Settings.Global.putString(context.contentResolver, "device_name", "router")
        assertEquals("router", deviceName(context))
    }
}
