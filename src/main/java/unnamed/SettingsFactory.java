/*
 * A no-argument factory bound to a SettingsActivity that builds or fetches one settings dependency
 * per call, with kind choosing which.
 */
package unnamed;

import com.garmevel.UfiAxisCoreApplication;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import com.garmevel.SettingsActivity;
import java.io.File;

public final class SettingsFactory implements Function0
{
    public final int kind;
    public final SettingsActivity activity;

    public SettingsFactory(final int kind, final SettingsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Kind 0 builds the DeviceBlacklist and kind 1 the WebAssetStore. Any other kind builds a
     * BlacklistService, which needs config. If config is unset, this path always throws, reporting
     * "settings".
     */
    @Override
    public final Object invoke() {
        final SettingsActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                final int requestCode = SettingsActivity.REQUEST_CODE;
                return ((UfiAxisCoreApplication) activity.getApplication()).getDeviceBlacklist();
            }
            case 1: {
                final int requestCode = SettingsActivity.REQUEST_CODE;
                // Builds a new store on each call, rooted at a web folder inside the app's files
                // directory.
                return new WebAssetStore(activity, new File(activity.getFilesDir(), "web"));
            }
            default: {
                final int requestCode = SettingsActivity.REQUEST_CODE;
                final AppConfig config = activity.settings;
                if (config != null) {
                    final DeviceRegistry store = ((UfiAxisCoreApplication) activity.getApplication()).getPairingRegistry();
                    // Combines the config's prefs, the application's pairing registry and the
                    // activity's current blacklist value.
                    return new BlacklistService(config.prefs, store, activity.blacklist.getValue());
                }
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                // Never reached, because the call above always throws; this line only closes the
                // branch.
                throw null;
            }
        }
    }
}
