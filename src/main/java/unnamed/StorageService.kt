package unnamed

import android.content.SharedPreferences
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject

/**
 * The service behind the /api/storage routes; the group's handlers take it. It keeps the remote
 * storage sources (in [prefs] under "storage_sources") and resolves `remote:` paths to them.
 */
class StorageService(private val prefs: SharedPreferences? = null) {
    /** The configured sources by id. */
    val configs = ConcurrentHashMap<String, StorageSource>()

    /** The usable back end of each source by id. */
    val backends = ConcurrentHashMap<String, StorageProvider>()

    init {
        prefs?.getString("storage_sources", null)?.let { saved ->
            RequestHelpers.json.decodeFromString(ListSerializer(StorageSource.serializer()), saved).forEach { configs[it.id] = it }
        }
    }

    /** The configured sources. */
    fun sources(): List<StorageSource> = configs.values.sortedBy { it.id }

    fun findSource(id: String): StorageSource? = configs[id]

    /** A source as the routes show it: the password masked. */
    fun describeSource(source: StorageSource): Map<String, Any?> = mapOf(
        "id" to source.id, "label" to source.label, "protocol" to source.protocol, "host" to source.host,
        "port" to source.port, "username" to source.username, "password" to if (source.password.isEmpty()) "" else "********",
        "basePath" to source.basePath, "useTls" to source.useTls, "passive" to source.passive, "encoding" to source.encoding,
        "trustAllCerts" to source.trustAllCerts, "domain" to source.domain, "share" to source.share, "bucket" to source.bucket,
        "region" to source.region, "endpoint" to source.endpoint, "pathStyle" to source.pathStyle,
        "timeoutSec" to source.timeoutSec, "enabled" to source.enabled,
    )

    fun parseConfig(body: JsonObject): StorageSource = RequestHelpers.json.decodeFromJsonElement(StorageSource.serializer(), body)

    /** Null when [config] is usable, else an error code and message. */
    fun validateConfig(config: StorageSource): Pair<String, String>? = when {
        config.port !in 0..65535 -> "OUT_OF_RANGE" to "端口超出范围"
        config.protocol == "s3" && (config.bucket.isBlank() || config.endpoint.isBlank()) -> "BAD_REQUEST" to "S3 需要 bucket 和 endpoint"
        config.protocol != "s3" && config.host.isBlank() -> "BAD_REQUEST" to "缺少主机地址"
        config.protocol == "smb" && config.share.isBlank() -> "BAD_REQUEST" to "SMB 需要共享名"
        else -> null
    }

    /** Saves [config] (a new id when it has none; a masked password keeps the stored one) and returns it as stored. */
    fun source(config: StorageSource): StorageSource {
        val id = config.id.ifBlank { UUID.randomUUID().toString().take(8) }
        val old = configs[id]
        val saved = config.copy(id = id, password = if (config.password == "********") old?.password.orEmpty() else config.password)
        configs[id] = saved
        (backends.remove(id) as? java.io.Closeable)?.close()
        prefs?.edit()?.putString("storage_sources", RequestHelpers.json.encodeToString(ListSerializer(StorageSource.serializer()), sources()))?.apply()
        return saved
    }

    /** Lists [path] of [config] through a fresh back end. */
    suspend fun listRaw(config: StorageSource, path: String): DirectoryListing =
        createProvider(config).let { provider -> try { provider.list(path) } finally { (provider as? java.io.Closeable)?.close() } }

    /** Tries [source] by listing its root. */
    suspend fun testSource(source: StorageSource): SourceTestResult {
        val start = System.currentTimeMillis()
        return try {
            listRaw(source, "/")
            SourceTestResult(true, "连接成功", System.currentTimeMillis() - start)
        } catch (e: Exception) {
            SourceTestResult(false, e.message ?: e.toString(), System.currentTimeMillis() - start)
        }
    }

    /** The back end for [config]'s protocol. */
    fun createProvider(config: StorageSource): StorageProvider = when (config.protocol) {
        "ftp" -> FtpStorageProvider(config)
        "smb" -> FileShareService(config)
        "webdav" -> FileManager(config)
        "s3" -> ObjectStorageClient(config)
        else -> throw IllegalArgumentException("Unsupported protocol: ${config.protocol}")
    }

    /** The source and inner path of a `remote:<id>/<path>` path. */
    fun resolve(path: String): RemoteTarget {
        val id = PathResolver.sourceIdOf(path) ?: throw RemotePathException("Invalid remote path")
        val config = configs[id]?.takeIf { it.enabled } ?: throw RemotePathException("存储源不存在或已被停用：$id")
        val provider = backends.getOrPut(id) {
            try { createProvider(config) } catch (e: IllegalArgumentException) { throw RemotePathException(e.message ?: "Unsupported protocol") }
        }
        return RemoteTarget(provider, "/" + path.removePrefix("remote:$id").trimStart('/'))
    }
}

/** The outcome of trying a source. */
data class SourceTestResult(val success: Boolean, val message: String, val latencyMs: Long)
