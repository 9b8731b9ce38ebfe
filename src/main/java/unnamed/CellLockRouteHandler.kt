/*
 * Handles a cell lock request as a resumable state machine. invoke binds a fresh handler to the
 * pipeline context and starts invokeSuspend, which reads the JSON body, checks the three fields,
 * asks the routes' writer to validate and write CELL_LOCK, and answers. The label field records
 * which suspending call is pending, and fields such as commandResult and success carry values
 * across suspensions, so each step sets them before a call that may suspend. On acceptance the
 * handler prefetches "network:cell-info" then "device:settings" before responding; a rejected
 * result skips both prefetches.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Collections

/**
 * Handler for `POST /api/device/cell-lock`: reads pci, earfcn and network_type (or the legacy rat field),
 * runs the cell lock command and answers with `{"success": ...}`.
 */
class CellLockRouteHandler(
    val routes: ModemDefaults,
    completion: Continuation<*>?
) : SuspendLambda(3, completion as Continuation<Any?>?), Function3<Any?, Any?, Any?, Any?> {
    /**
     * Holds the writer's result across the suspension of handleOutOfRange (state 4); cleared once
     * it has been read back.
     */
    var commandResult: ApplicationFailure? = null
    /**
     * Carries the acceptance flag across the two prefetch suspensions (states 5 and 6) and the
     * final respond.
     */
    var success: Boolean = false
    /**
     * Resume point: 0 before the first step, 1 to 7 for the pending suspending call; any other
     * value makes invokeSuspend throw.
     */
    var label: Int = 0
    /**
     * Later states use this to reach the ApplicationCall; it is set to null before the two calls
     * that end the handler (the error response and the final respond).
     */
    var pipelineContext: PipelineContext<*, *>? = null

    /**
     * Entry point for the three-argument route lambda: p1 is the pipeline context and p3 the
     * continuation; p2 is not used. A new instance is built on each call, so concurrent requests
     * never share label or saved fields.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val context = p1 as PipelineContext<*, *>
        val handler = CellLockRouteHandler(routes, p3 as Continuation<*>)
        handler.pipelineContext = context
        return handler.invokeSuspend(Result.success(Unit))
    }

    /**
     * Continues from the saved label with the result of the previous suspending call. Each
     * labelled run block is a landing point: returning from it skips the code before the next
     * step, so a resumed state carries on as if the suspending call had returned inline.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        var outcome: Any? = result
        val pipelineContext = this.pipelineContext
        val label = this.label
        val unit = Unit
        val routes = this.routes
        val suspended = COROUTINE_SUSPENDED
        var success = false
        // Each run block ends where a resumed state continues.
        run respond@{
            run publishSettings@{
                run publishCellInfo@{
                    var commandResult: ApplicationFailure? = null
                    run checkResult@{
                        run executed@{
                            when (label) {
                                0 -> {
                                    // getOrThrow rethrows a failure from the resumed call instead
                                    // of treating it as a value.
                                    outcome = (outcome as Result<Any?>).getOrThrow()
                                    val call = pipelineContext!!.context as ApplicationCall
                                    this.pipelineContext = pipelineContext
                                    // The label is set before the call so that, if
                                    // receiveJsonObject suspends, resumption lands in state 1 with
                                    // the parsed body.
                                    this.label = 1
                                    outcome = suspend { RequestHelpers.receiveJsonObject(call) }.startCoroutineUninterceptedOrReturn(this)
                                    if (outcome === suspended) {
                                        return suspended
                                    }
                                }
                                1 -> outcome = (outcome as Result<Any?>).getOrThrow()
                                // The error response has finished; nothing remains to do.
                                2 -> {
                                    outcome = (outcome as Result<Any?>).getOrThrow()
                                    return unit
                                }
                                // The writer's result arrives here; leaving executed continues at
                                // the cast to ApplicationFailure.
                                3 -> {
                                    outcome = (outcome as Result<Any?>).getOrThrow()
                                    return@executed
                                }
                                // Restores the saved writer result, because the local is lost on
                                // suspension, then goes on with the out-of-range check's Boolean.
                                4 -> {
                                    commandResult = this.commandResult
                                    outcome = (outcome as Result<Any?>).getOrThrow()
                                    return@checkResult
                                }
                                // After the cell-info prefetch, restores success and goes on to
                                // the settings prefetch.
                                5 -> {
                                    success = this.success
                                    outcome = (outcome as Result<Any?>).getOrThrow()
                                    return@publishCellInfo
                                }
                                // After the settings prefetch, restores success and goes on to the
                                // final respond.
                                6 -> {
                                    success = this.success
                                    outcome = (outcome as Result<Any?>).getOrThrow()
                                    return@publishSettings
                                }
                                // The final respond completed after suspending.
                                7 -> {
                                    outcome = (outcome as Result<Any?>).getOrThrow()
                                    return unit
                                }
                                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                            }
                            val body = outcome as JsonObject
                            // A missing key and a JSON null both yield "", so either counts as
                            // absent in the required-field check; jsonPrimitive throws if the
                            // value is an object or array.
                            val pciElement = body.get("pci")
                            var networkType = ""
                            val pci: String
                            if (pciElement != null) {
                                val primitive = pciElement.jsonPrimitive
                                // Numbers are accepted as well: a JSON 123 gives the string "123".
                                val content = if (primitive is JsonNull) null else primitive.content
                                pci = content ?: ""
                            } else {
                                pci = ""
                            }
                            val earfcnElement = body.get("earfcn")
                            val earfcn: String
                            if (earfcnElement != null) {
                                val primitive = earfcnElement.jsonPrimitive
                                val content = if (primitive is JsonNull) null else primitive.content
                                earfcn = content ?: ""
                            } else {
                                earfcn = ""
                            }
                            val networkTypeElement = body.get("network_type")
                            // network_type wins whenever it is present and not null; only then is
                            // rat ignored. Example: {"network_type":"NR","rat":"LTE"} yields "NR",
                            // while {"network_type":"","rat":"LTE"} yields "" and is rejected
                            // below.
                            run resolved@{
                                if (networkTypeElement != null) {
                                    val primitive = networkTypeElement.jsonPrimitive
                                    val content = if (primitive is JsonNull) null else primitive.content
                                    if (content != null) {
                                        networkType = content
                                        return@resolved
                                    }
                                }
                                // Legacy field name, still accepted
                                val ratElement = body.get("rat")
                                if (ratElement != null) {
                                    val primitive = ratElement.jsonPrimitive
                                    val content = if (primitive is JsonNull) null else primitive.content
                                    if (content != null) {
                                        // Logs a warning that includes the received rat value.
                                        AppLog.warn(
                                            "DeviceRoutes", "POST /api/device/cell-lock \u6536\u5230\u65e7\u5b57\u6bb5 rat\uff08" + content +
                                            "\uff09\uff0c\u8bf7\u6539\u7528 network_type=LTE|NR"
                                        )
                                        // The rat value is used unchanged, just as network_type
                                        // would be.
                                        networkType = content
                                    }
                                }
                            }
                            // Empty strings count as missing, so "pci":"" is rejected too; the
                            // answer is 400 with code BAD_REQUEST and no extra details.
                            if (pci.length == 0 || earfcn.length == 0 || networkType.length == 0) {
                                val call = pipelineContext!!.context as ApplicationCall
                                val badRequest = HttpStatusCode.BadRequest
                                // Cleared before the call because state 2 only finishes and never
                                // needs the context again.
                                this.pipelineContext = null
                                this.label = 2
                                if (suspend { RequestHelpers.respondWithError(
                                        call, badRequest, "BAD_REQUEST", "pci, earfcn, network_type are required",
                                        emptyMap()) }.startCoroutineUninterceptedOrReturn(this
                                    ) === suspended
                                ) {
                                    return suspended
                                }
                                return unit
                            }
                            this.pipelineContext = pipelineContext
                            this.label = 3
                            val executor = routes.writer
                            // Values are passed as received; any range or format checking is left
                            // to validateAndWrite.
                            val params = mapOf(Pair("pci", pci), Pair("earfcn", earfcn), Pair("network_type", networkType))
                            outcome = suspend { executor.validateAndWrite(ConfigKey.CELL_LOCK, params) }.startCoroutineUninterceptedOrReturn(this)
                            if (outcome === suspended) {
                                return suspended
                            }
                        }
                        commandResult = outcome as ApplicationFailure
                        val call = pipelineContext!!.context as ApplicationCall
                        this.pipelineContext = pipelineContext
                        this.commandResult = commandResult
                        this.label = 4
                        // If handleOutOfRange returns true, the handler stops without sending the
                        // success payload.
                        outcome = suspend { RequestHelpers.handleOutOfRange(call, commandResult!!) }.startCoroutineUninterceptedOrReturn(this)
                        if (outcome === suspended) {
                            return suspended
                        }
                    }
                    if (outcome as Boolean) {
                        return unit
                    }
                    // A rejected command jumps straight to the response with success false,
                    // skipping both prefetches.
                    success = commandResult!!.isAccepted()
                    if (!success) {
                        return@respond
                    }
                    // The cell-info prefetch starts only after an accepted lock; success is saved
                    // because the local is lost if prefetch suspends.
                    val notifier = ModemDefaults.getUpstreamCache(routes)
                    this.pipelineContext = pipelineContext
                    this.commandResult = null
                    this.success = success
                    this.label = 5
                    if (suspend { notifier.prefetch("network:cell-info") }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                        return suspended
                    }
                }
                // Reached after the cell-info prefetch, either directly or through state 5.
                val notifier = ModemDefaults.getUpstreamCache(routes)
                this.pipelineContext = pipelineContext
                this.commandResult = null
                this.success = success
                this.label = 6
                if (suspend { notifier.prefetch("device:settings") }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                    return suspended
                }
            }
        }
        // Reached with success false after a rejection, or true after both prefetches; the body is
        // {"success": true} or {"success": false}.
        val call = pipelineContext!!.context as ApplicationCall
        val map = Collections.singletonMap("success", success)
        val payload = ResponseFactory.toJsonElement(map)
        // Fields are cleared before the last call so the finished handler keeps no references to
        // the request.
        this.pipelineContext = null
        this.commandResult = null
        this.success = success
        this.label = 7
        // If the response completes without suspending, the handler finishes here. Otherwise state
        // 7 finishes it.
        if (suspend { call.respond(payload) }.startCoroutineUninterceptedOrReturn(this) !== suspended) {
            return unit
        }
        return suspended
    }
}
