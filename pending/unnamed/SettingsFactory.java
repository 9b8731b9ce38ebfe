package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import com.garmevel.SettingsActivity;

public final class SettingsFactory implements Function0
{
    public final int kind;
    public final SettingsActivity activity;

    public SettingsFactory(final int kind, final SettingsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Kind 0 builds an ActivityHelper and kind 1 an ActivityController. Any other kind builds a
     * BlacklistService, which needs config. If config is unset, this path always throws, reporting
     * "settings".
     */
    @Override
    public final Object invoke() {
        final SettingsActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                final int requestCode = SettingsActivity.REQUEST_CODE;
                return new ActivityHelper(activity);
            }
            case 1: {
                final int requestCode = SettingsActivity.REQUEST_CODE;
                return new ActivityController(activity);
            }
            default: {
                final int requestCode = SettingsActivity.REQUEST_CODE;
                final Object lock = BlacklistService.LOCK;
                final AppConfig config = activity.config;
                if (config != null) {
                    final SettingsStoreProvider store = SettingsStoreProvider.INSTANCE.get(config, activity);
                    return new BlacklistService(config, store, null, null, null, null, 252);
                }
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
        }
    }
}
