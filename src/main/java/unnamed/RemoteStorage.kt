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
