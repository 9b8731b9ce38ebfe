/*
 * Fetches update info as a two-step coroutine. The first step waits for BaseUrlResolver.resolve on
 * the manager's base URL repository and keeps only its completion, not its value. The second step
 * parses internApiGet's text as a JSON object and decodes a manifest, which it stores on the
 * manager with fetchedAt. Variant 0 handles the backend key, manifest and fields; variant 1
 * handles the frontend ones. Any exception is logged and the result becomes null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.serialization.json.jsonObject

/**
 * Fetches the update info of the backend (variant 0) or the frontend (variant 1),
 * stores it on [updateManager] together with [fetchedAt] and returns it, or null on failure.
 */
class UpdateInfoSuspendLambda(
    val updateManager: UpdateManager,
    val fetchedAt: Long,
    completion: Continuation<*>?,
    val variant: Int
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    /**
     * 0 before resolve, 1 after resolve resumes; any other value is rejected.
     */
    var label: Int = 0

    /**
     * Variant 0 is kept and any other variant becomes 1, so the copy always picks one of the two
     * branches.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        when (this.variant) {
            0 -> return UpdateInfoSuspendLambda(this.updateManager, this.fetchedAt, completion, 0)
            else -> return UpdateInfoSuspendLambda(this.updateManager, this.fetchedAt, completion, 1)
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (this.variant) {
            0 -> return (create(p1, p2 as Continuation<*>) as UpdateInfoSuspendLambda).invokeSuspend(Result.success(Unit))
            else -> return (create(p1, p2 as Continuation<*>) as UpdateInfoSuspendLambda).invokeSuspend(Result.success(Unit))
        }
    }

    /**
     * Exceptions are caught in three places: from the resolve call, from a resumed failure, and
     * during parsing. Each one ends in a warning and null instead of propagating.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (this.variant) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                when (this.label) {
                    0 -> {
                        result.getOrThrow()
                        try {
                            val baseUrlRepo = this.updateManager.baseUrlRepo
                            this.label = 1
                            if (BaseUrlResolver.resolve(baseUrlRepo, this) === suspended) {
                                return suspended
                            }
                        } catch (e: Exception) {
                            AppLog.warn("UpdateManager", "fetchBackendUpdateInfo \u5931\u8d25: " + e.message)
                            return null
                        }
                    }
                    1 -> {
                        try {
                            result.getOrThrow()
                        } catch (e: Exception) {
                            AppLog.warn("UpdateManager", "fetchBackendUpdateInfo \u5931\u8d25: " + e.message)
                            return null
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    // If the object has a "backend" key, that sub-object is decoded; otherwise the
                    // whole object is. {"backend": {...}} and a flat manifest both work, but a
                    // "backend" value that is not an object throws and yields null.
                    val cached = UpdateManager.internApiGet(this.updateManager, 1)
                    val wrapper = this.updateManager.json.parseToJsonElement(cached).jsonObject
                    val entry = wrapper.get("backend")
                    val backendJson = if (entry != null) entry.jsonObject else wrapper
                    val manifest = this.updateManager.json.decodeFromJsonElement(BackendManifest.Companion.serializer(), backendJson) as BackendManifest
                    this.updateManager.backendUpdateInfo = manifest
                    this.updateManager.backendFetchTime = this.fetchedAt
                    val versionCode = manifest.versionCode
                    // The cached version code is updated only when the manifest carries one;
                    // otherwise the previous value stays.
                    if (versionCode != null) {
                        this.updateManager.cachedBackendVersionCode = versionCode.toLong()
                    }
                    AppLog.debug("UpdateManager", "fetchBackendUpdateInfo: v" + manifest.version)
                    return manifest
                } catch (e: Exception) {
                    AppLog.warn("UpdateManager", "fetchBackendUpdateInfo \u5931\u8d25: " + e.message)
                    return null
                }
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                when (this.label) {
                    0 -> {
                        result.getOrThrow()
                        try {
                            val baseUrlRepo = this.updateManager.baseUrlRepo
                            this.label = 1
                            if (BaseUrlResolver.resolve(baseUrlRepo, this) === suspended) {
                                return suspended
                            }
                        } catch (e: Exception) {
                            AppLog.warn("UpdateManager", "fetchFrontendUpdateInfo \u5931\u8d25: " + e.message)
                            return null
                        }
                    }
                    1 -> {
                        try {
                            result.getOrThrow()
                        } catch (e: Exception) {
                            AppLog.warn("UpdateManager", "fetchFrontendUpdateInfo \u5931\u8d25: " + e.message)
                            return null
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    // Works like the backend branch with the "frontend" key, but stores no version
                    // code.
                    val cached = UpdateManager.internApiGet(this.updateManager, 1)
                    val wrapper = this.updateManager.json.parseToJsonElement(cached).jsonObject
                    val entry = wrapper.get("frontend")
                    val frontendJson = if (entry != null) entry.jsonObject else wrapper
                    val manifest = this.updateManager.json.decodeFromJsonElement(FrontendManifest.Companion.serializer(), frontendJson) as FrontendManifest
                    this.updateManager.frontendUpdateInfo = manifest
                    this.updateManager.frontendFetchTime = this.fetchedAt
                    AppLog.debug("UpdateManager", "fetchFrontendUpdateInfo: v" + manifest.version)
                    return manifest
                } catch (e: Exception) {
                    AppLog.warn("UpdateManager", "fetchFrontendUpdateInfo \u5931\u8d25: " + e.message)
                    return null
                }
            }
        }
    }
}
