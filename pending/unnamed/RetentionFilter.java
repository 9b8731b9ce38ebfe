package unnamed;

import kotlin.Pair;
import com.garmevel.controller.notify.HttpNotifier;
import com.garmevel.core.database.AlertDao_Impl;
import com.garmevel.core.database.BatteryHistoryDao_Impl;
import com.garmevel.core.database.ConsoleHistoryDao_Impl;
import com.garmevel.core.database.ConsoleHistoryRecord;
import com.garmevel.core.database.CpuHistoryDao_Impl;
import com.garmevel.core.database.MailSendRecordDao_Impl;
import com.garmevel.core.database.MemoryHistoryDao_Impl;
import com.garmevel.core.database.SignalDao_Impl;
import com.garmevel.core.database.SmsBlockedLogDao_Impl;
import com.garmevel.core.database.SmsDao_Impl;

import io.ktor.client.plugins.HttpTimeout;

import java.util.Map;

/**
 * One mapper whose branch is chosen by kind. Threshold is handed to the branch as a time or id.
 * Any kind outside 0 to 28 falls through to the SMS branch.
 */
public final class RetentionFilter implements Mapper {
    public final int kind;
    public final long threshold;

    public RetentionFilter(long j, int i) {
        this.kind = i;
        this.threshold = j;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        boolean z = false;
        long j = this.threshold;
        switch (i) {
            case 0:
                return AlertDao_Impl.queryRecordsSince(j, (MailRecord) obj);
            case 1:
                return AlertDao_Impl.queryDeleteById(j, (MailRecord) obj);
            case 2:
                return AlertDao_Impl.queryDeleteOlderThan(j, (MailRecord) obj);
            case 3:
                long longValue = ((Long) obj).longValue();
                // True when threshold is at least 60000 past the given Long. For example, 100000
                // against 40000 gives true.
                if (j - longValue >= 60000) {
                    z = true;
                }
                return z;
            case 4:
                return BatteryHistoryDao_Impl.queryRecordsSince(j, (MailRecord) obj);
            case 5:
                return BatteryHistoryDao_Impl.queryLightweightSince(j, (MailRecord) obj);
            case 6:
                return BatteryHistoryDao_Impl.queryDeleteOlderThan(j, (MailRecord) obj);
            case 7:
                return ConsoleHistoryDao_Impl.queryDeleteOlderThan(j, (MailRecord) obj);
            case 8:
                ConsoleEntry item = (ConsoleEntry) obj;
                item.getClass();
                // Command and output are clipped separately. The record is flagged as truncated if
                // either one was cut.
                Pair clip = ConsoleHistoryRecord.Companion.clip(item.command);
                String str = (String) clip.first;
                boolean booleanValue = ((Boolean) clip.second).booleanValue();
                Pair clip2 = ConsoleHistoryRecord.Companion.clip(item.output);
                String str2 = (String) clip2.first;
                boolean booleanValue2 = ((Boolean) clip2.second).booleanValue();
                boolean z2 = booleanValue || booleanValue2;
                long j2 = item.timestamp;
                // A timestamp of zero or below is replaced by threshold, so threshold serves as
                // the fallback time.
                if (j2 > 0) {
                    j = j2;
                }
                return new ConsoleHistoryRecord(0L, item.source, item.kind, item.target, item.status, str, str2, item.exitCode, z2, item.durationMs, item.errorMessage, j, 1, null);
            case 9:
                return CpuHistoryDao_Impl.queryRecordsSince(j, (MailRecord) obj);
            case 10:
                return CpuHistoryDao_Impl.queryLightweightSince(j, (MailRecord) obj);
            case 11:
                return CpuHistoryDao_Impl.queryDeleteOlderThan(j, (MailRecord) obj);
            case 12:
                Map.Entry entry = (Map.Entry) obj;
                entry.getClass();
                Object value = entry.getValue();
                value.getClass();
                // Uses a strict greater-than, unlike the other age checks here. A difference of
                // exactly 300000 gives false.
                if (j - ((Number) value).longValue() > 300000) {
                    z = true;
                }
                return z;
            case 13:
                return HttpNotifier.configureTimeout(j, (HttpTimeout.HttpTimeoutCapabilityConfiguration) obj);
            case 14:
                return MailSendRecordDao_Impl.runDeleteById(j, (MailRecord) obj);
            case 15:
                return MailSendRecordDao_Impl.runDeleteOlderThan(j, (MailRecord) obj);
            case 16:
                return MemoryHistoryDao_Impl.queryRecordsSince(j, (MailRecord) obj);
            case 17:
                return MemoryHistoryDao_Impl.queryLightweightSince(j, (MailRecord) obj);
            case 18:
                return MemoryHistoryDao_Impl.queryDeleteOlderThan(j, (MailRecord) obj);
            case 19:
                // True once threshold is 10000 or more past the given Long. A difference of 9999
                // gives false.
                if (j - ((Long) obj).longValue() >= 10000) {
                    z = true;
                }
                return z;
            case 20:
                Map.Entry entry2 = (Map.Entry) obj;
                entry2.getClass();
                // Expired when threshold reaches expiresAt. An equal value already counts as
                // expired.
                if (j >= ((ApprovalRecord) entry2.getValue()).expiresAt) {
                    z = true;
                }
                return z;
            case 21:
                // Kinds 21 and 22 apply the same 900000 test.
                if (j - ((Long) obj).longValue() >= 900000) {
                    z = true;
                }
                return z;
            case 22:
                if (j - ((Long) obj).longValue() >= 900000) {
                    z = true;
                }
                return z;
            case 23:
                if (j - ((Long) obj).longValue() >= 10000) {
                    z = true;
                }
                return z;
            case 24:
                return SignalDao_Impl.runDeleteOlderThan(j, (MailRecord) obj);
            case 25:
                return SignalDao_Impl.querySinceRecords(j, (MailRecord) obj);
            case 26:
                return SignalDao_Impl.queryLightweightSince(j, (MailRecord) obj);
            case 27:
                return SmsBlockedLogDao_Impl.queryDeleteById(j, (MailRecord) obj);
            case 28:
                return SmsBlockedLogDao_Impl.queryByMsgId(j, (MailRecord) obj);
            default:
                return SmsDao_Impl.queryDeleteOlderThan(j, (MailRecord) obj);
        }
    }
}
