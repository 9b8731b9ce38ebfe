package unnamed

import android.content.Context
import android.content.SharedPreferences
import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respondBytes
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.NetworkInterface
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.zip.ZipInputStream
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/** The setting keys that hold secrets (counted as sensitive in a backup). */
object SettingsKeys {
    val SENSITIVE = setOf("goform_password", "pairing_code", "remote_backup_passphrase", "core_password")
}

/** One section of a backup as the inspection lists it. */
class BackupSection(val path: String, val items: Int, val sensitiveItems: Int, val label: String)

/** An uploaded backup archive: its manifest (and the manifest's bytes, which the encryption authenticates) and its payload. */
class Backup(val manifest: JsonObject, val manifestBytes: ByteArray, val encrypted: Boolean, val payload: ByteArray)

/** What a restore did: the sections applied and failed, and whether the service needs a restart. */
class RestoreOutcome(val applied: List<String>, val failed: List<String>, val needsRestart: Boolean)

/** The value a JSON element holds (null, boolean, number, string, list or map). */
fun JsonElement.unwrap(): Any? = when (this) {
    is JsonNull -> null
    is JsonPrimitive -> if (isString) content else booleanOrNull ?: longOrNull ?: doubleOrNull ?: content
    is JsonArray -> map { it.unwrap() }
    is JsonObject -> mapValues { it.value.unwrap() }
}

/** Whether [address] is one of this device's tunnel interface addresses. */
fun isTunnelAddress(address: String, tunnelAddresses: List<String>): Boolean = address.substringBefore('%') in tunnelAddresses

/** An AES-GCM sealed payload; the key comes from the passphrase with PBKDF2WithHmacSHA256. */
class CipherPayload(val iv: ByteArray, val cipherText: ByteArray) {
    companion object {
        private fun key(password: CharArray, salt: ByteArray, iterations: Int) = SecretKeySpec(
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password, salt, iterations, 256)).encoded, "AES")

        fun encrypt(plain: ByteArray, password: CharArray, salt: ByteArray, aad: ByteArray): CipherPayload {
            val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, key(password, salt, 600000), GCMParameterSpec(128, iv))
            cipher.updateAAD(aad)
            return CipherPayload(iv, cipher.doFinal(plain))
        }

        /** [sealed] is the IV (12 bytes) followed by the cipher text. */
        fun decrypt(sealed: ByteArray, password: CharArray, salt: ByteArray, iterations: Int, aad: ByteArray): ByteArray = try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key(password, salt, iterations), GCMParameterSpec(128, sealed, 0, 12))
            cipher.updateAAD(aad)
            cipher.doFinal(sealed, 12, sealed.size - 12)
        } catch (e: AEADBadTagException) {
            throw BackupDecryptionException()
        }
    }
}

/** The remote backup settings (remote_backup_source_id, remote_backup_passphrase). */
class ConfigStore(private val prefs: SharedPreferences) {
    fun readRemoteBackupState() = RemoteBackupConfigState(
        prefs.getString("remote_backup_source_id", null)?.trim().orEmpty(),
        !prefs.getString("remote_backup_passphrase", null).isNullOrBlank(),
    )

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
}

/** This device's identity as a backup records it. */
class BackupDeviceInfo(private val context: Context) {
    fun deviceId(): String = deviceId(context)
}

/**
 * A backup's sections: core/settings.json (the app's settings), core/prefs/NAME.json (the other preference
 * files) and the client sections the caller hands in (client/app.json, client/web.json).
 */
class BackupCodec(private val context: Context, private val settings: SharedPreferences) {
    class PrefFile(val name: String, val label: String)

    companion object {
        val PREF_FILES = listOf(PrefFile("paired_blacklist", "设备黑名单"))
    }

    fun decodeObject(bytes: ByteArray): Map<String, Any?> = Json.parseToJsonElement(String(bytes)).jsonObject.mapValues { it.value.unwrap() }

    fun decodeList(bytes: ByteArray): List<Any?> = (Json.parseToJsonElement(String(bytes)) as JsonArray).map { it.unwrap() }

    private fun encode(prefs: SharedPreferences): ByteArray =
        ResponseFactory.toJsonElement(prefs.all.mapValues { (_, v) -> if (v is Set<*>) v.toList() else v }).toString().toByteArray()

    /** The core sections followed by [sections]. */
    fun collect(sections: LinkedHashMap<String, ByteArray>): LinkedHashMap<String, ByteArray> {
        val out = LinkedHashMap<String, ByteArray>()
        out["core/settings.json"] = encode(settings)
        for (pref in PREF_FILES) out["core/prefs/${pref.name}.json"] = encode(context.getSharedPreferences(pref.name, Context.MODE_PRIVATE))
        out.putAll(sections)
        return out
    }

    fun prefsFor(path: String): SharedPreferences? = when {
        path == "core/settings.json" -> settings
        path.startsWith("core/prefs/") -> PREF_FILES.firstOrNull { path == "core/prefs/${it.name}.json" }
            ?.let { context.getSharedPreferences(it.name, Context.MODE_PRIVATE) }
        else -> null
    }

    /** Writes [values] into [prefs], each with the type the setting has now (or the one its JSON value suggests); replace drops the keys the backup lacks. */
    fun apply(prefs: SharedPreferences, values: JsonObject, replace: Boolean) {
        val current = prefs.all
        val edit = prefs.edit()
        if (replace) current.keys.filter { it !in values }.forEach { edit.remove(it) }
        for ((key, element) in values) {
            val p = element as? JsonPrimitive
            when {
                element is JsonArray -> edit.putStringSet(key, element.map { it.jsonPrimitive.content }.toSet())
                p == null || p is JsonNull -> edit.remove(key)
                current[key] is Int || (current[key] == null && !p.isString && p.intOrNull != null) -> edit.putInt(key, p.intOrNull ?: error("$key: not an int"))
                current[key] is Long || (current[key] == null && !p.isString && p.longOrNull != null) -> edit.putLong(key, p.longOrNull ?: error("$key: not a long"))
                current[key] is Boolean || (current[key] == null && !p.isString && p.booleanOrNull != null) -> edit.putBoolean(key, p.booleanOrNull ?: error("$key: not a boolean"))
                current[key] is Float || (current[key] == null && !p.isString && p.doubleOrNull != null) -> edit.putFloat(key, p.doubleOrNull?.toFloat() ?: error("$key: not a number"))
                else -> edit.putString(key, p.content)
            }
        }
        edit.commit()
    }

    /** The client section (app or web) of a backup, or null. */
    fun readClient(entries: Map<String, ByteArray>, client: String): JsonElement? =
        entries["client/$client.json"]?.let { runCatching { Json.parseToJsonElement(String(it)) }.getOrNull() }
}

/** The service behind the /api/backup routes: export, inspection and restore of the app's settings. */
class BackupConfigOwner(context: Context, @JvmField val storage: AppConfig) {
    val codec = BackupCodec(context, storage.prefs)
    val config = ConfigStore(storage.prefs)
    val deviceInfo = BackupDeviceInfo(context)

    companion object {
        val encoder: Base64.Encoder = Base64.getEncoder()

        fun sha256(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

        private const val MAX_UPLOAD = 8388608
        private val RESTART_KEYS = setOf("port", "goform_ip", "goform_port", "goform_password")
    }

    /** The addresses of this device's tunnel interfaces (tun*, wg*, zt*). */
    fun tunnelCheck(): List<String> = runCatching {
        NetworkInterface.getNetworkInterfaces().toList()
            .filter { i -> listOf("tun", "wg", "zt").any { i.name.startsWith(it) } }
            .flatMap { i -> i.inetAddresses.toList().mapNotNull { it.hostAddress?.substringBefore('%') } }
    }.getOrDefault(emptyList())

    /**
     * POST /export: the backup archive. Body: encrypted (default true), passphrase (else the stored one, at least
     * 12 characters), plaintext_ack (needed for an unencrypted one), client_app and client_web (kept as sections).
     */
    suspend fun handleCall(call: ApplicationCall) {
        val body = runCatching { RequestHelpers.receiveJsonObject(call) }.getOrDefault(JsonObject(emptyMap()))
        val encrypted = (body["encrypted"] as? JsonPrimitive)?.booleanOrNull ?: true
        val passphrase = (body["passphrase"] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotEmpty() }
            ?: storage.prefs.getString("remote_backup_passphrase", null).orEmpty()
        if (encrypted && passphrase.length < 12) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_REQUEST", "口令至少需要 12 个字符", emptyMap())
            return
        }
        if (!encrypted && body["plaintext_ack"]?.unwrap() != true) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "PLAINTEXT_ACK_REQUIRED", "明文备份含敏感配置，需确认 plaintext_ack", emptyMap())
            return
        }
        val sections = LinkedHashMap<String, ByteArray>()
        for (client in listOf("app", "web")) body["client_$client"]?.let { sections["client/$client.json"] = it.toString().toByteArray() }
        val archive = BackupExporter(this).export(sections, encrypted, passphrase)
        call.response.header(HttpHeaders.ContentDisposition,
            ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, "backup-${System.currentTimeMillis()}.zip").toString())
        call.respondBytes(archive, ContentType.Application.Zip)
    }

    /** The uploaded archive (the request body, at most 8 MiB), or null after answering 400/413. */
    suspend fun loadBackup(call: ApplicationCall): Backup? {
        val bytes = call.receive<ByteArray>()
        if (bytes.size > MAX_UPLOAD) {
            RequestHelpers.respondWithError(call, HttpStatusCode.PayloadTooLarge, "PAYLOAD_TOO_LARGE", "备份文件超过 8 MiB", emptyMap())
            return null
        }
        val entries = runCatching { unzip(bytes) }.getOrNull()
        val manifestBytes = entries?.get("manifest.json")
        val manifest = manifestBytes?.let { runCatching { Json.parseToJsonElement(String(it)).jsonObject }.getOrNull() }
        val payload = entries?.get("payload.enc") ?: entries?.get("payload.zip")
        if (manifest == null || payload == null) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_BACKUP", "不是有效的备份文件", emptyMap())
            return null
        }
        return Backup(manifest, manifestBytes, entries.containsKey("payload.enc"), payload)
    }

    /**
     * The backup's sections; an encrypted one is opened with the X-Backup-Passphrase header (else the stored
     * passphrase). Null after answering 400 when it cannot be opened or its payload hash does not match.
     */
    suspend fun unpackBackup(context: PipelineContext<*, *>, backup: Backup): Map<String, ByteArray>? {
        val call = context.context as ApplicationCall
        val payload = if (!backup.encrypted) backup.payload else {
            val passphrase = call.request.headers["X-Backup-Passphrase"]
                ?: storage.prefs.getString("remote_backup_passphrase", null).orEmpty()
            val kdf = backup.manifest["kdf"]?.jsonObject
            val salt = kdf?.get("salt")?.jsonPrimitive?.contentOrNull?.let { runCatching { Base64.getDecoder().decode(it) }.getOrNull() }
            val iterations = kdf?.get("iterations")?.jsonPrimitive?.intOrNull
            try {
                if (salt == null || iterations == null || iterations > 5000000 || backup.payload.size < 12) throw BackupDecryptionException()
                CipherPayload.decrypt(backup.payload, passphrase.toCharArray(), salt, iterations, backup.manifestBytes)
            } catch (e: GeneralSecurityException) {
                RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "DECRYPT_FAILED", BackupDecryptionException().message ?: "", emptyMap())
                return null
            }
        }
        if (backup.manifest["payload_sha256"]?.jsonPrimitive?.contentOrNull != sha256(payload)) {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_BACKUP", "备份内容校验失败", emptyMap())
            return null
        }
        return runCatching { unzip(payload) }.getOrNull() ?: run {
            RequestHelpers.respondWithError(call, HttpStatusCode.BadRequest, "BAD_BACKUP", "备份内容无法解包", emptyMap())
            null
        }
    }

    /** Writes the settings sections back; replace drops the settings that the backup lacks. */
    fun applyBackup(entries: Map<String, ByteArray>, replace: Boolean): RestoreOutcome {
        val applied = ArrayList<String>()
        val failed = ArrayList<String>()
        var needsRestart = false
        for ((path, bytes) in entries) {
            val prefs = codec.prefsFor(path) ?: continue
            try {
                val values = Json.parseToJsonElement(String(bytes)).jsonObject
                if (prefs === storage.prefs) needsRestart = RESTART_KEYS.any { values[it]?.unwrap()?.toString() != prefs.all[it]?.toString() && values.containsKey(it) }
                codec.apply(prefs, values, replace)
                applied.add(path)
            } catch (e: Exception) {
                AppLog.warn("Backup", "恢复 $path 失败: ${e.message}")
                failed.add(path)
            }
        }
        return RestoreOutcome(applied, failed, needsRestart)
    }

    private fun unzip(bytes: ByteArray): Map<String, ByteArray> {
        val out = LinkedHashMap<String, ByteArray>()
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (entry.isDirectory) continue
                val buf = ByteArrayOutputStream()
                zip.copyTo(buf)
                if (out.values.sumOf { it.size } + buf.size() > 4 * MAX_UPLOAD) throw IllegalStateException("backup too large")
                out[entry.name] = buf.toByteArray()
            }
        }
        return out
    }
}
