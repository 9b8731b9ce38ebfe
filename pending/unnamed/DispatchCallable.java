package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmevel.api.websocket.WebSocketManager;
import com.garmevel.service.BackendService;

import java.util.List;
import java.util.concurrent.Callable;

// Runs one of several small tasks on the payload, chosen by the selector
public final class DispatchCallable implements Function0 {
    public final int selector;
    public final Object payload;

    public DispatchCallable(Object payload, int selector) {
        this.selector = selector;
        this.payload = payload;
    }

    /**
     * Each selector expects its own payload type, and a mismatch throws ClassCastException. Cases
     * 15, 16 and 18 fall through to the shared return. Every other case returns directly.
     */
    @Override
    public final Object invoke() {
        int selector = this.selector;
        Object payload = this.payload;
        Object result;
        switch (selector) {
            case 0:
                Object[] array = (Object[]) payload;
                array.getClass();
                return new PermissionIterator(array);
            case 1:
                BackendService backendService = (BackendService) payload;
                DateRegex regex = BackendService.dateRegex;
                AppLog log = AppLog.logger;
                AppLog.info(backendService.tag, "Charging started");
                return Unit.INSTANCE;
            case 2:
                ForwardConfig forwardConfig = (ForwardConfig) payload;
                boolean enabled = ForwardConfig.enabled;
                return ForwardConfig.toResult(forwardConfig.load());
            case 3:
                return ((Iterable) payload).iterator();
            case 4:
                UpdateManager updateManager = (UpdateManager) payload;
                InstallState[] states = {InstallState.DOWNLOADING, InstallState.VERIFYING, InstallState.INSTALLING, InstallState.UPLOADING};
                // True while the update is downloading, verifying, installing or uploading.
                return ArraysKt.toList(states).contains(updateManager.status.state);
            case 5:
                MediaIndexStore mediaIndexStore = (MediaIndexStore) payload;
                // The generation is bumped before the snapshot is dropped, so the next read
                // reloads the index.
                mediaIndexStore.generation.incrementAndGet();
                mediaIndexStore.snapshot = null;
                AppLog.debug("MediaIndexStore", "\u5a92\u4f53\u7d22\u5f15\u5df2\u5931\u6548\uff08\u542b\u4f5c\u5e9f\u5728\u98de\u7684\u4e00\u8f6e\uff09\uff0c\u4e0b\u6b21\u8bfb\u5c06\u91cd\u65b0\u62c9\u53d6");
                return Unit.INSTANCE;
            case 7:
                // True when at least one connection is open.
                return ((WebSocketManager) payload).getConnectionCount() > 0;
            case 9:
                return (Boolean) ((LambdaWrapper) payload).invoke("mail");
            case 10:
                return ((DashboardDataProvider) payload).resolve(":memory:");
            case 11:
                SqliteHelperHolder helperHolder = (SqliteHelperHolder) payload;
                Context context2 = helperHolder.context;
                String dbName = helperHolder.name;
                DesCodec desCodec = new DesCodec((char)0, 14);
                desCodec.state = null;
                CharBuffer2 charBuffer2 = helperHolder.callback;
                SQLiteOpenHelper openHelper = new SqliteOpenHelperImpl(context2, dbName, desCodec, charBuffer2);
                openHelper.setWriteAheadLoggingEnabled(helperHolder.writeAheadLoggingEnabled);
                return openHelper;
            case 12:
                GoformClient2 goformClient2 = (GoformClient2) payload;
                goformClient2.refresh();
                return Unit.INSTANCE;
            case 13:
                a01 tracker = (a01) payload;
                kb2 database = tracker.a;
                // Reports false only in compatibility mode while the database is not open.
                if (database.inCompatibilityMode() && !database.isOpenInternal$room_runtime()) {
                    return false;
                }
                return true;
            case 14:
                return (String) ((BlacklistService) payload).supplier.invoke();
            case 15:
                PendingDatabase pendingDatabase = (PendingDatabase) payload;
                result = pendingDatabase.provider.resolve(pendingDatabase.name);
                break;
            case 16:
                Runnable runnable = (Runnable) payload;
                runnable.run();
                result = Unit.INSTANCE;
                break;
            case 17:
                try {
                    return ((Callable) payload).call();
                } catch (Exception thrown) {
                    // Checked exceptions from the Callable propagate unwrapped.
                    throw sneakyThrow(thrown);
                }
            case 18:
                result = payload;
                break;
            case 19:
                Object obj = ((TaskQueue) payload).holder;
                ConfigHolder3 configHolder = (ConfigHolder3) obj;
                return configHolder.value();
            // Any selector outside 0–19 treats the payload as TunnelServices.
            default:
                TunnelServices tunnelServices = (TunnelServices) payload;
                AppConfig appConfig = AppConfig.instance;
                Context serviceContext = tunnelServices.context;
                return appConfig.read(serviceContext);
        }
        return result;
    }

    // Rethrows a checked exception unchanged from a method that declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original Throwable is thrown unchanged and no
        // value is ever returned.
        throw (T) thrown;
    }
}
