package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.garmevel.core.database.ConsoleHistoryRecord;

/**
 * Fields hold saveRecord's locals across suspension points.
 */
public final class HistoryContinuation extends ContinuationImpl {
    public String command;
    public ConsoleHistoryRecord record;
    public boolean first;
    public boolean last;
    public int label;
    public boolean cancelled;
    public boolean finished;
    public long startMillis;
    public long endMillis;
    public final ConsoleHistoryStore owner;
    public Object result;

    public HistoryContinuation(ConsoleHistoryStore consoleHistoryStore, ContinuationImpl continuation2) {
        super(continuation2);
        this.owner = consoleHistoryStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // On resumption, saveRecord takes its state from this continuation rather than from the
        // placeholder arguments.
        return this.owner.saveRecord(null, null, false, false, null, null, null, 0L, null, this);
    }
}
