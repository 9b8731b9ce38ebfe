/*
 * Runs staged-file uploads as coroutines and prunes finished jobs. It also collects annotation
 * arguments into AnnotationData. Every field is typed Any and cast inside each method, so a method
 * only works on an instance built by the matching constructor; otherwise it throws
 * ClassCastException. In upload mode, enqueue resets a PushJob and launches upload on the IO
 * scope, and cleanup later drops old entries from the shared job map. In annotation mode, the
 * visit methods fill the argument map kept in clock, and visitEnd appends one AnnotationData to
 * the result list kept in lock.
 */
package unnamed

import java.io.File
import java.io.FileInputStream
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

// One type with three construction modes: a provider set, an upload job manager
// and an annotation argument collector. The fields are shared between the modes.
class UploadManager : ArgumentVisitor {
    companion object {
        /**
         * 21,600,000 ms is six hours.
         */
        private const val JOB_TTL_MS = 21_600_000L
        private const val MAX_RETAINED_JOBS = 64

        @JvmStatic
        fun matchesAny(text: String, vararg candidates: String): Boolean {
            for (candidate in candidates) {
                if (text.startsWith(candidate)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * In upload mode these hold a File, a CoroutineScope, the job map, a JobLock, a SecureRandom,
     * the StorageRegistry and a time supplier. In annotation mode, stagingDir and registry both
     * hold the loader and clock holds the argument map.
     */
    val stagingDir: Any
    val scope: Any
    val jobs: Any
    val lock: Any
    val random: Any
    val registry: Any
    val clock: Any

    /**
     * Wraps each provider: jobs in DeferredProvider, lock in LazyProvider and the rest in
     * CachedProvider, while registry keeps the repo set.
     */
    constructor(repo: Set<*>, config: MailSender, qiniu: ApConfig, s3: ApConfig) {
        val desCodec = DesCodec(config, qiniu)
        val dashboard = DashboardDataProvider(config, qiniu)
        val connection = ConnectionSettings(config, qiniu)
        val sp1Source = SP1Source(config, s3, qiniu)
        val s3Dashboard = DashboardDataProvider(config, s3, qiniu)
        val sessionFetcher = SessionFetcher(config, qiniu)
        registry = repo
        stagingDir = CachedProvider(desCodec)
        clock = CachedProvider(dashboard)
        scope = CachedProvider(connection)
        jobs = DeferredProvider(sp1Source)
        lock = LazyProvider(s3Dashboard)
        random = CachedProvider(sessionFetcher)
    }

    constructor(registry: StorageRegistry, stagingDir: File) {
        val clock: () -> Long = { System.currentTimeMillis() }
        // SupervisorJob keeps one failed upload from cancelling the other uploads in the scope.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        this.registry = registry
        this.stagingDir = stagingDir
        this.clock = clock
        this.scope = scope
        jobs = ConcurrentHashMap<String, PushJob>()
        lock = JobLock()
        random = SecureRandom()
    }

    /**
     * The result list is stored in lock and receives the finished AnnotationData; clock starts as
     * an empty argument map.
     */
    constructor(
        loader: AnnotationLoader,
        annotationClass: AnnotationClass,
        classId: ClassRef,
        result: MutableList<Any>,
        source: SourceRef,
    ) {
        stagingDir = loader
        scope = annotationClass
        jobs = classId
        lock = result
        random = source
        registry = loader
        clock = HashMap<SymbolName?, ConstantArgument>()
    }

    suspend fun upload(job: PushJob) {
        // An unknown or removed sourceId fails with StorageException before any file is opened.
        val backend = (registry as StorageRegistry).backends[job.sourceId]
            ?: throw StorageException(
                "\u5b58\u50a8\u6e90\u4e0d\u5b58\u5728\u6216\u5df2\u88ab\u505c\u7528\uff1a" + job.sourceId,
                null,
            )
        if (!backend.capabilities().contains(StorageCapability.UPLOAD)) {
            throw StorageException("\u8be5\u5b58\u50a8\u6e90\u4e0d\u652f\u6301\u4e0a\u4f20", null)
        }
        val src = job.file()
        if (!src.isFile) {
            throw StorageException("\u6682\u5b58\u6587\u4ef6\u5df2\u4e22\u5931\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20", null)
        }
        val length = src.length()
        // With path "/docs/" and name "/a.txt" the target is "/docs/a.txt"; with path "/" the dir
        // is empty, so the target is "/a.txt".
        val dir = job.path.trimEnd('/')
        val name = job.name.trimStart('/')
        val target = if (dir.length == 0) "/" + name else dir + "/" + name
        // use closes the file even if the backend throws. The wrapper gets a lambda so
        // cancellation is seen mid-stream.
        FileInputStream(src).use {
            backend.upload(target, ProgressInputStream(it, job) { job.cancelled }, length)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun cleanup() {
        val now = (clock as () -> Number).invoke().toLong()
        val jobMap = jobs as ConcurrentHashMap<String, PushJob>
        val expired = jobMap.values.filter {
            // finishedAt of 0 means the job never finished, so it is kept. A future finishedAt
            // also expires the job. For example, with now at 30,000,000 and finishedAt at
            // 8,000,000 the gap of 22,000,000 exceeds six hours.
            !it.isActive && it.finishedAt > 0L && (it.finishedAt > now || now - it.finishedAt > JOB_TTL_MS)
        }
        for (job in expired) {
            try {
                // A failed delete is ignored, so the map entry is still removed.
                job.file().delete()
            } catch (e: Throwable) {
                // best effort
            }
            jobMap.remove(job.id)
        }
        // Drop the oldest finished jobs while too many are retained
        while (jobMap.size > MAX_RETAINED_JOBS) {
            // Only inactive jobs are evicted; if every remaining job is active, break leaves the
            // map above the cap.
            val oldest = jobMap.values.filter { !it.isActive }.minByOrNull { it.createdAt } ?: break
            try {
                oldest.file().delete()
            } catch (e: Throwable) {
                // best effort
            }
            jobMap.remove(oldest.id)
        }
    }

    fun enqueue(job: PushJob) {
        // The progress and error fields are cleared so a re-enqueued job starts fresh. The handle
        // is stored so cancelJob can cancel the coroutine.
        job.status = PushStatus.QUEUED
        job.error = null
        job.uploadedBytes = 0L
        job.finishedAt = 0L
        job.handle = (scope as CoroutineScope).launch { upload(job) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun visitEnd() {
        val loader = stagingDir as AnnotationLoader
        val classId = jobs as ClassRef
        val arguments = clock as HashMap<SymbolName?, ConstantArgument>
        var skipped = false
        // For the container marker, a value argument holding a class literal of an ignored class
        // suppresses the whole annotation.
        if (classId == SpecialAnnotationIds.containerMarker) {
            val literal = (arguments[SymbolName.of("value")] as? ClassLiteralConstant)?.value as? NormalClassLiteral
            if (literal != null) {
                skipped = loader.isIgnored(literal.classLiteral.classId)
            }
        }
        if (skipped || loader.isIgnored(classId)) {
            return
        }
        (lock as MutableList<Any>).add(
            AnnotationData((scope as AnnotationClass).defaultType(), arguments, random as SourceRef)
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun visitEnum(name: SymbolName?, enumClassId: ClassRef, entryName: SymbolName) {
        val constant = EnumConstant(enumClassId, entryName)
        (clock as HashMap<SymbolName?, ConstantArgument>)[name] = constant
    }

    @Suppress("UNCHECKED_CAST")
    override fun visit(name: SymbolName?, value: Any?) {
        // Values the factory cannot convert are still recorded, as an ErrorConstant naming the
        // argument.
        var constant: ConstantArgument? = ConstantFactory.create(value, (registry as AnnotationLoader).module)
        if (constant == null) {
            val message = "Unsupported annotation argument: $name"
            constant = ErrorConstant(message)
        }
        (clock as HashMap<SymbolName?, ConstantArgument>)[name] = constant
    }

    @Suppress("UNCHECKED_CAST")
    override fun visitClassLiteral(name: SymbolName?, literal: ClassLiteral) {
        val constant = ClassLiteralConstant(NormalClassLiteral(literal))
        (clock as HashMap<SymbolName?, ConstantArgument>)[name] = constant
    }

    override fun visitArray(name: SymbolName?): ArrayArgumentVisitor {
        // Array elements are gathered by a separate collector that is given this visitor as its
        // parent.
        return ArrayArgumentCollector(registry as AnnotationLoader, name, this)
    }

    override fun visitAnnotation(classId: ClassRef, name: SymbolName?): ArgumentVisitor {
        // Each nested annotation gets its own fresh list, which the nested visitor holds as
        // collected.
        val list = ArrayList<Any>()
        val visitor = (registry as AnnotationLoader).visitorFor(classId, SourceRef.NONE, list)
        val nested = NestedAnnotationVisitor(0)
        nested.delegate = visitor
        nested.parent = this
        nested.argumentName = name
        nested.collected = list
        nested.target = visitor
        return nested
    }
}
