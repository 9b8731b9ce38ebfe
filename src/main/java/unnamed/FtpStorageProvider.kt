package unnamed

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FilterInputStream
import java.io.InputStream
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile
import org.apache.commons.net.ftp.FTPReply
import org.apache.commons.net.ftp.FTPSClient

/** An FTP (or FTPS) storage source, one connection per operation. */
class FtpStorageProvider(private val source: StorageSource) : StorageProvider {

    private fun connect(): FTPClient {
        val ftp = if (source.useTls) FTPSClient() else FTPClient()
        ftp.controlEncoding = source.encoding
        ftp.connectTimeout = source.timeoutSec * 1000
        ftp.connect(source.host, if (source.port > 0) source.port else 21)
        try {
            if (!FTPReply.isPositiveCompletion(ftp.replyCode)) throw StorageException("FTP 连接被拒绝：" + ftp.replyString.trim(), null)
            if (!ftp.login(source.username.ifEmpty { "anonymous" }, source.password)) throw StorageException("FTP 登录失败", null)
            ftp.soTimeout = source.timeoutSec * 1000
            if (source.passive) ftp.enterLocalPassiveMode()
            ftp.setFileType(FTP.BINARY_FILE_TYPE)
        } catch (e: Exception) {
            runCatching { ftp.disconnect() }
            throw e
        }
        return ftp
    }

    private suspend fun <T> session(block: (FTPClient) -> T): T = withContext(Dispatchers.IO) {
        val ftp = connect()
        try {
            block(ftp)
        } finally {
            runCatching { ftp.logout() }
            runCatching { ftp.disconnect() }
        }
    }

    /** The server path of [path] under the source's base path. */
    private fun full(path: String): String = source.basePath.trimEnd('/') + "/" + path.trim('/')

    private fun entry(file: FTPFile, path: String) = RangeInfo(
        file.name, path, file.isDirectory, if (file.isDirectory) 0L else file.size, file.timestamp?.timeInMillis ?: 0L,
        (if (file.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION)) "r" else "-") +
            (if (file.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION)) "w" else "-") +
            (if (file.hasPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION)) "x" else "-"),
        file.isSymbolicLink, source.id,
    )

    private fun child(dir: String, name: String) = dir.trimEnd('/') + "/" + name

    private fun find(ftp: FTPClient, path: String): FTPFile? {
        val inner = "/" + path.trim('/')
        if (inner == "/") return FTPFile().apply { name = "/"; type = FTPFile.DIRECTORY_TYPE }
        val parent = inner.substringBeforeLast('/')
        return ftp.listFiles(full(parent)).firstOrNull { it.name == inner.substringAfterLast('/') }
    }

    override suspend fun stat(path: String): RangeInfo = session { ftp ->
        val file = find(ftp, path) ?: throw StorageException("文件不存在：$path", null)
        entry(file, "/" + path.trim('/'))
    }

    override suspend fun openRead(path: String, offset: Long): InputStream = withContext(Dispatchers.IO) {
        val ftp = connect()
        ftp.restartOffset = offset
        val input = ftp.retrieveFileStream(full(path))
        if (input == null) {
            runCatching { ftp.disconnect() }
            throw StorageException("无法读取：$path", null)
        }
        object : FilterInputStream(input) {
            override fun close() {
                super.close()
                runCatching { ftp.completePendingCommand() }
                runCatching { ftp.logout() }
                runCatching { ftp.disconnect() }
            }
        }
    }

    override suspend fun list(path: String): DirectoryListing = session { ftp ->
        val dir = "/" + path.trim('/')
        val files = ftp.listFiles(full(dir)).filter { it.name != "." && it.name != ".." }
            .sortedWith(compareByDescending<FTPFile> { it.isDirectory }.thenBy { it.name.lowercase() })
        DirectoryListing(files.take(2000).map { entry(it, child(dir, it.name)) }, dir, dir.substringBeforeLast('/').takeIf { dir != "/" }?.ifEmpty { "/" }, files.size > 2000)
    }

    override suspend fun exists(path: String): Boolean = session { ftp -> find(ftp, path) != null }

    override suspend fun readText(path: String, encoding: String?): FileContent = session { ftp ->
        val file = find(ftp, path) ?: throw StorageException("文件不存在：$path", null)
        if (file.size > 524288L) {
            FileContent("[文件过大: ${file.size} bytes，超过 512KB 限制，不支持在线查看]", null, file.size, true, "too_large", false)
        } else {
            val out = ByteArrayOutputStream()
            if (!ftp.retrieveFile(full(path), out)) throw StorageException("无法读取：$path", null)
            val charset = runCatching { Charset.forName(encoding!!.ifBlank { null }) }.getOrDefault(Charsets.UTF_8)
            val text = String(out.toByteArray(), charset)
            FileContent(text, charset.name().lowercase(), out.size().toLong(), false, null, charset == Charsets.UTF_8 && text.contains('\ufffd'))
        }
    }

    override suspend fun writeText(path: String, content: String, encoding: String?) {
        val charset = runCatching { Charset.forName(encoding!!.ifBlank { null }) }.getOrDefault(Charsets.UTF_8)
        upload(path, ByteArrayInputStream(content.toByteArray(charset)), -1L)
    }

    private fun deleteTree(ftp: FTPClient, path: String): Boolean {
        val file = find(ftp, path) ?: return false
        if (!file.isDirectory) return ftp.deleteFile(full(path))
        ftp.listFiles(full(path)).filter { it.name != "." && it.name != ".." }.forEach { deleteTree(ftp, child(path, it.name)) }
        return ftp.removeDirectory(full(path))
    }

    override suspend fun delete(path: String): Boolean = session { ftp -> deleteTree(ftp, path) }

    override suspend fun move(source: String, destination: String): Map<String, Any?> = session { ftp ->
        mapOf("success" to ftp.rename(full(source), full(destination)))
    }

    override suspend fun search(path: String, query: String, depth: Int): List<RangeInfo> = session { ftp ->
        val found = ArrayList<RangeInfo>()
        fun walk(dir: String, level: Int) {
            for (file in ftp.listFiles(full(dir))) {
                if (found.size >= 50 || file.name == "." || file.name == "..") continue
                val p = child(dir, file.name)
                if (file.name.contains(query, ignoreCase = true)) found.add(entry(file, p))
                if (file.isDirectory && level < depth) walk(p, level + 1)
            }
        }
        walk("/" + path.trim('/'), 1)
        found
    }

    override fun capabilities(): Set<StorageCapability> = setOf(StorageCapability.UPLOAD)

    override fun displayName(): String = source.label.ifBlank { source.host }

    override suspend fun upload(path: String, input: InputStream, length: Long) {
        session { ftp ->
            // The folders the server lacks are made first; a folder that is there refuses, which is ignored.
            val folders = path.trim('/').split('/').dropLast(1)
            folders.indices.forEach { ftp.makeDirectory(full(folders.take(it + 1).joinToString("/"))) }
            if (!ftp.storeFile(full(path), input)) throw StorageException("上传失败：" + ftp.replyString.trim(), null)
        }
    }
}
