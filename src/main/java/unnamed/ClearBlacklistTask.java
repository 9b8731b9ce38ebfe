/*
 * Reports on the settings screen the outcome of clearing a blacklist, where a non-negative count
 * means it succeeded.
 */
package unnamed;

import com.garmevel.SettingsActivity;

public final class ClearBlacklistTask implements Runnable {
    public final int count;
    public final SettingsActivity activity;

    public ClearBlacklistTask(int count, SettingsActivity settingsActivity) {
        this.count = count;
        this.activity = settingsActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int count = this.count;
        SettingsActivity settingsActivity = this.activity;
        // A count of 0 or more refreshes the list and shows a message that embeds the count; a
        // negative count shows a different fixed message without refreshing.
        if (count >= 0) {
            settingsActivity.refreshBlacklist();
            settingsActivity.showMessage("\u5df2\u6e05\u7a7a\u9ed1\u540d\u5355\uff08" + count + " \u6761\uff09");
            return;
        }
        settingsActivity.showMessage("\u6e05\u7a7a\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
    }
}
