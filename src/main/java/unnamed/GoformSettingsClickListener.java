/*
 * Handles clicks for several buttons on the settings screen, with the constructor's selector
 * deciding which action a click runs against the shared SettingsActivity. Some branches only open
 * confirmation dialogs. Their positive button hands a numeric action code to
 * SettingsDialogListener or gives both password fields to ResetPasswordDialogAction. Other
 * branches read the activity's text fields and checkboxes and write them into its settings
 * preferences or the pairing service. The connection test branch starts GoformTestTask as a
 * coroutine in the activity's scope, so its result arrives after onClick has returned.
 */
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.text.StringsKt;
import kotlin.Result;
import kotlin.ResultKt;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garmevel.SettingsActivity;

public final class GoformSettingsClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick: values 0 to 8 map to specific actions, and any other value,
     * such as -1, runs the port fallback in the default branch.
     */
    public final int selector;

    public final SettingsActivity activity;

    public GoformSettingsClickListener(int selector, SettingsActivity activity) {
        super();
        int i = selector;
        this.selector = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity activity = this.activity;
        // SettingsDialogListener codes used below: 0 restores factory state, 1 clears the blacklist,
        // 2 unpairs all devices, 3 rolls back the Web front end.
        switch (this.selector) {
            case 0: {
                // Builds a vertical container (orientation 1) with side and top padding to hold
                // the two password fields inside the dialog.
                LinearLayout l = new LinearLayout(activity);
                l.setOrientation(1);
                l.setPadding(48, 24, 48, 0);
                EditText etNewPwd = new EditText(activity);
                etNewPwd.setHint("新配对密码（4-64 位）");
                // Input type 129 is text with the password variation, so typed characters are
                // masked.
                etNewPwd.setInputType(129);
                EditText etConfirm = new EditText(activity);
                etConfirm.setHint("确认新密码");
                etConfirm.setInputType(129);
                l.addView(etNewPwd);
                l.addView(etConfirm);
                // Checking the two entries is left to ResetPasswordDialogAction, which gets both
                // fields and the activity when the positive button is pressed.
                new AlertDialog.Builder(activity).setTitle("重置配对密码").setMessage("无需旧密码。仅用于忘记密码时自救；\n已配对设备不会被踢下线。").setView(l).setNegativeButton("取消", null).setPositiveButton("确认重置", new ResetPasswordDialogAction(etNewPwd, etConfirm, activity)).show();
                return;
            }
            case 1: {
                // The count is read once, when the dialog opens, so the message shows the number
                // of registered devices at that moment.
                int cnt = activity.pairingService.getValue().getRegistry().listAll().size();
                new AlertDialog.Builder(activity).setTitle("解除全部配对？").setMessage("将清除 " + cnt + " 台已配对设备，所有 App / Web 需要重新配对。\n配对密码、黑名单不会被清除。").setNegativeButton("取消", null).setPositiveButton("解除", new SettingsDialogListener(2, activity)).show();
                return;
            }
            case 2: {
                // Falls back to 0 when the blacklist cannot be read
                Object blacklistSize;
                try {
                    blacklistSize = activity.blacklist.getValue().getEntries().size();
                } catch (Throwable e) {
                    // Wrapping the exception lets the instanceof check below swap in the fallback
                    // instead of letting the click fail.
                    blacklistSize = ResultKt.createFailure(e);
                }
                if (blacklistSize instanceof Result.Failure) {
                    blacklistSize = 0;
                }
                // At this cast the value is either the boxed entry count or the 0 substituted
                // above, so it is always a Number.
                int cnt2 = ((Number) blacklistSize).intValue();
                new AlertDialog.Builder(activity).setTitle("清空配对黑名单？").setMessage("当前有 " + cnt2 + " 条记录。清空后这些设备可以重新配对/登录。\n注意：黑名单条目不会随「解除全部配对」或「恢复默认」被清除，只能在这里清。").setNegativeButton("取消", null).setPositiveButton("清空", new SettingsDialogListener(1, activity)).show();
                return;
            }
            case 3: {
                // Falls back to false when the override state cannot be read
                Object overrideState;
                try {
                    overrideState = activity.webUpdater.getValue().hasOverride();
                } catch (Throwable e) {
                    overrideState = ResultKt.createFailure(e);
                }
                if (overrideState instanceof Result.Failure) {
                    overrideState = Boolean.FALSE;
                }
                boolean hasUser = (Boolean) overrideState;
                // Only the message depends on whether an override exists; the positive button
                // passes the same rollback code either way.
                new AlertDialog.Builder(activity).setTitle("回滚 Web 前端？").setMessage(hasUser ? "将删除当前上传的 Web 前端，恢复 APK 内置版本。" : "当前没有 Web 覆盖，执行后会确认恢复为内置版本。").setNegativeButton("取消", null).setPositiveButton("回滚", new SettingsDialogListener(3, activity)).show();
                return;
            }
            case 4: {
                new AlertDialog.Builder(activity).setTitle("恢复出厂？").setMessage("将清除：配对密码、全部配对设备、配对黑名单、设备身份（device_id）与所有配置。\n此操作不可恢复，设备将回到「等待首次配对」状态。").setNegativeButton("取消", null).setPositiveButton("继续", new SettingsDialogListener(0, activity)).show();
                return;
            }
            case 5: {
                String oIp = StringsKt.trim(activity.etGoformIp.getText().toString()).toString();
                if (StringsKt.isBlank(oIp)) {
                    oIp = activity.settings.prefs.getString("goform_ip", "192.168.0.1");
                    if (oIp == null) {
                        oIp = "192.168.0.1";
                    }
                }
                // A non-numeric entry such as abc gives null from toIntOrNull, so the stored
                // goform_port or AppConfig.DEFAULT_GOFORM_PORT is used; the field itself is left
                // unchanged.
                Integer p = StringsKt.toIntOrNull(activity.etGoformPort.getText().toString());
                int port8 = (p != null) ? p.intValue() : activity.settings.prefs.getInt("goform_port", AppConfig.DEFAULT_GOFORM_PORT);
                // The status text is set and made visible (0) before launching, so it shows as
                // pending until GoformTestTask updates it.
                activity.tvGoformTest.setText("测试中…");
                activity.tvGoformTest.setVisibility(0);
                BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GoformTestTask(activity, port8, oIp));
                return;
            }
            case 6: {
                String oldPwd = activity.etCoreOldPwd.getText().toString();
                String np1 = activity.etCoreNewPwd.getText().toString();
                String np2 = activity.etCoreNewPwd2.getText().toString();
                // Checks run in order: the two entries must match, then the length must be 4 to
                // 64, and only then is the pairing service used.
                if (!np1.equals(np2)) {
                    activity.showPasswordMessage("两次输入的新密码不一致", false);
                    return;
                } else if (np1.length() < 4 || np1.length() > 64) {
                    activity.showPasswordMessage("新密码长度需为 4-64 位", false);
                    return;
                } else if (!activity.pairingService.getValue().hasPassword()) {
                    activity.pairingService.getValue().setPassword(np1);
                    activity.refreshPasswordState();
                    activity.showPasswordMessage("配对密码已设置", true);
                    return;
                } else {
                    // The revoke checkbox state is passed so existing pairings can be dropped
                    // together with the change.
                    PasswordChangeResult res = activity.pairingService.getValue().changePassword(oldPwd, np1, "local-settings-ui", null, null, null, activity.cbRevokeOnPwdChange.isChecked());
                    if (res instanceof PasswordChanged) {
                        activity.refreshPasswordState();
                        // The message reads the checkbox before the next line clears it; swapping
                        // these two steps would always drop the suffix.
                        activity.showPasswordMessage("配对密码已修改" + (activity.cbRevokeOnPwdChange.isChecked() ? "，已踢出所有已配对设备" : ""), true);
                        activity.cbRevokeOnPwdChange.setChecked(false);
                        activity.loadSettings();
                        return;
                    }
                    if (res instanceof WrongPassword) {
                        activity.showPasswordMessage("当前密码错误", false);
                        return;
                    }
                    if (res instanceof TooManyAttempts) {
                        activity.showPasswordMessage("密码错误次数过多，请稍后再试", false);
                        return;
                    }
                    if (res instanceof InvalidNewPassword) {
                        activity.showPasswordMessage("新密码长度需为 4-64 位", false);
                        return;
                    }
                    // A null result gets a failure message; any result type not matched above ends
                    // without a message.
                    if (res == null) {
                        activity.showPasswordMessage("修改失败：设备接口配置无效", false);
                    }
                    return;
                }
            }
            case 7: {
                Integer portInt = StringsKt.toIntOrNull(activity.etPort.getText().toString());
                if (portInt != null) {
                    activity.settings.setPort(portInt.intValue());
                }
                activity.settings.setAutoStart(activity.cbAutoStart.isChecked());
                // The trimmed IP is saved even when empty. Port fields are saved only when they
                // parse, and the password only when non-blank, so an empty password field keeps
                // the stored one.
                AppConfig config = activity.settings;
                config.setIp(StringsKt.trim(activity.etGoformIp.getText().toString()).toString());
                Integer port = StringsKt.toIntOrNull(activity.etGoformPort.getText().toString());
                if (port != null) {
                    activity.settings.setGoformPort(port.intValue());
                }
                String pwd = StringsKt.trim(activity.etGoformPassword.getText().toString()).toString();
                if (!StringsKt.isBlank(pwd)) {
                    activity.settings.setPassword(pwd);
                }
                // Each pairing option is written to the shared preferences under its own key,
                // separately from the AppConfig setters used above.
                TextHelpers.putBooleanPref(activity.settings.prefs, "pairing_enabled", activity.cbPairingEnabled.isChecked());
                Integer pairingMax = StringsKt.toIntOrNull(activity.etPairingMaxDevices.getText().toString());
                if (pairingMax != null) {
                    int max = pairingMax.intValue();
                    // Negative values are clamped, so an entry of -3 is stored as 0.
                    activity.settings.prefs.edit().putInt("pairing_max_devices", max < 0 ? 0 : max).apply();
                }
                activity.settings.prefs.edit().putBoolean("pairing_approval_required", activity.cbApprovalRequired.isChecked()).apply();
                // Status is refreshed after every write so the screen reflects the new port and
                // pairing settings.
                activity.refreshStatus();
                activity.tvSaved.setVisibility(0);
                return;
            }
            case 8: {
                activity.settings.resetToDefaults();
                // The fields are reloaded after the reset so the form shows the restored values
                // instead of the old input.
                activity.loadSettings();
                activity.tvSaved.setVisibility(0);
                return;
            }
            default: {
                // The old port is read before the reset so the hint can show which value was
                // replaced.
                int oldPort = activity.settings.getPort();
                activity.settings.setPort(AppConfig.DEFAULT_PORT);
                activity.etPort.setText(String.valueOf(activity.settings.getPort()));
                activity.tvPortHint.setText("已从 " + oldPort + " 回退到 8088。请回到主页重启服务后生效。");
                activity.tvPortHint.setVisibility(0);
                activity.refreshStatus();
                return;
            }
        }
    }
}
