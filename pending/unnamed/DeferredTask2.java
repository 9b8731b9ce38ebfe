/*
 * Runs one of four deferred computations behind Kotlin's Function0 interface, chosen by the mode
 * number given at construction. The receiver and argument are untyped and are cast inside invoke
 * according to mode, so a caller must pair them with the right mode or invoke throws
 * ClassCastException. Each call to invoke computes its result again; nothing is cached.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.text.Regex;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.provider.Settings;

import com.garmevel.service.BackendService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

public final class DeferredTask2 implements Function0 {

    public final int mode;

    public final Object receiver;

    public final Object argument;

    @Override
    public final Object invoke() {
        // Modes 0, 1 and 2 select specific tasks; every other value, including negatives, falls to
        // the regex search.
        switch (mode) {
            case 0: {
                BackendService service = (BackendService) receiver;
                BatteryState state = (BatteryState) argument;
                TextPattern pattern = BackendService.PATTERN;
                service.launchTask("Battery full", new BackendJob(state, null, 1));
                return Unit.INSTANCE;
            }
            case 1: {
                BusinessContext context = (BusinessContext) receiver;
                DownloadTask2 task = (DownloadTask2) argument;
                QueryService queryService = context.queryService;
                // Copies the entries into a new list before querying.
                List items = CollectionsKt.toList(task.entries);
                String filter = task.filter;
                // A blank filter, such as "   ", is sent to the query as null.
                if (StringsKt.isBlank(filter)) {
                    filter = null;
                }
                Integer limit = context.settings.limit;
                Long since = null;
                // The since value is passed only when it is positive; zero or a negative value
                // becomes null.
                if (context.settings.since > 0L) {
                    since = context.settings.since;
                }
                return queryService.query(items, filter, limit, since);
            }
            case 2: {
                DeviceInfoSource source = (DeviceInfoSource) receiver;
                FallbackNameSource fallback = (FallbackNameSource) argument;
                Object value;
                try {
                    value = Settings.Global.getString(source.context.getContentResolver(), "device_name");
                } catch (Throwable error) {
                    // A failure while reading the setting is captured instead of thrown, and is
                    // later treated as a missing name.
                    value = new ResultFailure(error);
                }
                String deviceName = (String) (value instanceof ResultFailure ? null : value);
                String name;
                if (deviceName != null && !StringsKt.isBlank(deviceName)) {
                    name = deviceName;
                } else {
                    name = "";
                }
                // A null, failed or blank device name, such as "  ", returns fallback.get()
                // instead.
                return StringsKt.isBlank(name) ? fallback.get() : name;
            }
            default: {
                Regex regex = (Regex) receiver;
                CharSequence input = (CharSequence) argument;
                // Searches from index 0 and returns the first match, or null when there is none.
                return regex.find(input, 0);
            }
        }
    }

    /**
     * The parameter order is receiver, argument, mode, which differs from the field order.
     */
    public DeferredTask2(Object receiver, Object argument, int mode) {
        this.mode = mode;
        this.receiver = receiver;
        this.argument = argument;
    }
}
