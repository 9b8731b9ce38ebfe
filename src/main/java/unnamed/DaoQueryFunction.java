/*
 * A one-argument function that runs one aggregated history query on the SQLiteConnection it
 * receives, passing the fixed startMs, endMs and step, and returns the query's result unchanged.
 * kind picks the query: 0 battery, 1 CPU temperature, 2 CPU usage, 3 memory, 4 RSRP, 5 SINR, 6
 * received traffic, and any other value transmitted traffic.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import com.garmevel.core.database.BatteryHistoryDao_Impl;
import com.garmevel.core.database.CpuHistoryDao_Impl;
import com.garmevel.core.database.MemoryHistoryDao_Impl;
import com.garmevel.core.database.SignalDao_Impl;
import com.garmevel.core.database.TrafficDao_Impl;

public final class DaoQueryFunction implements Function1 {
    public final int kind;
    public final long startMs;
    public final long endMs;
    public final long step;

    /**
     * kind comes last in the constructor but first among the fields. All four values are fixed per
     * instance, so a different range or step needs a new object.
     */
    public DaoQueryFunction(final long startMs, final long endMs, final long step, final int kind) {
        this.kind = kind;
        this.startMs = startMs;
        this.endMs = endMs;
        this.step = step;
    }

    @Override
    public final Object invoke(final Object o) {
        switch (this.kind) {
            // Any kind outside 0 to 6 lands here and queries transmitted traffic instead of
            // failing.
            default: {
                final long step = this.step;
                // In every branch the argument must be an SQLiteConnection; anything else fails
                // with ClassCastException.
                final SQLiteConnection mailRecord = (SQLiteConnection)o;
                return TrafficDao_Impl.queryAggregatedTxBetween(this.startMs, this.endMs, step, mailRecord);
            }
            case 6: {
                final long step = this.step;
                final SQLiteConnection mailRecord = (SQLiteConnection)o;
                return TrafficDao_Impl.queryAggregatedRxBetween(this.startMs, this.endMs, step, mailRecord);
            }
            case 5: {
                final long step = this.step;
                final SQLiteConnection mailRecord = (SQLiteConnection)o;
                return SignalDao_Impl.queryAggregatedSinr(this.startMs, this.endMs, step, mailRecord);
            }
            case 4: {
                final long step = this.step;
                final SQLiteConnection mailRecord = (SQLiteConnection)o;
                return SignalDao_Impl.queryAggregatedRsrp(this.startMs, this.endMs, step, mailRecord);
            }
            case 3: {
                final long step = this.step;
                final SQLiteConnection mailRecord = (SQLiteConnection)o;
                return MemoryHistoryDao_Impl.queryAggregatedMemoryBetween(this.startMs, this.endMs, step, mailRecord);
            }
            case 2: {
                final long step = this.step;
                final SQLiteConnection mailRecord = (SQLiteConnection)o;
                return CpuHistoryDao_Impl.queryAggregatedUsageBetween(this.startMs, this.endMs, step, mailRecord);
            }
            case 1: {
                final long step = this.step;
                final SQLiteConnection mailRecord = (SQLiteConnection)o;
                return CpuHistoryDao_Impl.queryAggregatedTemperatureBetween(this.startMs, this.endMs, step, mailRecord);
            }
            case 0: {
                final long step = this.step;
                final SQLiteConnection mailRecord = (SQLiteConnection)o;
                return BatteryHistoryDao_Impl.queryAggregatedBatteryBetween(this.startMs, this.endMs, step, mailRecord);
            }
        }
    }
}
