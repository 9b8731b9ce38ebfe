/*
 * Two constructors fill the same seven untyped fields with unrelated objects, and the visitor
 * methods cast those fields back to what the second constructor stores. The first wraps objects
 * built from a MailSender and two ApConfig values in providers. The second keeps an annotation
 * loader, class, id, result list and source, plus an empty argument map. Each visit call writes
 * one ConstantArgument into that map, and visitEnd then either drops the annotation or appends an
 * AnnotationData to the result list; on an object from the first constructor those casts throw
 * ClassCastException.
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
    val stagingDir: Any
    val scope: Any
    val jobs: Any
    val lock: Any
    val random: Any
    val registry: Any
    val clock: Any

    /**
     * Of the six objects built here, four go into CachedProvider, one into DeferredProvider and
     * one into LazyProvider, while registry keeps the given set unwrapped.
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

    constructor(
        loader: AnnotationLoader,
        annotationClass: AnnotationClass,
        classId: ClassRef,
        result: MutableList<Any>,
        source: SourceRef,
    ) {
        // The loader is stored twice: visitEnd reads it from stagingDir, while visit, visitArray
        // and visitAnnotation read it from registry.
        stagingDir = loader
        scope = annotationClass
        jobs = classId
        lock = result
        random = source
        registry = loader
        // Argument map keyed by name; HashMap accepts a null key, so unnamed arguments are kept,
        // and a repeated name overwrites the earlier value.
        clock = HashMap<SymbolName?, ConstantArgument>()
    }

    @Suppress("UNCHECKED_CAST")
    override fun visitEnd() {
        val loader = stagingDir as AnnotationLoader
        val classId = jobs as ClassRef
        val arguments = clock as HashMap<SymbolName?, ConstantArgument>
        var skipped = false
        if (classId == SpecialAnnotationIds.containerMarker) {
            // The safe casts leave skipped false when the value argument is missing or is not a
            // plain class literal.
            val literal = (arguments[SymbolName.of("value")] as? ClassLiteralConstant)?.value as? NormalClassLiteral
            if (literal != null) {
                skipped = loader.isIgnored(literal.classLiteral.classId)
            }
        }
        // When not skipped, the argument map itself, not a copy, goes into the AnnotationData
        // added to the result list.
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
        var constant: ConstantArgument? = ConstantFactory.create(value, (registry as AnnotationLoader).module)
        // A value the factory cannot convert still gets an entry, an ErrorConstant naming the
        // argument, rather than being dropped.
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
        return ArrayArgumentCollector(registry as AnnotationLoader, name, this)
    }

    override fun visitAnnotation(classId: ClassRef, name: SymbolName?): ArgumentVisitor {
        val list = ArrayList<Any>()
        val visitor = (registry as AnnotationLoader).visitorFor(classId, SourceRef.NONE, list)
        // The list passed to visitorFor is also handed to the wrapper as collected, and the same
        // nested visitor serves as both delegate and target.
        val nested = NestedAnnotationVisitor(0)
        nested.delegate = visitor
        nested.parent = this
        nested.argumentName = name
        nested.collected = list
        nested.target = visitor
        return nested
    }
}
