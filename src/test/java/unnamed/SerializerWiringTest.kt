/*
 * Checks how three serializable models are wired, using the default Json instance: reading
 * camelCase aliases and writing wire names, filling in defaults for absent keys, and rejecting a
 * missing required field.
 */
package unnamed

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SerializerWiringTest {

    @Test
    fun manifestReadsCamelCaseAliasesAndWritesWireNames() {
        // The camelCase keys are accepted on input.
        val manifest = Json.decodeFromString(VersionManifest.serializer(), """{"versionName":"2.1.0","apkUrl":"http://h/a.apk","apkSize":42}""")
        assertEquals(VersionManifest("2.1.0", "http://h/a.apk", null, 42L), manifest)
        // Output uses the wire names, and the third property, which is null, is not written.
        assertEquals("""{"version":"2.1.0","apk_url":"http://h/a.apk","apk_size":42}""", Json.encodeToString(VersionManifest.serializer(), manifest))
    }

    @Test
    fun absentKeysTakeDefaultsAndDefaultsAreNotWritten() {
        // Absent keys take their defaults, so the object equals one built with only these two
        // values.
        val config = Json.decodeFromString(DownloadConfig.serializer(), """{"maxConcurrent":5,"btEnableDht":false}""")
        assertEquals(DownloadConfig(maxConcurrent = 5, btEnableDht = false), config)
        // Only these two properties are written, so the other properties, left at their defaults,
        // are omitted.
        assertEquals("""{"maxConcurrent":5,"btEnableDht":false}""", Json.encodeToString(DownloadConfig.serializer(), config))
    }

    @Test
    fun missingRequiredElementIsRejected() {
        // "title" is present but a required element is not, so decoding throws
        // MissingFieldException.
        assertThrows(MissingFieldException::class.java) {
            Json.decodeFromString(PushNotification.serializer(), """{"type":"sms","level":"info","title":"t"}""")
        }
    }
}
