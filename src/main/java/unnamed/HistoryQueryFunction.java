/*
 * Runs one history query on a SQLite connection: kind picks the DAO (battery, CPU, memory, signal
 * or traffic) and whether its int or object query runs, with both stored arguments passed on
 * unchanged.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import com.garmevel.core.database.BatteryHistoryDao_Impl;
import com.garmevel.core.database.CpuHistoryDao_Impl;
import com.garmevel.core.database.MemoryHistoryDao_Impl;
import com.garmevel.core.database.SignalDao_Impl;
import com.garmevel.core.database.TrafficDao_Impl;

public final class HistoryQueryFunction implements Function1 {
    // kind 选择要执行的 DAO 语句
    public final int kind;
    public final long longArg;
    public final int intArg;

    /**
     * Parameter order differs from field order: longArg, intArg, then kind.
     */
    public HistoryQueryFunction(long longArg, int intArg, int kind) {
        this.kind = kind;
        this.longArg = longArg;
        this.intArg = intArg;
    }

    @Override
    public final Object invoke(Object o) {
        int kind = this.kind;
        int intArg = this.intArg;
        long longArg = this.longArg;
        // The argument must be a SQLiteConnection; anything else throws ClassCastException.
        SQLiteConnection connection = (SQLiteConnection) o;
        int count;
        // Kinds pair up per DAO (0/1 battery, 2/3 CPU, 4/5 memory, 6/7 signal, 8 and above
        // traffic), but the int query is not always the even one: it is 0, 3, 5, 6 and the
        // default.
        switch (kind) {
            case 0:
                count = BatteryHistoryDao_Impl.queryInt(longArg, intArg, connection);
                break;
            case 1:
                return BatteryHistoryDao_Impl.queryObject(longArg, intArg, connection);
            case 2:
                return CpuHistoryDao_Impl.queryObject(longArg, intArg, connection);
            case 3:
                count = CpuHistoryDao_Impl.queryInt(longArg, intArg, connection);
                break;
            case 4:
                return MemoryHistoryDao_Impl.queryObject(longArg, intArg, connection);
            case 5:
                count = MemoryHistoryDao_Impl.queryInt(longArg, intArg, connection);
                break;
            case 6:
                count = SignalDao_Impl.queryInt(longArg, intArg, connection);
                break;
            case 7:
                return SignalDao_Impl.queryObject(longArg, intArg, connection);
            case 8:
                return TrafficDao_Impl.queryObject(longArg, intArg, connection);
            // Any kind outside 0 to 8, negatives included, falls through to the traffic int query.
            default:
                count = TrafficDao_Impl.queryInt(longArg, intArg, connection);
                break;
        }
        // The int result is boxed to Integer here, so callers get an Object in every case.
        return count;
    }
}
