/*
 * Lists the reasons a notification send is skipped, each paired with a readable label.
 */
package com.garmevel.notify

/** 跳过发送的原因。 */
enum class SkipReason(val label: String) {
    MASTER_OFF("通知总开关已关闭"),
    QUIET_HOURS("处于免打扰时段"),
    NOT_CONFIGURED("渠道配置不完整"),
    SCENE_OFF("该渠道未勾选此触发场景"),
    LEVEL_TOO_LOW("事件级别低于该渠道的最低级别"),
    QUOTA_EXCEEDED("当日发送配额已用尽");
}
