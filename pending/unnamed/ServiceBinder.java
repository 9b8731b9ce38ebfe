package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Binds to the invalidation service and registers an observer for the tracker's tables. It keeps
 * the application context rather than the one passed in.
 */
public final class ServiceBinder {
    public int clientId;
    public InvalidationCallback service;
    public final String name;
    public final InvalidationTracker tracker;
    public final Context context;
    public final CoroutineContextOwner scope;
    public final AtomicBoolean bindAllowed;
    public final CallbackRegistry callbacks;
    public final DashboardDataProvider observer;
    public final InvalidationCallbackStub callbackStub;
    public final TrackerServiceConnection connection;

    public ServiceBinder(Context context, String str, InvalidationTracker invalidationTracker) {
        str.getClass();
        this.name = str;
        this.tracker = invalidationTracker;
        this.context = context.getApplicationContext();
        this.scope = invalidationTracker.database.getCoroutineScope();
        this.bindAllowed = new AtomicBoolean(true);
        this.callbacks = new CallbackRegistry(0);
        this.observer = new DashboardDataProvider(this, invalidationTracker.tableNames);
        this.callbackStub = new InvalidationCallbackStub(this);
        this.connection = new TrackerServiceConnection(this);
    }

    public final void connect(Intent intent) {
        intent.getClass();
        // compareAndSet lets connect run at most once per instance. Later calls do nothing, even
        // with a different intent.
        if (this.bindAllowed.compareAndSet(true, false)) {
            // Flag 1 is Context.BIND_AUTO_CREATE.
            this.context.bindService(intent, this.connection, 1);
            InvalidationTracker invalidationTracker = this.tracker;
            DashboardDataProvider dashboardDataProvider = this.observer;
            dashboardDataProvider.getClass();
            StepExecutor stepExecutor = invalidationTracker.schema;
            String[] tables = (String[]) dashboardDataProvider.primary;
            stepExecutor.getClass();
            ArrayBuilder arrayBuilder = new ArrayBuilder();
            // Expands each of the first 15 observed names. A view name is replaced by its
            // underlying tables, and any other name is kept as given.
            for (int t = 0; t < 15; t++) {
                String str = tables[t];
                LinkedHashMap linkedHashMap = stepExecutor.viewTables;
                // Lookups lowercase with Locale.ROOT, so "Users" and "users" resolve alike and
                // locale-specific case rules do not apply.
                String lowerCase = str.toLowerCase(Locale.ROOT);
                lowerCase.getClass();
                Set set = (Set) linkedHashMap.get(lowerCase);
                if (set != null) {
                    arrayBuilder.addAll(set);
                } else {
                    arrayBuilder.add(str);
                }
            }
            String[] array = (String[]) SetBuilder.build(arrayBuilder).toArray(new String[0]);
            int length = array.length;
            int[] iArr = new int[length];
            for (int i = 0; i < length; i++) {
                String str2 = array[i];
                LinkedHashMap linkedHashMap2 = stepExecutor.tableIds;
                String lowerCase2 = str2.toLowerCase(Locale.ROOT);
                lowerCase2.getClass();
                Integer num = (Integer) linkedHashMap2.get(lowerCase2);
                // An unknown table stops connect through fail. The bind has already been issued
                // and bindAllowed is already false, so calling connect again does nothing.
                if (num == null) {
                    ExceptionThrowers.fail("There is no table with name ".concat(str2));
                    return;
                }
                iArr[i] = num.intValue();
            }
            SchemaInfo schemaInfo = new SchemaInfo(dashboardDataProvider, iArr, array);
            ReentrantLock reentrantLock = invalidationTracker.observerLock;
            reentrantLock.lock();
            Object objE0;
            try {
                Map map = invalidationTracker.observerMap;
                // Under the observer lock, an existing registration is kept and its value
                // returned. Otherwise the new SchemaInfo is stored and put returns null, which
                // marks a new observer.
                objE0 = map.containsKey(dashboardDataProvider) ? MapHelpers.getValue(map, dashboardDataProvider) : map.put(dashboardDataProvider, schemaInfo);
            } finally {
                reentrantLock.unlock();
            }
            if (objE0 == null) {
                // a newly added observer raises the observe count of each of its tables
                StepExecutor executor = invalidationTracker.schema;
                executor.getClass();
                ObservedTableCounter counter = executor.observedCounter;
                counter.getClass();
                ReentrantLock counterLock = counter.lock;
                counterLock.lock();
                boolean changed = false;
                try {
                    for (int i = 0; i < length; i++) {
                        int tableId = iArr[i];
                        // The post-increment compares the old count, so only a table going from 0
                        // to 1 observer sets needsSync. For example, counts [0, 2] become [1, 3],
                        // and only table 0 triggers it.
                        if (counter.counts[tableId]++ == 0L) {
                            counter.needsSync = true;
                            changed = true;
                        }
                    }
                    if (!changed && !counter.needsSync) {
                        boolean syncRequested = counter.syncRequested;
                    }
                } finally {
                    counterLock.unlock();
                }
            }
        }
    }
}
