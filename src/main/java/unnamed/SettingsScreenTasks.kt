package unnamed

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.garmevel.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The goform test button's job: probes the modem at [host]:[port] and shows the answer. */
class GoformTestTask(val activity: SettingsActivity, val port: Int, val host: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ApprovalNotifier(activity, port, host).probeHost()
}

/** The pairing password reset dialog's confirm button: sets the new password without the old one. */
class ResetPasswordDialogAction(
    val etNewPwd: EditText,
    val etConfirm: EditText,
    val activity: SettingsActivity,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val np1 = etNewPwd.text.toString()
        if (np1 != etConfirm.text.toString()) {
            activity.showPasswordMessage("两次输入的新密码不一致", false)
        } else if (np1.length < 4 || np1.length > 64) {
            activity.showPasswordMessage("新密码长度需为 4-64 位", false)
        } else {
            activity.pairingService.value.setPassword(np1)
            activity.refreshPasswordState()
            activity.showPasswordMessage("配对密码已重置", true)
        }
    }
}

/** The factory reset's last confirmation: runs the reset only when 恢复出厂 was typed. */
class ResetConfirmListener(val editText: EditText, val activity: SettingsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (editText.text.toString().trim() != "恢复出厂") {
            activity.showMessage("输入不符，未恢复出厂")
            return
        }
        activity.scope.launch { ApprovalNotifier(activity, 0, "").resetSettings() }
    }
}

/** Shows PortCheckTask's answer: whether [port] could be bound. */
class PortResultTask(val ok: Boolean, val port: Int, val activity: SettingsActivity) : Runnable {
    override fun run() {
        activity.tvPortHint.text = if (ok) "端口 $port 可用" else "端口 $port 已被占用或不可用"
        activity.tvPortHint.visibility = View.VISIBLE
    }
}
