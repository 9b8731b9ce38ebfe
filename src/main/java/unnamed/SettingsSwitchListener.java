package unnamed;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.garmevel.SettingsActivity;

/**
 * Shows a warning dialog when the switch is turned off. Turning it on does nothing here.
 */
public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;

    public SettingsSwitchListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean z) {
        int i = SettingsActivity.REQUEST_CODE;
        compoundButton.getClass();
        // Only the off transition warns. The dialog's single button has no action, so the switch
        // stays off after it is dismissed.
        if (!z) {
            SettingsActivity settingsActivity = this.activity;
            new AlertDialog.Builder(settingsActivity).setTitle("注意：关闭后重启不会自动启动").setMessage("关闭此项后，设备一旦重启，core 不会再自己起来；\n届时只能通过 adb（am start-foreground-service）手动拉起，或重新打开此开关。").setPositiveButton("我知道了", null).show();
        }
    }
}
