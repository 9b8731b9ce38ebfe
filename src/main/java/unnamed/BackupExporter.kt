/*
 * Packs backup sections into an inner ZIP, describes it in a JSON manifest and wraps both in an
 * outer ZIP returned as bytes. The sections first pass through `owner.codec.collect`, and its
 * output becomes the inner ZIP entries in iteration order. The manifest records the inner ZIP's
 * SHA-256 and, when encrypted, the PBKDF2 parameters and Base64-style salt. The outer archive
 * always holds `manifest.json` first, then either `payload.enc` or the plain `payload.zip`.
 */
package unnamed

import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.Arrays
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class BackupExporter(private val owner: BackupConfigOwner) {

    suspend fun export(
        sections: LinkedHashMap<String, ByteArray>,
        encrypted: Boolean,
        password: String,
    ): ByteArray {
        val payloadSections = owner.codec.collect(sections)
        val encoder = BackupConfigOwner.encoder
        val payloadStream = ByteArrayOutputStream()
        // `use` closes the stream, which finishes the ZIP, so `toByteArray` below sees a complete
        // archive.
        ZipOutputStream(payloadStream).use { zos ->
            for ((name, bytes) in payloadSections) {
                zos.putNextEntry(ZipEntry(name))
                zos.write(bytes)
                zos.closeEntry()
            }
        }
        val payloadZip = payloadStream.toByteArray()
        val sectionCount = payloadSections.size
        // A fresh 16-byte salt is drawn on every call but only recorded and used when `encrypted`
        // is true.
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val manifestMap = buildJsonObject {
            put("format", 1)
            put("created_at", System.currentTimeMillis())
            put("device_id", owner.deviceInfo.deviceId())
            put("encrypted", encrypted)
            put("section_count", sectionCount)
            // The hash covers the unencrypted inner ZIP, so a reader checks it after decryption.
            put("payload_sha256", BackupConfigOwner.sha256(payloadZip))
            if (encrypted) {
                put("kdf", buildJsonObject {
                    put("algorithm", "PBKDF2WithHmacSHA256")
                    put("iterations", 600000)
                    put("salt", encoder.encodeToString(salt))
                })
            }
        }
        // These exact bytes are both written as `manifest.json` and passed to `encrypt`, so the
        // two must not diverge.
        val manifestJson = manifestMap.toString().toByteArray(Charsets.UTF_8)

        val outer = ByteArrayOutputStream()
        ZipOutputStream(outer).use { zos ->
            zos.putNextEntry(ZipEntry("manifest.json"))
            zos.write(manifestJson)
            zos.closeEntry()
            if (encrypted) {
                val pwd = password.toCharArray()
                val sealedPayload = try {
                    CipherPayload.encrypt(payloadZip, pwd, salt, manifestJson)
                } finally {
                    // Runs even if `encrypt` throws, so the password copy is always zeroed.
                    Arrays.fill(pwd, '\u0000')
                }
                zos.putNextEntry(ZipEntry("payload.enc"))
                // The IV is written directly before the ciphertext with no length field, so a
                // reader must know the IV size to split them.
                zos.write(sealedPayload.iv)
                zos.write(sealedPayload.cipherText)
                zos.closeEntry()
            } else {
                zos.putNextEntry(ZipEntry("payload.zip"))
                zos.write(payloadZip)
                zos.closeEntry()
            }
        }
        return outer.toByteArray()
    }
}
