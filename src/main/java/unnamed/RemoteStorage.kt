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
    suspend fun list(path: String): RemoteListing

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

/** A remote directory listing: its entries, its path inside the source, and whether it was cut short. */
data class RemoteListing(val items: List<RangeInfo>, val path: String, val truncated: Boolean)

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
