package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.time.Instant
import java.util.Date

/**
 * The scheduler tick: waits for a delay and then fires
 * every scheduled task that is due.
 */
class TaskSchedulerTick(
    private val millis: Long,
    private val target: TaskScheduler,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
                val config = target
                delay(millis)
                val now = Date()
                val currentTime = config.timeFormat.format(now)
                val currentDate = config.dayFormat.format(now)
                val currentMs = System.currentTimeMillis()
                val currentMinute = config.minuteFormat.format(Date(currentMs))
                var tasksChanged = false

                for ((_, task) in config.tasks) {
                    val taskId = task.id
                    // Tasks scheduled every N seconds are never fired by this pass.
                    if (!task.enabled || task.scheduleType == "every_n_seconds") continue

                    val cronExpr = task.cron
                    val shouldFire: Boolean
                    val firedKey: String

                    if (cronExpr != null) {
                        // A cron expression that does not parse makes the task be skipped on every
                        // tick.
                        val schedule = CronParser.parse(cronExpr) ?: continue
                        val zdt = Instant.ofEpochMilli(currentMs).atZone(CronParser.zone)
                        val ldt = zdt.toLocalDateTime()
                        shouldFire = schedule.minuteMatches(ldt.minute) &&
                            schedule.hourMatches(ldt.hour) &&
                            schedule.monthMatches(ldt.monthValue) &&
                            run {
                                val domMatch = schedule.dayOfMonthMatches(ldt.dayOfMonth)
                                // DayOfWeek runs from Monday=1 to Sunday=7; % 7 turns Sunday into
                                // 0 and leaves Monday..Saturday as 1..6.
                                val dowMatch = schedule.dayOfWeekMatches(ldt.dayOfWeek.value % 7)
                                // A wildcard day field defers to the other one; two restricted fields match if either does
                                when {
                                    schedule.anyDayOfMonth && schedule.anyDayOfWeek -> true
                                    schedule.anyDayOfMonth -> dowMatch
                                    schedule.anyDayOfWeek -> domMatch
                                    else -> domMatch || dowMatch
                                }
                            }
                        // Keying on the minute keeps a cron task to one run per minute even when
                        // several ticks land in it.
                        firedKey = currentMinute
                    } else {
                        // Matches only if timeFormat produces zero-padded hour and minute, e.g.
                        // 7:05 gives "07:05".
                        shouldFire = String.format("%02d:%02d", task.hour, task.minute) == currentTime
                        // Keying on the date keeps a fixed-time task to one run per day.
                        firedKey = currentDate
                    }

                    val alreadyFired = if (cronExpr != null) {
                        config.cronFired[taskId] == firedKey
                    } else if (task.repeat) {
                        config.dailyFired[taskId] == firedKey
                    } else {
                        // A one-shot task that has any recorded fire never runs again, whatever
                        // the date.
                        config.dailyFired.containsKey(taskId)
                    }
                    // The fired key is stored before launching, so a later tick in the same minute
                    // or day sees it.
                    if (shouldFire && !alreadyFired) {
                        if (cronExpr != null) {
                            config.cronFired[taskId] = firedKey
                        } else if (task.repeat) {
                            config.dailyFired[taskId] = firedKey
                        } else {
                            config.dailyFired[taskId] = firedKey
                        }
                        AppLog.info(
                            "TaskScheduler",
                            "Triggering task: ${task.name} ($taskId)"
                        )
                        // Runs on the scheduler's scope, so this tick does not wait for the task
                        // to finish.
                        config.scope.launch {
                            TaskRunner.executeTask(task, config)
                        }
                        if (!task.repeat) {
                            config.tasks[taskId] = task.copy(enabled = false)
                            AppLog.info(
                                "TaskScheduler",
                                "One-shot task '${task.name}' disabled after trigger"
                            )
                        }
                        tasksChanged = true
                    }
                }

                // Persisting and reloading happen only when a task fired; flush runs on every
                // tick.
                if (tasksChanged) {
                    config.save()
                    config.load()
                }

                config.flush()
                return Unit
    }
}
