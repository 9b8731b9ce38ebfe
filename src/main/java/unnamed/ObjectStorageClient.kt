package unnamed

import java.io.InputStream
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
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

/**
 * An S3 (or S3-compatible) storage source: one bucket at the source's endpoint, path-style or
 * virtual-host style, requests signed with AWS Signature V4 when the source has an access key.
 * Directories are key prefixes ending in "/".
 */
class ObjectStorageClient(private val source: StorageSource) : StorageProvider {
    private val client = OkHttpClient.Builder().connectTimeout(source.timeoutSec.toLong(), TimeUnit.SECONDS)
        .readTimeout(source.timeoutSec.toLong(), TimeUnit.SECONDS).build()

    @JvmField val bucket: String = source.bucket

    private val endpoint = (if ("://" in source.endpoint) source.endpoint else "https://" + source.endpoint).toHttpUrl()
    private val prefix = source.basePath.trim('/').let { if (it.isEmpty()) "" else "$it/" }

    /** The object key of a path inside the source (no leading "/"). */
    fun resolveKey(path: String): String = prefix + path.trim('/') + if (path.endsWith("/") && path.trim('/').isNotEmpty()) "/" else ""

    /** The path inside the source of an object key. */
    fun toPath(key: String): String = "/" + key.removePrefix(prefix).trimEnd('/')

    /** The URL of [key] with [query] parameters. */
    fun buildObjectUrl(key: String, query: List<Pair<String, String?>>): HttpUrl {
        val url = if (source.pathStyle) endpoint.newBuilder().addPathSegment(bucket)
        else endpoint.newBuilder().host("$bucket.${endpoint.host}")
        if (key.isNotEmpty()) url.addPathSegments(key)
        query.forEach { (name, value) -> url.addQueryParameter(name, value) }
        return url.build()
    }

    /** Signs and sends [request]; [payloadHash] is the body's SHA-256 in hex, or UNSIGNED-PAYLOAD. With [check] a failed status throws. */
    fun execute(request: Request, payloadHash: String, check: Boolean): Response {
        val response = client.newCall(sign(request, payloadHash)).execute()
        if (check && !response.isSuccessful) {
            val detail = response.body?.string().orEmpty().substringAfter("<Message>", "").substringBefore("</Message>")
            response.close()
            throw StorageException("S3 ${request.method} 失败：HTTP ${response.code} $detail".trim(), null)
        }
        return response
    }

    private fun sign(request: Request, payloadHash: String): Request {
        if (source.username.isEmpty()) return request
        val now = Instant.now().atOffset(ZoneOffset.UTC)
        val amzDate = now.format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'"))
        val day = amzDate.substring(0, 8)
        val url = request.url
        val host = url.host + if (url.port != HttpUrl.defaultPort(url.scheme)) ":" + url.port else ""
        val query = (0 until url.querySize).map { encode(url.queryParameterName(it)) to encode(url.queryParameterValue(it).orEmpty()) }
            .sortedWith(compareBy({ it.first }, { it.second })).joinToString("&") { it.first + "=" + it.second }
        val headers = sortedMapOf("host" to host, "x-amz-content-sha256" to payloadHash, "x-amz-date" to amzDate)
        request.headers.names().filter { it.lowercase().startsWith("x-amz-") || it.equals("Content-MD5", true) }
            .forEach { headers[it.lowercase()] = request.header(it)!!.trim() }
        val signedHeaders = headers.keys.joinToString(";")
        val canonical = listOf(request.method, "/" + url.pathSegments.joinToString("/") { encode(it) }, query, headers.entries.joinToString("") { "${it.key}:${it.value}\n" },
            signedHeaders, payloadHash).joinToString("\n")
        val scope = "$day/${source.region}/s3/aws4_request"
        val toSign = "AWS4-HMAC-SHA256\n$amzDate\n$scope\n" + hex(sha256(canonical.toByteArray()))
        var key = ("AWS4" + source.password).toByteArray()
        for (part in listOf(day, source.region, "s3", "aws4_request")) key = hmac(key, part)
        val signature = hex(hmac(key, toSign))
        return request.newBuilder().header("x-amz-date", amzDate).header("x-amz-content-sha256", payloadHash)
            .header("Authorization", "AWS4-HMAC-SHA256 Credential=${source.username}/$scope, SignedHeaders=$signedHeaders, Signature=$signature")
            .build()
    }

    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    /** The size and time of the object at [key], or null when there is none. */
    private fun headObject(key: String): ObjectInfo? {
        if (key.isEmpty() || key.endsWith("/")) return null
        execute(Request.Builder().url(buildObjectUrl(key, emptyList())).head().build(), EMPTY_SHA256, false).use { response ->
            if (response.code == 404) return null
            if (!response.isSuccessful) throw StorageException("S3 HEAD 失败：HTTP ${response.code}", null)
            val modified = response.headers.getDate("Last-Modified")?.time ?: 0L
            return ObjectInfo(response.header("Content-Length")?.toLongOrNull() ?: 0L, modified)
        }
    }

    /** The URL of [key] with [query] parameters. */
    fun buildQuery(key: String, query: List<Pair<String, String?>>): HttpUrl = buildObjectUrl(key, query)

    /** One page of the listing of [keyPrefix]: directory prefixes, objects, and the next token when truncated. */
    fun listPage(keyPrefix: String, maxKeys: Int, delimiter: String?, token: String?): ListPage {
        val query = listOf("list-type" to "2", "prefix" to keyPrefix, "max-keys" to maxKeys.toString()) +
            listOfNotNull(delimiter?.let { "delimiter" to it }, token?.let { "continuation-token" to it })
        val xml = execute(Request.Builder().url(buildObjectUrl("", query)).build(), EMPTY_SHA256, true).use { it.body!!.string() }
        val document = DocumentBuilderFactory.newInstance().apply { setExpandEntityReferences(false) }.newDocumentBuilder().parse(xml.byteInputStream())
        fun Element.text(name: String) = getElementsByTagName(name).item(0)?.textContent.orEmpty()
        val prefixes = document.getElementsByTagName("CommonPrefixes").let { nodes -> (0 until nodes.length).map { (nodes.item(it) as Element).text("Prefix") } }
        val objects = document.getElementsByTagName("Contents").let { nodes ->
            (0 until nodes.length).map { nodes.item(it) as Element }.map {
                ObjectSummary(it.text("Key"), it.text("Size").toLongOrNull() ?: 0L, runCatching { Instant.parse(it.text("LastModified")).toEpochMilli() }.getOrDefault(0L))
            }
        }
        val truncated = document.documentElement.text("IsTruncated") == "true"
        return ListPage(document.documentElement.text("NextContinuationToken").takeIf { truncated && it.isNotEmpty() }, prefixes, objects, truncated)
    }

    /** Every key under [keyPrefix]. */
    private fun listKeys(keyPrefix: String): List<String> {
        val keys = ArrayList<String>()
        var token: String? = null
        do {
            val page = listPage(keyPrefix, 1000, null, token)
            page.objects.mapTo(keys) { (it as ObjectSummary).key }
            token = page.nextToken
        } while (token != null)
        return keys
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> run(task: ObjectStoreTask): T = withContext(Dispatchers.IO, task as suspend CoroutineScope.() -> Any?) as T

    override suspend fun stat(path: String): RangeInfo = run(ObjectStoreTask(this, path, null, 1))

    override suspend fun openRead(path: String, offset: Long): InputStream = io { ObjectStreamOpener.open(this, path, offset) }

    override suspend fun list(path: String): DirectoryListing = run(ObjectStoreTask(this, path, null, 2))

    override suspend fun exists(path: String): Boolean = runCatching { stat(path) }.isSuccess

    @Suppress("UNCHECKED_CAST")
    private suspend fun run(task: S3FileTask): Any? = withContext(Dispatchers.IO, task as suspend CoroutineScope.() -> Any?)

    /** At most 512 KB of the object as text; binary, too large, a directory or a missing object get a placeholder. */
    override suspend fun readText(path: String, encoding: String?): FileContent = run(S3FileTask(this, path, encoding, null, 1)) as FileContent

    override suspend fun writeText(path: String, content: String, encoding: String?) {
        val bytes = content.toByteArray(charsetOf(encoding))
        upload(path, bytes.inputStream(), bytes.size.toLong())
    }

    private fun deleteKey(key: String) = execute(Request.Builder().url(buildObjectUrl(key, emptyList())).delete().build(), EMPTY_SHA256, true).close()

    /** Deletes an object, or every object under a directory; false when one fails or nothing is there. */
    override suspend fun delete(path: String): Boolean = run(ObjectStoreTask(this, path, null, 0))

    private fun copyObject(from: String, to: String) {
        val request = Request.Builder().url(buildObjectUrl(to, emptyList())).header("x-amz-copy-source", "/$bucket/" + encode(from).replace("%2F", "/"))
            .put(ByteArray(0).toRequestBody()).build()
        execute(request, EMPTY_SHA256, true).close()
    }

    /** Renames a file by a copy and a delete; directories are refused. */
    override suspend fun move(source: String, destination: String): Map<String, Any?> =
        mapOf("success" to run(S3FileTask(this, source, destination, null, 2)), "source" to source, "destination" to destination)

    override suspend fun search(path: String, query: String, depth: Int): List<RangeInfo> = searchByListing(path, query, depth)

    override fun capabilities(): Set<StorageCapability> = setOf(StorageCapability.UPLOAD)

    override fun displayName(): String = source.label.ifBlank { bucket }

    /** Stores one object of at most 5 GB, its body unsigned. */
    override suspend fun upload(path: String, input: InputStream, length: Long) = io {
        if (length > 5368709120L) throw StorageException("单文件上传上限 5GB（超过需分片上传，暂未支持）", null)
        val body = object : RequestBody() {
            override fun contentType() = "application/octet-stream".toMediaType()
            override fun contentLength() = length
            override fun writeTo(sink: BufferedSink) {
                sink.writeAll(input.source())
            }
        }
        execute(Request.Builder().url(buildObjectUrl(resolveKey(path), emptyList())).put(body).build(), "UNSIGNED-PAYLOAD", true).close()
    }

    companion object {
        /** The key of a path, without a trailing "/". */
        @JvmStatic fun normalizeKey(client: ObjectStorageClient, path: String) = client.resolveKey(path).trimEnd('/')

        /** Whether [key] names no object (a directory prefix). */
        @JvmStatic fun isDirectory(client: ObjectStorageClient, key: String) = client.headObject(key) == null

        @JvmStatic fun toDirectoryPrefix(key: String) = if (key.isEmpty()) "" else key.trimEnd('/') + "/"

        @JvmStatic fun listKeys(client: ObjectStorageClient, prefix: String) = ArrayList(client.listKeys(prefix))

        @JvmStatic fun headObject(client: ObjectStorageClient, key: String) = client.headObject(key)

        @JvmStatic fun copyObject(client: ObjectStorageClient, from: String, to: String) = client.copyObject(from, to)

        @JvmStatic fun deleteObject(client: ObjectStorageClient, key: String) = client.deleteKey(key)

        @JvmStatic fun deleteKey(client: ObjectStorageClient, key: String) = client.deleteKey(key)

        @JvmStatic fun toKey(client: ObjectStorageClient, path: String) = client.resolveKey(path)

        @JvmStatic fun resolvePath(client: ObjectStorageClient, path: String) = client.resolveKey(path)

        @JvmStatic fun findFile(client: ObjectStorageClient, key: String) = client.headObject(key)

        /** The directory key (ending in "/") of [key]; "" for the root. */
        @JvmStatic fun parentKey(key: String) = toDirectoryPrefix(key)

        /** The entry of the directory at [key]. */
        @JvmStatic fun describe(client: ObjectStorageClient, key: String) =
            client.toPath(key).let { RangeInfo(it.substringAfterLast('/').ifEmpty { "/" }, it, true, 0L, 0L, "drwxr-xr-x", false, client.bucket) }

        @JvmStatic fun sha256Hex(bytes: ByteArray) = hex(sha256(bytes))

        /** The SHA-256 of an empty body. */
        const val EMPTY_SHA256 = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855"

        private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)

        private fun hmac(key: ByteArray, text: String) = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(text.toByteArray()) }

        private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

        /** RFC 3986 encoding as S3 signs it: unreserved characters stay. */
        private fun encode(text: String) = java.net.URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
    }
}

/** One object of a listing. */
class ObjectSummary(@JvmField val key: String, @JvmField val size: Long, @JvmField val lastModified: Long)

/** The body types of object requests. */
object ObjectStorageConstants {
    @JvmField val xmlType = "application/xml".toMediaType()
    @JvmField val binaryType = "application/octet-stream".toMediaType()
}

/** An object's size and last-modified time. */
class ObjectInfo(@JvmField val size: Long, @JvmField val lastModified: Long)

/** The placeholders and charset of a remote text preview. */
object PreviewResults {
    @JvmStatic fun charsetFor(encoding: String?) = charsetOf(encoding)

    @JvmStatic fun placeholder(size: Long, text: String, reason: String) = FileContent(text, null, size, true, reason, false)
}
