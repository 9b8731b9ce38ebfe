package unnamed

import android.content.Context
import com.garmevel.api.components.`ComponentManager$ComponentManifest$$serializer`
import com.garmevel.util.`BinaryComponentMeta$$serializer`
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveStream
import io.ktor.server.response.respond
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/** The service behind the /api/components routes; the group's handlers take it. */
class ComponentService(context: Context) {
    @JvmField val primary = ComponentState(context)
    @Volatile private var manifest: Map<String, ComponentManifest>? = null

    /** The component manager's manifest (files/bin/manifest.json: id to ComponentManifest), read again on refresh. */
    fun manifest(refresh: Boolean): Map<String, ComponentManifest> {
        val cached = manifest
        if (cached != null && !refresh) return cached
        val file = primary.settings.fileFor("manifest.json")
        @Suppress("UNCHECKED_CAST")
        val read = runCatching {
            json.decodeFromString(MapSerializer(String.serializer(), `ComponentManager$ComponentManifest$$serializer`), file.readText())
                as Map<String, ComponentManifest>
        }.getOrDefault(emptyMap())
        manifest = read
        return read
    }

    fun statusFields(): Map<String, Any?> {
        val p = primary.progress
        return mapOf("installing" to primary.installing.get(),
            "progress" to mapOf("id" to p.id, "status" to p.status.name.lowercase(), "percent" to p.percent, "message" to p.message))
    }

    /** POST /{id}/upload: the body is the binary or a tar.gz holding it, at most 96 MiB. */
    suspend fun upload(call: ApplicationCall) {
        val id = call.parameters["id"].orEmpty()
        val length = call.request.headers[HttpHeaders.ContentLength]?.toLongOrNull()
        if (length != null && length > MAX_UPLOAD) {
            return call.respondWithError(HttpStatusCode.PayloadTooLarge, "TOO_LARGE", "上传体积超过 96MB 限制")
        }
        // A Result failure must not be what a coroutine returns (it would be thrown), so it is taken apart in the block.
        val (result, failure) = withContext(Dispatchers.IO) {
            val outcome = ComponentUploadTask(this@ComponentService, id, call.receiveStream()).run()
            outcome.takeIf { ComponentUploadTask.failureOf(it) == null } to ComponentUploadTask.failureOf(outcome)
        }
        if (failure != null) {
            return call.respondWithError(HttpStatusCode.BadRequest, "INSTALL_FAILED", failure.message ?: "上传安装失败")
        }
        call.respond(ResponseFactory.toJsonElement(mapOf("success" to true, "id" to id, "version" to result)))
    }

    companion object {
        const val MAX_UPLOAD = 100663296L
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    }
}

/** The components' list: each known component with what is installed and what the manifest offers. */
fun PackageListCollector(service: ComponentService, refresh: Boolean): List<Map<String, Any?>> {
    val manifest = service.manifest(refresh)
    return service.primary.components.map { info ->
        val meta = service.primary.settings.meta(info.id)
        val offered = manifest[info.id]
        mapOf(
            "id" to info.id, "installed" to (meta != null && service.primary.settings.binary(info.id).isFile),
            "version" to meta?.version, "sha256" to meta?.sha256, "size" to meta?.size, "source" to meta?.source,
            "installed_at" to meta?.installedAt, "latest_version" to offered?.version, "upstream" to offered?.upstream,
        )
    }
}

/** The binary components the app runs, their install state and the progress of the one install at a time. */
class ComponentState(context: Context) {
    @JvmField val settings = Settings2(File(context.filesDir, "bin"))
    @JvmField val components: List<ComponentInfo> = listOf("aria2c", "frpc", "cloudflared").map(::ComponentInfo)
    @JvmField val installing = AtomicBoolean(false)
    @JvmField @Volatile var progress = ComponentProgress("", ComponentStatus.IDLE, 0, "")

    /** The version that the installed binary reports for --version, or null. */
    fun installedVersion(id: String): String? = runCatching {
        val process = ProcessBuilder(settings.binary(id).path, "--version").redirectErrorStream(true).start()
        val first = process.inputStream.bufferedReader().use { it.readLine() }
        process.waitFor(5, TimeUnit.SECONDS)
        first?.let { Regex("\\d+(\\.\\d+)+[^\\s,]*").find(it)?.value }
    }.getOrNull()
}

class ComponentInfo(@JvmField val id: String)

class ComponentProgress(@JvmField val id: String, @JvmField val status: ComponentStatus, @JvmField val percent: Int, @JvmField val message: String)

enum class ComponentStatus { IDLE, INSTALLING, EXTRACTING, DONE, FAILED }

/** The installed components' files: files/bin/ID and its metadata files/bin/ID.meta.json. */
class Settings2(private val dir: File) {
    fun fileFor(name: String): File = File(dir.apply { mkdirs() }, name)

    fun binary(id: String) = fileFor(id)

    fun meta(id: String): BinaryComponentMeta? = runCatching {
        ComponentService.json.decodeFromString(`BinaryComponentMeta$$serializer`, fileFor("$id.meta.json").readText()) as BinaryComponentMeta
    }.getOrNull()

    /** Puts source in place as the executable binary (through a temporary name) and writes its metadata; throws on failure. */
    fun install(id: String, source: File, meta: BinaryComponentMeta): Any {
        val target = binary(id)
        val partial = fileFor("$id.installing")
        source.copyTo(partial, overwrite = true)
        check(partial.setExecutable(true, false)) { "无法设置 $id 为可执行" }
        check(partial.renameTo(target)) { "无法写入 ${target.path}" }
        writeMeta(meta.copy(size = target.length()))
        return Unit
    }

    fun updateVersion(id: String, version: String) {
        meta(id)?.let { writeMeta(it.copy(version = version)) }
    }

    private fun writeMeta(meta: BinaryComponentMeta) {
        fileFor("${meta.id}.meta.json").writeText(ComponentService.json.encodeToString(`BinaryComponentMeta$$serializer`, meta))
    }
}
