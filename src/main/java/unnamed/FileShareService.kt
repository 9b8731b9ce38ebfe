package unnamed

import com.hierynomus.msdtyp.AccessMask
import com.hierynomus.msfscc.FileAttributes
import com.hierynomus.mssmb2.SMB2CreateDisposition
import com.hierynomus.mssmb2.SMB2ShareAccess
import com.hierynomus.protocol.commons.EnumWithValue
import com.hierynomus.smbj.SMBClient
import com.hierynomus.smbj.SmbConfig
import com.hierynomus.smbj.auth.AuthenticationContext
import com.hierynomus.smbj.share.DiskShare
import com.hierynomus.smbj.share.File
import java.io.Closeable
import java.io.InputStream
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * An SMB (2/3) storage source on smbj: one connection to the source's share, opened on first use
 * and again when it drops. Each operation is a [SmbFileOperation] run on the share.
 */
class FileShareService(private val source: StorageSource) : StorageProvider, Closeable {
    private val client = SMBClient(SmbConfig.builder().withTimeout(source.timeoutSec.toLong(), TimeUnit.SECONDS).build())
    private val lock = Mutex()
    private var share: DiskShare? = null

    /** The source id, which every entry names as its source. */
    @JvmField val root: String = source.id

    private val base = source.basePath.trim('/').replace('/', '\\')

    /** The share path of a path inside the source. */
    fun resolvePath(path: String): String =
        listOf(base, path.trim('/').replace('/', '\\')).filter { it.isNotEmpty() }.joinToString("\\")

    /** The path inside the source of a share path (the inverse of [resolvePath]). */
    fun parentOf(resolved: String): String = "/" + resolved.removePrefix(base).trimStart('\\').replace('\\', '/')

    private fun connect(): DiskShare {
        share?.takeIf { it.isConnected }?.let { return it }
        val connection = client.connect(source.host, if (source.port > 0) source.port else 445)
        val auth = if (source.username.isEmpty()) AuthenticationContext.guest()
        else AuthenticationContext(source.username, source.password.toCharArray(), source.domain.ifBlank { null })
        return (connection.authenticate(auth).connectShare(source.share) as DiskShare).also { share = it }
    }

    /** Runs [operation] on the share. */
    suspend fun handle(operation: (DiskShare) -> Any?): Any? = lock.withLock {
        withContext(Dispatchers.IO) {
            try {
                operation(connect())
            } catch (e: StorageException) {
                throw e
            } catch (e: Exception) {
                throw StorageException("SMB 操作失败：" + (e.message ?: e.toString()), e)
            }
        }
    }

    override suspend fun stat(path: String): RangeInfo = handle(SmbFileOperation(this, path, 1)) as RangeInfo

    override suspend fun openRead(path: String, offset: Long): InputStream =
        (handle(SmbFileOperation(this, path, 0)) as InputStream).also { it.skipNBytes(offset) }

    override suspend fun list(path: String): DirectoryListing = handle(SmbFileOperation(this, path, 3)) as DirectoryListing

    override suspend fun exists(path: String): Boolean =
        handle { share -> resolvePath(path).let { it.isEmpty() || share.fileExists(it) || share.folderExists(it) } } as Boolean

    override suspend fun readText(path: String, encoding: String?): FileContent = readTextPreview(path, encoding)

    override suspend fun writeText(path: String, content: String, encoding: String?) =
        upload(path, content.toByteArray(charsetOf(encoding)).inputStream(), -1L)

    override suspend fun delete(path: String): Boolean = handle(SmbFileOperation(this, path, 4)) as Boolean

    override suspend fun move(source: String, destination: String): Map<String, Any?> {
        handle { share ->
            share.open(resolvePath(source), EnumSet.of(AccessMask.DELETE, AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL,
                SMB2CreateDisposition.FILE_OPEN, null).use { it.rename(resolvePath(destination), false) }
        }
        return mapOf("success" to true, "source" to source, "destination" to destination)
    }

    override suspend fun search(path: String, query: String, depth: Int): List<RangeInfo> = searchByListing(path, query, depth)

    override fun capabilities(): Set<StorageCapability> = setOf(StorageCapability.UPLOAD)

    override fun displayName(): String = source.label.ifBlank { source.host + "/" + source.share }

    override suspend fun upload(path: String, input: InputStream, length: Long) {
        handle(SmbFileOperation(this, path.substringBeforeLast('/', ""), 2))
        handle { share ->
            share.openFile(resolvePath(path), EnumSet.of(AccessMask.GENERIC_WRITE), EnumSet.of(FileAttributes.FILE_ATTRIBUTE_NORMAL),
                SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OVERWRITE_IF, null).use { file ->
                file.outputStream.use { input.copyTo(it) }
            }
        }
    }

    override fun close() {
        runCatching { client.close() }
    }

    companion object {
        @JvmStatic
        fun openFile(share: DiskShare, path: String): File = share.openFile(path, EnumSet.of(AccessMask.GENERIC_READ), null,
            SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null)

        @JvmStatic
        fun hasAttribute(attributes: Long, attribute: FileAttributes): Boolean = EnumWithValue.EnumUtils.isSet(attributes, attribute)

        /** The permissions column of an entry. */
        @JvmStatic
        fun kindLabel(isDirectory: Boolean, readOnly: Boolean): String =
            (if (isDirectory) "d" else "-") + (if (readOnly) "r-" else "rw") + (if (isDirectory) "xr-xr-x" else "-r--r--")

        /** Creates [path] and each missing directory above it. */
        @JvmStatic
        fun makeDirectories(share: DiskShare, path: String) {
            var current = ""
            for (part in path.split('\\').filter { it.isNotEmpty() }) {
                current = joinPath(current, part)
                if (!share.folderExists(current)) share.mkdir(current)
            }
        }

        @JvmStatic
        fun joinPath(dir: String, name: String): String = if (dir.isEmpty()) name else dir.trimEnd('\\') + "\\" + name
    }
}

/** An input stream that also closes [resources] (an open remote file, a response) when it is closed. */
class ClosingInputStream(input: InputStream, private vararg val resources: Closeable) : java.io.FilterInputStream(input) {
    override fun close() {
        super.close()
        resources.forEach { runCatching { it.close() } }
    }
}
