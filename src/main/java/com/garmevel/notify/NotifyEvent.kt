package com.garmevel.notify

/**
 * 一条待发送的通知事件。
 *
 * @property scene 场景键。
 * @property type 推送的次级标签；默认等于 [scene]。
 * @property level 事件级别，决定是否达到某渠道的最低级别。
 * @property title 渠道可见的标题。
 * @property pushTitle 推送用的独立短标题，可为 null。
 * @property body 纯文本正文。
 * @property meta 渠道通用的键值行。
 * @property highlight 可选的高亮值。
 * @property extra 渠道私有参数。
 * @property timestamp 事件时间戳，默认当前。
 * @property manual 是否为手动发送。
 * @property channels 仅发往这些渠道；null 表示不限。
 * @property exclude 剔除这些渠道；null 表示不剔除。
 * @property dedupKey 同键事件 5 分钟内只发一次；null 表示不去重。
 */
data class NotifyEvent(
    val scene: String,
    val type: String = scene,
    val level: NotifyLevel,
    val title: String,
    val pushTitle: String? = null,
    val body: String,
    val meta: List<Pair<String, String>> = emptyList(),
    val highlight: String? = null,
    val extra: Map<String, String> = emptyMap(),
    val timestamp: Long = System.currentTimeMillis(),
    val manual: Boolean = false,
    val channels: Set<String>? = null,
    val exclude: Set<String>? = null,
    val dedupKey: String? = null,
)
