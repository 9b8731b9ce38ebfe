package unnamed

import com.garmevel.api.websocket.WebSocketManager
import com.garmevel.core.scheduler.AutomationRuleSerializer
import com.garmevel.core.scheduler.ExecutionLogSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One scheduled task: a daily time (hour, minute; once unless repeat) or a cron expression, and the action it runs. */
@Serializable
data class ScheduledTask(
    val id: String = UUID.randomUUID().toString().take(8),
    val name: String = "",
    val enabled: Boolean = true,
    val scheduleType: String = "daily",
    val cron: String? = null,
    val hour: Int = 0,
    val minute: Int = 0,
    val repeat: Boolean = true,
    val actionType: String = "data_toggle",
    val params: Map<String, String> = emptyMap(),
    val createdAt: Long = System.currentTimeMillis(),
)

/**
 * The service behind the /api/tasks and /api/rules routes; the group's handlers take it. It keeps the
 * tasks, their run history and the rule engine under [dir], and ticks every [TICK_MS] (TaskSchedulerTick).
 */
class TaskScheduler(val dir: File, val modem: ModemDefaults, val webSocketManager: WebSocketManager) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val tasks: MutableMap<String, ScheduledTask> = ConcurrentHashMap()
    /** Ids of the tasks whose run has started and not yet ended. */
    val pending: MutableList<String> = CopyOnWriteArrayList()
    val history: MutableList<ExecutionLog> = CopyOnWriteArrayList()
    val cronFired: MutableMap<String, String> = ConcurrentHashMap()
    val dailyFired: MutableMap<String, String> = ConcurrentHashMap()
    val timeFormat = SimpleDateFormat("HH:mm", Locale.US)
    val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val minuteFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    val ruleEngine: RuleEngine? = RuleEngine(this)
    @Volatile private var historyDirty = false

    init {
        dir.mkdirs()
        load()
        readList(File(dir, "pending.json"), String.serializer())?.let { pending.addAll(it) }
        readList(File(dir, "history.json"), ExecutionLogSerializer)?.let { history.addAll(it) }
        scope.launch { while (isActive) TaskSchedulerTick(TICK_MS, this@TaskScheduler).invoke(this) }
    }

    fun load() {
        val saved = readList(File(dir, "tasks.json"), ScheduledTask.serializer()) ?: return
        tasks.clear()
        saved.forEach { tasks[it.id] = it }
    }

    fun save() = saveTasks()

    fun saveTasks() {
        write(File(dir, "tasks.json"), ListSerializer(ScheduledTask.serializer()), tasks.values.toList())
        scope.launch { BroadcastChangeTask(webSocketManager, 2).run() }
    }

    fun savePending() = write(File(dir, "pending.json"), ListSerializer(String.serializer()), pending.toList())

    fun saveHistory() {
        historyDirty = false
        write(File(dir, "history.json"), ListSerializer(ExecutionLogSerializer), history.toList())
    }

    /** Writes the run history if a run added to it since the last write. */
    fun flush() {
        if (historyDirty) saveHistory()
    }

    fun addLog(log: ExecutionLog) {
        history.add(log)
        while (history.size > MAX_HISTORY) history.removeAt(0)
        historyDirty = true
    }

    /** Runs one action on the modem: data_toggle (params enabled) or reboot; the result and its text. */
    suspend fun runAction(actionType: String, params: Map<String, String>): Pair<Boolean, String> {
        val goformId = when (actionType) {
            "data_toggle" -> if (params["enabled"] in setOf("true", "1", "on")) "CONNECT_NETWORK" else "DISCONNECT_NETWORK"
            "reboot" -> "REBOOT_DEVICE"
            else -> return false to "Unknown action: $actionType"
        }
        val body = modem.client.send(mapOf("goformId" to goformId)) ?: return false to "$goformId: no reply"
        return GoformClient.isSuccessResult(body) to "$goformId: $body"
    }

    fun <T> readList(file: File, item: kotlinx.serialization.KSerializer<T>): List<T>? =
        runCatching { json.decodeFromString(ListSerializer(item), file.readText()) }.getOrNull()

    fun <T> write(file: File, serializer: kotlinx.serialization.KSerializer<T>, value: T) {
        val tmp = File(file.path + ".tmp")
        tmp.writeText(json.encodeToString(serializer, value))
        tmp.renameTo(file)
    }

    companion object {
        const val TICK_MS = 5_000L
        const val MAX_HISTORY = 500
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; isLenient = true }
    }
}

/** Runs a due task and records its log. */
object TaskRunner {
    suspend fun executeTask(task: ScheduledTask, config: TaskScheduler) {
        config.pending.add(task.id)
        config.savePending()
        val (ok, output) = runCatching { config.runAction(task.actionType, task.params) }.getOrElse { false to (it.message ?: it.toString()) }
        config.addLog(ExecutionLog(task.id, ok, output))
        AppLog.info("TaskScheduler", "Task ${task.name} (${task.id}) ${if (ok) "succeeded" else "failed"}: $output")
        config.pending.remove(task.id)
        config.savePending()
    }
}

/**
 * The rule engine: rules whose trigger traffic_total_reached (triggerParams bytes) fires their action
 * once the total that DataScheduler reports reaches it, at most once per cooldownMs. [states] holds each
 * rule's last firing time.
 */
class RuleEngine(private val scheduler: TaskScheduler) {
    val rules: MutableMap<String, AutomationRule> = ConcurrentHashMap()
    val states: MutableMap<String, Long> = ConcurrentHashMap()
    val history: MutableList<ExecutionLog> = CopyOnWriteArrayList()
    init {
        scheduler.readList(rulesFile(), AutomationRuleSerializer)?.forEach { rules[it.id] = it }
        runCatching { TaskScheduler.json.decodeFromString(MapSerializer(String.serializer(), Long.serializer()), statesFile().readText()) }
            .getOrNull()?.let { states.putAll(it) }
    }

    private fun rulesFile() = File(scheduler.dir, "rules.json")
    private fun statesFile() = File(scheduler.dir, "rule_states.json")

    fun saveRules() {
        scheduler.write(rulesFile(), ListSerializer(AutomationRuleSerializer), rules.values.toList())
        scheduler.scope.launch { BroadcastChangeTask(scheduler.webSocketManager, 3).run() }
    }

    fun saveStates() = scheduler.write(statesFile(), MapSerializer(String.serializer(), Long.serializer()), states.toMap())

    /** Fires each enabled traffic_total_reached rule whose bytes the total has reached and whose cooldown is over. */
    suspend fun reportTotalBytes(totalBytes: Long) {
        val now = System.currentTimeMillis()
        for (rule in rules.values) {
            if (!rule.enabled || rule.triggerType != "traffic_total_reached") continue
            val threshold = (rule.triggerParams["bytes"] as String?)?.toLongOrNull() ?: continue
            if (totalBytes < threshold || now - (states[rule.id] ?: 0L) < rule.cooldownMs) continue
            states[rule.id] = now
            @Suppress("UNCHECKED_CAST")
            val result = scheduler.runAction(rule.actionType, rule.params as Map<String, String>)
            val (ok, output) = result
            val log = ExecutionLog(rule.id, ok, output)
            history.add(log)
            AppLog.info("ConditionEngine", "Rule ${rule.name} (${rule.id}) fired at $totalBytes bytes: $output")
            rules[rule.id] = AutomationRule.`copy$default`(rule, null, false, null, null, null, null, 0L, (rule.logs + log).takeLast(50), 511)
            saveStates()
            saveRules()
        }
    }
}
