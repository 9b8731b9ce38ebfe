package unnamed

import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.source
import org.w3c.dom.Element

/** A WebDAV storage source over HTTP(S): PROPFIND lists and describes, GET, PUT, DELETE, MKCOL, MOVE and COPY do the rest. */
class FileManager(private val source: StorageSource) : StorageProvider {
    private val client = OkHttpClient.Builder().connectTimeout(source.timeoutSec.toLong(), TimeUnit.SECONDS)
        .readTimeout(source.timeoutSec.toLong(), TimeUnit.SECONDS).build()

    private val baseUrl = (if (source.useTls) "https://" else "http://") + source.host +
        (if (source.port > 0) ":" + source.port else "") + "/" + source.basePath.trim('/')

    /** The URL of a path inside the source. */
    fun buildUrl(path: String): String = path.trim('/').split('/').filter { it.isNotEmpty() }
        .fold(baseUrl.toHttpUrl().newBuilder()) { url, segment -> url.addPathSegment(segment) }.build().toString()

    /** Sends [request] with the source's credentials; a failed status throws, except those in [allowed]. */
    fun execute(request: Request, vararg allowed: Int): Response {
        val signed = if (source.username.isEmpty()) request
        else request.newBuilder().header("Authorization", Credentials.basic(source.username, source.password, Charsets.UTF_8)).build()
        val response = client.newCall(signed).execute()
        if (!response.isSuccessful && response.code !in allowed) {
            response.close()
            throw StorageException("WebDAV ${request.method} 失败：HTTP ${response.code}", null)
        }
        return response
    }

    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    /** The entries PROPFIND reports at [path] with [depth] 0 or 1; null when the path does not exist. */
    private fun propfind(path: String, depth: Int): List<RangeInfo>? {
        val request = Request.Builder().url(buildUrl(path)).header("Depth", depth.toString())
            .method("PROPFIND", PROPFIND_BODY.toRequestBody("application/xml; charset=utf-8".toMediaType())).build()
        val xml = execute(request, 404).use { if (it.code == 404) return null else it.body!!.string() }
        val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true; setExpandEntityReferences(false) }
        val responses = factory.newDocumentBuilder().parse(xml.byteInputStream()).getElementsByTagNameNS("DAV:", "response")
        val basePath = baseUrl.toHttpUrl().encodedPath.trimEnd('/')
        return (0 until responses.length).map { i ->
            val element = responses.item(i) as Element
            fun text(name: String) = element.getElementsByTagNameNS("DAV:", name).item(0)?.textContent?.trim().orEmpty()
            val href = java.net.URI(text("href")).path.trimEnd('/')
            val inner = "/" + href.removePrefix(basePath).trim('/')
            val isDirectory = element.getElementsByTagNameNS("DAV:", "collection").length > 0
            val modified = runCatching { httpDate().parse(text("getlastmodified"))!!.time }.getOrDefault(0L)
            RangeInfo(inner.substringAfterLast('/').ifEmpty { "/" }, inner, isDirectory, text("getcontentlength").toLongOrNull() ?: 0L,
                modified, if (isDirectory) "drwxr-xr-x" else "-rw-r--r--", false, source.id)
        }
    }

    override suspend fun stat(path: String): RangeInfo = io { propfind(path, 0)?.firstOrNull() ?: throw StorageException("文件不存在：$path", null) }

    override suspend fun openRead(path: String, offset: Long): InputStream = io {
        val request = Request.Builder().url(buildUrl(path)).apply { if (offset > 0) header("Range", "bytes=$offset-") }.build()
        val response = execute(request)
        val input = response.body!!.byteStream()
        // A server that ignores the range sends the whole file.
        if (offset > 0 && response.code != 206) input.skipNBytes(offset)
        ClosingInputStream(input, response)
    }

    override suspend fun list(path: String): DirectoryListing = io {
        val dir = "/" + path.trim('/')
        val entries = (propfind(dir, 1) ?: throw StorageException("目录不存在：$path", null)).filter { it.relativePath != dir }
            .sortedWith(compareBy<RangeInfo> { !it.isDirectory }.thenBy { it.name.lowercase(Locale.ROOT) })
        DirectoryListing(entries.take(2000), dir, dir.substringBeforeLast('/').takeIf { dir != "/" }?.ifEmpty { "/" }, entries.size > 2000)
    }

    override suspend fun exists(path: String): Boolean = io { propfind(path, 0) != null }

    /** Reads at most 512 KiB of the file as text in the charset named by [encoding]. */
    override suspend fun readText(path: String, encoding: String?): FileContent = run(FileTransferTask(this, path, encoding, null, 2)) as FileContent

    override suspend fun writeText(path: String, content: String, encoding: String?) {
        val bytes = content.toByteArray(charsetOf(encoding))
        upload(path, bytes.inputStream(), bytes.size.toLong())
    }

    override suspend fun delete(path: String): Boolean = io {
        execute(Request.Builder().url(buildUrl(path)).delete().build(), 404).use { it.code != 404 }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun run(task: FileTransferTask): Any? = withContext(Dispatchers.IO, task as suspend CoroutineScope.() -> Any?)

    @Suppress("UNCHECKED_CAST")
    override suspend fun move(source: String, destination: String): Map<String, Any?> =
        run(FileTransferTask(this, source, destination, null, 1)) as Map<String, Any?>

    override suspend fun search(path: String, query: String, depth: Int): List<RangeInfo> = searchByListing(path, query, depth)

    override fun capabilities(): Set<StorageCapability> = setOf(StorageCapability.UPLOAD)

    override fun displayName(): String = source.label.ifBlank { source.host }

    override suspend fun upload(path: String, input: InputStream, length: Long) = io {
        val body = object : RequestBody() {
            override fun contentType() = "application/octet-stream".toMediaType()
            override fun contentLength() = length
            override fun writeTo(sink: BufferedSink) {
                sink.writeAll(input.source())
            }
        }
        // The folders the server lacks are made first, one MKCOL a level; 405 answers a folder that is there.
        val folders = path.trim('/').split('/').dropLast(1)
        folders.indices.forEach { execute(Request.Builder().url(buildUrl(folders.take(it + 1).joinToString("/"))).method("MKCOL", null).build(), 405).close() }
        execute(Request.Builder().url(buildUrl(path)).put(body).build()).close()
    }

    companion object {
        /** Runs a WebDAV COPY or MOVE ([method]) of [source] to [destination], overwriting. */
        @JvmStatic
        fun transfer(manager: FileManager, source: String, destination: String, method: String) {
            manager.execute(Request.Builder().url(manager.buildUrl(source)).header("Destination", manager.buildUrl(destination))
                .header("Overwrite", "T").method(method, null).build()).close()
        }

        private const val PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:propfind xmlns:d=\"DAV:\"><d:prop>" +
            "<d:resourcetype/><d:getcontentlength/><d:getlastmodified/></d:prop></d:propfind>"

        private fun httpDate() = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
    }
}
