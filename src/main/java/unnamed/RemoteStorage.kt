package unnamed

import java.io.InputStream

/*
 * What the file routes need from remote storage (SMB, FTP, WebDAV, S3 sources). The storage
 * sources implement these; FileService takes the resolver.
 */

/** Resolves a `remote:` path to the source that holds it and the path inside that source. */
fun interface RemotePathResolver {
    /** Throws [RemotePathException] when the path names no usable source or path. */
    fun resolve(path: String): RemoteTarget
}

/** A `remote:` path resolved: the source and the path inside it. */
data class RemoteTarget(val source: StorageProvider, val path: String)

/** One remote storage source. */
interface StorageProvider {
    /** Describes the entry at [path]. */
    suspend fun stat(path: String): RangeInfo

    /** Opens the file at [path] for reading from byte [offset]. */
    suspend fun openRead(path: String, offset: Long): InputStream

    /** Lists the directory at [path]. */
    suspend fun list(path: String): DirectoryListing

    /** Whether an entry exists at [path]. */
    suspend fun exists(path: String): Boolean

    /** Reads the file at [path] as text; [encoding] is the name the client gave, if any. */
    suspend fun readText(path: String, encoding: String?): FileContent

    /** Writes [content] to the file at [path]. */
    suspend fun writeText(path: String, content: String, encoding: String?)

    /** Deletes the entry at [path]; true when it is gone. */
    suspend fun delete(path: String): Boolean

    /** Moves [source] to [destination] inside this source; the answer of the move route. */
    suspend fun move(source: String, destination: String): Map<String, Any?>

    /** Entries below [path], at most [depth] levels deep, whose names contain [query]. */
    suspend fun search(path: String, query: String, depth: Int): List<RangeInfo>

    /** What this source can do. */
    fun capabilities(): Set<StorageCapability>

    /** The source's name for people. */
    fun displayName(): String

    /** Stores [length] bytes from [input] as the file at [path]. */
    suspend fun upload(path: String, input: InputStream, length: Long)
}

/** What a storage source can do. */
enum class StorageCapability { UPLOAD }

/** A storage operation that failed, with a message for the user. */
class StorageException(message: String, cause: Throwable?) : Exception(message, cause)

/** A remote directory listing: its entries, its path inside the source, its parent (null at the root), and whether it was cut short. */
data class DirectoryListing(val items: List<RangeInfo>, val path: String, val parent: String?, val truncated: Boolean)

/** A text file read for the read route. */
data class FileContent(
    val content: String,
    val encoding: String?,
    val size: Long,
    val truncated: Boolean,
    val reason: String?,
    val encodingSuspect: Boolean,
)

/**
 * `remote:` paths: "remote:<source id>" followed by the path inside the source, e.g.
 * "remote:nas/movies/a.mkv".
 */
object PathResolver {
    /** "remote:<id>" of a remote path, or null when it has no source id. */
    fun resolveBase(path: String): String? = sourceIdOf(path)?.let { "remote:$it" }

    /** The source id of a remote path. */
    fun sourceIdOf(path: String): String? =
        path.removePrefix("remote:").substringBefore('/').takeIf { path.startsWith("remote:") && it.isNotEmpty() }

    /** [base] ("remote:<id>") joined with a path inside the source. */
    fun joinPath(base: String, path: String): String = base + "/" + path.trimStart('/')

    /** The remote path of [path] inside source [sourceId]. */
    fun buildRemotePath(sourceId: String, path: String): String = joinPath("remote:$sourceId", path)
}

/** A `remote:` path that names no usable source or path. */
class RemotePathException(message: String) : Exception(message)

/** One entry of a remote source: a file or a directory. */
data class RangeInfo(
    val name: String,
    val relativePath: String,
    val isDirectory: Boolean,
    val size: Long,
    val lastModified: Long,
    val permissions: String,
    val isSymlink: Boolean,
    val source: String,
)

/** The charset a client named, UTF-8 when it named none or one that is unknown. */
fun charsetOf(encoding: String?): java.nio.charset.Charset =
    runCatching { java.nio.charset.Charset.forName(encoding!!.ifBlank { null }) }.getOrDefault(Charsets.UTF_8)

/** Entries below [path], at most [depth] levels deep, whose names contain [query]; at most 50, found by listing. */
suspend fun StorageProvider.searchByListing(path: String, query: String, depth: Int): List<RangeInfo> {
    val found = ArrayList<RangeInfo>()
    suspend fun walk(dir: String, level: Int) {
        for (entry in list(dir).items) {
            if (found.size >= 50) return
            if (entry.name.contains(query, ignoreCase = true)) found.add(entry)
            if (entry.isDirectory && level < depth) walk(entry.relativePath, level + 1)
        }
    }
    walk(path, 1)
    return found
}

/**
 * The text preview of a remote file: at most 512 KB, a file with a zero byte in its first 4 KB is
 * binary, and a directory or a missing file is "not_file".
 */
suspend fun StorageProvider.readTextPreview(path: String, encoding: String?): FileContent {
    val charset = charsetOf(encoding)
    val info = runCatching { stat(path) }.getOrNull()?.takeIf { !it.isDirectory }
        ?: return FileContent("[不是文件或不存在]", null, 0L, true, "not_file", false)
    if (info.size > 524288L) {
        return FileContent("[文件过大: ${info.size} bytes，超过 512KB 限制，不支持在线查看]", null, info.size, true, "too_large", false)
    }
    val bytes = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { openRead(path, 0L).use { it.readNBytes(524288) } }
    if (bytes.take(4096).any { it == 0.toByte() }) return FileContent("[二进制文件，不支持在线查看]", "utf-8", info.size, true, "binary", false)
    val text = String(bytes, charset)
    return FileContent(text, charset.name().lowercase(), info.size, false, null, charset == Charsets.UTF_8 && text.contains('\ufffd'))
}
